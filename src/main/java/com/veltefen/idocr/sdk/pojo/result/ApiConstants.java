/*
 * Gathers string constants as private static fields: seven-digit return codes grouped by prefix
 * (0000, 0001, 0301, 0401), field-name keys, four separators, an empty string and two charset
 * names. The fields are private and the class declares no methods, so other classes cannot refer
 * to these values by name. Many key texts equal the field names of CommonResult in the same
 * package, such as result, result_detail, total_cnt, dn and badinfo. Each constant's text is fixed
 * in its initialiser, and the constant name alone does not show how its key is spelled.
 */
package com.veltefen.idocr.sdk.pojo.result;

/**
 * 接口字段及返回码常量
 */
public class ApiConstants {

	
	/**
	 * Private, so only code in this class can call it; the body is empty, so the ResultStatus
	 * argument is not stored and the instance field status stays null, the same as after the
	 * public constructor.
	 */
	private ApiConstants(ResultStatus status){
		
	}

    /**
     * Builds an instance whose only instance field, status, stays null; every other member is
     * static and does not depend on any instance.
     */
    public ApiConstants() {
    }

    /**
     * 默认代码 "请求成功。"
     */
    private static String CODE_DEFAULT = "0000000";
    /**
     * Five error codes share the prefix 0001 and count up from 001 to 005; each value is seven
     * digits long like CODE_DEFAULT, and each field name repeats its own value, so a new code in
     * this group would follow the same pattern.
     */
    private static String ERROR_CODE_0001001 = "0001001";
    private static String ERROR_CODE_0001002 = "0001002";
    private static String ERROR_CODE_0001003 = "0001003";
    private static String ERROR_CODE_0001004 = "0001004";
    private static String ERROR_CODE_0001005 = "0001005";
    /**
     * Seven codes with prefix 0301, numbered 000 through 006; unlike the 0001 group, these field
     * names carry no ERROR_ prefix.
     */
    private static String CODE_0301000 = "0301000";
    private static String CODE_0301001 = "0301001";
    private static String CODE_0301002 = "0301002";
    private static String CODE_0301003 = "0301003";
    private static String CODE_0301004 = "0301004";
    private static String CODE_0301005 = "0301005";
    private static String CODE_0301006 = "0301006";
    /**
     * Five codes with prefix 0401, numbered 000 through 004, in the same seven-digit form.
     */
    private static String CODE_0401000 = "0401000";
    private static String CODE_0401001 = "0401001";
    private static String CODE_0401002 = "0401002";
    private static String CODE_0401003 = "0401003";
    private static String CODE_0401004 = "0401004";
    private ResultStatus status;
    /**
     * 版本号。
     */
    private static String KEY_VERSION = "version";
    /**
     * 应用ID。
     */
    private static String KEY_APP_ID = "app_id";
    /**
     * 回调地址。
     */
    private static String KEY_RETURN_URL = "return_url";
    /**
     * 业务类型。
     */
    private static String KEY_BIZ_TYPE = "biz_type";
    /**
     * 业务请求时间。
     */
    private static String KEY_BIZ_TIME = "biz_time";
    /**
     * 商户请求流水。
     */
    private static String KEY_BIZ_SEQUENCE_ID = "biz_sequence_id";
    /**
     * 安全因子。
     */
    private static String KEY_SECURITY_FACTOR = "security_factor";
    /**
     * 加密因子。
     */
    private static String KEY_ENCRYPT_FACTOR = "encrypt_factor";
    /**
     * 签名因子。
     */
    private static String KEY_SIGN_FACTOR = "sign_factor";
    /**
     * 加密算法
     */
    private static String KEY_ENCRYPT_TYPE = "encrypt_type";
    /**
     * 签名算法
     */
    private static String KEY_SIGN_TYPE = "sign_type";
    /**
     * 安全类型。
     */
    private static String KEY_SECURITY_TYPE = "security_type";
    /**
     * 签名。
     */
    private static String KEY_SIGN = "sign";
    /**
     * 扩展字段。
     */
    private static String KEY_EXTENSION = "extension";
    /**
     * 附加信息。
     */
    private static String KEY_ATTACH = "attach";
    /**
     * 用户身份信息。
     */
    private static String KEY_USER_ID_INFO = "user_id_info";
    /**
     * 用户扩展信息。
     */
    private static String KEY_USER_EXTENDED_INFO = "user_extended_info";
    /**
     * 银行卡信息。
     */
    private static String KEY_BANK_CARD_INFO = "bank_card_info";
    /**
     * 姓名。
     */
    private static String KEY_NAME = "name";
    /**
     * 证件类型。
     */
    private static String KEY_ID_TYPE = "idtype";
    /**
     * 证件号码。
     */
    private static String KEY_ID_NUM = "idnum";
    /**
     * 出生日期。
     */
    private static String KEY_DOB = "dob";
    /**
     * 性别。
     */
    private static String KEY_SEX = "sex";
    /**
     * 教育程度。
     */
    private static String KEY_EDU_LEV = "edu_lev";
    /**
     * 所在地。
     */
    private static String KEY_LOCATION = "location";
    /**
     * 图片。
     */
    private static String KEY_IMAGE = "image";
    /**
     * 银行卡类别
     */
    private static String KEY_BANK_TYPE = "banktype";
    /**
     * 银行卡号
     */
    private static String KEY_BANK_CARD_NUM = "bankCardNum";
    /**
     * 手机号码。
     */
    private static String KEY_MOBILE = "mobile";
    /**
     * 相似度。
     */
    private static String KEY_SIMILARITY = "similarity";
    /**
     * 性别比对结果。
     */
    private static String KEY_RESULT_SEX = "result_sex";
    /**
     * 出生日期比对结果。
     */
    private static String KEY_RESULT_DOB = "result_dob";
    /**
     * 教育程度比对结果。
     */
    private static String KEY_RESULT_EDU_LEV = "result_edu_lev";
    /**
     * 所在地比对结果。
     */
    private static String KEY_RESULT_LOCATION = "result_location";
    /**
     * 所在地相似度。
     */
    private static String KEY_LOCATION_SIMILARITY = "location_similarity";
    /**
     * 余额。
     */
    private static String KEY_BALANCE = "balance";
    /**
     * Key texts mix three spellings: snake case as in biz_type, camel case as in bankCardNum and
     * pageSize, and run-together lower case as here in idcarrier, idtype and banktype, so no
     * single rule rebuilds a key from its constant name; KEY_ID_TYPE gives idtype while
     * KEY_BIZ_TYPE gives biz_type.
     */
    private static String KEY_ID_CARRIER = "idcarrier";
    /**
     * E-ID 证书ID
     */
    private static String KEY_EID_CERT_ID = "eid_cert_id";
    /**
     * E-ID 证书颁发者
     */
    private static String KEY_EID_ISSUER = "eid_issuer";
    /**
     * E-ID 证书颁发者序列号
     */
    private static String KEY_EID_ISSUER_SN = "eid_issuer_sn";
    /**
     * E-ID 证书序列号
     */
    private static String KEY_EID_SN = "eid_sn";
    /**
     * 待签名内容
     */
    private static String KEY_DATA_TO_SIGN = "data_to_sign";
    /**
     * E-ID签名值
     */
    private static String KEY_EID_SIGN = "eid_sign";
    /**
     * E-ID签名算法
     */
    private static String KEY_EID_SIGN_ALGORITHM = "eid_sign_algorithm";
    /**
     * 用户信息
     */
    private static String KEY_USER_INFO = "user_info";
    /**
     * The text appeidcode is all lower case, while the CommonResult field with the same letters is
     * spelled appEidCode, so the two differ in case.
     */
    private static String KEY_APP_EID_CODE = "appeidcode";
    /**
     * Key text received; CommonResult has no field of this name.
     */
    private static String KEY_RECEIVED = "received";
    /**
     * 处理状态码。
     */
    private static String KEY_RESULT = "result";
    /**
     * 详细错误码。
     */
    private static String KEY_RESULT_DETAIL = "result_detail";
    /**
     * 结果时间。
     */
    private static String KEY_RESULT_TIME = "result_time";
    /**
     * 分隔符&amp;。
     */
    private static String SEPARATOR_AMP = "&";
    /**
     * 分隔符=。
     */
    private static String SEPARATOR_EQUALS = "=";
    /**
     * 分隔符-。
     */
    private static String SEPARATOR_DASH = "-";
    /**
     * 分隔符#。
     */
    private static String SEPARATOR_HASH = "#";
    /**
     * 空字符串。
     */
    private static String EMPTY = "";
    /**
     * 字符集GBK。
     */
    private static String CHARSET_GBK = "GBK";
    /**
     * 字符集UTF-8。
     */
    private static String CHARSET_UTF8 = "UTF-8";
    /**
     * 请求ID
     */
    private static String KEY_REQ_ID = "reqID";
    /**
     * 密文
     */
    private static String KEY_CIPHERTEXT = "ciphertext";
    /**
     * Key text dn, equal to the name of the dn field in CommonResult.
     */
    private static String KEY_DN = "dn";
    /**
     * 图片
     */
    private static String KEY_PICTURE = "picture";
    /**
     * 详细错误描述
     */
    private static String KEY_RESULT_MSG = "result_msg";
    /**
     * Key text badinfo, equal to the badinfo field name in CommonResult, lower case with no
     * underscore.
     */
    private static String KEY_BAD_INFO = "badinfo";
    /**
     * Holds the same text as KEY_CIPHERTEXT, so both constants name one key, ciphertext, and
     * CommonResult has a single field of that name.
     */
    private static String KEY_CIPHERTEXT_ALT = "ciphertext";
    /**
     * 人像照片
     */
    private static String KEY_PORTRAIT = "portrait";
    /**
     * 校验和
     */
    private static String KEY_CHECKSUM = "checksum";
    /**
     * 终端列表
     */
    private static String KEY_TERMINAL_LIST = "terminal_list";
    /**
     * 总条数
     */
    private static String KEY_TOTAL_CNT = "total_cnt";
    /**
     * 操作标识
     */
    private static String KEY_ACTION_FLAG = "action_flag";
    /**
     * 服务代码
     */
    private static String KEY_SERVICE_CODE = "service_code";
    /**
     * 每页记录条数
     */
    private static String KEY_PAGE_SIZE = "pageSize";
    /**
     * 页码
     */
    private static String KEY_PAGE_INDEX = "pageIndex";
    /**
     * Key text cid, again run-together lower case; its neighbours KEY_PAGE_SIZE and KEY_PAGE_INDEX
     * use camel case instead.
     */
    private static String KEY_CID = "cid";
    /**
     * 服务期限
     */
    private static String KEY_SERVICE_YEARS = "service_years";

    /**
     * 到期时间
     */
    private static String KEY_END_DATE = "end_date";

}
