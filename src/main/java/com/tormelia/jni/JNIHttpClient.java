package com.tormelia.jni;

/**
 * Handed to the engine by JNIFactory.createHttpClient.
 */
public class JNIHttpClient {
}
