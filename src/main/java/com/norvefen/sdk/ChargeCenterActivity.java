/*
 * Runs a recharge screen. It reads the order from the launching intent: dollar amount, game name,
 * user id, product id and an optional custom parameter. It shows only the payment channels whose
 * static switches equal 1, and converts the amount for whichever channel the player picks. Picking
 * a channel, or a currency returned by a popup activity, sets the shared fields qudaoID, amount
 * and hardlemsg, and for MOL also bizhong and czfs. The commit button or a popup result then posts
 * hardlemsg to iapHandler, which starts Google Play or sends a plain, card, GASH or MOL order
 * through TwoGameApi. A returned page address opens in TwoGamePaymentWebActivity, and coming back
 * from that page finishes this screen.
 */
package com.norvefen.sdk;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.norvefen.sdk.http.JsonHttpResponseHandler;
import com.norvefen.sdk.platform.TwoConfigManager;
import com.norvefen.sdk.platform.TwoPlatform;
import com.norvefen.sdk.services.LoginService;
import com.norvefen.sdk.services.TwoGameApi;
import com.norvefen.sdk.util.GeneraryUsing;
import com.norvefen.sdk.util.TwoResourcesUtil;
import com.norvefen.sdk.widget.TwoGameDailog;
import com.norvefen.sdk.widget.TwoProgressDialog;

import java.text.DecimalFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class ChargeCenterActivity extends TowBaseActivity implements View.OnClickListener {
	/**
	 * Request code for TwoGamePaymentWebActivity; any result delivered for it closes this screen
	 * in onActivityResult.
	 */
	public static final int REQUESTCODE = 200;
	/**
	 * Passed as the request code when GooglepaymentActivity starts, but onActivityResult compares
	 * it with the result code, so a child that returns result 300 closes this screen.
	 */
	public static final int REQUESTCODEGOOGLE = 300;
	/**
	 * Confirmation text shown by both the back key and the close button before the screen is left.
	 */
	public static final String PAYMENT_MSG = "提示:" + "请确认是否退出支付中心";
	static String TAG = "ChargeCenterActivity";
	private EditText cardIdEdit;
	private EditText cardPwdEdit;
	private TwoProgressDialog progressDialog;
	private Button closeBtn;
	private Button commitBtn;
	private Button errorBtn;
	private TextView gMoney;
	private TextView gUnit;
	private TextView gameuid;
	private TextView gamemoney;
	private TextView gamemoney_;
	private TextView gameunit;
	private TextView gamebit;
	private TextView gamebitunit;
	private TextView qudaotxt;
	private TextView gamename;
	private TextView fuhao;
	/**
	 * Dollar amount as text; every channel parses it with Double.parseDouble, so it must be
	 * numeric. onCreate replaces this default with the "money" extra, which is null when that
	 * extra is absent.
	 */
	private String money = "1";
	private String gameName = "";
	private String unit = "";
	private String uid = "";
	private String qudaoID = "";
	private String bizhong = "";
	private String czfs = "";
	private String qbcz = "";
	private String dkcz = "";
	private String customParameter = "";
	/**
	 * Page address from the last successful order response, or its message text; the fun_point
	 * dialog listener reads it later when reporting the result.
	 */
	private String content = null;
	private String contxt = null;
	/**
	 * Extra payload from a GASH response, passed to the web page as the "data" extra when not
	 * empty.
	 */
	private String data = null;
	/**
	 * Selects the iapHandler branch: 0 Google Play, 1 plain order, 2 card order, 3 GASH, 4 MOL. It
	 * stays 1 until a channel sets it, so committing before any choice sends a plain order with
	 * the empty qudaoID.
	 */
	private int hardlemsg = 1;
	/**
	 * Amount sent with the order, already converted for the chosen channel; it is 0 until a
	 * channel or currency sets it.
	 */
	private double amount = 0;
	private int molintmoney = 1;
	private LinearLayout gMoneyView;
	private LinearLayout gtopView;
	private LinearLayout gtopView_;
	private LinearLayout mycardview;
	private RadioGroup mRadioGroup;
	private RadioGroup molRadioGroup;
	private RadioGroup molwalletRadioGroup;
	private RadioGroup hRadioGroup;
	private RadioGroup xRadioGroup;
	private RadioButton mycard_payment;
	private RadioButton mycard_ingame;
	private RadioButton fun_point;
	private RadioButton banktransfer;
	private RadioButton googlePlay;
	private RadioButton mol;
	private RadioButton mol_wallet;

	private RadioButton molingame_myr;
	private RadioButton molingame_sgd;
	private RadioButton molingame_thb;

	private RadioButton molwallet_myr;
	private RadioButton molwallet_sgd;

	private RadioButton gashingame_hkd;
	private RadioButton gashingame_myr;
	private RadioButton gashingame_twd;

	/**
	 * Card number and password returned by the card popup with result 201; iapHandler case 2
	 * refuses to send when either is null or empty.
	 */
	private String cardId = null;
	private String cardPwd = null;

	/**
	 * From the "isLeavePlatform" extra. When true, leaving through the result path, the back key
	 * or the close button also calls the platform listener's leavePlatform.
	 */
	private boolean isLeavePlatform;

	/**
	 * The first seven switches are read on every onResume: a value of 1 shows that channel's radio
	 * button, and any other value hides it. Because they are static, a change takes effect the
	 * next time an instance resumes.
	 */
	public static int MCD = 0;// MyCard会员转点
	public static int MCDCARD = 0;// MyCard实体卡
	public static int FUN = 0;// Fun点
	public static int PALPAY = 0;// PayPal在线支付
	public static int MOL = 0;// Mol实体卡
	public static int MOL_WALLET = 0;// Mol钱包充值页面
	public static int GOOGLEPLAY = 0;// GOOGLEPLAY充值页面
	public static int GASH_W = 0;
	public static int GASH_I = 0;
	public static int GASH_B = 0;


	/**
	 * Binds views by resource name through TwoResourcesUtil, copies the order extras into fields
	 * and fills the summary views. The per-channel pieces start hidden and the channel listener
	 * reveals them, so initListener runs last, after every view it touches is bound.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(TwoResourcesUtil.getLayoutId(this, "two_activity_chargecenter"));
		progressDialog = TwoProgressDialog.createDialog(this, "two_payment_progress_dialog");
		progressDialog.setCanceledOnTouchOutside(false);

		Intent intent = getIntent();
		isLeavePlatform = intent.getBooleanExtra("isLeavePlatform", false);
		money = intent.getStringExtra("money");
		gameName = intent.getStringExtra("gameName");
		uid = intent.getStringExtra("uid");
		unit = intent.getStringExtra("unit");
		// customParameter keeps its empty default when the extra is absent; the channel listener
		// repeats the same rule on each selection.
		if (intent.getStringExtra("customParameter") != null) {
			customParameter = intent.getStringExtra("customParameter");
		}

		// 绑定关闭按钮
		closeBtn = (Button) findViewById(TwoResourcesUtil.getViewID(this, "chargecenter_close"));
		closeBtn.setOnClickListener(this);


		errorBtn = (Button) findViewById(TwoResourcesUtil.getViewID(this, "twogame_order_error"));
		errorBtn.setOnClickListener(this);

		// 绑定提交订单
		commitBtn = (Button) findViewById(TwoResourcesUtil.getViewID(this, "twogame_order_commit"));
		commitBtn.setOnClickListener(this);

		cardIdEdit = (EditText) findViewById(TwoResourcesUtil.getViewID(this, "twogame_payment_card_number"));
		cardPwdEdit = (EditText) findViewById(TwoResourcesUtil.getViewID(this, "twogame_payment_card_pwd"));
		// 游戏名称
		gamename = (TextView) findViewById(TwoResourcesUtil.getViewID(this, "chargecenter_gameneme"));
		gamename.setText(gameName);

		// 金额
		gMoney = (TextView) findViewById(TwoResourcesUtil.getViewID(this, "chargecenter_num"));
		gMoney.setText(money);
		// 金额单位
		gUnit = (TextView) findViewById(TwoResourcesUtil.getViewID(this, "chargecenter_numunit"));
		gUnit.setText("美金");
		// 渠道
		qudaotxt = (TextView) findViewById(TwoResourcesUtil.getViewID(this, "chargecenter_qudaotxt"));

		gMoneyView = (LinearLayout) findViewById(TwoResourcesUtil.getViewID(this, "chargecenter_xiangview"));
		// The conversion row stays hidden until a channel is picked. The listener then makes it
		// visible, except for the MOL card choice, which hides it again.
		gMoneyView.setVisibility(View.GONE);

		// 玩家id
		gameuid = (TextView) findViewById(TwoResourcesUtil.getViewID(this, "chargecenter_userid"));
		gameuid.setText(uid);
		// 金额单位2
		gameunit = (TextView) findViewById(TwoResourcesUtil.getViewID(this, "chargecenter_unit"));
		gameunit.setText("美金");
		// 金额 --->下
		gamemoney = (TextView) findViewById(TwoResourcesUtil.getViewID(this, "chargecenter_money"));
		gamemoney.setText(money);
		// 金额 --->下
		gamemoney_ = (TextView) findViewById(TwoResourcesUtil.getViewID(this, "chargecenter_money_"));

		// 根据美金金额换算货币
		gamebit = (TextView) findViewById(TwoResourcesUtil.getViewID(this, "chargecenter_unitcont"));

		// 在金额单位和 =中间的干扰字符+
		fuhao = (TextView) findViewById(TwoResourcesUtil.getViewID(this, "chargecenter_fuhao"));

		// 换算金额的单位
		gamebitunit = (TextView) findViewById(TwoResourcesUtil.getViewID(this, "chargecenter_unitbit"));

		// 抉择渠道
		mRadioGroup = (RadioGroup) findViewById(TwoResourcesUtil.getViewID(this, "chargecenter_qudaorg"));

		// 选择币种--MOL
		molRadioGroup = (RadioGroup) findViewById(TwoResourcesUtil.getViewID(this, "chargecenter_bizhong_mol"));
		molRadioGroup.setVisibility(View.GONE);

		molwalletRadioGroup = (RadioGroup) findViewById(TwoResourcesUtil.getViewID(this, "chargecenter_mol_wallet"));
		molwalletRadioGroup.setVisibility(View.GONE);

		gtopView = (LinearLayout) findViewById(TwoResourcesUtil.getViewID(this, "chargecenter_topview"));
		gtopView_ = (LinearLayout) findViewById(TwoResourcesUtil.getViewID(this, "chargecenter_topview_"));
		// The second top row is shown only by gash(), which writes the GASH online amount into
		// gamemoney_.
		gtopView_.setVisibility(View.GONE);


		mycard_payment = (RadioButton) findViewById(TwoResourcesUtil.getViewID(this, "chargecenter_qudao1"));
		mycard_ingame = (RadioButton) findViewById(TwoResourcesUtil.getViewID(this, "chargecenter_qudao2"));
		fun_point = (RadioButton) findViewById(TwoResourcesUtil.getViewID(this, "chargecenter_qudao3"));
		banktransfer = (RadioButton) findViewById(TwoResourcesUtil.getViewID(this, "chargecenter_qudao4"));
		googlePlay = (RadioButton) findViewById(TwoResourcesUtil.getViewID(this, "chargecenter_qudao5"));
		mol = (RadioButton) findViewById(TwoResourcesUtil.getViewID(this, "chargecenter_qudao6"));
		mol_wallet = (RadioButton) findViewById(TwoResourcesUtil.getViewID(this, "chargecenter_qudao7"));

		molingame_myr = (RadioButton) findViewById(TwoResourcesUtil.getViewID(this, "chargecenter_bizhong1_1"));
		molingame_sgd = (RadioButton) findViewById(TwoResourcesUtil.getViewID(this, "chargecenter_bizhong2_1"));
		molingame_thb = (RadioButton) findViewById(TwoResourcesUtil.getViewID(this, "chargecenter_bizhong3_1"));

		molwallet_myr = (RadioButton) findViewById(TwoResourcesUtil.getViewID(this, "chargecenter_mol_wallet1"));
		molwallet_sgd = (RadioButton) findViewById(TwoResourcesUtil.getViewID(this, "chargecenter_mol_wallet2"));

		initListener();

	}


	/**
	 * Runs on every return to the screen, so switch changes apply after each popup or payment page
	 * closes.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// 设置渠道是否开启
		if (MCD == 1) {
			mycard_payment.setVisibility(View.VISIBLE);
		} else {
			mycard_payment.setVisibility(View.GONE);
		}

		if (MCDCARD == 1) {
			mycard_ingame.setVisibility(View.VISIBLE);
		} else {
			mycard_ingame.setVisibility(View.GONE);
		}
		if (FUN == 1) {
			fun_point.setVisibility(View.VISIBLE);
		} else {
			fun_point.setVisibility(View.GONE);
		}

		if (PALPAY == 1) {
			banktransfer.setVisibility(View.VISIBLE);
		} else {
			banktransfer.setVisibility(View.GONE);
		}

		if (GOOGLEPLAY == 1) { 	
			googlePlay.setVisibility(View.VISIBLE); 
		} else {
			googlePlay.setVisibility(View.GONE);
		}
		if (MOL == 1) {
			mol.setVisibility(View.VISIBLE);
		} else {
			mol.setVisibility(View.GONE);
		}

		if (MOL_WALLET == 1) {
			mol_wallet.setVisibility(View.VISIBLE);
		} else {
			mol_wallet.setVisibility(View.GONE);
		}
	}

	/**
	 * Only the channel group gets a listener here; currency choices come back from popup
	 * activities through onActivityResult.
	 */
	private void initListener() {
		// 渠道选择监听
		mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				gMoneyView.setVisibility(View.VISIBLE);
				// A new channel starts again from the game's customParameter (empty when not given).
				customParameter = getIntent().getStringExtra("customParameter") == null ? "" : getIntent().getStringExtra("customParameter");
				// Each branch sets qudaoID, amount and hardlemsg; the commit button later hands
				// hardlemsg to iapHandler to pick how the order is sent.
				if (checkedId == TwoResourcesUtil.getViewID(ChargeCenterActivity.this, "chargecenter_qudao1")) {// MyCard
					qudaoID = "mycard_payment";
					hardlemsg = 1;
					gtopView.setVisibility(View.VISIBLE);
					gtopView_.setVisibility(View.GONE);
					DecimalFormat df = new DecimalFormat("#");
					// DecimalFormat("#") rounds the dollar amount to a whole number with half-even
					// rounding before the rate is applied. "4.99" becomes "5" and gives 150.0,
					// shown as "150.0" because amount is a double. "2.5" becomes "2". A missing
					// or non-numeric money extra throws here.
					amount = Integer.parseInt(df.format(Double.parseDouble(money))) * 30;
					gamebit.setText("" + amount);
					gamebitunit.setText("MyCard点");
					fuhao.setVisibility(View.VISIBLE);
					qudaotxt.setText("确认无误后到 MyCard会员转点 去付款");
				} else if (checkedId == TwoResourcesUtil.getViewID(ChargeCenterActivity.this, "chargecenter_qudao2")) {// MyCard实体卡
					// hardlemsg is set to 2 after the card popup starts but before its result can
					// arrive, so that popup's 201 result sends a card order.
					Intent intent = new Intent(ChargeCenterActivity.this, PopumycardActivity.class);
					startActivityForResult(intent, 101);
					qudaoID = "mycard_ingame";
					hardlemsg = 2;
					gtopView.setVisibility(View.GONE);
					gtopView_.setVisibility(View.GONE);
					DecimalFormat df = new DecimalFormat("#");
					amount = Integer.parseInt(df.format(Double.parseDouble(money))) * 30;
					gamebit.setText("" + amount);
					gamebitunit.setText("MyCard点");
					fuhao.setVisibility(View.VISIBLE);
					qudaotxt.setText("确认无误后到 MyCard实体卡 去付款");

				} else if (checkedId == TwoResourcesUtil.getViewID(ChargeCenterActivity.this, "chargecenter_qudao3")) {// FUN点
					qudaoID = "fun_point";
					hardlemsg = 1;
					gtopView.setVisibility(View.VISIBLE);
					gtopView_.setVisibility(View.GONE);
					DecimalFormat df = new DecimalFormat("#");
					// Fun points use a rate of 300: money "2" gives 600.0.
					amount = Integer.parseInt(df.format(Double.parseDouble(money))) * 300;
					gamebit.setText("" + amount);
					gamebitunit.setText("Fun点");
					fuhao.setVisibility(View.VISIBLE);
					qudaotxt.setText("确认无误后到 Fun点转存 去付款");

				} else if (checkedId == TwoResourcesUtil.getViewID(ChargeCenterActivity.this, "chargecenter_qudao4")) {// PayPal
					qudaoID = "banktransfer";
					hardlemsg = 1;
					gtopView.setVisibility(View.VISIBLE);
					gtopView_.setVisibility(View.GONE);
					// PayPal sends the dollar amount unrounded, so "4.99" stays 4.99, and no
					// converted figure is shown.
					amount = Double.parseDouble(money);
					gamebit.setText("");
					gamebitunit.setText("");
					fuhao.setVisibility(View.GONE);
					qudaotxt.setText("确认无误后到 PayPal在线支付 去付款");
				} else if (checkedId == TwoResourcesUtil.getViewID(ChargeCenterActivity.this, "chargecenter_qudao5")) {// google
					// The product id from the "unit" extra becomes the static SKU that
					// GooglepaymentActivity reads; the purchase itself starts in iapHandler case
					// 0.
					GooglepaymentActivity.GOOGLE_SKU = unit;
					Log.e("----google   pay----", "商品id=" + unit);
					qudaoID = "google在线支付";
					hardlemsg = 0;
					gtopView.setVisibility(View.VISIBLE);
					gtopView_.setVisibility(View.GONE);
					DecimalFormat df = new DecimalFormat("#");
					// Rounded only, with no rate applied: "4.99" gives 5.0.
					amount = Integer.parseInt(df.format(Double.parseDouble(money)));
					gamebit.setText("");
					gamebitunit.setText("");
					fuhao.setVisibility(View.GONE);
					qudaotxt.setText("确认无误后到 google play在线支付 去付款");
					

				} else if (checkedId == TwoResourcesUtil.getViewID(ChargeCenterActivity.this, "chargecenter_qudao6")) {// Mol实体卡
					// Hides the conversion row and leaves qudaoID, amount and hardlemsg as they
					// were. They are set once the popup returns a currency and mol, mol_wallet or
					// GASH runs.
					gMoneyView.setVisibility(View.GONE);
					Intent intent = new Intent();
					intent.setClass(ChargeCenterActivity.this, PopuActivity.class);// 弹出币种选择框
					intent.putExtra("Recharge", 1);
					startActivityForResult(intent, 102);
					qudaotxt.setText("确认无误后到 MOL实体卡 去付款");// 选择结果在 onActivityResult 中处理
				} else if (checkedId == TwoResourcesUtil.getViewID(ChargeCenterActivity.this, "chargecenter_qudao7")) {// Mol钱包

					// Same popup with Recharge 2. Unlike the card branch, the conversion row stays
					// visible, and the fields keep the previous selection until the popup returns.
					Intent intent = new Intent();
					intent.setClass(ChargeCenterActivity.this, PopuActivity.class);
					intent.putExtra("Recharge", 2);//Mol钱包的获取值
					startActivityForResult(intent, 102);
					fuhao.setVisibility(View.VISIBLE);
					qudaotxt.setText("确认无误后到 MOL钱包充值 去付款");
				}
			}
		});

	}

	/**
	 * Sets up a MOL card order from a currency code returned by the popup. czfs "dkcz" makes
	 * iapHandler case 4 put dkcz "1" into customParameter. Any code other than MYR, SGD or THB
	 * changes nothing, and price must not be null because trim is called on it.
	 */
	public void mol(String price) {

		if ("MYR".equals(price.trim())) { // 实体卡马
			qudaoID = "mol_new";
			bizhong = "MYR";
			czfs = "dkcz";
			dkcz = "1";
			hardlemsg = 4;
			gtopView.setVisibility(View.GONE);
			DecimalFormat df = new DecimalFormat("#");
			// Rate 3.3, kept to one decimal by rounding tenths. Money "3" gives 3 * 3.3 =
			// 9.899..., times 10 rounds to 99, so amount is 9.9.
			amount = Math.round(Integer.parseInt(df.format(Double.parseDouble(money))) * 3.3 * 10) / 10.0;
			fuhao.setVisibility(View.VISIBLE);
			qudaotxt.setText("确认无误后到 MOL实体卡 去付款");

		} else if ("SGD".equals(price.trim())) {// 实体卡星
			qudaoID = "mol_new";
			bizhong = "SGD";
			czfs = "dkcz";
			dkcz = "1";
			hardlemsg = 4;
			gtopView.setVisibility(View.GONE);
			DecimalFormat df = new DecimalFormat("#");
			// Rate 1.3 with the same one-decimal rounding: money "7" gives 9.1.
			amount = Math.round(Integer.parseInt(df.format(Double.parseDouble(money))) * 1.3 * 10) / 10.0;
			fuhao.setVisibility(View.VISIBLE);
			qudaotxt.setText("确认无误后到 MOL实体卡 去付款");

		} else if ("THB".equals(price.trim())) {// 实体卡泰铢
			qudaoID = "mol_new";
			bizhong = "THB";
			czfs = "dkcz";
			dkcz = "1";
			hardlemsg = 4;
			// gamebit is not rewritten on this path; gtopView is hidden, while amount still
			// carries the converted amount into the order.
			gtopView.setVisibility(View.GONE);
			DecimalFormat df = new DecimalFormat("#");
			amount = Integer.parseInt(df.format(Double.parseDouble(money))) * 300;
			fuhao.setVisibility(View.VISIBLE);
			qudaotxt.setText("确认无误后到 MOL实体卡 去付款");

		}
	}

	/**
	 * Wallet counterpart of mol. czfs "qbcz" and qbcz "1" make case 4 build the wallet form of
	 * customParameter, and the converted amount is shown. Only MYR and SGD are handled; any other
	 * code leaves the fields as they were.
	 */
	public void mol_wallet(String price) {
		if ("MYR".equals(price.trim())) {
			qudaoID = "mol_new";
			bizhong = "MYR";
			czfs = "qbcz";
			qbcz = "1";
			hardlemsg = 4;
			gtopView.setVisibility(View.VISIBLE);
			DecimalFormat df = new DecimalFormat("#");
			amount = Math.round(Integer.parseInt(df.format(Double.parseDouble(money))) * 3.3 * 10) / 10.0;
			gamebit.setText("" + amount);
			gamebitunit.setText("MYR(林吉特)");
			fuhao.setVisibility(View.VISIBLE);
			qudaotxt.setText("确认无误后到 MOL钱包充值 去付款");
		} else if ("SGD".equals(price.trim())) {
			qudaoID = "mol_new";
			bizhong = "SGD";
			czfs = "qbcz";
			qbcz = "1";
			hardlemsg = 4;
			gtopView.setVisibility(View.VISIBLE);
			DecimalFormat df = new DecimalFormat("#");
			amount = Math.round(Integer.parseInt(df.format(Double.parseDouble(money))) * 1.3 * 10) / 10.0;
			gamebit.setText("" + amount);
			gamebitunit.setText("SGD(新币)");
			fuhao.setVisibility(View.VISIBLE);
			qudaotxt.setText("确认无误后到 MOL钱包充值 去付款");
		}
	}

	/**
	 * Sets up a GASH card order whose qudaoID ends with the currency code. iapHandler case 3 cuts
	 * that code back out after the 12-character prefix, then submits under "gash". Unmatched codes
	 * change nothing.
	 */
	public void GASH(String price) {// 选中三个GASH会走的方法
		if ("TWD".equals(price.trim())) {
			qudaoID = "gash_ingame_TWD";
			hardlemsg = 3;
			gtopView.setVisibility(View.VISIBLE);
			DecimalFormat df = new DecimalFormat("#");
			// TWD uses a whole-number rate, so no further rounding is needed: money "5" gives
			// 150.0.
			amount = Integer.parseInt(df.format(Double.parseDouble(money))) * 30;
			gamebit.setText("" + amount);
			gamebitunit.setText("TWD(新台币)");
			fuhao.setVisibility(View.VISIBLE);
			qudaotxt.setText("确认无误后到 GASH充值卡 去付款");
		} else if ("HKD".equals(price.trim())) {
			qudaoID = "gash_ingame_HKD";
			hardlemsg = 3;
			gtopView.setVisibility(View.VISIBLE);
			DecimalFormat df = new DecimalFormat("#");
			// Rate 8.1 with one-decimal rounding: money "5" gives 40.5.
			amount = Math.round(Integer.parseInt(df.format(Double.parseDouble(money))) * 8.1 * 10) / 10.0;
			gamebit.setText("" + amount);
			gamebitunit.setText("HKD(港币");
			fuhao.setVisibility(View.VISIBLE);
			qudaotxt.setText("确认无误后到 GASH充值卡 去付款");

		} else if ("MYR".equals(price.trim())) {
			qudaoID = "gash_ingame_MYR";
			hardlemsg = 3;
			gtopView.setVisibility(View.VISIBLE);
			DecimalFormat df = new DecimalFormat("#");
			amount = Math.round(Integer.parseInt(df.format(Double.parseDouble(money))) * 3.3 * 10) / 10.0;
			gamebit.setText("" + amount);
			gamebitunit.setText("MYR(林吉特)");
			fuhao.setVisibility(View.VISIBLE);
			qudaotxt.setText("确认无误后到 GASH充值卡 去付款");
		}
	}

	/**
	 * The price returned here is already the amount to pay, so it is rounded but not multiplied:
	 * "150.4" becomes 150.0. The order goes to the GASH wallet channel.
	 */
	public void gash(String price) {// gash在线
		qudaoID = "gash_wallet";
		hardlemsg = 3;
		gtopView.setVisibility(View.GONE);
		gtopView_.setVisibility(View.VISIBLE);
		DecimalFormat df = new DecimalFormat("#");
		amount = Integer.parseInt(df.format(Double.parseDouble(price)));
		gamemoney_.setText("" + amount);
		fuhao.setVisibility(View.VISIBLE);
		qudaotxt.setText("确认无误后到 GASH在线充值 去付款");

	}

	/**
	 * The three checks are independent ifs, so one result can match more than one of them, and the
	 * later checks still run after finish().
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == REQUESTCODEGOOGLE) {
			if (isLeavePlatform) {
				TwoPlatform.getInstance().getListener().leavePlatform();
			}
			finish();
		}
		if (requestCode == REQUESTCODE) {
			/* 处理支付返回结果 */
			if (isLeavePlatform) {
				TwoPlatform.getInstance().getListener().leavePlatform();
			}
			finish();
		}
		// 101 is the MyCard card popup and 102 the currency popup. Result 201 carries card
		// credentials and submits at once with the current hardlemsg; result 202 carries a price
		// or a currency code.
		if (requestCode == 101 || requestCode == 102) {
			switch (resultCode) {
			case 201:// 确认
				cardId = data.getStringExtra("name");
				cardPwd = data.getStringExtra("pass");
				iapHandler.sendEmptyMessage(hardlemsg);
				break;
			case 202:
				String mol = data.getStringExtra("price");
				// The pattern accepts only digits, and it also accepts the empty string. An
				// all-digit price is taken as the GASH online amount; anything else is treated as
				// a currency code for the channel named by "in".
				String regEx = "[0-9]*";
				Pattern pat = Pattern.compile(regEx);
				Matcher mat = pat.matcher(mol);

				if (mat.matches()) {
					// This path only prepares the GASH online order; nothing is sent until the
					// commit button is pressed.
					gash(mol);// GASH 在线是纯数字的
				} else {
					int in = data.getIntExtra("in", 0);
					switch (in) {
					case 1: // MOL的
						mol(mol);
						break;

					case 2: // MOL的钱包充值

						mol_wallet(mol);
						break;

					case 3: // GASH的
						GASH(mol);

						break;
					default:
						break;
					}
					// An unrecognised currency or "in" value leaves qudaoID, amount and
					// hardlemsg as the previous selection set them. This message still submits
					// with those values.
					iapHandler.sendEmptyMessage(hardlemsg);
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Created with the activity, so it handles messages on the main thread. Every case that sends
	 * a request first shows a non-cancelable progress dialog and dismisses it in both callbacks,
	 * which blocks the screen until the server answers.
	 */
	Handler iapHandler = new Handler() {

		@Override
		public void handleMessage(android.os.Message msg) {
		
			switch (msg.what) {
		
			// Google Play gets the raw money text; the rounded amount is not passed.
			case 0:// google
			  Intent intent = new
			  Intent(ChargeCenterActivity.this, GooglepaymentActivity.class);
			  intent.putExtra("money", money); 
			  startActivityForResult(intent, REQUESTCODEGOOGLE);
		
			break;
			// Plain order used for MyCard member transfer and PayPal: qudaoID, uid, amount and
			// customParameter are sent as they stand.
			case 1:// 正常
				dialog = TwoProgressDialog.createDialog(ChargeCenterActivity.this, "two_payment_progress_dialog");
				dialog.setCanceledOnTouchOutside(false);
				dialog.setCancelable(false);
				dialog.setMessage("正在连接中,请稍后...");
				dialog.show();
				// customParameter is the game's "customParameter" extra (empty when not given), set
				// again whenever a channel is chosen.
				TwoGameApi.payment(ChargeCenterActivity.this, qudaoID, uid, amount, customParameter,
						new JsonHttpResponseHandler() {
							@Override
							public void onSuccess(int statusCode, JSONObject response) {
								super.onSuccess(statusCode, response);
								dialog.dismiss();
								if (TwoConfigManager.isDebug)
									Log.i("twotwo-sdk", "payment: onSuccess => " + response.toString());
								try {
									String success = response.getString("state");
									// Any state other than "1" only shows the server message. The
									// selection is kept, so the player can commit again.
									if ("1".equals(success)) {
										content = response.getString("response");
										if (TwoConfigManager.isDebug)
											Log.i("twotwo-sdk", "payment: success_response => " + content);
										// Fun points need no payment page. After the player
										// confirms the dialog, the listener is told to leave and
										// receives result 1 with the response text.
										if (qudaoID.equals("fun_point")) {
											GeneraryUsing.createTwoGameDialog(ChargeCenterActivity.this,
													"提示:转点成功", false, new TwoGameDailog.TwoGameDialogListener() {
														@Override
														public void onclick() {
															TwoPlatform.getInstance().getListener().leavePlatform();
															TwoPlatform.getInstance().getListener().paymentResult(1,
																	content);
															finish();
														}
													});
										} else {
											/* 下单成功，跳转到充值页面进行支付 */
											Intent intent = new Intent(ChargeCenterActivity.this,
													TwoGamePaymentWebActivity.class);
											// NO_HISTORY keeps the page out of the back stack.
											// When it returns, the REQUESTCODE check in
											// onActivityResult closes this screen.
											intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
											intent.putExtra("loadUrl", content);
											startActivityForResult(intent, REQUESTCODE);
										}
									} else {
										GeneraryUsing.showToast(ChargeCenterActivity.this, response.getString("message"));
									}
								} catch (JSONException e) {
									e.printStackTrace();
									GeneraryUsing.createTwoGameDialog(ChargeCenterActivity.this,
											"提示:数据解析异常", false, null);
								}
							}

							@Override
							public void onFailure(Throwable error) {
								dialog.dismiss();
								GeneraryUsing.createTwoGameDialog(ChargeCenterActivity.this, "提示:提交订单失败",
										false, null);
							}
						});
				break;
			// Builds channel-specific JSON into customParameter, replacing what the channel
			// listener put there, then submits.
			case 3:// gash
				dialog = TwoProgressDialog.createDialog(ChargeCenterActivity.this, "two_payment_progress_dialog");
				dialog.setCanceledOnTouchOutside(false);
				dialog.setCancelable(false);
				dialog.setMessage("正在连接中,请稍后...");
				dialog.show();

				// The wallet form carries the amount as text, so 150.0 is sent as "150.0".
				if (qudaoID.equals("gash_wallet")) {
					JSONObject jsonObj1 = new JSONObject();
					try {
						jsonObj1.put("PAID", "COPGAM09");
						jsonObj1.put("CUID", "TWD");
						jsonObj1.put("dkcz", "");
						jsonObj1.put("amount", String.valueOf(amount));
					} catch (JSONException e) {
						e.printStackTrace();
					}
					Log.i("2twotwo_sdk", "payment_gash钱包扣点" + jsonObj1.toString());
					customParameter = jsonObj1.toString();
					System.out.println(customParameter);

				} else if (qudaoID.contains("gash_ingame")) {
					// "gash_ingame_" is 12 characters, so "gash_ingame_HKD" yields "HKD" for CUID.
					// This local shadows the bizhong field, which stays unchanged.
					String bizhong = qudaoID.substring(12);
					Log.i("2twotwo_sdk", "bizhong" + bizhong);
					JSONObject jsonObj2 = new JSONObject();
					try {
						jsonObj2.put("PAID", "COPGAM05");
						jsonObj2.put("dkcz", "1");
						jsonObj2.put("qbcz", "");
						jsonObj2.put("CUID", bizhong);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					customParameter = jsonObj2.toString();
					System.out.println(customParameter);
				}
			else if (qudaoID.equals("gash_banktransfer")) {
					JSONObject jsonObj3 = new JSONObject();
					try {
						jsonObj3.put("PAID", "");
						jsonObj3.put("dkcz", "");
						jsonObj3.put("qbcz", "");
						jsonObj3.put("CUID", "TWD");
						jsonObj3.put("amount", String.valueOf(amount));
					} catch (JSONException e) {
						e.printStackTrace();
					}
					customParameter = jsonObj3.toString();
					System.out.println(customParameter);
				}
				// 所有GASH渠道统一以 "gash" 提交
				if (qudaoID.contains("gash")) {
					// Because qudaoID becomes "gash", a second commit skips the builders above and
					// resends the last customParameter until a channel or currency is chosen
					// again.
					qudaoID = "gash";
				}
				TwoGameApi.payment(ChargeCenterActivity.this, qudaoID, uid, amount, customParameter,
						new JsonHttpResponseHandler() {
							@Override
							public void onSuccess(int statusCode, JSONObject response) {
								super.onSuccess(statusCode, response);
								dialog.dismiss();
								if (TwoConfigManager.isDebug)
									Log.i("twotwo-sdk", "payment: onSuccess => " + response.toString());
								try {
									String success = response.getString("state");
									if ("1".equals(success)) {
										content = response.getString("response");
										// Cleared for each response, so a page address without a
										// payload never reuses an earlier one.
										data = null;
										// For response "success", the message field is itself a
										// JSON string. Its gateway is the page to load, and its
										// data, when not empty, is passed on as the "data" extra.
										if (content.equals("success")) {
											JSONObject jsonObj = new JSONObject(response.getString("message"));
											content = jsonObj.getString("gateway");
											data = jsonObj.getString("data");
										}
										System.out.println(
												"responseresponseresponse==" + response);
										if (TwoConfigManager.isDebug)
											Log.i("twotwo-sdk", "payment: success_response => " + content);
										if (!qudaoID.equals("fun_point")) {
											/* 下单成功，跳转到充值页面进行支付 */
											Intent intent = new Intent(ChargeCenterActivity.this,
													TwoGamePaymentWebActivity.class);
											intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
											intent.putExtra("loadUrl", content);
											if (data != null && !"".equals(data)) {
												intent.putExtra("data", data);
											}
											startActivityForResult(intent, REQUESTCODE);
										}

									} else {
										GeneraryUsing.showToast(ChargeCenterActivity.this, response.getString("message"));
									}
								} catch (JSONException e) {
									e.printStackTrace();
									GeneraryUsing.createTwoGameDialog(ChargeCenterActivity.this,
											"提示:数据解析异常", false, null);
								}
							}

							@Override
							public void onFailure(Throwable error) {
								dialog.dismiss();
								GeneraryUsing.createTwoGameDialog(ChargeCenterActivity.this, "提示:提交订单失败",
										false, null);

							}
						});
				break;
			// Card order, reached from the card popup's 201 result or from commit while the MyCard
			// card channel is chosen. It stops with a dialog, before any request, when a card
			// field is empty, LoginService.isLogin() is false or uid is null.
			case 2:
				if (cardId == null || cardId.length() == 0 || cardPwd == null || cardPwd.length() == 0) {
					GeneraryUsing.createTwoGameDialog(ChargeCenterActivity.this, "提示:您输入的卡号和密码有误",
							false, null);
					break;
				}
				if (!LoginService.isLogin() || uid == null) {
					GeneraryUsing.createTwoGameDialog(ChargeCenterActivity.this, "提示:充值前请必须登录",
							false, null);
					break;
				}
				dialog = TwoProgressDialog.createDialog(ChargeCenterActivity.this, "two_payment_progress_dialog");
				dialog.setCanceledOnTouchOutside(false);
				dialog.setCancelable(false);
				dialog.setMessage("正在连接中,请稍后...");
				dialog.show();
				// Sends the card number and password with the order. Success is reported straight
				// to the platform listener instead of opening a page.
				TwoGameApi.paymentWithCard(ChargeCenterActivity.this, qudaoID, uid, cardId, cardPwd, amount,
						customParameter, new JsonHttpResponseHandler() {
							@Override
							public void onSuccess(int statusCode, JSONObject response) {
								super.onSuccess(statusCode, response);
								dialog.dismiss();
								try {
									String success = response.getString("state");
									if ("1".equals(success)) {
										/* 提交成功，提示用户支付成功 */
										GeneraryUsing.createTwoGameDialog(ChargeCenterActivity.this,
												"提示:支付成功", false, new TwoGameDailog.TwoGameDialogListener() {
													@Override
													public void onclick() {
														TwoPlatform.getInstance().getListener().leavePlatform();
														TwoPlatform.getInstance().getListener().paymentResult(1,
																contxt);
														finish();
													}
												});
									} else {
										GeneraryUsing
												.createTwoGameDialog(ChargeCenterActivity.this,
														response.getString("message"), false, null);
									}
								} catch (JSONException e) {
									e.printStackTrace();
									GeneraryUsing.createTwoGameDialog(ChargeCenterActivity.this,
											"提示:数据解析异常", false, null);
								}
							}

							@Override
							public void onFailure(Throwable error) {
								dialog.dismiss();
								GeneraryUsing.createTwoGameDialog(ChargeCenterActivity.this, "提示:提交订单失败",
										false, null);
							}
						});
				break;
			// MOL order: czfs chooses whether dkcz or qbcz carries its flag, with CUID set to the
			// chosen currency. When qudaoID lacks "mol_new", customParameter is sent unchanged.
			case 4:// mol
				dialog = TwoProgressDialog.createDialog(ChargeCenterActivity.this, "two_payment_progress_dialog");
				dialog.setCanceledOnTouchOutside(false);
				dialog.setCancelable(false);
				dialog.setMessage("正在连接中,请稍后...");
				dialog.show();
				if (qudaoID.contains("mol_new")) {
					if (czfs.equals("dkcz")) {
						JSONObject json1 = new JSONObject();
						try {
							json1.put("dkcz", dkcz);
							json1.put("qbcz", "");
							json1.put("CUID", bizhong);
							json1.put("PAID", "");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						customParameter = json1.toString();
						System.out.println(customParameter);

					} else if (czfs.equals("qbcz")) {
						JSONObject json2 = new JSONObject();
						try {
							json2.put("dkcz", "");
							json2.put("qbcz", qbcz);
							json2.put("CUID", bizhong);
							json2.put("PAID", "");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						customParameter = json2.toString();
						System.out.println(customParameter);
					}
				}
				TwoGameApi.payment(ChargeCenterActivity.this, qudaoID, uid, amount, customParameter,
						new JsonHttpResponseHandler() {
							@Override
							public void onSuccess(int statusCode, JSONObject response) {
								super.onSuccess(statusCode, response);
								dialog.dismiss();
								if (TwoConfigManager.isDebug)
									Log.i("twotwo-sdk", "payment: onSuccess => " + response.toString());
								try {
									String success = response.getString("state");
									if ("1".equals(success)) {
										content = response.getString("response");
										// For response "success", the message field is used
										// directly as the page address.
										if (content.equals("success")) {

											content = response.getString("message");

											Log.i("twotwo-sdk", "content => " + content);
										}
										System.out.println("responseresponseresponse==" + response);
										if (TwoConfigManager.isDebug)
											Log.i("twotwo-sdk", "payment: success_response => " + content);
										if (!qudaoID.equals("fun_point")) {
											/* 下单成功，跳转到充值页面进行支付 */
											Intent intent = new Intent(ChargeCenterActivity.this,
													TwoGamePaymentWebActivity.class);
											intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
											intent.putExtra("loadUrl", content);
											startActivityForResult(intent, REQUESTCODE);
										}
									} else {
										GeneraryUsing.showToast(ChargeCenterActivity.this, response.getString("message"));
									}

								} catch (JSONException e) {
									e.printStackTrace();
									GeneraryUsing.createTwoGameDialog(ChargeCenterActivity.this,
											"提示:数据解析异常", false, null);
								}
							}

							@Override
							public void onFailure(Throwable error) {
								dialog.dismiss();
								GeneraryUsing.createTwoGameDialog(ChargeCenterActivity.this, "提示:提交订单失败",
										false, null);
							}
						});
				break;
			}

		}
	};

	/**
	 * The back key only asks; the screen closes after the player confirms in the dialog.
	 */
	@Override
	public void onBackPressed() {
		GeneraryUsing.createTwoGameDialog(ChargeCenterActivity.this, PAYMENT_MSG, true,
				new TwoGameDailog.TwoGameDialogListener() {
					@Override
					public void onclick() {
						if (isLeavePlatform) {
							TwoPlatform.getInstance().getListener().leavePlatform();
						}
						finish();
					}
				});
	}

	/**
	 * One listener serves the three buttons, matched by view id. Commit resends whatever hardlemsg
	 * the last selection left. The error button opens CustomerCareActivity without keeping it in
	 * history.
	 */
	@Override
	public void onClick(View v) {
		
		if (v.getId() == commitBtn.getId()) {
			iapHandler.sendEmptyMessage(hardlemsg);
		}
		if (v.getId() == errorBtn.getId()) {
			Intent intent = new Intent(ChargeCenterActivity.this,
					CustomerCareActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			startActivity(intent);
		}
		if (v.getId() == closeBtn.getId()) {
			GeneraryUsing.createTwoGameDialog(ChargeCenterActivity.this, PAYMENT_MSG, true,
					new TwoGameDailog.TwoGameDialogListener() {
						@Override
						public void onclick() {
							if (isLeavePlatform) {
								TwoPlatform.getInstance().getListener().leavePlatform();
							}
							finish();
						}
					});
		}
	}

}
