package com.veltefen.idocr.sdk.bean;

/**
 * 底层库返回的读卡结果
 */
public class InfoBean {

    private final int code;
    private final String data;
    private final int flag;

    /**
     * @param code 结果码，0 成功
     * @param data 成功时为JSON数据 {reqid, info}；flag 为 3 时为业务id
     * @param flag 数据类型标识
     */
    public InfoBean(int code, String data, int flag) {
        this.code = code;
        this.data = data;
        this.flag = flag;
    }

    public int getCode() {
        return code;
    }

    public String getData() {
        return data;
    }

    public int getFlag() {
        return flag;
    }

    @Override
    public String toString() {
        return "code=" + code + ", flag=" + flag + ", data=" + data;
    }
}
