/*
 * Public SDK state; HSPCore sets it online only after a full login.
 */
package com.ixrorio.hsp;

/**
 * State of the SDK: HSP_STATE_INIT until a login succeeds.
 */
public enum HSPState {
	HSP_STATE_INIT, HSP_STATE_ONLINE
}
