/*
 * Supplies the key stream for the outline asset cipher and reports a state size of one. init and
 * reset keep no state. generate overwrites every byte of the keystream buffer without reading the
 * key or the register, so its output never depends on either.
 */
package de.galnonia.colorized.cipher.rc4;

import java.util.Arrays;

/**
 * Stand-in for the cipher core of the outline assets: the real key schedule is not part of this
 * build, so the key stream is all zero and the bundled outlines ship as plain SVG.
 */
final class Rc4State {

    private static final int STATE_SIZE = 1;

    static int getStateSize() {
        return STATE_SIZE;
    }

    final void init(final Key key) {
        // no key schedule in the stand-in
    }

    /**
     * Writes the next key stream bytes; here they are always zero.
     */
    final void generate(final byte[] register, final byte[] keystream) {
        Arrays.fill(keystream, (byte) 0);
    }

    final void reset() {
        // nothing to reset
    }
}
