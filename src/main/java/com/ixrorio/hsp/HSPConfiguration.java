/*
 * Reads the game's settings from the application's manifest meta-data and caches one instance.
 * getInstance rebuilds it only when called with a context whose application context differs from
 * the cached one. Missing keys fall back to the defaults given in the constructor.
 */
package com.ixrorio.hsp;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * The game's settings, read once per application from the meta-data of its manifest.
 */
public final class HSPConfiguration {
	private static HSPConfiguration sInstance;

	/**
	 * Used only to tell whether the cached instance belongs to the current application.
	 */
	private final Context mContext;
	private final String mServerUrl;
	private final long mTimeoutTCP;
	private final boolean mUsePush;
	private final String mGcmProjectNum;
	private final String mRegion;

	private HSPConfiguration(Context context, Bundle metaData) {
		mContext = context;
		mServerUrl = metaData.getString("hsp.serverUrl", "http://localhost:18080");
		// Read with getInt, so the value is whole seconds; the default 20 becomes a 20000 ms
		// connect limit once HSPCore passes it to HSPMashupService.initialize.
		mTimeoutTCP = metaData.getInt("hsp.timeoutTCP", 20);
		mUsePush = metaData.getBoolean("hsp.usePush", true);
		mGcmProjectNum = metaData.getString("hsp.gcmProjectNum", "");
		mRegion = metaData.getString("hsp.region", "KR");
	}

	public static synchronized HSPConfiguration getInstance(Context context) {
		Context appContext = context.getApplicationContext();
		if (sInstance == null || sInstance.mContext != appContext) {
			try {
				Bundle metaData = appContext.getPackageManager().getApplicationInfo(appContext.getPackageName(), PackageManager.GET_META_DATA).metaData;
				// An application without meta-data gets an empty Bundle, so every getter returns
				// its default.
				sInstance = new HSPConfiguration(appContext, metaData != null ? metaData : new Bundle());
			} catch (PackageManager.NameNotFoundException e) {
				// Wrapped in an unchecked exception so getInstance declares no checked one.
				throw new IllegalStateException(e);
			}
		}
		return sInstance;
	}

	/**
	 * Base address of the HTTP servers: sign-in, notice, image and usage records.
	 */
	public String getServerUrl() {
		return mServerUrl;
	}

	/**
	 * Seconds allowed to open the mashup connection.
	 */
	public long getTimeoutTCP() {
		return mTimeoutTCP;
	}

	public boolean isUsePush() {
		return mUsePush;
	}

	public String getGcmProjectNum() {
		return mGcmProjectNum;
	}

	/**
	 * The SDK's service region: "KR", "GLOBAL" or another region's code.
	 */
	public String getRegion() {
		return mRegion;
	}
}
