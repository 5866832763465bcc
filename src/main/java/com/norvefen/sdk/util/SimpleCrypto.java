/*
 * Encrypts and decrypts text with AES under a key derived from a seed string, carrying the
 * ciphertext as single-line Base64; decrypting needs the same seed.
 */
package com.norvefen.sdk.util;

import android.util.Base64;

import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 以种子派生的AES密钥加解密，结果为单行Base64
 */
public class SimpleCrypto {

	public static String encrypt(String seed, String cleartext) throws Exception {
		byte[] result = cipher(seed, Cipher.ENCRYPT_MODE).doFinal(cleartext.getBytes("UTF-8"));
		return Base64.encodeToString(result, Base64.NO_WRAP);
	}

	public static String decrypt(String seed, String encrypted) throws Exception {
		byte[] result = cipher(seed, Cipher.DECRYPT_MODE).doFinal(Base64.decode(encrypted, Base64.NO_WRAP));
		return new String(result, "UTF-8");
	}

	private static Cipher cipher(String seed, int mode) throws Exception {
		// The first 16 bytes of the seed's SHA-256 digest give an AES-128 key for a seed of any
		// length.
		byte[] key = Arrays.copyOf(MessageDigest.getInstance("SHA-256").digest(seed.getBytes("UTF-8")), 16);
		// PKCS5 padding rounds up to 16-byte blocks, so 5 bytes of text become 16 bytes, or 24
		// Base64 characters.
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(mode, new SecretKeySpec(key, "AES"));
		return cipher;
	}
}
