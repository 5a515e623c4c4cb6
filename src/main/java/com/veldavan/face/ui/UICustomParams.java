package com.veldavan.face.ui;

/**
 * 接入方可调整的界面参数
 */
public class UICustomParams {

    /** 页面恢复时是否恢复 WebView 的渲染计时器 */
    public static boolean OPEN_WEBVIEW_RENDER = false;
}
