/*
 * InputStream that passes each byte read from the wrapped source through an RC4-keyed ByteCipher,
 * which the constructor creates and initializes with the given key bytes. Only single-byte read is
 * overridden, so bulk reads fall back to InputStream's default loop over read().
 */
package de.galnonia.colorized.cipher.rc4;

import java.io.IOException;
import java.io.InputStream;

/**
 * A stream that XORs data with a generated key stream.
 */
public final class DecryptingInputStream extends InputStream {

    private final ByteCipher cipher;
    private final InputStream source;

    public DecryptingInputStream(final byte[] keyBytes,
            final InputStream source) {
        cipher = new ByteCipher(new FeedbackCipher(new Rc4State()));
        cipher.init(new Key(keyBytes));

        this.source = source;
    }

    @Override
    public final void close() throws IOException {
        super.close();
        cipher.reset();
        source.close();
    }

    @Override
    public final int read() throws IOException {
        final int result = source.read();
        // Masking with 255 turns the signed transformed byte back into 0..255, which keeps -1
        // reserved for end of stream.
        return result != -1 ? cipher.transform((byte) result) & 255 : -1;
    }

}
