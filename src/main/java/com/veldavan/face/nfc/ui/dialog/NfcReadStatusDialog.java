package com.veldavan.face.nfc.ui.dialog;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veldavan.face.camera.utils.DisplayUtil;
import com.veldavan.face.nfc.R;
import com.veldavan.face.nfc.ui.NFCConfig;
import com.veldavan.face.nfc.ui.NFCCustomConfigUtil;
import com.veldavan.face.nfc.ui.NfcReadActivity;

/**
 * 读取状态浮层：0 等待贴卡，1 读取中，2 读取成功，3 读取失败，4 超时；等待时可取消本次读取。
 * 浮层盖住整页，拦下对页面的点击，内容在底部的面板里
 */
public class NfcReadStatusDialog extends LinearLayout {

    private final LinearLayout panel;
    private final ImageView icon;
    private final TextView text;
    private final Button cancel;
    private NfcReadActivity activity;
    private int expectedSeconds;

    public NfcReadStatusDialog(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.BOTTOM);
        setBackgroundColor(0x66000000);
        setClickable(true);
        int size = DisplayUtil.dip2px(context, 64);
        int padding = DisplayUtil.dip2px(context, 24);
        panel = new LinearLayout(context);
        panel.setOrientation(VERTICAL);
        panel.setGravity(Gravity.CENTER);
        panel.setPadding(padding, padding, padding, padding);
        icon = new ImageView(context);
        text = new TextView(context);
        text.setGravity(Gravity.CENTER);
        cancel = new Button(context);
        panel.addView(icon, new LayoutParams(size, size));
        panel.addView(text);
        panel.addView(cancel);
        addView(panel, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setVisibility(INVISIBLE);
                if (activity != null) {
                    activity.readCancel();
                }
            }
        });
    }

    /**
     * @param expectedSeconds 预计读取耗时，读取中时提示
     */
    public void init(NfcReadActivity activity, int expectedSeconds) {
        this.activity = activity;
        this.expectedSeconds = expectedSeconds;
        cancel.setText(R.string.dtf_nfc_cancel);
        NFCConfig config = NFCCustomConfigUtil.getNFCConfig();
        panel.setBackgroundColor(config.getReadDialogBgColor(getContext(), R.color.dtf_nfc_color_white));
        cancel.setTextColor(config.getReadDialogBtnTxtColor(getContext(), R.color.dtf_nfc_26));
        cancel.setBackgroundColor(config.getReadDialogBtnBgColor(getContext(), R.color.dtf_nfc_read_dialog_btn_bg));
    }

    public void setDialogStatus(int status) {
        setDialogStatus(status, "");
    }

    public void setDialogStatus(int status, String message) {
        cancel.setVisibility(status == 0 ? VISIBLE : GONE);
        NFCConfig config = NFCCustomConfigUtil.getNFCConfig();
        text.setTextColor(status == 1 ? config.getReadDialogReadingMsgColor(getContext(), R.color.dtf_nfc_26)
                : status == 2 ? config.getReadDialogSuccessMsgColor(getContext(), R.color.dtf_nfc_26)
                : config.getReadDialogMsgColor(getContext(), R.color.dtf_nfc_26));
        switch (status) {
            case 0:
                icon.setImageDrawable(NFCCustomConfigUtil.getReadingAnimBgBitmap());
                text.setText(R.string.dtf_nfc_read_wait);
                break;
            case 1:
                icon.setImageDrawable(NFCCustomConfigUtil.getReadingAnimBgBitmap());
                text.setText(getContext().getString(R.string.dtf_nfc_reading, expectedSeconds));
                break;
            case 2:
                icon.setImageDrawable(NFCCustomConfigUtil.getReadDialogSuccessIconBitmap());
                text.setText(R.string.dtf_nfc_read_success);
                break;
            default:
                icon.setImageDrawable(NFCCustomConfigUtil.getReadDialogErrIconBitmap());
                text.setText(message);
                break;
        }
    }
}
