package com.veltefen.idocr.sdk.listener;

/**
 * 网络时延回调
 */
public interface OnGetDelayListener {

    /**
     * @param delay 平均时延（毫秒），连接或收发出错时为错误码
     */
    void onSuccess(int delay);

    void onFailed(int errorCode);
}
