/*
 * Converts between strings and UTF-8 bytes for packet fields, mapping null input and encoding
 * failures to simple fallback values.
 */
package com.client.sdk.api.util;

import java.io.UnsupportedEncodingException;

public final class StringCodec 
{
	private static String charset = "utf-8";

	/**
	 * Null input gives null; an encoding failure prints the trace and gives an empty string.
	 */
	public static String decode(final byte[] bytes) {
		String str = null;
		try {
			if (bytes != null)
				str = new String(bytes, charset);
			else
				return null;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return "";
		}
		return str;
	}

	/**
	 * start and length index into bytes, and the String constructor throws if they run past its
	 * end.
	 */
	public static String decodeRange(final byte[] bytes, final int start,
			final int length) {
		String str = null;
		try {
			if (bytes != null)
				str = new String(bytes, start, length, charset);
			else
				return null;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return "";
		}
		return str;
	}

	/**
	 * Null becomes an empty array rather than null; the result is null only if the charset lookup
	 * fails.
	 */
	public static byte[] encode(String str) {
		if (str == null)
			str = "";
		byte[] b = null;
		try {
			b = str.getBytes(charset);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return b;
	}

	public static String nullToEmpty(String str) {
		return str == null ? "" : str;
	}
}
