package com.veldavan.face.nfc.factory;

import android.os.Build;
import android.provider.Settings;

import com.veldavan.face.ToygerConfig;

/**
 * vivo 机型的 NFC 设置中另有“读卡模式”开关，关闭时无法读卡
 */
public class VIVO {

    /**
     * @return 非 vivo 机型恒为 true
     */
    public static boolean isReaderModeEnabled() {
        if (!"vivo".equalsIgnoreCase(Build.MANUFACTURER) || ToygerConfig.getInstance().getContext() == null) {
            return true;
        }
        return Settings.Secure.getInt(ToygerConfig.getInstance().getContext().getContentResolver(),
                "nfc_reader_mode", 1) == 1;
    }
}
