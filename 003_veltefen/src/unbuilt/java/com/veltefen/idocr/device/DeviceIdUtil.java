/*
 * Builds device identifier strings from a manufacturer code, an optional half-year time code and a
 * device token, and also provides hex, Base64, IPv4 and stream helpers. The token comes from
 * Build.SERIAL, TelephonyManager.getDeviceId, a caller-supplied mydid, or the first of five backup
 * files on external storage. When a backup file is read, copyToCacheFiles writes its content to
 * the other four, so all five hold the same value. Short tokens are padded by buildFabPadding to a
 * fixed length of 17 or 30. All methods are static and keep no state, and the five backup paths
 * are repeated literally in each fallback block and in copyToCacheFiles, so they must be changed
 * together.
 */
package com.veltefen.idocr.device;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

/**
 * 设备工具类
 */
public class DeviceIdUtil {
    /**
     * 获取设备唯一标识码
     */
    public static String getDeviceIdentifier(Context context, String mydid) {
        // Unlike getDeviceIdWithType, no date code is inserted. The result is the hex manufacturer
        // code followed by whatever getDeviceIdOrFallback returns, which may be an empty string
        // when every source failed.
        StringBuilder identifier = new StringBuilder();
        // 附加厂商编码	附加设备标识
        identifier.append(getManufacturerCode()).append(getDeviceIdOrFallback(context,mydid));
        return identifier.toString();
    }

    /**
     * 获取厂商编码（二进制编码转换为十六进制字符串）
     */
    public static String getManufacturerCode() {
        int code = 0;
        String manufacturer = Build.MANUFACTURER;
        // Each PosManufacturer code is parsed as a binary string (radix 2) and written back in
        // hex, so a code string of "1010" would become 10 and then "a". Matching against
        // Build.MANUFACTURER is exact and case-sensitive, and anything unmatched uses the Other
        // code. The hex has no leading zeros, so its length varies with the code value.
        code = Integer.parseInt(
                manufacturer.equals(PosManufacturer.HZRPOS.getManufacturer()) ? PosManufacturer.HZRPOS.getCode() :
                        manufacturer.equals(PosManufacturer.WANGPOS.getManufacturer()) ? PosManufacturer.WANGPOS.getCode() :
                                manufacturer.equals(PosManufacturer.SHENGTENGPOS.getManufacturer()) ? PosManufacturer.SHENGTENGPOS.getCode() :
                                        manufacturer.equals(PosManufacturer.LIANDIPOS.getManufacturer()) ? PosManufacturer.LIANDIPOS.getCode() :
                                                manufacturer.equals(PosManufacturer.SUNMI.getManufacturer()) ? PosManufacturer.SUNMI.getCode() :
                                                        manufacturer.equals(PosManufacturer.SAMSUNG.getManufacturer()) ? PosManufacturer.SAMSUNG.getCode() :
                                                                manufacturer.equals(PosManufacturer.VIVO.getManufacturer()) ? PosManufacturer.VIVO.getCode() :
                                                                        manufacturer.equals(PosManufacturer.HUAWEI.getManufacturer()) ? PosManufacturer.HUAWEI.getCode() :
                                                                                manufacturer.equals(PosManufacturer.ZTE.getManufacturer()) ? PosManufacturer.ZTE.getCode() :
                                                                                        manufacturer.equals(PosManufacturer.OPPO.getManufacturer()) ? PosManufacturer.OPPO.getCode() :
                                                                                                manufacturer.equals(PosManufacturer.LG.getManufacturer()) ? PosManufacturer.LG.getCode() :
                                                                                                        manufacturer.equals(PosManufacturer.HTC.getManufacturer()) ? PosManufacturer.HTC.getCode() :
                                                                                                                manufacturer.equals(PosManufacturer.Coolpad.getManufacturer()) ? PosManufacturer.Coolpad.getCode() :
                                                                                                                        manufacturer.equals(PosManufacturer.CMCC.getManufacturer()) ? PosManufacturer.CMCC.getCode() :
                                                                                                                                manufacturer.equals(PosManufacturer.HUIYINGPOS.getManufacturer()) ? PosManufacturer.HUIYINGPOS.getCode() :
                                                                                                                                        PosManufacturer.Other.getCode(), 2);
        return Integer.toHexString(code);
    }


    /**
     * Looks up only uppercase digits. Any other character, including lowercase hex, gives indexOf
     * -1, which is cast to byte -1. hexStringToBytes uppercases its input before calling this.
     */
    public static byte hexCharToNibble(char c) {
        return (byte) "0123456789ABCDEF".indexOf(c);
    }

    /**
     * 预读取设备唯一标识（带读取模式参数）
     *
     * @param context
     */
    public static String getDeviceIdWithType(Context context, String mydid, int type) {
        // Result layout is the hex manufacturer code, then six hex digits from getDateCode, then
        // the token. Null is returned instead when no token could be read.
        StringBuilder identifier = new StringBuilder(64);
        identifier.append(getManufacturerCode()).
                append(getDateCode());
        // 读取硬件序列号或唯一设备识别码
        String token = readSerialOrDeviceId(context,mydid, type);
        if (TextUtils.isEmpty(token))
            // 获取失败
            return null;
        identifier.append(token);
        return identifier.toString();
    }

    /**
     * 读取硬件序列号或设备ID
     *
     * @param context
     * @param type    读取模式（1-硬件序列号读取(SerialNo)，其他-设备识别码，获取不到时使用传入值或本地备份文件）
     */
    public static String readSerialOrDeviceId(Context context, String mydid, int type) {
        StringBuilder identifier = new StringBuilder();

        // Mode 1 reads only the hardware serial and never reaches the telephony or backup-file
        // fallbacks.
        if (type == 1) {
            // 序列号统一为17位：过长取后17位，不足补位
            String sn = Build.SERIAL.trim();
            // Returns null for an empty serial or one containing lowercase "unknown", which
            // getDeviceIdWithType turns into a null identifier.
            if (TextUtils.isEmpty(sn) || sn.contains("unknown"))
                return null;

            if (sn.length() == 17)
                return sn;

            if (sn.length() > 17)
                return sn.substring(sn.length() - 17);

            // Shorter serials are padded to 17. For example, "ABC123" (6 chars) gets
            // buildFabPadding(11) = "fabfabfabfa", giving "ABC123fabfabfabfa".
            return identifier.append(sn).append(buildFabPadding(17 - sn.length())).toString();
        }

        try {

            TelephonyManager  telephonyManager=(TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
            // getDeviceId can throw SecurityException when phone-state permission is missing. That
            // case goes to the catch below, which repeats the fallback chain without the device
            // id.
            String deviceId = telephonyManager.getDeviceId();
            if (TextUtils.isEmpty(deviceId)) {
                Logger.log("getdidReqID " + " mydid " + mydid);
                // mydid is returned as given, without padding to 17, unlike the device id.
                if (!TextUtils.isEmpty(mydid)) {
                    return mydid;
                }
                String patchPath="";
                // Default used when none of the five backup files exists. It is returned as is and
                // is not written to any backup.
                String fileContent="FABFABFABFABFABFA";
//                    依次查找本地备份的标识文件
                if (FileUtil.fileExists("/sdcard/system/ZWlkIGRldm/ljZW/miRrDtuSed.bin")){
                    patchPath="/sdcard/system/ZWlkIGRldm/ljZW/miRrDtuSed.bin";
                    fileContent=new String(FileUtil.readFile(patchPath),"UTF-8");
                } else if (FileUtil.fileExists("/sdcard/com/5a6J5Y2T6K65a/device/miRrDtuSed.bin")){
                    patchPath="/sdcard/com/5a6J5Y2T6K65a/device/miRrDtuSed.bin";
                    fileContent = new String(FileUtil.readFile(patchPath), "UTF-8");
                }else if(FileUtil.fileExists("/sdcard/idocr/data/storage/miRrDtuSed.bin")) {
                    patchPath="/sdcard/idocr/data/storage/miRrDtuSed.bin";
                    fileContent=new String(FileUtil.readFile(patchPath),"UTF-8");
                }else if(FileUtil.fileExists("/sdcard/WDBWdtHaul3m/dvdi33/ddosdbw/zidshhj/miRrDtuSed.bin")) {
                    patchPath="/sdcard/WDBWdtHaul3m/dvdi33/ddosdbw/zidshhj/miRrDtuSed.bin";
                    fileContent=new String(FileUtil.readFile(patchPath),"UTF-8");
                }else if(FileUtil.fileExists("/sdcard/9jis3IxPeI/data/idocr/miRrDtuSed.bin")) {
                    patchPath="/sdcard/9jis3IxPeI/data/idocr/miRrDtuSed.bin";
                    fileContent=new String(FileUtil.readFile(patchPath),"UTF-8");
                }
                // Only when a file was found is its content spread to the other four paths, so the
                // value is still found if some of the files are later removed.
                if (!TextUtils.isEmpty(patchPath)) {
                    copyToCacheFiles(patchPath, fileContent);
                }
                return  fileContent;
            }
            // A 15-digit id gets buildFabPadding(2) = "fa" to reach 17. An id of 17 or more
            // characters gets nothing added, since a zero or negative count yields an empty
            // string.
            return identifier.append(deviceId).append(buildFabPadding(17 - deviceId.length())).toString();
        }catch (SecurityException e2){
            // An inner try is needed because the outer catch (Exception) does not cover exceptions
            // thrown inside this catch block. Read or write failures here fall through to the
            // empty-string return.
            try {

            Logger.log("getdidReqID "+ "SecurityException " + "mydid " + mydid);
            if (!TextUtils.isEmpty(mydid)) {
                return mydid;
            }

            String patchPath="";
            String fileContent="FABFABFABFABFABFA";
//                    依次查找本地备份的标识文件
                if (FileUtil.fileExists("/sdcard/system/ZWlkIGRldm/ljZW/miRrDtuSed.bin")){
                    patchPath="/sdcard/system/ZWlkIGRldm/ljZW/miRrDtuSed.bin";
                    fileContent=new String(FileUtil.readFile(patchPath),"UTF-8");
                } else if (FileUtil.fileExists("/sdcard/com/5a6J5Y2T6K65a/device/miRrDtuSed.bin")){
                    patchPath="/sdcard/com/5a6J5Y2T6K65a/device/miRrDtuSed.bin";
                    fileContent = new String(FileUtil.readFile(patchPath), "UTF-8");
                }else if(FileUtil.fileExists("/sdcard/idocr/data/storage/miRrDtuSed.bin")) {
                    patchPath="/sdcard/idocr/data/storage/miRrDtuSed.bin";
                    fileContent=new String(FileUtil.readFile(patchPath),"UTF-8");
                }else if(FileUtil.fileExists("/sdcard/WDBWdtHaul3m/dvdi33/ddosdbw/zidshhj/miRrDtuSed.bin")) {
                    patchPath="/sdcard/WDBWdtHaul3m/dvdi33/ddosdbw/zidshhj/miRrDtuSed.bin";
                    fileContent=new String(FileUtil.readFile(patchPath),"UTF-8");
                }else if(FileUtil.fileExists("/sdcard/9jis3IxPeI/data/idocr/miRrDtuSed.bin")) {
                    patchPath="/sdcard/9jis3IxPeI/data/idocr/miRrDtuSed.bin";
                    fileContent=new String(FileUtil.readFile(patchPath),"UTF-8");
                }
                if (!TextUtils.isEmpty(patchPath)) {
                    copyToCacheFiles(patchPath, fileContent);
                }
            return  fileContent;
    } catch ( Exception e ){
            e.printStackTrace();
        }
        } catch ( Exception e ){
            e.printStackTrace();
        }
        // Reached only when one of the catch blocks caught an exception. getDeviceIdWithType
        // treats this empty token as failure and returns null.
        return "";


    }

    /**
     * 获取设备唯一标识码或内部预留的标识
     *
     * @param context
     */
    public static String getDeviceIdOrFallback(Context context, String mydid) {
        try{
        StringBuilder identifier = new StringBuilder();
        TelephonyManager  telephonyManager=(TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
            String deviceId = telephonyManager.getDeviceId();
            // Uses the same sources as readSerialOrDeviceId, but padding targets 30 characters and
            // mydid is padded too. For example, a 15-digit id gets buildFabPadding(15) =
            // "fabfabfabfabfab".
            if (!TextUtils.isEmpty(deviceId)) {
                return identifier.append(deviceId).append(buildFabPadding(30 - deviceId.length())).toString();
            }
            Logger.log("getdidReqID " + " mydid " + mydid);
            // Backup files are consulted only when mydid is empty, so a non-empty mydid takes
            // precedence over them.
            if (TextUtils.isEmpty(mydid)) {
                String patchPath="";
                String fileContent="FABFABFABFABFABFA";
//                    依次查找本地备份的标识文件
                if (FileUtil.fileExists("/sdcard/system/ZWlkIGRldm/ljZW/miRrDtuSed.bin")){
                    patchPath="/sdcard/system/ZWlkIGRldm/ljZW/miRrDtuSed.bin";
                    fileContent=new String(FileUtil.readFile(patchPath),"UTF-8");
                } else if (FileUtil.fileExists("/sdcard/com/5a6J5Y2T6K65a/device/miRrDtuSed.bin")){
                    patchPath="/sdcard/com/5a6J5Y2T6K65a/device/miRrDtuSed.bin";
                    fileContent = new String(FileUtil.readFile(patchPath), "UTF-8");
                }else if(FileUtil.fileExists("/sdcard/idocr/data/storage/miRrDtuSed.bin")) {
                    patchPath="/sdcard/idocr/data/storage/miRrDtuSed.bin";
                    fileContent=new String(FileUtil.readFile(patchPath),"UTF-8");
                }else if(FileUtil.fileExists("/sdcard/WDBWdtHaul3m/dvdi33/ddosdbw/zidshhj/miRrDtuSed.bin")) {
                    patchPath="/sdcard/WDBWdtHaul3m/dvdi33/ddosdbw/zidshhj/miRrDtuSed.bin";
                    fileContent=new String(FileUtil.readFile(patchPath),"UTF-8");
                }else if(FileUtil.fileExists("/sdcard/9jis3IxPeI/data/idocr/miRrDtuSed.bin")) {
                    patchPath="/sdcard/9jis3IxPeI/data/idocr/miRrDtuSed.bin";
                    fileContent=new String(FileUtil.readFile(patchPath),"UTF-8");
                }
                if (!TextUtils.isEmpty(patchPath)) {
                    copyToCacheFiles(patchPath, fileContent);
                }
                // File content or the default literal is returned without padding to 30, so the
                // length of this result depends on which source supplied it.
                return  fileContent;
            }
            Logger.log("timo:mydid"+mydid);
            return identifier.append(mydid).append(buildFabPadding(30 - mydid.length())).toString();
            }catch (SecurityException e2){
                try {
                    // Mirrors the try block minus the getDeviceId call, so missing permission
                    // still yields a padded mydid or a backup-file value.
                    StringBuilder identifier = new StringBuilder();
                    Logger.log("getdidReqID "  + " mydid " + mydid);
                    if (TextUtils.isEmpty(mydid)) {
                        String patchPath="";
                        String fileContent="FABFABFABFABFABFA";
//                    依次查找本地备份的标识文件
                        if (FileUtil.fileExists("/sdcard/system/ZWlkIGRldm/ljZW/miRrDtuSed.bin")){
                            patchPath="/sdcard/system/ZWlkIGRldm/ljZW/miRrDtuSed.bin";
                            fileContent=new String(FileUtil.readFile(patchPath),"UTF-8");
                        } else if (FileUtil.fileExists("/sdcard/com/5a6J5Y2T6K65a/device/miRrDtuSed.bin")){
                            patchPath="/sdcard/com/5a6J5Y2T6K65a/device/miRrDtuSed.bin";
                            fileContent = new String(FileUtil.readFile(patchPath), "UTF-8");
                        }else if(FileUtil.fileExists("/sdcard/idocr/data/storage/miRrDtuSed.bin")) {
                            patchPath="/sdcard/idocr/data/storage/miRrDtuSed.bin";
                            fileContent=new String(FileUtil.readFile(patchPath),"UTF-8");
                        }else if(FileUtil.fileExists("/sdcard/WDBWdtHaul3m/dvdi33/ddosdbw/zidshhj/miRrDtuSed.bin")) {
                            patchPath="/sdcard/WDBWdtHaul3m/dvdi33/ddosdbw/zidshhj/miRrDtuSed.bin";
                            fileContent=new String(FileUtil.readFile(patchPath),"UTF-8");
                        }else if(FileUtil.fileExists("/sdcard/9jis3IxPeI/data/idocr/miRrDtuSed.bin")) {
                            patchPath="/sdcard/9jis3IxPeI/data/idocr/miRrDtuSed.bin";
                            fileContent=new String(FileUtil.readFile(patchPath),"UTF-8");
                        }
                        if (!TextUtils.isEmpty(patchPath)) {
                            copyToCacheFiles(patchPath, fileContent);
                        }
                        return  fileContent;
                    }

                    return identifier.append(mydid).append(buildFabPadding(30 - mydid.length())).toString();
                } catch ( Exception e ){
                    e.printStackTrace();
                }
            }
            catch ( Exception e ){
        e.printStackTrace();
    }
        // Empty when an exception other than the first SecurityException was caught, including
        // failures inside that handler.
        return "";
    }

    /**
     * 将标识内容写入除来源文件外的其余备份文件
     */
    public static void copyToCacheFiles(String source, String  content) throws UnsupportedEncodingException {
        String desc;
        Logger.log(" copyFile  " );
        List<String> list=new ArrayList<>();
        list.add("/sdcard/system/ZWlkIGRldm/ljZW/miRrDtuSed.bin");
        list.add("/sdcard/com/5a6J5Y2T6K65a/device/miRrDtuSed.bin");
        list.add("/sdcard/idocr/data/storage/miRrDtuSed.bin");
        list.add("/sdcard/WDBWdtHaul3m/dvdi33/ddosdbw/zidshhj/miRrDtuSed.bin");
        list.add("/sdcard/9jis3IxPeI/data/idocr/miRrDtuSed.bin");
        Logger.log("copyFile   list.size =  "+list.size());
		if (!list.isEmpty()) {
			for (int i = 0; i < list.size(); i++) {
				// The source path is skipped, so at most four files are written. Paths are
				// compared as exact strings, so the source must be passed exactly as it appears in
				// this list.
				if (!list.get(i).equals(source)){
				desc = list.get(i);
                FileUtil.writeFile(desc, content);
				}
			}
		}
    }



    /**
     * 构建补位填充字符串，每3个字符包含 fab
     *
     * @param fabCount 填充长度
     */
    public static String buildFabPadding(int fabCount) {
        // Repeats "fab" per full group of three, then appends "f" or "fa" for a remainder of 1 or
        // 2. For example, 11 gives 3 groups and a surplus of 2, so "fabfabfabfa". A zero or
        // negative count yields "", because groups is then at most 0 and Java's % gives a
        // remainder of 0 or below, which reaches the empty branch.
        int groups = fabCount / 3;
        int surplus = fabCount % 3;
        StringBuilder fabString = new StringBuilder();
        for (int i = 0; i < groups; i++)
            fabString.append("fab");

        if (surplus == 1) {
            fabString.append("f");
        } else if(surplus == 2) {
            fabString.append("fa");
        }else{
            fabString.append("");
        }

        return fabString.toString();
    }

    public static String formatTimestamp(long timestamp) {
        // Produces 14 digits, year through second in 24-hour form, in the device's default time
        // zone.
        SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");// 设置日期格式
        return df.format(new Date(timestamp));
    }

    /**
     * 获取时间码：自当前半年起始（1月1日或7月1日）至今的秒数（非起始日加一天），以6位十六进制表示
     */
    public static String getDateCode() {

        // Only beginTime is moved to the half-year start. ca stays at the current moment, and all
        // fields are read in local time.
        Calendar ca = Calendar.getInstance();//得到一个Calendar的实例
        Calendar beginTime = Calendar.getInstance();
        int year = ca.get(ca.YEAR);//获取年份
        int month = ca.get(ca.MONTH) + 1;//获取月份
        int day = ca.get(ca.DATE);//获取天
        int hour = ca.get(ca.HOUR_OF_DAY);//小时
        int minute = ca.get(ca.MINUTE);//分
        int second = ca.get(ca.SECOND);//秒
        long secondCurrent;
        if (month < 7) {
            beginTime.set(year, 0, 1, 0, 0, 0);
            // Counts seconds since local midnight at the half-year start, adding one day except on
            // the start day itself. For example, 10 seconds after midnight on the half-year's
            // second day gives 86410 + 86400 = 172810, which is hex 2a30a and is padded to
            // "02a30a".
            secondCurrent = (ca.getTimeInMillis() - beginTime.getTimeInMillis()) / 1000 + 24 * 3600;
            if (month == 1 && day == 1) {
                secondCurrent = ((ca.getTimeInMillis() - beginTime.getTimeInMillis()) / 1000);

            }
        } else {
            beginTime.set(year, 6, 1, 0, 0, 0);
            secondCurrent = (ca.getTimeInMillis() - beginTime.getTimeInMillis()) / 1000 + 24 * 3600;
            if (month == 7 && day == 1) {
                secondCurrent = ((ca.getTimeInMillis() - beginTime.getTimeInMillis()) / 1000);
            }
        }
        // The longest half, July to December at 184 days, plus the extra day stays below 0xFFFFFF
        // = 16,777,215 seconds. The hex therefore never exceeds six digits, and the loop below
        // only adds leading zeros.
        String dstr = Integer.toHexString((int) (secondCurrent));
        //左侧补零至6位
        int dstrlen = dstr.length();
        StringBuilder src = new StringBuilder();
        for (int i = 0; i < (6 - dstrlen); i++) {
            src.append("0");
        }
        src.append(dstr);
        return src.toString();
    }


    /**
     * Expects an even-length string, since an odd length makes charAt(i + 1) throw on the last
     * pair. Character.digit accepts both cases, so "0aFF" gives {0x0A, (byte) 0xFF}.
     */
    public static byte[] hexToBytes(String hexString) {
        int len = hexString.length();
        byte[] buf = new byte[len / 2];

        for (int i = 0; i < len; i += 2) {
            buf[i / 2] = (byte) ((Character.digit(hexString.charAt(i), 16) << 4) +
                    Character.digit(hexString.charAt(i + 1), 16));
        }
        return buf;
    }

    public static String bytesToHex(byte[] bs) {

        String temp = "";
        String result = "";
        try {
            for (int i = 0; i < bs.length; i++) {
                // Masking with 0xFF turns negative bytes into 0–255 before formatting. Single
                // digits get a leading zero, so the output is two uppercase digits per byte; for
                // example, {10, -1} gives "0AFF".
                temp = Integer.toHexString(bs[i] & 0xFF);
                if (temp.length() == 1) {
                    result = result + "0" + temp.toUpperCase();
                } else {
                    result = result + temp.toUpperCase();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return result;
    }

    /**
     * 将指定字符串src，以每两个字符分割转换为16进制形式
     * 如："2B44EFD9" --> byte[]{0x2B, 0x44, 0xEF, 0xD9}
     *
     * @param src String
     * @return byte[]
     */
    public static byte[] hexStringToBytes(String src) {
        if (src == null || src.equals("")) {
            return null;
        }
        // Odd input is padded on the right, so "ABC" becomes "ABC0" and yields {0xAB, 0xC0}.
        if (src.length() % 2 != 0) {
            //长度如果为奇数，则补"0"
            src = src + "0";
        }
        src = src.toUpperCase();
        int strLen = src.length() / 2;
        byte[] ret = new byte[strLen];
        char[] tmp = src.toCharArray();
        for (int i = 0; i < strLen; i += 1) {
            // The character at the even index gives the high nibble, and the next one gives the
            // low nibble.
            ret[i] = (byte) (hexCharToNibble(tmp[i << 1]) << 4 | hexCharToNibble(tmp[(i << 1) + 1]));
        }
        return ret;
    }

    public static String bytesToHexString(byte[] src) {
        StringBuilder stringBuilder = new StringBuilder("");
        // Returns null for null or empty input. Digits here are lowercase, unlike bytesToHex.
        if (src == null || src.length <= 0) {
            return null;
        }
        for (int i = 0; i < src.length; i++) {
            int v = src[i] & 0xFF;
            String hv = Integer.toHexString(v);
            if (hv.length() < 2) {
                stringBuilder.append(0);
            }
            stringBuilder.append(hv);
        }
        return stringBuilder.toString();
    }

    public static boolean isIpv4Address(String address) {
        // "".endsWith(address) is true only when address is empty, so this rejects both null and
        // "".
        if (null == address || "".endsWith(address)) {
            return false;
        }
        String regex = "^(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|[1-9])\\." +
                "(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|\\d)\\." +
                "(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|\\d)\\." +
                "(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|\\d)$";
        Pattern p = Pattern.compile(regex);
        return p.matcher(address).matches();
    }

    /**
     * 通过域名获取IP地址
     *
     * @param dommain 域名地址
     * @throws UnknownHostException
     */
    public static String resolveHostAddress(String dommain) throws UnknownHostException {
        // An IP literal is returned without a lookup. A host name triggers a DNS query and returns
        // the first address found, or throws UnknownHostException.
        return InetAddress.getByName(dommain).getHostAddress();
    }

    public static String stringToHex(String s) {
        String str = "0123456789ABCDEF";
        char[] hexs = str.toCharArray();
        StringBuilder sb = new StringBuilder("");
        byte[] bs;
        int bit;
        try {
            bs = s.getBytes("UTF-8");
            for (int i = 0; i < bs.length; i++) {
                // Each UTF-8 byte becomes two uppercase hex digits, high nibble first. "é" encodes
                // as the two bytes C3 A9, giving "C3A9".
                bit = (bs[i] & 0x0f0) >> 4;
                sb.append(hexs[bit]);
                bit = bs[i] & 0x0f;
                sb.append(hexs[bit]);
            }
            return sb.toString();
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }

    public static String hexToString(String bytes) {
        String str = "0123456789ABCDEF";
        char[] hexs = bytes.toCharArray();
        // Reverses stringToHex for uppercase input only, since a lowercase digit makes indexOf
        // return -1 and changes that byte. An odd trailing character is dropped, and the bytes are
        // decoded with the platform default charset.
        byte[] btArr = new byte[bytes.length() / 2];
        for (int i = 0; i < btArr.length; i++) {
            btArr[i] = (byte) (str.indexOf(hexs[2 * i]) * 16
                    + str.indexOf(hexs[2 * i + 1]));
        }
        return new String(btArr);
    }

    public static String encodeBase64(InputStream inputStream) {
        // NO_WRAP keeps the Base64 output on one line with no line breaks.
        return new String(Base64.encode(readStreamBytes(inputStream), Base64.NO_WRAP));
    }

    /**
     * 读取输入流为字节数组
     *
     * @param in InputStream
     * @return byte[]
     */
    public static final byte[] readStreamBytes(InputStream in) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] temp = new byte[100];
        int size = 0;
        try {
            // Copies in 100-byte chunks until read returns -1 at end of stream. The stream is left
            // open for the caller to close, and an IOException is rethrown wrapped in
            // RuntimeException.
            while ((size = in.read(temp, 0, temp.length)) > 0) {
                out.write(temp, 0, size);
            }
            return out.toByteArray();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }
}
