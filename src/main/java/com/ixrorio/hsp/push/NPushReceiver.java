/*
 * Handles the push service's broadcasts in two ways. A token goes to
 * HSPPushManager.registerPushClient on the thread pool. Any other action is treated as a push
 * message: its extras are copied into a map and handed to HSPPushManager's listeners while the app
 * is in the foreground. Otherwise the message becomes a notification that opens the app's launch
 * intent for pushes.
 */
package com.ixrorio.hsp.push;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import com.ixrorio.hsp.core.HSPThreadPoolManager;
import com.ixrorio.hsp.util.AppUtil;
import com.ixrorio.hsp.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Receives the push service's token, registered on the server, and its push messages: handed to
 * the listeners while the app is in the foreground, otherwise shown as a notification.
 */
public class NPushReceiver extends BroadcastReceiver {
	private static final String TAG = "NPushReceiver";
	private static final String CHANNEL_ID = "hsp_push";

	@Override
	public void onReceive(final Context context, Intent intent) {
		Log.i(TAG, "onReceive : " + intent.getAction());
		final HSPPushManager manager = HSPPushManager.getInstance();
		if (NPushBroker.ACTION_TOKEN.equals(intent.getAction())) {
			final String token = intent.getStringExtra(NPushBroker.EXTRA_TOKEN);
			// Moved off the main thread, which is where a manifest receiver's onReceive runs.
			HSPThreadPoolManager.execute(new Runnable() {
				@Override
				public void run() {
					manager.registerPushClient(context, token);
				}
			});
			return;
		}
		Bundle extras = intent.getExtras();
		Map<String, Object> data = new HashMap<String, Object>();
		// Every extra becomes an entry, so the listeners see the push data under its original
		// keys.
		for (String key : extras.keySet()) {
			data.put(key, extras.get(key));
		}
		if (HSPPushManager.isForeground(context)) {
			manager.notifyPushNotificationEvent(data);
			return;
		}
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		String appName = AppUtil.getDefaultAppName(context);
		Notification.Builder builder;
		// Notification channels are required from API 26; creating the same channel again leaves
		// the existing one in place.
		if (Build.VERSION.SDK_INT >= 26) {
			notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, appName, NotificationManager.IMPORTANCE_DEFAULT));
			builder = new Notification.Builder(context, CHANNEL_ID);
		} else {
			builder = new Notification.Builder(context);
		}
		PendingIntent launch = PendingIntent.getActivity(context, 0, manager.getLaunchIntentForPush(context), PendingIntent.FLAG_IMMUTABLE);
		builder.setSmallIcon(android.R.drawable.stat_notify_chat)
				.setContentTitle(appName)
				.setContentText(extras.getString(HSPPushManager.KEY_PUSH_CONTENT))
				.setContentIntent(launch)
				.setAutoCancel(true);
		// A time-based id keeps each push as its own notification instead of replacing the
		// previous one.
		notificationManager.notify((int) System.currentTimeMillis(), builder.build());
	}
}
