/*
 * Runs card reads on background threads and returns their results to CardReader. readIDCard,
 * readECCard and readTravel each start a thread, call onStart, ask ReaderConfig.jniReader for an
 * InfoBean, and then call onSuccess or onFailed. onApdu sends each hex command, either through
 * ReadStateManager or through the callback's Type A or Type B transceive, and returns the response
 * bytes. State is shared through static ReaderConfig fields such as enabled, ready, lastBizId,
 * stopped, retryTimes, sequenceNo and doubleMode. The bizId given to onSuccess (0, 1 or 2) picks
 * which parser fills the VeltefenResult.
 */
package com.veltefen.reader;

import android.annotation.SuppressLint;

import com.veltefen.idocr.comm.HexUtils;
import com.veltefen.idocr.sdk.bean.VeltefenResult;
import com.veltefen.idocr.sdk.bean.IdentityBean;
import com.veltefen.idocr.sdk.bean.InfoBean;
import com.veltefen.idocr.sdk.bean.TravelIdentityBean;
import com.veltefen.idocr.sdk.listener.IReadCard;
import com.veltefen.jni.EIDReadCardJNI;

import org.json.JSONObject;

/**
 * 读卡
 */
public class ReadCardTask implements IReadCard {
    /**
     * Shared instance, created on the first getInstance call and returned unchanged after that.
     */
    public static ReadCardTask instance;

    public static ReadCardTask getInstance() {

        if (instance == null) {
            synchronized (ReadCardTask.class) {
                instance = new ReadCardTask();
            }
        }

        return instance;
    }

    /**
     * 读卡开始
     */
    @Override
    public void onStart() {
        Logger.log("~~~~~~~~~开始读卡~~~~~~~~~~", Logger.TAG_TASK);
        // readIDCard calls this before every attempt, so a retry signals startReading again.
        CardReader.getInstance().startReading();
    }

    /**
     * 转发APDU指令并返回应答，转发失败时返回空数组
     *
     * @param hexApdu 十六进制指令
     * @return 应答数据
     */
    @Override
    @SuppressLint({"MissingPermission", "LongLogTag"})
    public byte[] onApdu(String hexApdu) {
        Logger.log("~~~~~~~~~下发指令~~~~~~~~~~cmd:" + hexApdu + "：：" + ReaderConfig.enabled, Logger.TAG_TASK);
        // CardReader is told about every command before it is sent, whatever the outcome.
        CardReader.getInstance().executeApdu();
        try {
            byte[] apduResult;
            // When enabled, the bytes go through ReadStateManager under lastBizId, and card state
            // 0 is reported only after send returns without throwing.
            if (ReaderConfig.enabled) {
                // 1 发送指令
                byte[] apduRequest = HexUtils.hexToBytes(hexApdu);
                apduResult = ReadStateManager.getInstance().send(ReaderConfig.lastBizId, apduRequest);
                reportCardState(0);
            } else {
                String bizId = ReaderConfig.lastBizId;
                // The value "IsoDep" selects Type A transceive and any other value selects Type B;
                // a null lastBizId throws here and ends in the catch below.
                if (bizId.equals("IsoDep")) {
                    // 1 发送指令
                    byte[] apduRequest = HexUtils.hexToBytes(hexApdu);
                    apduResult = ReaderConfig.callback.transceiveTypeA(apduRequest);
                } else {
                    // 1 发送指令
                    byte[] apduRequest = HexUtils.hexToBytes(hexApdu);
                    apduResult = ReaderConfig.callback.transceiveTypeB(apduRequest);
                }
            }
            return apduResult;
        } catch (Exception e) {
            reportCardState(1);
            return new byte[0];
        }
    }

    /**
     * 返回成功消息数据给业务层
     *
     * @param jsonResult JSON格式的数据
     * @param bizId      业务代号
     */
    @Override
    public void onSuccess(String jsonResult, int bizId) {
        Logger.log("~~~~~~~~~获取数据成功~~~~~~~~~~" + jsonResult, Logger.TAG_TASK);
        Logger.log("~~~~~~~~~获取数据成功~~~~~~~~~~" + ReaderConfig.debugDisabled, Logger.TAG_TASK);
        try {

            // The raw JSON is kept as data even when parsing below fails, so the caller always has
            // it.
            VeltefenResult veltefenResult = new VeltefenResult();
            veltefenResult.setData(jsonResult);

            try {
                // 0 and 1 both use the identity parser and 2 uses the passport parser; any other
                // bizId only extracts reqid.
                switch (bizId) {
                    case 0:
                        //NFC-B 身份证
                        parseIdentityResult(jsonResult, veltefenResult);
                        break;
                    case 1:
                        //IsoDep 卡
                        parseIdentityResult(jsonResult, veltefenResult);
                        break;
                    case 2:
                        //护照
                        parseTravelResult(jsonResult, veltefenResult);
                        break;
                    default:
                        veltefenResult.setReqId(new JSONObject(jsonResult).optString("reqid"));
                        break;
                }
            } catch (Exception e) {
                // Fallback chain: if parsing throws, only reqid is taken; if the text is not JSON
                // at all, the whole string becomes the reqId. For example, "abc" fails twice and
                // gives reqId "abc", and success is still notified.
                try {
                    JSONObject jsonObject = new JSONObject(jsonResult);
                    String reqId = jsonObject.optString("reqid");
                    veltefenResult.setReqId(reqId);
                } catch (Exception ex) {
                    try {
                        veltefenResult.setReqId(jsonResult);
                    } catch (Exception ee) {
                        onFailed(-1);
                        return;
                    }

                }
            }
            // Reached whenever a reqId could be set, even if the identity or travel bean was never
            // filled.
            CardReader.getInstance().notifySuccess(veltefenResult);
        } catch (Exception e) {
            //回调错误码；
            onFailed(-1);
        }
    }

    /**
     * 返回失败错误码给业务层
     */
    @Override
    public void onFailed(int bizId) {
        // The argument is forwarded as the failure code; the readers pass InfoBean codes or -93001
        // here.
        CardReader.getInstance().notifyFailureCode(bizId);
    }

    // 带错误信息的失败回调
    @Override
    public void onFailed(int code, String msg) {
        // Used when an InfoBean has flag 3, with its data field as the message.
        CardReader.getInstance().notifyFailure(code, msg);
    }

    /**
     * 读取身份证
     */
    @Override
    public void readIDCard() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {

                    // Read length 128 is set in every case except enabled false with ready true,
                    // which keeps whatever length was set before.
                    if (!ReaderConfig.enabled) {
                        if (!ReaderConfig.ready) {
                            int length = 128;
                            EIDReadCardJNI.getInstance().setReadLineth(length);
                        }
                    } else {
                        int length = 128;
                        EIDReadCardJNI.getInstance().setReadLineth(length);
                    }

                    //循环读卡
                    int loopCount = ReaderConfig.retryTimes;
                    boolean canSwitch = false;
                    // Reset before the loop and incremented before each getIdInfo call, so the
                    // first attempt uses sequence number 1.
                    ReaderConfig.sequenceNo = 0;
                    while (loopCount >= 1) {
                        // Checked before each attempt; a stop ends the thread quietly, with no
                        // callback.
                        if (ReaderConfig.stopped) {
                            return;
                        }

                        onStart();
                        ReaderConfig.sequenceNo++;
                        // canSwitch is false on the first attempt and true on every retry.
                        InfoBean infoBean = ReaderConfig.jniReader.getIdInfo(canSwitch);
                        Logger.log("~~~~~~~~~readIDCard~~~~~~~~idInfo：" + infoBean.toString(), Logger.TAG_TASK);
                        if (infoBean.getCode() == 0) {
                            Logger.log("~~~~~~~~~readIDCard~~~~~~~~上报次数：idInfo:" + infoBean.toString(), Logger.TAG_TASK);
                            onSuccess(infoBean.getData(), 0);
                            return;
                        } else {
                            Logger.log("~~~~~~~~~readIDCard：报错没有命中白名单:" + loopCount + infoBean.toString(), Logger.TAG_TASK);

                            // Example: with retryTimes 3 and code -91005 every time, attempts run
                            // at loopCount 3, 2 and 1, and the third one reports failure, so there
                            // are three attempts in all.
                            boolean needRetry = isRecoverableError(infoBean.getCode());
                            if (needRetry) {
                                // On the last allowed attempt, flag 3 forwards the data as a
                                // message along with the code; any other flag sends the code
                                // alone.
                                if (loopCount <= 1) {
                                    //最后一次报错
                                    if (infoBean.getFlag() == 3) {
                                        onFailed(infoBean.getCode(), infoBean.getData());
                                    } else {
                                        onFailed(infoBean.getCode());
                                    }
                                    return;
                                }
                                loopCount--;
                                canSwitch = true;
                                continue;
                            } else {
                                // Codes that cannot be retried are reported at once, whatever
                                // attempts remain.
                                if (infoBean.getFlag() == 3) {
                                    onFailed(infoBean.getCode(), infoBean.getData());
                                } else {
                                    onFailed(infoBean.getCode());
                                }
                            }
                            return;
                        }
                    }

                } catch (Exception e) {
                    // Any exception, including a null InfoBean reaching toString, is reported as
                    // -93001 with no retry.
                    onFailed(-93001);
                }
            }
        }).start();
    }

    @Override
    public void readECCard() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    onStart();
                    // Only one attempt is made here, with no read-length setup, no stop check and
                    // no retry; success goes to the parser under bizId 1.
                    ReaderConfig.startTime = System.currentTimeMillis();
                    InfoBean infoBean = ReaderConfig.jniReader.getEidInfo();
                    if (infoBean.getCode() == 0) {
                        onSuccess(infoBean.getData(), 1);
                    } else {
                        if (infoBean.getFlag() == 3) {
                            onFailed(infoBean.getCode(), infoBean.getData());
                        } else {
                            onFailed(infoBean.getCode());
                        }
                    }
                } catch (Exception e) {
                    onFailed(-93001);
                }
            }
        }).start();
    }

    @Override
    public void readTravel(final String passportNumber, final String birth, final String expire) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Uses the same length rule as readIDCard but with 212; there is a single
                    // attempt, and the three passport inputs are passed through unchanged.
                    if (!ReaderConfig.enabled) {
                        if (!ReaderConfig.ready) {
                            int length = 212;
                            EIDReadCardJNI.getInstance().setReadLineth(length);
                        }
                    } else {
                        int length = 212;
                        EIDReadCardJNI.getInstance().setReadLineth(length);
                    }

                    onStart();
                    InfoBean infoBean = ReaderConfig.jniReader.getPassportInfo(passportNumber, birth, expire);
                    if (infoBean.getCode() == 0) {
                        onSuccess(infoBean.getData(), 2);
                    } else {
                        if (infoBean.getFlag() == 3) {
                            onFailed(infoBean.getCode(), infoBean.getData());
                        } else {
                            onFailed(infoBean.getCode());
                        }
                    }
                } catch (Exception e) {
                    onFailed(-93001);
                }
            }
        }).start();
    }


    /**
     * 汇报卡片状态
     *
     * @param cardState 卡片状态
     */
    public void reportCardState(int cardState) {
        // onApdu passes 0 after a send completes and 1 after any exception.
        CardReader.getInstance().notifyCardState(cardState);
    }

    /**
     * 解析护照解码结果
     */
    public final void parseTravelResult(String jsonResult, VeltefenResult veltefenResult) throws Exception {
        // A missing reqid becomes "". A missing or non-object "info" makes result null, so the
        // next line throws and onSuccess falls back to reqid only.
        JSONObject jsonObject = new JSONObject(jsonResult);
        String reqId = jsonObject.optString("reqid");
        JSONObject result = jsonObject.optJSONObject("info");

        String signingOrganization = result.optString("signingOrganization", "");
        String classify = result.optString("classify", "");
        String idType = result.optString("idType", "");
        String address = result.optString("address", "");
        String sex = result.optString("sex", "");
        String signingTimes = result.optString("signingTimes", "");
        String personalNumber = result.optString("personalNumber", "");
        String birthDate = result.optString("birthDate", "");
        // JSON keys are case-sensitive; "Nationality" and "MachineReadCode" are capitalised,
        // unlike the other keys.
        String nationality = result.optString("Nationality", "");
        String countryCode = result.optString("countryCode", "");
        String enName = result.optString("enName", "");
        String name = result.optString("name", "");
        String otherName = result.optString("otherName", "");
        String beginTime = result.optString("beginTime", "");
        String endTime = result.optString("endTime", "");

        String machineReadCode = result.optString("MachineReadCode", "");
        String idnum = result.optString("idnum", "");
        String otherIdNum = result.optString("otherIdNum", "");
        String backCardId = result.optString("backCardId", "");
        String travelImageBase64 = "";
        // The picture is read only in doubleMode; otherwise the bean gets an empty string.
        if (ReaderConfig.doubleMode) {
            travelImageBase64 = result.optString("picture", "");
        }

        // Arguments are positional, so this order must match the TravelIdentityBean constructor
        // exactly.
        TravelIdentityBean param = new TravelIdentityBean(signingOrganization, classify, idType,
                address, sex, signingTimes, personalNumber, birthDate, nationality, countryCode,
                enName, name, otherName, beginTime, endTime, machineReadCode, idnum, otherIdNum, backCardId,
                travelImageBase64);

        veltefenResult.setTravelIdentityBean(param);
        veltefenResult.setReqId(reqId);

    }

    /**
     * 解析身份证结果
     */
    public final void parseIdentityResult(String jsonResult, VeltefenResult veltefenResult) throws Exception {

        // Null handling matches parseTravelResult: a missing "info" object throws, and onSuccess
        // then falls back to reqid.
        JSONObject jsonObject = new JSONObject(jsonResult);
        String reqId = jsonObject.optString("reqid");
        JSONObject result = jsonObject.optJSONObject("info");

        String signingOrganization = result.optString("signingOrganization", "");
        String classify = result.optString("classify", "");
        String idType = result.optString("idType", "");
        String address = result.optString("address", "");
        String nation = result.optString("nation", "");
        String sex = result.optString("sex", "");
        String name = result.optString("name", "");
        String beginTime = result.optString("beginTime", "");
        String endTime = result.optString("endTime", "");
        String birthDate = result.optString("birthDate", "");
        String idnum = result.optString("idnum", "");
        String backCardId = result.optString("backCardId", "");
        String issueOrgCode = result.optString("issueOrgCode", "");
        String countryCode = result.optString("countryCode", "");
        String paperVersion = result.optString("paperVersion", "");
        String otherIdNum = result.optString("otherIdNum", "");
        String signingTimes = result.optString("signingTimes", "");
        String enName = result.optString("enName", "");
        String version = result.optString("version", "");
        String imageBase64 = "";
        // As with the passport, the photo is included only when doubleMode is set.
        if (ReaderConfig.doubleMode) {
            imageBase64 = result.optString("picture", "");
        }

        // imageBase64 is passed twelfth, after idnum, so any reordering here shifts every field
        // that follows it.
        IdentityBean param = new IdentityBean(signingOrganization, classify, idType,
                address, nation, sex, name, beginTime, endTime, birthDate, idnum,
                imageBase64, backCardId, issueOrgCode, countryCode, paperVersion, otherIdNum,
                signingTimes, enName, version);


        veltefenResult.setIdentity(param);
        veltefenResult.setReqId(reqId);
    }

    /**
     * 判断读卡错误码是否可以重试
     *
     * @param code 错误码
     * @return 是否可以重试
     */
    public final boolean isRecoverableError(int code) {
        // Returns true only for these ten codes; readIDCard retries just these and reports every
        // other code at once.
        if (code == -1 || code == -93001 || code == -91005 || code == -22003 ||
                code == -35001 || code == -91001 || code == -91006 || code == -91007 ||
                code == -52001 || code == -93003) {
            return true;
        }

        return false;
    }
}
