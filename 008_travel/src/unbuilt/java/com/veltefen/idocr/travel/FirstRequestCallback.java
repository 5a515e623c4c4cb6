/*
 * Handles the reply to the first request and, on success, builds and sends the second,
 * business-data request. The reply's result, result_detail and token are parsed. A "00" result
 * stores the token and, if the detail starts with "000000", saves the session. It then generates a
 * request id on the reader, puts reqID into requestBody, hashes the body, encrypts the hash via
 * JNI and sends it. Passing itself to BusinessDataCallback lets the second stage report through
 * the same listener.
 */
package com.veltefen.idocr.travel;

import android.text.TextUtils;

import com.veltefen.idocr.sdk.bean.BusinessDataBean;
import com.veltefen.idocr.sdk.bean.TravelFirstRequest;
import com.veltefen.idocr.sdk.listener.OnHttpTravelListener;
import com.veltefen.jni.EIDReadCardJNI;

import org.json.JSONException;
import org.json.JSONObject;

public class FirstRequestCallback implements HttpCallback {

    /**
     * The reader carries the request id and hex payload between the steps of onSuccess.
     */
    public final TravelReader reader;
    /**
     * Mutated here: reqID is added before hashing.
     */
    public final JSONObject requestBody;
    public final OnHttpTravelListener listener;

    public FirstRequestCallback(TravelReader reader, JSONObject requestBody, OnHttpTravelListener listener) {
        this.reader = reader;
        this.requestBody = requestBody;
        this.listener = listener;
    }

    @Override
    public void onSuccess(String type, String body) {
        Logger.log("firstData_onSuccess" + body, Logger.TAG);

        TravelFirstRequest requestBeanById = null;
        try {
            JSONObject jsonObject = new JSONObject(body);
            requestBeanById = new TravelFirstRequest();
            requestBeanById.setResult(jsonObject.optString("result"));
            requestBeanById.setResult_detail(jsonObject.optString("result_detail"));
            requestBeanById.setToken(jsonObject.optString("token"));
        } catch (JSONException e) {
            listener.onTravelFailed("-1");
            return;
        }

        // A body that did not parse has been reported as -1 above; a missing "result" key gives an
        // empty string, which falls to the failure branch.
        if (requestBeanById.getResult().equals("00")) {
            String resultDetail = requestBeanById.getResult_detail();
            String token = requestBeanById.getToken();
            // The token is stored whenever the result is "00", even if the detail check below then
            // fails.
            PreferenceUtil.putPreference(ReaderState.context, PreferenceUtil.travelTokenKey, requestBeanById.getToken());
            // A "00" result whose detail lacks the "000000" prefix is reported as -1.
            if (!TextUtils.isEmpty(resultDetail) && resultDetail.startsWith("000000")) {
                SessionManager.getInstance().saveSession(resultDetail);
                // The id is always 32 characters: prefix plus random padding, e.g. a 10-character
                // prefix gets 22 random characters.
                reader.setRequestId(ReaderState.requestPrefix + ByteUtil.randomString(32 - ReaderState.requestPrefix.length()));
                try {
                    Logger.log(" businessData_reqid:" + ReaderState.cardNumber + ReaderState.requestSuffix + reader.getRequestId(), Logger.TAG);
                    // reqID joins cardNumber, the requestSuffix left in ReaderState by an earlier
                    // BusinessDataCallback, and the new request id.
                    requestBody.put("reqID", ReaderState.cardNumber + ReaderState.requestSuffix + reader.getRequestId());
                    // Hashing the body after reqID is added makes the digest cover the new id. If
                    // put or hashing throws, the empty catch lets encryption use whatever hex
                    // payload the reader already holds.
                    reader.setHexPayload(ByteUtil.sha256Hex(requestBody.toString()));
                } catch (Exception e) {
                }
                // Mode 1 with ReaderState.encryptKey; the result becomes business_data.
                String encryptStr = EIDReadCardJNI.getInstance().encryptJNI(reader.getHexPayload(), 1, ReaderState.encryptKey);


                Logger.log("encryptStr  " + encryptStr, Logger.TAG);
                Logger.log("encryptStr  length  " + encryptStr.length(), Logger.TAG);
                BusinessDataBean data = new BusinessDataBean();
                data.setBusiness_data(encryptStr);
                data.setBiz_time(TimeUtil.formatTime(System.currentTimeMillis()));
                data.setFlag("01");
                data.setToken(token);
                data.setVersion("");
                Logger.log("businessData  data  " + data.toString(), Logger.TAG);


                BusinessDataClient.sendBusinessData(data, new BusinessDataCallback(this));

            } else {
                listener.onTravelFailed("-1");
            }
        } else {
            // A non-"00" result forwards result_detail, which may be an empty string.
            listener.onTravelFailed(requestBeanById.getResult_detail());
        }
    }

    @Override
    public void onFailure(String errorMsg) {
        // Transport-level failures pass their message straight to the listener.
        listener.onTravelFailed(errorMsg);
    }
}
