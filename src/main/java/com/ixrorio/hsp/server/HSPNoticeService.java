/*
 * Asks the server for the current game's new-notice count. The handler gets the HTTP status and
 * the count as text, such as "3", to parse itself.
 */
package com.ixrorio.hsp.server;

import com.ixrorio.hsp.HSPCore;
import com.ixrorio.hsp.core.HSPHttpResHandler;

public final class HSPNoticeService {
	private HSPNoticeService() { }

	/**
	 * The body is the game's count of new notices, as text.
	 */
	public static void requestNewNoticeCount(HSPHttpResHandler handler) {
		HSPCore core = HSPCore.getInstance();
		HSPHttpClient.request("GET", core.getConfiguration().getServerUrl() + "/notice/count?gameNo=" + core.getGameNo(), null, false, handler);
	}
}
