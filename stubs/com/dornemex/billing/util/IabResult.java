/*
 * STAND-IN for in-app billing (not the real billing library): the answer of a billing call.
 * A response of 0 is success; any other value is a failure.
 */
package com.dornemex.billing.util;

public class IabResult {
	public static final int OK = 0;
	public static final int USER_CANCELED = 1;

	private final int mResponse;
	private final String mMessage;

	public IabResult(int response, String message) {
		mResponse = response;
		mMessage = message;
	}

	public boolean isSuccess() {
		return mResponse == OK;
	}

	public boolean isFailure() {
		return !isSuccess();
	}

	@Override
	public String toString() {
		return "IabResult: " + mMessage + " (response " + mResponse + ")";
	}
}
