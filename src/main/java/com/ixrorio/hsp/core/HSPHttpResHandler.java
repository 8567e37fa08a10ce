/*
 * Callback for HSPHttpClient; statusCode stays 0 when the request failed before any answer.
 */
package com.ixrorio.hsp.core;

import com.ixrorio.hsp.HSPResult;

/**
 * Receives the answer of an HTTP request: its result, HTTP status and body (or decoded image).
 */
public interface HSPHttpResHandler {
	void onReceive(Object context, HSPResult result, int statusCode, Object param);
}
