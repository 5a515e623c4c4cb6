/*
 * Implements the SDK entry points for reading ID cards, travel documents and wallet or eID data.
 * Most read entry points store the caller's Activity in ReaderConfig where they take one, reject a
 * null listener with error -13008, register the listener through setResultListener and then hand
 * off to a reader singleton (ReadStarter, NfcReader, IdCardReader, TravelReader or WalletReader).
 * Most other methods only write flags and limits into the static ReaderConfig fields. Device
 * serial numbers from many device-specific sources all pass through setDeviceSn, which trims them
 * to 17 characters and stores them as ReaderConfig.customSn. release marks the config as released
 * and drops the listener.
 */
package com.veltefen.idocr.travel;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.bld.DeviceManager;
import android.content.Context;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.NfcB;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.aeye.ro.sn.AEDeviceUtils;
import com.althico.readsn.DevInfo;
import com.csii.iivp.adapter.DeviceAdapter;
import com.veltefen.idocr.sdk.VelteFenSE;
import com.veltefen.idocr.sdk.bean.DeviceSettingBean;
import com.veltefen.idocr.sdk.bean.VeltefenInitParams;
import com.veltefen.idocr.sdk.listener.VelteFenReadCardCallBack;
import com.veltefen.idocr.sdk.listener.EidLogCallBack;
import com.veltefen.idocr.sdk.listener.OnEidInitListener;
import com.veltefen.idocr.sdk.listener.OnEidOpenListener;
import com.veltefen.idocr.sdk.listener.OnGetEidStatusListener;
import com.veltefen.idocr.sdk.listener.OnGetResultListener;
import com.veltefen.idocr.sdk.listener.OnSetDeviceListener;
import com.veltefen.jni.EIDReadCardJNI;
import com.honeywell.ezservice.EzServiceManager;
import com.hyatta.hdms.device.DeviceControlManager;
import com.openfox.sn.SnUtils;
import com.qc.iot.util.ImeiUtil;
import com.sunmi.sunmiopenservice.SunmiOpenServiceWrapper;
import com.sunshinegood.SgReader;
import com.sunshinegood.util.ToolFun;
import com.suoii.reader.ReaderFactory;
import com.ums.AppHelper;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Method;

public class EidReaderManager extends EidReaderBase {
    /**
     * Holds the single instance created by getInstance; init returns this field rather than this,
     * so the object should be obtained through getInstance.
     */
    public static EidReaderManager instance;

    public static EidReaderManager getInstance() {
        // Double-checked locking: the outer check skips the lock once the instance exists, and the
        // inner check inside the lock stops two threads that both saw null from each creating an
        // instance.
        if (instance == null) {
            synchronized (EidReaderManager.class){
                if (instance==null) {
                    instance = new EidReaderManager();
                }
            }
        }
        return instance;
    }

    /**
     * Unpacks the init parameters and passes them, together with the listener, to initSdk from the
     * base class; the returned instance is typed as VelteFenSE.
     */
    public VelteFenSE init(VeltefenInitParams params, OnEidInitListener listener) {
        Logger.log(" init", Logger.API_TAG);
        initSdk(params.getContext(), params.getAppid(), params.getIp(), params.getPort(), params.getEnvIdCode(), listener);
        return instance;
    }

    @Override
    public void readIDCard(Activity activity, Intent intent, OnGetResultListener listener) {
        Logger.log("readIDCard--intent", Logger.API_TAG);
        // Takes the NFC Tag from the intent's NfcAdapter.EXTRA_TAG extra and uses card type 0,
        // which makes the tag overload choose the reader from the tag's tech list.
        readIDCard(activity, 0, (Tag) intent.getParcelableExtra(NfcAdapter.EXTRA_TAG), listener);
    }

    @Override
    public void readIDCard(Activity activity, Tag tag, OnGetResultListener listener) {
        // Card type 0 means the reader is detected from the tag; see the tag overload below.
        readIDCard(activity, 0, tag, listener);
    }


    @Override
    public void readIDCard_private(Activity activity, String msg, int cardType, VelteFenReadCardCallBack callBack, OnGetResultListener listener) {
        Logger.log("readIDCard--type", Logger.API_TAG);
        ReaderConfig.activity = activity;
        if (listener == null) {
            // A missing listener is reported through notifyError with -13008 and the read is
            // abandoned; ReaderConfig.activity has already been replaced by then.
            notifyError(-13008);
            return;
        }
        setResultListener(listener);
        // Same flow as the callback overload below, except that msg is also passed to ReadStarter.
        ReadStarter.getInstance().startRead(msg, cardType, callBack);
    }

    @Override
    public void readIDCard(Activity activity, int cardType, Intent intent, OnGetResultListener listener) {
        Logger.log("readIDCard--type--intent", Logger.API_TAG);
        readIDCard(activity, cardType, (Tag) intent.getParcelableExtra(NfcAdapter.EXTRA_TAG), listener);
    }

    @Override
    public void readIDCard(Activity activity, int cardType, VelteFenReadCardCallBack callBack, OnGetResultListener listener) {
        Logger.log("readIDCard--type", Logger.API_TAG);
        ReaderConfig.activity = activity;
        if (listener == null) {
            notifyError(-13008);
            return;
        }
        setResultListener(listener);
        ReadStarter.getInstance().startRead(cardType, callBack);
    }

    /**
     * Unlike the other read paths, msg is also stored as the device serial through setDeviceSn
     * before the read starts, so a long msg is trimmed to its last 17 characters and an empty one
     * clears customSn.
     */
    @Override
    public void readCardBT(Activity activity, int cardType, VelteFenReadCardCallBack callBack, String msg, OnGetResultListener listener) {
        Logger.log("readCardBT--type", Logger.API_TAG);
        ReaderConfig.activity = activity;
        if (listener == null) {
            notifyError(-13008);
            return;
        }
        setResultListener(listener);
        setDeviceSn(msg);
        ReadStarter.getInstance().startRead(cardType, callBack,msg);
    }

    /**
     * Chooses between NfcReader and IdCardReader. cardType 1 forces NfcReader and 2 forces
     * IdCardReader. Any other value, such as the 0 passed by the overloads above, inspects the
     * tag: a tag whose tech list contains android.nfc.tech.NfcB goes to NfcReader, while a null
     * tag or one without NfcB goes to IdCardReader.
     */
    @Override
    public void readIDCard(Activity activity, int cardType, Tag tag, OnGetResultListener listener) {
        Logger.log("readIDCard--type--tag", Logger.API_TAG);
        ReaderConfig.activity = activity;
        if (listener == null) {
            notifyError(-13008);
            return;
        }
        setResultListener(listener);
        boolean isCaipu = false;
        if(cardType==1){
            isCaipu = true;
        } else if(cardType==2){
            isCaipu = false;
        } else{
            // Any exception while scanning the tech list is reported as error -1, and no read is
            // started.
            try {
                if (tag != null) {
                    // an NfcB tech on the tag selects the NfcB reader
                    for (int i = 0; i < tag.getTechList().length; i++) {
                        Logger.log(tag.getTechList()[i], Logger.DEVICE_TAG);
                        if (tag.getTechList()[i].equals(NfcB.class.getName())) {
                            isCaipu = true;
                        }
                    }
                }
            } catch (Exception e) {
                notifyError(-1);
                return;
            }
        }
        if (isCaipu) {
            try {
                // Both readers get a null first argument and the tag; an exception from either is
                // reported as -1 instead of reaching the caller.
                NfcReader.getInstance().readCard(null, tag);
            } catch (Exception e) {
                notifyError(-1);
            }
        } else {
            try {
                IdCardReader.getInstance().readCard(null, tag);
            } catch (Exception e) {
                notifyError(-1);
            }
        }
    }

    @Override
    public void setReadCount(int count) {
        Logger.log("setReadCount--count", Logger.API_TAG);
        // Negative counts are ignored and the previous ReaderConfig.readCount stays; zero is
        // accepted.
        if (count >= 0) {
            ReaderConfig.readCount = count;
        }
    }

    @Override
    public void release() {
        Logger.log("release", Logger.API_TAG);
        try {
            // released is set first, so it stays true even if CardReaderManager.release throws; in
            // that case resultListener is left set and the exception is only logged.
            ReaderConfig.released = true;
            CardReaderManager.getInstance().release();
            resultListener = null;
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    @Override
    public void setReadLength(int maxLength) {
        Logger.log("setReadLength--length", Logger.API_TAG);
        // Accepts 20 to 250 inclusive. Any other value, for example 10 or 300, resets the length
        // to 128 and reports -13009 instead of keeping the previous length.
        if (maxLength < 20 || maxLength > 250) {
            ReaderConfig.readLength = 128;
            reportError(-13009);
        } else {
            ReaderConfig.readLength = maxLength;
        }
    }

    @Override
    public void enableCustomSn(boolean enableCustomSn) {
        // Disabling also drops any stored serial and resets deviceType to 0. Enabling only sets
        // the flag, so a serial must still be supplied through setCustomSnValue or setDeviceSn.
        if (!enableCustomSn) {
            ReaderConfig.customSn = null;
            ReaderConfig.deviceType = 0;
        }
        ReaderConfig.customSnEnabled = enableCustomSn;
    }

    @Override
    public void enableHttpReadTravel(boolean enbleHttpReadTravel) {
        ReaderConfig.httpReadTravel = enbleHttpReadTravel;
    }

    @Override
    public void setHttpReadTravelPort(int port) {
        ReaderConfig.httpReadTravelPort = port;
    }

    @Override
    public void setCustomSnValue(String customSnValue) {
        // Accepts 1 to 17 characters. A null, empty or longer value reports -13004 and clears
        // customSn but leaves customSnEnabled as it was. Unlike setDeviceSn, a value that is too
        // long is rejected, not trimmed.
        if (TextUtils.isEmpty(customSnValue) || customSnValue.length() > 17) {
            reportError(-13004);
            ReaderConfig.customSn = null;
            return;
        }
        ReaderConfig.customSn = customSnValue;
        ReaderConfig.customSnEnabled = true;
        ReaderConfig.deviceType = 0;
    }

    @Override
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public boolean setDeviceType(int type) {
        Logger.log("setDeviceType:" + type, Logger.API_TAG);
        // The type is stored and customSn cleared before validation, so a false result still
        // leaves the new type in place.
        ReaderConfig.deviceType = type;
        ReaderConfig.customSn = null;
        // Returns whether the chosen identifier is available. -1 is accepted without a check. 1
        // needs a serial that is non-empty, does not contain lowercase "unknown" and is not
        // "unknown" in any letter case. 0 needs ReaderConfig.context and a non-empty IMEI. Any
        // other type returns false.
        if(type==-1){
            return true;
        }
        if(type==1){
            String sn = DeviceInfo.getSerial();
            if(TextUtils.isEmpty(sn)||sn.contains("unknown")||sn.toUpperCase().equals("UNKNOWN")){
                return false;
            }
            return true;
        } else if(type==0){
            if(ReaderConfig.context==null){
                return false;
            }
            String imei = DeviceInfo.getImei();
            if(TextUtils.isEmpty(imei)){
                return false;
            }
            return true;
        }
        return false;
    }

    @Override
    public void setGetDataFromSdk(boolean getDataFromSdk) {
        Logger.log("setGetDataFromSdk", Logger.API_TAG);
        ReaderConfig.getDataFromSdk = getDataFromSdk;
    }

    @Override
    public void setReadPicture(boolean readPicture) {
        Logger.log("setReadPicture", Logger.API_TAG);
        ReaderConfig.readPicture = readPicture;
    }

    @Override
    public void readTravel(Activity activity, VelteFenReadCardCallBack velteFenReadCardCallBack, String msg, String customName, String signData, boolean b, OnGetResultListener listener) {
        Logger.log("readTravel", Logger.API_TAG);
        ReaderConfig.activity = activity;
        if (listener == null) {
            notifyError(-13008);
            return;
        }
        setResultListener(listener);
        // A non-empty msg is upper-cased before it is passed on; null or empty msg is passed
        // unchanged.
        if(!TextUtils.isEmpty(msg)){
            msg = msg.toUpperCase();
        }
        TravelReader.getInstance().readTravelCallback(velteFenReadCardCallBack,msg,customName,signData,b);
    }

    /**
     * Same listener check and msg handling as the callback variant, but reads over NFC from the
     * given tag through readTravelNfc.
     */
    @Override
    public void readTravel(Activity activity, Tag tag, String msg, String customName, String signData, boolean b, OnGetResultListener listener) {
        Logger.log("readTravel--tag", Logger.API_TAG);
        ReaderConfig.activity = activity;
        if (listener == null) {
            notifyError(-13008);
            return;
        }
        setResultListener(listener);
        if(!TextUtils.isEmpty(msg)){
            msg = msg.toUpperCase();
        }
        TravelReader.getInstance().readTravelNfc(tag,msg,customName,signData,b);
    }

    @Override
    public void readTravel(Activity activity, Tag tag, String msg, String customName, String signData, boolean b, VelteFenReadCardCallBack velteFenReadCardCallBack, OnGetResultListener listener) {
        Logger.log("readTravel--tag", Logger.API_TAG);
        ReaderConfig.activity = activity;
        if (listener == null) {
            notifyError(-13008);
            return;
        }
        setResultListener(listener);
        if(!TextUtils.isEmpty(msg)){
            msg = msg.toUpperCase();
        }
        TravelReader.getInstance().readTravelCallback(velteFenReadCardCallBack,msg,customName,signData,b);
    }

    /**
     * Encrypts content in 2000-character chunks with the native encryptJNI, using the fixed
     * arguments 1 and 26814, and joins the results in order.
     */
    @Override
    public String sm4Encrypt(String content) {
        StringBuffer encrypted = new StringBuffer();
        int num = 2000;
        int chunkCount = content.length() / num;
        // encrypt the content in chunks of 2000 characters
        for (int i = 0; i < chunkCount + 1; i++) {
            String chunk = "";
            if (i == chunkCount) {
                chunk = content.substring(i * num);
            } else {
                chunk = content.substring(i * num, (i + 1) * num);
            }
            String encryptedChunk = EIDReadCardJNI.getInstance().encryptJNI(chunk, 1, 26814);
            encrypted.append(encryptedChunk);
        }
        return encrypted.toString();
    }

    /**
     * Passes readParam straight to WalletReader.readEc; the overload without readParam calls this
     * one with null.
     */
    @Override
    public void readWalletEC(String readParam, String customName, OnGetResultListener listener) {
        Logger.log("readWalletEC--sequenceId:"+readParam, Logger.API_TAG);
        if (listener == null) {
            notifyError(-13008);
            return;
        }
        setResultListener(listener);
        WalletReader.getInstance().readEc(readParam,customName);
    }

    /**
     * Same as the overload above, but also passes secType to WalletReader.
     */
    @Override
    public void readWalletEC(String readParam,String secType, String customName, OnGetResultListener listener) {
        Logger.log("readWalletEC--sequenceId:"+readParam, Logger.API_TAG);
        if (listener == null) {
            notifyError(-13008);
            return;
        }
        setResultListener(listener);
        WalletReader.getInstance().readEc(readParam,secType,customName);
    }

    @Override
    public void readWalletEC(String customName, OnGetResultListener listener) {
        Logger.log("readWalletEC", Logger.API_TAG);
        readWalletEC(null,customName,listener);
    }

    /**
     * Sign and auth both go through signAuth and differ only in the signType string, "2" here and
     * "1" for eidAuth; secType and cardInfo are passed as null.
     */
    @Override
    public void eidSign(String readerParam, String customName, OnGetResultListener listener) {
        Logger.log("eidSign", Logger.API_TAG);
        signAuth(readerParam,customName,null,null,"2", listener);
    }

    /**
     * Both overloads without readerParam delegate with readerParam null.
     */
    @Override
    public void eidSign(String customName, OnGetResultListener listener) {
        Logger.log("eidSign--dataToBeDisplayed", Logger.API_TAG);
        eidSign(null,customName,listener);
    }

    @Override
    public void eidAuth(String readerParam, String customName, OnGetResultListener listener) {
        Logger.log("eidAuth--dataToSign", Logger.API_TAG);
        signAuth(readerParam,customName,null,null,"1",listener);
    }

    @Override
    public void eidAuth(String customName, OnGetResultListener listener) {
        Logger.log("eidAuth--dataToBeDisplayed", Logger.API_TAG);
        eidAuth(null,customName,listener);
    }

    /**
     * Equivalent to the overload below with checkIsOpen set to false; the status check receives
     * the application context.
     */
    @Override
    public void eidIsOpen(Context context, OnGetEidStatusListener listener) {
        Logger.log("eidIsOpen", Logger.API_TAG);
        EidStatusManager.getInstance().checkStatus(context.getApplicationContext(),false,listener);
    }

    @Override
    public void eidIsOpen(Context context, boolean checkIsOpen, OnGetEidStatusListener listener) {
        Logger.log("eidIsOpen", Logger.API_TAG);
        EidStatusManager.getInstance().checkStatus(context.getApplicationContext(),checkIsOpen,listener);
    }

    @Override
    public void eidToOpen(OnEidOpenListener listener) {
        Logger.log("eidToOpen", Logger.API_TAG);
        EidStatusManager.getInstance().openEid(listener);
    }

    /**
     * Unlike the read methods, the listener is registered without a null check, so a null listener
     * is stored as it is.
     */
    @Override
    public void eidGetAppeidcode(OnGetResultListener listener) {
        setResultListener(listener);
        Logger.log("eidGetAppeidcode", Logger.API_TAG);
        IdCardReader.getInstance().getAppEidCode();
    }

    @Override
    public void setUseNewVersion(boolean useNew) {
        // Ties the address flag to the protocol version, 18 with address or 8 without. Call
        // setNeedAddress afterwards to override the flag, because this method overwrites it.
        if (useNew) {
            ReaderConfig.protocolVersion = 18;
            ReaderConfig.needAddress = true;
        } else {
            ReaderConfig.protocolVersion = 8;
            ReaderConfig.needAddress = false;
        }
    }

    @Override
    public void setNeedAddress(boolean needAddress) {
        ReaderConfig.needAddress = needAddress;
    }

    @Override
    public void getEidLog(EidLogCallBack eidLogCallBack) {
        Logger.log("getEidLog", Logger.API_TAG);
        // Turns logging on and routes Logger output to the callback; nothing in this class turns
        // it off again.
        Logger.logEnabled = true;
        Logger.logCallBack = eidLogCallBack;
    }

    @Override
    public void setUnionpaySn(Context context) {
        Logger.log("setUnionpaySn", Logger.API_TAG);
        // Reads the "SN" field from the JSON returned by AppHelper.getBaseSysInfo. unionpaySnFlag
        // is set only after that key is found. Any failure, including a missing key
        // (JSONObject.getString throws), reports -13004 and clears customSn.
        try {
            String deviceInfos = AppHelper.getBaseSysInfo(context);
            JSONObject json = new JSONObject(deviceInfos);
            String sn = "";
            sn =  json.getString("SN");
            ReaderConfig.unionpaySnFlag = true;
            if (!TextUtils.isEmpty(sn)) {
                // Every branch ends in setDeviceSn, which trims as well. For example, a
                // 20-character SN keeps its last 17 characters, from index 3, and an empty SN
                // clears customSn.
                if (sn.length() > 17) {
                    setDeviceSn(sn.substring(sn.length() - 17));
                } else {
                    setDeviceSn(sn);
                }
            } else {
                setDeviceSn(sn);
            }
        } catch (Exception e) {
            reportError(-13004);
            ReaderConfig.customSn = null;
        }
    }

    /**
     * Takes the serial from DeviceAdapter.getSerialNo. A longer serial keeps its last 17
     * characters, and an empty one clears customSn through setDeviceSn. An exception is logged,
     * reports -13004 and clears customSn.
     */
    @Override
    public void setDeviceTypeSn(Context context, int deviceType) {
        Logger.log("setDeviceSn", Logger.API_TAG);
        try {
            String sn = DeviceAdapter.getInstance().getSerialNo();
            if (!TextUtils.isEmpty(sn)) {
                if (sn.length() > 17) {
                    setDeviceSn(sn.substring(sn.length() - 17));
                } else {
                    setDeviceSn(sn);
                }
            } else {
                setDeviceSn(sn);
            }
        } catch (Exception e) {
            Log.e("setDeviceTypeSn", "error");
            reportError(-13004);
            ReaderConfig.customSn = null;
        }
    }

    /**
     * Same as the two-argument form with no listener; only the 10015 branch uses the listener.
     */
    @Override
    @SuppressLint({"NewApi", "MissingPermission"})
    public String setOtherDevice(DeviceSettingBean deviceSettingBean) {
        return setOtherDevice(deviceSettingBean,null);
    }

    /**
     * Chooses a serial source by the bean's userid, stores the result through setDeviceSn and
     * returns ReaderConfig.customSn, which is null when nothing usable was stored. A null bean or
     * userid 0 returns null without touching the config, and an unknown userid returns whatever
     * customSn already held. When their source yields nothing, some branches keep the previous
     * customSn and others clear it.
     */
    @Override
    @SuppressLint({"NewApi", "MissingPermission"})
    public String setOtherDevice(DeviceSettingBean deviceSettingBean, OnSetDeviceListener listener) {
        Logger.log("setOtherDevice", Logger.API_TAG);
        if (deviceSettingBean == null || deviceSettingBean.getUserid() == 0) {
            return null;
        }
        if (deviceSettingBean.getUserid() == 10001) {
            try {
                String sn = "";
                // Uses the IMEI when deviceType is 0 and the hardware serial otherwise; an empty
                // result falls back to the device fingerprint. Errors report -13004, clear
                // customSn and return null.
                if (ReaderConfig.deviceType == 0) {
                    sn = DeviceInfo.readImei();
                } else {
                    sn = DeviceInfo.getSerial();
                }
                if (TextUtils.isEmpty(sn)) {
                    sn = DeviceInfo.getDeviceFingerprint();
                }
                setDeviceSn(sn);
            } catch (Exception e) {
                reportError(-13004);
                ReaderConfig.customSn = null;
                return null;
            }
        } else if (deviceSettingBean.getUserid() == 10002) {
            Logger.log("setZKSn", Logger.API_TAG);
            // Without a reader object no query can be made, so customSn is cleared and null
            // returned. A failing queryTerminalCode does the same but reports no error.
            if (deviceSettingBean.getzKReader() == null) {
                ReaderConfig.customSn = null;
                return null;
            }
            try {
                String zKsn = deviceSettingBean.getzKReader().queryTerminalCode();
                setDeviceSn(zKsn);
            } catch (Exception e) {
                ReaderConfig.customSn = null;
                return null;
            }
        } else if (deviceSettingBean.getUserid() == 10003) {
            // A random 12-character key is passed, together with the device object, to
            // getDevSnInfo. The same key plus a fixed suffix is hashed with SHA-256 to derive the
            // key for checking the signature.
            String key = CryptoUtils.randomString(12);
            byte[] bytes = CryptoUtils.sha256(key + "JLEIDR");
            if (deviceSettingBean.getObject() != null) {
                DevInfo devInfo = new DevInfo();
                DevInfo.DevSnInfo devSnInfo = devInfo.getDevSnInfo(key, deviceSettingBean.getObject());
                // A null signature or an empty serial clears customSn through setDeviceSn(""). A
                // mismatched signature keeps the previous value. Without a device object, nothing
                // changes.
                if (devSnInfo.sign != null && !TextUtils.isEmpty(devSnInfo.sn)) {
                    // the serial number is accepted only if its signature matches
                    String calKey = ByteUtil.toHexUpper(bytes);
                    // The 32-byte SHA-256 digest gives 64 hex characters, and the first 48 form
                    // the key for encryptDesEde over the serial. The result must equal the
                    // returned signature in hex, ignoring case.
                    key = calKey.substring(0, 48);
                    String sign = CryptoUtils.encryptDesEde(key, devSnInfo.sn);
                    if (sign.equalsIgnoreCase(ByteUtil.toHexUpper(devSnInfo.sign))) {
                        setDeviceSn(devSnInfo.sn);
                    }
                } else {
                    setDeviceSn("");
                }
            }
        } else if (deviceSettingBean.getUserid() == 10004) {
            if (deviceSettingBean.getCmdPort() != null) {
                // The command port is set on ReaderFactory before readSn is called. The raw bytes
                // are hex-encoded and then turned back into a string by ByteUtil.hexToString; null
                // or empty bytes keep the previous customSn.
                ReaderFactory.setCmdPort(deviceSettingBean.getCmdPort());
                byte[] deviceCode = ReaderFactory.readSn();
                if (deviceCode != null && deviceCode.length > 0) {
                    String sn = ByteUtil.toHexUpper(deviceCode);
                    setDeviceSn(ByteUtil.hexToString(sn));
                }
            }
        } else if (deviceSettingBean.getUserid() == 10005) {
            try {
                // The class is looked up through reflection, so it only has to exist at run time.
                // If it is absent or authorizeKEY throws, the exception is printed and customSn is
                // cleared.
                Class<?> cls = Class.forName("com.android.telecom.Telecom");
                Class<?> telecom = Class.forName("com.android.telecom.Telecom");
                Method authorizeKEYMethod = telecom.getMethod("authorizeKEY");
                Object obj = cls.newInstance();
                Object result = null;
                // 调用获取sn号的方法authorizeKEY，并得到返回值
                result = authorizeKEYMethod.invoke(obj);
                if (result != null) {
                    setDeviceSn(result.toString());
                }
            } catch (Exception e) {
                e.printStackTrace();
                setDeviceSn("");
            }
        } else if (deviceSettingBean.getUserid() == 10006) {
            // This DeviceManager is android.bld.DeviceManager from the imports; branches 10013 and
            // 10014 use android.device.DeviceManager instead. An empty serial keeps the previous
            // customSn.
            DeviceManager deviceManager = new DeviceManager();
            String sn = deviceManager.getSN();
            if (!TextUtils.isEmpty(sn)) {
                setDeviceSn(sn);
            }
        } else if (deviceSettingBean.getUserid() == 10007) {
            byte[] rgbDevPpcVer = new byte[16];
            byte[] rgbSysPpcVer = new byte[16];
            byte[] rgbDevBoardVer = new byte[16];
            byte[] rgbDevSn = new byte[16];
            // Only rgbDevSn is read back after getDeviceVersionInfo. It is hex-encoded and, if
            // longer than 17 characters, trimmed by setDeviceSn. Without an SgReader nothing
            // changes.
            SgReader sgReader = deviceSettingBean.getSgReader();
            if (sgReader != null) {
                sgReader.getDeviceVersionInfo(rgbDevPpcVer, rgbSysPpcVer, rgbDevBoardVer, rgbDevSn);
                String deviceSn = ToolFun.bytes2HexString(rgbDevSn);
                if (!TextUtils.isEmpty(deviceSn)) {
                    setDeviceSn(deviceSn);
                }
            }
        } else if (deviceSettingBean.getUserid() == 10008) {
            SunmiOpenServiceWrapper sunmiOpenServiceWrapper = deviceSettingBean.getSunmiOpenServiceWrapper();
            // run here, so the serial is set before this method returns it
            new Runnable() {
                @Override
                public void run() {
                    String deviceInfo = sunmiOpenServiceWrapper.getDeviceInfo();
                    // A missing "sn" key throws JSONException, which is only printed, so customSn
                    // is left unchanged.
                    try {
                        JSONObject jsonObject = new JSONObject(deviceInfo);
                        String sn = jsonObject.getString("sn");
                        if (sn != null) {
                            setDeviceSn(sn);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }.run();
        } else if (deviceSettingBean.getUserid() == 10009) {
            String sn = "";
            // Only a non-empty serial is stored, so a missing one keeps the previous customSn.
            sn = SnUtils.getSN(ReaderConfig.context);
            if (sn != null && !TextUtils.isEmpty(sn)) {
                setDeviceSn(sn);
            }
        } else if (deviceSettingBean.getUserid() == 10010) {
            String sn = AEDeviceUtils.getSnProperty();
            if (sn != null && !TextUtils.isEmpty(sn)) {
                setDeviceSn(sn);
            } else {
                // Falls back to the same IMEI-or-serial choice as 10001 when the SN property is
                // empty, but without the fingerprint fallback or error reporting.
                if (ReaderConfig.deviceType == 0) {
                    sn = DeviceInfo.readImei();
                } else {
                    sn = DeviceInfo.getSerial();
                }
                if (sn != null && !TextUtils.isEmpty(sn)) {
                    setDeviceSn(sn);
                }
            }
        } else if(deviceSettingBean.getUserid()==10013){
            // The key names a device family, and each known name reads the serial from that
            // family's own service. An unknown name clears customSn through setDeviceSn(null), and
            // an empty key falls back to DeviceInfo.getSerial.
            String sn  = deviceSettingBean.getKey();
            if(!TextUtils.isEmpty(sn)){
                switch (sn){
                    case "UROVO":
                        android.device.DeviceManager manager = new android.device.DeviceManager();
                        setDeviceSn(manager.getDeviceId());
                        break;
                    case "IDATA":
                        setDeviceSn(Build.getSerial());
                        break;
                    case "HYATTA":
                        DeviceControlManager deviceControlManager = new DeviceControlManager();
                        String deviceSn = deviceControlManager.getDeviceSN();
                        setDeviceSn(deviceSn);
                        break;
                    default:
                        setDeviceSn(null);
                        break;
                }
            } else{
                setDeviceSn(DeviceInfo.getSerial());
            }
        } else if(deviceSettingBean.getUserid()==10014){
            android.device.DeviceManager manager = new android.device.DeviceManager();
            setDeviceSn(manager.getDeviceId());
        } else if(deviceSettingBean.getUserid()==10015){
            // The serial is only set inside the connection callback, so this branch returns
            // customSn as it stood before the call. The outcome is reported through the listener:
            // onSuccess with the serial, or onFailed with -13004 when the serial is empty or the
            // service disconnects.
            EzServiceManager.initService(ReaderConfig.context, new EzServiceManager.CallBack() {
                @Override
                public void onServiceConnected() {
                    // 注意：该语句必须在onServiceConnected后才能使用
                    String sn = EzServiceManager.getSerialNumber();
                    if (!TextUtils.isEmpty(sn)) {
                        setDeviceSn(sn);
                        if(listener!=null){
                            listener.onSuccess(sn);
                        }
                    } else {
                        if(listener!=null){
                            listener.onFailed(-13004,ErrorMessages.getMessage(-13004));
                        }
                    }
                }
                @Override
                public void onServiceDisconnected() {
                    // 服务断开
                    if(listener!=null){
                        listener.onFailed(-13004,"onServiceDisconnected");
                    }
                }
            });
        } else if(deviceSettingBean.getUserid()==10016){
            // the key selects the SIM slot, 0 or 1
            if(deviceSettingBean.getKey().equals("1")||deviceSettingBean.getKey().equals("0")) {
                // Any key other than "0" or "1" leaves customSn unchanged.
                int slot = Integer.parseInt(deviceSettingBean.getKey());
                String sn = ImeiUtil.getImei(ReaderConfig.context, slot);
                setDeviceSn(sn);
            }
        } else if(deviceSettingBean.getUserid()==10017){
            String sn = DeviceInfo.getCarderSn();
            setDeviceSn(sn);
        } else if(deviceSettingBean.getUserid()==10018){
            //HYATTA
            DeviceControlManager deviceControlManager = new DeviceControlManager();
            String deviceSn = deviceControlManager.getDeviceSN();
            setDeviceSn(deviceSn);
        }
        // For branches that finish synchronously, this is the serial just stored (trimmed to 17
        // characters) or null.
        return ReaderConfig.customSn;
    }

    @Override
    public void setReadType(int readType) {
        // Only 0 disables the read type; any other value, including a negative one, enables it.
        if(readType==0){
            ReaderConfig.readTypeEnabled = false;
        } else{
            ReaderConfig.readTypeEnabled = true;
        }
    }

    /**
     * Shared by eidSign and eidAuth, and final so subclasses cannot change it. It rejects a null
     * listener like the read methods do but does not touch ReaderConfig.activity.
     */
    public final void signAuth(String readerParam, String customName, String secType, String cardInfo, String signType, OnGetResultListener listener){
        Logger.log("eidSignAuth--dataToSign", Logger.API_TAG);
        if (listener == null) {
            notifyError(-13008);
            return;
        }
        setResultListener(listener);
        WalletReader.getInstance().readSign(readerParam,customName,secType,cardInfo,signType);
    }

    /**
     * A non-empty serial also resets deviceType to 0; null or empty clears customSn but leaves
     * deviceType. Unlike setCustomSnValue, customSnEnabled is not changed. Example: the
     * 20-character "ABCDEFGHIJKLMNOPQRST" is stored as "DEFGHIJKLMNOPQRST".
     */
    public final void setDeviceSn(String deviceId) {
        Logger.log("setDeviceSn"+deviceId, Logger.DEVICE_TAG);
        // keep at most the last 17 characters
        if (TextUtils.isEmpty(deviceId)) {
            ReaderConfig.customSn = null;
        } else if (deviceId.length() > 17) {
            ReaderConfig.customSn = deviceId.substring(deviceId.length() - 17);
            ReaderConfig.deviceType = 0;
        } else {
            ReaderConfig.customSn = deviceId;
            ReaderConfig.deviceType = 0;
        }
    }
}
