/*
 * Tests for third-party login. LoginActivity's QQ icon starts TwoThirdLoginActivity with a type
 * extra, and its WebView loads TwoGameApi.thirdLoginUrl plus that type. The test server's form
 * redirects to a callback URL carrying an authcookie. The WebView client intercepts that URL,
 * reports loginResult, and stores the type, nickname and cookie through GeneraryUsing. A saved
 * third-party login then logs in on its own when the countdown of TwoLoginDialog runs out, unless
 * the user switches account first.
 */
package com.norvefen.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.norvefen.sdk.platform.TwoPlatform;
import com.norvefen.sdk.services.TwoGameApi;
import com.norvefen.sdk.util.GeneraryUsing;
import com.norvefen.sdk.widget.TwoLoginDialog;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ThirdLoginTest extends StandInTest {

	/** Submits the stand-in's third-party login form; returns the callback address it redirects to. */
	private static String submitThirdForm(String type, String name) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(server.url() + "/passport/third/login?type=" + type + "&name="
				+ URLEncoder.encode(name, "UTF-8")).openConnection();
		// Redirects are not followed, so the 302's Location header, the callback address, can be
		// returned.
		c.setInstanceFollowRedirects(false);
		assertEquals(302, c.getResponseCode());
		return c.getHeaderField("Location");
	}

	/** Saves a third-party login and runs TwoLogin through the auto-login dialog's countdown. */
	private void autoLogin(String type, String cookie) {
		GeneraryUsing.saveThirdLoginUser(host, type, cookie, "小红");
		init();
		assertEquals(10, TwoPlatform.getInstance().TwoLogin(host, listener));
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof TwoLoginDialog);
		// Four seconds of main-Looper time are run so that the dialog's countdown can run out.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		// The login answer arrives on another thread, so the test waits for the listener call
		// rather than checking at once.
		waitForCall("loginResult:");
		assertFalse(dialog.isShowing());
	}

	@Test
	public void qqIconLogsInThroughTheThirdPartyPage() throws Exception {
		init();
		TwoPlatform.getInstance().TwoLogin(host, listener);
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, nextStarted(host)).setup().get();
		login.findViewById(R.id.login_qq).performClick();
		Intent intent = nextStarted(login);
		assertEquals("4", intent.getStringExtra("type"));
		TwoThirdLoginActivity third = Robolectric.buildActivity(TwoThirdLoginActivity.class, intent).setup().get();
		WebView web = third.findViewById(R.id.third_login_webview);
		// The type "4" is appended to thirdLoginUrl unchanged.
		assertEquals(TwoGameApi.thirdLoginUrl + "4", shadowOf(web).getLastLoadedUrl());

		String callback = submitThirdForm("4", "小明");
		// The client reports that it handled the callback, so the WebView does not load it.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, callback));
		String call = waitForCall("loginResult:");
		assertEquals("loginResult:1:" + listener.user.uid, call);
		assertEquals("小明", listener.user.nickName);
		assertTrue(third.isFinishing());
		assertTrue(GeneraryUsing.getIsThirdLogin(host));
		assertEquals("4", GeneraryUsing.getLoginType(host));
		assertEquals("小明", GeneraryUsing.getNickName(host));
		// The stored cookie is the authcookie query value of the callback the server redirected
		// to.
		assertEquals(Uri.parse(callback).getQueryParameter("authcookie"), GeneraryUsing.getCookie(host));

		// back returns to the login screen
		TwoThirdLoginActivity baidu = Robolectric.buildActivity(TwoThirdLoginActivity.class,
				new Intent(host, TwoThirdLoginActivity.class).putExtra("type", "1")).setup().get();
		// Back on a third-party page (here type "1") goes to LoginActivity and finishes the page.
		baidu.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(LoginActivity.class.getName(), nextStarted(baidu).getComponent().getClassName());
		assertTrue(baidu.isFinishing());
	}

	@Test
	public void savedThirdLoginLogsInAutomatically() throws Exception {
		autoLogin("3", Uri.parse(submitThirdForm("3", "小红")).getQueryParameter("authcookie"));
		assertEquals("loginResult:1:" + listener.user.uid, listener.calls.get(0));
		assertEquals("小红", listener.user.nickName);
	}

	@Test
	public void switchAccountDuringThirdCountdownLogsNothingIn() throws Exception {
		GeneraryUsing.saveThirdLoginUser(host, "4", Uri.parse(submitThirdForm("4", "小青")).getQueryParameter("authcookie"), "小青");
		init();
		TwoPlatform.getInstance().TwoLogin(host, listener);
		// The Looper is idled so that the auto-login dialog is showing before its switch button is
		// clicked.
		shadowOf(Looper.getMainLooper()).idle();
		ShadowDialog.getLatestDialog().findViewById(R.id.twogame_change_user).performClick();
		assertEquals(LoginActivity.class.getName(), nextStarted(host).getComponent().getClassName());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		// Even after the countdown time and a further second of Looper runs, no login is reported.
		settle();
		assertTrue(listener.calls.isEmpty());
		assertFalse(TwoPlatform.getInstance().isLogin());
	}

	@Test
	public void staleCookieFailsAndShowsTheError() {
		// The server never issued this cookie, so the login answers code 0 with no user and shows
		// its error toast.
		autoLogin("1", "cookie-the-server-never-issued");
		assertEquals("loginResult:0:null", listener.calls.get(0));
		assertEquals("登录已失效，请重新登录", ShadowToast.getTextOfLatestToast());
	}
}
