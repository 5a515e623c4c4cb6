package com.veldavan.face.nfc;

import com.veltefen.idocr.sdk.VelteFenSE;

/**
 * NFC 读取流程的共享状态
 */
public class NFCConst {

    /** 读卡SDK实例 */
    public static VelteFenSE eid;

    /** 本次流程已尝试读取的次数，流程开始时清零 */
    public static int REAL_TRY_TIME = 0;
}
