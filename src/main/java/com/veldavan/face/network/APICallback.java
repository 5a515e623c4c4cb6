package com.veldavan.face.network;

/**
 * 网络请求回调，在主线程回调
 */
public interface APICallback<T> {

    void onSuccess(T data);

    /**
     * @param errType "SERVER" 服务端返回错误，"NETWORK" 网络错误
     */
    void onError(String errCode, String errMsg, String errType);
}
