package com.lordalin.chinchon.billing;

/**
 * The result of an in-app billing operation: the billing service's response code (0 is success) or one of the
 * helper's own negative codes, with a message.
 */
public class IabResult {
	private int mResponse;
	private String mMessage;

	IabResult(int pResponse, String pMessage) {
		mResponse = pResponse;
		mMessage = pMessage;
	}

	public int getResponse() {
		return mResponse;
	}

	public boolean isSuccess() {
		return mResponse == IabHelper.BILLING_RESPONSE_RESULT_OK;
	}

	public boolean isFailure() {
		return !isSuccess();
	}

	@Override
	public String toString() {
		return "IabResult: " + mMessage + " (response: " + mResponse + ")";
	}
}
