package com.veltefen.idocr.sdk.listener;

/**
 * 底层库读卡时回调的读卡接口
 */
public interface IReadCard {

    void onStart();

    /**
     * 向卡片转发指令
     * @param hexApdu 十六进制指令
     * @return 卡片应答
     */
    byte[] onApdu(String hexApdu);

    /**
     * @param jsonResult 解码结果
     * @param bizId      0 身份证，1 电子证照，2 护照
     */
    void onSuccess(String jsonResult, int bizId);

    void onFailed(int code);

    void onFailed(int code, String msg);

    void readIDCard();

    void readECCard();

    void readTravel(String passportNumber, String birth, String expire);
}
