/*
 * Byte-wise stream cipher around an Rc4State. For each byte, core.generate produces a keystream
 * from a shift register and the byte is XORed with keystream[0]. The register then shifts left by
 * one and takes a feedback byte at its end: the input byte in the encrypting branch, the output
 * byte in the decrypting branch. init always selects the encrypting branch.
 */
package de.galnonia.colorized.cipher.rc4;

final class FeedbackCipher {
    private boolean decrypting;
    private Rc4State core = null;

    private final int blockSize;
    private final byte[] initialState;

    private final byte[] register;
    private final byte[] keystream;

    FeedbackCipher(final Rc4State core) {
        this.core = core;
        // Fixed at 1, which is the block size ByteCipher requires.
        blockSize = 1; // Encrypt bytes

        // All three buffers have the Rc4 state size; initialState is never written after
        // allocation and is copied into register on every reset.
        initialState = new byte[Rc4State.getStateSize()];
        register = new byte[Rc4State.getStateSize()];
        keystream = new byte[Rc4State.getStateSize()];
    }

    public final int getBlockSize() {
        return blockSize;
    }

    final void init(final Key key) {
        decrypting = false;
        // reset runs before core.init, so the register restarts from initialState for each new
        // key.
        reset();
        core.init(key);
    }

    final int process(final byte[] in, final byte[] out) {
        if (decrypting) {
            if (blockSize > in.length) {
                throw new CipherException("input buffer too short");
            }
            if (blockSize > out.length) {
                throw new CipherException("output buffer too short");
            }
            core.generate(register, keystream);

            for (int i = 0; i < blockSize; i++) {
                out[i] = (byte) (keystream[i] ^ in[i]);
            }
            // With blockSize 1 and state size n, bytes 1..n-1 move to 0..n-2, and the next copy
            // puts the new byte at n-1.
            System.arraycopy(register, blockSize, register, 0, register.length
                    - blockSize);
            System.arraycopy(out, 0, register, register.length - blockSize,
                    blockSize);
        } else {
            if (blockSize > in.length) {
                throw new CipherException("input buffer too short");
            }
            if (blockSize > out.length) {
                throw new CipherException("output buffer too short");
            }
            core.generate(register, keystream);
            System.arraycopy(register, blockSize, register, 0, register.length
                    - blockSize);
            // The register takes the input byte before the output is computed; the XOR below reads
            // only keystream and in, so this order does not change the result.
            System.arraycopy(in, 0, register, register.length - blockSize,
                    blockSize);
            for (int i = 0; i < blockSize; i++) {
                out[i] = (byte) (keystream[i] ^ in[i]);
            }
        }

        return blockSize;
    }

    final void reset() {
        System.arraycopy(initialState, 0, register, 0, initialState.length);
        core.reset();
    }

}
