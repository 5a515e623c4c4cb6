/*
 * Terminal end-date alignment parameters. They extend the query parameters (a count and a terminal
 * list) with the agency code and the end date.
 */
package com.veltefen.idocr.sdk.constants;

import java.util.List;

/**
 * SelfTerminalAlignParam
 * <br><b>功能简述：</b>
 * <br>自助终端结束日期对齐参数
 */
public class SelfTerminalAlignParam extends SelfTerminalQueParam{
	public SelfTerminalAlignParam(String total_cnt, List terminal_list,
			String service_code, String end_date) {
		super(total_cnt, terminal_list);
		this.service_code = service_code;
		this.end_date = end_date;
	}

	/**
	 * Leaves service_code and end_date null until their setters are called.
	 */
	public SelfTerminalAlignParam(String total_cnt, List terminal_list) {
		super(total_cnt, terminal_list);
	}

	/** 经办人操作设备使用机构代码证号码 */
	private String service_code;
	/**结束日期*/
	private String end_date;



	public String getService_code() {
		return service_code;
	}

	public void setService_code(String service_code) {
		this.service_code = service_code;
	}

	public String getEnd_date() {
		return end_date;
	}

	public void setEnd_date(String end_date) {
		this.end_date = end_date;
	}
	
	
	
	
}
