package com.veldavan.face.utils;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;

import com.veldavan.face.ToygerConfig;

/**
 * 颜色与按名称查找的资源
 */
public class ResourceUtil {

    /**
     * 解析配置的颜色文本（如 #RRGGBB），为空或无法解析时用默认颜色资源
     */
    public static int getIntColor(Context context, String colorText, int defaultColorRes) {
        if (!TextUtils.isEmpty(colorText)) {
            try {
                return Color.parseColor(colorText);
            } catch (IllegalArgumentException ignore) {
            }
        }
        return getColor(context, defaultColorRes);
    }

    /**
     * @param context 为 null 时用流程的上下文
     */
    public static int getColor(Context context, int colorRes) {
        Context ctx = context != null ? context : ToygerConfig.getInstance().getContext();
        return ctx.getResources().getColor(colorRes, null);
    }

    public static int getColorResourceID(String name) {
        return identifier(name, "color");
    }

    /**
     * 图片资源，先找 drawable 再找 mipmap；找不到为 0
     */
    public static int getResourceID(String name) {
        int id = identifier(name, "drawable");
        return id != 0 ? id : identifier(name, "mipmap");
    }

    private static int identifier(String name, String type) {
        Context context = ToygerConfig.getInstance().getContext();
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
