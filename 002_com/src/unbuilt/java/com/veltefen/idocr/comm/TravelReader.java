/*
 * Reads a travel document either from an NFC tag or through a registered callback and turns the
 * native result into an VeltefenResult. Both entry points start a worker thread that checks
 * SdkConfig state and validates the id number, birthday and expiry date. If SdkConfig.serverIp is
 * not yet set, the thread resolves it from SdkConfig.serialNo; it then calls onStart and
 * readPassportData. readPassportData calls getPassportInfo through the JNI layer and reports
 * through onTravelSuccess or onTravelFailed. The static nfcMode and includePicture fields and the
 * SdkConfig fields set by each entry point are shared by all callers, so overlapping reads
 * overwrite each other's settings.
 */
package com.veltefen.idocr.comm;

import android.nfc.Tag;
import android.text.TextUtils;

import com.veltefen.idocr.sdk.bean.VeltefenResult;
import com.veltefen.idocr.sdk.bean.InfoBean;
import com.veltefen.idocr.sdk.bean.TravelIdentityBean;
import com.veltefen.idocr.sdk.listener.VelteFenReadCardCallBack;
import com.veltefen.jni.EIDReadCardJNI;

import java.net.InetAddress;

import org.json.JSONException;
import org.json.JSONObject;

public class TravelReader extends BaseSignTask {
    /**
     * Created by the first getInstance call and then reused.
     */
    public static TravelReader instance = null;
    /**
     * Set by each entry point from readPortraitFromCM and read later by readPassportData to decide
     * whether the picture is copied into the bean.
     */
    public static boolean includePicture;
    /**
     * Set true by readTravelByNfc and false by readTravel; readPassportData uses it only to choose
     * a log message.
     */
    public static boolean nfcMode = true;


    /**
     * Checks twice, the second time under the class lock, so concurrent first calls end up with
     * one shared instance.
     */
    public static TravelReader getInstance() {
        if (instance == null) {
            synchronized (TravelReader.class) {
                if (instance == null) {
                    instance = new TravelReader();
                }
            }
        }
        return instance;
    }

    /**
     * Static forwarders called from the anonymous Runnables, which pass TravelReader.this
     * explicitly.
     */
    public static boolean validateInputFor(TravelReader reader, String idNo, String birthday,
                                           String effectiveDate) {
        return reader.validateInput(idNo, birthday, effectiveDate);
    }

    public static void readPassportFor(TravelReader reader, String idNo, String birthday,
                                       String effectiveDate) {
        reader.readPassportData(idNo, birthday, effectiveDate);
    }

    /**
     * @param mTag              NFC返回的tag
     * @param idNo              证件号码
     * @param birthday          出生日期
     * @param effectiveDate     有效期
     * @param readPortraitFromCM 是否在结果中返回人像
     */
    public void readTravelByNfc(Tag mTag, String idNo, String birthday,
                                String effectiveDate,
                                boolean readPortraitFromCM) {
        // Resets the tag and dump flag and sets autoClose true, where the callback path sets it
        // false. It records the start time and hands the work to readCardAsync's thread, so this
        // method returns at once.
        SdkConfig.deviceTag = null;
        SdkConfig.autoClose = true;
        SdkConfig.debugDump = false;
        SdkConfig.startTime = System.currentTimeMillis();

        nfcMode = true;
        includePicture = readPortraitFromCM;

        readCardAsync(mTag, idNo, birthday, effectiveDate);
    }


    /**
     * @param callBack          回调函数
     * @param idNo              证件号码
     * @param birthday          出生日期
     * @param effectiveDate     有效期
     * @param readPortraitFromCM 是否在结果中返回人像
     */
    public void readTravel(final VelteFenReadCardCallBack callBack, final String idNo, final String birthday,
                           final String effectiveDate,
                           final boolean readPortraitFromCM) {
        LogUtil.log("readTravel 调用到了 callback" + callBack, LogUtil.levelInfo);

        // All work runs on a new thread, so readTravel returns before any result; failures reach
        // the caller only through onTravelFailed.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    SdkConfig.deviceTag = null;
                    // The callback is kept in SdkConfig so that later reporting can find it.
                    SdkConfig.readCardCallback = callBack;
                    SdkConfig.debugDump = false;
                    SdkConfig.autoClose = false;
                    SdkConfig.startTime = System.currentTimeMillis();
                    // A null callback reports -13008 and ends the read.
                    if (callBack == null) {
                        onTravelFailed(-13008);
                        return;
                    }
                    if (!SdkConfig.isStateValid()) {
                        onTravelFailed(SdkConfig.netStatus);
                        return;
                    }
                    // validateInput reports its own failure code, so the caller only stops here.
                    if (!validateInputFor(TravelReader.this, idNo, birthday, effectiveDate)) {
                        return;
                    }
                    onStart();
                    nfcMode = false;
                    includePicture = readPortraitFromCM;
                    // The host lookup for serialNo runs only while serverIp is empty; a success is
                    // cached, and a failure sets netStatus to -13009 and clears serverIp so the
                    // next call tries again. The lookup runs on this worker thread, where network
                    // I/O is allowed on Android.
                    if (TextUtils.isEmpty(SdkConfig.serverIp)) {
                        try {
                            SdkConfig.serverIp = InetAddress.getByName(SdkConfig.serialNo).getHostAddress();
                            SdkConfig.netStatus = 0;
                        } catch (Exception e) {
                            SdkConfig.netStatus = -13009;
                            LogUtil.logException(e);
                            SdkConfig.serverIp = null;
                            onTravelFailed(SdkConfig.netStatus);
                            return;
                        }
                    }
                    readPassportFor(TravelReader.this, idNo, birthday, effectiveDate);
                } catch (Exception e) {
                    // Any unexpected exception on this thread is reported as -93001.
                    onTravelFailed(-93001);
                    LogUtil.logException(e);
                }
            }
        }).start();
    }


    /**
     * Checks run in order: SDK state, tag, input, active session, tag support and server address;
     * then onStart runs and the reader connects over NFC_ISO_DEP, and any non-zero connect code is
     * reported unchanged.
     */
    public final void readCardAsync(final Tag mTag, final String idNo,
                                    final String birthday, final String effectiveDate) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    LogUtil.log("---------------开始读卡------------------", LogUtil.levelInfo);
                    if (!SdkConfig.isStateValid()) {
                        onTravelFailed(SdkConfig.netStatus);
                        return;
                    }
                    if (mTag == null) {
                        onTravelFailed(-13008);
                        return;
                    }
                    if (!validateInputFor(TravelReader.this,idNo, birthday, effectiveDate)) {
                        return;
                    }
                    // If NfcReaderManager already has an active session, the call returns without
                    // any callback.
                    if (NfcReaderManager.activeSession != null) return;
                    if (!NfcReaderManager.getInstance().isSupportedTag(mTag)) {
                        onTravelFailed(-93002);
                        return;
                    }
                    if (TextUtils.isEmpty(SdkConfig.serverIp)) {
                        try {
                            SdkConfig.serverIp = InetAddress.getByName(SdkConfig.serialNo).getHostAddress();
                            SdkConfig.netStatus = 0;
                        } catch (Exception e) {
                            SdkConfig.netStatus = -13009;
                            LogUtil.logException(e);
                            SdkConfig.serverIp = null;
                            onTravelFailed(SdkConfig.netStatus);
                            return;
                        }
                    }
                    onStart();
                    int code = NfcReaderManager.getInstance().connect(TransportType.NFC_ISO_DEP, mTag);
                    if (code != 0) {
                        onTravelFailed(code);
                        return;
                    }
                    readPassportFor(TravelReader.this, idNo, birthday, effectiveDate);
                } catch (Exception e) {
                    onTravelFailed(-93001);
                }
            }
        }).start();
    }


    public final boolean validateInput(String idNo, String birthday,
                                       String effectiveDate) {
        // Empty-after-trim values give -13008, and format failures give -13009: birthday and
        // expiry must be exactly 6 characters before trimming, the id at most 20, and each must
        // pass InputValidator. For example, "900101 " with a trailing space passes the empty check
        // but fails with -13009 because its length is 7. A null argument throws on trim, which the
        // worker threads turn into -93001.
        if (TextUtils.isEmpty(idNo.trim())
                || TextUtils.isEmpty(birthday.trim())
                || TextUtils.isEmpty(effectiveDate.trim())) {
            onTravelFailed(-13008);
            return false;
        } else if (birthday.length() != 6 || effectiveDate.length() != 6
                || idNo.length() > 20
                || !InputValidator.isValidDate(birthday)
                || !InputValidator.isValidDate(effectiveDate)
                || !InputValidator.isValidIdNo(idNo)) {
            onTravelFailed(-13009);
            return false;
        }
        return true;
    }


    public final void readPassportData(String idNo, String birthday,
                                       String effectiveDate) {
        try {
            LogUtil.log(nfcMode ?"travel_nfc模式":"travel_回调模式", LogUtil.levelInfo);

            InfoBean infoBean = EIDReadCardJNI.getInstance().getPassportInfo(idNo, birthday, effectiveDate);
            LogUtil.log("code：" + infoBean.getCode(), LogUtil.levelInfo);
            // A code of 0 marks success, and getData then holds JSON with "reqid" and an optional
            // "info" object.
            if (infoBean.getCode() == 0) {
                VeltefenResult result = new VeltefenResult();
                result.setData(infoBean.getData());
                LogUtil.log("读卡数据长度：" + (infoBean.getData() == null ? 0 : infoBean.getData().length()), LogUtil.levelInfo);
                // A JSON error is only logged, and the result is still delivered with the raw data
                // but possibly no reqId or bean. Missing fields become "", and key names are
                // matched exactly as written, including "PersonalNumber", "Nationality" and
                // "MachineReadCode".
                try {
                    JSONObject obj = new JSONObject(infoBean.getData());
                    result.setReqId(obj.optString("reqid"));
                    JSONObject travelInfo = obj.optJSONObject("info");
                    if (travelInfo != null) {
                        TravelIdentityBean bean = new TravelIdentityBean();
                        bean.setSigningOrganization(travelInfo.optString("signingOrganization", ""));
                        bean.setClassify(travelInfo.optString("classify", ""));
                        bean.setIdType(travelInfo.optString("idType", ""));
                        bean.setAddress(travelInfo.optString("address", ""));
                        bean.setSex(travelInfo.optString("sex", ""));
                        bean.setSigningTimes(travelInfo.optString("signingTimes", ""));
                        bean.setPersonalNumber(travelInfo.optString("PersonalNumber", ""));
                        bean.setBirthDate(travelInfo.optString("birthDate", ""));
                        bean.setNationality(travelInfo.optString("Nationality", ""));
                        bean.setCountryCode(travelInfo.optString("countryCode", ""));
                        bean.setEnName(travelInfo.optString("enName", ""));
                        bean.setName(travelInfo.optString("name", ""));
                        bean.setOtherName(travelInfo.optString("otherName", ""));
                        bean.setBeginTime(travelInfo.optString("beginTime", ""));
                        bean.setEndTime(travelInfo.optString("endTime", ""));
                        bean.setMachineReadCode(travelInfo.optString("MachineReadCode", ""));
                        bean.setIdnum(travelInfo.optString("idnum", ""));
                        bean.setOtherIdNum(travelInfo.optString("otherIdNum", ""));
                        // Without includePicture the bean's picture is left unset.
                        if (includePicture) {
                            bean.setPicture(travelInfo.optString("picture", ""));
                        }
                        result.setTravelIdentityBean(bean);
                    }
                } catch (JSONException e) {
                    LogUtil.logException(e);
                }
                onTravelSuccess(result);
            } else {
                // Flag 3 with non-null data reports both the code and the data; every other
                // failure reports the code alone.
                if (infoBean.getFlag() == 3 && infoBean.getData() != null) {
                    onTravelFailed(infoBean.getCode(), infoBean.getData());
                } else {
                    LogUtil.log("code3：" + infoBean.getCode(), LogUtil.levelInfo);
                    onTravelFailed(infoBean.getCode());
                }
            }
        } catch (Exception e) {
            // Any exception here, including one from a null InfoBean, is reported as -93001.
            LogUtil.logException(e);
            onTravelFailed(-93001);
        }
    }


}
