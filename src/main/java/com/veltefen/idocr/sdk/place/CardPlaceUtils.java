package com.veltefen.idocr.sdk.place;

import android.os.Build;

import com.veltefen.idocr.sdk.listener.OnCardPlaceListener;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * 卡片放置位置：按机型向服务器查询读卡区域的定位数据
 */
public class CardPlaceUtils {

    /**
     * 异步查询，结果在工作线程回调
     *
     * @param host      服务器地址
     * @param port      HTTP端口
     * @param sessionId 会话信息（应用id）
     * @param envId     环境识别码
     * @param listener  结果回调
     */
    public static void getCardPlace(final String host, final int port, final String sessionId, final int envId,
                                    final OnCardPlaceListener listener) {
        if (listener == null) {
            return;
        }
        if (host == null || host.isEmpty() || port <= 0 || port > 65535) {
            listener.onFailed(-13009);
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection conn = null;
                try {
                    String url = "http://" + host + ":" + port + "/cardPlace?sessionId=" + encode(sessionId)
                            + "&envId=" + envId + "&brand=" + encode(Build.BRAND) + "&model=" + encode(Build.MODEL);
                    conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setConnectTimeout(3000);
                    conn.setReadTimeout(5000);
                    int status = conn.getResponseCode();
                    if (status == HttpURLConnection.HTTP_NOT_FOUND) {
                        //当前手机型号未设置贴卡位置
                        listener.onFailed(-35012);
                        return;
                    }
                    if (status != HttpURLConnection.HTTP_OK) {
                        listener.onFailed(-91001);
                        return;
                    }
                    listener.onSuccess(read(conn.getInputStream()));
                } catch (Exception e) {
                    listener.onFailed(-20001);
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
        }).start();
    }

    private static String encode(String value) throws Exception {
        return URLEncoder.encode(value == null ? "" : value, "UTF-8");
    }

    private static String read(InputStream in) throws Exception {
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
