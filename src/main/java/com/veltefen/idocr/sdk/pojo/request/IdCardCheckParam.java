/*
 * Builds a BaseRequestParam from a PublicParam and one string. The public parameters are checked
 * with ArgCheck, and the string is stored as the request id.
 */
package com.veltefen.idocr.sdk.pojo.request;

import com.veltefen.idocr.sdk.util.ArgCheck;
import com.veltefen.idocr.sdk.constants.PublicParam;
import com.veltefen.idocr.sdk.pojo.request.a.BaseRequestParam;

/**
 * 
 * ClassName: IdCardCheckParam <br/> 
 * Function: 请求对象的最终封装类 <br/> 
 *
 */
public class IdCardCheckParam extends BaseRequestParam{
	
	private static final long serialVersionUID = -7400613706228919646L;
	
	public IdCardCheckParam(PublicParam publicParam,String imageInfoParam){
		// Only publicParam goes through ArgCheck; imageInfoParam is stored without a check.
		ArgCheck.check(publicParam);
		setPublicParam(publicParam);
		// The image-info string is put into the inherited reqID slot.
		setReqID(imageInfoParam);
	}

	public static long getSerialversionuid() {
		return serialVersionUID;
	}

}
