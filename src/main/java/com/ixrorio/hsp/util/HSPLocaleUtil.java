/*
 * Compares the region from HSPConfiguration, for ResourceUtil's context, with two fixed codes; any
 * other region, or null, makes both methods false.
 */
package com.ixrorio.hsp.util;

import com.ixrorio.hsp.HSPConfiguration;
import com.ixrorio.hsp.ui.ResourceUtil;

/**
 * The SDK's service region, as the game's configuration gives it.
 */
public final class HSPLocaleUtil {
	private HSPLocaleUtil() { }

	public static boolean isKorea() {
		return "KR".equals(HSPConfiguration.getInstance(ResourceUtil.getContext()).getRegion());
	}

	public static boolean isGlobal() {
		return "GLOBAL".equals(HSPConfiguration.getInstance(ResourceUtil.getContext()).getRegion());
	}
}
