package com.veltefen.idocr.sdk.listener;

/**
 * 卡片放置位置（定位数据）回调
 */
public interface OnCardPlaceListener {

    /**
     * @param place 服务器返回的本机型定位数据
     */
    void onSuccess(String place);

    void onFailed(int errorCode);
}
