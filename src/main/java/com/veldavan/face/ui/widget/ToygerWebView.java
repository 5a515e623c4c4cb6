package com.veldavan.face.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * 流程内展示说明页的 WebView
 */
public class ToygerWebView extends WebView {

    public ToygerWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
