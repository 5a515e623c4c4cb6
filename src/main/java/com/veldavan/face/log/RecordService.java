package com.veldavan.face.log;

import android.util.Log;

/**
 * 流程埋点：事件写入 logcat，等级 4 为错误
 */
public class RecordService {

    private static final String TAG = "RecordService";
    private static RecordService instance;

    public static synchronized RecordService getInstance() {
        if (instance == null) {
            instance = new RecordService();
        }
        return instance;
    }

    /**
     * @param level     2 一般，4 错误
     * @param event     事件名
     * @param keyValues 成对的键和值
     */
    public void recordEvent(int level, String event, String... keyValues) {
        StringBuilder sb = new StringBuilder(event);
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            sb.append(' ').append(keyValues[i]).append('=').append(keyValues[i + 1]);
        }
        Log.println(level >= 4 ? Log.ERROR : Log.INFO, TAG, sb.toString());
    }

    public void recordException(Throwable t) {
        Log.e(TAG, getStackTraceString(t));
    }

    public static String getStackTraceString(Throwable t) {
        return Log.getStackTraceString(t);
    }
}
