package com.veldavan.face;

import android.content.Context;
import android.content.SharedPreferences;
import android.nfc.NfcAdapter;
import android.os.Build;

import com.alibaba.fastjson.JSONObject;
import com.veldavan.face.config.AndroidDocConfig;
import com.veldavan.face.config.ProtocolContent;
import com.veldavan.face.log.RecordService;

import java.util.UUID;

/**
 * 一次人脸核验流程的状态。接入方用 startFlow 开始流程，流程结束时 exitFlowVerify 把结果码交给接入方
 */
public class ToygerConfig {

    /**
     * 接入方接收流程结果
     */
    public interface ExitListener {
        void onFlowExit(String code, String message);
    }

    private static ToygerConfig instance;

    private Context context;
    private String zimId;
    private AndroidDocConfig androidDocConfig;
    private ProtocolContent protocolContent;
    private ExitListener exitListener;
    private boolean finished = true;
    private String flowCode;
    private String nfcReadCount;

    public static synchronized ToygerConfig getInstance() {
        if (instance == null) {
            instance = new ToygerConfig();
        }
        return instance;
    }

    /**
     * 开始一次核验流程
     */
    public synchronized void startFlow(Context context, String zimId, AndroidDocConfig docConfig,
                                       ProtocolContent protocolContent, ExitListener listener) {
        this.context = context.getApplicationContext();
        this.zimId = zimId;
        this.androidDocConfig = docConfig;
        this.protocolContent = protocolContent;
        this.exitListener = listener;
        this.finished = false;
        this.flowCode = null;
        this.nfcReadCount = null;
        com.veldavan.face.nfc.NFCConst.REAL_TRY_TIME = 0;
    }

    /**
     * 结束流程，把结果码交给接入方；流程已结束时不再重复通知
     */
    public void exitFlowVerify(String code, String message) {
        ExitListener listener;
        synchronized (this) {
            if (finished) {
                return;
            }
            finished = true;
            listener = exitListener;
        }
        RecordService.getInstance().recordEvent(2, "exitFlow", "code", code, "flowCode", flowCode);
        if (listener != null) {
            listener.onFlowExit(code, message);
        }
    }

    /**
     * 应答到达时流程是否已失效：流程已结束，或应答属于另一次流程
     *
     * @return true 时调用方应丢弃应答
     */
    public synchronized boolean expiredCheck(String zimId, String stage, long cost) {
        boolean expired = finished || zimId == null || !zimId.equals(this.zimId);
        if (expired) {
            RecordService.getInstance().recordEvent(2, "flowExpired", "stage", stage, "cost", String.valueOf(cost));
        }
        return expired;
    }

    public void setFlowCode(String flowCode) {
        this.flowCode = flowCode;
    }

    public void setNfcReadCount(String nfcReadCount) {
        this.nfcReadCount = nfcReadCount;
    }

    public AndroidDocConfig getAndroidDocConfig() {
        return androidDocConfig;
    }

    public Context getContext() {
        return context;
    }

    public String getZimId() {
        return zimId;
    }

    public ProtocolContent getClientProtocolContent() {
        return protocolContent;
    }

    /**
     * 设备与流程信息（JSON）
     *
     * @param withNfcState 是否带上 NFC 开关状态
     */
    public String getMetaInfo(boolean withNfcState) {
        JSONObject meta = new JSONObject();
        meta.put("os", "android");
        meta.put("osVersion", Build.VERSION.RELEASE);
        meta.put("model", Build.MODEL);
        meta.put("manufacturer", Build.MANUFACTURER);
        meta.put("flowCode", flowCode);
        meta.put("nfcReadCount", nfcReadCount);
        if (withNfcState && context != null) {
            NfcAdapter adapter = NfcAdapter.getDefaultAdapter(context);
            meta.put("nfcEnabled", adapter != null && adapter.isEnabled());
        }
        return meta.toJSONString();
    }

    /**
     * 本机的设备令牌，首次使用时生成并保存
     */
    public String getApdidDeviceToken() {
        if (context == null) {
            return "";
        }
        SharedPreferences prefs = context.getSharedPreferences("toyger_device", Context.MODE_PRIVATE);
        String token = prefs.getString("apdid_token", null);
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("apdid_token", token).apply();
        }
        return token;
    }
}
