/*
 * Gives each install one stable id: the first call makes a random UUID and stores it in the
 * package-named preferences, and later calls read it back.
 */
package com.ixrorio.hsp.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public final class DeviceInfoUtil {
	private static final String KEY_PUSH_UDID = "PushUdid";

	private DeviceInfoUtil() { }

	/**
	 * One id for this device, made on first use and kept in the package preferences.
	 */
	public static synchronized String getPushUdid(Context context) {
		SharedPreferences pref = PreferenceUtil.getPreferencesWithPackageNm(context);
		String udid = pref.getString(KEY_PUSH_UDID, "");
		// A missing key and a stored empty string both lead to a new id.
		if (StringUtil.isEmpty(udid)) {
			udid = UUID.randomUUID().toString();
			pref.edit().putString(KEY_PUSH_UDID, udid).commit();
		}
		return udid;
	}
}
