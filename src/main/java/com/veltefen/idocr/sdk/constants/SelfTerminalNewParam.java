/*
 * Parameters for opening or renewing terminals. They extend the query parameters (a count and a
 * terminal list) with the agency code and a service-years flag, kept as a string.
 */
package com.veltefen.idocr.sdk.constants;

import java.util.List;

/**
 * SelfTerminalNewParam
 * <br><b>功能简述：</b>
 * <br>自助终端开通续费参数
 */
public class SelfTerminalNewParam extends SelfTerminalQueParam{
	public SelfTerminalNewParam(String total_cnt, List terminal_list,
			String service_code, String service_years) {
		super(total_cnt, terminal_list);
		this.service_code = service_code;
		this.service_years = service_years;
	}

	/**
	 * Leaves service_code and service_years null until their setters are called.
	 */
	public SelfTerminalNewParam(String total_cnt, List terminal_list) {
		super(total_cnt, terminal_list);
	}

	/** 经办人操作设备使用机构代码证号码 */
	private String service_code;
	/**服务年限标志*/
	private String service_years;


	public String getService_code() {
		return service_code;
	}

	public void setService_code(String service_code) {
		this.service_code = service_code;
	}

	public String getService_years() {
		return service_years;
	}

	public void setService_years(String service_years) {
		this.service_years = service_years;
	}

	
	
}
