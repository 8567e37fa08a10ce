/*
 * Robolectric tests of the ad push agreement flow: the two-step dialog, setting and reading the
 * choice, and the wait for a push token. Every answer goes to one shared callback, and await takes
 * it out so the next call starts clean. Results are checked both on the callback and on the mashup
 * stub's stored agreement for this device's push udid.
 */
package com.ixrorio.hsp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import com.ixrorio.hsp.push.HSPPushManager;
import com.ixrorio.hsp.util.DeviceInfoUtil;

import org.junit.After;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Runs with Korean resources and locale; forgetParkedCallbacks restores Locale.KOREA after a test
 * changes the default.
 */
@Config(qualifiers = "ko-rKR")
public class HSPAdPushAgreementTest extends HSPTestBase {
	/** Choices and result given to a callback. */
	private final AtomicReference<Object[]> answer = new AtomicReference<Object[]>();
	/**
	 * Stores adPush, adNightPush and result as one array so a single reference holds the whole
	 * answer.
	 */
	private final HSPMessage.HSPAlertAdPushAgreementCB callback = (adPush, adNightPush, result) -> answer.set(new Object[] { adPush, adNightPush, result });

	/**
	 * Clears the static callbacks HSPMessage keeps, so one that is still waiting cannot answer a
	 * later test.
	 */
	@After
	public void forgetParkedCallbacks() {
		HSPMessage.mAdPushAgreementCB = null;
		HSPMessage.mGetAdPushAgreementCB = null;
		Locale.setDefault(Locale.KOREA);
	}

	/**
	 * Returns the answer once it is set and clears it, so the next await cannot see a stale
	 * answer.
	 */
	private Object[] await() {
		Object[] value = HSPTestBase.await(answer);
		answer.set(null);
		return value;
	}

	/**
	 * Checks the newest dialog's text, clicks the button, then idles the main looper so the click
	 * handlers and any follow-up dialog run before returning.
	 */
	private static AlertDialog clickOnLatestDialog(int button, String expectedMessage) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(expectedMessage, shadowOf(dialog).getMessage().toString());
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return dialog;
	}

	@Test
	public void alertAdPushAgreementAsksTwiceAndConfirmsTheRefusal() {
		subscribe();
		HSPMessage.alertAdPushAgreement(activity, callback);
		clickOnLatestDialog(DialogInterface.BUTTON_POSITIVE, "이벤트, 혜택 등 광고성 푸시 알림을 받으시겠습니까?");
		AlertDialog night = clickOnLatestDialog(DialogInterface.BUTTON_NEGATIVE, "야간(21시~8시)에도 광고성 푸시 알림을 받으시겠습니까?");
		// The confirmation dialog appears some time after the click, so the test waits until the
		// newest dialog is no longer the night one.
		await(() -> ShadowAlertDialog.getLatestAlertDialog() != night);
		Calendar today = Calendar.getInstance();
		// The expected confirmation holds today's date; Calendar months are 0-based, hence the +1.
		String confirmation = "[HSP] " + today.get(Calendar.YEAR) + "년 " + (today.get(Calendar.MONTH) + 1) + "월 " + today.get(Calendar.DAY_OF_MONTH) + "일\n광고성 푸시 알림 수신 동의, 야간 광고성 푸시 알림 수신 거부 처리되었습니다.";
		clickOnLatestDialog(DialogInterface.BUTTON_POSITIVE, confirmation);
		Object[] result = await();
		assertEquals(true, result[0]);
		assertEquals(false, result[1]);
		assertTrue(((HSPResult) result[2]).isSuccess());
		// The stub keeps the choice under this device's push udid.
		assertArrayEquals(new boolean[] { true, false }, mashup.getAgreement(DeviceInfoUtil.getPushUdid(activity)));

		HSPMessage.alertAdPushAgreement(activity, callback);
		// Asking again after the choice is stored ends in code 8200.
		assertEquals(8200, ((HSPResult) await()[2]).getCode());
	}

	@Test
	public void setAdPushAgreementSendsTheChoice() {
		HSPCore.createInstance(activity, GAME_NO);
		HSPMessage.setAdPushAgreement(activity, true, true, false, callback);
		// Before subscribe, the call ends in 4105.
		assertEquals(4105, ((HSPResult) await()[2]).getCode());

		subscribe();
		String deviceId = DeviceInfoUtil.getPushUdid(activity);
		HSPMessage.setAdPushAgreement(activity, true, false, false, callback);
		assertArrayEquals(new Object[] { true, false }, Arrays.copyOf(await(), 2));
		assertArrayEquals(new boolean[] { true, false }, mashup.getAgreement(deviceId));
		// A successful choice is also cached in prefs() under AD_PUSH_KEY.
		assertTrue(prefs().getBoolean(HSPMessage.AD_PUSH_KEY, false));

		// Night push goes with ad push: refusing ad push refuses both.
		HSPMessage.setAdPushAgreement(activity, false, true, false, callback);
		assertArrayEquals(new Object[] { false, false }, Arrays.copyOf(await(), 2));
		assertArrayEquals(new boolean[] { false, false }, mashup.getAgreement(deviceId));

		Locale.setDefault(Locale.US);
		// With a US default locale, the same call ends in 8200.
		HSPMessage.setAdPushAgreement(activity, true, true, false, callback);
		assertEquals(8200, ((HSPResult) await()[2]).getCode());
	}

	@Test
	public void setAdPushAgreementWaitsForAToken() {
		login();
		// Logged in but with no token stored, the call ends in 8200, and the result's text
		// mentions the missing push token.
		HSPMessage.setAdPushAgreement(activity, true, true, false, callback);
		HSPResult result = (HSPResult) await()[2];
		assertEquals(8200, result.getCode());
		assertTrue(result.toString().contains("you don't register push token"));

		// A later wait reports to its own caller alone.
		AtomicReference<HSPResult> later = new AtomicReference<HSPResult>();
		HSPMessage.getAdPushAgreement((adPush, adNightPush, laterResult) -> later.set(laterResult));
		assertEquals(8200, HSPTestBase.await(later).getCode());
		// answer stays null: the earlier callback is not called a second time.
		assertNull(answer.get());

		// The token is registered just as the choice is parked, so the registration finds none to send.
		HSPMessage.setAdPushAgreement(activity, true, false, false, callback);
		prefs().edit().putString(HSPPushManager.KEY_ORG_TOKEN, "key.game7.token").commit();
		// The parked choice is then sent and succeeds.
		Object[] sent = await();
		assertArrayEquals(new Object[] { true, false }, Arrays.copyOf(sent, 2));
		assertTrue(((HSPResult) sent[2]).isSuccess());
		assertArrayEquals(new boolean[] { true, false }, mashup.getAgreement(DeviceInfoUtil.getPushUdid(activity)));
	}

	@Test
	public void getAdPushAgreementAsksOnceThenUsesTheCache() throws Exception {
		subscribe();
		HSPMessage.setAdPushAgreement(activity, true, false, false, callback);
		await();
		// Removing both cached keys makes the next get ask the server.
		prefs().edit().remove(HSPMessage.AD_PUSH_KEY).remove(HSPMessage.AD_NIGHT_PUSH_KEY).commit();
		HSPMessage.getAdPushAgreement(callback);
		assertArrayEquals(new Object[] { true, false }, Arrays.copyOf(await(), 2));
		// The server's answer is written back to the preferences, night flag included.
		assertTrue(prefs().contains(HSPMessage.AD_NIGHT_PUSH_KEY));

		// With the stub closed, a successful answer can only come from the cache.
		mashup.close();
		HSPMessage.getAdPushAgreement(callback);
		Object[] cached = await();
		assertEquals(true, cached[0]);
		assertTrue(((HSPResult) cached[2]).isSuccess());

		// Once CHECK_REGISTER is false, the call ends in 8200 even though the cache is filled.
		prefs().edit().putBoolean(HSPMessage.CHECK_REGISTER, false).commit();
		HSPMessage.getAdPushAgreement(callback);
		assertEquals(8200, ((HSPResult) await()[2]).getCode());
	}
}
