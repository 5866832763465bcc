/*
 * Robolectric tests for the account center and its payment section. They cover logout and account
 * change from the center, paying through a chosen channel with the amount grid, the result codes
 * of TwoAccountCenter and setRoleIdAndServerId, and how typed amounts map to grid cells and
 * payment URLs. host, listener, server, init and nextStarted come from StandInTest, and init must
 * run before the platform accepts calls.
 */
package com.norvefen.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.norvefen.sdk.platform.TwoPaymetManager;
import com.norvefen.sdk.platform.TwoPlatform;
import com.norvefen.sdk.platform.TwoUserManager;
import com.norvefen.sdk.services.LoginService;
import com.norvefen.sdk.services.TwoGameApi;
import com.norvefen.sdk.services.TwoUser;
import com.norvefen.sdk.util.GeneraryUsing;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;

public class AccountCenterTest extends StandInTest {
	private final TwoPlatform platform = TwoPlatform.getInstance();

	@After
	public void resetRate() {
		// Both rate fields are static, so clearing them stops one test's rate and unit from
		// leaking into the next.
		TwoPaymetManager.MYCARD_BI_PER = TwoPaymetManager.OUT_GAMEPOINT_UNIT = "";
	}

	private static void login(String name, String email) {
		// Sets the user directly, without the server; uid u1 is what payUrl expects.
		TwoUser user = new TwoUser();
		user.uid = "u1";
		user.name = name;
		user.email = email;
		LoginService.setLoginUserInfo(user);
	}

	/** Runs the account center the host started and shows the first channel's form. */
	private AccountCenterActivity openWithChannel() {
		// idle() runs work posted to the main looper before the first channel entry is clicked.
		AccountCenterActivity center = Robolectric.buildActivity(AccountCenterActivity.class, nextStarted(host)).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		((ViewGroup) center.findViewById(R.id.accountcenter_qudao_list)).getChildAt(0).performClick();
		return center;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String started(Activity a) {
		return nextStarted(a).getComponent().getClassName();
	}

	private String payUrl(String amount) {
		// Expected payment page for role r1 on server s1 through mycard_payment; only the amount
		// varies.
		return server.url() + "/pay/page?gameid=10002&serverid=s1&roleid=r1&qudao=mycard_payment&uid=u1&amount=" + amount + "&customParameter=";
	}

	/** The highlighted cell, told apart by colour from cell 1 (never picked here), or -1. */
	private static int selected(GridView grid) {
		// Cell 1 supplies the normal colour; the loop keeps the last cell that differs, or -1 if
		// none does.
		int normal = ((ColorDrawable) grid.getAdapter().getView(1, null, grid).getBackground()).getColor();
		int found = -1;
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			if (((ColorDrawable) grid.getAdapter().getView(i, null, grid).getBackground()).getColor() != normal) {
				found = i;
			}
		}
		return found;
	}

	@Test
	public void accountCenterLogsOutAndChangesAccount() {
		init();
		login("alice", "a@example.com");
		// 10 means the call was accepted and the account center was started from host.
		assertEquals(10, platform.TwoAccountCenter(host, listener));
		AccountCenterActivity center = Robolectric.buildActivity(AccountCenterActivity.class, nextStarted(host)).setup().get();
		assertEquals("当前账号: alice", text(center, R.id.accountcenter_username));
		// Opened without role and server ids, the center hides its purchase section.
		assertEquals(View.GONE, center.findViewById(R.id.accountcenter_purchase).getVisibility());
		center.findViewById(R.id.accountcenter_logout).performClick();
		assertEquals(Arrays.asList("logout"), listener.calls);
		assertFalse(LoginService.isLogin());
		assertEquals(LoginActivity.class.getName(), started(center));
		assertTrue(center.isFinishing());

		// A blank name makes the center show the email instead.
		login(" ", "b@example.com");
		assertEquals(10, platform.TwoAccountCenter(host, listener));
		center = Robolectric.buildActivity(AccountCenterActivity.class, nextStarted(host)).setup().get();
		assertEquals("当前账号: b@example.com", text(center, R.id.accountcenter_username));
		center.findViewById(R.id.accountcenter_change_account).performClick();
		assertEquals(Arrays.asList("logout", "logout"), listener.calls);
		// Changing account also switches auto-login off.
		assertFalse(GeneraryUsing.getIsAutoLogin(center));
		assertEquals(LoginActivity.class.getName(), started(center));
		assertTrue(center.isFinishing());
	}

	@Test
	public void purchasePartPaysThroughChosenChannel() {
		// With a rate of 10 and the unit 元宝, an amount of 150 shows as 150=1500元宝.
		TwoPaymetManager.MYCARD_BI_PER = "10";
		TwoPaymetManager.OUT_GAMEPOINT_UNIT = "元宝";
		init();
		login("alice", null);
		assertEquals(10, platform.TwoAccountCenter(host, "r1", "s1", listener));
		AccountCenterActivity center = openWithChannel();
		// the card group has no QUDAO_ID; paypal and google have amounts like 0.99
		ViewGroup channels = (ViewGroup) center.findViewById(R.id.accountcenter_qudao_list);
		assertEquals(2, channels.getChildCount());
		assertEquals("Fun点转储", ((TextView) channels.getChildAt(1)).getText().toString());
		// Clicking the first channel in openWithChannel made the payment form visible.
		assertEquals(View.VISIBLE, center.findViewById(R.id.accountcenter_payment).getVisibility());
		GridView grid = (GridView) center.findViewById(R.id.twogame_money_grid);
		// Ten amounts, with the first preselected; index 2 holds 150, index 3 holds 300 and index
		// 0 holds 50, as the later checks show.
		assertEquals(10, grid.getAdapter().getCount());
		assertEquals(0, selected(grid));
		grid.performItemClick(null, 2, 2);
		assertEquals(2, selected(grid));
		assertEquals("150=1500元宝", text(center, R.id.twogame_payment_scale));
		// The commit label names the chosen channel.
		assertEquals("到 MyCard会员转点 去付款", text(center, R.id.twogame_order_commit));
		center.findViewById(R.id.twogame_order_commit).performClick();
		android.content.Intent pay = nextStarted(center);
		assertEquals(TwoGamePaymentWebActivity.class.getName(), pay.getComponent().getClassName());
		// The amount from the clicked cell goes into the loadUrl extra of the payment page.
		assertEquals(payUrl("150"), pay.getStringExtra("loadUrl"));
		center.findViewById(R.id.twogame_order_error).performClick();
		// The order-error link opens customer care.
		assertEquals(CustomerCareActivity.class.getName(), started(center));
	}

	@Test
	public void idsGoIntoOrders() {
		// 9 is returned before init; after init, the ids are stored and used in payment URLs.
		assertEquals(9, platform.setRoleIdAndServerId("r1", "s1"));
		init();
		assertEquals(10, platform.setRoleIdAndServerId("r1", "s1"));
		assertEquals(payUrl("5"), TwoGameApi.getPaymentUrl(host, "mycard_payment", "u1", 5, null));
		// In dev-server-id mode, the server id is not stored in TwoUserManager.SERVER_ID, yet
		// payment URLs still carry dev2 and r2.
		TwoPlatform.setIsDevServerId(true);
		assertEquals(10, platform.setRoleIdAndServerId("r2", "dev2"));
		assertEquals("", TwoUserManager.SERVER_ID);
		assertTrue(TwoGameApi.getPaymentUrl(host, "fun_point", "u1", 5, "").contains("serverid=dev2&roleid=r2&"));
	}

	@Test
	public void codesAndTypedAmount() {
		// Before init, both overloads return 9; after it, an empty or null role id gives 5 and a
		// null or empty server id gives 4.
		assertEquals(9, platform.TwoAccountCenter(host, "r1", "s1", listener));
		assertEquals(9, platform.TwoAccountCenter(host, listener));
		init();
		assertEquals(5, platform.TwoAccountCenter(host, "", "s1", listener));
		assertEquals(4, platform.TwoAccountCenter(host, "r1", null, listener));
		assertEquals(5, platform.setRoleIdAndServerId(null, "s1"));
		assertEquals(4, platform.setRoleIdAndServerId("r1", ""));
		// None of the refused calls started an activity.
		assertNull(nextStarted(host));

		TwoPaymetManager.MYCARD_BI_PER = "10";
		login("alice", null);
		assertEquals(10, platform.TwoAccountCenter(host, "r1", "s1", listener));
		AccountCenterActivity center = openWithChannel();
		GridView grid = (GridView) center.findViewById(R.id.twogame_money_grid);
		EditText money = (EditText) center.findViewById(R.id.twogame_order_money);
		// A typed amount equal to a cell selects it: 300 picks cell 3 and shows 300=3000, with no
		// unit here.
		money.setText("300");
		assertEquals(3, selected(grid));
		assertEquals("300=3000", text(center, R.id.twogame_payment_scale));
		// 77 matches no cell, so nothing is highlighted, yet the order still uses 77.
		money.setText("77");
		assertEquals(-1, selected(grid));
		center.findViewById(R.id.twogame_order_commit).performClick();
		assertEquals(payUrl("77"), nextStarted(center).getStringExtra("loadUrl"));
		// zero falls back to the first amount
		money.setText("0");
		// The field is cleared, cell 0 is selected again, and the order uses its 50.
		assertEquals("", money.getText().toString());
		assertEquals(0, selected(grid));
		center.findViewById(R.id.twogame_order_commit).performClick();
		assertEquals(payUrl("50"), nextStarted(center).getStringExtra("loadUrl"));
	}
}
