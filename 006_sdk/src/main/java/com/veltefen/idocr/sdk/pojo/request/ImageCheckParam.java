package com.veltefen.idocr.sdk.pojo.request;

import com.veltefen.idocr.sdk.a.f;
import com.veltefen.idocr.sdk.constants.PublicParam;
import com.veltefen.idocr.sdk.pojo.request.a.BaseRequestParam;

public class ImageCheckParam extends BaseRequestParam{
	
	private static final long serialVersionUID = -7400613706228919646L;
	
	public ImageCheckParam(PublicParam publicParam,String imageInfoParam){
		f.a(publicParam);
		setPublicParam(publicParam);
		setReqID(imageInfoParam);
	}
	
	public ImageCheckParam(PublicParam publicParam,String imageInfoParam,String image){
		f.a(publicParam);
		setPublicParam(publicParam);
		setReqID(imageInfoParam);
		setImage(image);
	}
	
	public ImageCheckParam(PublicParam publicParam,String imageInfoParam,String ciphertext,String res){
		f.a(publicParam);
		f.a(imageInfoParam);
		f.a(ciphertext);
		f.a(res);
		
		setPublicParam(publicParam);
		setImage(imageInfoParam);
		setCiphertext(ciphertext);
		setPortrait(res);
	}
	
	public ImageCheckParam(PublicParam publicParam,String imageInfoParam,String image,String ciphertext,String res,String checksum){
		f.a(publicParam);
		f.a(imageInfoParam);
		f.a(image);
		f.a(ciphertext);
		f.a(res);
		f.a(checksum);
		
		setPublicParam(publicParam);
		setReqID(imageInfoParam);
		setImage(image);
		setCiphertext(ciphertext);
		setPortrait(res);
		setChecksum(checksum);
	}

}
