/*
 * Chooses the thread on which a result reaches its handler, by the handler's class.
 * HSPUiResHandler and HSPUiHttpResHandler subclasses go through UiThreadUtil; all other handlers
 * are called inline. Every HSPHttpClient answer and every mashup answer or failure passes through
 * here.
 */
package com.ixrorio.hsp.core;

import com.ixrorio.hsp.HSPResult;
import com.ixrorio.hsp.ui.UiThreadUtil;

/**
 * Hands results to handlers: on the UI thread for the HSPUi* kinds, otherwise on the calling thread.
 */
public final class HandlerDelegator {
	private HandlerDelegator() { }

	public static void delegateEventHolder(final HSPResHandler handler, final byte[] resData, final HSPResult result) {
		deliver(handler instanceof HSPUiResHandler, new Runnable() {
			@Override
			public void run() {
				handler.onReceive(null, result, resData);
			}
		});
	}

	public static void delegateEventHolder(HSPHttpResHandler handler, Object param, HSPResult result) {
		// Without a status, the handler sees statusCode 0.
		delegateEventHolder(handler, 0, param, result);
	}

	public static void delegateEventHolder(final HSPHttpResHandler handler, final int statusCode, final Object param, final HSPResult result) {
		deliver(handler instanceof HSPUiHttpResHandler, new Runnable() {
			@Override
			public void run() {
				handler.onReceive(null, result, statusCode, param);
			}
		});
	}

	private static void deliver(boolean onUiThread, Runnable runnable) {
		if (onUiThread) {
			UiThreadUtil.runOnUiThread(runnable);
		} else {
			// Runs on the caller's thread, such as the mashup reader, so a slow handler delays
			// that thread's next work.
			runnable.run();
		}
	}
}
