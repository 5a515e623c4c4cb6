/*
 * Declares the operations a VelteFenSE reader offers: reading ID cards and passports from an NFC
 * Intent, a Tag or a VelteFenReadCardCallBack, and reading travel documents keyed by passport
 * number, birth date and expiry date. It also covers querying card placement and device status.
 * Every read and query method returns void, so results reach the caller only through the listener
 * or callback passed with each call. Setters store options for the implementation, and release is
 * the last call an instance may receive.
 */
package com.veltefen.idocr.sdk;

import android.content.Intent;
import android.nfc.Tag;

import com.veltefen.idocr.sdk.listener.EidLogCallBack;
import com.veltefen.idocr.sdk.listener.OnCardPlaceListener;
import com.veltefen.idocr.sdk.listener.OnGetDeviceStatusListener;
import com.veltefen.idocr.sdk.listener.OnGetResultListener;
import com.veltefen.idocr.sdk.listener.VelteFenReadCardCallBack;

public interface VelteFenSE {

    int setQueryInfoParameterWithCardInfoState(int key, int status, int value);

    void setReqidType(int reqidType);

    /**
     * 读二代证跟护照，需要强制现在AndroidMainfest.xml中intent-filter
     * <action android:name="android.nfc.action.NDEF_DISCOVERED"/>
     * <category android:name="android.intent.category.DEFAULT"/>
     * 否则读护照的时候收不到nfc的intent事件
     * @param intent nfc感应到有ic卡时收到的intent
     */
    void readIDCard(Intent intent, OnGetResultListener resultListener);

    /**
     * 读二代证跟护照
     * @param tag nfc感应到有ic卡时收到的intent中取出的tag对象
     */
    void readIDCard(Tag tag, OnGetResultListener resultListener);

    /**
     * These overloads take the same Intent or Tag sources plus an int filter, whose accepted
     * values are set by the implementation.
     */
    void readIDCard(int filter, Intent intent, OnGetResultListener resultListener);

    void readIDCard(int filter, Tag tag, OnGetResultListener resultListener);

    /**
     * The card source here is a VelteFenReadCardCallBack instead of an Intent or Tag, with results
     * still going to resultListener.
     */
    void readIDCard(int filter, VelteFenReadCardCallBack callback, OnGetResultListener resultListener);

    /**
     * Same callback-based form as the filtered readIDCard, with an extra customSn string passed in
     * per call.
     */
    void readCardBT(int filter, VelteFenReadCardCallBack callback, String customSn, OnGetResultListener resultListener);

    /**
     * 释放下载后的底层库，请注意调用后则此SE实例将完全不可用
     */
    void release();

    void setReadCount(int readCount);

    //0:不延时自动读卡延时20毫秒,1:延时1s自动读卡，2:延时1.5s自动读卡，以此类推
    void setReadLength(int length);

    void setHttpReadTravelPort(int port);

    void setHttpPort(int port);

    /**
     * 启动读旅行证件功能，读ic卡功能将暂停，结合enableReaderMode跟disableReaderMode使用，例如：
     * veltefenSE.disableReaderMode();
     * Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
     * velteFenSE.readTravel(tag, "1234567890", "2019-01-01", "2099-01-01", false);
     * @param tag nfc感应到有ic卡时收到的intent中取出的tag对象
     * @param passportNo 护照号，长度为9, 9位不足，前补涨(ICAO 9303中MRZ要求)
     * @param birthDate 格式为yyyy-mm-dd
     * @param expirationDate 格式为yyyy-mm-dd
     * @param enablePa 是否需要读数据组15
     */
    void readTravel(Tag tag, String passportNo, String birthDate, String expirationDate, boolean enablePa, OnGetResultListener resultListener);

    /**
     * Callback-based counterpart of the Tag overload above, using the same passport number and
     * date formats.
     */
    void readTravel(String passportNo, String birthDate, String expirationDate, boolean enablePa,
                    VelteFenReadCardCallBack callback, OnGetResultListener resultListener);

    void getEidLog(EidLogCallBack callback);

    void setGetDataFromSdk(boolean boo);

    void setReadPicture(boolean doubleMode);

    void stopReadingCard();

    void setCustomSnValue(String str);

    /**
     * Card placement is reported to the listener, not returned.
     */
    void getCardPlace(OnCardPlaceListener listener);

    void getDeviceStatus(OnGetDeviceStatusListener listener);

}
