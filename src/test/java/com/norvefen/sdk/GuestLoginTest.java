/*
 * Exercises guest sign-in end to end, building Robolectric activities from the Intents the SDK
 * starts. Guest login is expected to set the guest flags and auth cookie and to open
 * TwoBindDialog. Binding through BindAccountActivity turns the guest into an email account.
 * Whether loginResult reaches the listener depends on how the bind screen was opened: it reports
 * when opened from the dialog, but not when opened from a payment or a bare start. The tests also
 * cover a refused sign-in with an empty OPEN_UDID, a repeat TwoLogin that signs the same guest in
 * again, and the OpenUDIDService binder answering with the id the server knows.
 */
package com.norvefen.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.IBinder;
import android.os.Parcel;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.norvefen.sdk.openudid.OpenUDIDService;
import com.norvefen.sdk.openudid.SharedPreferencesHelper;
import com.norvefen.sdk.platform.TwoPlatform;
import com.norvefen.sdk.services.LoginService;
import com.norvefen.sdk.services.TwoGameApi;
import com.norvefen.sdk.services.TwoGuestSignInService;
import com.norvefen.sdk.services.TwoUser;
import com.norvefen.sdk.util.GeneraryUsing;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class GuestLoginTest extends StandInTest {

	/** Waits until the activity has started another and returns its Intent. */
	private static Intent waitStarted(final Activity activity, Class<?> expected) {
		// Polls until a start is recorded, then checks its class, so a start of the wrong activity
		// fails here instead of later.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(activity).peekNextStartedActivity() != null;
			}
		});
		Intent intent = nextStarted(activity);
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/**
	 * Sends both halves of a Back press, down then up, so handlers that act on either event run.
	 */
	private static void pressBack(Activity activity) {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	@Test
	public void guestButtonSignsInAndOffersBinding() {
		// With openGuest(true), the login screen is expected to show the guest button, as the
		// VISIBLE check asserts.
		TwoPlatform.openGuest(true);
		init();
		TwoPlatform.getInstance().TwoLogin(host, listener);
		// Building LoginActivity from the Intent that TwoLogin started gives the screen the same
		// extras the SDK set.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, nextStarted(host)).setup().get();
		View guestBtn = login.findViewById(R.id.twogame_guest_login);
		assertEquals(View.VISIBLE, guestBtn.getVisibility());
		guestBtn.performClick();
		Intent bind = waitStarted(login, TwoBindDialog.class);
		assertTrue(login.isFinishing());
		assertTrue(TwoGuestSignInService.GUESTISLOGIN);
		assertTrue(GeneraryUsing.getGuestFlag(host));
		assertFalse(TwoGameApi.iQiyiAuthCookie.isEmpty());
		TwoUser user = LoginService.getUser();
		// Declining to bind in the dialog reports the guest as logged in, shown by the single
		// loginResult entry with the guest's uid.
		Robolectric.buildActivity(TwoBindDialog.class, bind).setup().get().findViewById(R.id.twogame_unbind_account).performClick();
		assertEquals(Arrays.asList("loginResult:1:" + user.uid), listener.calls);

		// a refused sign-in: the stand-in's message and loginResult(0, null)
		SharedPreferencesHelper prefs = SharedPreferencesHelper.getInstance(host);
		// Blanking the stored OPEN_UDID is what leads to the refusal; the finally block restores
		// the saved value even if an assertion fails, so later tests keep their id.
		String udid = prefs.getStringValue(SharedPreferencesHelper.OPEN_UDID);
		prefs.putStringValue(SharedPreferencesHelper.OPEN_UDID, "");
		try {
			TwoPlatform.getInstance().TwoGeustLogin(host, listener);
			assertEquals("loginResult:0:null", waitForCall("loginResult:0"));
			assertEquals("缺少设备标识", ShadowToast.getTextOfLatestToast());
		} finally {
			prefs.putStringValue(SharedPreferencesHelper.OPEN_UDID, udid);
		}
	}

	@Test
	public void twoLoginSignsTheSameGuestInAgain() {
		init();
		TwoPlatform platform = TwoPlatform.getInstance();
		platform.TwoGeustLogin(host, listener);
		waitStarted(host, TwoBindDialog.class);
		TwoUser first = LoginService.getUser();
		// Clears both login flags so the next TwoLogin starts from a logged-out state.
		TwoGuestSignInService.GUESTISLOGIN = false;
		LoginService.isLogin = false;

		assertEquals(10, platform.TwoLogin(host, listener));
		waitStarted(host, TwoBindDialog.class);
		// A new TwoUser object with the same uid shows that the guest was signed in again, not
		// that the old object was reused.
		assertNotSame(first, LoginService.getUser());
		assertEquals(first.uid, LoginService.getUser().uid);
		assertTrue(TwoGuestSignInService.GUESTISLOGIN);
	}

	@Test
	public void backOnTheBindScreenReportsTheGuestOnlyWhenOpenedFromThePrompt() {
		init();
		TwoPlatform.getInstance().TwoGeustLogin(host, listener);
		TwoBindDialog prompt = Robolectric.buildActivity(TwoBindDialog.class, waitStarted(host, TwoBindDialog.class)).setup().get();

		// opened from TwoPayment (no "callback"): Back only closes it
		BindAccountActivity fromPayment = Robolectric.buildActivity(BindAccountActivity.class).setup().get();
		pressBack(fromPayment);
		assertTrue(fromPayment.isFinishing());
		assertTrue(listener.calls.isEmpty());

		// Opening bind from the prompt is what gives Back a login to report.
		prompt.findViewById(R.id.twogame_bind_account).performClick();
		BindAccountActivity bind = Robolectric.buildActivity(BindAccountActivity.class,
				waitStarted(prompt, BindAccountActivity.class)).setup().get();
		pressBack(bind);
		assertEquals(Arrays.asList("loginResult:1:" + LoginService.getUser().uid), listener.calls);
		assertTrue(bind.isFinishing());
	}

	@Test
	public void guestPaymentOpensBindingThatMakesAnAccount() {
		server.accounts.put("taken@example.com", "secret1");
		init();
		TwoPlatform platform = TwoPlatform.getInstance();
		platform.TwoGeustLogin(host, listener);
		waitStarted(host, TwoBindDialog.class);
		String uid = LoginService.getUser().uid;
		// For a signed-in guest, TwoPayment returns 19 and starts BindAccountActivity.
		assertEquals(19, platform.TwoPayment(host, 5, "role1", "server1", "", listener));
		final BindAccountActivity bind = Robolectric.buildActivity(BindAccountActivity.class,
				waitStarted(host, BindAccountActivity.class)).setup().get();
		EditText email = bind.findViewById(R.id.bind_email);
		EditText password = bind.findViewById(R.id.bind_password);
		View bindBtn = bind.findViewById(R.id.bind_bind);
		// Clicks with empty fields check validation in order, email first and then password, each
		// with its own toast.
		bindBtn.performClick();
		assertEquals("亲，还没有填写邮箱哦", ShadowToast.getTextOfLatestToast());
		email.setText("taken@example.com");
		bindBtn.performClick();
		assertEquals("亲，还没有填写密码哦", ShadowToast.getTextOfLatestToast());
		password.setText("pass123");
		bindBtn.performClick();
		// The rejection comes after the click, so the test polls for its toast; the guest must
		// still be signed in afterwards.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "该邮箱已被注册".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		assertTrue(TwoGuestSignInService.GUESTISLOGIN);

		email.setText("bound@example.com");
		bindBtn.performClick();
		// Success finishes the screen. Then the guest flags clear, the email and password are
		// stored locally, the server holds the new account, and the uid stays the guest's.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return bind.isFinishing();
			}
		});
		assertFalse(TwoGuestSignInService.GUESTISLOGIN);
		assertFalse(GeneraryUsing.getGuestFlag(host));
		assertEquals("bound@example.com", GeneraryUsing.getLastLoginUser(host));
		assertEquals("pass123", GeneraryUsing.getPasswordByUsername(host, "bound@example.com"));
		assertEquals(uid, LoginService.getUser().uid);
		assertEquals("bound@example.com", LoginService.getUser().email);
		assertEquals("pass123", server.accounts.get("bound@example.com"));
		// Bind opened from a payment reports nothing to the listener.
		assertTrue(listener.calls.isEmpty());

		// the bind dialog's 绑定 ("callback" true) reports the bound account
		platform.TwoGeustLogin(host, listener);
		TwoBindDialog dialog = Robolectric.buildActivity(TwoBindDialog.class, waitStarted(host, TwoBindDialog.class)).setup().get();
		// This fresh guest sign-in gets a uid different from the account bound above.
		assertFalse(uid.equals(LoginService.getUser().uid));
		dialog.findViewById(R.id.twogame_bind_account).performClick();
		BindAccountActivity bind2 = Robolectric.buildActivity(BindAccountActivity.class,
				waitStarted(dialog, BindAccountActivity.class)).setup().get();
		((EditText) bind2.findViewById(R.id.bind_email)).setText("second@example.com");
		((EditText) bind2.findViewById(R.id.bind_password)).setText("pass456");
		bind2.findViewById(R.id.bind_bind).performClick();
		// This time binding reports loginResult with the new guest's uid, and the listener's user
		// carries the bound email.
		assertEquals("loginResult:1:" + LoginService.getUser().uid, waitForCall("loginResult:"));
		assertEquals("second@example.com", listener.user.email);
		assertTrue(bind2.isFinishing());

		// the bound account logs in through the login screen
		LoginActivity screen = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) screen.findViewById(R.id.login_username)).setText("bound@example.com");
		((EditText) screen.findViewById(R.id.login_password)).setText("pass123");
		// Clears the log so only this login's entry is there to match.
		listener.calls.clear();
		screen.findViewById(R.id.login_login).performClick();
		// The bound account logs in by email, and the value reported after the flag is that email.
		assertEquals("loginResult:1:bound@example.com", waitForCall("loginResult:"));
	}

	@Test
	public void openUDIDServiceAnswersTheSignInId() throws Exception {
		SharedPreferencesHelper prefs = SharedPreferencesHelper.getInstance(host);
		// A null OPEN_UDID checks that guest sign-in creates and stores a new id.
		prefs.putStringValue(SharedPreferencesHelper.OPEN_UDID, null);
		init();
		TwoPlatform.getInstance().TwoGeustLogin(host, listener);
		waitStarted(host, TwoBindDialog.class);
		assertNotNull(prefs.getStringValue(SharedPreferencesHelper.OPEN_UDID));

		IBinder binder = Robolectric.buildService(OpenUDIDService.class).create().get().onBind(new Intent());
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		// Transaction code 1 is expected to echo the int written first, 42 here, and then write
		// the udid string.
		data.writeInt(42);
		// Writing leaves the position at the end, so each parcel must be rewound before it is
		// read, or reads would start past the data.
		data.setDataPosition(0);
		binder.transact(1, data, reply, 0);
		reply.setDataPosition(0);
		assertEquals(42, reply.readInt());
		String udid = reply.readString();
		// the stand-in knows this id as the SDK's guest
		InputStream in = new URL(TwoGameApi.guestSignInUrl + "?openudid=" + udid).openStream();
		String answer = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		in.close();
		// Passing answer as the assertion message shows the server's reply when the uid is missing
		// from it.
		assertTrue(answer, answer.contains("\"uid\":\"" + LoginService.getUser().uid + "\""));
	}
}
