/*
 * Provides static helpers that 3DES-encrypt text into a hex string, hash a string with SHA-256,
 * and build random lowercase alphanumeric strings.
 */
package com.veltefen.idocr.travel;

import com.veltefen.idocr.comm.HexUtils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class CryptoUtils {
    /**
     * 3DES加密
     *
     * @param key     十六进制密钥
     * @param text    明文
     * @return String 密文的十六进制字符串，失败返回null
     */
    public static String encryptDesEde(String key, String text) {
        try {
            // The key arrives as hex and is decoded to raw bytes. Any exception, such as a key of
            // the wrong length or a provider that lacks this transformation, ends in the catch and
            // gives null.
            SecretKeySpec spec = new SecretKeySpec(HexUtils.hexToBytes(key), "DESede");
            Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS7Padding");
            cipher.init(Cipher.ENCRYPT_MODE, spec);

            // The plaintext is encoded as UTF-8 before encryption.
            byte[] encrypted = cipher.doFinal(text.getBytes("UTF-8"));
            return HexUtils.bytesToHex(encrypted);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * @param data 需要hash的字符串
     * @return 返回解码后的byte  32位的hash
     * @Description: SHA256算法 hash
     */
    public static byte[] sha256(String data) {
        MessageDigest digest = null;
        try {
            digest = MessageDigest.getInstance("SHA-256");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        digest.reset();
        // String.getBytes() with no argument uses the platform default charset, so the hash
        // depends on that charset for non-ASCII input.
        return digest.digest(data.getBytes());
    }

    /**
     * 生成n位小写字母数字混合的随机字符串
     */
    public static String randomString(int length) {
        String str = "abcdefghijklmnopqrstuvwxyz0123456789";
        Random random = new Random();

        StringBuffer buf = new StringBuffer();
        for (int i = 0; i < length; i++) {
            // nextInt(36) returns 0 to 35, which covers every index of the 36-character alphabet.
            // A length of zero or less skips the loop and returns "".
            int num = random.nextInt(36);
            buf.append(str.charAt(num));
        }

        return buf.toString();
    }

}
