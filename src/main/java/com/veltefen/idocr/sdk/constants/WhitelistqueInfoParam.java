package com.veltefen.idocr.sdk.constants;

/**
 * WhitelistqueInfoParam
 * <br><b>功能简述：</b>
 * <br>白名单查询
 */
public class WhitelistqueInfoParam {
	/** 每页条数 */
	private String pageSize;
	/** 页码 */
	private String pageIndex;
	/** 经办人操作设备使用机构代码证号码 */
	private String service_code;

	public WhitelistqueInfoParam(String pageSize, String pageIndex, String service_code) {
		this.pageSize = pageSize;
		this.pageIndex = pageIndex;
		this.service_code = service_code;
	}

	public String getPageSize() {
		return pageSize;
	}

	public String getPageIndex() {
		return pageIndex;
	}

	public String getService_code() {
		return service_code;
	}
}
