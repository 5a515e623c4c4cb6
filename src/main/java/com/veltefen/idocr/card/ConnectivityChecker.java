/*
 * Reports whether a reader is available, which is a fixed true, and derives a device serial from
 * up to three platform sources. Every source's exceptions are swallowed, and any value returned is
 * lowercased.
 */
package com.veltefen.idocr.card;

import android.annotation.SuppressLint;
import android.os.Build;

import java.lang.reflect.Method;

public class ConnectivityChecker {
    /**
     * Always true; it checks no hardware or permission state.
     */
    public static boolean isAvailable() {
        return true;
    }

    /**
     * 获取设备的序列号
     *
     * @return 序列号
     * 依次尝试Build.SERIAL、系统属性ro.serialno，
     * 在Android 8.0（API level 26）及以上版本再尝试Build.getSerial()，
     * 该方法需要权限：READ_PHONE_STATE,否则会出现异常.
     */
    @SuppressLint("MissingPermission")
    public static String getSerial() {
        String serial = "";
        try {
            serial = Build.SERIAL;
            // An empty or "unknown" value falls through to the next source; anything else is
            // returned at once.
            if (!serial.equals("") && !serial.equals("unknown")) {
                return serial.toLowerCase();
            }
        } catch (Exception e) {
        }
        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class);
            serial = (String) get.invoke(c, "ro.serialno");
            if (!serial.equals("") && !serial.equals("unknown")) {
                return serial.toLowerCase();
            }
            // Reached only when ro.serialno is empty or "unknown"; below API 26 that value itself
            // is lowercased and returned.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                serial = Build.getSerial();
            }

        } catch (Exception e) {
            // Any failure in the reflective lookup or in Build.getSerial() yields an empty string
            // rather than a partial value.
            serial = "";
        }
        return serial.toLowerCase();
    }
}
