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
     * 指令执行回调
     */
    public void onApdu(){};

    /**
     * 卡片状态回调
     * @param cardState 0 卡片在位，1 卡片离开
     */
    public void onCardState(int cardState){};

    /**
     * 成功回调
     * @param result
     */
    public abstract void onSuccess(VeltefenResult result);

    /**
     * 失败回调
     * @param errorCode 错误码
     * @param errorMsg 错误信息
     * @param bizId 业务id
     */
    public abstract void onFailed(int errorCode, String errorMsg, String bizId);


}
