/*
 * Decodes a hex string read from an ID card into an IdentityBean. parseIdentity picks the text
 * window from ReadState.isVerifyEnabled and the input length, then turns the hex into bytes with
 * hexToBytes. It decodes those bytes as UTF-16LE and cuts fixed-width fields out of the
 * 128-character result. The two-digit nation code goes through nationName, and a trailing "01"
 * flag passes the bean through IdentityConverter.convert before it is returned. Input whose length
 * is not accepted yields null.
 */
package com.veltefen.idocr.card;

import android.text.TextUtils;

import com.veltefen.idocr.sdk.bean.IdentityBean;

public class IdentityParser {

    /**
     * Returns null when the input layout is rejected. An exception while cutting fields is logged,
     * and the bean is returned with whatever fields were set before it.
     */
    public static IdentityBean parseIdentity(String str) {
        IdentityBean identityBean = null;
        EidLogger.log("getIdentity:" + str, EidLogger.logLevel);
        // Without verification the data starts 28 characters later than the verified layout
        int i = ReadState.isVerifyEnabled ? 0 : 28;
        // Unverified input is accepted only at exactly 512 or 514 characters. Verified input needs
        // at least 540 characters to hold the 28-character prefix plus the 512-character text
        // block.
        if (ReadState.isVerifyEnabled ||
                (str.length() == 512 || str.length() == 514)) {
            if (ReadState.isVerifyEnabled && (TextUtils.isEmpty(str) || str.length() < 540)) {
                return identityBean;
            }
            try {
                identityBean = new IdentityBean();
                // With verification the text window is chars 28–540, and without it chars 0–512.
                // Either way it is 512 hex chars, which is 256 bytes or 128 UTF-16 characters.
                String substring = str.substring(28 - i, 540 - i);
                // The picture is the next 2048 hex chars. Unverified input is only 512 or 514
                // long, so only verified input of at least 2588 characters reaches this.
                if ((str.length() >= 2588)) {
                    identityBean.setPicture(str.substring(540 - i, 2588 - i));
                }
                String utf16Text = new String(hexToBytes(substring), "UTF-16LE");
                EidLogger.log("TmpStr:" + "  " + utf16Text, EidLogger.logLevel);
                // Re-encoding to UTF-8 and decoding with the platform default charset keeps the
                // text as it is on Android, where the default is UTF-8. The offsets below count
                // characters of the 128-character block.
                substring = new String(utf16Text.getBytes("UTF-8"));
                EidLogger.log("TmpStr:" + "  " + substring, EidLogger.logLevel);
                // Chars 61–79 hold the 18-character ID number, which decides the branch below.
                String idNumber = substring.substring(61, 79).trim();
                identityBean.setIdnum(idNumber);
                // For numbers starting 81, 82 or 83, the nation is left unset and the type is
                // fixed to "14". Other numbers read the nation from chars 16–18 and the type from
                // chars 110–128, with the type defaulting to "01" when blank.
                if (!TextUtils.isEmpty(idNumber) && (idNumber.startsWith("81") || idNumber.startsWith("82") || idNumber.startsWith("83"))) {
                    identityBean.setIdType("14");
                } else {
                    try {
                        if (TextUtils.isEmpty(substring.substring(16, 18).trim())) {
                            identityBean.setNation("其他");
                        } else {
                            // For example, "01" parses to 1 and maps to "汉". A non-numeric pair
                            // throws NumberFormatException and falls to "其他" in the catch below.
                            identityBean.setNation(nationName(Integer.parseInt(substring.substring(16, 18))).trim());
                        }
                    } catch (Exception e) {
                        identityBean.setNation("其他");
                        EidLogger.logException(e);
                    }
                    if (TextUtils.isEmpty(substring.substring(110, 128).trim())) {
                        identityBean.setIdType("01");
                    } else {
                        identityBean.setIdType(substring.substring(110, 128).trim());
                    }
                }
                try {
                    // Only "1" at char 15 gives "男". Any other value, blank included, gives "女".
                    if (substring.substring(15, 16).trim().equals("1")) {
                        identityBean.setSex("男");
                    } else {
                        identityBean.setSex("女");
                    }
                } catch (Exception e) {
                    identityBean.setSex("");
                    EidLogger.logException(e);
                }
                // The remaining fixed widths are: name 15 chars, birth date 8, address 35, signing
                // organization 15, and begin and end dates 8 each.
                identityBean.setName(substring.substring(0, 15).trim());
                identityBean.setBirthDate(substring.substring(18, 26).trim());
                identityBean.setAddress(substring.substring(26, 61).trim());
                identityBean.setSigningOrganization(substring.substring(79, 94).trim());
                identityBean.setBeginTime(substring.substring(94, 102).trim());
                identityBean.setEndTime(substring.substring(102, 110).trim());
                // Classify is set last, so a bean that threw earlier in the block has no classify
                // value.
                identityBean.setClassify("1");
            } catch (Exception e) {
                EidLogger.logException(e);
            }
        } else {
            EidLogger.log("getIdentity:" + str, EidLogger.logLevel);
            return identityBean;
        }
        // The flag sits at chars 2590–2592, after the picture, in verified input of that length.
        // Unverified input is at most 514 long, so only verified input can match here.
        if ((str.length() >= 2592) && str.substring(2590, 2592).equals("01")) {
            identityBean = IdentityConverter.convert(identityBean);
        }
        // In a 514-character unverified input, the last two chars after the 512-character text
        // block act as the flag. The two length checks exclude each other, so at most one convert
        // call runs.
        if ((str.length() == 514) && str.substring(512, 514).equals("01")) {
            identityBean = IdentityConverter.convert(identityBean);
        }
        return identityBean;
    }

    /**
     * Packs each pair of hex digits into one byte, high digit first. For example, "4E2D" gives
     * {0x4E, 0x2D}. The length must be even, or the final charAt(i + 1) goes out of range and
     * throws.
     */
    public static byte[] hexToBytes(String str) {
        int length = str.length();
        byte[] bArr = new byte[(length / 2)];
        for (int i = 0; i < length; i += 2) {
            bArr[i / 2] = (byte) ((Character.digit(str.charAt(i), 16) << 4) + Character.digit(str.charAt(i + 1), 16));
        }
        return bArr;
    }

    /**
     * Maps codes 1–56 and 98 to names. Any other code, including 0 and 57–97, returns "其他", the
     * same value parseIdentity uses for a blank or unparsable nation field.
     */
    public static String nationName(int option) {
        String nationName;
        switch (option) {
            case 1:
                nationName = "汉";
                break;
            case 2:
                nationName = "蒙古";
                break;
            case 3:
                nationName = "回";
                break;
            case 4:
                nationName = "藏";
                break;
            case 5:
                nationName = "维吾尔";
                break;
            case 6:
                nationName = "苗";
                break;
            case 7:
                nationName = "彝";
                break;
            case 8:
                nationName = "壮";
                break;
            case 9:
                nationName = "布依";
                break;
            case 10:
                nationName = "朝鲜";
                break;
            case 11:
                nationName = "满";
                break;
            case 12:
                nationName = "侗";
                break;
            case 13:
                nationName = "瑶";
                break;
            case 14:
                nationName = "白";
                break;
            case 15:
                nationName = "土家";
                break;
            case 16:
                nationName = "哈尼";
                break;
            case 17:
                nationName = "哈萨克";
                break;
            case 18:
                nationName = "傣";
                break;
            case 19:
                nationName = "黎";
                break;
            case 20:
                nationName = "傈僳";
                break;
            case 21:
                nationName = "佤";
                break;
            case 22:
                nationName = "畲";
                break;
            case 23:
                nationName = "高山";
                break;
            case 24:
                nationName = "拉祜";
                break;
            case 25:
                nationName = "水";
                break;
            case 26:
                nationName = "东乡";
                break;
            case 27:
                nationName = "纳西";
                break;
            case 28:
                nationName = "景颇";
                break;
            case 29:
                nationName = "柯尔克孜";
                break;
            case 30:
                nationName = "土";
                break;
            case 31:
                nationName = "达斡尔";
                break;
            case 32:
                nationName = "仫佬";
                break;
            case 33:
                nationName = "羌";
                break;
            case 34:
                nationName = "布朗";
                break;
            case 35:
                nationName = "撒拉";
                break;
            case 36:
                nationName = "毛南";
                break;
            case 37:
                nationName = "仡佬";
                break;
            case 38:
                nationName = "锡伯";
                break;
            case 39:
                nationName = "阿昌";
                break;
            case 40:
                nationName = "普米";
                break;
            case 41:
                nationName = "塔吉克";
                break;
            case 42:
                nationName = "怒";
                break;
            case 43:
                nationName = "乌孜别克";
                break;
            case 44:
                nationName = "俄罗斯";
                break;
            case 45:
                nationName = "鄂温克";
                break;
            case 46:
                nationName = "德昂";
                break;
            case 47:
                nationName = "保安";
                break;
            case 48:
                nationName = "裕固";
                break;
            case 49:
                nationName = "京";
                break;
            case 50:
                nationName = "塔塔尔";
                break;
            case 51:
                nationName = "独龙";
                break;
            case 52:
                nationName = "鄂伦春";
                break;
            case 53:
                nationName = "赫哲";
                break;
            case 54:
                nationName = "门巴";
                break;
            case 55:
                nationName = "珞巴";
                break;
            case 56:
                nationName = "基诺";
                break;
            case 98:
                nationName = "外国血统中国籍人士";
                break;
            default:
                nationName = "其他";
                break;

        }
        return nationName;
    }
}
