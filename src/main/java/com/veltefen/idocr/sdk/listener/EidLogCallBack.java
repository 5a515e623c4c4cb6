package com.veltefen.idocr.sdk.listener;

/**
 * 日志回调接口
 */
public interface EidLogCallBack {

    /**
     * 日志回调
     * @param logMsg 日志内容
     */
    void onLog(String logMsg);

    /**
     * 异常回调，默认不处理
     * @param e 异常
     */
    default void onException(Exception e) {
    }
}
