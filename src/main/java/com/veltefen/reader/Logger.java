package com.veltefen.reader;

import android.util.Log;

import com.veltefen.idocr.reader.EidLogger;

/**
 * 读卡日志，经 EidLogger 交给接入方的日志回调（getEidLog）
 */
public class Logger extends EidLogger {

    public static final int DEBUG = 0;
    public static final int INFO = 1;
    public static final int TAG_MAIN = 2;
    public static final int TAG_TASK = 3;
    public static final int DEFAULT_LEVEL = INFO;

    /**
     * @param content 日志内容
     * @param level   日志来源或等级，各等级都会输出
     */
    public static void log(String content, int level) {
        log(content);
    }

    public static void log(Exception e) {
        log(Log.getStackTraceString(e));
    }
}
