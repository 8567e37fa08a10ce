/*
 * Runs work on the main thread: inline before returning when already on it, otherwise posted
 * through a new Handler on the main looper to run later.
 */
package com.ixrorio.hsp.ui;

import android.os.Handler;
import android.os.Looper;

public final class UiThreadUtil {
	private UiThreadUtil() { }

	/**
	 * Runs at once on the UI thread, otherwise posts to it.
	 */
	public static void runOnUiThread(Runnable runnable) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			runnable.run();
		} else {
			new Handler(Looper.getMainLooper()).post(runnable);
		}
	}
}
