/*
 * Holds a private copy of the key bytes, so later changes to the caller's array do not alter the
 * key; getBytes returns the internal array itself.
 */
package de.galnonia.colorized.cipher.rc4;

/**
 * Trivial key wrapper.
 */
final class Key {
    private final byte[] bytes;

    Key(final byte[] bytes) {
        final int len = bytes.length;
        this.bytes = new byte[len];
        System.arraycopy(bytes, 0, this.bytes, 0, len);
    }

    public final byte[] getBytes() {
        return bytes;
    }
}
