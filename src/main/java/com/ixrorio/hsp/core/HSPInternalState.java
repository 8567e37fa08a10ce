/*
 * Internal mashup state kept in a volatile static; HSPCore sets HSP_STATE_MASHUP_ONLINE once the
 * session connection opens.
 */
package com.ixrorio.hsp.core;

/**
 * The SDK's internal state; HSP_STATE_MASHUP_ONLINE once a mashup connection is open.
 */
public enum HSPInternalState {
	HSP_STATE_INIT, HSP_STATE_MASHUP_ONLINE;

	private static volatile HSPInternalState sCurrentState = HSP_STATE_INIT;

	public static void setCurrentStateWithUnlock(HSPInternalState state) {
		sCurrentState = state;
	}
}
