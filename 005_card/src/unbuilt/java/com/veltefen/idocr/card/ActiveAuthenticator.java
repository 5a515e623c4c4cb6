package com.veltefen.idocr.card;

import java.security.PublicKey;

import net.sf.scuba.smartcards.CardServiceException;

/**
 * @Description: 主动认证管理器
 */
public class ActiveAuthenticator {
	// 挑战信道，用于发送挑战到卡片
	public ChallengeChannel channel;
	// 安全性包装器，用于处理APDU命令的安全性
	public ApduWrapperBase secureWrapper;

	/**
	 * 初始化ActiveAuthenticator实例
	 * @param std 用于发送挑战的信道
	 * @param ds 发送挑战时使用的APDU包装器
	 */
	public ActiveAuthenticator(ChallengeChannel std, ApduWrapperBase ds) {
		this.channel = std;
		this.secureWrapper = ds;
	}

	/**
	 * 主动认证函数：发送挑战并封装卡片的响应
	 * @param publickey 公钥
	 * @param oid 签名算法标识
	 * @param digest_alg 消息摘要算法标识
	 * @param rnd_ifd 由应用生成的8字节随机数
	 * @return 返回认证响应
	 */
	public AuthResponse activeAuthenticate(final PublicKey publickey, final String oid,

	final String digest_alg, final byte[] rnd_ifd) throws CardServiceException {

		try {
			// 检查rnd_ifd是否为8字节的随机数据
			if ((rnd_ifd == null) || (rnd_ifd.length != 8)) {

				throw new IllegalArgumentException("AA failed: bad challenge");
			}

			// 通过channel发送挑战并获取TE的响应
			byte[] teCmac = channel.sendChallenge(secureWrapper, rnd_ifd);
			return new AuthResponse(publickey, oid, digest_alg, rnd_ifd, teCmac);
		} catch (IllegalArgumentException sce) {
			throw new CardServiceException("Exception", sce);
		}
	}
}
