/*
 * Forwards each of its three public calls unchanged to a matching static native method and returns
 * the native result as is, so all the real work happens in native code.
 */
package com.dradalia.camerafi;

public class VLicense {

	public String authenticate(char[] buffer, int activationKey) {
    	return nativeauthentification(buffer, activationKey);
    }

	public int encrypt(String passphrase, int activationKey, byte[] buffer) {
    	return nativeencrypt(passphrase, activationKey, buffer);
    }

	public int encryptSize (int activationKey) {
    	return nativeencryptSize(activationKey);
    }

	private static final native String nativeauthentification(char[] buffer, int activationKey);
    private static final native int nativeencrypt(String passphrase, int activationKey, byte[] buffer);
    private static final native int nativeencryptSize (int activationKey);
}
