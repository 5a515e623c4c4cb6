package com.veltefen.idocr.sdk;

import android.app.Activity;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.Tag;

public interface VelteFenSE {

    /**
     * 读二代证跟护照，需要强制现在AndroidMainfest.xml中intent-filter
     * <action android:name="android.nfc.action.NDEF_DISCOVERED"/>
     * <category android:name="android.intent.category.DEFAULT"/>
     * 否则读护照的时候收不到nfc的intent事件
     * @param intent nfc感应到有ic卡时收到的intent
     */
    void readIDCard(Intent intent);

    /**
     * 读二代证跟护照
     * @param tag nfc感应到有ic卡时收到的intent中取出的tag对象
     */
    void readIDCard(Tag tag);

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
    void readTravel(Tag tag, String passportNo, String birthDate, String expirationDate, boolean enablePa);

    //enablePa为是否需要读数据组15
    void readTravel(VelteFenReadCardCallBack cardCallBack, String passportNo, String birthDate, String expirationDate, boolean enablePa);

    /**
     *
     * @param paramName 标识values对应内容含义
     * @param values 需要输入的值
     */
    void readWalletEC(String paramName, String values);

    /**
     * 启用NFC读卡模式，结合disableReaderMode使用
     */
    void enableReaderMode(NfcAdapter adapter, Activity activity);

    /**
     * 注销NFC，结合enableReaderMode跟disableReaderMode使用
     */
    void disableReaderMode();

    /**
     * @param type 为ID_CARD代表同时开启二代证，为TRAVEL_DOCUMENT代表同时开启旅行证件
     * @param cardCallBack 读卡数据跟状态的回调
     * androidManifest设置权限，参考sample
     * */
    void readCard(int type, VelteFenReadCardCallBack cardCallBack);

    /**
     * 释放下载后的底层库，请注意调用后则此SE实例将完全不可用
     */
    void release();

    void stopReadCard();

    void startReadCard();

    //default:false ,true 认证之前先做高级算法区分二代证类型
    void setReadAlways(boolean isReadAlways);
    //0使用系统类型，1所有设备使用PN71-1，2所有设备使用PN71-2
    void setDeviceType(int type);

    //0:不延时自动读卡延时20毫秒,1:延时1s自动读卡，2:延时1.5s自动读卡，以此类推
    void setReadLength(int length);

}
