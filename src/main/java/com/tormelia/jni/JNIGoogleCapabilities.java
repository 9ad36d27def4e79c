/*
 * Capabilities subclass that reports the store name and builds a store page link by appending the
 * package name as the id query value.
 */
package com.tormelia.jni;

public class JNIGoogleCapabilities extends JNICapabilities {
	public JNIGoogleCapabilities(boolean supportsGL2) {
		super(supportsGL2);
	}

	@Override
	public String getMarketName() { return "Google"; }

	@Override
	public String getMarketURL(String packageName) { return "https://play.google.com/store/apps/details?id=" + packageName; }
}
