package com.veltefen.reader;

import android.content.Context;

import com.veltefen.idocr.sdk.listener.VelteFenReadCardCallBack;
import com.veltefen.idocr.sdk.listener.IReadCard;
import com.veltefen.jni.EIDReadCardJNI;

import java.util.UUID;

public class ReaderConfig {

    public static IReadCard cardReader = ReadCardTask.getInstance();
    public static Context context;
    public static EIDReadCardJNI jniReader = EIDReadCardJNI.getInstance();

    public static boolean enabled = true;

    public static boolean debug = false;
    public static boolean business = true;
    public static int protocol = 1;

    public static int retry = 3;
    public static int cardState = 0;

    public static int sequnceNo = 0;
    public static boolean cancel = false;
    public static boolean stopAll = false;

    public static boolean loggable = false;
    public static boolean reservedFlag = false;
    public static boolean extraFlag = false;
    /**
     * 读卡回调
     */
    public static VelteFenReadCardCallBack readCardCallBack;
    /**
     * 会话信息
     */

    public static String appid;
    public static int credibleEnv;

    public static int initResult = 0;
    /**
     * 最近一次的业务id
     */
    public static String lastSerialNo = "";
    /**
     * 开始读卡时间
     */
    public static long startTime = 0L;

    public static String remoteUrl;


    public static String generateUuid() {
        String uuid = UUID.randomUUID().toString();
        return uuid.replace("-", "");
    }

}
