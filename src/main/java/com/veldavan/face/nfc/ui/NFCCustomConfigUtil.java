/*
 * Supplies Drawables for the NFC screens. Each one comes from a Base64 image or a file path in the
 * parsed NFC configuration, with a default resource passed to CustomConfigUtil.getCustomDrawable.
 * The configuration is parsed on first use from CustomConfigUtil.nfcConfig into a static NFCConfig
 * and cached, so every getter shares one object. release clears that cache, so the next getter
 * parses the raw configuration again.
 */
package com.veldavan.face.nfc.ui;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.veldavan.face.log.RecordService;
import com.veldavan.face.nfc.R;
import com.veldavan.face.utils.CustomConfigUtil;
import com.veldavan.face.utils.ResourceUtil;

public class NFCCustomConfigUtil {
    /**
     * Created by getInstance. It holds no state of its own, because all fields are static.
     */
    private static NFCCustomConfigUtil nfcCustomConfig;
    /**
     * Set after the first parse attempt whether or not it succeeded, so a failing configuration is
     * not parsed again until release runs.
     */
    private static boolean hasParsed = false;
    private static NFCConfig nfcConfig = null;

    /**
     * Never returns null. If parsing failed or produced null, a default NFCConfig is created and
     * cached in its place.
     */
    public static NFCConfig getNFCConfig() {
        if (!hasParsed) {
            synchronized (NFCCustomConfigUtil.class) {
                try {
                    nfcConfig = JSON.toJavaObject(CustomConfigUtil.nfcConfig, NFCConfig.class);
                } catch (Throwable e) {
                    RecordService.getInstance().recordException(e);
                }

                hasParsed = true;
            }
        }
        if (null == nfcConfig) {
            nfcConfig = new NFCConfig();
        }
        return nfcConfig;
    }

    /**
     * Creates the instance with a double-checked test under the class lock. release is the one
     * instance method.
     */
    public static NFCCustomConfigUtil getInstance() {
        if (nfcCustomConfig == null) {
            synchronized (NFCCustomConfigUtil.class) {
                if (nfcCustomConfig == null) {
                    nfcCustomConfig = new NFCCustomConfigUtil();
                }
            }
        }
        return nfcCustomConfig;
    }

    //获取读取弹窗成功图标
    public static Drawable getReadDialogSuccessIconBitmap() {
        // Each getter calls getNFCConfig twice. Both calls return the same cached object unless
        // release runs in between.
        return CustomConfigUtil.getCustomDrawable(ResourceUtil.getResourceID("dtf_read_success"), getNFCConfig().getReadDialogSuccessIconBase64(),
                getNFCConfig().getReadDialogSuccessIconPath());
    }

    //获取读取弹窗失败图标
    public static Drawable getReadDialogErrIconBitmap() {
        return CustomConfigUtil.getCustomDrawable(ResourceUtil.getResourceID("dtf_read_error"), getNFCConfig().getReadDialogErrIconBase64(),
                getNFCConfig().getReadDialogErrIconPath());
    }

    //获取读取动画背景图
    public static Drawable getReadingAnimBgBitmap() {
        return CustomConfigUtil.getCustomDrawable(ResourceUtil.getResourceID("dtf_nfc_reading_bg"), getNFCConfig().getReadingAnimBgBase64(),
                getNFCConfig().getReadingAnimBgPath());
    }


    //动画中心反面 准备开始的passport图片
    public static Drawable getAnimPassportPortBitmap() {
        // Takes its default from a compiled R reference, whereas several other getters look their
        // default up by name through ResourceUtil.
        return CustomConfigUtil.getCustomDrawable(R.mipmap.dtf_nfc_passport, getNFCConfig().getAnimPassportBase64(),
                getNFCConfig().getAnimPassportPath());
    }

    //读取指纹动画素材
    public static Drawable getAnimFingerBitmap() {
        return CustomConfigUtil.getCustomDrawable(ResourceUtil.getResourceID("dtf_finger"), getNFCConfig().getAnimFingerBase64(),
                getNFCConfig().getAnimFingerPath());
    }

    //读取身份证动画素材
    public static Drawable getAnimIDCardBitmap() {
        return CustomConfigUtil.getCustomDrawable(ResourceUtil.getResourceID("dtf_idcard"), getNFCConfig().getAnimIDCardBase64(),
                getNFCConfig().getAnimIDCardPath());
    }

    //获取结果通知界面退出按钮
    public static Drawable getReadExitIconBitmap() {
        return CustomConfigUtil.getCustomDrawable(R.mipmap.dtf_face_black_close, getNFCConfig().getReadExitIconBase64(),
                getNFCConfig().getReadExitIconPath());
    }

    //获取引导页返回按钮
    public static Drawable getReadBackIconBitmap() {
        return CustomConfigUtil.getCustomDrawable(R.mipmap.dtf_left_arrow, getNFCConfig().getReadBackIconBase64(),
                getNFCConfig().getReadBackIconPath());
    }

    //获取选择界面箭头图标
    public static Drawable getChooseIconBitmap() {
        return CustomConfigUtil.getCustomDrawable(R.mipmap.dtf_right_arrow, getNFCConfig().getChooseIconBase64(),
                getNFCConfig().getChooseIconPath());

    }

    //获取配置界面退出按钮
    public static Drawable getConfigExitBitmap() {
        return CustomConfigUtil.getCustomDrawable(R.mipmap.dtf_face_black_close, getNFCConfig().getConfigExitIconBase64(),
                getNFCConfig().getConfigExitIconPath());
    }

    //获取认证等待弹窗界面加载动画
    public static Drawable getLoadingIconBitmap() {
        // Calls the overload without a default resource id, unlike the other getters, so
        // CustomConfigUtil decides what happens when nothing is configured.
        return CustomConfigUtil.getCustomDrawable(getNFCConfig().getVerifyLoadingBase64(),
                getNFCConfig().getVerifyLoadingPath());
    }

    //获取关闭提示弹窗关闭按钮
    public static Drawable getPositionCloseIconDrawable(int bitmapID) {
        // The caller chooses the fallback resource through bitmapID. Only the custom image sources
        // come from the configuration.
        return CustomConfigUtil.getCustomDrawable(bitmapID, getNFCConfig().getClosePositionHintIconBase64(), getNFCConfig().getClosePositionHintIconPath());
    }

    //获取引导页查看位置提示按钮（中间按钮）
    public static Drawable getPositionEntryDrawable() {
        return CustomConfigUtil.getCustomDrawable(R.mipmap.dtf_nfc_ic_question, getNFCConfig().getPositionEntryBase64(), getNFCConfig().getPositionEntryPath());
    }


    /**
     * Null base64 and path values are passed on as empty strings. The icon is tinted only when
     * neither a Base64 image nor a path is configured. mutate gives the drawable its own state, so
     * the SRC_IN filter in the main NFC colour does not reach other users of the same resource. If
     * tinting fails, the error is recorded and the untinted icon is returned.
     */
    public static Drawable getProtocolIconBitmap() {
        NFCConfig nfcConfig = getNFCConfig();
        // getNFCConfig never returns null, so these checks always take the config branch, though
        // the config's getters may still return null.
        String base64 = nfcConfig != null ? nfcConfig.getProtocolIconBase64() : null;
        String path = nfcConfig != null ? nfcConfig.getProtocolIconPath() : null;
        Drawable protocolIcon = CustomConfigUtil.getCustomDrawable(R.drawable.dtf_nfc_protocol_icon, (base64 == null ? "" : base64), (path == null ? "" : path));
        if (null != protocolIcon && TextUtils.isEmpty(base64) && TextUtils.isEmpty(path)) {
            try {
                //使用默认图标时，将图标颜色调整为主色
                int mainColor = ResourceUtil.getColor(null, ResourceUtil.getColorResourceID("dtf_color_nfc_main_color"));//获取主色调
                protocolIcon.mutate().setColorFilter(mainColor, PorterDuff.Mode.SRC_IN);//设置主色
            } catch (Exception e) {
                RecordService.getInstance().recordException(e);
            }
        }
        return protocolIcon;
    }

    /**
     * Resets the static cache from an instance method, so the next getNFCConfig reads
     * CustomConfigUtil.nfcConfig again.
     */
    public void release() {
        nfcConfig = null;
        hasParsed = false;
    }
}
