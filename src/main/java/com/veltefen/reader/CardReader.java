/*
 * Singleton entry point for reading ID cards, electronic cards and travel documents over NFC. Each
 * read method first resets the shared static flags in ReaderConfig, then checks the listener, the
 * tag or callback, the init error code and the arguments. It then records the card type in
 * ReadStateManager and hands the read to ReadCardTask. Read-time problems go to notifyFailureCode,
 * and bad settings go to notifyInitFailure. Settings are forwarded to the native EIDReadCardJNI
 * singleton or to SocketConnection, and release() ends the read state that the read methods start.
 */
package com.veltefen.reader;

import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.text.TextUtils;

import com.veltefen.idocr.sdk.VelteFenSE;
import com.veltefen.idocr.sdk.bean.VeltefenInitParams;
import com.veltefen.idocr.sdk.listener.VelteFenReadCardCallBack;
import com.veltefen.idocr.sdk.listener.EidLogCallBack;
import com.veltefen.idocr.sdk.listener.OnCardPlaceListener;
import com.veltefen.idocr.sdk.listener.OnEidInitListener;
import com.veltefen.idocr.sdk.listener.OnGetDeviceStatusListener;
import com.veltefen.idocr.sdk.listener.OnGetResultListener;
import com.veltefen.idocr.sdk.place.CardPlaceUtils;
import com.veltefen.jni.EIDReadCardJNI;

/**
 * 读卡
 */
public class CardReader extends AbstractCardReader {

    /**
     * Shared instance; volatile so that the double-checked locking in getInstance() shows other
     * threads a fully constructed object.
     */
    public static volatile CardReader instance;

    /**
     * The first null check skips the lock once the instance exists. The second check, inside the
     * lock, stops two threads that both saw null from each creating an instance.
     */
    public static CardReader getInstance() {
        if (instance == null) {
            synchronized (CardReader.class) {
                if (instance == null) {
                    instance = new CardReader();
                }
            }
        }
        return instance;
    }

    /**
     * Runs the inherited init with the caller's params and listener, then returns the process-wide
     * singleton rather than this object.
     */
    public VelteFenSE initReader(VeltefenInitParams params, OnEidInitListener listener) {
        init(params, listener);
        return getInstance();
    }

    @Override
    public int setQueryInfoParameterWithCardInfoState(int key, int status, int value) {
        // Passes the three ints straight to the native singleton and returns its result unchanged.
        return EIDReadCardJNI.getInstance().setQueryInfoParameterWithCardInfoState(key, status, value);
    }

    /**
     * 设置解析Reqid类型，仅接受0或1
     *
     * @param reqidType 配置类型
     */
    @Override
    public void setReqidType(final int reqidType) {
        // Validation and the native call run on a new thread, so this method returns before the
        // value is applied, and an invalid type is reported later through
        // notifyInitFailure(-13009) instead of being thrown.
        new Thread(new Runnable() {

            @Override
            public void run() {
                if (reqidType == 0 || reqidType == 1) {
                    EIDReadCardJNI.getInstance().setReqidVersion(reqidType);
                } else {
                    notifyInitFailure(-13009);
                }

            }
        }).start();

    }

    /**
     * NFC类型读身份证
     *
     * @param intent 由NFC读到标签信息
     */
    @Override
    public void readIDCard(Intent intent, OnGetResultListener resultListener) {
        Logger.log("readIDCard--intent", Logger.TAG_MAIN);
        // If the intent has no tag extra, tag is null and the delegated overload reports -13008.
        Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
        // Defaults to filter 1, NFC-B only.
        readIDCard(1, tag, resultListener);
    }

    /**
     * NFC类型读身份证
     *
     * @param tag 由NFC读到标签信息
     */
    @Override
    public void readIDCard(Tag tag, OnGetResultListener resultListener) {
        // Same default filter 1 as the intent overload.
        readIDCard(1, tag, resultListener);
    }

    /**
     * NFC类型读取卡
     *
     * @param filter 设置读取卡的机制
     * @param intent 由NFC读到标签信息
     */
    @Override
    public void readIDCard(int filter, Intent intent, OnGetResultListener resultListener) {
        // Same tag extraction as above, but the caller's filter is passed through unchanged.
        Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
        readIDCard(filter, tag, resultListener);
    }

    /**
     * NFC类型读取卡
     *
     * @param filter 设置读取卡的机制：1 NFC-B，2 IsoDep，0 两者皆可
     * @param tag    由NFC读到标签信息
     */
    @Override
    public void readIDCard(int filter, Tag tag, OnGetResultListener resultListener) {
        try {
            Logger.log("开始读卡 " + ReaderConfig.errorCode, Logger.TAG_MAIN);
            //1、 校验回调
            if (resultListener == null) return;

            //解禁SDK
            ReaderConfig.stopped = false;
            // 2，将状态标识 改为true
            ReaderConfig.cancelled = true;
            // Every tag read starts from a clean state: cardState 0 and busy false, with enabled
            // true marking the tag-driven path (the callback overloads set it false), and
            // startTime stamped now.
            ReaderConfig.cardState = 0;
            ReaderConfig.busy = false;
            ReaderConfig.enabled = true;
            ReaderConfig.startTime = System.currentTimeMillis();

            // The listener is registered before the tag and init checks so that their failure
            // codes reach it.
            setResultListener(resultListener);

            // Checks run in the order tag, init error, filter. A null tag on an SDK whose init
            // failed is therefore reported as -13008, not as the init error.
            if (tag == null) {
                notifyFailureCode(-13008);
                return;
            }

            int errorCode = ReaderConfig.errorCode;
            //未成功初始化，直接返回错误码
            if (errorCode != 0) {
                notifyFailureCode(errorCode);
                return;
            }

            // Any filter other than 0, 1 or 2 is rejected with -13009 before the tag is probed.
            if (filter != 1 && filter != 2 && filter != 0) {
                notifyFailureCode(-13009);
                return;
            }

            Logger.log("选卡 ", Logger.TAG_MAIN);
            //判断当前是NFC-B卡还是IsoDep卡
            int error = 0;
            // cardType 1 selects NFC-B and 0 selects IsoDep; error stays 0 only when the tag
            // matches the requested filter.
            int cardType = 0; // 1 NFC-B， 0 IsoDep
            ReadStateManager readStateManager = ReadStateManager.getInstance();

            // With filter 0, NFC-B is tried first, so a tag that reports both technologies is read
            // as NFC-B. With filter 2, the same tag is read as IsoDep.
            switch (filter) {
                case 1:
                    //仅NFC-B
                    if (readStateManager.isNfcB(tag)) {
                        cardType = 1;
                    } else {
                        error = -93002;
                    }
                    break;
                case 2:
                    //仅IsoDep
                    if (readStateManager.isIsoDep(tag)) {
                        cardType = 0;
                    } else {
                        error = -93002;
                    }
                    break;
                case 0:
                    if (readStateManager.isNfcB(tag)) {
                        cardType = 1;
                    } else if (readStateManager.isIsoDep(tag)) {
                        cardType = 0;
                    } else {
                        error = -93002;
                    }
                    break;
                default:
                    error = -13009;
            }

            // A tag that does not match the filter is reported as -93002.
            if (error != 0) {
                notifyFailureCode(error);
                return;
            }

            //读NFC-B
            if (cardType != 0) {
                // A read starts only when ReadStateManager.nfcB is null. When it is already set,
                // nothing is started and this method sends no notification, although the flags
                // above have already been reset.
                if (ReadStateManager.nfcB == null) {
                    // lastBizId and the card type are recorded, and the tag is bound to
                    // ReadStateManager before ReadCardTask is started.
                    ReaderConfig.lastBizId = "NFC_B";
                    readStateManager.setCardType("NFC_B", tag);
                    ReadCardTask.getInstance().readIDCard();
                }
            }
            //读IsoDep
            else {
                // Mirrors the NFC-B branch, guarded on ReadStateManager.isoDep and starting
                // readECCard instead of readIDCard.
                if (ReadStateManager.isoDep == null) {
                    ReaderConfig.lastBizId = "IsoDep";
                    readStateManager.setCardType("IsoDep", tag);
                    ReadCardTask.getInstance().readECCard();
                }
            }

        } catch (Exception e) {
            // Any exception from the steps above becomes -93003; this overload does not log the
            // exception.
            notifyFailureCode(-93003);
        }

    }

    /**
     * NFC类型读卡
     *
     * @param filter         设置读取卡的机制
     * @param callback       接口回调
     * @param resultListener sdk回调
     */
    @Override
    public void readIDCard(int filter, VelteFenReadCardCallBack callback, OnGetResultListener resultListener) {
        // Callback-driven read with no tag. It returns silently while cancelled is true, meaning a
        // read has started and release() has not yet been called.
        try {
            Logger.log("开始读卡 " + ReaderConfig.errorCode, Logger.TAG_MAIN);
            //1、 校验：是否正在读卡，回调是否为空
            if (ReaderConfig.cancelled || resultListener == null) {
                return;
            }
            // The listener is set only after the in-progress check, so a rejected second call
            // leaves the first call's listener in place.
            setResultListener(resultListener);

            //解禁SDK
            ReaderConfig.stopped = false;
            // 2，将状态标识 改为true
            ReaderConfig.cancelled = true;
            ReaderConfig.cardState = 0;
            ReaderConfig.busy = false;
            // Stores the callback and sets enabled to false, marking the callback path as opposed
            // to the tag overloads.
            ReaderConfig.callback = callback;
            ReaderConfig.enabled = false;
            ReaderConfig.startTime = System.currentTimeMillis();

            // cancelled is already true at this point, so a failure here blocks every later call
            // of this overload until release() clears it.
            if (callback == null) {
                notifyFailureCode(-13008);
                return;
            }

            int errorCode = ReaderConfig.errorCode;
            //未成功初始化，直接返回错误码
            if (errorCode != 0) {
                notifyFailureCode(errorCode);
                return;
            }

            if (filter != 1 && filter != 2 && filter != 0) {
                notifyFailureCode(-13009);
                return;
            }

            // No tag is probed here. Filter 1 starts readIDCard, while filters 0 and 2 both start
            // readECCard.
            if (filter == 1) {
                ReaderConfig.lastBizId = "NFC_B";
                ReadCardTask.getInstance().readIDCard();
            } else {
                ReaderConfig.lastBizId = "IsoDep";
                ReadCardTask.getInstance().readECCard();
            }
        } catch (Exception e) {
            // Unlike the tag overload, this one also logs the exception.
            notifyFailureCode(-93003);
            Logger.log(e);
        }
    }

    @Override
    public void readCardBT(int filter, VelteFenReadCardCallBack callback, String customSn, OnGetResultListener resultListener) {
        // Sets the listener and the custom SN, then delegates. SN errors are reported through
        // notifyInitFailure and exceptions are swallowed, so the read still proceeds.
        Logger.log("readCardBT--type", Logger.TAG_MAIN);
        setResultListener(resultListener);
        setCustomSnValue(customSn);
        readIDCard(filter, callback, resultListener);
    }

    /**
     * 释放读卡资源，结束读卡状态
     */
    @Override
    public void release() {
        // 设置为true, 停止循环读卡
        ReaderConfig.stopped = true;
        //设置为false, 结束读卡状态
        ReaderConfig.cancelled = false;
        // stopped true and cancelled false end the read state, which lets the callback overloads
        // accept a new read.
        ReaderConfig.cardState = 0;
        // close socket
        SocketConnection.getInstance().close();

        // Releases the tag state held by ReadStateManager after the socket is closed.
        ReadStateManager.getInstance().release();
    }

    /**
     * 设置读卡的次数，超出1~5时使用3
     *
     * @param readCount 读卡的次数
     */
    @Override
    public void setReadCount(int readCount) {
        // Values outside 1..5 fall back to 3. For example, 0 gives 3, 6 gives 3 and 4 stays 4.
        if (readCount > 5 || readCount <= 0) {
            ReaderConfig.retryTimes = 3;
        } else {
            ReaderConfig.retryTimes = readCount;
        }
        Logger.log("设置读卡次数 " + ReaderConfig.retryTimes, Logger.TAG_MAIN);

    }

    @Override
    public void setReadLength(int length) {
        // The accepted range is 20..250 inclusive. Out-of-range values report -13009 and leave the
        // ready flag and the native length unchanged.
        if (length < 20 || length > 250) {
            notifyInitFailure(-13009);
            return;
        }

        ReaderConfig.ready = true;
        EIDReadCardJNI.getInstance().setReadLineth(length);
    }

    @Override
    public void setHttpReadTravelPort(int timeout) {
        // This method and setHttpPort write the same SocketConnection timeout, so whichever is
        // called last wins.
        SocketConnection.getInstance().setTimeout(timeout);
    }

    /**
     * 设置读卡网络请求时间
     */
    @Override
    public void setHttpPort(int timeout) {
        SocketConnection.getInstance().setTimeout(timeout);
    }

    @Override
    public void readTravel(Tag tag, String passportNumber, String birth, String expire, boolean doubleMode, OnGetResultListener resultListener) {
        try {
            Logger.log(" readTravel", Logger.TAG_MAIN);
            //解禁SDK
            ReaderConfig.stopped = false;
            // 2，将状态标识 改为true
            ReaderConfig.cancelled = true;
            ReaderConfig.cardState = 0;
            ReaderConfig.busy = false;
            ReaderConfig.enabled = true;
            ReaderConfig.startTime = System.currentTimeMillis();

            if (resultListener == null) return;

            setResultListener(resultListener);

            int errorCode = ReaderConfig.errorCode;
            //未成功初始化，直接返回错误码
            if (errorCode != 0) {
                notifyFailureCode(errorCode);
                return;
            }

            //校验 卡片是否为空 若为空则返回。
            if (tag == null) {
                notifyFailureCode(-13008);
                return;
            }
            // The passport number, birth date and expiry date are all required; a null or empty
            // value reports -13008.
            if (TextUtils.isEmpty(passportNumber) || TextUtils.isEmpty(birth) || TextUtils.isEmpty(expire)) {
                notifyFailureCode(-13008);
                return;
            }

            // Trimming happens before the length check, so "900101 " passes as six characters.
            birth = birth.trim();
            expire = expire.trim();
            passportNumber = passportNumber.trim();
            // Birth and expiry must each be exactly 6 characters and pass isValidDate, and the
            // number must pass isValidIdNumber, or -13009 is reported.
            if (birth.length() != 6 || expire.length() != 6 || !InputValidator.isValidIdNumber(passportNumber) || !InputValidator.isValidDate(birth) || !InputValidator.isValidDate(expire)) {
                notifyFailureCode(-13009);
                return;
            }

            // The photo switch is pushed to native code before the IsoDep check, so it is applied
            // even when the tag is then rejected.
            setReadPicture(doubleMode);

            // Travel documents are read only over IsoDep; an NFC-B-only tag gives -93002.
            if (!ReadStateManager.getInstance().isIsoDep(tag)) {
                notifyFailureCode(-93002);
                return;
            }

            {
                ReaderConfig.lastBizId = "IsoDep";
                ReadStateManager.getInstance().setCardType("IsoDep", tag);
                // Uppercasing comes after validation, so isValidIdNumber sees the caller's letter
                // case.
                passportNumber = passportNumber.toUpperCase();
                ReadCardTask.getInstance().readTravel(passportNumber, birth, expire);
            }

        } catch (Exception e) {
            notifyFailureCode(-93003);
            Logger.log(e);
        }
    }

    /**
     * @param passportNumber 证件号码
     * @param birth          出生日期，6位
     * @param expire         有效期，6位
     * @param doubleMode     是否读取证件照片
     * @param callback       接口回调
     * @param resultListener sdk回调
     */
    @Override
    public void readTravel(String passportNumber, String birth, String expire, boolean doubleMode,
                           VelteFenReadCardCallBack callback, OnGetResultListener resultListener) {
        try {
            // busy is cleared even when the in-progress check below returns early.
            ReaderConfig.busy = false;
            //正在读卡则直接返回
            if (ReaderConfig.cancelled) {
                return;
            }

            if (resultListener == null) return;
            setResultListener(resultListener);

            // cancelled is set before the init and callback checks, so a failure below keeps this
            // overload blocked until release().
            ReaderConfig.cancelled = true;
            //解禁SDK
            ReaderConfig.stopped = false;

            int errorCode = ReaderConfig.errorCode;
            //未成功初始化，直接返回错误码
            if (errorCode != 0) {
                notifyFailureCode(errorCode);
                return;
            }

            //校验 回调是否为空 若为空则返回。
            if (callback == null) {
                notifyFailureCode(-13008);
                return;
            }
            ReaderConfig.callback = callback;
            ReaderConfig.enabled = false;
            ReaderConfig.startTime = System.currentTimeMillis();

            ReaderConfig.lastBizId = "IsoDep";
            setReadPicture(doubleMode);

            if (TextUtils.isEmpty(passportNumber) || TextUtils.isEmpty(birth) || TextUtils.isEmpty(expire)) {
                notifyFailureCode(-13008);
                return;
            }

            // This overload does not trim its inputs, so " 900101" fails the length check with
            // -13009.
            if (birth.length() != 6 || expire.length() != 6 || !InputValidator.isValidIdNumber(passportNumber) || !InputValidator.isValidDate(birth) || !InputValidator.isValidDate(expire)) {
                notifyFailureCode(-13009);
                return;
            }

            passportNumber = passportNumber.toUpperCase();
            ReadCardTask.getInstance().readTravel(passportNumber, birth, expire);

        } catch (Exception e) {
            notifyFailureCode(-93003);
            Logger.log(e);
        }
    }

    /**
     * 获取日志
     *
     * @param callback 日志回调
     */
    @Override
    public void getEidLog(EidLogCallBack callback) {
        // Turns logging on globally and routes log output to the callback; nothing in this method
        // turns it off.
        Logger.log("getEidLog", Logger.TAG_MAIN);
        //设置打印开关
        Logger.enabled = true;
        Logger.logCallback = callback;
    }

    /**
     * 设置是否由SDK返回数据
     */
    @Override
    public void setGetDataFromSdk(boolean enabled) {
        // The same boolean is kept in ReaderConfig.debugDisabled and forwarded to native callData.
        ReaderConfig.debugDisabled = enabled;
        Logger.log("      ParamsManager.rdData" + ReaderConfig.debugDisabled, Logger.TAG_MAIN);
        EIDReadCardJNI.getInstance().callData(enabled);
    }

    /**
     * 设置是否读取证件照片
     *
     * @param doubleMode true 读取照片
     */
    @Override
    public void setReadPicture(boolean doubleMode) {
        // Stored in ReaderConfig and forwarded to native callImg, so both always agree after this
        // call.
        ReaderConfig.doubleMode = doubleMode;
        Logger.log("setReadPicture：:" + doubleMode, Logger.TAG_MAIN);
        //设置图片开关
        EIDReadCardJNI.getInstance().callImg(doubleMode);
    }

    /**
     * 读卡中手动停止读卡
     */
    @Override
    public void stopReadingCard() {
        // Acts only while a read is in progress. It reports -56001 and sets busy, but leaves
        // cancelled true; only release() clears it. Calling it while idle does nothing.
        if (ReaderConfig.cancelled) {
            notifyFailureCode(-56001);
            ReaderConfig.busy = true;
            Logger.log("读卡中，调用了手动关闭SDK方法", Logger.TAG_MAIN);
        }
    }

    @Override
    public void setCustomSnValue(String customSn) {
        Logger.log("设置SN" + customSn, Logger.TAG_MAIN);

        try {
            //检查 自定义sn的有效性
            if (TextUtils.isEmpty(customSn)) {
                EIDReadCardJNI.getInstance().setSN("");
            } else {
                customSn = customSn.trim();
                // Measured after trimming: 65 characters are rejected with -13002 without calling
                // native code, and 64 characters are accepted.
                if (customSn.length() > 64) {
                    notifyInitFailure(-13002);
                } else {
                    int errorCode = EIDReadCardJNI.getInstance().setSN(customSn);
                    // A negative result from native setSN is reported as an init failure; a result
                    // of zero or more is accepted silently.
                    if (errorCode < 0) {
                        notifyInitFailure(errorCode);
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * 社保卡定位数据获取，通过异步回调方式回调获取到的内容
     *
     * @param listener 结果回调
     */
    @Override
    public void getCardPlace(OnCardPlaceListener listener) {
        // Uses the host and timeout currently set on SocketConnection, so a setHttpPort call made
        // beforehand affects this request. The result arrives asynchronously through the listener.
        ReaderConfig.verbose = true;
        String serverUrl = SocketConnection.getInstance().getHost();
        int timeout = SocketConnection.getInstance().getTimeout();
        CardPlaceUtils.getCardPlace(serverUrl, timeout, ReaderConfig.appid, ReaderConfig.envId, listener);
    }

    /**
     * 获取设备状态
     *
     * @param listener 结果监听器
     */
    @Override
    public void getDeviceStatus(final OnGetDeviceStatusListener listener) {
        // The native status query runs on a new thread, and the listener is called on that
        // background thread, not on the caller's thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                int deviceStatus = EIDReadCardJNI.getInstance().getDeviceStatus();
                listener.onDeviceStatus(deviceStatus);
            }
        }).start();
    }
}
