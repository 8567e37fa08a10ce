/*
 * Tests HSPCore's state through login, and the stored push notification switch. A new instance
 * starts in HSP_STATE_INIT. Login moves it to HSP_STATE_ONLINE with a positive member number,
 * while a failed sign-in leaves it in INIT.
 */
package com.ixrorio.hsp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.concurrent.atomic.AtomicReference;

public class HSPCoreTest extends HSPTestBase {
	@Test
	public void loginGoesOnlineWithAMemberNumber() {
		HSPCore core = HSPCore.createInstance(activity, GAME_NO);
		assertEquals(HSPState.HSP_STATE_INIT, core.getState());
		login();
		assertEquals(HSPState.HSP_STATE_ONLINE, HSPCore.getInstance().getState());
		assertTrue(HSPCore.getInstance().getMemberNo() > 0);
	}

	@Test
	public void loginFailsWithTheSignInServerDown() {
		// Closing the http stub before login makes the sign-in fail.
		http.close();
		AtomicReference<HSPResult> result = new AtomicReference<HSPResult>();
		HSPCore core = HSPCore.createInstance(activity, GAME_NO);
		core.login(result::set);
		assertFalse(await(result).isSuccess());
		assertEquals(HSPState.HSP_STATE_INIT, core.getState());
	}

	@Test
	public void pushNotificationSettingIsStoredAndOnByDefault() {
		HSPCore.createInstance(activity, GAME_NO);
		// The setting reads true before anything has been stored.
		assertTrue(HSPMessage.isEnablePushNotification());
		assertTrue(HSPMessage.setPushNotification(false));
		assertFalse(HSPMessage.isEnablePushNotification());
	}
}
