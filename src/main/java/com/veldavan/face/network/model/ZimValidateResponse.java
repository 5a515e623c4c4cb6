package com.veldavan.face.network.model;

import com.alibaba.fastjson.JSONObject;

/**
 * 核验接口应答
 */
public class ZimValidateResponse {
    public String retCodeSub;
    public String retMessageSub;
    /**
     * 部分应答把子码放在此对象中
     */
    public JSONObject validationRetCode;

    /**
     * 子码只在 validationRetCode 中给出时，将其提到顶层
     */
    public void fixParams() {
        if (validationRetCode != null) {
            if (retCodeSub == null) {
                retCodeSub = validationRetCode.getString("retCodeSub");
            }
            if (retMessageSub == null) {
                retMessageSub = validationRetCode.getString("retMessageSub");
            }
        }
    }
}
