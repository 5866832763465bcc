/*
 * Drives the floating window through Robolectric's window-manager shadow. With the float switch
 * on, showFloatWindow adds a button view. Clicking the button adds a panel, whose close control
 * removes it and whose account-center control starts AccountCenterActivity. Each
 * dismissFloatWindow call removes one layer, the panel before the button. A second test calls
 * neither init() nor isShowfloatwin and expects the view count to stay the same.
 */
package com.norvefen.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.norvefen.sdk.platform.TwoConfigManager;
import com.norvefen.sdk.platform.TwoPlatform;
import com.norvefen.sdk.widget.TwofloatView;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

public class FloatWindowTest extends StandInTest {

	/**
	 * Lists the views the shadow holds for the host's window manager, so assertions can see what
	 * was added or removed.
	 */
	private List<View> views() {
		return ((ShadowWindowManagerImpl) Shadow.extract(host.getWindowManager())).getViews();
	}

	@Test
	public void floatButtonPanelAndDismiss() {
		init();
		// Clearing the static panel first keeps a panel left over from another test from being
		// taken for this one's.
		TwofloatView.bigWindow = null;
		TwoPlatform.isShowfloatwin(true);
		Recorder game = new Recorder();
		TwoPlatform.showFloatWindow(host, game);
		View button = TwofloatView.btn_floatView;
		assertTrue(views().contains(button));

		button.performClick();
		View panel = TwofloatView.bigWindow;
		assertTrue(views().contains(panel));
		panel.findViewById(R.id.two_float_close).performClick();
		assertFalse(views().contains(panel));
		assertNull(TwofloatView.bigWindow);

		button.performClick();
		panel = TwofloatView.bigWindow;
		panel.findViewById(R.id.two_float_accountcenter).performClick();
		assertEquals(AccountCenterActivity.class.getName(), nextStarted(host).getComponent().getClassName());
		// Opening the account center must leave the listener that was passed to showFloatWindow
		// still registered, as the same object.
		assertSame(game, TwoConfigManager.getListener());

		// The first dismiss removes only the open panel and leaves the button; the second removes
		// the button.
		TwoPlatform.dismissFloatWindow(host);
		assertFalse(views().contains(panel));
		assertTrue(views().contains(button));
		TwoPlatform.dismissFloatWindow(host);
		assertFalse(views().contains(button));
	}

	@Test
	public void showWithFloatOffAddsNothing() {
		int before = views().size();
		TwoPlatform.showFloatWindow(host, listener);
		assertEquals(before, views().size());
	}
}
