/*
 * One shared cached pool: each task gets an idle or new thread at once, so blocking tasks never
 * wait behind each other.
 */
package com.ixrorio.hsp.core;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class HSPThreadPoolManager {
	private static final ExecutorService sExecutor = Executors.newCachedThreadPool();

	private HSPThreadPoolManager() { }

	public static void execute(Runnable runnable) {
		sExecutor.execute(runnable);
	}
}
