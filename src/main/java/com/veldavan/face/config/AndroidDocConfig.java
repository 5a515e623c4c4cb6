package com.veldavan.face.config;

/**
 * 证件读取流程的配置，由服务端下发
 */
public class AndroidDocConfig {

    public Veltefen veltefen;
    public Coll coll;
    /** 服务协议链接，为空时不展示协议 */
    public String protocolLink;

    public Veltefen getVeltefen() {
        return veltefen;
    }

    public Coll getColl() {
        return coll;
    }

    public String getProtocolLink() {
        return protocolLink;
    }

    /**
     * 读卡SDK的初始化参数
     */
    public static class Veltefen {
        public String appid;
        public String ip;
        public String port2;
        public String envCode;

        public String getAppid() {
            return appid;
        }

        public String getIp() {
            return ip;
        }

        public String getPort2() {
            return port2;
        }

        public String getEnvCode() {
            return envCode;
        }
    }
}
