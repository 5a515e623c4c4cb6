/*
 * Sends log text to an optional EidLogCallBack and to logcat, each controlled by its own static
 * flag.
 */
package com.veltefen.idocr.comm;

import android.text.TextUtils;
import android.util.Log;

import com.veltefen.idocr.sdk.listener.EidLogCallBack;

/**
 * 日志打印控制
 */
public abstract class LogUtil {
    public static boolean logToLogcat = false;
    public static boolean callbackEnabled;
    public static int levelDebug = -1;
    public static int levelInfo = 0;
    public static EidLogCallBack logCallback;

    /**
     * 打印日志
     *
     * @param str          日志
     * @param level        日志等级
     */
    public static void log(String str, int level) {
        if (TextUtils.isEmpty(str)) return;
        // Only levels of 0 or more reach the callback, so levelDebug messages (-1) go only to
        // logcat.
        if (callbackEnabled && logCallback != null && level >= 0) {
            logCallback.onLog(str);
        }
        if (logToLogcat) {
            // Long messages are split into chunks of 1994 characters, so 4000 characters log as
            // 1994, 1994 and 12; only the last chunk goes to writeToFile, and only when
            // SdkConfig.enabled is set.
            int length = 1994;
            while (true) {
                if (str.length() > length) {
                    String logContent = str.substring(0, length);
                    Log.e("veltefen", logContent);
                    str = str.substring(length);
                } else {
                    Log.e("veltefen", str);
                    try {
                        if (SdkConfig.enabled) writeToFile(str);
                    } catch (Exception ignored) {
                    }
                    return;
                }
            }
        }
    }

    /**
     * Exceptions go only to the callback, never to logcat.
     */
    public static void logException(Exception e) {
        if (callbackEnabled && null != logCallback) {
            logCallback.onException(e);
        }
    }

    public static void writeToFile(String str) {

    }
}
