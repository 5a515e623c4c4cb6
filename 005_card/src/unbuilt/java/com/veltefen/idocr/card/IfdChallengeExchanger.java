/*
 * Sends an 8-byte terminal challenge to the card as one command APDU through an ApduTransmitter.
 * It returns the response data bytes without the status word.
 */
package com.veltefen.idocr.card;

import net.sf.scuba.smartcards.APDUWrapper;
import net.sf.scuba.smartcards.CardService;
import net.sf.scuba.smartcards.CommandAPDU;
import net.sf.scuba.smartcards.ResponseAPDU;

/**
 * @Description: IFD挑战信道发送实现
 */
public class IfdChallengeExchanger implements ChallengeChannel {
	// 认证命令的INS字节
	private static final int INS_GEN_AUTH = (byte) 0x88;

	// 封装APDU发送器，处理实际通信
	public ApduTransmitter transmitter;

	/**
	 * 构造函数，初始化ApduTransmitter
	 * @param service 卡服务实例，用于初始化APDU发送器
	 */
	public IfdChallengeExchanger(CardService service) {
		// One transmitter is made per exchanger, bound to the given card service for every later
		// challenge.
		this.transmitter = new ApduTransmitter(service);
	}

	/**
	 * 发送挑战并接收响应
	 * @param wrapper APDU包装器，用于包装APDU命令
	 * @param rndIfd 8字节随机数IFD
	 * @return 返回从卡片接收到的数据
	 */
	@Override
	public synchronized byte[] sendChallenge(APDUWrapper wrapper, byte[] rndIfd) {
		// 检查rndIFD长度是否正确
		if ((rndIfd == null) || (rndIfd.length != 8)) {
			// A null or non-8-byte challenge is rejected before any APDU is built or sent.
			throw new IllegalArgumentException("rndIFD wrong length");
		}

		// 构造APDU命令
		CommandAPDU authentication = new CommandAPDU(0x00, INS_GEN_AUTH, 0x00, 0x00, rndIfd, 256);
		// 发送APDU命令并获取响应
		ResponseAPDU response = transmitter.transmit(wrapper, authentication);
		// 返回响应数据
		return response.getData();
	}
}
