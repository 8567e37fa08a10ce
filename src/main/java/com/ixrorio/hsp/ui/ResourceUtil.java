/*
 * Holds the application context set by HSPCore.createInstance and looks string resources up by
 * name at run time; every getter needs setContext first.
 */
package com.ixrorio.hsp.ui;

import android.content.Context;

/**
 * The SDK's context, and its strings looked up by their dotted names.
 */
public final class ResourceUtil {
	private static Context sContext;

	private ResourceUtil() { }

	public static void setContext(Context context) {
		// Keeps the application context, so this static holds no Activity.
		sContext = context.getApplicationContext();
	}

	public static Context getContext() {
		return sContext;
	}

	public static String getString(String name) {
		return sContext.getString(getStringId(name));
	}

	public static String getString(String name, Object[] args) {
		return sContext.getString(getStringId(name), args);
	}

	private static int getStringId(String name) {
		// Returns 0 for an unknown name, which makes getString throw Resources.NotFoundException.
		return sContext.getResources().getIdentifier(name, "string", sContext.getPackageName());
	}
}
