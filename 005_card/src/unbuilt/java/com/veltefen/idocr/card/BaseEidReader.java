/*
 * Shared base for the eID reader. init validates connection settings and stores them in the static
 * ReadState, then either reports success at once or starts a ConnectThread. Read, sign and failure
 * reports, plus the start and APDU triggers, are posted as Message codes to a main-looper Handler,
 * which calls the result or init listener. Every read-side report and handler case is skipped
 * while ReadState.isReading is true. Each result case clears ReadState.tagAddress, so a tag
 * substitution applies to one result only.
 */
package com.veltefen.idocr.card;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.veltefen.idocr.sdk.VelteFenSE;
import com.veltefen.idocr.sdk.bean.VeltefenResult;
import com.veltefen.idocr.sdk.listener.OnEidInitListener;
import com.veltefen.idocr.sdk.listener.OnGetResultListener;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseEidReader implements VelteFenSE {

    /**
     * Kept across init calls: passing a null listener to init leaves the previous one in place,
     * and nothing here clears it.
     */
    public OnEidInitListener initListener;
    /**
     * Set only through setResultListener; every read-side handler case does nothing while it is
     * null, so reports delivered before it is set are dropped.
     */
    public OnGetResultListener resultListener;

    /**
     * 初始化
     *
     * @param context      上下文
     * @param appId        分配的ID
     * @param port         端口
     * @param initListener 初始化回调
     */
    public void init(Context context, String appId, String ipOrCardNumber, int port, int verifyType, OnEidInitListener initListener) {
        // The reading flag is reset before any validation, so it is cleared even when init then
        // fails.
        ReadState.isReading = false;
        if (initListener != null) {
            this.initListener = initListener;
        }
        // A null context is reported before any state is stored and, unlike the later checks,
        // leaves lastErrorCode unchanged.
        if (context == null) {
            reportInitFailed(-53007);
            return;
        }
        ReadState.appContext = context;

        // "".endsWith(x) is true only when x is empty, so this rejects null or empty input. Checks
        // run in order and only the first failure is reported: an empty address with an empty
        // appId yields -53009.
        if (ipOrCardNumber == null || "".endsWith(ipOrCardNumber)) {
            ReadState.lastErrorCode = -53009;
            reportInitFailed(-53009);
        } else if (port <= 0 || port > 65535) {
            ReadState.lastErrorCode = -53010;
            reportInitFailed(-53010);
        } else if (TextUtils.isEmpty(appId)) {
            ReadState.lastErrorCode = -13001;
            reportInitFailed(-13001);
        } else if (appId.length() != 20 && appId.length() != 7) {
            ReadState.lastErrorCode = -13003;
            reportInitFailed(-13003);
        } else {
            ReadState.lastErrorCode = 0;
            EidLogger.log("初始化ip:" + ipOrCardNumber + ",length:" + ipOrCardNumber.length(), EidLogger.counter);

            if (verifyType == ReadState.defaultKeyType) {
                ReadState.isFixedLength = true;
            } else {
                ReadState.isFixedLength = false;
            }

            // An IP address is stored as the server and success is reported at once. Any other
            // value is kept as a card number and handed to a ConnectThread, and this method posts
            // no init result for that branch.
            if (InputValidator.isIpAddress(ipOrCardNumber)) {
                ReadState.serverIp = ipOrCardNumber;
                ReadState.appId = appId;
                ReadState.serverPort = port;
                ReadState.cipherKeyType = verifyType;
                reportInitSuccess();
            } else {
                ReadState.appId = appId;
                ReadState.serverPort = port;
                ReadState.cardNumber = ipOrCardNumber;
                ReadState.cipherKeyType = verifyType;
                ConnectThread connectThread = new ConnectThread(ipOrCardNumber);
                connectThread.start();
            }
        }
    }

    /**
     * 设置读卡结果监听器
     *
     * @param readerListener 结果回调
     */
    public void setResultListener(OnGetResultListener readerListener) {
        // This is a reference comparison; passing null clears the listener.
        if (readerListener != resultListener) {
            this.resultListener = readerListener;
        }
    }

    public void startRead() {
        EidLogger.log("~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~开始读卡~~~~~~~~~~~~~~~~~~~~~~~~~~~~~", EidLogger.counter);
        // Nothing is posted while a read is in progress. The handler checks isReading again on
        // delivery, because it can change in between.
        if (ReadState.isReading) {
            return;
        }
        handler.sendEmptyMessage(10000001);
    }

    public void executeApdu() {
        EidLogger.log("~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~指令执行~~~~~~~~~~~~~~~~~~~~~~~~~~~~~", EidLogger.counter);
        if (ReadState.isReading) {
            return;
        }
        handler.sendEmptyMessage(10000002);
    }

    /**
     * Bound to the main looper, so listener callbacks run on the main thread whichever thread
     * posted. Each message code pairs a report method with one case, and unknown codes are
     * ignored.
     */
    public final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 10000001: {
                    if (resultListener != null && !ReadState.isReading) {
                        EidLogger.log("读卡开始", EidLogger.counter);
                        resultListener.onStart();
                    }
                    break;
                }
                case 30000003: {
                    if (resultListener != null && !ReadState.isReading) {
                        VeltefenResult veltefenResult = (VeltefenResult) msg.obj;
                        if (!TextUtils.isEmpty(ReadState.cardIdentity)) {
                            // 用标签地址替换第18、19位
                            if (ReadState.saveTagEnabled && !TextUtils.isEmpty(ReadState.tagAddress) && ReadState.cardIdentity.length() == 40) {
                                // Worked example: with a 40-character identity and a 2-character
                                // tag, indexes 18 and 19 are replaced and the length stays 40; a
                                // longer tag makes the identity longer.
                                ReadState.cardIdentity = ReadState.cardIdentity.substring(0, 18) + ReadState.tagAddress
                                        + ReadState.cardIdentity.substring(0 + 20);
                            }
                            veltefenResult.setReqId(ReadState.cardIdentity);
                        }
                        // With verification on, data is parsed only when it starts with the fixed
                        // prefix in upper or lower case. A doubled prefix is collapsed first, and
                        // String.replace collapses every doubled occurrence, not only the leading
                        // one.
                        if (ReadState.isVerifyEnabled && !TextUtils.isEmpty(veltefenResult.getData()) && (veltefenResult.getData().startsWith("AAAAAA9669050800009001000400")
                                || veltefenResult.getData().startsWith("aaaaaa9669050800009001000400"))) {
                            if (veltefenResult.getData().startsWith("AAAAAA9669050800009001000400AAAAAA9669050800009001000400")) {
                                veltefenResult.setData(veltefenResult.getData().replace("AAAAAA9669050800009001000400AAAAAA9669050800009001000400",
                                        "AAAAAA9669050800009001000400"));
                            }
                            veltefenResult.setIdentity(IdentityParser.parseIdentity(veltefenResult.getData()));
                        } else if ((!ReadState.isVerifyEnabled && !TextUtils.isEmpty(veltefenResult.getData()) && veltefenResult.getData().length() == 512)
                                || (!ReadState.isVerifyEnabled && !TextUtils.isEmpty(veltefenResult.getData()) && veltefenResult.getData().length() == 514)) {
                            // With verification off, only data of exactly 512 or 514 characters is
                            // parsed; other data is delivered without an identity.
                            veltefenResult.setIdentity(IdentityParser.parseIdentity(veltefenResult.getData()));
                        }
                        EidLogger.log("读卡成功，reqId:" + veltefenResult.getReqId(), EidLogger.counter);
                        ReadState.startTime = System.currentTimeMillis();
                        ReadState.tagAddress = null;
                        resultListener.onSuccess(veltefenResult);
                    }
                    break;
                }
                case 50000005: {
                    if (resultListener != null && !ReadState.isReading) {
                        String json = (String) msg.obj;
                        EidLogger.log("读卡成功，json:" + json, EidLogger.counter);
                        String reqId = null;
                        String data = null;
                        try {
                            JSONObject jsonObject = new JSONObject(json);
                            // A missing key throws JSONException, which is only logged, and the
                            // result is still delivered. For example, reqID present but no
                            // packetData gives a result with null data.
                            reqId = (String) jsonObject.get("reqID");
                            data = (String) jsonObject.get("packetData");
                        } catch (JSONException e) {
                            EidLogger.logException(e);
                        }
                        ReadState.tagAddress = null;
                        VeltefenResult veltefenResult = new VeltefenResult(reqId, data);
                        resultListener.onSuccess(veltefenResult);
                    }
                    break;
                }
                case 90000009: {
                    if (resultListener != null && !ReadState.isReading) {
                        int errorCode = msg.arg1;
                        EidLogger.log("读卡失败，错误码:" + errorCode, EidLogger.counter);
                        ReadState.tagAddress = null;
                        resultListener.onFailed(errorCode, ReaderErrors.getErrorMessage(errorCode));
                    }
                    break;
                }
                case 10000002: {
                    if (resultListener != null && !ReadState.isReading) {
                        EidLogger.log("指令执行", EidLogger.counter);
                        resultListener.onApdu();
                    }
                    break;
                }
                // The init cases ignore isReading, unlike the read-side cases.
                case 20000000: {
                    if (initListener != null) {
                        initListener.onSuccess();
                    }
                    break;
                }
                case 21111111: {
                    if (initListener != null) {
                        int errorCode = msg.arg1;
                        EidLogger.log("初始化失败，错误码:" + errorCode, EidLogger.counter);
                        initListener.onFailed(errorCode);
                    }
                    break;
                }
            }
        }
    };

    public void reportReadSuccess(VeltefenResult result) {
        if (ReadState.isReading) {
            return;
        }
        // 带此前缀的数据去掉前缀后按十六进制解码
        if (result != null && !TextUtils.isEmpty(result.getData()) && result.getData().startsWith("41414141414141454444")) {
            // substring(20) drops exactly the 20-character marker, and the decoded bytes become a
            // String in the platform default charset.
            result.setData(new String(StringUtils.hexToBytes(result.getData().substring(0 + 20))));
        }
        // NFC is closed and isFinished reset before posting, so the session ends even when no
        // listener receives the result.
        NfcSession.getInstance().closeNfc();
        ReadState.isFinished = false;
        EidLogger.log("~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~读卡成功~~~~~~~~~~~~~~~~~~~~~~~~~~~~~", EidLogger.counter);

        Message msg = new Message();
        msg.what = 30000003;
        msg.obj = result;
        handler.sendMessage(msg);
    }

    public void reportReadFailed(int errorCode) {
        if (ReadState.isReading) {
            return;
        }
        EidLogger.log("~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~读卡失败~~~~~~~~~~~~~~~~~~~~~~~~~~~~~错误码:" + errorCode, EidLogger.counter);
        if (errorCode == -13014) {
            // Only code -13014 discards the cached token; other failures keep it.
            ReadState.cachedToken = null;
        }
        NfcSession.getInstance().closeNfc();
        ReadState.isFinished = false;

        Message msg = new Message();
        msg.what = 90000009;
        msg.arg1 = errorCode;
        handler.sendMessage(msg);
    }

    public void reportSignSuccess(String reqID, String packetData) {
        if (ReadState.isReading) {
            return;
        }
        // Applies the same tag substitution as the read-success case, but to reqID, while the
        // 40-character check is made on cardIdentity.
        if (!TextUtils.isEmpty(reqID) && ReadState.saveTagEnabled && !TextUtils.isEmpty(ReadState.tagAddress) && ReadState.cardIdentity.length() == 40) {
            reqID = reqID.substring(0, 18) + ReadState.tagAddress + reqID.substring(0 + 20);
        }
        EidLogger.log("~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~eID签名成功~~~~~~~~~~~~~~~~~~~~~~~~~~~~~", EidLogger.counter);
        ReadState.isFinished = false;
        // Uses the reqID and packetData keys that the 50000005 case parses back.
        JSONObject resultJson = new JSONObject();
        try {
            resultJson.put("reqID", reqID);
            resultJson.put("packetData", packetData);
            // Because the socket is closed inside the try, a failure there is logged and the
            // result is still posted.
            CardStateManager.getInstance().closeSocket();
        } catch (Exception e) {
            EidLogger.logException(e);
        }
        Message msg = new Message();
        msg.what = 50000005;
        msg.obj = resultJson.toString();
        handler.sendMessage(msg);
    }

    /**
     * Init results also go through the handler, so even synchronous validation failures reach the
     * listener only after init has returned.
     */
    public void reportInitSuccess() {
        handler.sendEmptyMessage(20000000);
    }

    public void reportInitFailed(int errorCode) {
        Message msg = new Message();
        msg.what = 21111111;
        msg.arg1 = errorCode;
        handler.sendMessage(msg);
    }
}
