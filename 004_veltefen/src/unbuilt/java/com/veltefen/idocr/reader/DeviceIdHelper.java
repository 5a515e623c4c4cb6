/*
 * Builds a request identifier from a hex manufacturer code, a hex time field from ReqTimeUtil and
 * a 17-character device part, and records in ReaderState where that device part came from.
 * buildReqId assembles the string, taking the device part from an MD5-derived value when
 * ReaderState.useAndroidId is set, or else from getDeviceIdOrFallback, which tries the serial, the
 * telephony device id, then a seed file in five sdcard locations. splitReqId calls buildReqId and
 * then rewrites the result according to ReaderState.sourceType, filling ReaderState.deviceSeed and
 * dateStr on the way. All coordination happens through static ReaderState fields, so sourceType is
 * only meaningful after buildReqId has run.
 */
package com.veltefen.idocr.reader;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.veltefen.jni.EIDReadCardJNI;

import java.io.File;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class DeviceIdHelper {
    /**
     * 获取厂商编码（二进制编码转为十六进制）
     *
     * @return manufacturerCode
     */
    public static String getManufacturerCode() {
        ManufacturerType manufacturerType;
        // Only the device value is upper-cased, so a branch can match only when getName() returns
        // an upper-case string.
        String softName = Build.MANUFACTURER.toUpperCase();
        if (softName.equals(ManufacturerType.HZRPOS.getName())) {
            manufacturerType = ManufacturerType.HZRPOS;
        } else if (softName.equals(ManufacturerType.WANGPOS.getName())) {
            manufacturerType = ManufacturerType.WANGPOS;
        } else if (softName.equals(ManufacturerType.SHENGTENGPOS.getName())) {
            manufacturerType = ManufacturerType.SHENGTENGPOS;
        } else if (softName.equals(ManufacturerType.LIANDIPOS.getName())) {
            manufacturerType = ManufacturerType.LIANDIPOS;
        } else if (softName.equals(ManufacturerType.SUNMI.getName())) {
            manufacturerType = ManufacturerType.SUNMI;
        } else if (softName.equals(ManufacturerType.SAMSUNG.getName())) {
            manufacturerType = ManufacturerType.SAMSUNG;
        } else if (softName.equals(ManufacturerType.VIVO.getName())) {
            manufacturerType = ManufacturerType.VIVO;
        } else if (softName.equals(ManufacturerType.HUAWEI.getName())) {
            manufacturerType = ManufacturerType.HUAWEI;
        } else if (softName.equals(ManufacturerType.ZTE.getName())) {
            manufacturerType = ManufacturerType.ZTE;
        } else if (softName.equals(ManufacturerType.OPPO.getName())) {
            manufacturerType = ManufacturerType.OPPO;
        } else if (softName.equals(ManufacturerType.LG.getName())) {
            manufacturerType = ManufacturerType.LG;
        } else if (softName.equals(ManufacturerType.HTC.getName())) {
            manufacturerType = ManufacturerType.HTC;
        } else if (softName.equals(ManufacturerType.Coolpad.getName())) {
            manufacturerType = ManufacturerType.Coolpad;
        } else if (softName.equals(ManufacturerType.CMCC.getName())) {
            manufacturerType = ManufacturerType.CMCC;
        } else if (softName.equals(ManufacturerType.HUIYINGPOS.getName())) {
            manufacturerType = ManufacturerType.HUIYINGPOS;
        } else if (softName.equals(ManufacturerType.XIAOMI.getName())) {
            manufacturerType = ManufacturerType.XIAOMI;
        } else if (softName.equals(ManufacturerType.MEIZU.getName())) {
            manufacturerType = ManufacturerType.MEIZU;
        } else {
            // Any manufacturer not listed, including an empty one, falls back to Other.
            manufacturerType = ManufacturerType.Other;
        }
        // The enum code is a binary string: for example "00010011" parses to 19 and becomes "13";
        // leading zeros are dropped, so "00000101" gives just "5".
        String manufacturerCode = Integer.toHexString(Integer.parseInt(manufacturerType.getCode(), 2)); //厂商编码
        return manufacturerCode;
    }

    /**
     * Builds the request id through buildReqId and then splits it into a fixed-length prefix and a
     * tail, based on the sourceType that building set. Sources 0 and 3 keep the tail as
     * deviceSeed. Sources 1 and 2 decrypt the tail read from a seed file, unless it is the FABFA
     * sentinel. When extraId is present, the tail is replaced with its last 17 characters or with
     * the value padded up to 17. It returns null when no id could be built.
     */
    public static String splitReqId(){
        String reqId = "";
        String splitId = "";
        // The prefix length comes from ReaderState; every substring(0, length) and
        // substring(length) below depends on it.
        int length = ReaderState.getReqIdLength();
        try {
            EidLogger.log("splitReqID   mimei  "+ ReaderState.deviceSeed);
            reqId =  buildReqId(ReaderState.appContext);
            EidLogger.log("splitReqID   reqid  "+ reqId);
            EidLogger.log("splitReqID   mimei  "+ ReaderState.deviceSeed);
            if (!TextUtils.isEmpty(reqId)){
                // Sources 0 and 3 come from a directly read hardware id, so no decryption is
                // needed and the date is fixed to the literal below.
                if (ReaderState.sourceType==0||ReaderState.sourceType==3){
                    ReaderState.dateStr = "19700101";
                    if (ReaderState.sourceType==3){
                        if (ReaderState.extraId.length()>17){
                            // An extraId longer than 17 characters keeps only its last 17: an id
                            // of 20 characters loses its first 3.
                            splitId = reqId.substring(0, length)     + ReaderState.extraId.substring(ReaderState.extraId.length() -17);
                        }else {
                            splitId = reqId.substring(0, length)     + ReaderState.extraId +HexUtil.padding(17-ReaderState.extraId.length());
                        }
                    }else {
                        splitId = reqId;
                    }
                    // deviceSeed always takes the original tail, even when the returned id carries
                    // extraId in its place.
                    ReaderState.deviceSeed  = reqId.substring(length);
                    EidLogger.log("ParamsManager mimei"+ReaderState.deviceSeed );
                    reqId = splitId;
                }else {
                    // In sources 1 and 2 the tail is the 32-character content of a seed file, or
                    // the sentinel when no usable file exists.
                    if (!reqId.contains("FABFABFABFABFABFA")){
                        EidLogger.log("  splitReqID 解密前    "+  reqId.substring(length));
                        // The decrypted text holds 17 seed characters followed by a date and one
                        // trailing character. The substrings below assume at least 18 characters;
                        // shorter text throws and lands in the catch.
                        String decrypt = HexUtil.bytesToText(EIDReadCardJNI.getInstance().SM4DecryptJNI(reqId.substring(length), 1));
                        EidLogger.log("  splitReqID 解密文件数据 1 "+  decrypt);
                        EidLogger.log("  splitReqID 解密文件数据 2 "+  decrypt.substring(0,decrypt.length()-1));
                        ReaderState.deviceSeed  =  decrypt.substring(0, 17);
                        // The date runs from index 17 up to, but not including, the last
                        // character.
                        ReaderState.dateStr=    decrypt.substring(17,decrypt.length()-1);
                        if (TextUtils.isEmpty( ReaderState.extraId)){
                            reqId = reqId.substring(0, length) +   ReaderState.deviceSeed;
                        }else {
                            if (ReaderState.extraId.length()>17){
                                reqId = reqId.substring(0, length)     + ReaderState.extraId.substring(ReaderState.extraId.length() -17);
                            }else {
                                reqId = reqId.substring(0, length)     + ReaderState.extraId +HexUtil.padding(17-ReaderState.extraId.length());
                            }
                        }

                    }else {
                        // With no seed file, the sentinel itself becomes the seed, and the tail is
                        // replaced only when extraId is set.
                        ReaderState.dateStr = "19700101";
                        ReaderState.deviceSeed = "FABFABFABFABFABFA";
                        if (!TextUtils.isEmpty( ReaderState.extraId)){
                            if (ReaderState.extraId.length()>17){
                                reqId = reqId.substring(0, length)     + ReaderState.extraId.substring(ReaderState.extraId.length() -17);
                            }else {
                                reqId = reqId.substring(0, length)     + ReaderState.extraId +HexUtil.padding(17-ReaderState.extraId.length());
                            }
                        }
                    }
                }
            }else {
                // An empty or null built id is reported as null, not as an empty string.
                return null;
            }
        }catch (Exception e){
            e.printStackTrace();
            // On an exception this returns splitId, which is still empty in the source 1 and 2
            // branch and holds the composed id only in the source 3 branch.
            return splitId;
        }
        return  reqId;
    }

    /**
     * Concatenates the manufacturer code, the hex time and a device part; the result has no
     * separators, so callers split it by position. It returns null when the fallback lookup yields
     * null or an empty string.
     */
    public static String buildReqId(Context context) {
        StringBuilder reqIDStr = new StringBuilder();
        reqIDStr.append(DeviceIdHelper.getManufacturerCode())
                .append(ReqTimeUtil.getDateTimeHex());//厂商+日期
        // This path always reports source 0, whatever getPaddedDeviceId actually used.
        if (ReaderState. useAndroidId) {
            ReaderState. sourceType = 0;
            reqIDStr.append(getPaddedDeviceId(context));
        } else {
            String androidId = getDeviceIdOrFallback(context);
            if (TextUtils.isEmpty(androidId)) {
                return null;
            }
            reqIDStr.append(androidId);
        }
        return reqIDStr.toString();
    }

    /**
     * Pads a generated id to 17 characters. generateDeviceId normally returns exactly 17
     * characters, so the padding count is then zero.
     */
    public static String getPaddedDeviceId(Context context) {
        StringBuilder reqIDStr = new StringBuilder();
        String deviceId = generateDeviceId(context);
        if (TextUtils.isEmpty(deviceId)) {
            // The fallback is a 32-character UUID hex string, longer than 17, so the padding count
            // here is 17 minus 32.
            deviceId = UUID.randomUUID().toString().replace("-", "");
        }
        return reqIDStr.append(deviceId)
                .append(HexUtil.padding(17 - deviceId.length())).toString();
    }

    /**
     * Resolves a device id and sets ReaderState.sourceType to record its origin. With no extraId,
     * the sources are the serial (0), the telephony id (0) or a seed file (1). With extraId set,
     * they are the telephony id (3) or a seed file (2). The serial path returns null when there is
     * no serial. Any exception in a telephony or file branch is logged, and the method then
     * returns "".
     */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getDeviceIdOrFallback(Context context) {
        String deviceId = "";

        if (TextUtils.isEmpty(ReaderState.extraId)) {
            StringBuilder reqIDStr = new StringBuilder();
            // idMode 1 uses only the build serial and never falls through to the telephony or file
            // sources.
            if (ReaderState.idMode == 1) {
                ReaderState. sourceType = 0;
                String s = Build.SERIAL.trim();
                // The placeholder check is case-sensitive and matches only lower-case "unknown".
                if (!TextUtils.isEmpty(s) && !s.contains("unknown")) {
                    deviceId = s;
                    if (s.length() == 17) {//serial 正好 17 位时直接使用
                    } else if (s.length() > 17) {//超过 17 位时截取后 17 位
                        deviceId = s.substring(s.length() - 17);
                    } else {//不足 17 位时在后面补位至 17 位
                        // A 12-character serial, for example, gets HexUtil.padding(5) appended to
                        // reach 17.
                        deviceId = reqIDStr.append(deviceId).append(HexUtil.padding(17 - deviceId.length())).toString();
                    }
                    return deviceId;
                } else {
                    return null;
                }
            } else {
                try {
                    TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                    String deviceid = null;
                    if (tm != null) {
                        try {
                            // Failures here, such as a missing permission, are swallowed and leave
                            // deviceid null, which sends control to the file branch.
                            deviceid = tm.getDeviceId();
                        } catch (Exception e) {

                        }
                    }
                    if (!TextUtils.isEmpty(deviceid)) {
                        ReaderState.sourceType = 0;
                        // A 15-digit IMEI, for example, is padded by two to make 17.
                        return reqIDStr.append(deviceid).append(HexUtil.padding(17 - deviceid.length())).toString();
                    } else {
                        ReaderState. sourceType = 1;
                        File file1 = new File("/sdcard/system/ZWlkIGRldm/ljZW/miRrDtuSed.bin");
                        File file2 = new File("/sdcard/com/5a6J5Y2T6K65a/device/miRrDtuSed.bin");
                        File file3 = new File("/sdcard/idocr/data/storage/miRrDtuSed.bin");
                        File file4 = new File("/sdcard/WDBWdtHaul3m/dvdi33/ddosdbw/zidshhj/miRrDtuSed.bin");
                        File file5 = new File("/sdcard/9jis3IxPeI/data/idocr/miRrDtuSed.bin");
                        String path = "";
                        // The first existing file in this fixed order wins; later files are not
                        // read.
                        if (DataSaver.exists(file1.getAbsolutePath())) {
                            path = file1.getAbsolutePath();
                            byte[] bytes = DataSaver.readBytes(path);
                            deviceId = new String(bytes, "UTF-8");
                        } else if (DataSaver.exists(file2.getAbsolutePath())) {
                            path = file2.getAbsolutePath();
                            byte[] bytes = DataSaver.readBytes(path);
                            deviceId = new String(bytes, "UTF-8");
                        } else if (DataSaver.exists(file3.getAbsolutePath())) {
                            path = file3.getAbsolutePath();
                            byte[] bytes = DataSaver.readBytes(path);
                            deviceId = new String(bytes, "UTF-8");
                        } else if (DataSaver.exists(file4.getAbsolutePath())) {
                            path = file4.getAbsolutePath();
                            byte[] bytes = DataSaver.readBytes(path);
                            deviceId = new String(bytes, "UTF-8");
                        } else if (DataSaver.exists(file5.getAbsolutePath())) {
                            path = file5.getAbsolutePath();
                            byte[] bytes = DataSaver.readBytes(path);
                            deviceId = new String(bytes, "UTF-8");
                        } else {
                            // The sentinel stands for having no seed file; splitReqId checks for
                            // it to skip decryption.
                            deviceId = "FABFABFABFABFABFA";
                        }
                        EidLogger.log("getdidReqID" + deviceId.length() + deviceId);
                        // Only the sentinel or exactly 32 characters are accepted. Anything else
                        // is replaced with the sentinel, and path is cleared so that nothing gets
                        // copied.
                        if (deviceId.equals("FABFABFABFABFABFA") || deviceId.length() == 32) {
                        } else {
                            path = "";
                            deviceId = "FABFABFABFABFABFA";
                        }
                        // A valid seed found in one location is written to the other four, so any
                        // single surviving file can restore it later.
                        if (!TextUtils.isEmpty(path)) {
                            copyToOtherDirs(path, deviceId);
                        }
                        return deviceId;
                    }
                } catch (Exception e) {
                    // Control falls out of the if-chain to the final return of "".
                    EidLogger.log("getdidReqID Exception" + e.getMessage());
                }
            }
        } else {
            // This branch mirrors the one above but reports sources 3 and 2, which splitReqId uses
            // to put extraId into the id.
            try {
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                String deviceid = null;
                if (tm != null) {
                    try {
                        deviceid = tm.getDeviceId();
                    } catch (Exception e) {

                    }
                }
                if (!TextUtils.isEmpty(deviceid)) {
                    StringBuilder reqIDStr = new StringBuilder();
                    ReaderState.sourceType = 3;
                    return reqIDStr.append(deviceid).append(HexUtil.padding(17 - deviceid.length())).toString();
                } else {
                    ReaderState. sourceType = 2;
                    File file1 = new File("/sdcard/system/ZWlkIGRldm/ljZW/miRrDtuSed.bin");
                    File file2 = new File("/sdcard/com/5a6J5Y2T6K65a/device/miRrDtuSed.bin");
                    File file3 = new File("/sdcard/idocr/data/storage/miRrDtuSed.bin");
                    File file4 = new File("/sdcard/WDBWdtHaul3m/dvdi33/ddosdbw/zidshhj/miRrDtuSed.bin");
                    File file5 = new File("/sdcard/9jis3IxPeI/data/idocr/miRrDtuSed.bin");
                    String path = "";
                    if (DataSaver.exists(file1.getAbsolutePath())) {
                        path = file1.getAbsolutePath();
                        byte[] bytes = DataSaver.readBytes(path);
                        deviceId = new String(bytes, "UTF-8");
                    } else if (DataSaver.exists(file2.getAbsolutePath())) {
                        path = file2.getAbsolutePath();
                        byte[] bytes = DataSaver.readBytes(path);
                        deviceId = new String(bytes, "UTF-8");
                    } else if (DataSaver.exists(file3.getAbsolutePath())) {
                        path = file3.getAbsolutePath();
                        byte[] bytes = DataSaver.readBytes(path);
                        deviceId = new String(bytes, "UTF-8");
                    } else if (DataSaver.exists(file4.getAbsolutePath())) {
                        path = file4.getAbsolutePath();
                        byte[] bytes = DataSaver.readBytes(path);
                        deviceId = new String(bytes, "UTF-8");
                    } else if (DataSaver.exists(file5.getAbsolutePath())) {
                        path = file5.getAbsolutePath();
                        byte[] bytes = DataSaver.readBytes(path);
                        deviceId = new String(bytes, "UTF-8");
                    } else {
                        deviceId = "FABFABFABFABFABFA";
                    }
                    EidLogger.log("getdidReqID" + deviceId.length() + deviceId);
                    if (deviceId.equals("FABFABFABFABFABFA") || deviceId.length() == 32) {
                    } else {
                        path = "";
                        deviceId = "FABFABFABFABFABFA";
                    }
                    if (!TextUtils.isEmpty(path)) {
                        copyToOtherDirs(path, deviceId);
                    }
                    return deviceId;
                }
            } catch (Exception e) {
                EidLogger.log("getdidReqID Exception" + e.getMessage());
            }
        }
        // The empty string is reached only after an exception, because every normal branch returns
        // earlier.
        return "";
    }

    /**
     * Writes the seed to every known seed location except the one it was read from.
     */
    public static void copyToOtherDirs(String exclude, String seed) {
        EidLogger.log(" copyFile  ");
        List<String> list = new ArrayList<>();
        list.add("/sdcard/system/ZWlkIGRldm/ljZW/miRrDtuSed.bin");
        list.add("/sdcard/com/5a6J5Y2T6K65a/device/miRrDtuSed.bin");
        list.add("/sdcard/idocr/data/storage/miRrDtuSed.bin");
        list.add("/sdcard/WDBWdtHaul3m/dvdi33/ddosdbw/zidshhj/miRrDtuSed.bin");
        list.add("/sdcard/9jis3IxPeI/data/idocr/miRrDtuSed.bin");
        EidLogger.log("copyFile   list.size =  " + list.size());
        if (!list.isEmpty()) {
            for (int x = 0; x < list.size(); x++) {
                try {
                    if (!list.get(x).equals(exclude)) {
                        DataSaver.writeText(list.get(x), seed);
                    }
                } catch (Exception e) {
                    // Each write has its own try, so one unwritable location does not stop the
                    // copies to the rest.
                    EidLogger.log("copyFile Exception" + e.getMessage());
                }
            }
        }
    }

    /**
     * 生成设备标识
     * 将型号、ANDROID_ID、编译时间、FINGERPRINT 与随机 UUID 拼接，
     * 对拼接结果做 MD5 摘要，取摘要的第 9－25 位共 17 位作为设备标识。
     *
     * @return deviceId
     */
    public static String generateDeviceId(Context context) {
        StringBuilder str = new StringBuilder();
        str.append(DeviceIdHelper.getModel());
        str.append(DeviceIdHelper.getAndroidId(context));
        str.append(DeviceIdHelper.getBuildTime());
        str.append(DeviceIdHelper.getBuildFingerprint());
        // Because a fresh random UUID is mixed in, two calls on the same device produce different
        // ids.
        str.append(UUID.randomUUID().toString().replace("-", ""));
        String md5 = DeviceIdHelper.md5Hex(str.toString());
        EidLogger.log("  MyDeviceID  原串  ：" + str.toString() + "   MD5  ： " + md5 + "   截取     " + md5.substring(8, 25));
        // The 32-character MD5 hex gives 17 characters here, at indices 8 through 24.
        return md5.substring(8, 25);
    }

    /**
     * 获取手机的型号 设备名称
     */
    public static String getModel() {
        return Build.MODEL;
    }

    /**
     * 获取AndroidId  设备标识
     */
    public static String getAndroidId(Context context) {
        String androidId = "";
        try {
            // Any exception leaves the empty string. A null result would be appended as "null" by
            // the StringBuilder in generateDeviceId.
            androidId = Settings.System.getString(context.getContentResolver(), Settings.System.ANDROID_ID);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return androidId;
    }

    /**
     * 获取系统编译时间
     */
    public static String getBuildTime() {
        String buildTime = "";
        try {
            buildTime = String.valueOf(Build.TIME);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return buildTime;
    }

    /**
     * 获取FINGERPRINT
     */
    public static String getBuildFingerprint() {
        String fingerprint = "";
        try {
            fingerprint = Build.FINGERPRINT;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return fingerprint;
    }

    /**
     * md5摘要算法，返回小写十六进制字符串，失败时返回 null
     */
    public static String md5Hex(final String data) {
        // 用来将字节转换成 16 进制表示的字符
        char hexDigits[] = {'0', '1', '2', '3', '4', '5',
                '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

        try {
            // getBytes() uses the platform default charset, so non-ASCII input hashes according to
            // that charset.
            byte[] btInput = data.getBytes();
            // 获得 MD5 摘要算法的 MessageDigest 对象
            MessageDigest md = MessageDigest.getInstance("MD5");
            // 使用指定的字节更新摘要
            md.update(btInput);
            // 获得摘要
            byte[] md_byte = md.digest();
            // 把摘要转换成十六进制的字符串形式
            int j = md_byte.length;
            char str[] = new char[j * 2];

            int k = 0;
            for (int i = 0; i < j; i++) {
                byte byte0 = md_byte[i];
                // The mask keeps only the high nibble even for negative bytes: the byte 0xA7 (-89)
                // yields 'a' here and '7' on the next line.
                str[k++] = hexDigits[byte0 >>> 4 & 0xf];
                str[k++] = hexDigits[byte0 & 0xf];
            }
            return new String(str);
        } catch (Exception e) {
            return null;
        }
    }
}
