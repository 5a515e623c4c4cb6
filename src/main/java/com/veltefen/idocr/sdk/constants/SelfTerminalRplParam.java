/*
 * Bean for terminal replacement holding a count, a terminal list and the agency code. It repeats
 * the query fields but does not extend SelfTerminalQueParam, so it cannot be passed where that
 * type is expected.
 */
package com.veltefen.idocr.sdk.constants;

import java.util.List;

/**
 * SelfTerminalRplParam
 * <br><b>功能简述：</b>
 * <br>自助终端替换参数
 */
public class SelfTerminalRplParam {
	/**自助终端信息列表*/
	private List terminal_list;
	/** 终端登记信息数目 */
	private String total_cnt;
	/** 经办人操作设备使用机构代码证号码 */
	private String service_code;
	
	/**
	 * Leaves all three fields null until their setters run.
	 */
	public SelfTerminalRplParam() {
	}
	
	/**
	 * 
	 * SelfTerminalRplParam
	 * @param total_cnt
	 * @param terminal_list
	 * @param service_code			经办人操作设备使用机构代码证号码
	 */
	public SelfTerminalRplParam(String total_cnt, List terminal_list, String service_code) {
		// Stores each argument as given. Note that total_cnt comes before terminal_list, the
		// reverse of the field order.
		super();
		this.total_cnt = total_cnt;
		this.terminal_list = terminal_list;
		this.service_code = service_code;
	}
	public String getService_code() {
		return service_code;
	}

	public void setService_code(String service_code) {
		this.service_code = service_code;
	}
	
	public String getTotal_cnt() {
		return total_cnt;
	}

	public void setTotal_cnt(String total_cnt) {
		this.total_cnt = total_cnt;
	}
	public List getTerminal_list() {
		return terminal_list;
	}

	public void setTerminal_list(List terminal_list) {
		this.terminal_list = terminal_list;
	}
	
}
