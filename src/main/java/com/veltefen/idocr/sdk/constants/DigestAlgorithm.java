package com.veltefen.idocr.sdk.constants;

import java.util.HashMap;
import java.util.Map;

/**
 * 签名算法代码
 * <br><b>功能简述：</b>
 * <br>报文签名为以应用密钥和签名因子为密钥的 HMAC
 */
public enum DigestAlgorithm {
	SHA256("1", "HmacSHA256"),
	SM3("2", "HmacSM3");

	private final String code;
	private final String macName;

	private DigestAlgorithm(String code, String macName) {
		this.code = code;
		this.macName = macName;
	}

	/**
	 * @param name 报文 sign_type 中的算法代码
	 * @return 对应的算法，未知代码为 null
	 */
	public static DigestAlgorithm fromName(String name) {
		return CODE_MAP.get(name);
	}

	public final String getCode() {
		return code;
	}

	/**
	 * @return JCE 中的 MAC 算法名
	 */
	public final String getMacName() {
		return macName;
	}

	public final String toString() {
		return this.code;
	}

	private static final Map<String, DigestAlgorithm> CODE_MAP = new HashMap<String, DigestAlgorithm>();

	static {
		for (DigestAlgorithm algorithm : values()) {
			CODE_MAP.put(algorithm.code, algorithm);
		}
	}
}
