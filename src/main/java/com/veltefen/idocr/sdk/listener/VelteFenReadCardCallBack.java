package com.veltefen.idocr.sdk.listener;

/**
 * 外接读卡器（或蓝牙读卡器）由接入方实现，SDK通过它向卡片发送APDU指令
 */
public interface VelteFenReadCardCallBack {

    /**
     * 向 Type A（IsoDep）卡片发送指令
     * @param apdu 指令
     * @return 卡片应答
     */
    byte[] transceiveTypeA(byte[] apdu);

    /**
     * 向 Type B（NFC-B）卡片发送指令
     * @param apdu 指令
     * @return 卡片应答
     */
    byte[] transceiveTypeB(byte[] apdu);
}
