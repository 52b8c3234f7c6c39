/*
 * Delegates to java.util.Base64: decode uses the MIME decoder, and both encode methods use the
 * basic encoder without line breaks, the ranged one on a copy of data[off, off+len).
 */
package com.demo.YoutubeDownloader.util;

import java.util.Arrays;

/**
 * Standard Base64. Decoding skips characters outside the Base64 alphabet.
 */
public class Base64 {

	public static byte[] decode(String data) {
		return java.util.Base64.getMimeDecoder().decode(data);
	}

	public static byte[] encode(byte[] data) {
		return java.util.Base64.getEncoder().encode(data);
	}

	public static byte[] encode(byte[] data, int off, int len) {
		return java.util.Base64.getEncoder().encode(Arrays.copyOfRange(data, off, off + len));
	}
}
