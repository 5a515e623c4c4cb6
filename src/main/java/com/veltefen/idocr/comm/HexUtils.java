/*
 * Converts between strings, hex text and bytes for the protocol code, and builds filler strings
 * from a repeating fab pattern. hexToBytes reverses the hex encoders for even-length input.
 * padTo20 cuts or fills a non-empty string to exactly 20 characters with upperFabPadding.
 */
package com.veltefen.idocr.comm;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;

/**
 * Hex / byte conversion helpers plus padding rules used by the protocol.
 */
public abstract class HexUtils {

    public static final char[] HEX_CHARS = "0123456789abcdef".toCharArray();


    /**
     * Returns exactly count characters cut from repeated "fab". Example: 7 gives fabfabf. Zero or a
     * negative count gives an empty string, since both quotient and remainder fall outside the
     * appending cases.
     */
    public static String fabPadding(int count) {
        int fullLoops = count / 3;
        int remaining = count % 3;
        StringBuilder result = new StringBuilder();
        for (int i = 0; i < fullLoops; i++) {
            result.append("fab");
        }
        if (remaining == 1) {
            result.append("f");
        } else if (remaining == 2) {
            result.append("fa");
        } else {
            result.append("");
        }
        return result.toString();
    }

    /**
     * Same rule in upper case. Example: 5 gives FABFA.
     */
    public static String upperFabPadding(int count) {
        int fullLoops = count / 3;
        int remaining = count % 3;
        StringBuilder result = new StringBuilder();
        for (int i = 0; i < fullLoops; i++) {
            result.append("FAB");
        }
        if (remaining == 1) {
            result.append("F");
        } else if (remaining == 2) {
            result.append("FA");
        } else {
            result.append("");
        }
        return result.toString();
    }

    /**
     * Longer strings keep their last 20 characters and shorter ones are padded. Example: a
     * 15-character string gets FABFA appended. Null or empty input returns an empty string, not 20
     * characters.
     */
    public static String padTo20(String str) {
        StringBuilder result = new StringBuilder();
        if (TextUtils.isEmpty(str)) {
            return "";
        }
        if (str.length() > 20) {
            return str.substring(str.length() - 20);
        } else {
            int remaining = 20 - str.length();
            result.append(str);
            return result.append(upperFabPadding(remaining)).toString();
        }
    }


    /**
     * Expects an even length; an odd length makes charAt(i + 1) throw.
     */
    public static byte[] hexToBytes(String hexString) {
        int len = hexString.length();
        byte[] data = new byte[len / 2];
        for (int i = 0; i < len; i += 2) {
            data[i / 2] = (byte) ((Character.digit(hexString.charAt(i), 16) << 4)
                    + Character.digit(hexString.charAt(i + 1), 16));
        }
        return data;
    }

    /**
     * Each UTF-8 byte becomes two uppercase hex digits. Masking before the shift keeps negative
     * bytes in the range 0-15.
     */
    public static String utf8ToHex(String inputData) {
        String str = "";
        char[] digital = "0123456789ABCDEF".toCharArray();
        StringBuilder sb = new StringBuilder(str);
        try {
            byte[] bs = inputData.getBytes("UTF-8");
            int bit;
            for (int i = 0; i < bs.length; i++) {
                bit = (bs[i] & 0x0f0) >> 4;
                sb.append(digital[bit]);
                bit = bs[i] & 0x0f;
                sb.append(digital[bit]);

            }
            str = sb.toString();
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
        return str;
    }

    /**
     * Only uppercase hex digits are recognised; any other character makes indexOf return -1. +
     * binds tighter than &, so the mask applies to the whole sum. The bytes are decoded with the
     * platform default charset.
     */
    public static String hexToUtf8String(String hexData) {
        String hexString = "0123456789ABCDEF";
        char[] hexChars = hexData.toCharArray();
        byte[] bytes = new byte[hexData.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) (hexString.indexOf(hexChars[i * 2]) * 16 + hexString.indexOf(hexChars[i * 2 + 1]) & 0xff);
        }
        return new String(bytes);
    }

    /**
     * A null array makes bytes.length throw inside the try, so the result is an empty string.
     */
    public static String bytesToHex(byte[] bytes) {
        String hex = "";
        try {
            for (int i = 0; i < bytes.length; i++) {
                String oneHex = Integer.toHexString(bytes[i] & 0xFF);
                if (oneHex.length() == 1) {
                    oneHex = '0' + oneHex;
                }
                hex += oneHex.toUpperCase();
            }
        } catch (Exception e) {
            return hex;
        }
        return hex;
    }
}
