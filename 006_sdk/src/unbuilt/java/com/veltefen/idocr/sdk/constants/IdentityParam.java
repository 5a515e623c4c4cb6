/*
 * Holds one identity document's data as strings: holder name, ID number, document type code, an
 * extra value, front and back image, validity and remark. The only public constructor takes no
 * arguments and leaves every field null. The other constructors are private. They check name and
 * ID number with ArgCheck.check and turn the CertType into its code string. Getters are public and
 * final, while setters are private.
 */
package com.veltefen.idocr.sdk.constants;

import com.veltefen.idocr.sdk.util.ArgCheck;

public final class IdentityParam {

    private String name;
    private String type;
    private String idNumber;
    private String extra;
    private String frontImage;
    private String backImage;
    private String validity;
    private String remark;

    public final String getName() {
        return this.name;
    }

    private void setName(String name) {
        this.name = name;
    }

    public final String getType() {
        return this.type;
    }

    private void setType(String type) {
        this.type = type;
    }

    public final String getIdNumber() {
        return this.idNumber;
    }

    private void setIdNumber(String idNumber) {
        this.idNumber = idNumber;
    }

    public final String getExtra() {
        return this.extra;
    }

    private void setExtra(String extra) {
        this.extra = extra;
    }

    public final String getBackImage() {
        return this.backImage;
    }

    private void setBackImage(String backImage) {
        this.backImage = backImage;
    }

    public final String getFrontImage() {
        return this.frontImage;
    }

    private void setFrontImage(String frontImage) {
        this.frontImage = frontImage;
    }

    public final String getValidity() {
        return this.validity;
    }

    private void setValidity(String validity) {
        this.validity = validity;
    }

    public final String getRemark() {
        return this.remark;
    }

    private void setRemark(String remark) {
        this.remark = remark;
    }

    /**
     * The type is stored as CertType's code string, so getType returns that code and not the enum.
     */
    private IdentityParam(String name, String idNumber, CertType type) {
        ArgCheck.check(name);
        ArgCheck.check(idNumber);
        this.name = name;
        this.idNumber = idNumber;
        this.type = type.getCode();
    }

    /**
     * Unlike the three-argument form, extra also goes through ArgCheck.check before any field is
     * set.
     */
    private IdentityParam(String name, String idNumber, CertType type, String extra) {
        ArgCheck.check(name);
        ArgCheck.check(idNumber);
        ArgCheck.check(extra);
        this.name = name;
        this.idNumber = idNumber;
        this.type = type.getCode();
        this.extra = extra;
    }

    /**
     * Only name and idNumber are checked here, so the image, validity and remark values are stored
     * as passed, null included.
     */
    private IdentityParam(String name, String idNumber, CertType type, String frontImage, String backImage, String validity, String remark) {
        ArgCheck.check(name);
        ArgCheck.check(idNumber);
        this.name = name;
        this.idNumber = idNumber;
        this.type = type.getCode();
        this.frontImage = frontImage;
        this.backImage = backImage;
        this.validity = validity;
        this.remark = remark;
    }

    /**
     * Uses CertType.ID_CARD as the default type by delegating to the three-argument constructor.
     */
    private IdentityParam(String name, String idNumber) {
        this(name, idNumber, CertType.ID_CARD);
    }

    public IdentityParam() {
    }

}
