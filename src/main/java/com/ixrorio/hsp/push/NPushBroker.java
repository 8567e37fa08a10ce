/*
 * Sends subscribe and unsubscribe requests as broadcasts carrying the app's package name and the
 * service id; the push service that picks them up answers through NPushReceiver.
 */
package com.ixrorio.hsp.push;

import android.content.Context;
import android.content.Intent;

import com.ixrorio.hsp.util.Log;

/**
 * Hands subscribe and unsubscribe requests to the device's push service. Its answers reach
 * NPushReceiver: ACTION_TOKEN with EXTRA_TOKEN, and ACTION_MESSAGE with the push's data as extras.
 */
public final class NPushBroker {
	private static final String TAG = "NPushBroker";

	/**
	 * Action and extra names shared by NPushReceiver and the push service; both sides must use the
	 * same strings.
	 */
	public static final String ACTION_SUBSCRIBE = "com.ixrorio.hsp.push.SUBSCRIBE";
	public static final String ACTION_UNSUBSCRIBE = "com.ixrorio.hsp.push.UNSUBSCRIBE";
	public static final String ACTION_TOKEN = "com.ixrorio.hsp.push.TOKEN";
	public static final String ACTION_MESSAGE = "com.ixrorio.hsp.push.MESSAGE";
	public static final String EXTRA_APP = "app";
	public static final String EXTRA_SERVICE_ID = "serviceId";
	public static final String EXTRA_TOKEN = "token";

	private static final NPushBroker sInstance = new NPushBroker();

	private NPushBroker() { }

	public static NPushBroker getInstance() {
		return sInstance;
	}

	public boolean requestSubscribe(Context context, String serviceId) {
		return send(context, ACTION_SUBSCRIBE, serviceId);
	}

	public boolean requestUnsubscribe(Context context, String serviceId) {
		return send(context, ACTION_UNSUBSCRIBE, serviceId);
	}

	private boolean send(Context context, String action, String serviceId) {
		Log.d(TAG, action + " : " + serviceId);
		Intent intent = new Intent(action);
		intent.putExtra(EXTRA_APP, context.getPackageName());
		intent.putExtra(EXTRA_SERVICE_ID, serviceId);
		context.sendBroadcast(intent);
		// Always true, because sendBroadcast reports no delivery; the result only says the
		// broadcast was sent.
		return true;
	}
}
