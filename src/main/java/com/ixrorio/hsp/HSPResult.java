/*
 * Immutable result passed to every callback. Success depends on the code alone, whatever the
 * domain, so getResult("HTTP", 0) also counts as success.
 */
package com.ixrorio.hsp;

/**
 * Result of an HSP call: the domain that answered, a code (0 is success) and a message.
 */
public final class HSPResult {
	private final String mDomain;
	private final int mCode;
	private final String mMessage;

	private HSPResult(String domain, int code, String message) {
		mDomain = domain;
		mCode = code;
		mMessage = message;
	}

	public static HSPResult getResult(String domain, int code) {
		// This overload gives an empty message, never null.
		return new HSPResult(domain, code, "");
	}

	public static HSPResult getResult(String domain, int code, String message) {
		return new HSPResult(domain, code, message);
	}

	public static HSPResult getSuccessResult(String domain) {
		return new HSPResult(domain, 0, "success");
	}

	public boolean isSuccess() {
		return mCode == 0;
	}

	public int getCode() {
		return mCode;
	}

	@Override
	public String toString() {
		return "HSPResult [domain=" + mDomain + ", code=" + mCode + ", message=" + mMessage + "]";
	}
}
