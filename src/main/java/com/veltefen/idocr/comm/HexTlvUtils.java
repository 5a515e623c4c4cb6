/*
 * Pulls the value of the first tag 5A out of a byte array. The bytes become an uppercase hex
 * string, the length byte after the tag is read, and that many value bytes are mapped to decimal
 * digits by nibblesToDigits. Every failure path returns an empty string rather than throwing.
 */
package com.veltefen.idocr.comm;

import android.text.TextUtils;

/**
 * Utility helpers to extract tag values from TLV-encoded byte arrays.
 */
public abstract class HexTlvUtils {

    /**
     * Extract the value bytes of tag {@code 5A} from the given byte array.
     *
     * @param data TLV data
     * @return extracted string, empty string on failure
     */
    public static String extractTagValue(byte[] data) {
        if (data == null || data.length == 0) {
            return "";
        }

        try {
            String hex = bytesToHex(data);

            int tagIndex = hex.indexOf("5A");
            // Only a match on a byte boundary is a tag; a 5 ending one byte and an A starting the
            // next is not.
            while (tagIndex > 0 && tagIndex % 2 != 0) {
                tagIndex = hex.indexOf("5A", tagIndex + 1);
            }
            if (tagIndex < 0) {
                return "";
            }

            String afterTag = hex.substring(tagIndex + 2);       // skip tag byte
            String lenHex = afterTag.substring(0, 2);            // value length (hex)
            // Example: a length byte 08 gives valueLen 8, so 16 hex characters are taken next. A
            // value shorter than announced makes substring throw, and the catch turns that into an
            // empty string.
            int valueLen = Integer.parseInt(lenHex, 16);

            String valueHex = afterTag.substring(2, 2 + valueLen * 2);
            return nibblesToDigits(valueHex);
        } catch (Exception e) {
            LogUtil.logException(e);
            return "";
        }
    }

    /**
     * Convert each byte of the given hex string (pair of nibbles) into up to two digits.
     * Nibble values 0-9 are mapped to '0'-'9'; anything larger is dropped.
     */
    public static String nibblesToDigits(String hex) {
        if (TextUtils.isEmpty(hex)) {
            return "";
        }

        StringBuilder result = new StringBuilder();
        // A trailing odd hex character is ignored, because each step needs two characters.
        for (int i = 0; i + 2 <= hex.length(); i += 2) {
            int b = Integer.parseInt(hex.substring(i, i + 2), 16);
            int high = (b >> 4) & 0xF;
            int low = b & 0xF;

            // Example: byte 0x1F gives high 1 and low 15, so only "1" is appended. Byte 0x21 gives
            // "21".
            if (high <= 9) {
                result.append((char) ('0' + high));
            }
            if (low <= 9) {
                result.append((char) ('0' + low));
            }
        }
        return result.toString();
    }

    public static String bytesToHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // Masking with 0xFF keeps negative bytes in 0-255. Single-digit results are padded so
            // every byte takes exactly two characters.
            String hex = Integer.toHexString(b & 0xFF);
            if (hex.length() == 1) {
                hex = '0' + hex;
            }
            sb.append(hex.toUpperCase());
        }
        return sb.toString();
    }
}
