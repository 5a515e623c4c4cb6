/*
 * Holds process-wide reader configuration and session state as static fields, which classes such
 * as CardStateManager read and write directly. Small helpers derive the device fingerprint,
 * channel type and last-result status from those fields. Nothing here is synchronized, so every
 * thread sees and changes the same values.
 */
package com.veltefen.idocr.card;

import android.content.Context;
import android.text.TextUtils;

import com.veltefen.idocr.sdk.listener.VelteFenReadCardCallBack;
import com.veltefen.idocr.travel.DeviceInfo;
import com.veltefen.reader.Logger;

import java.security.NoSuchAlgorithmException;

public class ReadState {
    public static Context appContext;
    public static boolean isGetCard = false;
    public static int logLevel = 0;

    public static int channelType = 0; //通道类型
    public static boolean encryptEnabled = true;

    public static String appId; //APPID
    public static String serialNumber = "";
    public static String serverIp;//服务器ip
    public static int serverPort = 0;//服务器端口号
    public static String cardNumber;
    public static String cardIdentity; //卡唯一标识

    public static int packetSize = 128;
    /**
     * sendEncryptedCommand sends nothing while cipherKeyType equals this value.
     */
    public static int defaultKeyType = 0xBEAA;
    public static int cipherKeyType = 0;//传输密钥类型
    public static String cachedToken;
    public static int retryCount = 3;
    public static int lastErrorCode = 0;   //0正常    -xxxxx 异常
    public static boolean isFinished = false;
    public static boolean isReading = false;
    public static int readAttempts = 0;
    public static long startTime;  //业务请求开始时间戳
    public static boolean isPollingEnabled = true;
    public static boolean isLogEnabled = true;
    public static int bizCode = 0;
    /**
     * When true, CardStateManager.saveTagAddress records tagAddress from success replies, and
     * sendEncryptedCommand splices that tag into cardIdentity.
     */
    public static boolean saveTagEnabled = false;
    public static String tagAddress;
    public static boolean isVerifyEnabled = true;

    public static int currentMode = -1;
    public static VelteFenReadCardCallBack readCallback = null;    //读卡结果回调
    public static int deviceType = 0;
    public static String deviceIdentifier;
    public static String dateTimeStamp = "";
    public static boolean isCancelled = false;
    public static String sessionKey;
    public static String protocolVersion = "100000";    //协议版本号
    public static String deviceFingerprint; //设备指纹信息
    public static long requestTimestamp = 0;
    public static boolean isFixedLength = false;

    public static String getDeviceFingerprint() {
        // Fetched lazily and cached. Nothing is fetched until appContext is set, and an empty
        // result is fetched again on the next call.
        if (TextUtils.isEmpty(deviceFingerprint) && appContext != null) {
            deviceFingerprint = DeviceInfo.getDeviceFingerprint(); //获取device值
        }
        return deviceFingerprint;
    }

    /**
     * Returns the upper-case MD5 hex of the fingerprint, or 32 F digits when there is no
     * fingerprint or hashing fails. sendBizData appends this value as the last request field.
     */
    public static String getMd5Fingerprint() {
        String deviceFinger = getDeviceFingerprint();
        if (TextUtils.isEmpty(deviceFinger)) {
            return "FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFF";
        } else {
            String md5 = null;
            try {
                md5 = DeviceInfo.md5Hex(deviceFinger);
            } catch (NoSuchAlgorithmException ignored) {
            }
            Logger.log("md5" + md5, logLevel);
            if (TextUtils.isEmpty(md5)) {
                return "FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFF";
            } else {
                return md5.toUpperCase();
            }
        }
    }

    public static int getEffectiveChannelType() {
        // Fixed-length mode and an unset channel type both give 8; e.g. channelType 3 without
        // fixed length gives 3.
        if (isFixedLength) {
            return 8;
        } else if (channelType == 0) {
            return 8;
        } else {
            return channelType;
        }
    }

    public static boolean isLastResultOk(){
        // Non-negative codes and -13010 count as success; e.g. -20001 gives false.
        if (ReadState.lastErrorCode < 0 && ReadState.lastErrorCode != -13010) {
            return false;
        } else {
            return true;
        }
    }
}
