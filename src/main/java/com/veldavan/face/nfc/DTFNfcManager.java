package com.veldavan.face.nfc;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.os.Bundle;

/**
 * 开启、关闭 NFC 读卡
 */
public class DTFNfcManager {

    private static final int READER_FLAGS = NfcAdapter.FLAG_READER_NFC_A | NfcAdapter.FLAG_READER_NFC_B
            | NfcAdapter.FLAG_READER_NFC_F | NfcAdapter.FLAG_READER_NFC_V | NfcAdapter.FLAG_READER_NFC_BARCODE;

    /**
     * @return 设备的 NfcAdapter，没有 NFC 时为 null
     */
    public static NfcAdapter enableReaderMode(Activity activity, NfcAdapter.ReaderCallback callback) {
        NfcAdapter adapter = NfcAdapter.getDefaultAdapter(activity);
        if (adapter != null) {
            Bundle options = new Bundle();
            options.putInt(NfcAdapter.EXTRA_READER_PRESENCE_CHECK_DELAY, 300);
            adapter.enableReaderMode(activity, callback, READER_FLAGS, options);
        }
        return adapter;
    }

    public static void disableReaderMode(Activity activity, NfcAdapter adapter) {
        if (adapter != null) {
            adapter.disableReaderMode(activity);
        }
    }

    /**
     * 旧系统上以前台分发接收标签，标签随 Intent 回到页面
     */
    public static NfcAdapter enableForegroundDispatch(Activity activity) {
        NfcAdapter adapter = NfcAdapter.getDefaultAdapter(activity);
        if (adapter != null) {
            Intent intent = new Intent(activity, activity.getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            PendingIntent pending = PendingIntent.getActivity(activity, 0, intent, PendingIntent.FLAG_MUTABLE);
            adapter.enableForegroundDispatch(activity, pending, null, null);
        }
        return adapter;
    }

    public static void disableForegroundDispatch(Activity activity, NfcAdapter adapter) {
        if (adapter != null) {
            adapter.disableForegroundDispatch(activity);
        }
    }
}
