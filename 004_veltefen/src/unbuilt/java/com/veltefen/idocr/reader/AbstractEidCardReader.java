/*
 * An abstract eID card reader base that checks the init parameters, stores them in the shared
 * ReaderState, and passes init and read outcomes to listeners. Its callback methods wrap each
 * outcome in a Message with an integer code. A Handler bound to the main looper then routes each
 * message to initListener or resultListener. The ReaderState.stopped flag blocks read callbacks
 * twice: once when a message would be posted and again when it is handled. init clears that flag.
 */
package com.veltefen.idocr.reader;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.veltefen.idocr.sdk.VelteFenSE;
import com.veltefen.idocr.sdk.bean.VeltefenResult;
import com.veltefen.idocr.sdk.listener.OnEidInitListener;
import com.veltefen.idocr.sdk.listener.OnGetResultListener;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class AbstractEidCardReader implements VelteFenSE {

    /**
     * Set only when init gets a non-null listener, so passing null keeps the earlier one.
     */
    public OnEidInitListener initListener;
    /**
     * Every read case in the handler checks this for null, so leaving it unset silences all read
     * callbacks.
     */
    public OnGetResultListener resultListener;

    /**
     * Because this Handler uses the main looper, listener callbacks run on the main thread no
     * matter which thread posted the message.
     */
    public final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                //读卡触发
                case 10000001:
                    if (resultListener != null && !ReaderState.stopped) {
                        EidLogger.log("读卡开始");
                        resultListener.onStart();
                    }
                    break;
                //初始化结果回调
                case 20000000:
                    if (initListener != null) {
                        initListener.onSuccess();
                    }
                    break;
                case 21111111:
                    if (initListener != null) {
                        int errorCode = msg.arg1;
                        EidLogger.log("初始化失败，错误码:" + errorCode);
                        initListener.onFailed(errorCode);
                    }
                    break;
                //读卡结果回调
                case 30000003:
                    if (resultListener != null && !ReaderState.stopped) {
                        VeltefenResult result = (VeltefenResult) msg.obj;
                        // The stored request id is written only when one is held; otherwise the
                        // result keeps its own id.
                        if (result != null && !TextUtils.isEmpty(ReaderState.reqId)) {
                            result.setReqId(ReaderState.reqId);
                        }
                        // Identity parsing runs only when the data starts with this prefix, in
                        // either upper or lower case.
                        if (result != null && !TextUtils.isEmpty(result.getData()) && (result.getData().startsWith("AAAAAA9669050800009001000400") || result.getData().startsWith("aaaaaa9669050800009001000400"))) {
                            // A doubled prefix is collapsed before parsing; replace works on each
                            // non-overlapping doubled run, so two back-to-back copies become one.
                            if (result.getData().startsWith("AAAAAA9669050800009001000400AAAAAA9669050800009001000400")) {
                                String newData = result.getData().replace("AAAAAA9669050800009001000400AAAAAA9669050800009001000400", "AAAAAA9669050800009001000400");
                                result.setData(newData);
                            }
                            result.setIdentity(IdentityParser.parse(result.getData()));
                        }
                        EidLogger.log("读卡成功，reqId:" + result);
                        // A null result still reaches onSuccess as null.
                        resultListener.onSuccess(result);
                    }
                    break;
                case 90000009:
                    if (resultListener != null && !ReaderState.stopped) {
                        int errorCode = msg.arg1;
                        EidLogger.log("读卡失败，错误码:" + errorCode);
                        resultListener.onFailed(errorCode);
                    }
                    break;
                case 50000005:
                    if (resultListener != null && !ReaderState.stopped) {
                        String packetData = null;
                        String reqId = null;
                        String json = (String) msg.obj;
                        EidLogger.log("读卡成功，json:" + json);
                        // If the JSON does not parse, both values stay null and onSuccess still
                        // fires with a result holding nulls.
                        try {
                            JSONObject jsonObject = new JSONObject(json);
                            reqId = (String) jsonObject.opt("reqID");
                            packetData = (String) jsonObject.opt("packetData");
                        } catch (JSONException e) {
                            EidLogger.log("GET_SIGNPACKET_DATA JSONException" + e.getMessage());
                        }
                        resultListener.onSuccess(new VeltefenResult(reqId, packetData));
                    }
                    break;
            }
        }
    };

    /**
     * The checks run in a fixed order: context, ip, port in 1 to 65535, sn not empty, then sn
     * length 20 or 7. The first failure posts onInitFailed with its code and ends the call. For
     * example, a valid ip with port 0 gives -53010. A null context does not record its code in
     * ReaderState.errorCode, unlike the other failures.
     */
    public void init(Context context, final String sn, String ip, int port, int appAlgId, OnEidInitListener listener) {
        ReaderState.stopped = false;
        if (listener == null && resultListener == null) {
            Log.e("veltefen", "error:回调不能为空");
        }
        if (listener != null) {
            this.initListener = listener;
        }
        if (context == null) {
            onInitFailed(-53007);
            return;
        }
        ReaderState.context = context;
        // "".endsWith(ip) is true only when ip is empty, so this branch covers a null or empty ip.
        if (ip == null || "".endsWith(ip)) {
            ReaderState.errorCode = -53009;
            onInitFailed(-53009);
        } else if (port > 0 && port <= 65535) {
            if (TextUtils.isEmpty(sn)) {
                ReaderState.errorCode = -13001;
                onInitFailed(-13001);
            } else if (sn.length() == 20 || sn.length() == 7) {
                ReaderState.errorCode = 0;
                EidLogger.log("初始化ip:" + ip + ",length:" + ip.length());

                // useEse records whether appAlgId matches ReaderState.expectedType.
                if (appAlgId == ReaderState.expectedType) {
                    ReaderState.useEse = true;
                } else {
                    ReaderState.useEse = false;
                }
                // A literal IP address completes init at once. Any other value leaves
                // ReaderState.ip unset here, starts ConnectThread with it, and this method posts
                // no init result.
                if (InputValidator.isValidIp(ip)) {
                    ReaderState.ip = ip;
                    ReaderState.sn = sn;
                    ReaderState.port = port;
                    ReaderState.type = appAlgId;
                    onInitSuccess();
                } else {
                    ReaderState.sn = sn;
                    ReaderState.port = port;
                    ReaderState.type = appAlgId;
                    new ConnectThread(ip).start();
                }
            } else {
                ReaderState.errorCode = -13003;
                onInitFailed(-13003);
            }
        } else {
            ReaderState.errorCode = -53010;
            onInitFailed(-53010);
        }
    }

    public void setResultListener(OnGetResultListener resultListener) {
        // This is an identity comparison, so setting the same listener again does nothing.
        if (resultListener != this.resultListener) {
            this.resultListener = resultListener;
        }
    }

    /**
     * After a stop this returns quietly; otherwise the handler calls onStart on the main thread.
     */
    public void startRead() {
        EidLogger.log("~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~开始读卡~~~~~~~~~~~~~~~~~~~~~~~~~~~~~");
        if (ReaderState.stopped) {
            return;
        }
        handler.sendEmptyMessage(10000001);
    }

    public void onReadSuccess(VeltefenResult result) {
        if (ReaderState.stopped) {
            return;
        }
        // For data with this prefix, the first 20 characters are dropped and the rest is
        // hex-decoded. The bytes become a String in the platform default charset.
        if (result != null && (!TextUtils.isEmpty(result.getData())) && result.getData().startsWith("41414141414141454444")) {
            byte[] identityData = HexUtil.decodeHex(result.getData().substring(20));
            String finalData = new String(identityData);
            result.setData(finalData);
        }
        // NFC is closed and the reading flag cleared before the message is posted, so the session
        // ends even when no listener is attached.
        NfcConnection.getInstance().closeNfc();
        ReaderState.reading = false;
        EidLogger.log("~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~读卡成功~~~~~~~~~~~~~~~~~~~~~~~~~~~~~");
        Message message = new Message();
        message.what = 30000003;
        message.obj = result;
        handler.sendMessage(message);
    }

    public void onReadFailed(int errorCode) {
        if (ReaderState.stopped) {
            return;
        }
        EidLogger.log("~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~读卡失败~~~~~~~~~~~~~~~~~~~~~~~~~~~~~" + "错误码:" + errorCode);
        // Failures close NFC and clear the reading flag in the same way as success.
        NfcConnection.getInstance().closeNfc();
        ReaderState.reading = false;
        Message message = new Message();
        message.what = 90000009;
        message.arg1 = errorCode;
        handler.sendMessage(message);
    }

    /**
     * Init results are not blocked by the stopped flag, unlike read results.
     */
    public void onInitSuccess() {
        handler.sendEmptyMessage(20000000);
    }

    public void onInitFailed(int errorCode) {
        Message msg = new Message();
        msg.what = 21111111;
        msg.arg1 = errorCode;
        handler.sendMessage(msg);
    }

    /**
     * Both values are packed as JSON for the handler case that unpacks them. Any exception from
     * put or flush is only logged, and the message is still sent.
     */
    public void notifySignSuccess(String reqID, String packetData) {
        if (ReaderState.stopped) {
            return;
        }
        EidLogger.log("~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~eID-signpacket-data~~~~~~~~~~~~~~~~~~~~~~~~~~~~~    ");
        ReaderState.reading = false;
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("reqID", reqID);
            jsonObject.put("packetData", packetData);
            ApduSender.getInstance().flush();
        } catch (Exception e) {
            EidLogger.log("onSignSuccess:" + e.getMessage());
        }
        Message msg = new Message();
        msg.what = 50000005;
        msg.obj = jsonObject.toString();
        handler.sendMessage(msg);
    }
}
