package com.veldavan.face.ui;

import android.app.Activity;
import android.os.Bundle;

/**
 * 核验流程页面的基类：页面存活期间登记在 ZimActivityLifeCircle 中
 */
public class FaceBaseActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ZimActivityLifeCircle.getInstance().add(this);
    }

    @Override
    protected void onDestroy() {
        ZimActivityLifeCircle.getInstance().remove(this);
        super.onDestroy();
    }
}
