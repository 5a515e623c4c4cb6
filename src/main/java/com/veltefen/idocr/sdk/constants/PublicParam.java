/*
 * Mutable bean for the common request fields. The business type, encryption type and signature
 * algorithm are typed as BizType, EncryptType and DigestAlgorithm. The extension accepts any
 * object, and every other field is a string. Values come from either constructor or the setters,
 * and nothing is validated, so any field not given stays null.
 */
package com.veltefen.idocr.sdk.constants;

/**
 * PublicParam
 * <br><b>功能简述：</b>
 * <br>公共参数
 */
public class PublicParam{
	/** 版本号 */
	private String version;
	/** app应用id*/
	private String app_id;
	/** 返回地址 */
	private String return_url;
	/** 业务类型*/
	private BizType biz_type;
	/** 业务时间*/
	private String biz_time;
	/** 业务流水ID*/
	private String biz_sequence_id;
	/** 安全因子*/
	private String security_factor;
	/** 加密算法*/
	private EncryptType encrypt_type;
	/** 签名算法*/
	private DigestAlgorithm sign_type;
	/** 签名*/
	private String sign;
	/** 扩展信息*/
	private Object extension;
	/** 附加信息*/
	private String attach;
	
	/**
	 * Leaves every field null until a setter assigns it.
	 */
	public PublicParam() {
		super();
	}
	
	/**
	 * 
	 * @param biz_sequence_id
	 * @param security_factor
	 * @param extension
	 * @param attach
	 */
	public PublicParam(String biz_sequence_id,
			String security_factor, Object extension,String attach) {
		// Sets only the four per-request values. Version, app id, business type, time, both
		// algorithms, sign and return address stay null until their setters run.
		super();
		this.biz_sequence_id = biz_sequence_id;
		this.security_factor = security_factor;
		this.extension = extension;
		this.attach = attach;
	}

	/**
	 * PublicParam
	 * @param version
	 * @param app_id
	 * @param biz_type
	 * @param biz_time
	 * @param biz_sequence_id
	 * @param security_factor
	 * @param encrypt_type
	 * @param sign_type
	 * @param sign
	 * @param extension
	 * @param attach
	 */
	public PublicParam(String version, String app_id, BizType biz_type,
			String biz_time, String biz_sequence_id, String security_factor,
			EncryptType encrypt_type, DigestAlgorithm sign_type, String sign,
			Object extension, String attach) {
		// Assigns every field except return_url, which only setReturn_url sets.
		super();
		this.version = version;
		this.app_id = app_id;
		this.biz_type = biz_type;
		this.biz_time = biz_time;
		this.biz_sequence_id = biz_sequence_id;
		this.security_factor = security_factor;
		this.encrypt_type = encrypt_type;
		this.sign_type = sign_type;
		this.sign = sign;
		this.extension = extension;
		this.attach = attach;
	}
	
	
	public String getVersion() {
		return version;
	}
	
	public void setVersion(String version) {
		this.version = version;
	}
	public String getApp_id() {
		return app_id;
	}
	public void setApp_id(String app_id) {
		this.app_id = app_id;
	}
	/**
	 * BizType.toString returns the code, so converting this value to a string yields, for example,
	 * "9903001" rather than the constant name.
	 */
	public BizType getBiz_type() {
		return biz_type;
	}
	public void setBiz_type(BizType biz_type) {
		this.biz_type = biz_type;
	}
	public String getBiz_sequence_id() {
		return biz_sequence_id;
	}
	public void setBiz_sequence_id(String biz_sequence_id) {
		this.biz_sequence_id = biz_sequence_id;
	}
	public String getBiz_time() {
		return biz_time;
	}
	public void setBiz_time(String biz_time) {
		this.biz_time = biz_time;
	}
	public String getSecurity_factor() {
		return security_factor;
	}
	public void setSecurity_factor(String security_factor) {
		this.security_factor = security_factor;
	}
	public EncryptType getEncrypt_type() {
		return encrypt_type;
	}
	public void setEncrypt_type(EncryptType encrypt_type) {
		this.encrypt_type = encrypt_type;
	}
	public DigestAlgorithm getSign_type() {
		return sign_type;
	}
	public void setSign_type(DigestAlgorithm sign_type) {
		this.sign_type = sign_type;
	}
	public String getSign() {
		return sign;
	}
	public void setSign(String sign) {
		this.sign = sign;
	}
	/**
	 * Declared as Object, so whoever reads it must know which concrete type was stored.
	 */
	public Object getExtension() {
		return extension;
	}
	public void setExtension(Object extension) {
		this.extension = extension;
	}
	public String getAttach() {
		return attach;
	}
	public void setAttach(String attach) {
		this.attach = attach;
	}

	public String getReturn_url() {
		return return_url;
	}

	public void setReturn_url(String return_url) {
		this.return_url = return_url;
	}
	
}
