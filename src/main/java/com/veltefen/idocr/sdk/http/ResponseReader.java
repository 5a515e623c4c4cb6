package com.veltefen.idocr.sdk.http;

import com.veltefen.idocr.sdk.util.StreamUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;

final class ResponseReader {

	/**
	 * 读取应答正文
	 *
	 * @param contentEncoding 应答声明的编码，未声明时按 UTF-8 读取
	 */
	static String read(InputStream is, String contentEncoding) throws IOException {
		StringWriter out = new StringWriter();
		StreamUtil.copy(new InputStreamReader(is, contentEncoding == null ? "UTF-8" : contentEncoding), out);
		return out.toString();
	}
}
