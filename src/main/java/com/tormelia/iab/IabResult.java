package com.tormelia.iab;

/**
 * The outcome of a billing operation: a billing response code (0 is success) and a message.
 */
public class IabResult {
	private final int _response;
	private final String _message;

	public IabResult(int response, String message) {
		_response = response;
		_message = message + " (response: " + response + ")";
	}

	public String getMessage() { return _message; }
	public boolean isSuccess() { return _response == IabHelper.BILLING_RESPONSE_RESULT_OK; }

	@Override
	public String toString() { return "IabResult: " + _message; }
}
