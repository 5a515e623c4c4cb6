package com.veldavan.face.network;

import android.os.Handler;
import android.os.Looper;

import com.veldavan.face.network.request.ValidateParams;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * 核验后台的网络请求。后台地址是设置项（setServerUrl），请求在工作线程发出，结果回到主线程
 */
public class BizRequestProxy {

    private static BizRequestProxy instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile String serverUrl;

    public static synchronized BizRequestProxy getInstance() {
        if (instance == null) {
            instance = new BizRequestProxy();
        }
        return instance;
    }

    /**
     * @param serverUrl 核验后台的 NFC 核验接口地址
     */
    public void setServerUrl(String serverUrl) {
        this.serverUrl = serverUrl;
    }

    /**
     * 发送 NFC 核验请求
     *
     * @param params   NFCPackRequest 组装的参数，请求体在 "data" 中
     * @param callback 成功时得到 {"data": 应答正文}
     */
    public void zimNfcVerify(final Map<String, Object> params, final APICallback<Map<String, Object>> callback) {
        final String body = (String) params.get("data");
        final ValidateParams validateParams = (ValidateParams) params.get("validateParams");
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection conn = null;
                try {
                    conn = (HttpURLConnection) new URL(serverUrl).openConnection();
                    conn.setConnectTimeout(10000);
                    conn.setReadTimeout(15000);
                    conn.setDoOutput(true);
                    conn.setRequestMethod("POST");
                    conn.setRequestProperty("Content-Type", "application/json;charset=utf-8");
                    if (validateParams != null && validateParams.getAppidToken() != null) {
                        conn.setRequestProperty("appid-token", validateParams.getAppidToken());
                    }
                    OutputStream out = conn.getOutputStream();
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                    out.close();
                    int status = conn.getResponseCode();
                    final String text = read(status < 400 ? conn.getInputStream() : conn.getErrorStream());
                    if (status == HttpURLConnection.HTTP_OK) {
                        final Map<String, Object> data = new HashMap<>();
                        data.put("data", text);
                        post(() -> callback.onSuccess(data));
                    } else {
                        post(() -> callback.onError(String.valueOf(status), text, "SERVER"));
                    }
                } catch (SocketTimeoutException e) {
                    post(() -> callback.onError("Z1028", String.valueOf(e.getMessage()), "NETWORK"));
                } catch (Exception e) {
                    post(() -> callback.onError("Z1027", String.valueOf(e.getMessage()), "NETWORK"));
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
        }).start();
    }

    private void post(Runnable runnable) {
        mainHandler.post(runnable);
    }

    private static String read(InputStream in) throws Exception {
        if (in == null) {
            return "";
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        int len;
        while ((len = in.read(buf)) != -1) {
            out.write(buf, 0, len);
        }
        in.close();
        return out.toString("UTF-8");
    }
}
