/*
 * Robolectric tests that drive TwoPlatform.TwoPayment and the charge-center screens against the
 * local test server. Each test logs in, opens a charge center, picks a channel button, and checks
 * one of three results: the query fields of the payment page URL, the dialog text, or the calls
 * the Recorder listener collected. listener.calls is ordered, and a finished payment shows up as
 * "leavePlatform" followed by "paymentResult:code:json". Some tests change static SDK state, such
 * as TwoGuestSignInService.GUESTISLOGIN or the TwoGameApi server address, and must put it back
 * before the steps that follow.
 */
package com.norvefen.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.norvefen.sdk.platform.TwoPlatform;
import com.norvefen.sdk.services.TwoGameApi;
import com.norvefen.sdk.services.TwoGuestSignInService;

import java.net.URL;
import java.util.Arrays;
import java.util.Scanner;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class PaymentTest extends PaymentSteps {

	@Test
	public void returnCodes() {
		TwoPlatform platform = TwoPlatform.getInstance();
		// Before init both TwoPayment overloads answer 9. The long form takes game, uid, serverId,
		// roleId, switches, amount and custom data; the short form takes amount, roleId, serverId
		// and custom data.
		assertEquals(9, platform.TwoPayment(host, "game", "u1", "s1", "r1", switches(), "5", "", listener));
		assertEquals(9, platform.TwoPayment(host, 5, "r1", "s1", "", listener));
		init();
		// Initialised but not logged in, the call answers 10, yet it only shows a toast and starts
		// no Activity.
		assertEquals(10, platform.TwoPayment(host, 5, "r1", "s1", "", listener));
		assertEquals("储值前请先登录", ShadowToast.getTextOfLatestToast());
		assertNull(nextStarted(host));
		TwoGuestSignInService.GUESTISLOGIN = true;
		// While a guest is logged in, each overload answers 19 and starts BindAccountActivity, so
		// two starts are expected here.
		assertEquals(19, platform.TwoPayment(host, "game", "u1", "s1", "r1", switches(), "5", "", listener));
		assertEquals(BindAccountActivity.class.getName(), nextStarted(host).getComponent().getClassName());
		assertEquals(19, platform.TwoPayment(host, 5, "r1", "s1", "", listener));
		assertEquals(BindAccountActivity.class.getName(), nextStarted(host).getComponent().getClassName());
		// The flag is static, so it is cleared before login(); otherwise the later checks would
		// still take the guest path.
		TwoGuestSignInService.GUESTISLOGIN = false;
		login();
		// An empty roleId gives 5 in both forms, and an empty or null serverId gives 4.
		assertEquals(5, platform.TwoPayment(host, "game", "u1", "s1", "", switches(), "5", "", listener));
		assertEquals(4, platform.TwoPayment(host, "game", "u1", "", "r1", switches(), "5", "", listener));
		assertEquals(5, platform.TwoPayment(host, 5, "", "s1", "", listener));
		assertEquals(4, platform.TwoPayment(host, 5, "r1", null, "", listener));
		// The amounts 0 and 100000 are both rejected with 6.
		assertEquals(6, platform.TwoPayment(host, 0, "r1", "s1", "", listener));
		assertEquals(6, platform.TwoPayment(host, 100000, "r1", "s1", "", listener));
		// None of the rejected calls started an Activity.
		assertNull(nextStarted(host));
	}

	@Test
	public void webChannelsPostOrders() throws Exception {
		login();
		chargeCenter("MCD", "FUN");
		// the second form shows the switches last set, with the game's amount, uid and customParameter
		assertEquals(10, TwoPlatform.getInstance().TwoPayment(host, 5, "r2", "s2", "data1", listener));
		ChargeCenterActivity cc = start(ChargeCenterActivity.class, nextStarted(host));
		assertEquals(View.VISIBLE, cc.findViewById(id("chargecenter_qudao1")).getVisibility());
		assertEquals(View.GONE, cc.findViewById(id("chargecenter_qudao4")).getVisibility());
		click(cc, "chargecenter_qudao1");
		// The channel turns the game's amount of 5 into the unit count 150.0 that is shown and
		// sent.
		assertEquals("150.0", ((TextView) cc.findViewById(id("chargecenter_unitcont"))).getText().toString());
		click(cc, "twogame_order_commit");
		Intent page = waitStarted(cc);
		assertEquals(TwoGamePaymentWebActivity.class.getName(), page.getComponent().getClassName());
		Uri url = Uri.parse(page.getStringExtra("loadUrl"));
		assertTrue(url.toString().startsWith(server.url() + "/pay/page?"));
		String sent = "";
		for (String field : new String[] { "qudao", "uid", "amount", "customParameter", "serverid", "roleid" }) {
			sent += url.getQueryParameter(field) + " ";
		}
		// The fields are joined in the loop's order, each followed by a space, so the expected
		// string ends with a space.
		assertEquals("mycard_payment u1 150.0 data1 s2 r2 ", sent);

		click(cc, "chargecenter_qudao3");
		click(cc, "twogame_order_commit");
		// Channel 3 completes without a web page, and confirming the dialog reports the points in
		// the result JSON.
		assertEquals("提示:转点成功", waitDialog());
		dialogButton("twogame_dialog_confirm");
		assertEquals("leavePlatform", listener.calls.get(0));
		// The "paymentResult:1:" prefix is cut off so that the rest parses as JSON.
		assertEquals("1500.0", new JSONObject(listener.calls.get(1).substring("paymentResult:1:".length())).getString("points"));
		assertTrue(cc.isFinishing());
	}

	/** A popup's confirm of this card, returned to the charge center. */
	void payWithCard(ChargeCenterActivity cc, Intent popup, String cardId, String cardPwd) {
		// Robolectric does not pass an Activity's result back to the Activity that started it, so
		// receiveResult hands over the popup's result code and Intent by hand.
		PopumycardActivity pop = start(PopumycardActivity.class, popup);
		((EditText) pop.findViewById(id("popu_mycardetname"))).setText(cardId);
		((EditText) pop.findViewById(id("popu_mycardetpass"))).setText(cardPwd);
		pop.confirm(null);
		shadowOf(cc).receiveResult(popup, shadowOf(pop).getResultCode(), shadowOf(pop).getResultIntent());
	}

	@Test
	public void myCardCardPays() throws Exception {
		login();
		ChargeCenterActivity cc = chargeCenter("MCDCARD");
		// The "\A" delimiter makes the Scanner return the whole response as one token.
		JSONObject card = new JSONObject(new Scanner(new URL(server.url() + "/pay/card/issue").openStream(), "UTF-8").useDelimiter("\\A").next());
		click(cc, "chargecenter_qudao2");
		payWithCard(cc, nextStarted(cc), card.getString("cardId"), card.getString("cardPwd"));
		assertEquals("提示:支付成功", waitDialog());
		dialogButton("twogame_dialog_confirm");
		// A card payment reports success with a null JSON string.
		assertEquals(Arrays.asList("leavePlatform", "paymentResult:1:null"), listener.calls);
		assertTrue(cc.isFinishing());
	}

	@Test
	public void molCardOrdersAtOnce() throws Exception {
		login();
		ChargeCenterActivity cc = chargeCenter("MOL");
		click(cc, "chargecenter_qudao6");
		Intent popup = nextStarted(cc);
		PopuActivity pop = start(PopuActivity.class, popup);
		ListView list = (ListView) pop.findViewById(id("popu_listview"));
		// Picking the first list item is enough to send the order: the page starts without a
		// commit click.
		list.performItemClick(null, 0, 0);
		shadowOf(cc).receiveResult(popup, shadowOf(pop).getResultCode(), shadowOf(pop).getResultIntent());
		Intent page = waitStarted(cc);
		assertEquals(TwoGamePaymentWebActivity.class.getName(), page.getComponent().getClassName());
		Uri url = Uri.parse(page.getStringExtra("loadUrl"));
		assertEquals("mol_new", url.getQueryParameter("qudao"));
		assertEquals("16.5", url.getQueryParameter("amount"));
		JSONObject custom = new JSONObject(url.getQueryParameter("customParameter"));
		// customParameter carries a JSON object whose CUID and dkcz values are checked together.
		assertEquals("MYR 1", custom.getString("CUID") + " " + custom.getString("dkcz"));
	}

	@Test
	public void laterOrdersKeepTheirAmountAndChannel() throws Exception {
		login();
		assertEquals(10, TwoPlatform.getInstance().TwoPayment(host, "game", "u1", "s1", "r1", switches("PALPAY", "MOL_WALLET"), "2.99", "", listener));
		ChargeCenterActivity cc = start(ChargeCenterActivity.class, nextStarted(host));
		click(cc, "chargecenter_qudao4");
		click(cc, "twogame_order_commit");
		// The PALPAY channel sends the game's "2.99" unchanged.
		assertEquals("2.99", Uri.parse(waitStarted(cc).getStringExtra("loadUrl")).getQueryParameter("amount"));
		// MOL wallet in MYR: $3 at 3.3
		click(cc, "chargecenter_qudao7");
		Intent popup = nextStarted(cc);
		PopuActivity pop = start(PopuActivity.class, popup);
		((ListView) pop.findViewById(id("popu_listview"))).performItemClick(null, 0, 0);
		shadowOf(cc).receiveResult(popup, shadowOf(pop).getResultCode(), shadowOf(pop).getResultIntent());
		// After the wallet popup returns, the converted amount is shown, and the order goes out at
		// once with that same amount.
		assertEquals("9.9", ((TextView) cc.findViewById(id("chargecenter_unitcont"))).getText().toString());
		assertEquals("9.9", Uri.parse(waitStarted(cc).getStringExtra("loadUrl")).getQueryParameter("amount"));
		// a plain price from a popup is an online GASH order, whatever channel came before
		shadowOf(cc).receiveResult(popup, 202, new Intent().putExtra("price", "150"));
		click(cc, "twogame_order_commit");
		// The toast comes from an asynchronous answer, so the main Looper is run until one
		// appears.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowToast.getTextOfLatestToast() != null;
			}
		});
		assertEquals("不支持的储值渠道: gash", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void paymentPageEndsAtPayOver() {
		login();
		ChargeCenterActivity cc = chargeCenter("PALPAY");
		click(cc, "chargecenter_qudao4");
		click(cc, "twogame_order_commit");
		Intent page = waitStarted(cc);
		TwoGamePaymentWebActivity web = start(TwoGamePaymentWebActivity.class, page);
		WebView view = (WebView) web.findViewById(id("chargecenter_webview_web"));
		// The web Activity loads exactly the loadUrl extra it was started with.
		assertEquals(page.getStringExtra("loadUrl"), shadowOf(view).getLastLoadedUrl());
		shadowOf(view).getWebChromeClient().onProgressChanged(view, 100);
		click(web, "chargecenter_close");
		assertEquals("提示:请确认是否退出支付中心", dialogText());
		// Dismissing the exit prompt leaves the page open, so the payover check below runs on a
		// live page.
		ShadowDialog.getLatestDialog().dismiss();

		// The client intercepts a URL with payover in its path (it returns true and loads
		// nothing), reports success and finishes.
		assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "http://pay.vendor.example/payover?order=1"));
		assertEquals(page.getStringExtra("loadUrl"), shadowOf(view).getLastLoadedUrl());
		assertEquals(Arrays.asList("leavePlatform", "paymentResult:1:null"), listener.calls);
		assertTrue(web.isFinishing());
		// Passing the web page's result back is what finishes the charge center.
		shadowOf(cc).receiveResult(page, shadowOf(web).getResultCode(), null);
		assertTrue(cc.isFinishing());
	}

	@Test
	public void orderProblemOpensCustomerCare() {
		login();
		ChargeCenterActivity cc = chargeCenter();
		click(cc, "twogame_order_error");
		CustomerCareActivity care = start(CustomerCareActivity.class, nextStarted(cc));
		WebView view = (WebView) care.findViewById(id("customercare_webview"));
		// The care page gets the logged-in uid and the game id "10002" given at init.
		assertEquals(server.url() + "/sdk/customercare?uid=u1&gameid=10002", shadowOf(view).getLastLoadedUrl());
		click(care, "customercare_back");
		assertTrue(care.isFinishing());
	}

	@Test
	public void leavingAsksFirst() {
		login();
		ChargeCenterActivity cc = chargeCenter();
		cc.onBackPressed();
		assertEquals(ChargeCenterActivity.PAYMENT_MSG, dialogText());
		dialogButton("twogame_dialog_cancel");
		assertFalse(cc.isFinishing());
		click(cc, "chargecenter_close");
		assertEquals(ChargeCenterActivity.PAYMENT_MSG, dialogText());
		dialogButton("twogame_dialog_confirm");
		// Leaving by confirmation reports only leavePlatform, never a paymentResult.
		assertEquals(Arrays.asList("leavePlatform"), listener.calls);
		assertTrue(cc.isFinishing());
	}

	@Test
	public void refusedAndFailedOrders() throws Exception {
		login();
		ChargeCenterActivity cc = chargeCenter("MCDCARD");
		// no channel chosen, no amount: the stand-in refuses the order and its message is shown
		click(cc, "twogame_order_commit");
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowToast.getTextOfLatestToast() != null;
			}
		});
		assertEquals("储值金额有误", ShadowToast.getTextOfLatestToast());
		// Nothing listens on port 1, so the request fails and gives the local failure dialog; the
		// next step points the API back at the test server.
		TwoGameApi.setServer("http://127.0.0.1:1");
		click(cc, "twogame_order_commit");
		assertEquals("提示:提交订单失败", waitDialog());
		dialogButton("twogame_dialog_confirm");
		TwoGameApi.setServer(server.url());

		click(cc, "chargecenter_qudao2");
		Intent popup = nextStarted(cc);
		// With a wrong password, the server's own message is shown as the dialog text.
		payWithCard(cc, popup, "MC1", "wrong");
		assertEquals("卡号或密码错误", waitDialog());
		dialogButton("twogame_dialog_confirm");
		int shown = ShadowDialog.getShownDialogs().size();
		payWithCard(cc, popup, "", "");
		// Empty card fields give a local message. Running the Looper for about a second lets any
		// late answer show up, and exactly one more dialog proves there was none.
		settle();
		assertEquals("提示:您输入的卡号和密码有误", dialogText());
		assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());
		// No failed or refused order reaches the listener.
		assertTrue(listener.calls.isEmpty());
	}
}
