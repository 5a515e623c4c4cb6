package com.veltefen.idocr.sdk.listener;

/**
 * 设备状态回调
 */
public interface OnGetDeviceStatusListener {

    /**
     * @param status 底层库返回的设备状态
     */
    void onDeviceStatus(int status);
}
