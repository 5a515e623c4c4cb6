/*
 * Builds the request map for NFC identity validation and the callback that reads its reply.
 * packageNfcVerify puts the ValidateParams, the optional caller callback and an APICallback into
 * one map. packageValidate must then get that same map, because it reads "validateParams" back and
 * adds the serialized body under "data". The body is a JSON object whose zimData is itself the
 * JSON text of a ValidateContent. That content holds JSON of blob and meta, and its behavLog is
 * Base64 of JSON behaviour data. The APICallback parses the server reply and routes it to success,
 * validation failure or error on the caller's callback.
 */
package com.veldavan.face.nfc.network;

import android.os.Build;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.veldavan.face.config.ProtocolContent;
import com.veldavan.face.log.RecordService;
import com.veldavan.face.network.APICallback;
import com.veldavan.face.network.callback.ZimValidateCallback;
import com.veldavan.face.network.model.BisBehavCommon;
import com.veldavan.face.network.model.BisBehavLog;
import com.veldavan.face.network.model.BisBehavTask;
import com.veldavan.face.network.model.BisBehavToken;
import com.veldavan.face.network.model.BisClientInfo;
import com.veldavan.face.network.model.Blob;
import com.veldavan.face.network.model.BlobElem;
import com.veldavan.face.network.model.Meta;
import com.veldavan.face.network.model.RuntimeInfo;
import com.veldavan.face.network.model.ValidateContent;
import com.veldavan.face.network.model.ValidateData;
import com.veldavan.face.network.model.ZimValidateResponse;
import com.veldavan.face.network.request.ValidateParams;
import com.veldavan.face.utils.MiscUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NFCPackRequest {


    /**
     * Returns a new map each call. The caller callback is stored only when it is non-null, but the
     * APICallback always captures it and checks for null itself.
     */
    public static Map<String, Object> packageNfcVerify(ValidateParams validateParams,final ZimValidateCallback zimValidateCallback) {
        Map<String, Object> nfcParams = new HashMap<>();
        nfcParams.put("validateParams", validateParams);
        if (zimValidateCallback != null) {
            nfcParams.put("zimValidateCallback", zimValidateCallback);
        }
        APICallback<Map<String, Object>> apiCallback = new APICallback<Map<String, Object>>() {

            @Override
            public void onSuccess(Map<String, Object> data) {
                // A null or empty reply is dropped without notice, so the caller's callback gets
                // no call in that case.
                if (data == null || data.size() == 0) {
                    return;
                }

                String response = (String) data.get("data");

                ZimValidateResponse faceResponse = new ZimValidateResponse();
                // If parseObject throws, faceResponse keeps the empty instance made above. If
                // parseObject returns null, fixParams throws and the catch replaces the null, so
                // the code below never dereferences null. Either way validationRetCode is cleared
                // before routing.
                try {
                    faceResponse = JSONObject.parseObject(response, ZimValidateResponse.class);
                    faceResponse.fixParams();
                } catch (Throwable e) {
                    RecordService.getInstance().recordEvent(4, "NfcResponseException", new String[]{RecordService.getStackTraceString(e)});
                    if (faceResponse == null) {
                        faceResponse = new ZimValidateResponse();
                    }
                    faceResponse.validationRetCode = null;
                }
                if (zimValidateCallback == null) {
                    return;
                }
                Log.i("VerifyFlow",JSON.toJSONString(faceResponse));
                // Only a sub code of exactly "Z5120" counts as success. Any other value, including
                // null, goes to onValidateFail together with the raw reply text.
                if ("Z5120".equals(faceResponse.retCodeSub)) {
                    zimValidateCallback.onSuccess();
                } else {
                    zimValidateCallback.onValidateFail(faceResponse.retCodeSub, faceResponse.retMessageSub, response);
                }
            }

            @Override
            public void onError(String errCode, String errMsg, String errType) {
                // The event is recorded before the null check, so errors are logged even when no
                // callback was given.
                RecordService.getInstance().recordEvent(2, "faceVerifyValidate", new String[]{"status", "error", "errCode", errCode, "errMsg", errMsg});

                if (zimValidateCallback == null) {
                    return;
                }

                // An errType of "SERVER" selects onServerError. Every other type, including null,
                // goes to onError.
                if ("SERVER".equals(errType)) {
                    zimValidateCallback.onServerError(errCode, errMsg);
                } else {
                    zimValidateCallback.onError(errCode, errMsg);
                }
            }
        };
        nfcParams.put("callback",apiCallback);
        return nfcParams;
    }

    /**
     * Expects the map from packageNfcVerify; a missing "validateParams" entry causes a
     * NullPointerException. The body is stored both on the params object and in the map under
     * "data".
     */
    public static void packageValidate(Map<String, Object> params) {
        ValidateParams validateParams = (ValidateParams) params.get("validateParams");
        validateParams.setData(buildVerifyParams(validateParams));
        params.put("data",validateParams.getData());

    }

    /**
     * zimData is put in as a string, so it appears in the output as escaped JSON text rather than
     * as a nested object. meta_info sits under externParam.
     */
    protected static String buildVerifyParams(final ValidateParams validateParams) {

        String zimData = buildNfcValidateParams(validateParams);
        JSONObject allInfo = new JSONObject();
        allInfo.put("zimId", validateParams.getZimId());
        allInfo.put("zimData", zimData);

        // 保留字段
        JSONObject externParam = new JSONObject();
        externParam.put("meta_info", validateParams.getMetaInfo());
        allInfo.put("externParam", externParam);

        return allInfo.toJSONString();
    }


    /**
     * Builds ValidateContent in layers: one face blob element at index 0, then meta with the NFC
     * info under collectInfo "nfcInfo", then the behaviour log. Returns the JSON text of the
     * result.
     */
    public static String buildNfcValidateParams(final ValidateParams validateParams) {
        // blob
        Blob blob = new Blob();
        BlobElem blobElem = new BlobElem();
        blobElem.subType = "Pano";
        blobElem.idx = 0;
        blobElem.version = "1.0";
        blobElem.type = "face";
        blob.blobElem = new BlobElem[1];
        blob.blobElem[0] = blobElem;
        blob.blobVersion = "";

        // meta
        Meta meta = new Meta();
        meta.serialize = 1;
        meta.type = "zface";
        meta.collectInfo = new HashMap<String, Object>();
        // Any exception from these getters is swallowed. collectInfo then stays empty and the
        // request is still built.
        try {
            String runtimeHash = validateParams.getUploadFaceImageMd5();
            RuntimeInfo runtimeInfo = new RuntimeInfo();
            runtimeInfo.hash = runtimeHash;
            runtimeInfo.algVerison = "";
            meta.collectInfo.put("nfcInfo", validateParams.getNfcInfo());
        } catch (Exception e) {
            // ignore
        }

        // content
        ValidateData validateData = new ValidateData();
        validateData.blob = blob;
        validateData.meta = meta;


        ValidateContent validateContent = new ValidateContent();
        // content is serialized at this point, so any later change to blob or meta would not reach
        // the request.
        validateContent.content = JSON.toJSONString(validateData);

        // behaveLog
        BisBehavLog bisBehavLog = new BisBehavLog();

        BisClientInfo bisClientInfo = new BisClientInfo();
        bisClientInfo.setClientVer("2.3.55");
        bisClientInfo.setModel(Build.MODEL);
        bisClientInfo.setOs("android");
        bisClientInfo.setOsVer(Build.VERSION.RELEASE);
        ProtocolContent protocolContent = validateParams.getProtocolContent();
        BisBehavToken bisBehavToken = new BisBehavToken();
        // Without ProtocolContent the token object stays unset, and bisToken below keeps the empty
        // string.
        if (null != protocolContent) {
            bisBehavToken.setToken(protocolContent.token);
            bisBehavToken.setSampleMode(protocolContent.sampleMode);
            bisBehavToken.setType(protocolContent.type);
        }
        BisBehavCommon bisBehavCommon = new BisBehavCommon();
        bisBehavCommon.setInvtp("normal");
        bisBehavCommon.setTm("");
        bisBehavCommon.setRetry(String.valueOf(validateParams.getRetry()));

        List<BisBehavTask> behaviorTasks = new ArrayList<BisBehavTask>();

        bisBehavLog.setBehavCommon(bisBehavCommon);
        bisBehavLog.setBehavTask(behaviorTasks);
        bisBehavLog.setBehavToken(bisBehavToken);
        bisBehavLog.setClientInfo(bisClientInfo);

        // The behaviour log is JSON-encoded and then Base64-encoded, while content stays plain
        // JSON text. The signature fields are sent empty.
        validateContent.behavLog = MiscUtil.base64Encode(JSON.toJSONString(bisBehavLog));
        validateContent.contentSig = "";
        validateContent.behavLogSig = "";
        validateContent.bisToken = "";

        if (null != protocolContent) {
            validateContent.bisToken = protocolContent.token;
        }

        return JSON.toJSONString(validateContent);
    }
}
