package com.veltefen.idocr.sdk.util;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;

public final class StreamUtil {

	/**
	 * 读完 in 并写入 out
	 *
	 * @return 复制的字符数
	 */
	public static long copy(Reader in, Writer out) throws IOException {
		char[] buffer = new char[4096];
		long count = 0;
		int n;
		while ((n = in.read(buffer)) != -1) {
			out.write(buffer, 0, n);
			count += n;
		}
		return count;
	}
}
