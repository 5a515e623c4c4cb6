/*
 * Holds the process-wide card-reading state as public static fields, so any class can read or
 * change it: reader singletons, mode and session flags, counters, the result callback and the last
 * business id. It also makes hyphen-free random ids.
 */
package com.veltefen.reader;

import android.content.Context;

import com.veltefen.idocr.sdk.listener.VelteFenReadCardCallBack;
import com.veltefen.idocr.sdk.listener.IReadCard;
import com.veltefen.jni.EIDReadCardJNI;

import java.util.UUID;

public class ReaderConfig {

    /**
     * Both reader singletons are fetched once, during class initialization, so the first use of
     * any ReaderConfig member also creates them.
     */
    public static IReadCard cardReader = ReadCardTask.getInstance();
    public static Context context;
    public static EIDReadCardJNI jniReader = EIDReadCardJNI.getInstance();

    public static boolean enabled = true;

    public static boolean debug = false;
    public static boolean business = true;
    public static int protocol = 1;

    public static int retryTimes = 3;
    public static int cardState = 0;

    public static int sequenceNo = 0;
    public static boolean cancelled = false;
    public static boolean stopped = false;

    public static boolean loggable = false;
    public static boolean reservedFlag = false;
    public static boolean extraFlag = false;
    /**
     * 读卡回调
     */
    public static VelteFenReadCardCallBack callback;
    /**
     * 会话信息
     */

    public static String appid;
    public static int envId;

    public static int errorCode = 0;
    /**
     * 最近一次的业务id
     */
    public static String lastBizId = "";
    /**
     * 开始读卡时间
     */
    public static long startTime = 0L;

    public static String remoteUrl;

    public static boolean busy = false;
    public static boolean ready = false;
    public static boolean doubleMode = false;
    public static boolean debugDisabled = false;
    public static boolean verbose = false;


    /**
     * The 36-character random UUID loses its four hyphens, which gives a 32-character hex string.
     */
    public static String generateUuid() {
        String uuid = UUID.randomUUID().toString();
        return uuid.replace("-", "");
    }

}
