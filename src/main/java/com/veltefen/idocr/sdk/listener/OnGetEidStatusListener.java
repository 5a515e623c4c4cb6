package com.veltefen.idocr.sdk.listener;

/**
 * 检测是否已打开的回调
 */
public interface OnGetEidStatusListener {

    //已打开
    void isOpened();

    //有异常情况
    void onFailed(int errorCode);

}
