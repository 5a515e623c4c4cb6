/*
 * Builds a BaseRequestParam for one of four terminal operations. The compiler picks the
 * constructor from the type of the second argument. Each constructor runs the same steps: ArgCheck
 * on the operation parameter, store the PublicParam, set the Cid from Config.CID, then pass the
 * operation parameter to the matching inherited edit method.
 */
package com.veltefen.idocr.sdk.pojo.request;

import com.veltefen.idocr.sdk.util.ArgCheck;
import com.veltefen.idocr.sdk.conf.Config;
import com.veltefen.idocr.sdk.constants.PublicParam;
import com.veltefen.idocr.sdk.constants.SelfTerminalAlignParam;
import com.veltefen.idocr.sdk.constants.SelfTerminalNewParam;
import com.veltefen.idocr.sdk.constants.SelfTerminalQueParam;
import com.veltefen.idocr.sdk.constants.SelfTerminalRplParam;
import com.veltefen.idocr.sdk.pojo.request.a.BaseRequestParam;

public class SelfTerminalCheckParam extends BaseRequestParam{

    private static final long serialVersionUID = -6795740597115941914L;

    //自助终端新增
    public SelfTerminalCheckParam(PublicParam publicParam, SelfTerminalNewParam selfTerminalNewParam) {
        // ArgCheck is applied to the operation parameter, not to publicParam, which is stored as
        // given.
        ArgCheck.check(selfTerminalNewParam);
        setPublicParam(publicParam);
        // The Cid is read from Config at construction, not taken from the caller.
        setCid(Config.CID);
        // This runs after the Cid and public parameters are set.
        editSelfTerminalNewParam(selfTerminalNewParam);
    }

    //终端查询
    public SelfTerminalCheckParam(PublicParam publicParam, SelfTerminalQueParam selfTerminalQueParam) {
        ArgCheck.check(selfTerminalQueParam);
        setPublicParam(publicParam);
        setCid(Config.CID);
        editSelfTerminalQueParam(selfTerminalQueParam);
    }

    //终端list更改
    public SelfTerminalCheckParam(PublicParam publicParam, SelfTerminalRplParam selfTerminalRplParam) {
        ArgCheck.check(selfTerminalRplParam);
        setPublicParam(publicParam);
        setCid(Config.CID);
        editSelfTerminalRplParam(selfTerminalRplParam);
    }

    //自助终端对齐
    public SelfTerminalCheckParam(PublicParam publicParam,SelfTerminalAlignParam selfTerminalAlignParam){
        ArgCheck.check(selfTerminalAlignParam);
        setPublicParam(publicParam);
        setCid(Config.CID);
        editSelfTerminalAlignParam(selfTerminalAlignParam);
    }

}
