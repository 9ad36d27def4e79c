package com.tormelia.iab;

/**
 * Thrown when a billing query fails; its message is the result's.
 */
public class IabException extends Exception {
	public IabException(IabResult result) {
		super(result.getMessage());
	}
}
