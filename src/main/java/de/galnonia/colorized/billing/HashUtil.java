/*
 * Derives device-bound tokens from ids, builds padded random strings, xors bytes with a resource
 * string, and checks signed purchase JSON. Tokens are the MD5 of an id plus the device id from
 * ImageCache, written in base 36. buildPadding places each token behind random filler and fills
 * the result to at least 1500 chars. Purchase checks need a set order of calls: generateNonce
 * records a nonce in a shared static set, and verifyPurchases accepts a response only if its nonce
 * is in that set, removing it after a full parse. The verification key is rebuilt on each call by
 * decodeKey, which xors the embedded parts with the support_url resource.
 */
package de.galnonia.colorized.billing;

import android.content.Context;
import android.text.TextUtils;

import de.galnonia.colorized.R;
import de.galnonia.colorized.billing.security.BillingException;
import de.galnonia.colorized.billing.security.Encoder;
import de.galnonia.colorized.trial.ImageCache;

import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * HashUtil is used for string hashes, nonces and purchase verification
 */
public final class HashUtil {

	/**
	 * Non-cryptographic generator used only for filler characters; tokens and nonces never depend
	 * on it.
	 */
	private static final Random random = new Random();
	/**
	 * Holds the letters from a up to but not including z, then the ten digits. Because the digits
	 * come last, appendRandomChars can leave them out by shrinking the index range by ten.
	 */
	private static final List alphabet = buildAlphabet();

	/**
	 * Source of nonces, kept separate from the filler generator.
	 */
	private static final SecureRandom secureRandom = new SecureRandom();

	/**
	 * Passed as one varargs array to decodeKey to rebuild the key that verifyPurchases checks
	 * signatures with.
	 */
	private static final String[] encodedParts = {
			"JT09MnNFbj03FxseGh9HIFYYVy4kfyYp", "LG4uLSUjVygpJCgwKAI/bCklMTFTWnw2Hyg0FjREYi06By8a",
			"IXwmCyhBEQogQAdYL1slCAwyPVYyJCQ2bm", "FWGzYFBFtCGX0vHCQTDyZAMh4EYxU+KRU2Jz43GAZYMkdZA",
			"yMOHwNZHhsFHBkBQRsXBQIuLzhTbzADXH0uQRwaLQ4vOyMBCTxEHj42NhhodhsCD0kGCCYnWkgtHgIkK3",
			"dbWRtgAFwKBTZbPAhKJAdWGlssJEQyY2xlSh5E", "CiAdDE8pIj0+Oxx2GiMqSRcaIhQXIAY8AkIDIyFDJ",
			"x4CKVtDWD0SFTQgIB9FAl8iPTg0XShEXxkMRSI2IV0hWAge",
			"LgQuZiI4ETQLHmM0HUlAPzQ/SQQ2KgsaFGAyHTdjFlkuJy1eHCIuFB0OMGAKRg",
			"IhVFlFFzkCOFwaM2UPCQ4yDjIbUixGYRVbHSgeQiBZVkJePSd1Xw1FIUN4QgUWOhkJCDVlMVkpBgtR",
			"Xw8cQn4oKiUjLis",
	};

	/**
	 * Holds nonces that were issued but not yet used. A response passes only if its nonce is here,
	 * and a successful verifyPurchases removes it, so the same data then returns null unless that
	 * nonce is issued again.
	 */
	private static HashSet<Long> usedNonces = new HashSet<>();

	/**
	 * Calculate a short hash value for a given id
	 *
	 * @param digest Digest, which is used
	 * @param id     ID to calculate the token for
	 * @param key    String-Key, which is added to the ID
	 * @return Returns the hash token
	 */
	private static String hashToken(MessageDigest digest, String id, String key) {

		// Clears any input left on the digest instance by an earlier update, because one instance
		// is reused for every id in a loop.
		digest.reset();
		String idToTokenize = id + key;

		// build 36 radix
		BigInteger bigInt = new BigInteger(1, digest.digest(idToTokenize.getBytes()));
		// Signum 1 reads the digest bytes as a non-negative number, so the token has no minus
		// sign. Leading zero bytes vanish, so token length varies. Example: the bytes 0x01 0x00
		// give 256, which is '74' in base 36 (7*36+4).
		return bigInt.toString(36);
	}

	/**
	 * Create hash value for every ID
	 *
	 * @param uniqueIds Array with the unique IDs
	 * @return Map, which assigns every ID a token
	 */
	static Map<String, String> digestEach(String... uniqueIds) {
		// The map stays empty when uniqueIds is null or MD5 is unavailable, so a caller looking up
		// an id gets null rather than an exception.
		HashMap<String, String> tokenMap = new HashMap<>();
		if (uniqueIds != null) {
			try {
				MessageDigest md = MessageDigest.getInstance("MD5");

				ImageCache imageCache = ImageCache.getInstance();
				// The device id salts every token, so the same id yields different tokens on
				// devices with different ids.
				String deviceId = imageCache.getDeviceId();

				for (String id : uniqueIds) {
					// A duplicate id overwrites its entry with the same token, so the map has one
					// key per distinct id.
					tokenMap.put(id, hashToken(md, id, deviceId));
				}
			} catch (NoSuchAlgorithmException e) {
			}
		}
		return tokenMap;
	}

	/**
	 * Create the padding for the image identified token
	 *
	 * @param imageIdentifiers Array with image identifier, which are used to tokenize
	 * @return Returns the result
	 */
	static String buildPadding(Iterable<String> imageIdentifiers) {

		StringBuilder paddedString = new StringBuilder();
		if (imageIdentifiers != null) {
			ImageCache imageCache = ImageCache.getInstance();
			String deviceId = imageCache.getDeviceId();

			try {
				MessageDigest md = MessageDigest.getInstance("MD5");
				for (String id : imageIdentifiers) {
					String token = hashToken(md, id, deviceId);

					// random filler before each token
					appendRandomChars(paddedString, 5, 27, true);
					// Each token follows 5 to 26 random chars (maxLen 27 is exclusive), so tokens
					// sit at varying offsets.
					paddedString.append(token);
				}
			} catch (NoSuchAlgorithmException e) {
			}
		}

		// padding up to 1500 chars if less filled
		while (paddedString.length() < 1500) {
			// The fill may use digits. Content already at or over 1500 chars is kept as it is and
			// never cut.
			paddedString.append(alphabet.get(random.nextInt(alphabet.size())));
		}

		return paddedString.toString();
	}

	/**
	 * Append random chars to a string builder
	 *
	 * @param paddedString String builder to append to
	 * @param minLen Min length (inclusive)
	 * @param maxLen Max length (exclusive)
	 * @param numberAddable If digits may be used
	 */
	public static void appendRandomChars(StringBuilder paddedString, int minLen, int maxLen, boolean numberAddable) {

		// Initialize Random-Len
		int len = minLen + random.nextInt(maxLen - minLen);
		// len falls between minLen and maxLen-1. maxLen must exceed minLen, or Random.nextInt
		// throws IllegalArgumentException. When numberAddable is false, the index range drops the
		// last ten entries, which are the digits.
		int len2 = (numberAddable) ? alphabet.size() : (alphabet.size() - 10);

		for (int i = 0; i < len; i++) {
			paddedString.append(alphabet.get(random.nextInt(len2)));
		}
	}

	static String digest(String uniqueId) {
		// Returns null when MD5 is unavailable, because the map is then empty.
		Map<String, String> tokenMap = digestEach(uniqueId);
		return tokenMap.get(uniqueId);
	}

	/**
	 * Build the alphabet for the padding
	 *
	 * @return Returns the alphabet as list
	 */
	private static List buildAlphabet() {
		List list = new ArrayList<>();
		for (char c = 'a'; c < 'z'; c = (char) (c + 1)) {
			list.add(c);
		}
		for (char c = '0'; c <= '9'; c = (char) (c + 1)) {
			list.add(c);
		}
		return list;
	}

	/**
	 * Repeating the key to length of data
	 *
	 * @param data Data array
	 * @param key  Key array with arbitrary length
	 * @return Returns the binary result
	 */
	private static byte[] xor(final byte[] data, byte[] key) {
		final byte[] result = new byte[data.length];
		for (int i = 0; i < data.length; i++) {
			// The key repeats cyclically: with a 3-byte key, data bytes 0 to 4 use key bytes
			// 0,1,2,0,1. An empty key makes i % 0 throw ArithmeticException unless the data is
			// also empty. Applying xor twice with the same key restores the data.
			result[i] = (byte) (data[i] ^ key[i % key.length]);
		}
		return result;
	}

	/**
	 * Xor the data with a key from the resources.
	 * The result is a Xor operation of the support URL and the data.
	 *
	 * @param context Current context
	 * @param data    Data to xor
	 * @return Returns the xored bytes
	 */
	static byte[] xorWithSupportUrl(Context context, String data) {
		//noinspection ConstantConditions
		final String supportUrl = context.getResources().getString(R.string.support_url);
		// Both key and data are encoded with the platform default charset, so the result depends
		// on that charset.
		final byte[] key = supportUrl.getBytes();
		final byte[] bytes = data.getBytes();
		return xor(bytes, key);
	}

	/**
	 * Generate a nonce. A nonce is a long pseudo-random number, which
	 * protects against replay attacks
	 *
	 * @return Nonce number
	 */
	public static long generateNonce() {
		long nonce = secureRandom.nextLong();
		// The nonce is recorded before it is returned, so verifyPurchases can accept a response
		// that carries it. A repeated value stays a single entry.
		usedNonces.add(nonce);
		return nonce;
	}

	/**
	 * Decode the encoded application's public key.
	 *
	 * @param encodedPublicKey Encoded public key
	 * @return Returns the public key
	 */
	private static PublicKey parsePublicKey(String encodedPublicKey) {
		try {
			// The decoded bytes must form an X.509 encoded key. A malformed key surfaces as
			// IllegalArgumentException, and a missing RSA provider as RuntimeException.
			byte[] decodedKey = Encoder.decode(encodedPublicKey);
			KeyFactory keyFactory = KeyFactory.getInstance("RSA");
			return keyFactory.generatePublic(new X509EncodedKeySpec(decodedKey));
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException(e);
		} catch (InvalidKeySpecException e) {
			throw new IllegalArgumentException(e);
		} catch (BillingException e) {
			throw new IllegalArgumentException(e);
		}
	}

	/**
	 * Remove the nonce again from the set
	 *
	 * @param nonce Nonce long value, to be removed
	 */
	public static void removeNonce(long nonce) {
		usedNonces.remove(nonce);
	}

	/**
	 * Security-based method to verify a signature of the signed purchase
	 *
	 * @param publicKey       Public key to verify with
	 * @param signedData      Signed Data
	 * @param base64Signature The encoded data signature
	 * @return Returns, if the signature is correct for the signed data
	 */
	private static boolean verifySignature(PublicKey publicKey, String signedData, String base64Signature) {
		try {
			// Any failure, including a signature that Encoder cannot decode, yields false rather
			// than an exception, so callers treat errors as a bad signature.
			Signature sig = Signature.getInstance("SHA1withRSA");
			sig.initVerify(publicKey);
			// The text is hashed as platform-default-charset bytes, so it must be exactly the
			// string that was signed.
			sig.update(signedData.getBytes());
			return sig.verify(Encoder.decode(base64Signature));
		} catch (NoSuchAlgorithmException | InvalidKeyException | SignatureException | BillingException e) {
		}
		return false;
	}

	/**
	 * Security-based method to parse a JSON string and verify it's integrity.
	 *
	 * @param context      Abstract context to access resources
	 * @param signedData   Json-String signature data
	 * @param signedSignature Encoded signature of the signature data
	 * @return Returns null in the error case. Otherwise a list of the purchases, which have been acknowledged.
	 */
	public static ArrayList<PurchaseData> verifyPurchases(Context context, String signedData, String signedSignature) {
		if (signedData == null) {
			return null;
		}
		// verified stays false when the signature is empty. Parsing still goes on, but PURCHASED
		// orders are dropped further down.
		boolean verified = false;
		if (!TextUtils.isEmpty(signedSignature)) {
			// The key is decoded and parsed on every call, and parsePublicKey may throw
			// IllegalArgumentException out of this method.
			PublicKey key = parsePublicKey(decodeKey(context, encodedParts));
			verified = verifySignature(key, signedData, signedSignature);
			if (!verified) {
				return null;
			}
		}

		JSONObject json;
		long nonce;
		JSONArray orders;
		int numTransactions;
		try {
			json = new JSONObject(signedData);
			// A missing nonce reads as 0, which passes the set check only if 0 was issued.
			nonce = json.optLong("nonce");
			orders = json.optJSONArray("orders");
			numTransactions = 0;
			if (orders != null) {
				// Absent orders mean zero transactions, which gives an empty list.
				numTransactions = orders.length();
			}
		} catch (JSONException e) {
			return null;
		}
		// This check runs after the outer parse and before any order is read. An unknown nonce
		// returns null and leaves the set unchanged.
		if (!usedNonces.contains(nonce)) {
			return null;
		}

		ArrayList<PurchaseData> purchases = new ArrayList<>();
		try {
			for (int i = 0; i < numTransactions; i++) {
				JSONObject jElement = orders.getJSONObject(i);
				int response = jElement.getInt("purchaseState");
				PurchaseState purchaseState = PurchaseState.fromOrdinal(response);
				String productId = jElement.getString("productId");
				long purchaseTime = jElement.getLong("purchaseTime");
				// orderId defaults to an empty string, and developerPayload and notificationId to
				// null. A missing productId, purchaseState or purchaseTime makes the whole batch
				// return null.
				String orderId = jElement.optString("orderId", "");
				String notificationId = null;
				if (jElement.has("notificationId")) {
					notificationId = jElement.getString("notificationId");
				}

				String developerPayload = jElement.optString("developerPayload", null);

				// Purchased items are only added if the signature was verified
				if (purchaseState != PurchaseState.PURCHASED || verified) {
					//noinspection UnnecessaryLocalVariable
					PurchaseData purchaseData = new PurchaseData(purchaseState, notificationId, productId, orderId, purchaseTime, developerPayload);
					// Orders in any state other than PURCHASED are kept even when no signature was
					// checked.
					purchases.add(purchaseData);
				}
			}
		} catch (JSONException e) {
			return null;
		}

		// The nonce is used up only after every order has parsed, so a failed parse leaves it
		// valid for a retry.
		removeNonce(nonce);
		return purchases;
	}

	/**
	 * Decode the public key string parts into a xored (converted) key
	 *
	 * @param context Current context
	 * @param parts Parts to decode. Xor Result could be an UTF-8 String
	 * @return Returns the key value
	 */
	public static String decodeKey(Context context, String... parts) {

		// The xor key is the same support_url bytes that xorWithSupportUrl uses, and the string is
		// built with the platform default charset.
		final byte[] decoded = Encoder.decode(parts);
		//noinspection ConstantConditions
		final byte[] key = context.getResources().getString(R.string.support_url).getBytes();
		return new String(xor(decoded, key));
	}
}
