/*
 * Builds a request identifier from device information and splits it into the fields the SDK keeps
 * in SdkConfig. buildDeviceId joins a hex manufacturer code, a machine code, an optional block of
 * five zeros and a 17-character device segment taken from one of several sources. The selection
 * methods record which source they used by setting SdkConfig.sequenceNo, so buildDeviceId must run
 * before parseReqId reads that value. parseReqId then rewrites or decrypts the part after the
 * prefix and writes SdkConfig.sessionId and SdkConfig.deviceTime. Segments longer than 17
 * characters keep their last 17, and shorter ones are followed by HexUtils.fabPadding for the
 * missing count.
 */
package com.veltefen.idocr.comm;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.veltefen.jni.EIDReadCardJNI;

import java.util.UUID;

public abstract class DeviceIdUtil {
    /**
     * Upper-cases Build.MANUFACTURER and compares it with each DeviceModel constant's
     * getManufacturer value in turn; the first match wins, and anything unmatched becomes
     * DeviceModel.Other.
     */
    public static String getManufacturerCode() {
        DeviceModel model;
        String manufacturer = Build.MANUFACTURER.toUpperCase();
        if (manufacturer.equals(DeviceModel.HZRPOS.getManufacturer())) {
            model = DeviceModel.HZRPOS;
        } else if (manufacturer.equals(DeviceModel.WANGPOS.getManufacturer())) {
            model = DeviceModel.WANGPOS;
        } else if (manufacturer.equals(DeviceModel.SHENGTENGPOS.getManufacturer())) {
            model = DeviceModel.SHENGTENGPOS;
        } else if (manufacturer.equals(DeviceModel.LIANDIPOS.getManufacturer())) {
            model = DeviceModel.LIANDIPOS;
        } else if (manufacturer.equals(DeviceModel.SUNMI.getManufacturer())) {
            model = DeviceModel.SUNMI;
        } else if (manufacturer.equals(DeviceModel.SAMSUNG.getManufacturer())) {
            model = DeviceModel.SAMSUNG;
        } else if (manufacturer.equals(DeviceModel.VIVO.getManufacturer())) {
            model = DeviceModel.VIVO;
        } else if (manufacturer.equals(DeviceModel.HUAWEI.getManufacturer())) {
            model = DeviceModel.HUAWEI;
        } else if (manufacturer.equals(DeviceModel.ZTE.getManufacturer())) {
            model = DeviceModel.ZTE;
        } else if (manufacturer.equals(DeviceModel.OPPO.getManufacturer())) {
            model = DeviceModel.OPPO;
        } else if (manufacturer.equals(DeviceModel.LG.getManufacturer())) {
            model = DeviceModel.LG;
        } else if (manufacturer.equals(DeviceModel.HTC.getManufacturer())) {
            model = DeviceModel.HTC;
        } else if (manufacturer.equals(DeviceModel.Coolpad.getManufacturer())) {
            model = DeviceModel.Coolpad;
        } else if (manufacturer.equals(DeviceModel.CMCC.getManufacturer())) {
            model = DeviceModel.CMCC;
        } else if (manufacturer.equals(DeviceModel.HUIYINGPOS.getManufacturer())) {
            model = DeviceModel.HUIYINGPOS;
        } else if (manufacturer.equals(DeviceModel.XIAOMI.getManufacturer())) {
            model = DeviceModel.XIAOMI;
        } else if (manufacturer.equals(DeviceModel.MEIZU.getManufacturer())) {
            model = DeviceModel.MEIZU;
        } else {
            model = DeviceModel.Other;
        }
        // binary code string converted to hex
        return Integer.toHexString(Integer.parseInt(model.getBinaryCode(), 2));
    }

    /**
     * 生成请求Id
     */
    public static String parseReqId() {
        // Builds the identifier with buildDeviceId and then works on two parts: the first length
        // characters (the prefix), kept as is, and the tail after them. It returns null when the
        // build yields nothing and "" when any step in the first try block throws.
        String str = "";
        String sessionId = "";
        int length = SdkConfig.getDataLength();
        // A replaceRequestIdFlag adds 5 to the prefix length, matching the five zeros that
        // buildDeviceId appends when that flag is set and useDefaultLength is not.
        if (SdkConfig.replaceRequestIdFlag && !SdkConfig.useDefaultLength) {
            length += 5;
        }
        try {
            LogUtil.log("splitReqID   mimei  " + SdkConfig.sessionId, LogUtil.levelDebug);
            str = buildDeviceId(SdkConfig.appContext);
            LogUtil.log("splitReqID   reqid  " + str, LogUtil.levelDebug);
            LogUtil.log("splitReqID   mimei  " + SdkConfig.sessionId, LogUtil.levelDebug);
            // TextUtils.isEmpty covers both the null that buildDeviceId returns for a missing
            // segment and an empty string.
            if (TextUtils.isEmpty(str)) return null;
            // Sequences 0 and 3 skip decryption: deviceTime is fixed to "19700101" and, for 3
            // only, the tail is replaced by the session key. Both then reach the second try block,
            // which stores the tail as sessionId.
            if (SdkConfig.sequenceNo == 0 || SdkConfig.sequenceNo == 3) {
                SdkConfig.deviceTime = "19700101";
                // 输入了SessionKey
                if (SdkConfig.sequenceNo == 3) {
                    StringBuilder keyBuilder = new StringBuilder();
                    // Key segment rule, repeated in the branches below: a key longer than 17
                    // characters keeps its last 17, so a 20-character key loses its first 3, and a
                    // shorter key is followed by fabPadding for the gap, so a 12-character key
                    // gets fabPadding(5).
                    if (SdkConfig.sessionKey.length() > 17) {
                        str = str.substring(0, length) + keyBuilder.append(SdkConfig.sessionKey.substring(SdkConfig.sessionKey.length() - 17));
                    } else {
                        str = str.substring(0, length) + keyBuilder.append(SdkConfig.sessionKey).append(HexUtils.fabPadding(17 - SdkConfig.sessionKey.length()));
                    }
                }
            } else {
                // The contains check looks at the whole identifier, not only the tail; any
                // identifier without the 17-character literal is treated as holding ciphertext
                // after the prefix.
                if (!str.contains("FABFABFABFABFABFA")) {
                    LogUtil.log("  splitReqID 解密前    " + str.substring(length), LogUtil.levelDebug);
                    // The tail is decrypted with SM4DecryptJNI (mode argument 1) and passed
                    // through hexToBytes; the first 17 characters of the result become sessionId,
                    // and the rest, minus its final character, becomes deviceTime.
                    String sm4DecryptData = EIDReadCardJNI.getInstance().SM4DecryptJNI(str.substring(length), 1);
                    String decodeData = HexUtils.hexToBytes(sm4DecryptData);
                    LogUtil.log("  splitReqID 解密文件数据 1 " + decodeData, LogUtil.levelDebug);
                    LogUtil.log("  splitReqID 解密文件数据 2 " + decodeData.substring(0, decodeData.length() - 1), LogUtil.levelDebug);
                    // The decoded text must be at least 18 characters long, or substring throws
                    // and the method returns "" from the catch below.
                    SdkConfig.sessionId = sessionId = decodeData.substring(0, 17);
                    SdkConfig.deviceTime = decodeData.substring(17, decodeData.length() - 1);
                    if (!TextUtils.isEmpty(SdkConfig.sessionKey)) {
                        StringBuilder keyBuilder = new StringBuilder();
                        if (SdkConfig.sessionKey.length() > 17) {
                            str = str.substring(0, length) + keyBuilder.append(SdkConfig.sessionKey.substring(SdkConfig.sessionKey.length() - 17));
                        } else {
                            str = str.substring(0, length) + keyBuilder.append(SdkConfig.sessionKey).append(HexUtils.fabPadding(17 - SdkConfig.sessionKey.length()));
                        }
                    } else {
                        // Without a session key, the tail becomes the decrypted sessionId, so the
                        // returned identifier no longer carries the ciphertext.
                        str = str.substring(0, length) + sessionId;
                    }
                } else {
                    // For the literal case, deviceTime and sessionId get fixed values, and without
                    // a session key the identifier is returned unchanged.
                    SdkConfig.deviceTime = "19700101";
                    SdkConfig.sessionId = "FABFABFABFABFABFA";
                    if (!TextUtils.isEmpty(SdkConfig.sessionKey)) {
                        StringBuilder keyBuilder = new StringBuilder();
                        if (SdkConfig.sessionKey.length() > 17) {
                            str = str.substring(0, length) + keyBuilder.append(SdkConfig.sessionKey.substring(SdkConfig.sessionKey.length() - 17));
                        } else {
                            str = str.substring(0, length) + keyBuilder.append(SdkConfig.sessionKey).append(HexUtils.fabPadding(17 - SdkConfig.sessionKey.length()));
                        }
                    }
                }
                // All sequences other than 0 and 3 return here and skip the assignment below,
                // because this branch has already set sessionId.
                return str;
            }
        } catch (Exception e) {
            LogUtil.logException(e);
            return "";
        }
        try {
            // For sequences 0 and 3, sessionId becomes everything after the prefix, which for
            // sequence 3 is the key segment; a failure here is only logged, and str is still
            // returned.
            SdkConfig.sessionId = str.substring(length);
            LogUtil.log("ParamsManager mimei" + SdkConfig.sessionId, LogUtil.levelDebug);
        } catch (Exception e) {
            LogUtil.logException(e);
        }
        return str;
    }


    /**
     * In the default-length path a segment always exists, random if needed, and sequenceNo is 0;
     * in the other path an empty segment makes the method return null. The context is used only in
     * the default path, through getDeviceIdFromContext.
     */
    public static String buildDeviceId(Context context) {
        StringBuilder reqIdBuilder = new StringBuilder();
        reqIdBuilder.append(getManufacturerCode());
        reqIdBuilder.append(MachineInfoProvider.getMachineCode());
        if (!SdkConfig.useDefaultLength && SdkConfig.replaceRequestIdFlag) {
            reqIdBuilder.append("00000");
        }
        if (SdkConfig.useDefaultLength) {
            SdkConfig.sequenceNo = 0;
            if (SdkConfig.checkFlag) {
                String str = getDeviceIdFromContext(context);
                if (TextUtils.isEmpty(str)) {
                    reqIdBuilder.append(generateRandomId());
                } else {
                    reqIdBuilder.append(str);
                }
            } else {
                reqIdBuilder.append(generateRandomId());
            }
        } else {
            String str;
            // With logging enabled and stateIndex -1, the segment comes from getFallbackId
            // (sequence 1); otherwise selectDeviceId chooses the source and sets the sequence.
            if (SdkConfig.logEnabled && SdkConfig.stateIndex == -1) {
                str = getFallbackId();
            } else {
                str = selectDeviceId();
            }
            if (TextUtils.isEmpty(str)) return null;
            reqIdBuilder.append(str);
        }
        return reqIdBuilder.toString();
    }

    /**
     * generateHashedId returns exactly 17 characters (substring 8 to 25), so on that path
     * fabPadding is called with a count of 0.
     */
    public static String generateRandomId() {
        StringBuilder idBuilder = new StringBuilder();
        String hash = generateHashedId();
        if (TextUtils.isEmpty(hash)) {
            hash = UUID.randomUUID().toString().replace("-", "");
        }
        return idBuilder.append(hash).append(HexUtils.fabPadding(17 - hash.length())).toString();
    }

    /**
     * Uses nullValueD when stateIndex is 1 and nullValueA otherwise. It rejects empty values and
     * any value containing "unknown" in any case, and sizes the rest to 17 characters, so a
     * 15-character value gets fabPadding(2). A null return makes buildDeviceId fall back to
     * generateRandomId.
     */
    public static String getDeviceIdFromContext(Context context) {
        StringBuilder sb = new StringBuilder();
        String rawId;
        if (SdkConfig.stateIndex == 1) {
            rawId = IdGenerator.nullValueD();
        } else {
            rawId = IdGenerator.nullValueA();
        }
        if (TextUtils.isEmpty(rawId) || rawId.contains("unknown") || rawId.toUpperCase().contains("UNKNOWN")) return null;
        if (rawId.length() == 17) return rawId;
        else if (rawId.length() > 17) return rawId.substring(rawId.length() - 17);
        return sb.append(rawId).append(HexUtils.fabPadding(17 - rawId.length())).toString();
    }

    public static String getFallbackId() {
        String tempId;
        // Sequence 1 sends parseReqId into its decryption or literal branch; an empty build id is
        // replaced by the literal that parseReqId checks for.
        SdkConfig.sequenceNo = 1;
        tempId = BuildIdProvider.getBuildId();
        if (TextUtils.isEmpty(tempId)) tempId = "FABFABFABFABFABFA";
        return tempId;
    }

    /**
     * With a session key, a nullValueA value (or nullValueD if that is empty) is padded and gives
     * sequence 3; if both are empty, the result is sequence 2 with the build id or the literal.
     * Without a key, stateIndex 1 uses nullValueD with sequence 0. Any other state uses nullValueA
     * with sequence 0, or the build id with sequence 1 when nullValueA is empty.
     */
    public static String selectDeviceId() {
        if (!TextUtils.isEmpty(SdkConfig.sessionKey)) {
            String rawId = IdGenerator.nullValueA();
            if (TextUtils.isEmpty(rawId)) {
                rawId = IdGenerator.nullValueD();
            }
            if (!TextUtils.isEmpty(rawId)) {
                StringBuilder builder = new StringBuilder();
                SdkConfig.sequenceNo = 3;
                return builder.append(rawId).append(HexUtils.fabPadding(17 - rawId.length())).toString();
            } else {
                SdkConfig.sequenceNo = 2;
                String tempId = BuildIdProvider.getBuildId();
                if (TextUtils.isEmpty(tempId)) return "FABFABFABFABFABFA";
                else return tempId;
            }
        } else {
            StringBuilder sb = new StringBuilder();
            String rawId;
            if (SdkConfig.stateIndex == 1) {
                SdkConfig.sequenceNo = 0;
                rawId = IdGenerator.nullValueD();
                if (TextUtils.isEmpty(rawId) || rawId.contains("unknown") || rawId.toUpperCase().equals("UNKNOWN")) return null;
                if (rawId.length() == 17) return rawId;
                else if (rawId.length() > 17) return rawId.substring(rawId.length() - 17);
                return sb.append(rawId).append(HexUtils.fabPadding(17 - rawId.length())).toString();
            } else {
                rawId = IdGenerator.nullValueA();
                if (TextUtils.isEmpty(rawId)) {
                    SdkConfig.sequenceNo = 1;
                    String tempId = BuildIdProvider.getBuildId();
                    if (TextUtils.isEmpty(tempId)) tempId = "FABFABFABFABFABFA";
                    return tempId;
                } else {
                    SdkConfig.sequenceNo = 0;
                    return sb.append(rawId).append(HexUtils.fabPadding(17 - rawId.length())).toString();
                }
            }
        }
    }

    public static String generateHashedId() {
        StringBuilder hashBuilder = new StringBuilder();
        hashBuilder.append(System.currentTimeMillis() + "");
        hashBuilder.append(UUID.randomUUID().toString().replace("-", ""));
        // Hashes the current millis joined to a dash-free UUID and keeps characters 8 to 24 of
        // DigestUtil.toHexDigest's result, lower-cased, so every call gives a new value; a digest
        // string shorter than 25 characters would make substring throw.
        return DigestUtil.toHexDigest(hashBuilder.toString().trim().getBytes()).substring(8, 25).toLowerCase();
    }
}
