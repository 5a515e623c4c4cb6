/*
 * Keeps the SDK's settings in static fields that callers read directly. When the class is first
 * used, the static initializer loads the fixed settings once from a property resource. Server
 * address, port, customer number and app credentials stay unset until setBasicInfo fills them.
 * markBasicInfo records whether that call has happened.
 */
package com.veltefen.idocr.sdk.conf;

/**
 * Config
 * <br><b>功能简述：</b>
 * <br>常量配置
 */
public class Config { 
	
	/**
	 * Starts false, and only setBasicInfo sets it to true, so it shows whether the address, port
	 * and credentials have been supplied.
	 */
	public static boolean markBasicInfo = false;
	/** VELTEFEN_IP */
	public static String VELTEFEN_IP; 
	/** VELTEFEN_POST */
	public static int VELTEFEN_POST;
	/** APP_ID */
	public static String APP_ID; 
	/** APP_KEY */
	public static String APP_KEY;
	
	/** 接口地址服务器 */
	public static final String VELTEFEN_SERVERNAME;
	
	/** 加密方式 */
	public static final String ENCRYPT_TYPE;

	/** 签名方式 */
	public static final String SIGN_TYPE;
	
	/** 安全方式*/
	public static final String SECURITY_TYPE;
	
	/** 报文版本 */
	public static final String VERSION;
	
	/** 加解密方式 */
	public static final String ENCDEC_TYPE;
	
	/** 客户端密钥因子 */
	public static final String APP_KEY_FACTOR;
	
	/** 代理验证**/
	public static final String IS_PROXY;
	
	/** 代理地址**/
	public static final String PROXY_IP;
	
	/** 代理端口**/
	public static final int PROXY_PORT;
	
	/** 请求接口类型 **/
	public static final String POST_TYPE;
	
	/** 客户号 */
	public static String CID;

	// 所有配置项均从同一份配置文件读取
	static {
		// Each final field is assigned here exactly once. If proxy_port is missing or not numeric,
		// Integer.parseInt throws, and Config then fails to initialize.
		PropertyFile file = new ResourceProperty();
		VELTEFEN_SERVERNAME = file.getProperty("veltefen_server");
		ENCRYPT_TYPE = file.getProperty("encrypt_type");
		SIGN_TYPE = file.getProperty("sign_type");
		SECURITY_TYPE = file.getProperty("security_type");
		VERSION = file.getProperty("version");
		ENCDEC_TYPE = file.getProperty("encdec_type");
		APP_KEY_FACTOR = file.getProperty("app_key_factor");
		IS_PROXY = file.getProperty("is_proxyhttp");
		PROXY_IP = file.getProperty("proxy_ip");
		PROXY_PORT = Integer.parseInt(file.getProperty("proxy_port"));
		POST_TYPE = file.getProperty("post_type");
	}

	/**
	 *	设置基础参数 
	 * @param veltefen_ip
	 * @param veltefen_port
	 * @param eid_cid
	 * @param app_id
	 * @param app_key
	 */
	public static void setBasicInfo(String veltefen_ip, int veltefen_port, String eid_cid, String app_id, String app_key) {
		Config.VELTEFEN_IP = veltefen_ip;
		Config.VELTEFEN_POST = veltefen_port;
		Config.CID = eid_cid;
		Config.APP_ID = app_id;
		Config.APP_KEY = app_key;
		// The flag is set only after all five values are assigned, so a caller that sees true
		// finds them filled.
		Config.markBasicInfo = true;
	}
	
	
}
