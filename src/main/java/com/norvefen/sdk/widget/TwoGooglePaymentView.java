/*
 * Lets the player confirm or choose a top-up amount for one payment channel and then sends them
 * off to pay. initViewWithQudao must run first. It stores the channel and custom parameter,
 * decides between a fixed amount and a selectable one, and fills the grid and labels. After that,
 * grid taps and edits of the money field both write the shared amount field and refresh the
 * conversion label, keeping the grid selection in step. The commit button checks the range and the
 * login state, then opens a web payment screen; the error button opens customer care.
 */
package com.norvefen.sdk.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvefen.sdk.CustomerCareActivity;
import com.norvefen.sdk.TwoGamePaymentWebActivity;
import com.norvefen.sdk.adapter.TwoGameMoneyAdapter;
import com.norvefen.sdk.adapter.TwoQudao;
import com.norvefen.sdk.platform.TwoConfigManager;
import com.norvefen.sdk.platform.TwoPaymetManager;
import com.norvefen.sdk.services.LoginService;
import com.norvefen.sdk.services.TwoGameApi;
import com.norvefen.sdk.services.TwoUser;
import com.norvefen.sdk.util.GeneraryUsing;
import com.norvefen.sdk.util.TwoResourcesUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Payment form for one channel (qudao). It either shows a fixed amount or offers a grid of amounts
 * plus an editable field. amount holds the current amount.
 */
public class TwoGooglePaymentView extends LinearLayout implements AdapterView.OnItemClickListener, View.OnClickListener, TextWatcher {
	private LayoutInflater inflater;
	private TwoQudao qudao;
	private Context context;
	private View view;
	private Button errorBtn;
	private TwoGameGridView gridView;
	private Button commitBtn;
	private EditText orderMoneyText;
	private TextView orderNameText;
	private TextView orderAccountText;
	/**
	 * Current amount, written by initViewWithQudao, onItemClick and afterTextChanged, and read
	 * when the commit button is pressed.
	 */
	private int amount = 0;
	private String customParameter;
	private TwoGameMoneyAdapter moneyAdapter;
	/**
	 * True when the player picks the amount; only then does the commit button check it against the
	 * minimum and maximum.
	 */
	private boolean isLimit = true;

	private String outerorderid;
	private View moneyView;// isLimit=true该里面的内容才可见
	private EditText customMoneyEditText;
	private TextView scaleTextView;
	private TextView qudaoTextView;
	private TwoProgressDialog dialog = null;
	
	/**
	 * Inflates the layout into this view and wires the buttons, the money field and the grid to
	 * this object's listeners. All named resources must exist, or the casts and listener calls
	 * fail.
	 */
	public TwoGooglePaymentView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		this.inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.view = inflater.inflate(TwoResourcesUtil.getLayoutId(context,
				"twogame_payment"), this);
		this.gridView = (TwoGameGridView) view.findViewById(TwoResourcesUtil
				.getViewID(context, "twogame_money_grid"));

		this.errorBtn = (Button) view.findViewById(TwoResourcesUtil.getViewID(
				context, "twogame_order_error"));
		this.errorBtn.setOnClickListener(this);

		this.commitBtn = (Button) view.findViewById(TwoResourcesUtil
				.getViewID(context, "twogame_order_commit"));
		this.commitBtn.setOnClickListener(this);
		this.orderMoneyText = (EditText) view.findViewById(TwoResourcesUtil
				.getViewID(context, "twogame_order_money"));
		this.orderMoneyText.addTextChangedListener(this);
		this.orderNameText = (TextView) view.findViewById(TwoResourcesUtil
				.getViewID(context, "twogame_order_name"));
		this.orderAccountText = (TextView) view.findViewById(TwoResourcesUtil
				.getViewID(context, "twogame_order_account"));

		this.moneyView = view.findViewById(TwoResourcesUtil.getViewID(context,
				"twogame_order_xuanzejine"));

		this.customMoneyEditText = (EditText) view
				.findViewById(TwoResourcesUtil.getViewID(context,
						"twogame_qita_money"));
		this.scaleTextView = (TextView) view.findViewById(TwoResourcesUtil
				.getViewID(context, "twogame_payment_scale"));

		this.qudaoTextView = (TextView) view.findViewById(TwoResourcesUtil
				.getViewID(context, "twogame_payment_qudao"));
		this.moneyAdapter = new TwoGameMoneyAdapter(context);
		this.gridView.setAdapter(moneyAdapter);
		this.gridView.setOnItemClickListener(this);
	}

	/**
	 * Must be called before any interaction, since onItemClick, afterTextChanged and onClick all
	 * read qudao.
	 */
	public void initViewWithQudao(TwoQudao qudao, int moneyInt,
			String customParameter) {
		this.qudao = qudao;
		this.customParameter = customParameter;
		this.amount = moneyInt;

		// An amount passed in within [min, max] is fixed: the field is disabled and the grid
		// hidden. Any other value, such as 0, lets the player choose.
		if (moneyInt >= TwoPaymetManager.PAYMENT_MIN_MONEY
				&& moneyInt <= TwoPaymetManager.PAYMENT_MAX_MONEY) {
			isLimit = false;
			orderMoneyText.setEnabled(false);
			moneyView.setVisibility(View.GONE);
		} else {
			isLimit = true;
			orderMoneyText.setEnabled(true);
			moneyView.setVisibility(View.VISIBLE);
			List<String> moneyList = new ArrayList<String>();
			// A channel list such as "10,50,100" becomes the grid entries "10", "50", "100". Each
			// entry must parse as an int wherever it is later read as the amount.
			String[] moneyItem = qudao.getPay_money().split(",");
			for (String money : moneyItem) {
				moneyList.add(money);
			}

			// 设置默认的充值金额
			if (TwoPaymetManager.PAYMENT_DEFAULT_MONEY > 0) {
				amount = TwoPaymetManager.PAYMENT_DEFAULT_MONEY;
				// If the default amount is not one of the entries, indexOf returns -1 and no entry
				// is selected here, though amount still holds the default.
				int index = moneyList.indexOf(String.valueOf(amount));
				if (index >= 0 && index < moneyList.size()) {
					moneyAdapter.setSelectItem(index);
				}
			} else {
				// With no default, the first entry becomes both the amount and the selection.
				amount = Integer.parseInt(moneyList.get(0));
				moneyAdapter.setSelectItem(0);
			}

			moneyAdapter.setDataSource(moneyList);
			moneyAdapter.notifyDataSetChanged();
		}
		// Setting the text fires afterTextChanged, which parses it again and re-syncs the grid
		// selection.
		orderMoneyText.setText(amount + "");
		orderNameText.setText(context.getString(TwoResourcesUtil.getStringId(
				context, "twogame_order_name"))+ qudao.getBi_name());

		TwoUser user = LoginService.getUser();
		String lastUserName = user.name;
		// Falls back to the e-mail address when the name is null or blank.
		if (lastUserName == null || lastUserName.trim().length() == 0) {
			lastUserName = user.email;
		}

		if (qudao.getBi_per_rmb() != null && qudao.getBi_per_rmb().length() > 0) {
			scaleTextView.setVisibility(View.VISIBLE);
			// With a ratio of "10" and an amount of 5, the label reads "5=50" followed by the
			// currency name.
			int scale = Integer.parseInt(qudao.getBi_per_rmb());
			scaleTextView.setText(amount + "=" + (amount * scale)
					+ qudao.getBi_name());
		} else {
			scaleTextView.setVisibility(View.GONE);
		}

		orderAccountText.setText(context.getString(TwoResourcesUtil.getStringId(context, "twogame_order_account"))+ lastUserName);
		customMoneyEditText.setText("");

		qudaoTextView.setText("确认无误后到 " + qudao.getQudao_name() + " 去付款");
		commitBtn.setText("到 " + qudao.getQudao_name() + " 去付款");
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The entry is parsed as the new amount. The setText below also triggers afterTextChanged,
		// which finds the same index again.
		moneyAdapter.setSelectItem(position);
		amount = Integer.parseInt(moneyAdapter.getItem(position));
		orderMoneyText.setText(amount + "");
		if (qudao.getBi_per_rmb() != null && qudao.getBi_per_rmb().length() > 0) {
			scaleTextView.setVisibility(View.VISIBLE);
			int scale = Integer.parseInt(qudao.getBi_per_rmb());
			scaleTextView.setText(amount + "=" + (amount * scale)
					+ qudao.getBi_name());

		} else {
			scaleTextView.setVisibility(View.GONE);
		}

	}

	@Override
	public void onClick(View v) {
		// Ignored until initViewWithQudao has set a channel.
		if (v.getId() == commitBtn.getId() && qudao != null) {
			// Out-of-range amounts are refused with a dialog only in selectable mode; a fixed
			// amount was already checked when it was set.
			if (isLimit) {
				if (amount < TwoPaymetManager.PAYMENT_MIN_MONEY) {
					GeneraryUsing.createTwoGameDialog(context, "提示:充值的最小金额为"
							+ TwoPaymetManager.PAYMENT_MIN_MONEY, false, null);
					return;
				}
	
				if (amount > TwoPaymetManager.PAYMENT_MAX_MONEY) {
					GeneraryUsing.createTwoGameDialog(context, "提示:充值的最大金额为"
							+ TwoPaymetManager.PAYMENT_MAX_MONEY, false, null);
					return;
				}
			}

			TwoUser user = LoginService.getUser();
			// Payment also needs an active login and a user id; otherwise a dialog asks the player
			// to log in.
			if (LoginService.isLogin() && user != null && user.uid != null) {
				if(TwoConfigManager.isDebug){
					Log.i("twotwo-sdk","onClick_开始支付");
				}
				if ("google在线支付".equals(qudao.getQudao_id())) {
					dialog=TwoProgressDialog.createDialog(context,
							"two_payment_progress_dialog");
					dialog.setCanceledOnTouchOutside(false);
					dialog.setCancelable(false);
					dialog.setMessage("正在连接中,请稍后...");
					dialog.show();
					dialog.dismiss();
				}else{
					// The payment URL carries the channel id, user id, amount and custom
					// parameter. The context must be an Activity for the result request with code
					// 200.
					String loadUrl = TwoGameApi.getPaymentUrl(context,
							qudao.getQudao_id(), user.uid, amount,
							customParameter);
					Intent intent = new Intent(context,
							TwoGamePaymentWebActivity.class);
					// FLAG_ACTIVITY_NO_HISTORY keeps the web payment screen off the back stack
					// once the player leaves it.
					intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
					intent.putExtra("loadUrl", loadUrl);
					((Activity) context).startActivityForResult(intent, 200);
				}

				
			} else {
				GeneraryUsing.createTwoGameDialog(context, "提示:充值前请必须登录", false,
						null);
			}
		}

		if (v.getId() == errorBtn.getId()) {
			Intent intent = new Intent(context, CustomerCareActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			context.startActivity(intent);
		}
	}

	/**
	 * Runs on every change to the money field, including changes made in code by setText.
	 */
	@Override
	public void afterTextChanged(Editable s) {
		// Empty text leaves amount unchanged. Non-numeric text, or a number beyond int range,
		// makes parseInt throw.
		int textLength = s.toString().trim().length();

		if (textLength != 0) {

			// An amount typed into the field that matches a grid entry selects that entry; any
			// other amount clears the selection with -1.
			amount = Integer.parseInt(s.toString().trim());

			if (amount > 0) {
				List<String> temp = moneyAdapter.getDataSource();
				if (temp != null) {
					int index = temp.indexOf(String.valueOf(amount));

					if (index >= 0 && index < temp.size()) {
						moneyAdapter.setSelectItem(index);
					}else{
						moneyAdapter.setSelectItem(-1);
					}
					moneyAdapter.notifyDataSetInvalidated();
				}
			} else {
				// Zero or a negative number resets to the first grid entry. The setText("")
				// re-enters this method with empty text, which returns without change, so the
				// reset below is what remains.
				orderMoneyText.setText("");
				moneyAdapter.setSelectItem(0);
				moneyAdapter.notifyDataSetInvalidated();
				amount = Integer.parseInt(moneyAdapter.getItem(0));
			}
			if (qudao.getBi_per_rmb() != null
					&& qudao.getBi_per_rmb().length() > 0) {
				scaleTextView.setVisibility(View.VISIBLE);
				int scale = Integer.parseInt(qudao.getBi_per_rmb());
				scaleTextView.setText(amount + "="
						+ (amount * scale) + qudao.getBi_name());
			} else {
				scaleTextView.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Only afterTextChanged is used; these two TextWatcher callbacks intentionally do nothing.
	 */
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

}
