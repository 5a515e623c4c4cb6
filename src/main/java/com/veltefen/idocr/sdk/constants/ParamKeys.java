/*
 * Gathers the literal field names of request and response messages, the separators &, =, - and #,
 * an empty string, and the GBK and UTF-8 charset names. The common-parameter keys, such as
 * version, app_id, biz_type, sign and attach, match the field names of PublicParam. The terminal
 * and whitelist keys, such as total_cnt, terminal_list, service_code and action_flag, match the
 * fields of the terminal and whitelist parameter classes. Most keys are lower snake case, but
 * bankCardNum, pageSize, pageIndex and reqID use camel case, so each literal must be copied
 * exactly.
 */
package com.veltefen.idocr.sdk.constants;

/**
 * ParamKeys
 * <br><b>功能简述：</b>
 * <br>请求参数常量
 */
public final class ParamKeys {
	/** 版本号 */
    private static String VERSION_KEY = "version";
    /** app应用id*/
    private static String APP_ID_KEY = "app_id";
    /** 返回地址*/
    private static String RETURN_URL_KEY = "return_url";
    /** 业务类型*/
    private static String BIZ_TYPE_KEY = "biz_type";
    /** 业务时间*/
    private static String BIZ_TIME_KEY = "biz_time";
    /** 业务流水ID*/
    private static String BIZ_SEQUENCE_ID_KEY = "biz_sequence_id";
    /** 安全因子*/
    private static String SECURITY_FACTOR_KEY = "security_factor";
    /** 加密因子*/
    private static String ENCRYPT_FACTOR_KEY = "encrypt_factor";
    /** 签名因子*/
    private static String SIGN_FACTOR_KEY = "sign_factor";
    /** 加密算法*/
    private static String ENCRYPT_TYPE_KEY = "encrypt_type";
    /** 签名算法*/
    private static String SIGN_TYPE_KEY = "sign_type";
    /** 安全类型*/
    private static String SECURITY_TYPE_KEY = "security_type";
    /** 签名*/
    private static String SIGN_KEY = "sign";
    /** 扩展信息*/
    private static String EXTENSION_KEY = "extension";
    /** 附加信息*/
    private static String ATTACH_KEY = "attach";

    
    /** 用户识别信息*/
    private static String USER_ID_INFO_KEY = "user_id_info";
    /** 用户扩展信息*/
    private static String USER_EXTENDED_INFO_KEY = "user_extended_info";
    /** 银行卡信息 */
    private static String BANK_CARD_INFO_KEY = "bank_card_info";
    
    /** 姓名 */
    private static String NAME_KEY = "name";
    /** 识别方式 */
    private static String ID_TYPE_KEY = "idtype";
    /** 证件号码 */
    private static String ID_NUM_KEY = "idnum";
    /** 出生日期 */
    private static String DOB_KEY = "dob";
    /** 性别 */
    private static String SEX_KEY = "sex";
    /** 学历代码*/
    private static String EDU_LEV_KEY = "edu_lev";
    /** 发证机关所在地区代码*/
    private static String LOCATION_KEY = "location";
    /** 图片 */
    private static String IMAGE_KEY = "image";
    /** 银行类型*/
    private static String BANK_TYPE_KEY = "banktype";
    /** 银行卡号*/
    private static String BANK_CARD_NUM_KEY = "bankCardNum";
    /** 手机号码*/
    private static String MOBILE_KEY = "mobile";
    /** 相似度 */
    private static String SIMILARITY_KEY = "similarity";
    /** 返回性别代码*/
    private static String RESULT_SEX_KEY = "result_sex";
    /** 返回出生日期*/
    private static String RESULT_DOB_KEY = "result_dob";
    /** 返回学历代码*/
    private static String RESULT_EDU_LEV_KEY = "result_edu_lev";
    /** 返回发证地代码 */
    private static String RESULT_LOCATION_KEY = "result_location";
    /** 发证机关地区相似度*/
    private static String LOCATION_SIMILARITY_KEY = "location_similarity";
    /** 账户余额*/
    private static String BALANCE_KEY = "balance";
    /** 证件载体*/
    private static String IDCARRIER_KEY = "idcarrier";
    
    //电子身份证部分
    /** 证书ID*/
	private static String EID_CERT_ID_KEY = "eid_cert_id";
	/** 证书发证机构*/
	private static String EID_ISSUER_KEY = "eid_issuer";
	/** 证书发证机构证书序列号*/
	private static String EID_ISSUER_SN_KEY= "eid_issuer_sn";
	/** 证书序列号*/
	private static String EID_SN_KEY = "eid_sn";
	/** 待签名业务数据原文*/
	private static String DATA_TO_SIGN_KEY = "data_to_sign";
	/** 签名值*/
	private static String EID_SIGN_KEY = "eid_sign";
	/** 签名算法*/
	private static String EID_SIGN_ALGORITHM_KEY = "eid_sign_algorithm";
	
	
    /** 用户基本信息 */
    private static String USER_INFO_KEY = "user_info";
    /** 二代证合成编码 */
    private static String APP_EID_CODE_KEY = "appeidcode";
    /** 请求接收时间 */
    private static String RECEIVED_KEY = "received";
    /** 返回结果*/
    private static String RESULT_KEY = "result";
    /** 结果详情 */
    private static String RESULT_DETAIL_KEY = "result_detail";
    /** 时间戳 */
    private static String RESULT_TIME_KEY = "result_time";
    
    /** 链接符 */
    private static String AMPERSAND_KEY = "&";
    /** 赋值符 */
    private static String EQUALS_KEY = "=";
    /** 中线 */
    private static String DASH_KEY = "-";
    /** # */
    private static String HASH_KEY = "#";
    /** Empty */
    private static String EMPTY_KEY = "";
    /** charset gbk */
    private static String GBK_CHARSET = "GBK";
    /** charset utf8 */
    private static String UTF8_CHARSET = "UTF-8";
    
    /** reqid */
    private static String REQ_ID_KEY = "reqID";
    /** 密文 */
    private static String CIPHERTEXT_KEY = "ciphertext";
    /** dn */
    private static String DN_KEY = "dn";
    /** 图片ID*/
    private static String PICTURE_KEY = "picture";
    /** 错误信息*/
    private static String RESULT_MSG_KEY = "result_msg";
    /** 错误码信息集合*/
    private static String BAD_INFO_KEY = "badinfo";
    
    /**
     * Holds the same literal as CIPHERTEXT_KEY, so both constants name the one field "ciphertext".
     */
    private static String CIPHERTEXT_FIELD_KEY = "ciphertext";
    /** 人像 */
    private static String PORTRAIT_KEY = "portrait";
    /** checksum */
    private static String CHECKSUM_KEY = "checksum";
    /** 自助终端信息列表 */
    private static String TERMINAL_LIST_KEY = "terminal_list";
    /** 总记录数 */
    private static String TOTAL_CNT_KEY = "total_cnt";
    /** 操作标志位 */
    private static String ACTION_FLAG_KEY = "action_flag";
    /** 服务机构代码证证件号码 */
    private static String SERVICE_CODE_KEY = "service_code";
    /** 单页显示数据量 */
    private static String PAGE_SIZE_KEY = "pageSize";
    /** 当前页数*/
    private static String PAGE_INDEX_KEY = "pageIndex";
    
    private static String CID_KEY = "cid";

    /**
     * Matches the service_years field of SelfTerminalNewParam.
     */
    private static String SERVICE_YEARS_KEY = "service_years";

    /**
     * Matches the end_date field of SelfTerminalAlignParam.
     */
    private static String END_DATE_KEY = "end_date";
}
