/*
 * Static entry point that returns a VelteFenSE obtained from the CardReader instance's initReader
 * call.
 */
package com.veltefen.idocr.sdk;

import com.veltefen.idocr.sdk.bean.VeltefenInitParams;
import com.veltefen.idocr.sdk.listener.OnEidInitListener;
import com.veltefen.reader.CardReader;

/**
 * 安全单元SDK
 */
public class VelteFenSEFactory {

    /**
     * 获取安全单元实例
     * @return 安全单元实例
     */
    public static VelteFenSE getVelteFenSE(VeltefenInitParams params, OnEidInitListener listener){
        // The params and listener are passed straight through to initReader.
        return CardReader.getInstance().initReader(params, listener);
    }
}
