/*
 * Checks the game events the SDK posts to the server. It reads the list served at /ad/events and
 * records its length before acting. It then waits until the expected number of entries appear past
 * that point and keys them by event name, so each can be checked for game id, server id, uid and
 * device id. It covers start, createrole and entergame after init(), and the register status and
 * ad events from a registration result. It also checks that nothing is posted before init() or
 * with an empty or null server id.
 */
package com.norvefen.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.os.Build;

import com.norvefen.sdk.listener.TwoHttpResultCallBack;
import com.norvefen.sdk.platform.TwoPlatform;
import com.norvefen.sdk.services.LoginService;
import com.norvefen.sdk.services.TwoUser;
import com.norvefen.sdk.util.GeneraryUsing;

import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

public class GameEventTest extends StandInTest {

	/** What the stand-in lists at /ad/events. */
	private static JSONArray events() throws Exception {
		// Each call fetches and parses the whole list again, so lengths taken at different moments
		// can be compared.
		return new JSONArray(new String(new URL(server.url() + "/ad/events").openStream().readAllBytes(), "UTF-8"));
	}

	/** Waits for n more events than before, and returns the new ones by event name (+ "/ad" for ad events). */
	private static Map<String, JSONObject> newEvents(final int before, int n) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				// before + n is a lower bound, so extra events do not stall the wait; the size
				// check below catches them.
				return events().length() >= before + n;
			}
		});
		Map<String, JSONObject> byName = new HashMap<String, JSONObject>();
		JSONArray all = events();
		for (int i = before; i < all.length(); i++) {
			JSONObject e = all.getJSONObject(i);
			// An ad event is keyed as name/ad, so event register with ad baidu becomes
			// register/baidu and does not overwrite the plain register event.
			byName.put(e.getString("event") + (e.has("ad") ? "/" + e.getString("ad") : ""), e);
		}
		// Fails if more new events arrived than expected, or if two of them shared a key and
		// collapsed into one map entry.
		assertEquals(n, byName.size());
		return byName;
	}

	private static void assertEvent(JSONObject e, String serverId, String uid, String deviceId) throws Exception {
		assertEquals("10002", e.getString("gameid"));
		assertEquals(serverId, e.getString("serverid"));
		assertEquals(uid, e.getString("uid"));
		assertEquals(deviceId, e.getString("deviceid"));
	}

	@Test
	public void gameEventsReachServer() throws Exception {
		init();
		TwoUser user = new TwoUser();
		user.uid = "player@example.com";
		LoginService.setLoginUserInfo(user);
		int before = events().length();
		assertEquals(10, TwoPlatform.startGame(host));
		assertEquals(10, TwoPlatform.createRole(host, "s1"));
		assertEquals(10, TwoPlatform.enterGame(host, "s2"));
		Map<String, JSONObject> got = newEvents(before, 3);
		String deviceId = GeneraryUsing.getMacId(host);
		assertFalse(deviceId.isEmpty());
		// start carries no server id, so serverid is expected to be empty; the uid comes from the
		// user set above.
		assertEvent(got.get("start"), "", "player@example.com", deviceId);
		assertEvent(got.get("createrole"), "s1", "player@example.com", deviceId);
		assertEvent(got.get("entergame"), "s2", "player@example.com", deviceId);
	}

	@Test
	public void registrationReportsDeviceStatusAndAdEvent() throws Exception {
		init();
		int before = events().length();
		// A register result with uid 77, passed straight to the callback, should post two events:
		// a register status event with model, OS version and network, and a register/baidu ad
		// event.
		new TwoHttpResultCallBack(host, "new@example.com", "secret", null, TwoHttpResultCallBack.TWOLOGIN)
				.dealRegisterResult(new JSONObject("{\"code\":\"A00000\",\"data\":{\"authcookie\":\"c1\","
						+ "\"userinfo\":{\"uid\":\"77\",\"icon\":\"\",\"user_name\":\"n\",\"nickname\":\"k\"}}}"));
		Map<String, JSONObject> got = newEvents(before, 2);
		String deviceId = GeneraryUsing.getMacId(host);
		assertFalse(deviceId.isEmpty());
		JSONObject status = got.get("register");
		assertEvent(status, "", "77", deviceId);
		assertEquals(Build.MODEL, status.getString("model"));
		assertEquals(Build.VERSION.RELEASE, status.getString("osversion"));
		assertEquals("mobile", status.getString("network"));
		assertEvent(got.get("register/baidu"), "", "77", deviceId);
	}

	@Test
	public void notInitialisedAndEmptyServerIdPostNothing() throws Exception {
		// No init() has run yet, so each of the three calls returns 9; the final count check shows
		// they posted nothing.
		int before = events().length();
		assertEquals(9, TwoPlatform.startGame(host));
		assertEquals(9, TwoPlatform.createRole(host, "s1"));
		assertEquals(9, TwoPlatform.enterGame(host, "s1"));
		init();
		// After init(), an empty or null server id returns 4 instead of posting.
		assertEquals(4, TwoPlatform.createRole(host, ""));
		assertEquals(4, TwoPlatform.enterGame(host, null));
		settle();
		assertEquals(before, events().length());
	}
}
