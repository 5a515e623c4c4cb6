/*
 * Acts as a process-wide singleton facade for card-reading and signing requests. Every read,
 * travel-document, wallet and sign/auth entry point first rejects a null listener with code
 * -13008, stores the listener through setResultListener, and then hands the work to a reader
 * singleton. That reader is chosen by the tag's technologies, by an explicit selector, or by which
 * arguments are present. Configuration setters write straight into static ReaderConfig fields, so
 * settings are shared by all callers and last until overwritten. release marks the reader as
 * released and closes the NFC connection.
 */
package com.veltefen.idocr.reader;

import android.content.Context;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.IsoDep;
import android.text.TextUtils;

import com.veltefen.idocr.sdk.VelteFenSE;
import com.veltefen.idocr.sdk.bean.VeltefenInitParams;
import com.veltefen.idocr.sdk.listener.VelteFenReadCardCallBack;
import com.veltefen.idocr.sdk.listener.EidLogCallBack;
import com.veltefen.idocr.sdk.listener.OnEidInitListener;
import com.veltefen.idocr.sdk.listener.OnGetEidStatusListener;
import com.veltefen.idocr.sdk.listener.OnGetResultListener;
import com.ums.AppHelper;

import org.json.JSONObject;

/**
 * The default impl of {@link VelteFenSE}
 */
public class EidCardReader extends AbstractEidCardReader {

    /**
     * The instance
     */
    public static EidCardReader instance = null;

    /**
     * Lazily creates the shared instance with a check, a lock on the class, and a second check, so
     * concurrent first calls still build only one object.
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
     * Unpacks the parameter bean into the six-argument init overload and returns the static
     * instance, which getInstance fills in.
     */
    public VelteFenSE init(VeltefenInitParams params, OnEidInitListener listener) {
        init(params.getContext(), params.getAppid(), params.getIp(), params.getPort(), params.getEnvIdCode(), listener);
        return instance;
    }

    @Override
    public void setUseOldVersion(boolean use) {
    }

    @Override
    public void setGetDataFromSdk(boolean b) {
        EidLogger.log("setGetDataFromSdk");
        ReaderConfig.getDataFromSdk = b;
    }

    @Override
    public void setDeviceType(int type) {
        EidLogger.log("setDeviceType");
        ReaderConfig.deviceType = type;
        ReaderConfig.deviceSn = null;
    }

    /**
     * Reads the device serial from the system-info JSON under key "SN". A value longer than 17
     * characters keeps only its last 17; for example, a 20-character serial goes through
     * substring(3). Any exception, such as unparsable JSON or a missing key, reports -13004 and
     * clears the stored serial.
     */
    @Override
    public void setUnionpaySn(Context context) {
        try {
            String baseSysInfo = AppHelper.getBaseSysInfo(context);
            JSONObject json = new JSONObject(baseSysInfo);
            String t = json.getString("SN");
            // An empty SN still reaches setSn through the else branch, which rejects it with
            // -13004.
            if (!TextUtils.isEmpty(t) && t.length() > 17) {
                setSn(t.substring(t.length() - 17));
            } else {
                setSn(t);
            }
        } catch (Exception e) {
            onInitFailed(-13004);
            ReaderConfig.deviceSn = null;
        }
    }

    @Override
    public void readIDCard(Intent intent, OnGetResultListener listener) {
        EidLogger.log("readIDCard--intent");
        Tag t = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
        readIDCard(t, listener);
    }

    /**
     * A tag whose tech list includes IsoDep goes to IsoDepReader; any other tag goes to TagReader.
     * The listener is stored before dispatch so the chosen reader's outcome has somewhere to go.
     */
    @Override
    public void readIDCard(Tag t, OnGetResultListener listener) {
        EidLogger.log("readIDCard--tag");
        if (null == listener) {
            onReadFailed(-13008);
            return;
        }
        setResultListener(listener);
        boolean isIso = false;
        for (int i = 0; i < t.getTechList().length; i++) {
            if (t.getTechList()[i].equals(IsoDep.class.getName())) {
                isIso = true;
            }
        }
        if (isIso) {
            IsoDepReader.getInstance().readCard(null, t);
        } else {
            TagReader.getInstance().readCard(null,t);
        }
    }

    /**
     * Pulls the tag out of the NFC intent and passes the int unchanged to the Tag overload, where
     * it is read as the reader selector.
     */
    @Override
    public void readIDCard(int useOldVersion, Intent intent, OnGetResultListener listener) {
        EidLogger.log("readIDCard--type--intent");
        Tag t = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
        readIDCard(useOldVersion, t, listener);
    }

    @Override
    public void readIDCard(int useOldVersion, VelteFenReadCardCallBack callBack, OnGetResultListener listener) {
        EidLogger.log("readIDCard--type");
        if (null == listener) {
            onReadFailed(-13008);
            return;
        }
        setResultListener(listener);
        NfcCardReader.getInstance().startRead(useOldVersion, callBack);
    }

    @Override
    public void readCardBT(int isIsoDep, VelteFenReadCardCallBack nfcCb, String key, OnGetResultListener listener) {
        EidLogger.log("readCardBT--type");
        if (null == listener) {
            onReadFailed(-13008);
            return;
        }
        setResultListener(listener);
        NfcCardReader.getInstance().readCardWithKey(isIsoDep, nfcCb, key);
    }

    /**
     * Selector 1 forces TagReader and 2 forces IsoDepReader, whatever the tag supports. Any other
     * value inspects the tag's tech list. With such a value and a null tag, isIso stays false, so
     * TagReader receives the null tag.
     */
    @Override
    public void readIDCard(int isIsoDep, Tag t, OnGetResultListener listener) {
        EidLogger.log("readIDCard--type--tag");
        if (null == listener) {
            onReadFailed(-13008);
            return;
        }
        setResultListener(listener);
        boolean isIso = false;

        if (isIsoDep == 1) {
            isIso = false;
        } else if (isIsoDep == 2) {
            isIso = true;
        } else {
            if (null != t) {
                for (int i = 0; i < t.getTechList().length; i++) {
                    if (t.getTechList()[i].equals(IsoDep.class.getName())) {
                        isIso = true;
                    }
                }
            }
        }
        if (isIso) {
            IsoDepReader.getInstance().readCard(null, t);
        } else {
            TagReader.getInstance().readCard(null,t);
        }
    }

    /**
     * Negative counts are silently ignored and keep the previous value; zero is accepted.
     */
    @Override
    public void setReadCount(int count) {
        EidLogger.log("setReadCount--count");
        if (count >= 0) {
            ReaderConfig.readCount = count;
        }
    }

    /**
     * The released flag is set before the connection is closed. If closeNfc throws, the exception
     * is only logged and resultListener is left in place.
     */
    @Override
    public void release() {
        EidLogger.log("release");
        try {
            ReaderConfig.released = true;
            NfcConnection.getInstance().closeNfc();
            resultListener = null;
        } catch (Exception e) {
            EidLogger.log("release Exception:" + e.getMessage());
        }
    }

    /**
     * Accepts lengths from 20 to 250 inclusive. Anything outside, for example 10 or 300, stores
     * the default 128 and reports -13009.
     */
    @Override
    public void setReadLength(int readLength) {
        EidLogger.log("setReadLength--length");
        if (readLength < 20 || readLength > 250) {
            ReaderConfig.readLength = 128;
            onInitFailed(-13009);
        } else {
            ReaderConfig.readLength = readLength;
        }
    }

    /**
     * A serial of 1 to 17 characters is stored and resets deviceType to 0, while setDeviceType
     * clears the serial. Whichever of the two is called last therefore decides the device
     * identity.
     */
    public final void setSn(String sn) {
        if (TextUtils.isEmpty(sn) || sn.length() > 17) {
            onInitFailed(-13004);
            ReaderConfig.deviceSn = null;
        } else {
            ReaderConfig.deviceSn = sn;
            ReaderConfig.deviceType = 0;
        }
    }

    @Override
    public void readTravel(VelteFenReadCardCallBack callBack, String cardNo, String birtyday, String valid, boolean isNew, OnGetResultListener listener) {
        EidLogger.log("readTravel");
        if (null == listener) {
            onReadFailed(-13008);
            return;
        }
        setResultListener(listener);
        PassportReader.getInstance().readCardWithCallback(callBack, cardNo, birtyday, valid, isNew);
    }

    @Override
    public void readTravel(Tag t, String cardNo, String birtyday, String valid, boolean isNew, OnGetResultListener listener) {
        EidLogger.log("readTravel--tag");
        if (null == listener) {
            onReadFailed(-13008);
            return;
        }
        setResultListener(listener);
        PassportReader.getInstance().readCard(t, cardNo, birtyday, valid, isNew);
    }

    /**
     * Combines the two other readTravel overloads: a non-null tag takes the tag path and the
     * callback is then unused.
     */
    @Override
    public void readTravel(Tag t, String cardNo, String birtyday, String valid, boolean isNew, VelteFenReadCardCallBack callBack, OnGetResultListener listener) {
        EidLogger.log("readTravel--tag");
        if (null == listener) {
            onReadFailed(-13008);
            return;
        }
        setResultListener(listener);
        // the given tag is read; without one the callback reads the card
        if (t != null) {
            PassportReader.getInstance().readCard(t, cardNo, birtyday, valid, isNew);
        } else {
            PassportReader.getInstance().readCardWithCallback(callBack, cardNo, birtyday, valid, isNew);
        }
    }

    @Override
    public void readWalletEC(String type, String apdu, OnGetResultListener listener) {
        EidLogger.log("readWalletEC--sequenceId");
        if (null == listener) {
            onReadFailed(-13008);
            return;
        }
        setResultListener(listener);
        SignReader.getInstance().readWallet(type, apdu);
    }

    /**
     * Passes a null type to the three-argument overload, which performs the listener check.
     */
    @Override
    public void readWalletEC(String apdu, OnGetResultListener listener) {
        EidLogger.log("readWalletEC");
        readWalletEC(null, apdu, listener);
    }

    /**
     * Uses option "2" for signing; eidAuth uses "1". Both passwords stay null, and the
     * null-listener check is left to signAuth.
     */
    @Override
    public void eidSign(String dataToSign, String apdu, OnGetResultListener listener) {
        EidLogger.log("eidSign");
        signAuth(dataToSign, apdu, null, null, "2", listener);
    }

    /**
     * Both passwords must be non-empty, otherwise -13008 is reported before the listener is even
     * checked.
     */
    @Override
    public void eidSign(String dataToSign, String apdu, String payPassword, String pinPassword, OnGetResultListener listener) {
        EidLogger.log("eidSign--name--idnum");
        if (TextUtils.isEmpty(payPassword) || TextUtils.isEmpty(pinPassword)) {
            onReadFailed(-13008);
            return;
        }
        signAuth(dataToSign, apdu, payPassword, pinPassword, "2", listener);
    }

    @Override
    public void eidSign(String apdu, OnGetResultListener listener) {
        EidLogger.log("eidSign--dataToBeDisplayed");
        eidSign(null, apdu, listener);
    }

    /**
     * Validates the passwords here and again in the five-argument overload it calls, with a null
     * first argument.
     */
    @Override
    public void eidSign(String apdu, String payPassword, String pinPassword, OnGetResultListener listener) {
        EidLogger.log("eidSign--dataToBeDisplayed--name--idnum");
        if (TextUtils.isEmpty(payPassword) || TextUtils.isEmpty(pinPassword)) {
            onReadFailed(-13008);
            return;
        }
        eidSign(null, apdu, payPassword, pinPassword, listener);
    }

    @Override
    public void eidAuth(String dataToSign, String apdu, OnGetResultListener listener) {
        EidLogger.log("eidAuth--dataToSign");
        signAuth(dataToSign, apdu, null, null, "1", listener);
    }

    @Override
    public void eidAuth(String dataToSign, String apdu, String payPassword, String pinPassword, OnGetResultListener listener) {
        EidLogger.log("eidAuth--dataToBeDisplayed--name--idnum");
        if (TextUtils.isEmpty(payPassword) || TextUtils.isEmpty(pinPassword)) {
            onReadFailed(-13008);
            return;
        }
        signAuth(dataToSign, apdu, payPassword, pinPassword, "1", listener);
    }

    @Override
    public void eidAuth(String apdu, OnGetResultListener listener) {
        EidLogger.log("eidAuth--dataToBeDisplayed");
        eidAuth(null, apdu, listener);
    }

    /**
     * Delegates with a null first argument to the five-argument eidAuth, which repeats the
     * password check.
     */
    @Override
    public void eidAuth(String apdu, String payPassword, String pinPassword, OnGetResultListener listener) {
        EidLogger.log("eidAuth--dataToBeDisplayed--name--idnum");
        if (TextUtils.isEmpty(payPassword) || TextUtils.isEmpty(pinPassword)) {
            onReadFailed(-13008);
            return;
        }
        eidAuth(null, apdu, payPassword, pinPassword, listener);

    }

    /**
     * Stores the callback in a static logger field, so it replaces any earlier callback for every
     * caller in the process.
     */
    @Override
    public void getEidLog(EidLogCallBack callBack) {
        EidLogger.log("getEidLog");
        EidLogger.logCallback = callBack;
    }

    /**
     * Passes the application context rather than the one given, so the checker is not handed the
     * caller's own context object.
     */
    @Override
    public void eidIsOpen(Context context, OnGetEidStatusListener listener) {
        EidLogger.log("eidIsOpen");
        EidStatusChecker.getInstance().checkEseChannel(context.getApplicationContext(), listener);
    }

    /**
     * Common path for every eidSign and eidAuth variant. Its arguments are forwarded in the same
     * order to SignReader, and the option string tells the two operations apart.
     */
    public final void signAuth(String kekIdx, String dataToTBS, String payPassword, String pinPassword, String option, OnGetResultListener listener) {
        EidLogger.log("eidSignAuth--dataToSign");
        if (null == listener) {
            onReadFailed(-13008);
            return;
        }
        setResultListener(listener);
        SignReader.getInstance().signAuth(kekIdx, dataToTBS, payPassword, pinPassword, option);
    }

}
