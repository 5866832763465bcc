/*
 * Checks the return codes of initTwoPlatform and initTwoPlatformFB. A valid call returns 10 and
 * marks the SDK initialised with a session the server issued. An empty game id, a null user or an
 * empty key return 7, 20 and 21 and leave the SDK uninitialised.
 */
package com.norvefen.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.norvefen.sdk.platform.TwoConfigManager;
import com.norvefen.sdk.platform.TwoPlatform;

import org.junit.Test;

public class InitTest extends StandInTest {

	@Test
	public void initFetchesSessionFromServer() {
		assertEquals(10, TwoPlatform.initTwoPlatform(host, "10002", API_USER, API_KEY));
		assertTrue(TwoConfigManager.isInitSDK());
		init();
		assertTrue(server.sessions.containsKey(TwoPlatform.two_sessionid));
	}

	@Test
	public void emptyArgumentsAndWrongKey() throws Exception {
		assertEquals(7, TwoPlatform.initTwoPlatform(host, "", API_USER, API_KEY));
		assertEquals(20, TwoPlatform.initTwoPlatformFB(host, "10002", null, API_KEY));
		assertEquals(21, TwoPlatform.initTwoPlatform(host, "10002", API_USER, ""));
		assertFalse(TwoConfigManager.isInitSDK());

		// A wrong key still returns 10, so only the unchanged session id shows the session fetch
		// did not succeed.
		TwoPlatform.two_sessionid = "old";
		assertEquals(10, TwoPlatform.initTwoPlatformFB(host, "10002", API_USER, "wrong"));
		settle();
		assertEquals("old", TwoPlatform.two_sessionid);
	}
}
