/*
 * Unchecked billing failure. HashUtil catches it from Encoder and maps it to
 * IllegalArgumentException for keys and to false for signatures.
 */
package de.galnonia.colorized.billing.security;

/**
 * Exception, which is thrown in billing-based operations
 */
public final class BillingException extends RuntimeException {

	/**
	 * Default-Constructor
	 */
	public BillingException() {
	}

	/**
	 * Constructor, which takes a message
	 *
	 * @param message Message
	 */
	public BillingException(String message) {
		super(message);
	}
}
