package com.veltefen.idocr.sdk.listener;

/**
 * 初始化结果回调
 */
public interface OnEidInitListener {

    //初始化成功
    void onSuccess();

    //初始化失败
    void onFailed(int errorCode);
}
