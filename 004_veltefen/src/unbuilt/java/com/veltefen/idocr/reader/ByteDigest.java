package com.veltefen.idocr.reader;

/**
 * Compute hash
 */
public class ByteDigest {

    /**
     * Intermediate buffer for hash
     */
    public byte[] buffer = new byte[64];
    /**
     * Number of bytes used in the buffer
     */
    public int bufferLength;
    /**
     * Own hash state
     */
    public byte[] state;

    /**
     * Full calculated blocks
     */
    public int blockCount;

    public ByteDigest() {
        state = (byte[]) DigestUtil.IV.clone();
        blockCount = 0;
    }

    /**
     * Update buffer with data (bytes)
     *
     * @param payload    bytes, to be hashed
     * @param payloadoff offset in array, where data is started
     * @param length     size of data
     */
    public void update(byte[] payload, int payloadoff, int length) {
        int togo = 64 - bufferLength;
        if (togo < length) {
            System.arraycopy(payload, payloadoff, buffer, bufferLength, togo);
            length -= togo;
            payloadoff += togo;
            flushBuffer();
            while (length > 64) {
                System.arraycopy(payload, payloadoff, buffer, 0, 64);
                length -= 64;
                payloadoff += 64;
                flushBuffer();
            }
        }
        System.arraycopy(payload, payloadoff, buffer, bufferLength, length);
        bufferLength += length;
    }

    /**
     * Finalize the hash and write it into the given array
     *
     * @param in      buffer receiving the hash
     * @param inOff   offset in buffer (the hash is always written at index 0)
     * @return length of a hash
     */
    public int writeDigest(byte[] in, int inOff) {
        byte[] hash = finish();
        System.arraycopy(hash, 0, in, 0, hash.length);
        return 32;
    }

    /**
     * @param value value
     * @return hash from value as hex
     */
    public static String digestToHex(final byte[] value) {
        byte[] hash = new byte[32];
        ByteDigest instance = new ByteDigest();
        instance.update(value, 0, value.length);
        instance.writeDigest(hash, 0);
        return HexUtil.toHex(hash);
    }

    /**
     * Handle data in buffer
     */
    public final void flushBuffer() {
        byte[] d = new byte[64];
        for (int i = 0; i < 64; i += 64) {
            System.arraycopy(buffer, i, d, 0, d.length);
            compressBlock(d);
        }
        bufferLength = 0;
    }

    public final void compressBlock(byte[] block) {
        byte[] newState = DigestUtil.compress(state, block);
        System.arraycopy(newState, 0, state, 0, state.length);
        blockCount++;
    }

    /**
     * Finalize hash calculation
     *
     * @return finalized hash
     */
    public final byte[] finish() {
        byte[] s = new byte[64];
        byte[] d = new byte[bufferLength];
        System.arraycopy(buffer, 0, d, 0, d.length);
        byte[] p = DigestUtil.pad(d, blockCount);
        for (int i = 0; i < p.length; i += 64) {
            System.arraycopy(p, i, s, 0, s.length);
            compressBlock(s);
        }
        return state;
    }
}
