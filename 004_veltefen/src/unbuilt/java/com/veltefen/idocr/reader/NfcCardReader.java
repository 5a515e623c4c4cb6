/*
 * Reads an identity card over NFC on a background thread and reports the outcome through the base
 * reader's success and failure handlers. startRead checks the callback and read mode, stores them
 * with the other settings in the static ReaderConfig fields, and launches readCardLoop. The loop
 * checks the connection, gets a request id, and reads either through the native JNI reader or
 * through IsoDepReader. It then closes the connection and repeats while the read returns 0 and
 * fewer than readCount attempts have been made.
 */
package com.veltefen.idocr.reader;

import android.text.TextUtils;

import com.veltefen.idocr.sdk.bean.VeltefenResult;
import com.veltefen.idocr.sdk.listener.VelteFenReadCardCallBack;
import com.veltefen.jni.EIDReadCardJNI;

/**
 * 读取实体卡
 */
public class NfcCardReader extends BaseCardReader {
    public static NfcCardReader instance= null;

    /**
     * The instance is created once under the class lock; the outer null check skips locking on
     * later calls.
     */
    public static NfcCardReader getInstance() {
        if (instance == null) {
            synchronized (NfcCardReader.class) {
                if (instance == null) {
                    instance = new NfcCardReader();
                }
            }
        }
        return instance;
    }

    /**
     * The formatted key is stored globally in ReaderConfig.btKey and is passed only to the JNI
     * read path below.
     */
    public void readCardWithKey(int oldvertion, VelteFenReadCardCallBack back,String key) {
        ReaderConfig.btKey = HexUtil.formatKey(key);
        startRead(oldvertion, back);
    }

    public void readCardLoop() {
        EidLogger.log("~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~读卡开始~~~~~~~~~~~~~~~~~~~~~~~~~~~~~ip:"+ ReaderConfig.ip);
        // The read runs on a new thread, so startRead returns at once and results arrive later
        // through onReadSuccess or onReadFailed.
        Thread readThread = new Thread(new Runnable() {
            @Override
            public void run() {
                VeltefenResult result = null;
                int flag = 0;
                int readnum = 0;
                do {
                    try {
                        // Any nonzero connection check closes NFC and the sender and ends the
                        // loop, and that value becomes the reported outcome.
                        flag = ApduSender.getInstance().checkConnection();
                        if (flag != 0) {
                            NfcConnection.getInstance().closeNfc();
                            ApduSender.getInstance().close();
                            break;
                        }
                        EidLogger.log("tcpflag    " + flag);
                        long beginTime = System.currentTimeMillis();
                        // Each attempt takes a fresh request id; an empty one stops the loop with
                        // -13004.
                        ReaderConfig.reqId = DeviceIdHelper.splitReqId();
                        if (TextUtils.isEmpty(ReaderConfig.reqId)) {
                            flag = -13004;
                            break;
                        }
                        result = new VeltefenResult(ReaderConfig.reqId);

                        // Mode 1 or the forceJniRead setting uses the native reader, which fills
                        // result; mode 2 uses ISO-DEP with a select string.
                        if (ReaderConfig.readType == 1 || ReaderConfig.forceJniRead) {
                            flag = EIDReadCardJNI.getInstance().readCardJNI(ReaderConfig.serverHost, ReaderConfig.appId,
                                    ReaderConfig.reqId, ReaderConfig.readLength,
                                    beginTime, ReaderConfig.port, 1, ReaderConfig.envType, ReaderConfig.envIdCode
                                    , ReaderConfig.channelType, ReaderConfig.btKey, ReaderConfig.getDataFromSdk ? 1 : 0,
                                    ReaderConfig.getDeviceId(), ReaderConfig.extraParam, result);
                            String last = ApduSender.getInstance().finishRead(flag, "0");
                            EidLogger.log("  while last  " + last);
                        } else {
                            // The appId is extended to 32 characters with padding for the
                            // remainder, e.g. a 20-character appId gets padding(12).
                            String select = ReaderConfig.appId + HexUtil.padding(32 - ReaderConfig.appId.length());
                            flag = IsoDepReader.getInstance().doRead(ReaderConfig.serverHost, ReaderConfig.reqId, select, beginTime);
                            String last = ApduSender.getInstance().finishRead(flag, "2");
                            EidLogger.log("  while last  " + last);
                        }
                        readnum++;
                        ApduSender.getInstance().close();
                        EidLogger.log("  while 2 flag  " + flag + "  readnum  " + readnum);
                    } catch (Exception e) {
                        EidLogger.log("readCard:" + e.getMessage());
                        // reported as -1 below, once the connection is closed
                        flag = -1;
                        break;
                    }
                // 仅在返回 0 时重试
                } while (readnum < ReaderConfig.readCount && flag == 0);

                // Only a positive flag counts as success. Zero after the last allowed attempt and
                // negative codes both fail, e.g. readCount 3 with three zero returns calls
                // onReadFailed(0).
                if (flag > 0) {
                    EidLogger.log("readCard success" + flag);
                    onReadSuccess(result);
                } else {
                    EidLogger.log("readCard failed" + flag);
                    onReadFailed(flag);
                }
                // Cleanup runs after either outcome; close errors are only logged.
                try {
                    NfcConnection.getInstance().closeNfc();// 操作完要关闭nfc
                    ApduSender.getInstance().close();
                } catch (Exception e) {
                    EidLogger.log("closeNFC:" + e.getMessage());
                }
                // Clearing reading lets a later startRead begin a new read.
                ReaderConfig.reading = false;
            }
        });
        readThread.start();
    }

    /**
     * The callback is stored before validation. A null callback fails with -53020 and a mode other
     * than 1 or 2 fails with -13009.
     */
    public void startRead(int oldvertion, final VelteFenReadCardCallBack nfcCb) {
        ReaderConfig.released = false;
        ReaderConfig.readCardCallBack = nfcCb;
        ReaderConfig.readCancelled = false;
        try {
            if (null == nfcCb) {
                onReadFailed(-53020);
                return;
            }
            if (oldvertion != 1 && oldvertion != 2) {
                onReadFailed(-13009);
                return;
            }
            // If a read is already in progress, the call returns without any callback.
            if (!ReaderConfig.reading) {//不要重复调用
                ReaderConfig.readType = oldvertion;
                prepareRead();
                EidLogger.log("    NfcReadCard  mreqid  " + ReaderConfig.readLength);
                ReaderConfig.readStartTime = System.currentTimeMillis();
                getInstance().readCardLoop();
            }
        } catch (SecurityException e) {
            EidLogger.log(" SecurityException : " + e.toString());
            onReadFailed(-13002);
        } catch (Exception e) {
            EidLogger.log(" Exception : " + e.toString());
            onReadFailed(-13002);
        }
    }
}
