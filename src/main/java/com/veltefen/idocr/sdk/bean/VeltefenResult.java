package com.veltefen.idocr.sdk.bean;

/**
 * 读卡结果
 */
public class VeltefenResult {

    private String reqId;
    private String data;
    private IdentityBean identity;
    private TravelIdentityBean travelIdentityBean;

    public String getReqId() {
        return reqId;
    }

    public void setReqId(String reqId) {
        this.reqId = reqId;
    }

    /**
     * @return 解码服务器返回的原始数据
     */
    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    /**
     * @return 身份证信息，读身份证或电子证照时有值
     */
    public IdentityBean getIdentity() {
        return identity;
    }

    public void setIdentity(IdentityBean identity) {
        this.identity = identity;
    }

    /**
     * @return 护照信息，读护照时有值
     */
    public TravelIdentityBean getTravelIdentityBean() {
        return travelIdentityBean;
    }

    public void setTravelIdentityBean(TravelIdentityBean travelIdentityBean) {
        this.travelIdentityBean = travelIdentityBean;
    }
}
