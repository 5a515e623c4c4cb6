package com.veldavan.face.network.callback;

/**
 * 核验结果回调
 */
public interface ZimValidateCallback {

    void onSuccess();

    void onValidateFail(String retCodeSub, String retMessageSub, String srvRes);

    void onServerError(String retCode, String errMsg);

    void onError(String retCode, String errMsg);
}
