package com.veltefen.idocr.sdk.bean;

import android.content.Context;

/**
 * 初始化参数
 */
public class VeltefenInitParams {

    private final Context context;
    private final String appid;
    private final String ip;
    private final int port;
    private final int envIdCode;

    /**
     * @param context   上下文
     * @param appid     应用id，20位
     * @param ip        解码服务器IP
     * @param port      解码服务器端口
     * @param envIdCode 环境识别码
     */
    public VeltefenInitParams(Context context, String appid, String ip, int port, int envIdCode) {
        this.context = context;
        this.appid = appid;
        this.ip = ip;
        this.port = port;
        this.envIdCode = envIdCode;
    }

    public Context getContext() {
        return context;
    }

    public String getAppid() {
        return appid;
    }

    public String getIp() {
        return ip;
    }

    public int getPort() {
        return port;
    }

    public int getEnvIdCode() {
        return envIdCode;
    }

    @Override
    public String toString() {
        return "appid=" + appid + ", ip=" + ip + ", port=" + port + ", envIdCode=" + envIdCode;
    }
}
