package com.veltefen.idocr.card;

import net.sf.scuba.smartcards.APDUWrapper;

/**
 * 卡文件读写接口定义
 */
public interface CardFileAccessor {

	/**
	 * 选择文件
	 *
	 * @param wrapper APDU包装器
	 * @param fid  目标文件标识符
	 */
	void selectFile(APDUWrapper wrapper, short fid);

	/**
	 * 读取文件
	 *
	 * @param wrapper APDU包装器
	 * @param sfi 文件SFI
	 * @param offset  起始读取位置
	 * @param le      读取长度
	 * @return 读取到的文件内容
	 */
	byte[] readBinary(APDUWrapper wrapper, int sfi, int offset, int le, boolean inds, boolean b);

}
