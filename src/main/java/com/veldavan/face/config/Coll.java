package com.veldavan.face.config;

/**
 * 证件采集配置
 */
public class Coll {
    /** 证件类型，"00000003" 为护照 */
    public String docType;
    /** 证件信息录入方式，"manual" 为手动录入 */
    public String docInputMode;
    /** 是否读取证件照片，"true" / "false" */
    public String readImg;
    /** 读取重试次数 */
    public int retry;
    /** 读取等待倒计时（秒） */
    public int time;
}
