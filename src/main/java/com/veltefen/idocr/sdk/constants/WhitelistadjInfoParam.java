/*
 * Bean for adding or removing whitelist entries: an action flag, a record count kept as a string,
 * a raw List of entries and the agency code. The list is stored under terminal_list, the same name
 * the terminal parameter classes use, so it matches the terminal_list key.
 */
package com.veltefen.idocr.sdk.constants;

import java.util.List;

/**
 * WhitelistadjInfoParam
 * <br><b>功能简述：</b>
 * <br>白名单调整
 */
public class WhitelistadjInfoParam{
	/** 操作标志位 */
	private String action_flag;
	/** 总记录数 */
	private String total_cnt;
	/**信息列表*/
	private List terminal_list;
	/** 经办人操作设备使用单位证件号码 */
	private String service_code;
	
	/**
	 * 
	 * WhitelistadjInfoParam
	 * @param action_flag
	 * @param total_cnt
	 * @param terminal_list
	 * @param service_code			经办人操作设备使用机构代码证号码
	 */
	public WhitelistadjInfoParam(String action_flag, String total_cnt,
			List terminal_list,String service_code) {
		// Stores the arguments unchecked. The action flag's value is not validated, and total_cnt
		// is not compared with the list size.
		super();
		this.action_flag = action_flag;
		this.total_cnt = total_cnt;
		this.terminal_list = terminal_list;
		this.service_code = service_code;
	}
	
	/**
	 * Leaves every field null until the setters fill them.
	 */
	public WhitelistadjInfoParam() {
	}
	
	public String getService_code() {
		return service_code;
	}

	public void setService_code(String service_code) {
		this.service_code = service_code;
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

	public String getAction_flag() {
		return action_flag;
	}

	public void setAction_flag(String action_flag) {
		this.action_flag = action_flag;
	}
	
}
