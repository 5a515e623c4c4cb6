/*
 * Reads an identity card for the caller and reports the outcome through inherited onStart,
 * onSuccess and onFailed hooks. Every entry point goes through readCardChecked. That method resets
 * shared SdkConfig state and validates the callback and type. It then starts either a background
 * retry loop or an online session read that exchanges APDU batches with the card through the
 * callback. All methods share mutable static SdkConfig fields, so the read in progress is driven
 * by whatever those fields hold when the thread runs.
 */
package com.veltefen.idocr.comm;

import android.text.TextUtils;

import com.veltefen.idocr.sdk.bean.VeltefenResult;
import com.veltefen.idocr.sdk.bean.IdentityBean;
import com.veltefen.idocr.sdk.listener.VelteFenReadCardCallBack;
import com.veltefen.jni.EIDReadCardJNI;

public class EidCardReader extends BaseSignTask{

    /**
     * Lazily created singleton, reached through getInstance.
     */
    public static EidCardReader instance;

    /**
     * Double-checked creation under the class lock, so concurrent first calls build only one
     * reader.
     */
    public static EidCardReader getInstance() {
        if (instance == null) {
            synchronized (EidCardReader.class) {
                if (instance == null) {
                    instance = new EidCardReader();
                }
            }
        }
        return instance;
    }

    /**
     * Stores the key, padded by padTo20, as the device tag used by the native read, then runs a
     * normal read with no session id.
     */
    public void readCardWithKey(int type, VelteFenReadCardCallBack callBack, String key) {
        SdkConfig.deviceTag = HexUtils.padTo20(key);
        readCard(type, callBack);
    }

    /**
     * Runs on a new thread. The loop repeats while flag stays zero or negative, so a positive
     * result ends it. Every exit path reaches exactly one of onSuccess or onFailed.
     */
    public void startReadLoop() {

        LogUtil.log("~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~读卡开始~~~~~~~~~~~~~~~~~~~~~~~~~~~~~" + "ip:" + SdkConfig.serverIp, LogUtil.levelInfo);

        new Thread(new Runnable() {
            @Override
            public void run() {
                int flag = 0;
                int readCount = 0;
                VeltefenResult error = null;
                //启动读卡
                while (flag <= 0) {
                    // A set saveImage flag aborts before any work. flag is still 0 here, so this
                    // is reported as failure 0.
                    if(SdkConfig.saveImage){
                        break;
                    }
                    try {
                        onStart();
                        // A nonzero connect result is reported directly as the read outcome.
                        int connectResult = TcpManager.getInstance().connect2();

                        if (connectResult != 0) {
                            flag = connectResult;
                            break;
                        }
                        long sn = System.currentTimeMillis();

                        LogUtil.log("data_mimeiN time :" + sn, LogUtil.levelInfo);
                        // A request id is required by both read paths, and an empty one fails with
                        // -13002.
                        SdkConfig.requestId = IdGenerator.parseReqId();
                        if (TextUtils.isEmpty(SdkConfig.requestId)) {
                            flag = -13002;
                            break;
                        }
                        LogUtil.log("data_reqid" + SdkConfig.requestId, LogUtil.levelInfo);
                        LogUtil.log("data_mimei" + SdkConfig.sessionId, LogUtil.levelInfo);
                        VeltefenResult handreture = new VeltefenResult(SdkConfig.requestId);
                        // Type 1 (stored in timeoutSecs by readCardChecked) or useDefaultLength
                        // selects the native read. Otherwise the read goes through
                        // CardRequestClient.
                        if (SdkConfig.timeoutSecs == 1 || SdkConfig.useDefaultLength) {
                            LogUtil.log("data_mimeiN" + SdkConfig.requestId, LogUtil.levelInfo);
                            flag = EIDReadCardJNI.getInstance().readCardJNI(
                                    SdkConfig.deviceInfo,
                                    SdkConfig.sessionId,
                                    SdkConfig.requestId,
                                    SdkConfig.bufferSize,
                                    sn,
                                    SdkConfig.stateCode,
                                    1,
                                    SdkConfig.sequenceNo,
                                    SdkConfig.deviceTime,
                                    SdkConfig.currentChannel,
                                    SdkConfig.deviceTag,
                                    (SdkConfig.photoMode ? 1 : 0),
                                    SdkConfig.getHashedDeviceId(),
                                    SdkConfig.bizCode,
                                    handreture,
                                    SdkConfig.readPhotoFlag ? 1 : 0,
                                    0,
                                    SdkConfig.testMode ? 1 : 0);
                            LogUtil.log(" flag= " + flag, LogUtil.levelDebug);
                            error = handreture;
                            // readCount is only advanced on this path, and the running count is
                            // also published as SdkConfig.errorCode.
                            SdkConfig.errorCode = ++readCount;

                            LogUtil.log("  sendSD  mreqid = " + SdkConfig.requestId, LogUtil.levelDebug);
                            // The result is sent to the server for every flag except -93003. The
                            // connection is closed either way.
                            if (flag != -93003) {
                                String strsend = TcpManager.getInstance().sendRequest(flag, "0");
                                LogUtil.log("  while last  " + strsend, LogUtil.levelDebug);
                            }
                            TcpManager.getInstance().close();
                        } else {
                            // Pads the session id toward 32 characters; for example, a
                            // 20-character id passes 12 to fabPadding.
                            String strSourcedata = SdkConfig.sessionId + HexUtils.fabPadding(32 - SdkConfig.sessionId.length());
                            flag = CardRequestClient.getInstance().readCard(SdkConfig.deviceInfo, SdkConfig.requestId, strSourcedata, sn);


                            LogUtil.log("  while last  " + flag + "==", LogUtil.levelDebug);
                            // The result is sent with tag "2" here, versus "0" on the native path.
                            String strsend = TcpManager.getInstance().sendRequest(flag, "2");
                            LogUtil.log("  while last  " + strsend + "==", LogUtil.levelDebug);
                            // In photo mode with a record available, the decoded identity is
                            // attached to the result. Otherwise the bare result carrying the
                            // request id is reported.
                            if (SdkConfig.photoMode && CardRequestClient.getInstance().getIdentityRecord() != null) {
                                IdentityRecord identity = CardRequestClient.getInstance().getIdentityRecord();
                                error = fillIdentityOf(EidCardReader.this,identity, handreture);
                            } else {
                                error = handreture;
                            }
                        }

                        LogUtil.log("  while 2 flag  " + flag + "  readnum  " + readCount, LogUtil.levelDebug);
                        LogUtil.log(" ParamsManager.readCount: " + SdkConfig.retryTimes, LogUtil.levelDebug);
                        // The loop stops once retries are used up or type 2 was requested (a
                        // single attempt). It also stops when the flag is not one of the codes
                        // isContinuableError accepts. Example: type 1, retryTimes 3, flag -91005
                        // twice will try a third time and then stop.
                        if (readCount >= SdkConfig.retryTimes || SdkConfig.timeoutSecs == 2 || !checkContinuable(EidCardReader.this,flag)) {
                            LogUtil.log(" ParamsManager.!whiteCode(readnum): " + !checkContinuable(EidCardReader.this,flag), LogUtil.levelDebug);
                            break;
                        }
                    } catch (Exception e) {
                        // any failure ends reading; -93003 is reported as is, everything else as -1
                        if (flag != -93003) {
                            flag = -1;
                        }
                        break;
                    }
                }

                // Only a positive flag counts as success. Zero and negative values, including
                // abort and connect results, go to onFailed.
                if (flag > 0) {
                    LogUtil.log("readCard success" + flag, LogUtil.levelInfo);
                    onSuccess(error);
                } else {
                    LogUtil.log("readCard failed" + flag, LogUtil.levelInfo);
                    onFailed(flag);
                }

            }
        }).start();


    }

    /**
     * Empty session id, so readCardChecked chooses the local retry loop.
     */
    public void readCard(int type, VelteFenReadCardCallBack callBack) {
        readCardChecked("", type, callBack);
    }

    /**
     * A non-empty sid makes readCardChecked use the online session read instead of the loop.
     */
    public void readCardWithSession(String sid, int type, VelteFenReadCardCallBack callBack) {
        readCardChecked(sid, type, callBack);
    }

    /**
     * Splits the comma-separated hex commands and sends each to the card through the callback.
     * Each command gets one retry if the first attempt throws. The hex responses are concatenated
     * in order with no separator, so "00A4,00B0" returns response1 followed directly by response2.
     */
    public String transceiveApdus(String separatedApdus, VelteFenReadCardCallBack callBack) {
        StringBuilder builder = new StringBuilder();
        String[] split = separatedApdus.split(",");
        for(int i=0;i<split.length;i++){
            String transceiveTypeB = null;
            try {
                transceiveTypeB = HexUtils.bytesToHex(callBack.transceiveTypeB(HexUtils.hexToBytes(split[i])));
            } catch (Exception e) {
                try {
                    transceiveTypeB = HexUtils.bytesToHex(callBack.transceiveTypeB(HexUtils.hexToBytes(split[i])));
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }
            builder.append(transceiveTypeB);
        }
        return builder.toString();
    }

    /**
     * Clears the shared flags of any earlier read before validating. The callback is stored in
     * SdkConfig before the null check.
     */
    public final void readCardChecked(String sid,int type, VelteFenReadCardCallBack callBack) {
        SdkConfig.saveImage = false;
        SdkConfig.readCardCallback = callBack;
        SdkConfig.autoClose = false;
        SdkConfig.debugDump = false;
        SdkConfig.scanMode = 0;
        SdkConfig.lastError = 0;
        try {
            // A null callback fails with -13008.
            if (callBack == null) {
                onFailed(-13008);
                return;
            }

            // Only types 1 and 2 are accepted, and anything else fails with -13009. A valid type
            // is kept in timeoutSecs, which later picks the read path and the retry behaviour.
            if (type == 1 || type == 2) {
                if (SdkConfig.isStateValid()) {
                    SdkConfig.timeoutSecs = type;
                    SdkConfig.startTime = System.currentTimeMillis();
                    if(TextUtils.isEmpty(sid)){
                        startReadLoop();
                    }else {
                        readCardOnline(sid, callBack);
                    }
                } else {
                    // When the shared state is invalid, its netStatus value is reported as the
                    // failure code.
                    onFailed(SdkConfig.netStatus);
                }
                return;
            }
            onFailed(-13009);
        } catch (Exception e) {
            // Any exception while starting the read is reported as -13003 and logged.
            onFailed(-13003);
            LogUtil.logException(e);
        }
    }

    /**
     * Runs the read as a server-driven command exchange. The sender asks for APDUs through
     * transceive and finishes with exactly one of the other callbacks.
     */
    public final void readCardOnline(String sid,VelteFenReadCardCallBack callBack) {
        LogUtil.log("~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~读卡开始~~~~~~~~~~~~~~~~~~~~~~~~~~~~~" + "ip:" + SdkConfig.serverIp, LogUtil.levelInfo);
        LogUtil.log("sn:" + BuildIdProvider.generateRequestId(), LogUtil.levelInfo);
        CardRequestSender.getInstance().requestReadCard(sid, BuildIdProvider.generateRequestId(), new CommandCallback() {
            @Override
            public void onComplete(String sourceData) {
                // The returned source data is wrapped as the result; no identity fields are filled
                // on this path.
                VeltefenResult error = new VeltefenResult(sourceData);
                onSuccess(error);
            }

            @Override
            public String transceive(String orgCmd) {
                return transceiveApdus(orgCmd,callBack);
            }

            @Override
            public void onError(String errorMsg) {
                // A message starting with "F" has every F character removed, and the rest is
                // decoded from hex into text using the platform charset. For example, "F4142"
                // becomes "4142" and then "AB".
                if(errorMsg.startsWith("F")){
                    errorMsg = errorMsg.replaceAll("F","");
                    byte[] bytes = HexUtils.hexToBytes(errorMsg);
                    errorMsg = new String(bytes);
                }
                onFailed(-1,errorMsg);
            }

            @Override
            public void onFailure() {
                // A transport failure is reported as -22003 with no message.
                onFailed(-22003);
            }
        });
    }

    /**
     * Static entry to fillIdentity on the given reader, used from the anonymous thread.
     */
    public static VeltefenResult fillIdentityOf(EidCardReader instance, IdentityRecord identity, VeltefenResult error) {
        return instance.fillIdentity(identity, error);
    }

    /**
     * Static entry to isContinuableError on the given reader.
     */
    public static boolean checkContinuable(EidCardReader instance, int flag) {
        return instance.isContinuableError(flag);
    }

    /**
     * Copies the decoded record into a new IdentityBean with fixed classify "2" and idType "01",
     * and attaches it to the passed result. The same object is returned.
     */
    public final VeltefenResult fillIdentity(IdentityRecord rec, VeltefenResult info) {
        IdentityBean idInfo = new IdentityBean();
        idInfo.setAddress(rec.address);

        idInfo.setBeginTime(rec.beginTime);
        idInfo.setBirthDate(rec.birthDate);
        idInfo.setClassify("2");
        idInfo.setEndTime(rec.endTime);
        idInfo.setIdnum(rec.idNum);
        idInfo.setIdType("01");
        idInfo.setName(rec.name);

        // nation must be a decimal string, because Integer.parseInt throws on anything else. That
        // exception propagates into the read loop's catch.
        idInfo.setNation(NationCodes.nameOf(Integer.parseInt(rec.nation)));

        // After trimming, a sex code of "1" maps to the male label and every other value maps to
        // the female label.
        if (rec.sex.trim().equals("1")) {
            idInfo.setSex("男");
        } else {
            idInfo.setSex("女");
        }

        idInfo.setSigningOrganization(rec.signingOrganization);
        // The picture is stored as hex in the record and converted to raw bytes.
        idInfo.setPicture(HexUtils.hexToBytes(rec.picture));
        info.setIdentity(idInfo);
        return info;
    }

    /**
     * Returns true only for the ten listed codes, which lets the read loop retry. Any other value
     * returns false, including positive success values.
     */
    public final boolean isContinuableError(int flag) {
        if (flag != -1 &&  flag != -93001 && flag != -91005 && flag != -22003 && flag != -35001 && flag != -91001 && flag != -91006 && flag != -91007  && flag != -52001 && flag != -93003 ) {
            return false;
        }
        return true;
    }
}
