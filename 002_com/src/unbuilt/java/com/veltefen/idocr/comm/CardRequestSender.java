/*
 * Drives a read-card exchange with an HTTP server as a chain of asynchronous posts.
 * requestReadCard posts the opening request. Each server reply goes to the caller's
 * CommandCallback.parseResponse, and its result becomes the data field of the next post made by
 * sendData. This repeats until parseResponse yields an empty string or the server reports success,
 * failure or cancel. The token from each reply is stored in the shared field and attached to the
 * following post, so the steps must run in this order.
 */
package com.veltefen.idocr.comm;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Orchestrates the read-card command exchange over HTTP.
 * Starts with an init read-card command, then forwards each response back
 * until the server signals completion or an error occurs.
 */
public class CardRequestSender {

    /**
     * Token from the latest server reply. Every onResponse overwrites it, and sendData reads it
     * when posting.
     */
    public String token;
    public static CardRequestSender instance;

    public static CardRequestSender getInstance() {
        if (instance == null) {
            instance = new CardRequestSender();
        }
        return instance;
    }

    /**
     * Entry point: build the init "read card" request and send it.
     */
    public void requestReadCard(String url, String deviceId, final CommandCallback callback) {
        JSONObject request = new JSONObject();
        try {
            request.put("deviceId", deviceId);
            request.put("readLen", "80");
            if (SdkConfig.readPhotoFlag) {
                request.put("readPhoto", "02");
            } else {
                request.put("readPhoto", "01");
            }
        } catch (JSONException ignored) {
        }

        HttpCallback callBackWrapper = new HttpCallback() {
            @Override
            public void onSuccess(String bizMessage) {
                callback.onSuccess(bizMessage);
            }

            @Override
            public void onResponse(String serverToken, String responseBody) {
                // 统一通过 callback.parseResponse 解析返回
                token = serverToken;
                // As in sendData, an empty command ends the exchange with a failure.
                String deviceDataE = callback.parseResponse(responseBody);
                if (TextUtils.isEmpty(deviceDataE)) {
                    callback.onFailed("指令返回为空");
                } else {
                    sendData(url, deviceDataE, callback);
                }
            }

            @Override
            public void onFailed(String errorMessage) {
                callback.onFailed(errorMessage);
            }

            @Override
            public void onCancel() {
                callback.onCancel();
            }
        };

        // The opening post carries no token; later posts use the stored one.
        HttpClient.post(url, request, callBackWrapper);
    }

    /**
     * Send a chunk of response data back to the server and handle the
     * returned command.
     */
    public final void sendData(String url, String data, final CommandCallback callback) {
        JSONObject request = new JSONObject();
        try {
            request.put("data", data);
        } catch (JSONException ignored) {
        }

        HttpCallback callBackWrapper = new HttpCallback() {

            @Override
            public void onSuccess(String bizMessage) {
                callback.onSuccess(bizMessage);
            }

            @Override
            public void onResponse(String serverToken, String responseBody) {
                token = serverToken;
                String deviceData = callback.parseResponse(responseBody);
                // An empty command ends the loop with a failure instead of posting again.
                if (TextUtils.isEmpty(deviceData)) {
                    callback.onFailed("指令返回为空");
                } else {
                    // Each reply triggers another post through the callbacks, so the loop ends
                    // only via onSuccess, onFailed, onCancel or an empty command.
                    sendData(url, deviceData, callback);
                }

            }

            @Override
            public void onFailed(String errorMessage) {
                callback.onFailed(errorMessage);
            }

            @Override
            public void onCancel() {
                callback.onCancel();
            }
        };

        HttpClient.post(url, request, token, callBackWrapper);
    }
}
