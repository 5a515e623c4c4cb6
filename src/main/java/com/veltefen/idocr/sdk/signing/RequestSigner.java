/*
 * Turns a request object into a signed JSON string and, separately, builds the HTTPS URL for its
 * business type. buildSignedRequest first fills defaults into the request object itself, then
 * copies chosen fields into a new JSONObject, encrypting the ciphertext field on the way. It joins
 * those fields into a sorted key=value string and signs it with the sign factor, then adds the
 * result under "sign". Config.ENCDEC_TYPE "1" selects the key-factor variant of both the
 * encryption and the signing, so the two always use the same key source.
 */
package com.veltefen.idocr.sdk.signing;

import com.veltefen.idocr.sdk.conf.Config;
import com.veltefen.idocr.sdk.constants.DigestAlgorithm;
import com.veltefen.idocr.sdk.constants.EncryptType;
import com.veltefen.idocr.sdk.http.CryptoUtil;
import com.veltefen.idocr.sdk.http.IdGenerator;
import com.veltefen.idocr.sdk.pojo.request.a.BaseRequestParam;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.sf.json.JSONObject;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class RequestSigner {
    private static final Log log = LogFactory.getLog(RequestSigner.class);

    public static String buildSignedRequest(BaseRequestParam req) {
        // Must run before toParamJson, which calls getCode() on the encrypt and sign types and
        // parses security_factor; those are only guaranteed to be set once defaults are filled.
        // The caller's request object is changed in place.
        fillDefaults(req);

        log.debug("req:" + JSONObject.fromObject(req));
        JSONObject requestJson = toParamJson(req);

        log.debug("req_edit:" + requestJson.toString());
        // The sign content is taken after ciphertext is encrypted and before "sign" is added, so
        // the signature covers the encrypted form.
        String dataToSign = buildSignContent(requestJson).toString();

        log.debug("dateToSign:" + dataToSign);

        // fillDefaults guarantees a non-empty sign_factor here, but not that it is 16 hex digits.
        String signKey = JSONObject.fromObject(req.getSecurity_factor()).getString("sign_factor");

        // A malformed factor is swapped for a random one used only for this signature;
        // security_factor in the request JSON keeps the caller's value. A hyphen-free UUID has 32
        // lowercase hex characters, so keeping the last 16 always matches the pattern.
        if (StringUtil.isEmpty(signKey) || !signKey.matches("[A-Fa-f0-9]{16}")) {
            signKey = UUID.randomUUID().toString().replace("-", "");
            signKey = signKey.substring(signKey.length() - 16);
        }

        String sign = "";
        if ("1".equalsIgnoreCase(Config.ENCDEC_TYPE)) {
            sign = CryptoUtil.signWithKeyFactor(dataToSign, Config.APP_KEY_FACTOR, signKey, req.getSign_type());
        } else {
            sign = CryptoUtil.sign(Config.APP_KEY, signKey, dataToSign, req.getSign_type());
        }

        // Added last, so the signature never includes itself.
        requestJson.element("sign", sign);

        return requestJson.toString();
    }

    /**
     * Only fields that are empty or null get defaults; values the caller supplied are kept.
     */
    private static void fillDefaults(BaseRequestParam req) {
        String encryptFactor = null;
        String signFactor = null;

        if (StringUtil.isEmpty(req.getVersion())) {
            req.setVersion(Config.VERSION);
        }

        if (StringUtil.isEmpty(req.getApp_id())) {
            req.setApp_id(Config.APP_ID);
        }

        if (StringUtil.isEmpty(req.getBiz_sequence_id())) {
            req.setBiz_sequence_id(IdGenerator.generateId());
        }

        // A non-empty security_factor must be a JSON object string, and its factors must be
        // strings, or the cast below throws.
        JSONObject securityFactor = new JSONObject();
        if (!StringUtil.isEmpty(req.getSecurity_factor())) {
            securityFactor = JSONObject.fromObject(req.getSecurity_factor());
            encryptFactor = (String) securityFactor.get("encrypt_factor");
            signFactor = (String) securityFactor.get("sign_factor");
        }

        if (StringUtil.isEmpty(encryptFactor)) {
            encryptFactor = UUID.randomUUID().toString().replace("-", "");
            encryptFactor = encryptFactor.substring(encryptFactor.length() - 16);
            securityFactor.element("encrypt_factor", encryptFactor);
        } else if (!encryptFactor.matches("[A-Fa-f0-9]{16}")) {
            // the replacement value is not written back into the security factor
            encryptFactor = UUID.randomUUID().toString().replace("-", "");
            encryptFactor = encryptFactor.substring(encryptFactor.length() - 16);
        }

        if (req.getSign_type() == null) {
            req.setSign_type(DigestAlgorithm.fromName(Config.SIGN_TYPE));
        }

        // Only emptiness is checked here; the 16-hex format of the sign factor is checked later in
        // buildSignedRequest.
        if (StringUtil.isEmpty(signFactor)) {
            signFactor = UUID.randomUUID().toString().replace("-", "");
            signFactor = signFactor.substring(signFactor.length() - 16);
            securityFactor.element("sign_factor", signFactor);
        }

        // Stored back as a string, so the request always carries a non-empty sign_factor.
        req.setSecurity_factor(securityFactor.toString());
        if (null == req.getEncrypt_type()) {
            req.setEncrypt_type(EncryptType.parse(Config.ENCRYPT_TYPE));
        }

        if (StringUtil.isEmpty(req.getBiz_time()))
            req.setBiz_time(TimeUtil.currentTime());
    }

    /**
     * The fields from version through attach are always written. Every later field is written only
     * when non-empty, so it drops out of both the JSON and the sign content.
     */
    private static JSONObject toParamJson(BaseRequestParam req) {
        JSONObject requestJson = new JSONObject();
        requestJson.element("version", req.getVersion());
        requestJson.element("app_id", req.getApp_id());
        if (!StringUtil.isEmpty(req.getReturn_url())) {
            requestJson.element("return_url", req.getReturn_url());
        }
        // Biz type gets no default, so the caller must set it or this call throws.
        requestJson.element("biz_type", req.getBiz_Type().getCode());

        requestJson.element("biz_time", req.getBiz_time());

        requestJson.element("biz_sequence_id", req.getBiz_sequence_id());

        requestJson.element("security_factor", req.getSecurity_factor());

        requestJson.element("encrypt_type", req.getEncrypt_type().getCode());

        requestJson.element("sign_type", req.getSign_type().getCode());

        requestJson.element("extension", req.getExtension());
        requestJson.element("attach", req.getAttach());

        if (!StringUtil.isEmpty(req.getImage())) {
            requestJson.element("image", req.getImage());
        }
        if (!StringUtil.isEmpty(req.getReqID())) {
            requestJson.element("reqID", req.getReqID());
        }
        JSONObject ciphertext = new JSONObject();
        // The key factor is read back from the stored security_factor, not from fillDefaults'
        // local variable. A malformed caller-supplied encrypt factor is therefore still the one
        // used here.
        if (!StringUtil.isEmpty(req.getCiphertext())) {
            JSONObject securityFactor = JSONObject.fromObject(req.getSecurity_factor());
            String secret = "";
            if ("1".equalsIgnoreCase(Config.ENCDEC_TYPE)) {
                secret = CryptoUtil.encryptWithKeyFactor(req.getCiphertext(), Config.APP_KEY_FACTOR,
                        securityFactor.getString("encrypt_factor"));
            } else {
                secret = CryptoUtil.encrypt(req.getCiphertext(), Config.APP_KEY,
                        securityFactor.getString("encrypt_factor"));
            }
            requestJson.element("ciphertext", secret);
        }

        if (!StringUtil.isEmpty(req.getPortrait())) {
            requestJson.element("portrait", req.getPortrait());
        }

        if (!StringUtil.isEmpty(req.getChecksum())) {
            requestJson.element("checksum", req.getChecksum());
        }

        if (!StringUtil.isEmpty(req.getAction_flag())) {
            requestJson.element("action_flag", req.getAction_flag());
        }

        if (!StringUtil.isEmpty(req.getTotal_cnt())) {
            requestJson.element("total_cnt", req.getTotal_cnt());
        }

        if (!StringUtil.isEmptyList(req.getTerminal_list())) {
            requestJson.element("terminal_list", req.getTerminal_list());
        }

        if (!StringUtil.isEmpty(req.getService_code())) {
            requestJson.element("service_code", req.getService_code());
        }

        if (!StringUtil.isEmpty(req.getPageSize())) {
            requestJson.element("pageSize", req.getPageSize());
        }

        if (!StringUtil.isEmpty(req.getPageIndex())) {
            requestJson.element("pageIndex", req.getPageIndex());
        }

        if (!StringUtil.isEmpty(req.getCid())) {
            requestJson.element("cid", req.getCid());
        }

        if (!StringUtil.isEmpty(req.getService_years())) {
            requestJson.element("service_years", req.getService_years());
        }

        if (!StringUtil.isEmpty(req.getEnd_date())) {
            requestJson.element("end_date", req.getEnd_date());
        }

        // Written under the same key as terminal_list, so when both lists are non-empty this one
        // replaces the earlier entry.
        if (!StringUtil.isEmptyList(req.getTerminalRpl_list())) {
            requestJson.element("terminal_list", req.getTerminalRpl_list());
        }

        return requestJson;
    }

    /**
     * Signs every bean property of the request rather than the chosen field set.
     */
    private static String toSignString(BaseRequestParam req) {
        JSONObject jsonObject = JSONObject.fromObject(req);
        return buildSignContent(jsonObject).toString();
    }

    /**
     * Lets a plain map go through the same sort-and-join rules.
     */
    private static StringBuffer buildSignContentFromMap(Map paramsMap) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.putAll(paramsMap);
        return buildSignContent(jsonObject);
    }

    // Joins the entries as key=value pairs sorted by key, skipping "sign" and empty values;
    // nested objects are flattened the same way.
    public static StringBuffer buildSignContent(JSONObject paramsMap) {
        StringBuffer sb = new StringBuffer();
        List keys = new ArrayList(paramsMap.keySet());
        // Keys sort as plain Strings, case-sensitive, so uppercase comes before lowercase. For
        // example, keys pageSize, app_id and pageIndex give "app_id=…&pageIndex=…&pageSize=…".
        Collections.sort(keys);
        int index = 0;
        for (Iterator iterator = keys.iterator(); iterator.hasNext(); ) {
            String key = (String) iterator.next();

            if ("sign".equals(key)) {
                continue;
            }
            // A JSON null value prints as "null", which the check below drops. Any string value
            // equal to "null" in any letter case is dropped too.
            String value = paramsMap.get(key).toString();
            if (StringUtil.isEmpty(value)) {
                continue;
            }
            if ("null".equals(value.toLowerCase())) {
                continue;
            }
            // A nested object is replaced by its own joined string. For example, security_factor
            // {"encrypt_factor":"a","sign_factor":"b"} becomes
            // "security_factor=encrypt_factor=a&sign_factor=b".
            if (value.startsWith("{") && value.endsWith("}")) {
                value = buildSignContent(JSONObject.fromObject(paramsMap.get(key))).toString();
            }

            // Index counts pairs actually written, not keys visited, so skipped keys never produce
            // a leading or doubled "&".
            if (0 != index) {
                sb.append("&");
            }
            sb.append(key).append("=").append(value);
            index++;
        }
        return sb;
    }

    public static String buildRequestUrl(BaseRequestParam req, boolean isAsync) {
        String url = "";
        switch (req.getBiz_Type()) {
            case IDCARD_CHECK:
                url = "/idocr/info/";
                break;
            case FACECOMP_CHECK:
                url = "/idocr/facecomp/";
                break;
            case WITNESSVERIFICATION_CHECK:
                url = "/idocr/facecomp2/";
                break;
            case BADMESSAGE_CHECK:
                url = "/idocr/badinfo/";
                break;
            case CARDIMAGECODE_CHECK:
                url = "/idocr/certfacecode/";
                break;
            case TEXTQUERY_CHECK:
                url = "/idocr/txtinfo/";
                break;
            case WHITELISTADJ_CHECK:
                url = "/idocr/whitelistadj/";
                break;
            case WHITELISTQUE_CHECK:
                url = "/idocr/whitelistque/";
                break;
            case CARDIMAGECOMPARE_CHECK:
                url = "/idocr/certfacecomp/";
                break;
            case FACECOMPCHECK3_CHECK:
                url = "/idocr/facecomp3/";
                break;
            case IDCARDBACKAPPEIDCODE_CHECK:
                url = "/idocr/appecode/";


        }

        // A biz type with no case leaves the path empty, so "sync" or "async" directly follows the
        // server name.
        String async = "sync";
        if (isAsync) {
            async = "async";
        }
        return new StringBuffer("https://")
                .append(Config.VELTEFEN_IP)
                .append(":")
                .append(Config.VELTEFEN_POST)
                .append("/")
                .append(Config.VELTEFEN_SERVERNAME)
                .append(url)
                .append(async)
                .append("/")
                .append(req.getApp_id()).toString();
    }
}
