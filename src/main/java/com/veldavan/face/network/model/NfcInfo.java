package com.veldavan.face.network.model;

/**
 * 证件读取结果：读卡业务号及其签名
 */
public class NfcInfo {
    public String reqId;
    public String sign;
}
