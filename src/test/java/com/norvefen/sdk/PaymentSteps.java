/*
 * Shared helpers for the payment tests. login() runs init() and sets user u1, and chargeCenter
 * opens the charge center through TwoPayment with the chosen channels on. The remaining methods
 * find views by resource name, click them, wait for started activities, and read or press the
 * controls of the latest dialog.
 */
package com.norvefen.sdk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.norvefen.sdk.platform.TwoPlatform;
import com.norvefen.sdk.services.LoginService;
import com.norvefen.sdk.services.TwoUser;
import com.norvefen.sdk.util.TwoResourcesUtil;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Steps the payment tests share: a logged-in player, the charge center and its dialogs. */
abstract class PaymentSteps extends StandInTest {

	/**
	 * Every one of the seven keys is present in the map: 1 when named in on and 0 otherwise. For
	 * example, switches("GOOGLEPLAY") maps GOOGLEPLAY to 1 and the other six to 0; names not in
	 * the list are ignored.
	 */
	static Map<String, Integer> switches(String... on) {
		Map<String, Integer> qudao = new HashMap<String, Integer>();
		for (String key : new String[] { "MCD", "MCDCARD", "FUN", "PALPAY", "GOOGLEPLAY", "MOL", "MOL_WALLET" }) {
			qudao.put(key, Arrays.asList(on).contains(key) ? 1 : 0);
		}
		return qudao;
	}

	void login() {
		init();
		TwoUser user = new TwoUser();
		user.uid = "u1";
		LoginService.setLoginUserInfo(user);
	}

	/** The charge center the first TwoPayment opens for $5 with these channels on. */
	ChargeCenterActivity chargeCenter(String... on) {
		// Amount 5 and product gold_100 are the values GooglePaymentTest later expects on the
		// purchase Intent.
		assertEquals(10, TwoPlatform.getInstance().TwoPayment(host, "game", "u1", "s1", "r1", switches(on), "5", "gold_100", listener));
		return start(ChargeCenterActivity.class, nextStarted(host));
	}

	static <T extends Activity> T start(Class<T> type, Intent intent) {
		// Checks that the Intent targets the expected class before building, so a wrong start
		// fails with a clear mismatch.
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	static int id(String name) {
		// Looks ids up by name at run time through TwoResourcesUtil rather than through R fields.
		return TwoResourcesUtil.getViewID(RuntimeEnvironment.getApplication(), name);
	}

	static void click(Activity activity, String view) {
		activity.findViewById(id(view)).performClick();
	}

	static Intent waitStarted(final Activity activity) {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(activity).peekNextStartedActivity() != null;
			}
		});
		return nextStarted(activity);
	}

	/** The message of the TwoGameDailog on screen, or null. */
	static String dialogText() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// A missing dialog, a dismissed one, or one without that message view gives null, so
		// waitDialog keeps polling.
		TextView text = dialog == null || !dialog.isShowing() ? null : (TextView) dialog.findViewById(id("twogame_dialog_message"));
		return text == null ? null : text.getText().toString();
	}

	static String waitDialog() {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return dialogText() != null;
			}
		});
		return dialogText();
	}

	static void dialogButton(String button) {
		// Throws NullPointerException if no dialog has been shown yet, so call it after
		// waitDialog.
		ShadowDialog.getLatestDialog().findViewById(id(button)).performClick();
	}
}
