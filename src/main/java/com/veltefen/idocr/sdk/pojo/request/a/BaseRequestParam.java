/*
 * Holds the fields of a request sent by the SDK: shared public parameters, image and identity
 * payload fields, and whitelist and self-terminal management fields. setPublicParam and the edit
 * methods copy values from the various parameter objects into these fields, trimming strings
 * through JsonUtils.trimSafely, and subclasses such as ImageCheckParam call them from their
 * constructors. Several edit methods write the same fields (total_cnt, terminal_list,
 * service_code), so on one object the last call wins. setReqID is the only setter that changes its
 * input, prefixing it with Config.CID.
 */
package com.veltefen.idocr.sdk.pojo.request.a;

import com.veltefen.idocr.sdk.conf.Config;
import com.veltefen.idocr.sdk.constants.BizType;
import com.veltefen.idocr.sdk.constants.DigestAlgorithm;
import com.veltefen.idocr.sdk.constants.EncryptType;
import com.veltefen.idocr.sdk.constants.PublicParam;
import com.veltefen.idocr.sdk.constants.SelfTerminalAlignParam;
import com.veltefen.idocr.sdk.constants.SelfTerminalNewParam;
import com.veltefen.idocr.sdk.constants.SelfTerminalQueParam;
import com.veltefen.idocr.sdk.constants.SelfTerminalRplParam;
import com.veltefen.idocr.sdk.constants.WhitelistadjInfoParam;
import com.veltefen.idocr.sdk.constants.WhitelistqueInfoParam;
import com.veltefen.idocr.sdk.http.JsonUtils;

import java.io.Serializable;
import java.util.List;

/** 
 * ClassName: BaseRequestParam <br/> 
 * Function: 请求参数基类 <br/> 
 */
public class BaseRequestParam  implements Serializable{

	private static final long serialVersionUID = -1814171935911843260L;
	
	//公共部分
	/**接口版本*/
	private String version;
	
	/**应用ID*/
	private String app_id;
	
	/**接口服务的业务类型(枚举:BizType)*/
	private BizType biz_Type;
	
	/**
	 * Copied in trimmed by setPublicParam, like the other public strings.
	 */
	private String biz_time;
	
	/**调用方流水号*/
	private String biz_sequence_id;
	
	/**安全因子*/
	private String security_factor;
	
	/**请求数据的加密类型(枚举:EncryptType)*/
	private EncryptType encrypt_type;
	
	/**请求报文的签名类型(枚举:DigestAlgorithm)*/
	private DigestAlgorithm sign_type;
	
	/**请求报文的签名*/
	private String sign;
	
	/**
	 * Typed as Object and copied from PublicParam by reference, without trimming.
	 */
	private Object extension;
	
	/**公共回传参数*/
	private String attach;
	
	/**图片数据*/
	private String image;
	
	/**自定义请求id(设置时会拼接渠道号前缀)*/
	private String reqID;

	/**
	 * 白名单调整参数
	 */
	private String action_flag;

	/**
	 * 条目总数
	 */
	private String total_cnt;

	/**
	 * 终端对象list
	 */
	private List terminal_list;

	/**服务标识*/
	private String service_code;
	/**
	 *白名单查询参数
	 */
	private String pageSize;

	public String getEnd_date() {
		return end_date;
	}

	public void setEnd_date(String end_date) {
		this.end_date = end_date;
	}

	/**
	 *自助终端对齐字段
	 */
	private String end_date;

	/**
	 * 自助终端新增字段
	 */
	private String service_years;

	/**
	 * 返回地址
	 */
	private String return_url;
	/**
	 * 渠道号
	 */
	private String cid;
	/**
	 * 白名单查询页码
	 */
	private String pageIndex;

	public String getReturn_url() {
		return return_url;
	}

	public void setReturn_url(String return_url) {
		this.return_url = return_url;
	}

	public String getCid() {
		return cid;
	}

	public void setCid(String cid) {
		this.cid = cid;
	}

	public String getPageSize() {
		return pageSize;
	}

	public void setPageSize(String pageSize) {
		this.pageSize = pageSize;
	}

	public String getPageIndex() {
		return pageIndex;
	}

	public void setPageIndex(String pageIndex) {
		this.pageIndex = pageIndex;
	}

	/**
	 * 密文
	 */
	private String ciphertext;
	/**
	 * 上传头像照片
	 */
	private String portrait;
	/**
	 * 信息完整性效验
	 */
	private String checksum;
	/**
	 终端库变更通知:终端物理信息变更参数封装
	 */
	private List terminalRpl_list;

	/**
	 * Strings are passed through JsonUtils.trimSafely, while biz type, encrypt type, sign type and
	 * extension are copied as they are. sign and cid are not touched here, so they keep any value
	 * set separately. publicParam is dereferenced directly and must not be null.
	 */
	public void setPublicParam(PublicParam publicParam){
		setVersion(JsonUtils.trimSafely(publicParam.getVersion()));
		setApp_id(JsonUtils.trimSafely(publicParam.getApp_id()));
		setBiz_Type(publicParam.getBiz_type());
		setBiz_time(JsonUtils.trimSafely(publicParam.getBiz_time()));
		setBiz_sequence_id(JsonUtils.trimSafely(publicParam.getBiz_sequence_id()));
		setSecurity_factor(JsonUtils.trimSafely(publicParam.getSecurity_factor()));
		setEncrypt_type(publicParam.getEncrypt_type());
		setSign_type(publicParam.getSign_type());
		setExtension(publicParam.getExtension());
		setAttach(JsonUtils.trimSafely(publicParam.getAttach()));
		setReturn_url(JsonUtils.trimSafely(publicParam.getReturn_url()));
	}
	
	/**
	 * Returns a newly constructed PublicParam and does not read back any field that setPublicParam
	 * copied in.
	 */
	public PublicParam getPublicParam(){
		return new PublicParam();
	}
	
	/**
	 * Gives the same value as getImage; no separate image-info field exists.
	 */
	public String getImageInfoParam(){
		return getImage();
	}

	/**
	 * action_flag is written only here, while total_cnt, terminal_list and service_code are shared
	 * with the self-terminal edit methods.
	 */
	public void editWhitelistadjParam(WhitelistadjInfoParam whitelistadjInfoParam){
		setAction_flag(JsonUtils.trimSafely(whitelistadjInfoParam.getAction_flag()));
		setTotal_cnt(JsonUtils.trimSafely(whitelistadjInfoParam.getTotal_cnt()));
		setTerminal_list(whitelistadjInfoParam.getTerminal_list());
		setService_code(JsonUtils.trimSafely(whitelistadjInfoParam.getService_code()));
	}

	/**
	 * Paging values stay strings after trimming, and no range check on pageSize or pageIndex is
	 * made here.
	 */
	public void editWhitelistquParam(WhitelistqueInfoParam whitelistqueInfoParam) {
		setPageSize(JsonUtils.trimSafely(whitelistqueInfoParam.getPageSize()));
		setPageIndex(JsonUtils.trimSafely(whitelistqueInfoParam.getPageIndex()));
		setService_code(JsonUtils.trimSafely(whitelistqueInfoParam.getService_code()));
	}

	/**
	 * service_years is written only by this method. The other three fields are shared with the
	 * other terminal edit methods.
	 */
	public void editSelfTerminalNewParam(SelfTerminalNewParam selfTerminalNewParam){
		setTotal_cnt(JsonUtils.trimSafely(selfTerminalNewParam.getTotal_cnt()));
		setTerminal_list(selfTerminalNewParam.getTerminal_list());
		setService_code(JsonUtils.trimSafely(selfTerminalNewParam.getService_code()));
		setService_years(JsonUtils.trimSafely(selfTerminalNewParam.getService_years()));
	}

	/**
	 * Unlike the other self-terminal methods, this one leaves service_code unchanged, so a value
	 * set earlier on the same object remains.
	 */
	public void editSelfTerminalQueParam(SelfTerminalQueParam selfTerminalQueParam){
		setTotal_cnt(JsonUtils.trimSafely(selfTerminalQueParam.getTotal_cnt()));
		setTerminal_list(selfTerminalQueParam.getTerminal_list());
	}

	/**
	 * The source's terminal list goes into terminalRpl_list rather than terminal_list, so
	 * terminal_list keeps any earlier value.
	 */
	public void editSelfTerminalRplParam(SelfTerminalRplParam selfTerminalRplParam){
		setTotal_cnt(JsonUtils.trimSafely(selfTerminalRplParam.getTotal_cnt()));
		setTerminalRpl_list(selfTerminalRplParam.getTerminal_list());
		setService_code(JsonUtils.trimSafely(selfTerminalRplParam.getService_code()));
	}

	/**
	 * end_date is written only by this method.
	 */
	public void editSelfTerminalAlignParam(SelfTerminalAlignParam selfTerminalAlignParam){
		setTotal_cnt(JsonUtils.trimSafely(selfTerminalAlignParam.getTotal_cnt()));
		setTerminal_list(selfTerminalAlignParam.getTerminal_list());
		setService_code(JsonUtils.trimSafely(selfTerminalAlignParam.getService_code()));
		setEnd_date(JsonUtils.trimSafely(selfTerminalAlignParam.getEnd_date()));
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

	public BizType getBiz_Type() {
		return biz_Type;
	}

	public void setBiz_Type(BizType biz_Type) {
		this.biz_Type = biz_Type;
	}

	public String getBiz_time() {
		return biz_time;
	}

	public void setBiz_time(String biz_time) {
		this.biz_time = biz_time;
	}

	public String getBiz_sequence_id() {
		return biz_sequence_id;
	}

	public void setBiz_sequence_id(String biz_sequence_id) {
		this.biz_sequence_id = biz_sequence_id;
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

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getReqID() {
		return reqID;
	}

	public String getAction_flag() {
		return action_flag;
	}

	public void setAction_flag(String action_flag) {
		this.action_flag = action_flag;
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

	/**
	 * Stores the list reference as given, without copying, so later changes to that list show
	 * through this object.
	 */
	public void setTerminal_list(List terminal_list) {
		this.terminal_list = terminal_list;
	}

	public String getService_code() {
		return service_code;
	}

	public void setService_code(String service_code) {
		this.service_code = service_code;
	}

	/**
	 * When Config.CID is non-null, reqID must be non-null because its length is read. It is cut to
	 * its last 25 characters and CID is prepended. For example, a 30-character id drops its first
	 * 5 characters and keeps indexes 5 to 29, while an id of 25 characters or fewer is kept whole.
	 * When Config.CID is null, the value, null included, is stored unchanged.
	 */
	public void setReqID(String reqID) {
		if(Config.CID != null) {
			if(reqID.length() > 25){
				reqID = reqID.substring((reqID.length()-25),reqID.length());
			}
			this.reqID = Config.CID+reqID;
		}else{
			this.reqID = reqID;
		}
	}

	public String getCiphertext() {
		return ciphertext;
	}

	public void setCiphertext(String ciphertext) {
		this.ciphertext = ciphertext;
	}

	public String getPortrait() {
		return portrait;
	}

	public void setPortrait(String portrait) {
		this.portrait = portrait;
	}

	public String getChecksum() {
		return checksum;
	}

	public void setChecksum(String checksum) {
		this.checksum = checksum;
	}

	public String getService_years() {
		return service_years;
	}

	public void setService_years(String service_years) {
		this.service_years = service_years;
	}

	public List getTerminalRpl_list() {
		return terminalRpl_list;
	}

	public void setTerminalRpl_list(List terminalRpl_list) {
		this.terminalRpl_list = terminalRpl_list;
	}
}
