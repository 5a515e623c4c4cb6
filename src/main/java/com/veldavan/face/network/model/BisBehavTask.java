package com.veldavan.face.network.model;

/**
 * 行为日志中的任务项，NFC 读取流程中没有
 */
public class BisBehavTask {
}
