/*
 * Base bean pairing a terminal count, held as a string, with a raw List of terminal entries. The
 * align and new-service parameter classes extend it. The count is not checked against the list
 * size.
 */
package com.veltefen.idocr.sdk.constants;

import java.util.List;

/**
 * SelfTerminalQueParam
 * <br><b>功能简述：</b>
 * <br>自助终端查询
 */
public class SelfTerminalQueParam{
	/** 终端登记信息数目 */
	private String total_cnt;
	/**自助终端信息列表*/
	private List terminal_list;

	public SelfTerminalQueParam(String total_cnt, List terminal_list) {
		super();
		this.total_cnt = total_cnt;
		this.terminal_list = terminal_list;
	}

	/**
	 * Both fields stay null until set.
	 */
	public SelfTerminalQueParam() {
		super();
	}
	
	public List getTerminal_list() {
		return terminal_list;
	}

	public void setTerminal_list(List terminal_list) {
		this.terminal_list = terminal_list;
	}
	public String getTotal_cnt() {
		return total_cnt;
	}

	public void setTotal_cnt(String total_cnt) {
		this.total_cnt = total_cnt;
	}
	
}
