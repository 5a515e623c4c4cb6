/*
 * Serializable holder for a raw list plus two string fields, total_cnt and action_flag, each read
 * and written through its own getter and setter with no checks.
 */
package com.veltefen.idocr.sdk.pojo.request.Bo;

import java.io.Serializable;
import java.util.List;

public class ReqWhitelistadj implements Serializable {

    /**
     * A raw List, so the element type is not checked here; whatever the caller adds is kept as is.
     */
    private List list;

    public List getList() {
        return list;
    }

    public void setList(List list) {
        this.list = list;
    }

    public String getTotal_cnt() {
        return total_cnt;
    }

    public void setTotal_cnt(String total_cnt) {
        this.total_cnt = total_cnt;
    }

    public String getAction_flag() {
        return action_flag;
    }

    public void setAction_flag(String action_flag) {
        this.action_flag = action_flag;
    }

    /**
     * Kept as a String and never compared with the list, so it can disagree with list.size().
     */
    private String total_cnt;
    private String action_flag;

}
