package com.norvefen.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.norvefen.sdk.listener.TwoPlatformListener;
import com.norvefen.sdk.platform.TwoConfigManager;
import com.norvefen.sdk.platform.TwoPlatform;
import com.norvefen.sdk.platform.TwoUserManager;
import com.norvefen.sdk.services.LoginService;
import com.norvefen.sdk.services.TwoGameApi;
import com.norvefen.sdk.services.TwoGuestSignInService;
import com.norvefen.sdk.services.TwoUser;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.GameServer;

/**
 * Shared frame of the tests: the stand-in server on 127.0.0.1, a game Activity as host, a
 * listener that records what the SDK reports, and the SDK's static state reset before each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class StandInTest {
	protected static final String API_USER = "apiuser";
	protected static final String API_KEY = "apikey";
	protected static GameServer server;
	protected Activity host;
	protected Recorder listener;

	/** Records each report as "name:code:detail". */
	public static class Recorder extends TwoPlatformListener {
		public final List<String> calls = new ArrayList<String>();
		public TwoUser user;

		@Override
		public void loginResult(int code, TwoUser userLogin) {
			user = userLogin;
			calls.add("loginResult:" + code + ":" + (userLogin == null ? null : userLogin.uid));
		}

		@Override
		public void logout() {
			calls.add("logout");
		}

		@Override
		public void leavePlatform() {
			calls.add("leavePlatform");
		}

		@Override
		public void paymentResult(int resultCode, String resultJsonString) {
			calls.add("paymentResult:" + resultCode + ":" + resultJsonString);
		}

		@Override
		public void googlepaymentResult(int flag, String data, com.norvefen.sdk.google.Purchase purchase) {
			calls.add("googlepaymentResult:" + flag + ":" + data);
		}
	}

	@BeforeClass
	public static void startServer() throws Exception {
		server = new GameServer(0, API_USER, API_KEY);
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	@Before
	public void resetSdk() {
		TwoGameApi.setServer(server.url());
		TwoGameApi.iQiyiAuthCookie = "";
		TwoConfigManager.setInitSDK(null, false);
		TwoConfigManager.setDev(false);
		TwoConfigManager.isShowfloat = false;
		TwoPlatform.two_sessionid = "";
		TwoUserManager.setOPENGUEST(false);
		TwoUserManager.setShowAutoLoginView(true);
		TwoUserManager.ROLE_ID = TwoUserManager.SERVER_ID = TwoUserManager.DEV_SERVER_ID = "";
		LoginService.isLogin = false;
		LoginService.callBack = null;
		TwoGuestSignInService.GUESTISLOGIN = false;
		host = Robolectric.buildActivity(Activity.class).setup().get();
		listener = new Recorder();
		TwoConfigManager.setListener(listener);
	}

	/** Initialises the SDK against the stand-in and waits for its session id. */
	protected void init() {
		TwoPlatform.initTwoPlatform(host, "10002", API_USER, API_KEY);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return TwoPlatform.two_sessionid.length() > 0;
			}
		});
	}

	/** Runs the main Looper until the condition holds (loopj answers on its own thread). */
	public static void waitFor(Callable<Boolean> condition) {
		long end = System.currentTimeMillis() + 10000;
		try {
			while (!condition.call()) {
				if (System.currentTimeMillis() > end) {
					throw new AssertionError("timed out waiting");
				}
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(10);
			}
		} catch (AssertionError e) {
			throw e;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** Runs the main Looper for about a second, for answers that must change nothing. */
	public static void settle() throws InterruptedException {
		for (int i = 0; i < 50; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

	/** Waits until the listener has recorded a call starting with the prefix, and returns it. */
	protected String waitForCall(final String prefix) {
		final String[] found = new String[1];
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				for (String call : listener.calls) {
					if (call.startsWith(prefix)) {
						found[0] = call;
						return true;
					}
				}
				return false;
			}
		});
		return found[0];
	}

	/** The next Activity the given one started. */
	protected static Intent nextStarted(Activity activity) {
		return shadowOf(activity).getNextStartedActivity();
	}
}
