/*
 * Tests for the app-update path. TwoPlatform.updateAppVersion answers 9 before init and 10 after
 * it. UpdateAppService checks the newest version that UpdateCalls sets on the test server, and
 * reports through UpdateAppCallBackListener codes such as NEW_VERSION, DOWNLOADING and
 * INSTALL_STARTED. A finished download starts the package installer on a content URI.
 */
package com.norvefen.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.norvefen.sdk.listener.UpdateAppCallBackListener;
import com.norvefen.sdk.platform.TwoPlatform;
import com.norvefen.sdk.services.TwoGameApi;
import com.norvefen.sdk.services.TwoNewAppVersionInfo;
import com.norvefen.sdk.services.UpdateAppService;

import java.net.ServerSocket;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import standin.UpdateCalls;

/**
 * TwoUpdateManager starts one update per JVM (its static flag is never reset), so only
 * updateWithNewerVersion goes through TwoPlatform.updateAppVersion; the others call
 * UpdateAppService directly.
 */
public class UpdateTest extends StandInTest {
	static final String PKG = "com.norvefen.sdk";

	/** Records each callback as "code:result". */
	static class Rec<T> implements UpdateAppCallBackListener<T> {
		final List<String> calls = new ArrayList<String>();
		/**
		 * Holds the result of the latest callback; check reads it after waiting.
		 */
		T last;

		public void asynCallBack(int requestCode, T result) {
			last = result;
			calls.add(requestCode + ":" + result);
		}

		String waitLast(final int code) {
			waitFor(new java.util.concurrent.Callable<Boolean>() {
				public Boolean call() {
					// Only the latest entry counts, so earlier callbacks with other codes, such as
					// DOWNLOADING progress, do not end the wait.
					return calls.size() > 0 && calls.get(calls.size() - 1).startsWith(code + ":");
				}
			});
			return calls.get(calls.size() - 1);
		}
	}

	@Test
	public void checkTellsNewerOrUpToDate() {
		init();
		UpdateCalls.setNewest(PKG, 2, "2.0.1");
		Rec<TwoNewAppVersionInfo> rec = new Rec<TwoNewAppVersionInfo>();
		UpdateAppService.getInstance().updateAppVersionCheck(host, rec);
		rec.waitLast(UpdateAppService.NEW_VERSION);
		// The check passes on the server's version code, name, download URL and notes.
		assertEquals(2, rec.last.versionCode);
		assertEquals("2.0.1", rec.last.versionName);
		assertEquals(server.url() + "/app/package?pkg=" + PKG, rec.last.downloadUrl);
		assertEquals("版本 2.0.1 更新说明", rec.last.notes);

		// With version code 1 set on the server, the same check answers NO_NEW_VERSION.
		UpdateCalls.setNewest(PKG, 1, "2.0.0");
		UpdateAppService.getInstance().updateAppVersionCheck(host, rec);
		rec.waitLast(UpdateAppService.NO_NEW_VERSION);
		assertEquals("2.0.0", rec.last.versionName);
	}

	@Test
	public void updateWithNewerVersion() throws Exception {
		UpdateCalls.setNewest(PKG, 2, "2.0.1");
		Rec<Integer> first = new Rec<Integer>(), second = new Rec<Integer>();
		assertEquals(9, TwoPlatform.updateAppVersion(host, first));
		init();
		assertEquals(10, TwoPlatform.updateAppVersion(host, first));
		// a second call while the update runs only swaps the callback
		assertEquals(10, TwoPlatform.updateAppVersion(host, second));
		// INSTALL_STARTED is reported with the result 100.
		assertEquals(UpdateAppService.INSTALL_STARTED + ":100", second.waitLast(UpdateAppService.INSTALL_STARTED));
		assertTrue(first.calls.isEmpty());
		assertTrue(second.calls.get(0).startsWith(UpdateAppService.DOWNLOADING + ":"));

		// The installer Intent is started from the application, not from host.
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("application/vnd.android.package-archive", intent.getType());
		assertEquals(Uri.parse("content://" + PKG + ".twoupdate/two_update.apk"), intent.getData());
		// The installer may only read the content URI because the Intent grants read permission.
		assertTrue((intent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
		byte[] served = new URL(server.url() + "/app/package?pkg=" + PKG).openStream().readAllBytes();
		// The file behind the content URI holds the same bytes the server serves for the package.
		assertArrayEquals(served, host.getContentResolver().openInputStream(intent.getData()).readAllBytes());
	}

	@Test
	public void upToDateOrFailedCallsBackOnce() throws Exception {
		init();
		UpdateCalls.setNewest(PKG, 1, "2.0.0");
		Rec<Integer> rec = new Rec<Integer>();
		UpdateAppService.getInstance().updateAppVersion(host, rec);
		rec.waitLast(UpdateAppService.NO_NEW_VERSION);

		// Opening a socket on port 0 finds a free port, and closing it leaves a port that refuses
		// connections.
		ServerSocket closed = new ServerSocket(0);
		closed.close();
		TwoGameApi.setServer("http://127.0.0.1:" + closed.getLocalPort());
		UpdateAppService.getInstance().updateAppVersion(host, rec);
		rec.waitLast(UpdateAppService.REQUEST_FAILED);
		Rec<TwoNewAppVersionInfo> check = new Rec<TwoNewAppVersionInfo>();
		UpdateAppService.getInstance().updateAppVersionCheck(host, check);
		check.waitLast(UpdateAppService.REQUEST_FAILED);
		// A failed check calls back with a null result.
		assertNull(check.last);
		settle();
		// Each failed or up-to-date update called back exactly once, so there are two entries
		// after a further second of Looper runs.
		assertEquals(2, rec.calls.size());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}
}
