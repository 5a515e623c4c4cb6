package com.veltefen.idocr.sdk.http;

import java.util.UUID;

public final class IdGenerator {

	/**
	 * @return 32 位十六进制的唯一编号
	 */
	public static String generateId() {
		return UUID.randomUUID().toString().replace("-", "");
	}
}
