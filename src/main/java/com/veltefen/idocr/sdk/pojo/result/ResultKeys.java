/*
 * Holds one set of request values (key, appId, secret, data, reqId, extra) in mutable string
 * fields, next to private constant strings: seven-digit codes, field-name keys, separators and
 * charset names. Instances come from the public no-argument constructor, whose fields all start as
 * null and are then filled through setters or direct field access, or from the private
 * constructors. The getters and setters read and write the same public fields without copying or
 * checking, so both routes see the same state.
 */
package com.veltefen.idocr.sdk.pojo.result;

import com.veltefen.idocr.sdk.util.ArgCheck;

/**
 * Every constant below is a private static field that is not final, so the class's own code can
 * reassign it.
 */
public class ResultKeys {
	/**
	 * Codes are grouped by their first four digits, 0001, 0301 and 0401, and every code is exactly
	 * seven characters of digits.
	 */
	private static String CODE_0000000 = "0000000";
	private static String CODE_0001001 = "0001001";
	private static String CODE_0001002 = "0001002";
	private static String CODE_0001003 = "0001003";
	private static String CODE_0001004 = "0001004";
	private static String CODE_0001005 = "0001005";
	
	/**
	 * The 0301 group runs from 0301000 to 0301006, seven consecutive values.
	 */
	private static String CODE_0301000 = "0301000";
	private static String CODE_0301001 = "0301001";
	private static String CODE_0301002 = "0301002";
	private static String CODE_0301003 = "0301003";
	private static String CODE_0301004 = "0301004";
	private static String CODE_0301005 = "0301005";
	private static String CODE_0301006 = "0301006";
	
	/**
	 * The 0401 group runs from 0401000 to 0401004, five consecutive values.
	 */
	private static String CODE_0401000 = "0401000";
	private static String CODE_0401001 = "0401001";
	private static String CODE_0401002 = "0401002";
	private static String CODE_0401003 = "0401003";
	private static String CODE_0401004 = "0401004";
	
	/**
	 * The constructor that takes a ResultStatus does not assign this field, and no other shown
	 * code does either, so it stays null.
	 */
	private ResultStatus source;
	
	/**
	 * These six fields are public, so callers can change them without the getters and setters, and
	 * nothing keeps them in step with the constructor checks.
	 */
	public String key;
	public String appId;
	public String secret;
	public String data;
	public String reqId;
	public String extra;
	
	/** 版本号 **/
	private static String VERSION = "version";
	/** 应用ID **/
	private static String APP_ID = "app_id";
	/** 业务类型 **/
	private static String BIZ_TYPE = "biz_type";
	/** 请求时间 **/
	private static String BIZ_TIME = "biz_time";
	/** 请求序列号 **/
	private static String BIZ_SEQUENCE_ID = "biz_sequence_id";
	/** 安全要素 **/
	private static String SECURITY_FACTOR = "security_factor";
	/** 加密要素 **/
	private static String ENCRYPT_FACTOR = "encrypt_factor";
	/** 签名要素 **/
	private static String SIGN_FACTOR = "sign_factor";
	/** 公私钥加密算法类型 **/
	private static String ENCRYPT_TYPE = "encrypt_type";
	/** 签名算法类型 **/
	private static String SIGN_TYPE = "sign_type";
	/** 安全性类型 **/
	private static String SECURITY_TYPE = "security_type";
	/** 签名信息 **/
	private static String SIGN = "sign";
	/** 扩展字段 **/
	private static String EXTENSION = "extension";
	/** 附加数据 **/
	private static String ATTACH = "attach";
	/** 基本身份信息 **/
	private static String USER_ID_INFO = "user_id_info";
	/** 拓展身份信息 **/
	private static String USER_EXTENDED_INFO = "user_extended_info";
	/** 银行卡要素 **/
	private static String BANK_CARD_INFO = "bank_card_info";
	
	/** 姓名 **/
	private static String NAME = "name";
	/** 证件类型 **/
	private static String IDTYPE = "idtype";
	/** 证件号码 **/
	private static String IDNUM = "idnum";
	/**
	 * Key text "dob", paired with RESULT_DOB further down in the same way SEX pairs with
	 * RESULT_SEX.
	 */
	private static String DOB = "dob";
	/** 性别 **/
	private static String SEX = "sex";
	/** 学历 **/
	private static String EDU_LEV = "edu_lev";
	/** 地址 **/
	private static String LOCATION = "location";
	/** 图像 **/
	private static String IMAGE = "image";
	
	/** 银行类型 **/
	private static String BANKTYPE = "banktype";
	/** 银行卡号 **/
	private static String BANK_CARD_NUM = "bankCardNum";
	/** 手机号 **/
	private static String MOBILE = "mobile";
	
	/** 相似度 **/
	private static String SIMILARITY = "similarity";
	/** 性别 **/
	private static String RESULT_SEX = "result_sex";
	/**
	 * Key text "result_dob", following the result_ prefix pattern used by RESULT_SEX and
	 * RESULT_EDU_LEV.
	 */
	private static String RESULT_DOB = "result_dob";
	/** 学历 **/
	private static String RESULT_EDU_LEV = "result_edu_lev";
	/** 户籍地 **/
	private static String RESULT_LOCATION = "result_location";
	/** 户籍地相似度 **/
	private static String LOCATION_SIMILARITY = "location_similarity";
	/** 余额 **/
	private static String BALANCE = "balance";
	
	/** 发证机关 **/
	private static String IDCARRIER = "idcarrier";
	/** 个人证书识别号 **/
	private static String EID_CERT_ID = "eid_cert_id";
	/** 签发CA **/
	private static String EID_ISSUER = "eid_issuer";
	/** 证书编号 **/
	private static String EID_ISSUER_SN = "eid_issuer_sn";
	/**
	 * Key text "eid_sn", placed among the other eid_ keys next to EID_ISSUER_SN.
	 */
	private static String EID_SN = "eid_sn";
	/** 原始签名数据 **/
	private static String DATA_TO_SIGN = "data_to_sign";
	/** 签名值 **/
	private static String EID_SIGN = "eid_sign";
	/** 签名算法 **/
	private static String EID_SIGN_ALGORITHM = "eid_sign_algorithm";
	/** 个人附加信息 **/
	private static String USER_INFO = "user_info";
	/** 唯一认证标识符 **/
	private static String APPEIDCODE = "appeidcode";
	/** 接收时间 **/
	private static String RECEIVED = "received";
	
	/** 处理结果 **/
	private static String RESULT = "result";
	/** 处理结果明细 **/
	private static String RESULT_DETAIL = "result_detail";
	/** 处理完成时间 **/
	private static String RESULT_TIME = "result_time";
	
	
	/** & **/
	private static String AMPERSAND = "&";
	/** = **/
	private static String EQUALS = "=";
	/** - **/
	private static String DASH = "-";
	/** # **/
	private static String HASH = "#";
	/** 空 **/
	private static String EMPTY = "";
	
	/** GBK **/
	private static String GBK = "GBK";
	/** UTF-8 **/
	private static String UTF_8 = "UTF-8";
	
	/** 请求序列号 **/
	private static String REQ_ID = "reqID";
	/** 密文 **/
	private static String CIPHERTEXT = "ciphertext";
	/**
	 * Key text "dn".
	 */
	private static String DN = "dn";
	/** 照片 **/
	private static String PICTURE = "picture";
	
	/** 返回码附加信息 **/
	private static String RESULT_MSG = "result_msg";
	
	/** 违规信息 **/
	private static String BADINFO = "badinfo";
	
	/**
	 * Its body is empty, so every instance field is left at null.
	 */
	private ResultKeys(ResultStatus source) {
		
	}
	
	/**
	 * reqId is stored as given, without the check applied to appId and key.
	 */
	private ResultKeys(String appId, String key, String reqId) {
		//判空
		ArgCheck.check(appId);
		// Both checks run before any field is assigned, so if ArgCheck.check throws, the object
		// never holds a partly set state.
		ArgCheck.check(key);
		this.key = key;
		this.appId = appId;
		this.reqId = reqId;
	}
		
	/**
	 * Returns the public field as is, so a value written directly to key shows up here too.
	 */
	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public String getSecret() {
		return secret;
	}

	public void setSecret(String secret) {
		this.secret = secret;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

	public String getReqId() {
		return reqId;
	}

	public void setReqId(String reqId) {
		this.reqId = reqId;
	}

	public String getExtra() {
		return extra;
	}

	public void setExtra(String extra) {
		this.extra = extra;
	}
	
	/**
	 * The only public constructor, and it runs no checks, so appId and key may stay null until a
	 * setter or a direct field write fills them.
	 */
	public ResultKeys() {
		
	}
	
}
