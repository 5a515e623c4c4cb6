/*
 * Returns a ready VelteFenSE reader by passing the caller's handler, app credentials, read length,
 * device type and url value straight to ReaderFactory.create.
 */
package com.veltefen.idocr.sdk;

import android.content.Context;
import android.os.Handler;

import com.veltefen.idocr.device.ReaderFactory;

/**
 * <b>核心读卡模块的获取入口</b>
 * */
public class VelteFenSEFactory {
	/**
	 * @param handler 收结果的回调
	 */
	public static VelteFenSE getVelteFenSE(Handler handler,Context context,String appId,String appKey,int readLength,int deviceType,int url){
		// The application context is taken before the factory runs, so a null context fails here
		// with a NullPointerException.
		return ReaderFactory.create(handler,context.getApplicationContext(),appId,appKey,readLength,deviceType,url);
	}
}
