/*
 * Mutable bean holding two terminal identity records, each made of a meid, two imei values and an
 * oid, with one getter and setter per field. The class does not link or validate the two records
 * against each other. Unlike ReqWhitelistadj, it does not implement Serializable.
 */
package com.veltefen.idocr.sdk.pojo.request.Bo;

public class TerminalListRpl {

    /**
     * 终端替换条目:
     * new_* 为新终端信息
     * old_* 为原终端信息
     */


    private String new_meid;

    /**
     * The two imei slots are independent; either may be left null.
     */
    private String new_imei1;

    private String new_imei2;

    private String new_oid;

    /**
     * The old_* fields mirror the new_* fields one for one, so adding an identifier means adding
     * it to both groups.
     */
    private String old_meid;

    private String old_imei1;

    private String old_imei2;

    private String old_oid;

    public String getNew_meid() {
        return new_meid;
    }

    /**
     * Setters store the value exactly as passed, with no trimming or null check.
     */
    public void setNew_meid(String new_meid) {
        this.new_meid = new_meid;
    }

    public String getNew_imei1() {
        return new_imei1;
    }

    public void setNew_imei1(String new_imei1) {
        this.new_imei1 = new_imei1;
    }

    public String getNew_imei2() {
        return new_imei2;
    }

    public void setNew_imei2(String new_imei2) {
        this.new_imei2 = new_imei2;
    }

    public String getNew_oid() {
        return new_oid;
    }

    public void setNew_oid(String new_oid) {
        this.new_oid = new_oid;
    }

    public String getOld_meid() {
        return old_meid;
    }

    public void setOld_meid(String old_meid) {
        this.old_meid = old_meid;
    }

    public String getOld_imei1() {
        return old_imei1;
    }

    public void setOld_imei1(String old_imei1) {
        this.old_imei1 = old_imei1;
    }

    public String getOld_imei2() {
        return old_imei2;
    }

    public void setOld_imei2(String old_imei2) {
        this.old_imei2 = old_imei2;
    }

    public String getOld_oid() {
        return old_oid;
    }

    public void setOld_oid(String old_oid) {
        this.old_oid = old_oid;
    }

}
