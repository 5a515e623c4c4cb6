package com.veldavan.face.nfc.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.veldavan.face.camera.utils.DisplayUtil;
import com.veldavan.face.nfc.R;
import com.veldavan.face.utils.ResourceUtil;

/**
 * 流程进度条：读取证件、核验两个阶段，当前阶段（读取证件）用主色
 */
public class NfcStageView extends LinearLayout {

    public NfcStageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setup() {
        removeAllViews();
        int height = DisplayUtil.dip2px(getContext(), 4);
        int gap = DisplayUtil.dip2px(getContext(), 4);
        for (int stage = 0; stage < 2; stage++) {
            View bar = new View(getContext());
            bar.setBackgroundColor(ResourceUtil.getColor(getContext(), stage == 0
                    ? ResourceUtil.getColorResourceID("dtf_color_nfc_main_color")
                    : R.color.dtf_nfc_stage_next_color));
            LayoutParams params = new LayoutParams(0, height, 1);
            params.setMarginEnd(stage == 0 ? gap : 0);
            addView(bar, params);
        }
    }
}
