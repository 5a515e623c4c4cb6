package com.veldavan.face.network.request;

import android.content.Context;

import com.veldavan.face.config.ProtocolContent;
import com.veldavan.face.network.model.NfcInfo;

/**
 * 核验请求参数
 */
public class ValidateParams {

    private String zimId;
    private NfcInfo nfcInfo;
    private Context context;
    private String pubKey;
    private String metaInfo;
    private ProtocolContent protocolContent;
    private int retry;
    private String appidToken;
    private String uploadFaceImageMd5;
    private String data;

    public ValidateParams setZimId(String zimId) {
        this.zimId = zimId;
        return this;
    }

    public String getZimId() {
        return zimId;
    }

    public ValidateParams setNfcInfo(NfcInfo nfcInfo) {
        this.nfcInfo = nfcInfo;
        return this;
    }

    public NfcInfo getNfcInfo() {
        return nfcInfo;
    }

    public ValidateParams setContext(Context context) {
        this.context = context;
        return this;
    }

    public ValidateParams setPubKey(String pubKey) {
        this.pubKey = pubKey;
        return this;
    }

    public ValidateParams setMetaInfo(String metaInfo) {
        this.metaInfo = metaInfo;
        return this;
    }

    public String getMetaInfo() {
        return metaInfo;
    }

    public ValidateParams setProtocolContent(ProtocolContent protocolContent) {
        this.protocolContent = protocolContent;
        return this;
    }

    public ProtocolContent getProtocolContent() {
        return protocolContent;
    }

    public ValidateParams setRetry(int retry) {
        this.retry = retry;
        return this;
    }

    public int getRetry() {
        return retry;
    }

    public ValidateParams setAppidToken(String appidToken) {
        this.appidToken = appidToken;
        return this;
    }

    public String getAppidToken() {
        return appidToken;
    }

    /**
     * 人脸图片摘要；NFC 流程不上传人脸图片，为 null
     */
    public String getUploadFaceImageMd5() {
        return uploadFaceImageMd5;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getData() {
        return data;
    }
}
