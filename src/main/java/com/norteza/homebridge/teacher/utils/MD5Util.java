/*
 * Hashes a string's UTF-8 bytes with MD5 into 32 uppercase hex digits and wraps any checked
 * exception as a RuntimeException.
 */
package com.norteza.homebridge.teacher.utils;

import java.security.MessageDigest;

public class MD5Util {
	/**
	 * 32位大写十六进制MD5（UTF-8）
	 */
	public static String MD5(String s) {
		try {
			byte[] md = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : md)
				sb.append(String.format("%02X", b & 0xff));
			return sb.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
