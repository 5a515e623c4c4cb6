package com.veltefen.idocr.sdk;

import com.veltefen.idocr.reader.EidCardReader;
import com.veltefen.idocr.sdk.bean.VeltefenInitParams;
import com.veltefen.idocr.sdk.listener.OnEidInitListener;

/**
 * 安全单元SDK
 */
public class VelteFenSEFactory {

    /**
     * 获取安全单元实例
     * @return 安全单元实例
     */
    public static VelteFenSE getVelteFenSE(VeltefenInitParams params, OnEidInitListener listener){
        return EidCardReader.getInstance().init(params,listener);
    }
}
