package com.veldavan.face.nfc.ui.anim;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.veldavan.face.nfc.ui.NFCCustomConfigUtil;

/**
 * 读卡示意图：护照或身份证贴近手机
 */
public class NfcReadOperationView extends ImageView {

    public NfcReadOperationView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setIsPassport(boolean isPassport) {
        setImageDrawable(isPassport ? NFCCustomConfigUtil.getAnimPassportPortBitmap()
                : NFCCustomConfigUtil.getAnimIDCardBitmap());
    }
}
