package com.veldavan.face.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Base64;

import com.alibaba.fastjson.JSONObject;
import com.veldavan.face.ToygerConfig;

/**
 * 接入方的界面自定义配置
 */
public class CustomConfigUtil {

    /**
     * NFC 页面的自定义配置：颜色、图标（Base64 或文件路径）及多语言文案（"language"）
     */
    public static JSONObject nfcConfig;

    /**
     * 自定义图片优先（Base64，其次文件路径），都没有时用默认资源
     */
    public static Drawable getCustomDrawable(int defaultRes, String base64, String path) {
        Drawable custom = getCustomDrawable(base64, path);
        if (custom != null || defaultRes == 0) {
            return custom;
        }
        Context context = ToygerConfig.getInstance().getContext();
        return context == null ? null : context.getDrawable(defaultRes);
    }

    /**
     * @return 自定义图片，未配置或无法解码时为 null
     */
    public static Drawable getCustomDrawable(String base64, String path) {
        Bitmap bitmap = null;
        if (!TextUtils.isEmpty(base64)) {
            byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
            bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } else if (!TextUtils.isEmpty(path)) {
            bitmap = BitmapFactory.decodeFile(path);
        }
        Context context = ToygerConfig.getInstance().getContext();
        if (bitmap == null || context == null) {
            return null;
        }
        return new BitmapDrawable(context.getResources(), bitmap);
    }
}
