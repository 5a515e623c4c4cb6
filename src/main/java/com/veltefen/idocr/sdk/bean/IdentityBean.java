package com.veltefen.idocr.sdk.bean;

/**
 * 身份证信息
 */
public class IdentityBean {

    /** 签发机关 */
    private final String signingOrganization;
    private final String classify;
    private final String idType;
    private final String address;
    private final String nation;
    private final String sex;
    private final String name;
    /** 有效期起始日期 */
    private final String beginTime;
    /** 有效期截止日期 */
    private final String endTime;
    private final String birthDate;
    /** 证件号码 */
    private final String idnum;
    /** 证件照片，Base64 */
    private final String imageBase64;
    /** 卡体管理号 */
    private final String backCardId;
    private final String issueOrgCode;
    private final String countryCode;
    private final String paperVersion;
    private final String otherIdNum;
    private final String signingTimes;
    private final String enName;
    private final String version;

    public IdentityBean(String signingOrganization, String classify, String idType, String address, String nation,
            String sex, String name, String beginTime, String endTime, String birthDate,
            String idnum, String imageBase64, String backCardId, String issueOrgCode, String countryCode,
            String paperVersion, String otherIdNum, String signingTimes, String enName, String version) {
        this.signingOrganization = signingOrganization;
        this.classify = classify;
        this.idType = idType;
        this.address = address;
        this.nation = nation;
        this.sex = sex;
        this.name = name;
        this.beginTime = beginTime;
        this.endTime = endTime;
        this.birthDate = birthDate;
        this.idnum = idnum;
        this.imageBase64 = imageBase64;
        this.backCardId = backCardId;
        this.issueOrgCode = issueOrgCode;
        this.countryCode = countryCode;
        this.paperVersion = paperVersion;
        this.otherIdNum = otherIdNum;
        this.signingTimes = signingTimes;
        this.enName = enName;
        this.version = version;
    }

    public String getSigningOrganization() {
        return signingOrganization;
    }

    public String getClassify() {
        return classify;
    }

    public String getIdType() {
        return idType;
    }

    public String getAddress() {
        return address;
    }

    public String getNation() {
        return nation;
    }

    public String getSex() {
        return sex;
    }

    public String getName() {
        return name;
    }

    public String getBeginTime() {
        return beginTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public String getBirthDate() {
        return birthDate;
    }

    public String getIdnum() {
        return idnum;
    }

    public String getImageBase64() {
        return imageBase64;
    }

    public String getBackCardId() {
        return backCardId;
    }

    public String getIssueOrgCode() {
        return issueOrgCode;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public String getPaperVersion() {
        return paperVersion;
    }

    public String getOtherIdNum() {
        return otherIdNum;
    }

    public String getSigningTimes() {
        return signingTimes;
    }

    public String getEnName() {
        return enName;
    }

    public String getVersion() {
        return version;
    }
}
