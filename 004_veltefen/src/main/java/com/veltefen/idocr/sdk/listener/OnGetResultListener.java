package com.veltefen.idocr.sdk.listener;

import com.veltefen.idocr.sdk.bean.VeltefenResult;

/**
 * 读卡结果回调
 */
public abstract class OnGetResultListener {

    /**
     * 开始回调
     */
   public void onStart(){};

    /**
     * 成功回调
     * @param result
     */
    public abstract void onSuccess(VeltefenResult result);

    public abstract void onFailed(int errorCode);


}
