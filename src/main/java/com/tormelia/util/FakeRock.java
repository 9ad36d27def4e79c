package com.tormelia.util;

/**
 * The app's public licensing key, which store purchases and expansion downloads are checked against.
 */
public class FakeRock {
	public static String getB64Key() {
		return "YOUR_BASE64_PUBLIC_KEY";
	}
}
