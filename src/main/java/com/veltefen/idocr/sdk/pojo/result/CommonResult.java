/*
 * Carries one response as a plain bean: each String field has a getter and setter that only read
 * or write that field, with no checks, so a field never set reads as null. Most field names equal
 * key texts in ApiConstants, such as result, result_detail and total_cnt. Numeric-looking values
 * like total_cnt and similarity are kept as text, not numbers.
 */
package com.veltefen.idocr.sdk.pojo.result;

/**
 * 接口返回对象类
 */
public class CommonResult {
    /**
     * 接口版本号
     */
    private String version;

    /**
     * 返回码
     */
    private String result;

    /**
     * 详细返回码
     */
    private String result_detail;

    /**
     * 返回时间
     */
    private String result_time;

    /**
     * 业务流水号
     */
    private String biz_sequence_id;

    /**
     * 扩展字段
     */
    private String extension;

    /**
     * 附加信息
     */
    private String attach;

    /**
     * Named in camel case, unlike the lower-case key text appeidcode in ApiConstants and the
     * underscored names of fields such as result_detail.
     */
    private String appEidCode;

    /**
     * 请求ID
     */
    private String reqID;

    private String dn;

    /**
     * 密文数据
     */
    private String ciphertext;

    /**
     * 图片
     */
    private String picture;

    /**
     * 相似度
     */
    private String similarity;

    /**
     * 详细错误描述
     */
    private String result_msg;

    private String badinfo;

    /**
     * 终端列表
     */
    private String terminal_list;

    /**
     * 总条数
     */
    private String total_cnt;

    /**
     * terminal_list is a single String, not a collection; any list structure inside it has to be
     * read out by the caller.
     */
    public String getTerminal_list() {
        return terminal_list;
    }

    public void setTerminal_list(String terminal_list) {
        this.terminal_list = terminal_list;
    }

    /**
     * Returns the count as text; a caller needing a number must parse it and allow for null when
     * no setter call has filled it.
     */
    public String getTotal_cnt() {
        return total_cnt;
    }

    public void setTotal_cnt(String total_cnt) {
        this.total_cnt = total_cnt;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    /**
     * Under JavaBeans naming this getter and its setter form a property called result_detail, so
     * renaming either method changes the property name that bean-based tools see.
     */
    public String getResult_detail() {
        return result_detail;
    }

    public void setResult_detail(String result_detail) {
        this.result_detail = result_detail;
    }

    public String getResult_time() {
        return result_time;
    }

    public void setResult_time(String result_time) {
        this.result_time = result_time;
    }

    public String getBiz_sequence_id() {
        return biz_sequence_id;
    }

    public void setBiz_sequence_id(String biz_sequence_id) {
        this.biz_sequence_id = biz_sequence_id;
    }

    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public String getAttach() {
        return attach;
    }

    public void setAttach(String attach) {
        this.attach = attach;
    }

    public String getAppEidCode() {
        return appEidCode;
    }

    public void setAppEidCode(String appEidCode) {
        this.appEidCode = appEidCode;
    }

    public String getReqID() {
        return reqID;
    }

    public void setReqID(String reqID) {
        this.reqID = reqID;
    }

    public String getDn() {
        return dn;
    }

    public void setDn(String dn) {
        this.dn = dn;
    }

    public String getCiphertext() {
        return ciphertext;
    }

    public void setCiphertext(String ciphertext) {
        this.ciphertext = ciphertext;
    }

    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    /**
     * Similarity is held as a String, so its format is whatever text the setter was given; nothing
     * here checks or converts it.
     */
    public String getSimilarity() {
        return similarity;
    }

    public void setSimilarity(String similarity) {
        this.similarity = similarity;
    }

    public String getResult_msg() {
        return result_msg;
    }

    public void setResult_msg(String result_msg) {
        this.result_msg = result_msg;
    }

    public String getBadinfo() {
        return badinfo;
    }

    public void setBadinfo(String badinfo) {
        this.badinfo = badinfo;
    }

}
