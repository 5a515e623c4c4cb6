package com.veltefen.idocr.sdk;

/**
 * <p> 安全单元SDK,获取SDK基本信息 </p>
 */
public class VelteFenSESDK {

    /**
     * 获取SDK版本
     */
    public static String getSDKVersion() {
        return "9.1.8";
    }


}
