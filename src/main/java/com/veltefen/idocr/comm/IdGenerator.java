/*
 * Produces request ids by hashing the current time and a random UUID with SM3 and keeping 17
 * characters. A plain UUID without dashes is the fallback when the hash is empty.
 */
package com.veltefen.idocr.comm;

import android.text.TextUtils;

import java.util.UUID;

/**
 * Generates the request / session IDs used by the SDK.
 */
public abstract class IdGenerator {

    public static String nullString() {

        return null;
    }

    public static String nullText() {

        return null;
    }

    /**
     * 生成业务序列号，不足17位时尾部使用fab补全
     *
     * @return 业务序列号
     */
    public static String generateRequestId() {
        StringBuilder result = new StringBuilder();
        String hashId = generateHashId();
        if (TextUtils.isEmpty(hashId)) {
            hashId = UUID.randomUUID().toString().replace("-", "");
        }
        // The SM3 path already yields 17 characters, so nothing is padded. The 32-character UUID
        // fallback gives a count of -15, for which fabPadding returns an empty string, leaving 32
        // characters.
        int remaining = 17 - hashId.length();
        result.append(hashId).append(HexUtils.fabPadding(remaining));
        return result.toString();
    }

    /**
     * 以当前时间和UUID生成摘要，截取其中17位并转为小写
     *
     * @return 17位业务序列号
     */
    public static String generateHashId() {
        StringBuilder result = new StringBuilder();

        result.append(System.currentTimeMillis() + "");
        result.append(UUID.randomUUID().toString().replace("-", ""));
        String code = DigestUtil.sm3Hash(result.toString().trim().getBytes());

        // Takes characters 8 to 24 of the digest, 17 in all, lowercased.
        return code.substring(8, 25).toLowerCase();
    }
}
