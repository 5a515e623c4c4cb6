/*
 * Sends signed JSON requests to a remote identity-check service and turns the replies into
 * CommonResult objects or raw strings, all through static methods. Each check method calls
 * checkBasicInfo, stamps a BizType on its parameter object, and asks RequestSigner for the signed
 * body and the URL. It then posts the body with HttpClient and, for most checks, hands the reply
 * text to getResult. getResult checks a signed reply with verifySign, then decrypts appeidcode,
 * ciphertext and badinfo using keys held in the static Config fields. initBasicInfo must succeed
 * before any check runs, because checkBasicInfo throws while Config.markBasicInfo is false.
 */
package com.veltefen.idocr.sdk.service;

import com.veltefen.idocr.sdk.conf.Config;
import com.veltefen.idocr.sdk.constants.BizType;
import com.veltefen.idocr.sdk.constants.DigestAlgorithm;
import com.veltefen.idocr.sdk.http.CryptoUtil;
import com.veltefen.idocr.sdk.http.HttpClient;
import com.veltefen.idocr.sdk.http.IdGenerator;
import com.veltefen.idocr.sdk.http.JsonUtils;
import com.veltefen.idocr.sdk.pojo.request.IdCardCheckParam;
import com.veltefen.idocr.sdk.pojo.request.ImageCheckParam;
import com.veltefen.idocr.sdk.pojo.request.SelfTerminalCheckParam;
import com.veltefen.idocr.sdk.pojo.request.WhitelistadjCheckParam;
import com.veltefen.idocr.sdk.pojo.request.WhitelistqueCheckParam;
import com.veltefen.idocr.sdk.pojo.result.CommonResult;
import com.veltefen.idocr.sdk.signing.RequestSigner;

import net.sf.json.JSONException;
import net.sf.json.JSONObject;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * VeltefenService
 */
public class VeltefenService {
	/**
	 * Shared by every method here; the CommonResult checks log at debug level, while the whitelist
	 * and self-terminal calls log at info.
	 */
	private static final Log log = LogFactory.getLog(VeltefenService.class);

	
    /**
     * 解析接口返回数据为CommonResult
     * 
     * @param rsString 接口返回的JSON字符串
     * @return CommonResult
     */
    public static CommonResult getResult(String rsString) {
        // Starts empty, so on the failure paths below only result and result_detail end up set.
        CommonResult result = new CommonResult();
        try {
            // If json-lib rejects the reply text with a JSONException, the catch at the bottom
            // marks the result 04/0401000 instead of throwing.
            JSONObject response = JSONObject.fromObject(rsString);
            // An empty sign value takes this branch: fields are copied as they are, with no
            // signature check and no decryption; any other sign value must first pass verifySign.
            if (JsonUtils.isEmpty(String.valueOf(response.get("sign")))) {
                // Each absent key defaults to an empty string, except extension, which defaults to
                // null.
                result.setVersion(response.containsKey("version")
                        ? response.getString("version") : "");
                result.setResult(
                        response.containsKey("result") ? response.getString("result") : "");
                result.setResult_detail(response.containsKey("result_detail")
                        ? response.getString("result_detail") : "");
                result.setResult_time(response.containsKey("result_time")
                        ? response.getString("result_time") : "");
                result.setBiz_sequence_id(response.containsKey("biz_sequence_id")
                        ? response.getString("biz_sequence_id") : "");
                result.setExtension(response.containsKey("extension")
                        ? response.getString("extension") : null);
                result.setAttach(response.containsKey("attach") ? response.getString("attach") : "");
                result.setReqID(
                        response.containsKey("reqID") ? response.getString("reqID") : "");

                // The reply uses camelCase keys here, mapped to snake_case setters; this branch
                // never fills dn, picture, similarity, result_msg, ciphertext, appEidCode or
                // badinfo.
                result.setTerminal_list(response.containsKey("terminalList")
						? response.getString("terminalList") : "");
                result.setTotal_cnt(response.containsKey("totalCnt")
						? response.getString("totalCnt") : "");
            } else {
                // verifySign and the getString calls below are json-lib lookups that throw
                // JSONException when a key is absent, so a signed reply without security_factor,
                // sign_type or sign ends in the 04 catch rather than in 02.
                boolean flag = verifySign(response);
                if (flag) {
                    // security_factor arrives as a JSON string nested inside the reply; its
                    // encrypt_factor is the one input shared by all three decryptions below.
                    String sFactor = response.getString("security_factor");
                    JSONObject securityFactor = JSONObject.fromObject(sFactor);
                    result.setVersion(response.containsKey("version")
                            ? response.getString("version") : "");
                    result.setResult(response.containsKey("result")
                            ? response.getString("result") : "");
                    result.setResult_detail(response.containsKey("result_detail")
                            ? response.getString("result_detail") : "");
                    result.setResult_time(response.containsKey("result_time")
                            ? response.getString("result_time") : "");
                    result.setBiz_sequence_id(response.containsKey("biz_sequence_id")
                            ? response.getString("biz_sequence_id") : "");
                    result.setExtension(response.containsKey("extension")
                            ? response.getString("extension") : null);
                    result.setAttach(response.containsKey("attach") ? response.getString("attach") : null);
                    result.setAttach(response.containsKey("attach") ? response.getString("attach") : "");
                    result.setReqID(
                            response.containsKey("reqID") ? response.getString("reqID") : "");
                    // Decryption happens only when result is "00" or result_detail is "0399005";
                    // any other pair is copied unchanged. For example, result "00" decrypts,
                    // result "03" with detail "0399005" decrypts, and result "02" with detail
                    // "0201005" copies the raw values.
                    if (!"00".equals(result.getResult()) && !"0399005".equals(result.getResult_detail())) {
                        result.setCiphertext(
                                response.containsKey("ciphertext") ? response.getString("ciphertext") : "");
                        result.setAppEidCode(response.containsKey("appeidcode")
                                ? response.getString("appeidcode") : "");
                        result.setBadinfo(
                                response.containsKey("badinfo") ? response.getString("badinfo") : "");
                    } else {
                        // 对返回信息做解密
                        String appEidCode = response.containsKey("appeidcode")
                                ? response.getString("appeidcode") : "";
                        // Empty values skip decryption and stay empty. With ENCDEC_TYPE "1", the
                        // key-factor variant uses APP_KEY_FACTOR; any other setting uses APP_KEY.
                        if (!JsonUtils.isEmpty(appEidCode)) {
                            if ("1".equalsIgnoreCase(Config.ENCDEC_TYPE)) {
                                appEidCode = CryptoUtil.decryptWithKeyFactor(appEidCode, Config.APP_KEY_FACTOR,
                                        securityFactor.getString("encrypt_factor"));
                            } else {
                                appEidCode = CryptoUtil.decrypt(appEidCode, Config.APP_KEY,
                                        securityFactor.getString("encrypt_factor"));
                            }
                        }
                        result.setAppEidCode(appEidCode);
                        // 解密ciphertext
                        String ciphertext = response.containsKey("ciphertext")
                                ? response.getString("ciphertext") : "";
                        // ciphertext goes through the same key choice and the same encrypt_factor
                        // as appeidcode.
                        if (!JsonUtils.isEmpty(ciphertext)) {
                            if ("1".equalsIgnoreCase(Config.ENCDEC_TYPE)) {
                                ciphertext = CryptoUtil.decryptWithKeyFactor(ciphertext, Config.APP_KEY_FACTOR,
                                        securityFactor.getString("encrypt_factor"));
                            } else {
                                ciphertext = CryptoUtil.decrypt(ciphertext, Config.APP_KEY,
                                        securityFactor.getString("encrypt_factor"));
                            }
                        }
                        result.setCiphertext(ciphertext);
                        String badInfo = response.containsKey("badinfo")
                                ? response.getString("badinfo") : "";
                        // badinfo follows the same rule: only a non-empty value is decrypted.
                        if (!JsonUtils.isEmpty(badInfo)) {
                            // 解密badinfo
                            if ("1".equalsIgnoreCase(Config.ENCDEC_TYPE)) {
                                badInfo = CryptoUtil.decryptWithKeyFactor(badInfo, Config.APP_KEY_FACTOR,
                                        securityFactor.getString("encrypt_factor"));
                            } else {
                                badInfo = CryptoUtil.decrypt(badInfo, Config.APP_KEY,
                                        securityFactor.getString("encrypt_factor"));
                            }
                        }
                        result.setBadinfo(badInfo);
                    }
                    // The fields from here on are copied the same way whether or not the three
                    // fields above were decrypted.
                    result.setDn(response.containsKey("dn") ? response.getString("dn") : "");
                    result.setPicture(response.containsKey("picture") ? response.getString("picture") : "");
                    result.setSimilarity(
                            response.containsKey("similarity") ? response.getString("similarity") : "");
                    result.setResult_msg(response.containsKey("result_msg")
                            ? response.getString("result_msg") : "");
                    result.setTerminal_list(response.containsKey("terminalList")
                            ? response.getString("terminalList") : "");
                    result.setTotal_cnt(response.containsKey("totalCnt")
                            ? response.getString("totalCnt") : "");
                } else {
                    // A signature mismatch yields only 02/0201005, and none of the reply's other
                    // fields are exposed.
                    result.setResult("02");
                    result.setResult_detail("0201005");
                }
            }
        } catch (JSONException ex) {
            result.setResult("04");
            result.setResult_detail("0401000");
        }

        return result;
    }

    /**
     * Recomputes the reply's signature and compares it with its sign field. The signed text comes
     * from RequestSigner.buildSignContent over the whole reply, and the digest is chosen by name
     * from sign_type. The key is chosen by the same ENCDEC_TYPE switch used for decryption,
     * combined with sign_factor from security_factor. Note that the two CryptoUtil calls take
     * their arguments in different orders.
     */
    public static boolean verifySign(JSONObject response) {
        boolean flag = false;
        String sFactor = response.getString("security_factor");
        JSONObject securityFactor = JSONObject.fromObject(sFactor);
        String requestBody = RequestSigner.buildSignContent(response).toString();
        String newSign;
        if ("1".equalsIgnoreCase(Config.ENCDEC_TYPE)) {
            newSign = CryptoUtil.signWithKeyFactor(requestBody, Config.APP_KEY_FACTOR,
                    securityFactor.getString("sign_factor"),
                    DigestAlgorithm.fromName(response.getString("sign_type")));
        } else {
            newSign = CryptoUtil.sign(Config.APP_KEY, securityFactor.getString("sign_factor"), requestBody,
                    DigestAlgorithm.fromName(response.getString("sign_type")));
        }
        // String.equals makes this an exact, case-sensitive match; any difference in encoding or
        // letter case counts as a mismatch.
        if (newSign.equals(response.getString("sign"))) {
            flag = true;
        }
        return flag;
    }

    /**
     * idCardCheck 身份信息校验
     * 
     * @param param
     * @return CommonResult
     */
    public static CommonResult idCardCheck(IdCardCheckParam param) {
        // Serialises the whole parameter object, image or identity fields included, into the debug
        // log.
        log.debug("IdCardCheck req:" + JSONObject.fromObject(param));
        // 检查是否进行初始化操作
        VeltefenService.checkBasicInfo();
        // Stays empty if signing or posting fails, so the method still passes through getResult
        // and returns a CommonResult rather than null.
        String response = "";
        // Set before buildSignedRequest and buildRequestUrl read the parameter, so it overrides
        // any business type the caller supplied.
        param.setBiz_Type(BizType.IDCARD_CHECK);
        try {
            String json = RequestSigner.buildSignedRequest(param);
            // The false flag is passed by every CommonResult check here; only whitelistadjCheck
            // and the self-terminal calls pass true.
            String requestUrl = RequestSigner.buildRequestUrl(param, false);
            log.debug("IdCardCheck requestUrl:  " + requestUrl);
            log.debug("IdCardCheck request:  " + json.toString());
            response = HttpClient.post(json.toString(), requestUrl);
        } catch (Exception e) {
            // Exceptions from signing or posting are logged and swallowed; the checkBasicInfo call
            // sits outside the try, so its exception still reaches the caller.
            log.error(e);
        }
        return VeltefenService.getResult(response);
    }

    /**
     * facecompCheck 人脸比对
     * 
     * @param param
     * @return CommonResult
     */
    public static CommonResult facecompCheck(ImageCheckParam param) {
        // Same flow as idCardCheck, with FACECOMP_CHECK as the business type.
        log.debug("facecompCheck req:" + JSONObject.fromObject(param));
        // 检查是否进行初始化操作
        VeltefenService.checkBasicInfo();
        String response = "";
        param.setBiz_Type(BizType.FACECOMP_CHECK);
        try {
            String json = RequestSigner.buildSignedRequest(param);
            String requestUrl = RequestSigner.buildRequestUrl(param, false);
            log.debug("facecompCheck requestUrl:  " + requestUrl);
            log.debug("facecompCheck request:  " + json.toString());
            response = HttpClient.post(json.toString(), requestUrl);
        } catch (Exception e) {
            log.error(e);
        }
        return VeltefenService.getResult(response);
    }

    /**
     * Same flow as facecompCheck with FACECOMPCHECK3_CHECK as the business type; its log lines
     * carry the same facecompCheck labels.
     */
    public static CommonResult livingBodyfacecompCheck(ImageCheckParam param) {
        log.debug("facecompCheck req:" + JSONObject.fromObject(param));
        // 检查是否进行初始化操作
        VeltefenService.checkBasicInfo();
        String response = "";
        param.setBiz_Type(BizType.FACECOMPCHECK3_CHECK);
        try {
            String json = RequestSigner.buildSignedRequest(param);
            String requestUrl = RequestSigner.buildRequestUrl(param, false);
            log.debug("facecompCheck requestUrl:  " + requestUrl);
            log.debug("facecompCheck request:  " + json.toString());
            response = HttpClient.post(json.toString(), requestUrl);
        } catch (Exception e) {
            log.error(e);
        }
        return VeltefenService.getResult(response);
    }

    /**
     * WitnessVerificationCheck 人证核验
     * 
     * @param param
     * @return CommonResult
     */
    public static CommonResult WitnessVerificationCheck(ImageCheckParam param) {
        // Same flow as idCardCheck with WITNESSVERIFICATION_CHECK; its log entries are labelled
        // facecompCheck2.
        log.debug("facecompCheck2 req:" + JSONObject.fromObject(param));
        // 检查是否进行初始化操作
        VeltefenService.checkBasicInfo();
        String response = "";
        param.setBiz_Type(BizType.WITNESSVERIFICATION_CHECK);
        try {
            String json = RequestSigner.buildSignedRequest(param);
            String requestUrl = RequestSigner.buildRequestUrl(param, false);
            log.debug("facecompCheck2 requestUrl:  " + requestUrl);
            log.debug("facecompCheck2 request:  " + json.toString());
            response = HttpClient.post(json.toString(), requestUrl);
        } catch (Exception e) {
            log.error(e);
        }
        return VeltefenService.getResult(response);
    }

    /**
     * badMessageCheck 不良信息校验
     * 
     * @param param
     * @return CommonResult
     */
    public static CommonResult badMessageCheck(IdCardCheckParam param) {
        // Same flow as idCardCheck, only the BADMESSAGE_CHECK business type differs.
        log.debug("BadMessageCheck req:" + JSONObject.fromObject(param));
        // 检查是否进行初始化操作
        VeltefenService.checkBasicInfo();
        String response = "";
        param.setBiz_Type(BizType.BADMESSAGE_CHECK);
        try {
            String json = RequestSigner.buildSignedRequest(param);
            String requestUrl = RequestSigner.buildRequestUrl(param, false);
            log.debug("BadMessageCheck requestUrl:  " + requestUrl);
            log.debug("BadMessageCheck request:  " + json.toString());
            response = HttpClient.post(json.toString(), requestUrl);
        } catch (Exception e) {
            log.error(e);
        }
        return VeltefenService.getResult(response);
    }

    /**
     * textQueryCheck 文本信息查询
     * 
     * @param param
     * @return CommonResult
     */
    public static CommonResult textQueryCheck(IdCardCheckParam param) {
        // Same flow as idCardCheck with TEXTQUERY_CHECK; any decrypted text comes back through the
        // CommonResult fields that getResult fills.
        log.debug("textQueryCheck req:" + JSONObject.fromObject(param));
        // 检查是否进行初始化操作
        VeltefenService.checkBasicInfo();
        String response = "";
        param.setBiz_Type(BizType.TEXTQUERY_CHECK);
        try {
            String json = RequestSigner.buildSignedRequest(param);
            String requestUrl = RequestSigner.buildRequestUrl(param, false);
            log.debug("textQueryCheck requestUrl:  " + requestUrl);
            log.debug("textQueryCheck request:  " + json.toString());
            response = HttpClient.post(json.toString(), requestUrl);
        } catch (Exception e) {
            log.error(e);
        }
        return VeltefenService.getResult(response);
    }

    /**
     * whitelistadjCheck
     * 
     * @param param
     * @return 接口返回的原始字符串，出错时为null
     */
    public static String whitelistadjCheck(WhitelistadjCheckParam param) {

        // Unlike the CommonResult checks, this returns the reply text itself, so no signature
        // check or decryption takes place.
        log.info("whitelistadjCheck req:" + JSONObject.fromObject(param));
        // 检查是否进行初始化操作
        VeltefenService.checkBasicInfo();
        param.setBiz_Type(BizType.WHITELISTADJ_CHECK);
        try {
            // The signed body is parsed back into a JSONObject and written out again with toString
            // before being posted.
            JSONObject signedRequest = JSONObject.fromObject(RequestSigner.buildSignedRequest(param));
            String requestUrl = RequestSigner.buildRequestUrl(param, true);
            log.info("requestUrl:  " + requestUrl);
            log.info("request:  " + signedRequest.toString());
            return HttpClient.post(signedRequest.toString(), requestUrl);
        } catch (Exception e) {
            log.error(e);
        }
        // Reached only after an exception in signing or posting, so callers must handle null.
        return null;
    }

    /**
     * whitelistqueCheck
     * 
     * @param param
     * @return CommonResult，出错时为null
     */
    public static CommonResult whitelistqueCheck(WhitelistqueCheckParam param) {

        // Parses its reply with getResult but returns null on a signing or posting failure, where
        // idCardCheck would still return a CommonResult.
        log.info("whitelistqueCheck req:" + JSONObject.fromObject(param));
        // 检查是否进行初始化操作
        VeltefenService.checkBasicInfo();
        param.setBiz_Type(BizType.WHITELISTQUE_CHECK);
        try {
            JSONObject signedRequest = JSONObject.fromObject(RequestSigner.buildSignedRequest(param));
            String requestUrl = RequestSigner.buildRequestUrl(param, false);
            log.info("requestUrl:  " + requestUrl);
            log.info("request:  " + signedRequest.toString());
            String result = HttpClient.post(signedRequest.toString(), requestUrl);
            // Runs inside the try, although parse errors inside getResult are already turned into
            // a 04 result there.
            return VeltefenService.getResult(result);
        } catch (Exception e) {
            log.error(e);
        }
        return null;
    }

    /**
     * cardImageCompareCheck 卡片图像比对
     * 
     * @param param
     * @return CommonResult
     */
    public static CommonResult cardImageCompareCheck(ImageCheckParam param) {
        // Same flow as idCardCheck with the CARDIMAGECOMPARE_CHECK business type.
        log.debug("cardImageCompareCheck req:" + JSONObject.fromObject(param));
        // 检查是否进行初始化操作
        VeltefenService.checkBasicInfo();
        String response = "";
        param.setBiz_Type(BizType.CARDIMAGECOMPARE_CHECK);
        try {
            String json = RequestSigner.buildSignedRequest(param);
            String requestUrl = RequestSigner.buildRequestUrl(param, false);
            log.debug("cardImageCompareCheck requestUrl:  " + requestUrl);
            log.debug("cardImageCompareCheck request:  " + json.toString());
            response = HttpClient.post(json.toString(), requestUrl);
        } catch (Exception e) {
            log.error(e);
        }
        return VeltefenService.getResult(response);
    }

    /**
     * cardImageCodeCheck 卡片图像与编码比对
     * 
     * @param param
     * @return CommonResult
     */
    public static CommonResult cardImageCodeCheck(ImageCheckParam param) {
        // Same flow as cardImageCompareCheck, but the request also gets a new reqID, and the log
        // lines reuse the cardImageCompareCheck label.
        log.debug("cardImageCodeCheck req:" + JSONObject.fromObject(param));
        // 检查是否进行初始化操作
        VeltefenService.checkBasicInfo();
        String response = "";
        param.setBiz_Type(BizType.CARDIMAGECODE_CHECK);
        // Replaces any reqID the caller set with a freshly generated one before signing, so the
        // signed body carries the new value.
        param.setReqID(IdGenerator.generateId());
        try {
            String json = RequestSigner.buildSignedRequest(param);
            String requestUrl = RequestSigner.buildRequestUrl(param, false);
            log.debug("cardImageCompareCheck requestUrl:  " + requestUrl);
            log.debug("cardImageCompareCheck request:  " + json.toString());
            response = HttpClient.post(json.toString(), requestUrl);
        } catch (Exception e) {
            log.error(e);
        }
        return VeltefenService.getResult(response);
    }

    /**
     * idCardBackAppEidCodeCheck 获取appEidCode
     * 
     * @param param
     * @return CommonResult
     */
    public static CommonResult idCardBackAppEidCodeCheck(IdCardCheckParam param) {
        // Same flow as idCardCheck with IDCARDBACKAPPEIDCODE_CHECK; a decrypted appEidCode is
        // returned only when getResult's result condition allows decryption.
        log.debug("idCardBackAppEidCodeCheck req:" + JSONObject.fromObject(param));
        // 检查是否进行初始化操作
        VeltefenService.checkBasicInfo();
        String response = "";
        param.setBiz_Type(BizType.IDCARDBACKAPPEIDCODE_CHECK);
        try {
            String json = RequestSigner.buildSignedRequest(param);
            String requestUrl = RequestSigner.buildRequestUrl(param, false);
            log.debug("idCardBackAppEidCodeCheck requestUrl:  " + requestUrl);
            log.debug("idCardBackAppEidCodeCheck request:  " + json.toString());
            response = HttpClient.post(json.toString(), requestUrl);
        } catch (Exception e) {
            log.error(e);
        }
        return VeltefenService.getResult(response);
    }

    // 检查是否初始化数据
    private static void checkBasicInfo() {
        // This is the gate every public check calls before building a request; it throws an
        // unchecked exception while Config.markBasicInfo is false.
        if (!Config.markBasicInfo) {
            throw new RuntimeException("请调用setBasicInfo方法设置参数！");
        }
    }

    // 初始化基本值
    public static void initBasicInfo(String appId, int appEidtype, String appEidCode, String appEid, String appKey) {
        // The int is converted to text only so that it can go through the same emptiness check as
        // the string arguments.
        String eidType = String.valueOf(appEidtype);
        if (JsonUtils.isEmpty(appId) || JsonUtils.isEmpty(eidType) || JsonUtils.isEmpty(appEidCode)
                || JsonUtils.isEmpty(appEid) || JsonUtils.isEmpty(appKey)) {
            throw new RuntimeException("参数不能为空！");
        }
        // Reached only when all five values passed the emptiness check; the values are stored in
        // the static Config used by every later request and reply.
        Config.setBasicInfo(appId, appEidtype, appEidCode, appEid, appKey);
    }

    /**
     * 自助终端创建
     * 
     * @param param
     * @return 接口返回的原始字符串，出错时为null
     */
    public static String selfTerminalNew(SelfTerminalCheckParam param) {
        // Creates a self terminal and returns the raw reply text, or null if signing or posting
        // throws.
        log.info("selfTerminalNew req:" + JSONObject.fromObject(param));
        // 检查是否进行初始化操作
        VeltefenService.checkBasicInfo();
        param.setBiz_Type(BizType.SELFTERMINALNEW_CHECK);
        // A fresh reqID is generated for every call, so repeating a call never reuses the previous
        // identifier.
        param.setReqID(IdGenerator.generateId());
        try {
            JSONObject signedRequest = JSONObject.fromObject(RequestSigner.buildSignedRequest(param));
            // The true flag here matches whitelistadjCheck and the other self-terminal calls.
            String requestUrl = RequestSigner.buildRequestUrl(param, true);
            log.info("requestUrl:  " + requestUrl);
            log.info("request:  " + signedRequest.toString());
            return HttpClient.post(signedRequest.toString(), requestUrl);
        } catch (Exception e) {
            log.error(e);
        }
        return null;
    }

    /**
     * 自助终端查询
     * 
     * @param param
     * @return 接口返回的原始字符串，出错时为null
     */
    public static String selfTerminalQue(SelfTerminalCheckParam param) {
        // Queries self terminals; the reply is returned unparsed, so any terminalList or totalCnt
        // fields have to be read by the caller.
        log.info("selfTerminalQue req:" + JSONObject.fromObject(param));
        // 检查是否进行初始化操作
        VeltefenService.checkBasicInfo();
        param.setBiz_Type(BizType.SELFTERMINALQUE_CHECK);
        param.setReqID(IdGenerator.generateId());
        try {
            JSONObject signedRequest = JSONObject.fromObject(RequestSigner.buildSignedRequest(param));
            String requestUrl = RequestSigner.buildRequestUrl(param, true);
            log.info("requestUrl:  " + requestUrl);
            log.info("request:  " + signedRequest.toString());
            return HttpClient.post(signedRequest.toString(), requestUrl);
        } catch (Exception e) {
            log.error(e);
        }
        return null;
    }

    /**
     * 自助终端替换
     * 
     * @param param
     * @return 接口返回的原始字符串，出错时为null
     */
    public static String selfTerminalRpl(SelfTerminalCheckParam param) {
        // Replaces a self terminal; follows the same pattern as selfTerminalNew, with
        // SELFTERMINALRPL_CHECK as the business type.
        log.info("selfTerminalRpl req:" + JSONObject.fromObject(param));
        // 检查是否进行初始化操作
        VeltefenService.checkBasicInfo();
        param.setBiz_Type(BizType.SELFTERMINALRPL_CHECK);
        param.setReqID(IdGenerator.generateId());
        try {
            JSONObject signedRequest = JSONObject.fromObject(RequestSigner.buildSignedRequest(param));
            String requestUrl = RequestSigner.buildRequestUrl(param, true);
            log.info("requestUrl:  " + requestUrl);
            log.info("request:  " + signedRequest.toString());
            return HttpClient.post(signedRequest.toString(), requestUrl);
        } catch (Exception e) {
            log.error(e);
        }
        return null;
    }

    /**
     * 自助终端校准
     * 
     * @param param
     * @return 接口返回的原始字符串，出错时为null
     */
    public static String selfTerminalAlign(SelfTerminalCheckParam param) {
        // Aligns a self terminal with SELFTERMINALALIGN_CHECK; like the other self-terminal calls,
        // it returns raw text or null and does no signature check on the reply.
        log.info("selfTerminalAlign req:" + JSONObject.fromObject(param));
        // 检查是否进行初始化操作
        VeltefenService.checkBasicInfo();
        param.setBiz_Type(BizType.SELFTERMINALALIGN_CHECK);
        param.setReqID(IdGenerator.generateId());
        try {
            JSONObject signedRequest = JSONObject.fromObject(RequestSigner.buildSignedRequest(param));
            String requestUrl = RequestSigner.buildRequestUrl(param, true);
            log.info("requestUrl:  " + requestUrl);
            log.info("request:  " + signedRequest.toString());
            return HttpClient.post(signedRequest.toString(), requestUrl);
        } catch (Exception e) {
            log.error(e);
        }
        return null;
    }

}
