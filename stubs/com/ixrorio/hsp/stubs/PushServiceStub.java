package com.ixrorio.hsp.stubs;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.ixrorio.hsp.push.NPushBroker;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * STAND-IN for the device's push service (the push app), which can't be had here. Registered as the
 * push app would be, it answers a subscription with a token shaped key.serviceId.rest, forgets it
 * on unsubscribe, and delivers a push message to the app that holds the token.
 */
public class PushServiceStub extends BroadcastReceiver {
	private final Context mContext;
	/** The package of each token's app. */
	private final Map<String, String> mTokens = new ConcurrentHashMap<String, String>();

	public PushServiceStub(Context context) {
		mContext = context;
		IntentFilter filter = new IntentFilter(NPushBroker.ACTION_SUBSCRIBE);
		filter.addAction(NPushBroker.ACTION_UNSUBSCRIBE);
		context.registerReceiver(this, filter, Context.RECEIVER_EXPORTED);
	}

	public boolean hasToken(String token) {
		return mTokens.containsKey(token);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String app = intent.getStringExtra(NPushBroker.EXTRA_APP);
		String serviceId = intent.getStringExtra(NPushBroker.EXTRA_SERVICE_ID);
		if (NPushBroker.ACTION_SUBSCRIBE.equals(intent.getAction())) {
			String token = UUID.randomUUID().toString().replace("-", "").substring(0, 10) + "." + serviceId + "." + UUID.randomUUID();
			mTokens.put(token, app);
			context.sendBroadcast(new Intent(NPushBroker.ACTION_TOKEN).setPackage(app).putExtra(NPushBroker.EXTRA_TOKEN, token));
		} else {
			for (String token : mTokens.keySet()) {
				if (mTokens.get(token).equals(app) && token.split("\\.")[1].equals(serviceId)) {
					mTokens.remove(token);
				}
			}
		}
	}

	public void deliver(String token, Map<String, String> data) {
		String app = mTokens.get(token);
		if (app != null) {
			Intent intent = new Intent(NPushBroker.ACTION_MESSAGE).setPackage(app);
			for (Map.Entry<String, String> entry : data.entrySet()) {
				intent.putExtra(entry.getKey(), entry.getValue());
			}
			mContext.sendBroadcast(intent);
		}
	}
}
