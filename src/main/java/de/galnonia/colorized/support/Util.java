/*
 * Static helpers: packing longs big-endian into the byte key used for asset decryption, copying an
 * int array into a longer one, a blank test that treats null and whitespace-only strings alike,
 * and int parsing with a fallback.
 */
package de.galnonia.colorized.support;

import java.nio.ByteBuffer;

public final class Util {

	static byte[] longsAsBytes() {
		// Placeholder key material for decrypting the bundled assets.
		long[] longKeys = { 0L, 0L, 0L, 0L };

		ByteBuffer bb = ByteBuffer.allocate(longKeys.length * 8);
		for (long l : longKeys) {
			bb.putLong(l);
		}
		return bb.array();
	}

	public static int[] growArray(int[] arr, int increase, String name) {
		String message = "Growing " + name + " arr from "
				+ arr.length + " to " + (arr.length + increase);
		int[] newarr = new int[arr.length + increase];
		System.arraycopy(arr, 0, newarr, 0, arr.length);
		return newarr;
	}

	public static boolean isBlank(String str) {
		boolean res = true;
		if (str != null) {
			for (int i = 0, len = str.length(); (i < len) && (res); i++) {
				res = res && (Character.isWhitespace(str.charAt(i)));
			}
		}
		return res;
	}

	/**
	 * Trims first, so " 42 " gives 42; blank, non-numeric or out-of-range text returns defVal.
	 */
	public static Integer parseIntOr(String str, Integer defVal) {
		Integer res = defVal;
		if (!isBlank(str)) {
			try {
				res = Integer.parseInt(str.trim());
			} catch (NumberFormatException nfex) {
			}
		}
		return res;
	}
}
