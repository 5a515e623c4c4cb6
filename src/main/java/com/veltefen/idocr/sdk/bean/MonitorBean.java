package com.veltefen.idocr.sdk.bean;

/**
 * 底层库在每次读卡结束后回传的监控数据，用于生成设备上报
 */
public class MonitorBean {

    private final String appid;
    private final String device_id;
    private final String reqid;
    /** 证件类型，0 身份证 */
    private final int card_type;
    private final int result_code;
    private final String time_delay;
    private final String sod_file;
    private final String nfc_err_cmd;
    /** 卡片错误状态字，"0" 表示无错误 */
    private final String nfc_err_code;
    private final String contact_id;
    private final String decode_times;

    public MonitorBean(String appid, String device_id, String reqid, int card_type, int result_code,
                       String time_delay, String sod_file, String nfc_err_cmd, String nfc_err_code,
                       String contact_id, String decode_times) {
        this.appid = appid;
        this.device_id = device_id;
        this.reqid = reqid;
        this.card_type = card_type;
        this.result_code = result_code;
        this.time_delay = time_delay;
        this.sod_file = sod_file;
        this.nfc_err_cmd = nfc_err_cmd;
        this.nfc_err_code = nfc_err_code;
        this.contact_id = contact_id;
        this.decode_times = decode_times;
    }

    public String getAppid() {
        return appid;
    }

    public String getDevice_id() {
        return device_id;
    }

    public String getReqid() {
        return reqid;
    }

    public int getCard_type() {
        return card_type;
    }

    public int getResult_code() {
        return result_code;
    }

    public String getTime_delay() {
        return time_delay;
    }

    public String getSod_file() {
        return sod_file;
    }

    public String getNfc_err_cmd() {
        return nfc_err_cmd;
    }

    public String getNfc_err_code() {
        return nfc_err_code;
    }

    public String getContact_id() {
        return contact_id;
    }

    public String getDecode_times() {
        return decode_times;
    }
}
