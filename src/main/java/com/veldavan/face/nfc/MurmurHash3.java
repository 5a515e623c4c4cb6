package com.veldavan.face.nfc;

/**
 * MurmurHash3 x86 32 位哈希，由 commons-codec 计算
 */
public class MurmurHash3 {

    public static int murmurhash3x8632(byte[] data, int offset, int len, int seed) {
        return org.apache.commons.codec.digest.MurmurHash3.hash32x86(data, offset, len, seed);
    }
}
