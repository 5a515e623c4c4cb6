/*
 * Holds process-wide mutable settings and session state as static fields, which the networking
 * classes read and write directly. getDeviceId reads the device id once through DeviceInfo and
 * caches it. getHashedDeviceId turns that id into a 32-character uppercase SM3 value with an all-F
 * fallback, and getDataLength picks the effective data length.
 */
package com.veltefen.idocr.comm;

import android.content.Context;
import android.text.TextUtils;

import com.veltefen.idocr.sdk.listener.VelteFenReadCardCallBack;
import com.veltefen.idocr.travel.DeviceInfo;

import org.json.JSONObject;

/**
 * SDK runtime configuration and state shared across components.
 */
public abstract class SdkConfig {

    public static boolean closedFlag = false;

    public static int scanMode = 0;

    public static boolean autoClose = true;

    public static String appKey;
    public static boolean isSimulated = false;

    public static boolean useDefaultLength = false;
    public static int sequenceNo = 0;

    public static int lastError = 0;

    public static int netStatus = 0;

    public static boolean saveImage = false;

    /**
     * TcpManager.sendRequest rewrites this in place when replaceRequestIdFlag is set.
     */
    public static String requestId = "";
    public static String sessionId = "";
    public static boolean enabled;


    /**
     * TcpManager.sendRequest uses this both to measure elapsed time and as a packet field, and
     * reformats it on every send.
     */
    public static long startTime;

    public static boolean logEnabled = true;
    public static int errorCode;
    public static String cardNumber;
    public static String sessionKey;
    public static String sessionLabel = "";
    public static String deviceTime = "";

    public static String bizCode = "100000";
    public static String deviceTag;


    /**
     * TcpManager.connect reads the address and port, so they must be set before connecting.
     */
    public static String serverIp ;
    public static int serverPort;


    public static boolean offlineMode = false;
    public static String cached;
    public static Context appContext;
    public static int timeoutSecs;
    public static int connectCount;
    public static int retryTimes = 3;
    public static int mode;
    /**
     * TcpManager.sendRequest sends nothing while currentChannel equals idleChannel.
     */
    public static int currentChannel;
    public static int idleChannel = 48810;
    public static boolean testMode = false;

    public static String cachedDeviceId;


    public static boolean readyFlag;


    /**
     * The cache is filled only when appContext is set and the lookup succeeds. The return inside
     * finally swallows any exception and returns whatever is cached, possibly null.
     */
    public static String getDeviceId() {
        try {
            if (!TextUtils.isEmpty(cachedDeviceId)) {
                return cachedDeviceId;
            }else{
                if (appContext!=null)
                cachedDeviceId = DeviceInfo.readDeviceId(appContext);
            }

        } catch (Exception e) {

        } finally {
            return cachedDeviceId;
        }
    }


    public static boolean isStateValid() {
        return netStatus >= 0;
    }

    public static boolean verifyEnabled = true;

    public static boolean debugDump = false;


    /*** 读卡回调**/
    public static VelteFenReadCardCallBack readCardCallback;

    /*** 是否读取照片**/
    public static boolean readPhotoFlag = true;


    public static boolean checkFlag = true;


    public static int dataLength = 18;

    public static int bufferSize = 128;


    public static int stateCode = 0;


    public static int stateIndex = -1;

    public static JSONObject extraInfo;

    public static String deviceInfo;

    /**
     * Together with readPhotoFlag and the request length, decides how many reply bytes
     * TcpManager.sendAndReceive collects.
     */
    public static boolean photoMode = false;


    /**
     * sendRequest splices this into a 40-character requestId only when it is non-empty and
     * replaceRequestIdFlag is true.
     */
    public static String replacementId = null;

    public static boolean replaceRequestIdFlag = true;

    /**
     * A digest longer than 32 characters keeps only what follows character 32; for a 64-character
     * digest that is the last 32. An empty device id or empty result gives 32 F characters.
     */
    public static String getHashedDeviceId() {
        String deviceId = SdkConfig.getDeviceId();

        if (TextUtils.isEmpty(deviceId)) {
            return "FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFF";
        }

        String sm3Str = DigestUtil.sm3Hash(deviceId.getBytes());
        if (sm3Str.length() > 32) {
            sm3Str = sm3Str.substring(32);
        }

        LogUtil.log("sm3Str" + sm3Str, LogUtil.levelDebug);
        if (TextUtils.isEmpty(sm3Str)) {
            return "FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFF";
        }

        return sm3Str.toUpperCase();
    }

    /**
     * useDefaultLength, or a dataLength of 0, forces 8. Otherwise dataLength is returned as is, 18
     * by default.
     */
    public static int getDataLength() {
        if (useDefaultLength) {
            return 8;
        } else if (dataLength == 0) {
            return 8;
        } else {
            return dataLength;
        }
    }

}
