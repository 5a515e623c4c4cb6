/*
 * Turns a hex-encoded identity-card read result into an IdentityBean. parse picks the 512-hex-char
 * text block using the format flag in ReaderState and decodes it as UTF-16LE. The character at
 * index 124 then chooses one of three fixed-column fillers, and the mainland filler hands cards
 * whose number starts with 81, 82 or 83 to the Hong Kong/Macao/Taiwan filler. When the input is
 * long enough, a photo slice and a trailing "01" flag are read from fixed positions; the flag
 * sends the bean through IdentityFixer.fix. hexToBytes and getNationByCode serve the decode step
 * and the ethnic-group field.
 */
package com.veltefen.idocr.travel;

import android.text.TextUtils;

import com.veltefen.idocr.sdk.bean.IdentityBean;

public class IdentityParser {
    /**
     * Mutable public static value; fillMainland reads it each time it fills a bean, so changing it
     * affects every later mainland parse.
     */
    public static String defaultIdType = "01";  //默认公民身份证
    public static String foreignPermanentFlag = "I";
    public static String hkMacaoTaiwanFlag = "J";


    public static IdentityBean parse(String tmp) {
        Logger.log("getIdentity:" + tmp, Logger.DEBUG);
        String TmpStr = "";
        // New-format input has 28 hex chars before the text block and legacy input has none. With
        // offset 28 the slice below is 0..512, the whole legacy string; with offset 0 it is
        // 28..540.
        int offset = 28;
        if (ReaderState.isNewFormat) {
            offset = 0;
        }
        // Legacy input is accepted only at exactly 512 or 514 chars; the extra two chars of a
        // 514-char input are the fix flag checked below. Any other legacy length is logged and
        // gives null.
        if (ReaderState.isNewFormat || tmp.length() == 512 || tmp.length() == 514) {
            // New-format input that is null or shorter than 540 cannot hold the text block, so
            // null is returned before any substring call.
            if (ReaderState.isNewFormat && (TextUtils.isEmpty(tmp) || tmp.length() < 540)) {
                return null;
            }
            IdentityBean identityBean = null;
            try {
                identityBean = new IdentityBean();
                // 512 hex chars decode to 256 bytes, which are 128 UTF-16LE characters; the fill
                // methods slice these by fixed character index.
                String hex = tmp.substring(28 - offset, 540 - offset);
                // 2048 hex chars of photo follow the text block. A legacy input is 512 or 514
                // chars long, so this test passes only for new-format input.
                if (tmp.length() >= 2588)
                    identityBean.setPicture(tmp.substring(540 - offset, 2588 - offset));  //照片
                TmpStr = new String(hexToBytes(hex), "UTF-16LE");
                Logger.log("TmpStr:  " + TmpStr, Logger.DEBUG);
                TmpStr = new String(TmpStr.getBytes("UTF-8"));
                Logger.log("TmpStr:  " + TmpStr, Logger.DEBUG);
                String versionNum = TmpStr.substring(124, 125).trim();
                if (TextUtils.isEmpty(versionNum)) {
                    Logger.log("DATA:大陆身份证" + TmpStr.length(), Logger.DEBUG);
                    fillMainland(TmpStr, identityBean);
                } else if (hkMacaoTaiwanFlag.equalsIgnoreCase(versionNum)) {
                    Logger.log("DATA:港澳台身份证" + TmpStr.length(), Logger.DEBUG);
                    fillHkMacaoTaiwan(TmpStr, identityBean);
                } else if (foreignPermanentFlag.equalsIgnoreCase(versionNum)) {
                    Logger.log("DATA:外国人永久身份证" + TmpStr.length(), Logger.DEBUG);
                    fillForeignPermanent(TmpStr, identityBean);
                }
            } catch (Exception ex) {
                // Decode and slicing failures are only logged, and the bean is still returned with
                // whatever fields were set before the throw.
                Logger.log(ex);
            }
            // The fix flag sits at 2590..2592 in long input and at 512..514 in 514-char legacy
            // input; both cases run the same IdentityFixer.fix.
            if (tmp.length() >= 2592 && tmp.substring(2590, 2592).equals("01")) {
                identityBean = IdentityFixer.fix(identityBean);
            }
            if (tmp.length() == 514 && tmp.substring(512, 514).equals("01")) {
                identityBean = IdentityFixer.fix(identityBean);
            }
            Logger.log("getIdentity:" + identityBean.toString(), Logger.DEBUG);
            return identityBean;
        }
        Logger.log("getIdentity:" + tmp, Logger.DEBUG);
        return null;
    }

    /**
     * Fills a foreign permanent resident card from fixed columns without trimming, so padded
     * fields keep their spaces. An out-of-range slice throws to parse. Only "1" at index 60 gives
     * 男; any other character gives 女. The id type is 13.
     */
    public static void fillForeignPermanent(String TmpStr, IdentityBean identityBean) {
        identityBean.setEnName(TmpStr.substring(0, 60));
        if (TmpStr.substring(60, 61).equals("1")) {
            identityBean.setSex("男");
        } else {
            identityBean.setSex("女");
        }
        identityBean.setIdnum(TmpStr.substring(61, 76));
        identityBean.setCountryCode(TmpStr.substring(76, 79));
        identityBean.setName(TmpStr.substring(79, 94));
        identityBean.setBeginTime(TmpStr.substring(94, 102));
        identityBean.setEndTime(TmpStr.substring(102, 110));
        identityBean.setBirthDate(TmpStr.substring(110, 118));
        identityBean.setSigningOrganization("公安部/Ministry of Public Security");
        identityBean.setClassify("1");
        identityBean.setIdType("13");
    }

    /**
     * Uses the mainland columns for name, sex, birth date, address, number, issuer and validity,
     * skips the 16..18 slot, and adds a second number at 110..119 and a count at 119..121.
     */
    public static void fillHkMacaoTaiwan(String TmpStr, IdentityBean identityBean) {
        try {
            identityBean.setIdType("07");   //港澳台身份证
            identityBean.setClassify("1");
            identityBean.setName(TmpStr.substring(0, 15).trim());
            try {
                // Only "1" at index 15 gives 男; a blank or any other character gives 女.
                if (TmpStr.substring(15, 16).trim().equals("1")) {
                    identityBean.setSex("男");
                } else {
                    identityBean.setSex("女");
                }
            } catch (Exception ex) {
                identityBean.setSex("");
                Logger.log(ex);
            }
            identityBean.setBirthDate(TmpStr.substring(18, 26).trim());
            identityBean.setAddress(TmpStr.substring(26, 61).trim());
            identityBean.setIdnum(TmpStr.substring(61, 79).trim());
            identityBean.setSigningOrganization(TmpStr.substring(79, 94).trim());
            identityBean.setBeginTime(TmpStr.substring(94, 102).trim());
            identityBean.setEndTime(TmpStr.substring(102, 110).trim());
            identityBean.setOtherIdNum(TmpStr.substring(110, 119).trim());
            identityBean.setSigningTimes(TmpStr.substring(119, 121).trim());
        } catch (Exception ex) {
            // fields read so far are kept
        }
    }

    /**
     * Sets the number first because its prefix decides the layout. For 81, 82 or 83 the other
     * filler rewrites the same slice and fills the rest, so no nation is set.
     */
    public static void fillMainland(String TmpStr, IdentityBean identityBean) {
        String idnum = TmpStr.substring(61, 79).trim();
        identityBean.setIdnum(idnum);
        if (!TextUtils.isEmpty(idnum) && (idnum.startsWith("81") || idnum.startsWith("82") || idnum.startsWith("83"))) {
            fillHkMacaoTaiwan(TmpStr, identityBean);
        } else {
            try {
                if (TextUtils.isEmpty(TmpStr.substring(16, 18).trim())) {
                    identityBean.setNation("其他");
                } else {
                    // The two digits at 16..18 are parsed as a decimal code: "01" gives 1, which
                    // maps to 汉. A non-numeric pair throws, and the catch sets 其他.
                    identityBean.setNation(getNationByCode(Integer.parseInt(TmpStr.substring(16, 18))).trim());
                }
            } catch (Exception ex) {
                identityBean.setNation("其他");
                Logger.log(ex);
            }
            identityBean.setIdType(defaultIdType);  //公民身份证
            try {
                if (TmpStr.substring(15, 16).trim().equals("1")) {
                    identityBean.setSex("男");
                } else {
                    identityBean.setSex("女");
                }
            } catch (Exception ex) {
                identityBean.setSex("");
                Logger.log(ex);
            }
            // Unlike in the Hong Kong/Macao/Taiwan filler, these slices are not guarded, so a
            // short string throws out to parse.
            identityBean.setName(TmpStr.substring(0, 15).trim());
            identityBean.setBirthDate(TmpStr.substring(18, 26).trim());
            identityBean.setAddress(TmpStr.substring(26, 61).trim());
            identityBean.setSigningOrganization(TmpStr.substring(79, 94).trim());
            identityBean.setBeginTime(TmpStr.substring(94, 102).trim());
            identityBean.setEndTime(TmpStr.substring(102, 110).trim());
            identityBean.setClassify("1");
        }
    }

    /**
     * Each pair of hex digits makes one byte, high digit first: "4E" gives (4 << 4) + 14 = 78.
     * Odd-length input throws at charAt(i + 1) on the last pair.
     */
    public static byte[] hexToBytes(String s) {
        int len = s.length();
        byte[] bytes = new byte[len / 2];
        for (int i = 0; i < len; i += 2) {
            bytes[i / 2] = (byte) ((Character.digit(s.charAt(i), 16) << 4)
                    + Character.digit(s.charAt(i + 1), 16));
        }
        return bytes;
    }

    /**
     * Maps codes 1 to 56 and 98 to ethnic-group names; every other code, including 0, gives 其他.
     */
    public static String getNationByCode(int CodeValue) {
        switch (CodeValue) {
            case 1:
                return "汉";
            case 2:
                return "蒙古";
            case 3:
                return "回";
            case 4:
                return "藏";
            case 5:
                return "维吾尔";
            case 6:
                return "苗";
            case 7:
                return "彝";
            case 8:
                return "壮";
            case 9:
                return "布依";
            case 10:
                return "朝鲜";
            case 11:
                return "满";
            case 12:
                return "侗";
            case 13:
                return "瑶";
            case 14:
                return "白";
            case 15:
                return "土家";
            case 16:
                return "哈尼";
            case 17:
                return "哈萨克";
            case 18:
                return "傣";
            case 19:
                return "黎";
            case 20:
                return "傈僳";
            case 21:
                return "佤";
            case 22:
                return "畲";
            case 23:
                return "高山";
            case 24:
                return "拉祜";
            case 25:
                return "水";
            case 26:
                return "东乡";
            case 27:
                return "纳西";
            case 28:
                return "景颇";
            case 29:
                return "柯尔克孜";
            case 30:
                return "土";
            case 31:
                return "达斡尔";
            case 32:
                return "仫佬";
            case 33:
                return "羌";
            case 34:
                return "布朗";
            case 35:
                return "撒拉";
            case 36:
                return "毛南";
            case 37:
                return "仡佬";
            case 38:
                return "锡伯";
            case 39:
                return "阿昌";
            case 40:
                return "普米";
            case 41:
                return "塔吉克";
            case 42:
                return "怒";
            case 43:
                return "乌孜别克";
            case 44:
                return "俄罗斯";
            case 45:
                return "鄂温克";
            case 46:
                return "德昂";
            case 47:
                return "保安";
            case 48:
                return "裕固";
            case 49:
                return "京";
            case 50:
                return "塔塔尔";
            case 51:
                return "独龙";
            case 52:
                return "鄂伦春";
            case 53:
                return "赫哲";
            case 54:
                return "门巴";
            case 55:
                return "珞巴";
            case 56:
                return "基诺";
            case 98:
                return "外国血统中国籍人士";
            default:
                return "其他";
        }
    }
}
