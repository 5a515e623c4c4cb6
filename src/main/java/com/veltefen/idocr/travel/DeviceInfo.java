/*
 * Gathers identifiers for this device: serial number, IMEI, the card reader's serial read through
 * a native call, and a hashed fingerprint. It also creates session ids. Most readers swallow
 * exceptions and return an empty string or null, so callers must handle missing values. The
 * fingerprint joins whichever sources are non-empty with "|", hashes them with SHA-1 and then MD5,
 * and falls back to hashing a random UUID. Context-based readers depend on the static
 * ReaderConfig.context being set first.
 */
package com.veltefen.idocr.travel;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.lf.emv.jni;
import com.veltefen.idocr.comm.DigestUtil;
import com.veltefen.idocr.comm.HexUtils;
import com.veltefen.reader.ReaderConfig;

import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;
import java.util.UUID;

public class DeviceInfo {
    @SuppressLint("MissingPermission")
    public static String getSerial() {
        return readSerial();
    }

    @SuppressLint("MissingPermission")
    public static String getImei() {
        return readImei();
    }

    //读卡器序列号，失败返回空串
    public static String getCarderSn() {
        char[] readerSnChars = new char[16];
        // The native call fills the 16-char buffer, and a return of 0 means success. Any other
        // code leaves the result as "".
        int ret = jni.getInstance().Carder1902GetSn(readerSnChars);
        String carderSN = "";
        if (ret == 0) {
            carderSN = new String(trimNull(readerSnChars));
        }
        return carderSN;
    }

    /*截取到第一个'\0'为止*/
    public static char[] trimNull(char[] src) {
        int pos = 0;
        // The scan stops at the first NUL or at the array end. For example, {'A','B',0,'C'} gives
        // {'A','B'}, and an array with no NUL is copied whole.
        while (pos < src.length && src[pos] != 0) {
            pos++;
        }
        char[] result = new char[pos];
        System.arraycopy(src, 0, result, 0, pos);
        return result;
    }

    public static String createSessionId() {
        StringBuilder sb = new StringBuilder();
        String randomId = generateRandomId();
        if (TextUtils.isEmpty(randomId)) {
            randomId = UUID.randomUUID().toString().replace("-", "");
        }
        sb.append(randomId);
        // The padding argument is 17 minus the id length. For the 17-character id from
        // generateRandomId this is zero.
        sb.append(HexUtils.fabPadding(17 - randomId.length()));
        return sb.toString();
    }


    public static String generateRandomId() {
        StringBuilder sb = new StringBuilder();
        sb.append(System.currentTimeMillis() + "");
        sb.append(UUID.randomUUID().toString().replace("-", ""));
        // The current millis plus a dash-free UUID are SM3-hashed. Characters 8 to 24 of the hash
        // string are kept, which is 17 characters, so the hash string must have at least 25.
        return DigestUtil.sm3Hash(sb.toString().trim().getBytes()).substring(8, 25).toLowerCase();
    }

    //依次尝试Build.SERIAL、ro.serialno、ro.sunmi.serial
    @SuppressLint("MissingPermission")
    public static String readSerial() {
        String serial = "";
        try {
            serial = Build.SERIAL;
            // Empty values and Build.UNKNOWN are rejected so the next source is tried.
            if (!serial.equals("") && !serial.equals(Build.UNKNOWN)) {
                return serial.toLowerCase();
            }
        } catch (Exception e) {
        }
        try {
            // SystemProperties is reached by reflection. Because get is static, the receiver
            // passed to invoke is ignored.
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class);
            serial = (String) get.invoke(c, "ro.serialno");
            if (!serial.equals("") && !serial.equals(Build.UNKNOWN)) {
                return serial.toLowerCase();
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                serial = Build.getSerial();
            }
        } catch (Exception e) {
        }

        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class);
            // The last source is tried the same way. If it yields nothing usable on Android O or
            // later, the result falls to Build.getSerial().
            serial = (String) get.invoke(c, "ro.sunmi.serial");
            if (!serial.equals("") && !serial.equals(Build.UNKNOWN)) {
                return serial.toLowerCase();
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                serial = Build.getSerial();
            }
        } catch (Exception e) {
            // Any exception in this final step makes the result "", and "" lowercases to "".
            serial = "";
        }
        return serial.toLowerCase();
    }


    @SuppressLint({"MissingPermission", "NewApi", "HardwareIds"})
    public static String readImei() {
        //获取telephonyManager
        Context context = ReaderConfig.context;
        // Without a context or a telephony service the result is null, not "".
        if (null == context) return null;
        TelephonyManager tm = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        //获取DEVICE_ID
        String mDeviceId = null;
        if (null == tm) return null;
        try {
            mDeviceId = tm.getDeviceId();
        } catch (Exception e) {
        }
        try {
            // getImei is only consulted on Android O or later, and only when getDeviceId returned
            // nothing. Exceptions in either call are swallowed, leaving the id null or unchanged.
            if (TextUtils.isEmpty(mDeviceId) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) mDeviceId = tm.getImei();
        } catch (Exception e) {
        }
        return mDeviceId;
    }

    /**
     * 描述：获取设备唯一主键deviceId.
     * 拼装规则: 设备硬件标识、Android ID、序列号与设备UUID拼接后取哈希
     */
    public static String getDeviceFingerprint() {
        StringBuilder sb = new StringBuilder();
        String deviceid = readDeviceId(ReaderConfig.context);
        String androidid = readAndroidId(ReaderConfig.context);
        String serialNo = readBuildSerial();
        // buildDeviceUuid returns "" on failure, so the replace still works and the uuid part is
        // then skipped.
        String uuid = buildDeviceUuid().replace("-", "");
        // Each non-empty source is appended followed by "|". For example, no device id, Android ID
        // "abc" and serial "xyz" give "abc|xyz|" plus 32 UUID hex digits.
        if (deviceid != null && deviceid.length() > 0) {
            sb.append(deviceid);
            sb.append("|");
        }
        if (androidid != null && androidid.length() > 0) {
            sb.append(androidid);
            sb.append("|");
        }
        if (serialNo != null && serialNo.length() > 0) {
            sb.append(serialNo);
            sb.append("|");
        }
        if (uuid.length() > 0) {
            sb.append(uuid);
        }
        if (sb.length() > 0) {
            try {
                // The SHA-1 digest is turned into uppercase hex, and its MD5 is cut to 16 hex
                // characters by md5Hex. If sha1Bytes failed it returns an empty array, the hex is
                // empty, and control moves on to the fallback.
                String sha1Hex = toHexUpper(sha1Bytes(sb.toString()));
                if (sha1Hex.length() > 0) {
                    return md5Hex(sha1Hex);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        try {
            // The fallback hashes a random UUID, so a fingerprint produced this way differs on
            // every call.
            return md5Hex(UUID.randomUUID().toString().replace("-", ""));
        } catch (NoSuchAlgorithmException e) {
            return readDeviceId(ReaderConfig.context);
        }
    }

    /**
     * 描述：需要获取READ_PHONE_STATE权限
     *
     * @return 唯一源：设备硬件
     */
    @SuppressLint({"HardwareIds", "MissingPermission"})
    public static String readDeviceId(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // getDeviceId may itself return null. Only exceptions are turned into "".
            return tm.getDeviceId();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 描述：读取Android ID，失败返回空串.
     */
    @SuppressLint("HardwareIds")
    public static String readAndroidId(Context context) {
        try {
            return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 描述：读取Build.SERIAL，失败返回空串.
     */
    @SuppressLint("HardwareIds")
    public static String readBuildSerial() {
        try {
            return Build.SERIAL;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 描述：由Build各字段长度拼装设备UUID.
     * 异常时返回空字符串
     */
    public static String buildDeviceUuid() {
        try {
            // Each Build field length mod 10 contributes one digit. For example, a BOARD length of
            // 12 adds "2", so the string is the literal prefix followed by eight digits.
            String shortDeviceId = "vguang" +
                    Build.BOARD.length() % 10 +
                    Build.BRAND.length() % 10 +
                    Build.DEVICE.length() % 10 +
                    Build.HARDWARE.length() % 10 +
                    Build.ID.length() % 10 +
                    Build.MODEL.length() % 10 +
                    Build.PRODUCT.length() % 10 +
                    Build.SERIAL.length() % 10;
            // The UUID's high 64 bits come from that string's int hashCode, sign-extended, and the
            // low bits from the serial's hashCode. The result is therefore deterministic for the
            // same Build values.
            UUID deviceUuid = new UUID(shortDeviceId.hashCode(),
                    Build.SERIAL.hashCode());
            return deviceUuid.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    //取MD5
    public static String md5Hex(String info) throws NoSuchAlgorithmException {
        MessageDigest md5 = MessageDigest.getInstance("MD5");
        // Like sha256, this uses the platform default charset.
        md5.update(info.getBytes());
        byte[] result = md5.digest();
        return toHex16(result);
    }

    //截取16位
    public static String toHex16(byte[] bytes) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < bytes.length; i++) {
            int v = bytes[i];
            // Adding 256 maps a signed byte such as -1 to 255 before hex formatting, and the extra
            // "0" keeps each byte at two digits.
            if (v < 0) {
                v += 256;
            }
            if (v < 16) {
                sb.append("0");
            }
            sb.append(Integer.toHexString(v));
        }
        // An MD5 digest gives 32 hex chars, and only chars 8 to 23 are kept. Input shorter than 12
        // bytes would make substring throw.
        return sb.toString().substring(8,24);
    }

    public static byte[] sha1Bytes(final String text) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA1");
            digest.reset();
            digest.update(text.getBytes(StandardCharsets.UTF_8));
            return digest.digest();
        } catch (Exception e) {
            return "".getBytes();
        }
    }

    public static String toHexUpper(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            // Masking with 255 removes sign extension. For example, byte -1 becomes "ff", and a
            // single digit such as "a" is padded to "0a".
            String hexString = Integer.toHexString(bytes[i] & 255);
            if (hexString.length() == 1) {
                sb.append('0');
            }
            sb.append(hexString);
        }
        return sb.toString().toUpperCase(Locale.CHINA);
    }
}
