/*
 * Robolectric tests for the login flows against the server held by the base class. They cover
 * password login and the saved user, input checks, the auto-login countdown and its switches,
 * registration and quick registration, password recovery, the agreement page, and logout and
 * account change. Helpers find views by resource name the way the SDK does, open the activity a
 * screen just started, and wait for toasts, alerts and listener calls that arrive after network
 * replies. Every listener call is recorded as text, such as "loginResult:1:<email>" or "logout".
 */
package com.norvefen.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.norvefen.sdk.platform.TwoPlatform;
import com.norvefen.sdk.platform.TwoUserManager;
import com.norvefen.sdk.services.TwoGameApi;
import com.norvefen.sdk.util.GeneraryUsing;
import com.norvefen.sdk.util.TwoResourcesUtil;
import com.norvefen.sdk.widget.TwoLoginDialog;
import com.norvefen.sdk.widget.TwoProgressDialog;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

public class AccountLoginTest extends StandInTest {
	private final TwoPlatform platform = TwoPlatform.getInstance();

	@After
	public void restoreDelay() {
		// Tests change the delay and debug settings, so these are put back to delayed login after
		// 3 seconds with debug off.
		TwoUserManager.setDelayLogin(true, 3);
		TwoPlatform.setDebug(false);
	}

	private static void type(Activity a, String id, String text) {
		((TextView) a.findViewById(TwoResourcesUtil.getViewID(a, id))).setText(text);
	}

	private static void click(Activity a, String id) {
		a.findViewById(TwoResourcesUtil.getViewID(a, id)).performClick();
	}

	/** The next Activity `from` started, checked to be `type`, created and resumed. */
	private static <T extends Activity> T open(Activity from, Class<T> type) {
		// Takes the next intent started from the given screen, checks its target class, and builds
		// that activity through create, start and resume.
		Intent intent = nextStarted(from);
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	private LoginActivity loginScreen() {
		// 10 means the login request was accepted and the login screen was started from host.
		assertEquals(10, platform.TwoLogin(host, listener));
		return open(host, LoginActivity.class);
	}

	private static void waitForToast(final String text) {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	private static AlertDialog waitForAlert(final AlertDialog previous) {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Compared by identity, so any new alert counts even if it has the same text;
				// passing null waits for the first alert.
				return ShadowAlertDialog.getLatestAlertDialog() != previous;
			}
		});
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private void logIn(LoginActivity screen, String email, String password) {
		type(screen, "login_username", email);
		type(screen, "login_password", password);
		click(screen, "login_login");
	}

	@Test
	public void loginScreenLogsInAndSavesUser() {
		server.accounts.put("ann@play.example", "secret1");
		init();
		LoginActivity screen = loginScreen();
		logIn(screen, "ann@play.example", "secret1");
		// The success callback carries code 1 and the account name.
		assertEquals("loginResult:1:ann@play.example", waitForCall("loginResult"));
		assertTrue(platform.isLogin());
		assertTrue(screen.isFinishing());
		assertEquals("ann@play.example", GeneraryUsing.getLastLoginUser(host));
		assertEquals("secret1", GeneraryUsing.getPasswordByUsername(host, "ann@play.example"));
		// The saved user list must not hold the password as plain text, even though
		// getPasswordByUsername returns it.
		String stored = host.getSharedPreferences("TwoUserInfo", 0).getString("AllLoginUser", "");
		assertFalse(stored, stored.contains("secret1"));
	}

	@Test
	public void loginRefusesEmptyFieldsAndWrongPassword() throws Exception {
		server.accounts.put("bob@play.example", "secret1");
		init();
		LoginActivity screen = loginScreen();
		// An empty account is refused at once; the empty-password toast is checked only after
		// settle().
		logIn(screen, "", "secret1");
		assertEquals("亲，还没有填写账号哦", ShadowToast.getTextOfLatestToast());
		logIn(screen, "bob@play.example", "");
		settle();
		assertEquals("亲，还没有填写密码哦", ShadowToast.getTextOfLatestToast());
		logIn(screen, "bob@play.example", "wrong1");
		waitForToast("用户名或密码错误");
		settle();
		// After the wrong password, every dialog that was shown, including the waiting one, has
		// closed.
		for (Dialog waiting : ShadowDialog.getShownDialogs()) {
			assertFalse(waiting.isShowing());
		}
		// A failed login calls nothing on the listener and leaves the screen open.
		assertTrue(listener.calls.isEmpty());
		assertFalse(platform.isLogin());
		assertFalse(screen.isFinishing());
	}

	@Test
	public void autoLoginCountsDownThenLogsIn() {
		server.accounts.put("cat@play.example", "secret1");
		GeneraryUsing.saveLoginUser(host, "cat@play.example", "secret1");
		init();
		// A 2-second delay: the dialog reads 2, then 1 after one second of looper time, then logs
		// in after the next second.
		platform.setDelayLogin(true, 2);
		assertEquals(10, platform.TwoLogin(host, listener));
		shadowOf(Looper.getMainLooper()).idle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof TwoLoginDialog);
		TextView wait = (TextView) dialog.findViewById(TwoResourcesUtil.getViewID(host, "twogame_wait_time"));
		assertEquals("检测账号中...2秒后自动登录", wait.getText().toString());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("检测账号中...1秒后自动登录", wait.getText().toString());
		// After one second, nothing has been reported yet.
		assertTrue(listener.calls.isEmpty());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("loginResult:1:cat@play.example", waitForCall("loginResult"));
		assertTrue(platform.isLogin());
		// The countdown dialog closes once login succeeds.
		assertFalse(dialog.isShowing());
	}

	@Test
	public void autoLoginSwitchAccountAndSettings() throws Exception {
		server.accounts.put("dan@play.example", "secret1");
		GeneraryUsing.saveLoginUser(host, "dan@play.example", "secret1");
		init();
		platform.setDelayLogin(true, 2);
		platform.TwoLogin(host, listener);
		shadowOf(Looper.getMainLooper()).idle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Switching user during the countdown opens the login screen, and 3 more seconds bring no
		// automatic login.
		dialog.findViewById(TwoResourcesUtil.getViewID(host, "twogame_change_user")).performClick();
		open(host, LoginActivity.class);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		settle();
		assertTrue(listener.calls.isEmpty());

		// With delayed login off, TwoLogin opens the login screen.
		platform.setDelayLogin(false);
		platform.TwoLogin(host, listener);
		open(host, LoginActivity.class);

		platform.setDelayLogin(true);
		// With the switch-account option off, a progress dialog replaces the countdown dialog and
		// the saved user is logged in.
		platform.setShowSwitchAccount(false);
		platform.TwoLogin(host, listener);
		assertTrue(ShadowDialog.getLatestDialog() instanceof TwoProgressDialog);
		assertEquals("loginResult:1:dan@play.example", waitForCall("loginResult"));
	}

	@Test
	public void registerCreatesAccountAndLogsIn() {
		init();
		LoginActivity login = loginScreen();
		click(login, "login_register");
		// Going to registration finishes the login screen before the register screen opens.
		assertTrue(login.isFinishing());
		RegisterActivity screen = open(login, RegisterActivity.class);
		type(screen, "register_username", "eve@play.example");
		type(screen, "register_password", "Secret12");
		click(screen, "two_register_register");
		Dialog waiting = ShadowDialog.getLatestDialog();
		// A progress dialog shows while the request runs and is gone after the login callback.
		assertTrue(waiting instanceof TwoProgressDialog && waiting.isShowing());
		assertEquals("loginResult:1:eve@play.example", waitForCall("loginResult"));
		assertFalse(waiting.isShowing());
		// The server holds the new password, and the SDK has saved it locally for that email.
		assertEquals("Secret12", server.accounts.get("eve@play.example"));
		assertTrue(screen.isFinishing());
		assertEquals("Secret12", GeneraryUsing.getPasswordByUsername(host, "eve@play.example"));
	}

	@Test
	public void registerRefusesBadInputAndTakenEmail() throws Exception {
		server.accounts.put("fay@play.example", "secret1");
		init();
		// The controller is kept so that the screen can be recreated at the end.
		ActivityController<RegisterActivity> controller = Robolectric.buildActivity(RegisterActivity.class).setup();
		RegisterActivity screen = controller.get();
		// Each row is an email, a password and the expected toast: an address without a dot in its
		// domain, and a 5-character password below the 6-character minimum.
		String[][] refused = { { "new@play", "secret12", "亲，邮箱是不是写错啦?" },
				{ "new@play.example", "abc12", "亲，密码必须为6-16位数字/字母哦" } };
		for (String[] r : refused) {
			type(screen, "register_username", r[0]);
			type(screen, "register_password", r[1]);
			click(screen, "two_register_register");
			assertEquals(r[2], ShadowToast.getTextOfLatestToast());
		}
		((CheckBox) screen.findViewById(TwoResourcesUtil.getViewID(screen, "register_agree"))).setChecked(false);
		// With the agreement box cleared, even valid input is refused, and neither address reached
		// the server.
		type(screen, "register_password", "secret12");
		click(screen, "two_register_register");
		settle();
		assertEquals("请同意用户服务协议", ShadowToast.getTextOfLatestToast());
		assertFalse(server.accounts.containsKey("new@play") || server.accounts.containsKey("new@play.example"));

		((CheckBox) screen.findViewById(TwoResourcesUtil.getViewID(screen, "register_agree"))).setChecked(true);
		// A taken email is refused with a toast, and the existing account keeps its old password.
		type(screen, "register_username", "fay@play.example");
		click(screen, "two_register_register");
		waitForToast("用户名重复");
		settle();
		assertEquals("secret1", server.accounts.get("fay@play.example"));
		assertTrue(listener.calls.isEmpty());
		assertFalse(screen.isFinishing());
		// a new screen after rotation keeps what was typed
		screen = controller.recreate().get();
		assertEquals("fay@play.example", ((TextView) screen.findViewById(TwoResourcesUtil.getViewID(screen, "register_username"))).getText().toString());
	}

	@Test
	public void quickRegisterFillsFieldsAndLogsIn() {
		init();
		TwoPlatform.setDebug(true);
		LoginActivity screen = loginScreen();
		click(screen, "login_qregister");
		AlertDialog prompt = waitForAlert(null);
		// Quick registration fills both login fields with the generated account, which the server
		// has stored.
		String email = ((TextView) screen.findViewById(TwoResourcesUtil.getViewID(screen, "login_username"))).getText().toString();
		String password = ((TextView) screen.findViewById(TwoResourcesUtil.getViewID(screen, "login_password"))).getText().toString();
		assertEquals(password, server.accounts.get(email));
		// With debug switched on, no recorded log message may contain the generated password.
		for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
			assertFalse(item.msg, item.msg.contains(password));
		}
		// The prompt's positive button logs in with that account and closes the login screen.
		prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertEquals("loginResult:1:" + email, waitForCall("loginResult"));
		assertTrue(screen.isFinishing());
	}

	@Test
	public void quickRegisterFailureOffersRetry() throws Exception {
		init();
		LoginActivity screen = loginScreen();
		// An unknown session id makes quick registration fail; the alert offers 重试, and retrying
		// shows a new alert without creating any account.
		TwoPlatform.two_sessionid = "unknown";
		int accounts = server.accounts.size();
		click(screen, "login_qregister");
		AlertDialog failed = waitForAlert(null);
		assertTrue(shadowOf(failed).getMessage().toString().contains("快速注册失败"));
		assertEquals("重试", failed.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		failed.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertNotSame(failed, waitForAlert(failed));
		assertEquals(accounts, server.accounts.size());
		assertTrue(listener.calls.isEmpty());

		// a reply that is no JSON closes the waiting dialog
		TwoGameApi.qRegisterUrl = server.url() + "/sdk/agreement";
		click(screen, "login_qregister");
		final Dialog waiting = ShadowDialog.getLatestDialog();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !waiting.isShowing();
			}
		});
	}

	@Test
	public void findPasswordPostsEmail() throws Exception {
		server.accounts.put("gus@play.example", "secret1");
		// This test builds the login screen directly, without init.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		click(login, "login_findPwd");
		FindPwdActivity screen = open(login, FindPwdActivity.class);
		click(screen, "findpwd_submit");
		settle();
		// An empty email gives a toast, an unknown email keeps the screen open, and a registered
		// one sends the reset mail and closes the screen.
		assertEquals("亲，还没有填写邮箱哦", ShadowToast.getTextOfLatestToast());
		type(screen, "findpwd_email", "nobody@play.example");
		click(screen, "findpwd_submit");
		waitForToast("该邮箱尚未注册");
		assertFalse(screen.isFinishing());
		type(screen, "findpwd_email", "gus@play.example");
		click(screen, "findpwd_submit");
		waitForToast("密码重置邮件已发送至 gus@play.example");
		assertTrue(screen.isFinishing());
	}

	@Test
	public void agreementShowsPageAndGoesBack() {
		RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		click(register, "register_agreement");
		AgreementActivity screen = open(register, AgreementActivity.class);
		WebView web = (WebView) screen.findViewById(TwoResourcesUtil.getViewID(screen, "agreement_webview"));
		// The agreement web view loads the server's /sdk/agreement page.
		assertEquals(server.url() + "/sdk/agreement", shadowOf(web).getLastLoadedUrl());
		click(screen, "agreement_back");
		assertTrue(screen.isFinishing());
	}

	@Test
	public void logoutAndChangeAccount() {
		server.accounts.put("hal@play.example", "secret1");
		init();
		// Logging out with nobody logged in returns 0 and records nothing.
		assertEquals(0, platform.TwoLogout(listener));
		logIn(loginScreen(), "hal@play.example", "secret1");
		waitForCall("loginResult:1");
		assertEquals(10, platform.TwoLogout(listener));
		// The login result is call 0, so the logout is call 1.
		assertEquals("logout", listener.calls.get(1));
		assertFalse(platform.isLogin());

		// With switch-account off, the saved user from the last login logs in again without the
		// countdown dialog.
		platform.setShowSwitchAccount(false);
		platform.TwoLogin(host, listener);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return platform.isLogin();
			}
		});
		// Changing account records a fourth call, logout, and turns auto-login off.
		assertEquals(10, platform.TwoChangeAccount(host, listener));
		assertEquals("logout", listener.calls.get(3));
		assertFalse(platform.isLogin());
		assertFalse(GeneraryUsing.getIsAutoLogin(host));
		// The change opens the login screen, and with auto-login off the next TwoLogin opens it
		// too.
		open(host, LoginActivity.class);
		platform.TwoLogin(host, listener);
		open(host, LoginActivity.class);
	}
}
