package com.veltefen.idocr.sdk.http;

import com.veltefen.idocr.sdk.conf.Config;
import com.veltefen.idocr.sdk.constants.DigestAlgorithm;
import com.veltefen.idocr.sdk.constants.EncryptType;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.util.encoders.Hex;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.Provider;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * 报文签名与字段加解密。
 * <br>签名：以“密钥 + 签名因子”为密钥，按 sign_type 的 HMAC 算法对签名串计算，小写十六进制。
 * <br>加密：按配置的 encrypt_type（3DES 或 SM4，ECB，PKCS5 填充），密钥取 SHA-256(密钥 + 加密因子)
 * 的前 24 或 16 字节，密文 Base64。
 * <br>密钥为应用密钥（APP_KEY），encdec_type 为 1 时为客户端密钥因子（APP_KEY_FACTOR）。
 */
public final class CryptoUtil {

	private static final Provider BC = new BouncyCastleProvider();

	public static String sign(String appKey, String signFactor, String content, DigestAlgorithm algorithm) {
		try {
			Mac mac = Mac.getInstance(algorithm.getMacName(), BC);
			mac.init(new SecretKeySpec((appKey + signFactor).getBytes(StandardCharsets.UTF_8), algorithm.getMacName()));
			return Hex.toHexString(mac.doFinal(content.getBytes(StandardCharsets.UTF_8)));
		} catch (Exception e) {
			throw new IllegalStateException("签名失败", e);
		}
	}

	public static String signWithKeyFactor(String content, String appKeyFactor, String signFactor, DigestAlgorithm algorithm) {
		return sign(appKeyFactor, signFactor, content, algorithm);
	}

	public static String encrypt(String plain, String appKey, String encryptFactor) {
		try {
			Cipher cipher = cipher(Cipher.ENCRYPT_MODE, appKey, encryptFactor);
			return Base64.getEncoder().encodeToString(cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8)));
		} catch (Exception e) {
			throw new IllegalStateException("加密失败", e);
		}
	}

	public static String encryptWithKeyFactor(String plain, String appKeyFactor, String encryptFactor) {
		return encrypt(plain, appKeyFactor, encryptFactor);
	}

	public static String decrypt(String cipherText, String appKey, String encryptFactor) {
		try {
			Cipher cipher = cipher(Cipher.DECRYPT_MODE, appKey, encryptFactor);
			return new String(cipher.doFinal(Base64.getDecoder().decode(cipherText)), StandardCharsets.UTF_8);
		} catch (Exception e) {
			throw new IllegalStateException("解密失败", e);
		}
	}

	public static String decryptWithKeyFactor(String cipherText, String appKeyFactor, String encryptFactor) {
		return decrypt(cipherText, appKeyFactor, encryptFactor);
	}

	private static Cipher cipher(int mode, String key, String factor) throws Exception {
		boolean sm4 = EncryptType.SM4 == EncryptType.fromCode(Config.ENCRYPT_TYPE);
		byte[] digest = MessageDigest.getInstance("SHA-256").digest((key + factor).getBytes(StandardCharsets.UTF_8));
		String algorithm = sm4 ? "SM4" : "DESede";
		Cipher cipher = Cipher.getInstance(algorithm + "/ECB/PKCS5Padding", BC);
		cipher.init(mode, new SecretKeySpec(Arrays.copyOf(digest, sm4 ? 16 : 24), algorithm));
		return cipher;
	}
}
