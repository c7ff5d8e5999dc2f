/*
 * Unchecked exception that FeedbackCipher throws when an input or output buffer is shorter than
 * its block size.
 */
package de.galnonia.colorized.cipher.rc4;

/**
 * Indicate cipher-related exceptions.
 */
final class CipherException extends RuntimeException {
    CipherException(final String x) {
        super(x);
    }
}
