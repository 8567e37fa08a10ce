/*
 * Sits between message builders and HSPMashupService. It fills the header's member number, refuses
 * session requests until HSPCore is online, and decodes answer bytes into a message object.
 */
package com.ixrorio.hsp.core;

import com.ixrorio.hsp.HSPCore;
import com.ixrorio.hsp.HSPResult;
import com.ixrorio.hsp.HSPState;
import com.ixrorio.hsp.mashup.HSPMashupService;
import com.ixrorio.hsp.xdr.Header;
import com.ixrorio.hsp.xdr.Xdr;
import com.ixrorio.hsp.xdr.XdrMessage;

/**
 * Builds, sends and reads mashup messages. isSession tells whether a call belongs to the
 * logged-in member's session, or to the session opened without a login.
 */
public final class MashupMessageUtil {
	private MashupMessageUtil() { }

	public static void makeHeader(Header header) {
		makeHeader(header, true);
	}

	public static void makeHeader(Header header, boolean isSession) {
		// Session headers need createInstance to have run; calls without a session send member
		// number 0.
		header.memberNo = isSession ? HSPCore.getInstance().getMemberNo() : 0;
	}

	public static void request(XdrMessage msg, HSPResHandler handler) {
		request(msg, handler, true);
	}

	public static void request(XdrMessage msg, HSPResHandler handler, boolean isSession) {
		HSPCore core = HSPCore.getInstance();
		// Only session requests are gated; a call with isSession false goes straight to its own
		// connection, even before a login.
		if (isSession && (core == null || core.getState() != HSPState.HSP_STATE_ONLINE)) {
			// The refusal reaches the handler like any other failure, with null data.
			HandlerDelegator.delegateEventHolder(handler, null, HSPResult.getResult("MASHUP", 4105, "you should login with HSP"));
			return;
		}
		HSPMashupService.request(msg, handler, isSession);
	}

	public static void load(XdrMessage msg, byte[] resData) {
		Xdr.decode(msg, resData);
	}
}
