/*
 * Checks the push path from subscription to delivery, using the stubs that HSPTestBase starts
 * fresh for each test. subscribe() obtains a token from PushServiceStub, and the SDK registers it
 * with MashupServerStub under the device's push id. A send goes to the mashup stub as a push
 * request. When pushSender is set, the stub passes the token and data to PushServiceStub.deliver,
 * which broadcasts them to the app. The app then hands them to listeners or to the notification
 * bar, depending on the process importance the test sets.
 */
package com.ixrorio.hsp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.ixrorio.hsp.push.HSPPushManager;
import com.ixrorio.hsp.push.NPushBroker;
import com.ixrorio.hsp.stubs.MashupServerStub;
import com.ixrorio.hsp.util.DeviceInfoUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

public class HSPPushTest extends HSPTestBase {
	/**
	 * The message text is always "hello", which the mashup stub adds to the data under "content".
	 * await pumps the main looper until the callback stores a result, and fails after 10 s if it
	 * never does.
	 */
	private HSPResult sendPush(long receiverMemberNo, Map<String, String> data) {
		AtomicReference<HSPResult> result = new AtomicReference<HSPResult>();
		HSPMessage.sendPushNotification(receiverMemberNo, "hello", data, result::set);
		return await(result);
	}

	@Test
	public void requestSubscribeRegistersTheTokenOnTheServer() {
		String token = subscribe();
		String deviceId = DeviceInfoUtil.getPushUdid(activity);
		assertTrue(push.hasToken(token));
		// PushServiceStub builds tokens as 10 hex chars, the service id, then a UUID, joined by
		// dots. A UUID has hyphens but no dots, so index 1 is exactly the service id given at
		// subscription, here "game7".
		assertEquals("game7", token.split("\\.")[1]);
		assertEquals(token, mashup.getPushClient(deviceId).deviceToken);
		assertEquals(deviceId, prefs().getString("DeviceId", ""));
	}

	@Test
	public void aNewTokenOfflineReplacesTheRegisteredOne() {
		String deviceId = DeviceInfoUtil.getPushUdid(activity);
		subscribe();
		HSPCore.createInstance(activity, GAME_NO);
		// This token comes from the test, not the push stub, so the stub never holds it; only the
		// stored token and the server record are checked.
		activity.sendBroadcast(new Intent(NPushBroker.ACTION_TOKEN).setPackage(activity.getPackageName()).putExtra(NPushBroker.EXTRA_TOKEN, "key.game7.new"));
		await(() -> "key.game7.new".equals(prefs().getString(HSPPushManager.KEY_ORG_TOKEN, "")));
		// The mashup stub replaces the token only when the request's old token equals the
		// registered one, and otherwise answers 404. Passing here therefore also shows that the
		// previous token was sent.
		assertEquals("key.game7.new", mashup.getPushClient(deviceId).deviceToken);
	}

	@Test
	public void sendPushNotificationNeedsARegisteredReceiver() {
		subscribe();
		long me = HSPCore.getInstance().getMemberNo();
		// pushSender is still null, so success only means the server found a client with this
		// member and game number; nothing is delivered.
		assertTrue(sendPush(me, Collections.singletonMap("key", "value")).isSuccess());
		// No client is registered for me + 100, so the stub's search finds none and its 404
		// arrives unchanged as the result code.
		assertEquals(MashupServerStub.STATUS_NOT_FOUND, sendPush(me + 100, Collections.<String, String>emptyMap()).getCode());
		// The mashup stub answers only 0 or 404, so these 4099 codes are not its status. For
		// member 0 it would say 404, and for the "content" key it would say 0. The stub would also
		// overwrite a game key named "content" with the message text.
		assertEquals(4099, sendPush(0, Collections.<String, String>emptyMap()).getCode());
		assertEquals(4099, sendPush(me, Collections.singletonMap("content", "taken")).getCode());
	}

	@Test
	public void unsubscribeAndUnregisterDropTheToken() {
		String token = subscribe();
		String deviceId = DeviceInfoUtil.getPushUdid(activity);
		assertTrue(HSPPushManager.getInstance().requestUnsubscribe(activity));
		HSPPushManager.getInstance().unregisterPushClient();
		// The default "x" keeps a missing key from passing; only a token that was emptied ends the
		// wait.
		await(() -> prefs().getString(HSPPushManager.KEY_ORG_TOKEN, "x").isEmpty());
		assertEquals("", prefs().getString("DeviceId", "x"));
		assertNull(mashup.getPushClient(deviceId));
		// On unsubscribe the push stub drops every token whose package and service-id segment
		// match the broadcast.
		assertFalse(push.hasToken(token));
	}

	@Test
	public void pushReachesListenersInTheForegroundAndTheNotificationBarInTheBackground() {
		subscribe();
		// Routes the server's pushes into the push stub, which broadcasts ACTION_MESSAGE to the
		// token's package with each data entry as an extra.
		mashup.pushSender = push::deliver;
		long me = HSPCore.getInstance().getMemberNo();
		// As on a device: the app's process, and a launcher activity for the notification to open.
		activity.getApplicationInfo().processName = activity.getPackageName();
		ComponentName launcher = new ComponentName(activity, Activity.class);
		ShadowPackageManager packageManager = shadowOf(activity.getPackageManager());
		packageManager.addActivityIfNotPresent(launcher);
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		packageManager.addIntentFilterForActivity(launcher, filter);
		List<Map<String, Object>> received = new CopyOnWriteArrayList<Map<String, Object>>();
		HSPMessage.HSPReceivePushNotificationListener listener = received::add;
		HSPMessage.addPushNotificationReceiveListener(listener);
		setImportance(ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND);
		sendPush(me, Collections.singletonMap("key", "value"));
		await(() -> received.size() == 1);
		Map<String, Object> expected = new HashMap<String, Object>();
		expected.put("content", "hello");
		expected.put("key", "value");
		// "content" carries the sendPush text, added by the mashup stub next to the game's own
		// keys.
		assertEquals(expected, received.get(0));

		HSPMessage.removePushNotificationReceiveListener(listener);
		setImportance(ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED);
		sendPush(me, Collections.singletonMap("key", "value"));
		NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		await(() -> shadowOf(notifications).size() == 1);
		// The listener was removed before the second push, so a count still at 1 shows it was not
		// called again.
		assertEquals(1, received.size());
	}

	/**
	 * Replaces the whole running-process list with one entry named after the package, the same
	 * name set as processName in the test above, with pid 1.
	 */
	private void setImportance(int importance) {
		ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo(activity.getPackageName(), 1, null);
		info.importance = importance;
		shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(info));
	}
}
