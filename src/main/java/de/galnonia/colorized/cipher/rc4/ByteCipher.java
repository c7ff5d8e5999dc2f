/*
 * Adapter that runs a FeedbackCipher one byte at a time; the constructor rejects any cipher whose
 * block size is not 1.
 */
package de.galnonia.colorized.cipher.rc4;

/**
 * Facility for encoding/decoding byte streams.
 */
final class ByteCipher {

    private final byte[] oneByte = new byte[1];
    private final FeedbackCipher cipher;

    ByteCipher(final FeedbackCipher cipher) {
        if (cipher.getBlockSize() != 1) {
            throw new IllegalArgumentException("block cipher block size != 1.");
        }
        this.cipher = cipher;
    }

    final void init(final Key key) {
        cipher.init(key);
    }

    final void reset() {
        cipher.reset();
    }

    /**
     * One buffer serves as both input and output for process, so each call overwrites it and an
     * instance cannot be used from two threads at once.
     */
    final byte transform(final byte b) {
        oneByte[0] = b;
        cipher.process(oneByte, oneByte);
        return oneByte[0];
    }

}
