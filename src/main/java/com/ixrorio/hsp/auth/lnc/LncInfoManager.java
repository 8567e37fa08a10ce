/*
 * Stores the lighthouse URL from the latest successful sign-in answer in a volatile static
 * readable from any thread; it is null until then.
 */
package com.ixrorio.hsp.auth.lnc;

/**
 * Keeps the lighthouse (mashup) address given by the last login.
 */
public final class LncInfoManager {
	private static volatile String sLightHouseUrl;

	private LncInfoManager() { }

	public static void setLightHouseUrl(String url) {
		sLightHouseUrl = url;
	}

	public static String getLightHouseUrl() {
		return sLightHouseUrl;
	}
}
