/*
 * Converts between raw bytes and Base64 text for the billing code. Encoding yields one line with
 * no breaks. Decoding first concatenates its parts in order, so a value kept as several pieces
 * decodes exactly as the whole string would, and malformed text surfaces as a BillingException.
 */
package de.galnonia.colorized.billing.security;

import android.util.Base64;

/**
 * Base64 coding of the signatures, keys and stored values used by the billing code.
 */
public final class Encoder {

	/**
	 * @param data Bytes to encode
	 * @return Returns the Base64 text, without line breaks
	 */
	public static String encode(byte[] data) {
		return Base64.encodeToString(data, Base64.NO_WRAP);
	}

	/**
	 * Decode the joined parts
	 *
	 * @param parts Parts of one Base64 text
	 * @return Returns the decoded bytes
	 * @throws BillingException if the joined parts are no Base64 text
	 */
	public static byte[] decode(String... parts) {
		StringBuilder joined = new StringBuilder();
		for (String part : parts) {
			joined.append(part);
		}
		try {
			return Base64.decode(joined.toString(), Base64.DEFAULT);
		} catch (IllegalArgumentException e) {
			throw new BillingException(e.getMessage());
		}
	}
}
