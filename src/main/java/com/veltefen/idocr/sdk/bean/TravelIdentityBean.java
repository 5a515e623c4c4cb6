package com.veltefen.idocr.sdk.bean;

/**
 * 护照（旅行证件）信息
 */
public class TravelIdentityBean {

    /** 签发机关 */
    private final String signingOrganization;
    private final String classify;
    private final String idType;
    private final String address;
    private final String sex;
    private final String signingTimes;
    private final String personalNumber;
    private final String birthDate;
    private final String nationality;
    private final String countryCode;
    private final String enName;
    private final String name;
    private final String otherName;
    private final String beginTime;
    private final String endTime;
    /** 机读码 */
    private final String machineReadCode;
    /** 证件号码 */
    private final String idnum;
    private final String otherIdNum;
    private final String backCardId;
    /** 证件照片，Base64 */
    private final String picture;

    public TravelIdentityBean(String signingOrganization, String classify, String idType, String address, String sex,
            String signingTimes, String personalNumber, String birthDate, String nationality, String countryCode,
            String enName, String name, String otherName, String beginTime, String endTime,
            String machineReadCode, String idnum, String otherIdNum, String backCardId, String picture) {
        this.signingOrganization = signingOrganization;
        this.classify = classify;
        this.idType = idType;
        this.address = address;
        this.sex = sex;
        this.signingTimes = signingTimes;
        this.personalNumber = personalNumber;
        this.birthDate = birthDate;
        this.nationality = nationality;
        this.countryCode = countryCode;
        this.enName = enName;
        this.name = name;
        this.otherName = otherName;
        this.beginTime = beginTime;
        this.endTime = endTime;
        this.machineReadCode = machineReadCode;
        this.idnum = idnum;
        this.otherIdNum = otherIdNum;
        this.backCardId = backCardId;
        this.picture = picture;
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

    public String getSex() {
        return sex;
    }

    public String getSigningTimes() {
        return signingTimes;
    }

    public String getPersonalNumber() {
        return personalNumber;
    }

    public String getBirthDate() {
        return birthDate;
    }

    public String getNationality() {
        return nationality;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public String getEnName() {
        return enName;
    }

    public String getName() {
        return name;
    }

    public String getOtherName() {
        return otherName;
    }

    public String getBeginTime() {
        return beginTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public String getMachineReadCode() {
        return machineReadCode;
    }

    public String getIdnum() {
        return idnum;
    }

    public String getOtherIdNum() {
        return otherIdNum;
    }

    public String getBackCardId() {
        return backCardId;
    }

    public String getPicture() {
        return picture;
    }
}
