/*
 * Builds a BaseRequestParam from a WhitelistqueInfoParam alone. It checks the argument, sets the
 * Cid from Config.CID and passes it to editWhitelistquParam, without setting any PublicParam.
 */
package com.veltefen.idocr.sdk.pojo.request;

import com.veltefen.idocr.sdk.util.ArgCheck;
import com.veltefen.idocr.sdk.conf.Config;
import com.veltefen.idocr.sdk.constants.WhitelistqueInfoParam;
import com.veltefen.idocr.sdk.pojo.request.a.BaseRequestParam;

public class WhitelistqueCheckParam extends BaseRequestParam{

    private static final long serialVersionUID = -7400613706228919646L;

    public WhitelistqueCheckParam(WhitelistqueInfoParam whitelistqueInfoParam){
        ArgCheck.check(whitelistqueInfoParam);
        setCid(Config.CID);
        editWhitelistquParam(whitelistqueInfoParam);
    }

}
