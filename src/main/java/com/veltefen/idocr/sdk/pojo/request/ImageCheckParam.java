/*
 * Builds an image-check request by copying the shared public parameters into the base request and
 * then filling whichever of request id, image, ciphertext, portrait and checksum the chosen
 * constructor takes. Each overload calls ArgCheck.check on its arguments before any setter runs.
 */
package com.veltefen.idocr.sdk.pojo.request;

import com.veltefen.idocr.sdk.util.ArgCheck;
import com.veltefen.idocr.sdk.constants.PublicParam;
import com.veltefen.idocr.sdk.pojo.request.a.BaseRequestParam;

public class ImageCheckParam extends BaseRequestParam{
	
	private static final long serialVersionUID = -7400613706228919646L;
	
	/**
	 * Only publicParam goes through ArgCheck here. imageInfoParam becomes the request id, so a
	 * null value fails in setReqID whenever Config.CID is set.
	 */
	public ImageCheckParam(PublicParam publicParam,String imageInfoParam){
		ArgCheck.check(publicParam);
		setPublicParam(publicParam);
		setReqID(imageInfoParam);
	}
	
	public ImageCheckParam(PublicParam publicParam,String imageInfoParam,String image){
		ArgCheck.check(publicParam);
		setPublicParam(publicParam);
		setReqID(imageInfoParam);
		setImage(image);
	}
	
	/**
	 * In this overload imageInfoParam is stored as the image, not the request id, and res goes
	 * into portrait. reqID stays unset.
	 */
	public ImageCheckParam(PublicParam publicParam,String imageInfoParam,String ciphertext,String res){
		ArgCheck.check(publicParam);
		ArgCheck.check(imageInfoParam);
		ArgCheck.check(ciphertext);
		ArgCheck.check(res);
		
		setPublicParam(publicParam);
		setImage(imageInfoParam);
		setCiphertext(ciphertext);
		setPortrait(res);
	}
	
	public ImageCheckParam(PublicParam publicParam,String imageInfoParam,String image,String ciphertext,String res,String checksum){
		ArgCheck.check(publicParam);
		ArgCheck.check(imageInfoParam);
		ArgCheck.check(image);
		ArgCheck.check(ciphertext);
		ArgCheck.check(res);
		ArgCheck.check(checksum);
		
		setPublicParam(publicParam);
		setReqID(imageInfoParam);
		setImage(image);
		setCiphertext(ciphertext);
		setPortrait(res);
		setChecksum(checksum);
	}

}
