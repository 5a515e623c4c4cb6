package com.veldavan.face.config;

/**
 * 服务端下发的协议内容
 */
public class ProtocolContent {
    public String token;
    public String sampleMode;
    public String type;
}
