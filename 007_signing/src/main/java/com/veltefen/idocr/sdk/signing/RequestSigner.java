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
        fillDefaults(req);

        log.debug("req:" + JSONObject.fromObject(req));
        JSONObject req_edit = toParamJson(req);

        log.debug("req_edit:" + req_edit.toString());
        String dateToSign = buildSignContent(req_edit).toString();

        log.debug("dateToSign:" + dateToSign);

        String signKey = JSONObject.fromObject(req.getSecurity_factor()).getString("sign_factor");

        if ((StringUtil.isEmpty(signKey)) || (!signKey.matches("[A-Fa-f0-9]{16}"))) {
            signKey = UUID.randomUUID().toString().replace("-", "");
            signKey = signKey.substring(signKey.length() - 16);
        }

        String sign = "";
        if ("1".equalsIgnoreCase(Config.ENCDEC_TYPE)) {
            sign = CryptoUtil.signWithKeyFactor(dateToSign, Config.APP_KEY_FACTOR, signKey, req.getSign_type());
        } else {
            sign = CryptoUtil.sign(Config.APP_KEY, signKey, dateToSign, req.getSign_type());
        }

        req_edit.element("sign", sign);

        return req_edit.toString();
    }

    private static void fillDefaults(BaseRequestParam req) {
        String encrypt_factor = null;
        String sign_factor = null;

        if (StringUtil.isEmpty(req.getVersion())) {
            req.setVersion(Config.VERSION);
        }

        if (StringUtil.isEmpty(req.getApp_id())) {
            req.setApp_id(Config.APP_ID);
        }

        if (StringUtil.isEmpty(req.getBiz_sequence_id())) {
            req.setBiz_sequence_id(IdGenerator.generateId());
        }

        JSONObject securityFactor = new JSONObject();
        if (!StringUtil.isEmpty(req.getSecurity_factor())) {
            securityFactor = JSONObject.fromObject(req.getSecurity_factor());
            encrypt_factor = (String) securityFactor.get("encrypt_factor");
            sign_factor = (String) securityFactor.get("sign_factor");
        }

        if (StringUtil.isEmpty(encrypt_factor)) {
            encrypt_factor = UUID.randomUUID().toString().replace("-", "");
            encrypt_factor = encrypt_factor.substring(encrypt_factor.length() - 16);
            securityFactor.element("encrypt_factor", encrypt_factor);
        } else if (!encrypt_factor.matches("[A-Fa-f0-9]{16}")) {
            // the replacement value is not written back into the security factor
            encrypt_factor = UUID.randomUUID().toString().replace("-", "");
            encrypt_factor = encrypt_factor.substring(encrypt_factor.length() - 16);
        }

        if (req.getSign_type() == null) {
            req.setSign_type(DigestAlgorithm.fromName(Config.SIGN_TYPE));
        }

        if (StringUtil.isEmpty(sign_factor)) {
            sign_factor = UUID.randomUUID().toString().replace("-", "");
            sign_factor = sign_factor.substring(sign_factor.length() - 16);
            securityFactor.element("sign_factor", sign_factor);
        }

        req.setSecurity_factor(securityFactor.toString());
        if (null == req.getEncrypt_type()) {
            req.setEncrypt_type(EncryptType.parse(Config.ENCRYPT_TYPE));
        }

        if (StringUtil.isEmpty(req.getBiz_time()))
            req.setBiz_time(TimeUtil.currentTime());
    }

    private static JSONObject toParamJson(BaseRequestParam req) {
        JSONObject req_edit = new JSONObject();
        req_edit.element("version", req.getVersion());
        req_edit.element("app_id", req.getApp_id());
        if (!StringUtil.isEmpty(req.getReturn_url())) {
            req_edit.element("return_url", req.getReturn_url());
        }
        req_edit.element("biz_type", req.getBiz_Type().getCode());

        req_edit.element("biz_time", req.getBiz_time());

        req_edit.element("biz_sequence_id", req.getBiz_sequence_id());

        req_edit.element("security_factor", req.getSecurity_factor());

        req_edit.element("encrypt_type", req.getEncrypt_type().getCode());

        req_edit.element("sign_type", req.getSign_type().getCode());

        req_edit.element("extension", req.getExtension());
        req_edit.element("attach", req.getAttach());

        if (!StringUtil.isEmpty(req.getImage())) {
            req_edit.element("image", req.getImage());
        }
        if (!StringUtil.isEmpty(req.getReqID())) {
            req_edit.element("reqID", req.getReqID());
        }
        JSONObject ciphertext = new JSONObject();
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
            req_edit.element("ciphertext", secret);
        }

        if (!StringUtil.isEmpty(req.getPortrait())) {
            req_edit.element("portrait", req.getPortrait());
        }

        if (!StringUtil.isEmpty(req.getChecksum())) {
            req_edit.element("checksum", req.getChecksum());
        }

        if (!StringUtil.isEmpty(req.getAction_flag())) {
            req_edit.element("action_flag", req.getAction_flag());
        }

        if (!StringUtil.isEmpty(req.getTotal_cnt())) {
            req_edit.element("total_cnt", req.getTotal_cnt());
        }

        if (!StringUtil.isEmptyList(req.getTerminal_list())) {
            req_edit.element("terminal_list", req.getTerminal_list());
        }

        if (!StringUtil.isEmpty(req.getService_code())) {
            req_edit.element("service_code", req.getService_code());
        }

        if (!StringUtil.isEmpty(req.getPageSize())) {
            req_edit.element("pageSize", req.getPageSize());
        }

        if (!StringUtil.isEmpty(req.getPageIndex())) {
            req_edit.element("pageIndex", req.getPageIndex());
        }

        if (!StringUtil.isEmpty(req.getCid())) {
            req_edit.element("cid", req.getCid());
        }

        if (!StringUtil.isEmpty(req.getService_years())) {
            req_edit.element("service_years", req.getService_years());
        }

        if (!StringUtil.isEmpty(req.getEnd_date())) {
            req_edit.element("end_date", req.getEnd_date());
        }

        if (!StringUtil.isEmptyList(req.getTerminalRpl_list())) {
            req_edit.element("terminal_list", req.getTerminalRpl_list());
        }

        return req_edit;
    }

    private static String toSignString(BaseRequestParam req) {
        JSONObject jsonObject = JSONObject.fromObject(req);
        String dateToSign = buildSignContent(jsonObject).toString();
        return dateToSign;
    }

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
        Collections.sort(keys);
        int index = 0;
        for (Iterator iterator = keys.iterator(); iterator.hasNext(); ) {
            String key = (String) iterator.next();

            if (("sign".equals(key))) {
                continue;
            }
            String value = paramsMap.get(key).toString();
            if ((StringUtil.isEmpty(value))) {
                continue;
            }
            if (("null".equals(value.toLowerCase()))) {
                continue;
            }
            if ((value.startsWith("{")) && (value.endsWith("}"))) {
                value = buildSignContent(JSONObject.fromObject(paramsMap.get(key))).toString();
            }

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

        String async = "sync";
        if (isAsync) {
            async = "async";
        }
        String httpUrl = new StringBuffer("https://")
                .append(Config.VELTEFEN_IP)
                .append(":")
                .append(Config.VELTEFEN_POST)
                .append("/")
                .append(Config.VELTEFEN_SERVERNAME)
                .append(url)
                .append(async)
                .append("/")
                .append(req.getApp_id()).toString();

        return httpUrl;
    }
}
