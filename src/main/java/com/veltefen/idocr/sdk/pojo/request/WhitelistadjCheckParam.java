/*
 * Builds a BaseRequestParam from a PublicParam and a WhitelistadjInfoParam. It checks the info
 * parameter, sets the Cid from Config.CID, then passes the info to editWhitelistadjParam.
 */
package com.veltefen.idocr.sdk.pojo.request;

import com.veltefen.idocr.sdk.util.ArgCheck;
import com.veltefen.idocr.sdk.conf.Config;
import com.veltefen.idocr.sdk.constants.PublicParam;
import com.veltefen.idocr.sdk.constants.WhitelistadjInfoParam;
import com.veltefen.idocr.sdk.pojo.request.a.BaseRequestParam;

public class WhitelistadjCheckParam extends BaseRequestParam{

    private static final long serialVersionUID = -7400613706228919646L;

    public WhitelistadjCheckParam(PublicParam publicParam,WhitelistadjInfoParam whitelistadjInfoParam){
        // Only the info parameter is checked; publicParam is stored as passed.
        ArgCheck.check(whitelistadjInfoParam);
        setPublicParam(publicParam);
        setCid(Config.CID);
        editWhitelistadjParam(whitelistadjInfoParam);
    }

}
