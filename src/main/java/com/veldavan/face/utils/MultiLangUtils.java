package com.veldavan.face.utils;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;

import java.util.Locale;

/**
 * 多语言文案：接入方在 NFC 配置的 "language" 中按语言（"zh-CN"、"en"）给出文案，未给出时用默认字符串资源
 */
public class MultiLangUtils {

    public static String getNFCLanguageValue(Context context, String key, int defaultStrRes) {
        JSONObject config = CustomConfigUtil.nfcConfig;
        JSONObject languages = config == null ? null : config.getJSONObject("language");
        JSONObject texts = languages == null ? null : languages.getJSONObject(needSimpleChinese() ? "zh-CN" : "en");
        String custom = texts == null ? null : texts.getString(key);
        return TextUtils.isEmpty(custom) ? context.getString(defaultStrRes) : custom;
    }

    /**
     * 系统语言为中文时使用简体中文
     */
    public static boolean needSimpleChinese() {
        return "zh".equals(Locale.getDefault().getLanguage());
    }
}
