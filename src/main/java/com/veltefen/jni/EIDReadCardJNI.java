/*
 * Java bridge to the native eidjni library, which loads when the class is initialised. It declares
 * native calls for SDK setup, callback registration, encryption and reading ID documents, plus
 * Java methods that pass APDU commands to the card and bytes to the decode server. apduFun picks
 * the transport from the static ReaderConfig flags and never throws, returning null only when
 * reading is stopped.
 */
package com.veltefen.jni;

import android.annotation.SuppressLint;

import com.veltefen.idocr.comm.HexUtils;
import com.veltefen.idocr.reader.EidLogger;
import com.veltefen.idocr.reader.NfcConnection;
import com.veltefen.idocr.sdk.bean.InfoBean;
import com.veltefen.idocr.sdk.bean.VeltefenResult;
import com.veltefen.reader.ReaderConfig;
import com.veltefen.reader.SocketConnection;

import java.util.Arrays;

public class EIDReadCardJNI {

    public static EIDReadCardJNI instance;

    //加载库文件
    static {
        // If the library cannot be loaded, this throws UnsatisfiedLinkError during class
        // initialisation, so no method of this class can be used.
        System.loadLibrary("eidjni");
    }

    /**
     * Creates the single instance on the first call and returns it on every call after that.
     */
    public static EIDReadCardJNI getInstance(){
        if (instance == null){
            instance = new EIDReadCardJNI();
        }
        return instance;
    }

    public native String encryptJNI(String data, int mode, int length);

    //SM4解密
    public native byte[] SM4DecryptJNI(String data, int length);


    //读卡，结果写入result
    public native int readCardJNI(String xceip, String key, String cardData, int cardType, long timeout, int mode1, int mode2, int length, String data, int mode3, String data2, int length2, String nfcAddress, String deviceInfo,
                                  VeltefenResult result);

    /**
     * 初始化底层库
     *
     * @param appId      应用id
     * @param debugMode  0 调试，1 正式
     * @param business   2 商用，1 测试
     * @param protocol   协议版本
     * @param envIdCode  环境识别码
     * @param readLength 单次读取长度
     * @param logPath    日志目录，计费模式为1时必填
     * @param signature  应用签名
     * @param deviceInfo 设备信息
     * @return 0 成功，否则为错误码
     */
    public native int initSdk(String appId, int debugMode, int business, int protocol, int envIdCode, String reserved1,
                              String reserved2, String reserved3, int readLength, String logPath, String signature, String deviceInfo);

    //注册读卡回调（ReaderConfig.cardReader）
    public native int registerCardCallback();

    //注册网络回调（SocketConnection）
    public native int registerSocketCallback();

    //注册监控回调（DeviceReportBuilder）
    public native int registerMonitorCallback();

    public native int registerTimestampCallback();

    public native int registerFmtCallback();

    //计费模式，1 需要日志目录
    public native int getBillingModel();

    //读身份证（NFC-B）
    public native InfoBean getIdInfo(boolean canSwitch);

    //读电子证照（IsoDep）
    public native InfoBean getEidInfo();

    //读护照
    public native InfoBean getPassportInfo(String passportNumber, String birth, String expire);

    //设置单次读取长度
    public native void setReadLineth(int length);

    //是否由SDK返回数据
    public native void callData(boolean enable);

    //是否读取证件照片
    public native void callImg(boolean enable);

    //自定义设备序列号
    public native int setSN(String sn);

    public native int getDeviceStatus();

    //reqid版本，0或1
    public native void setReqidVersion(int version);

    public native int setQueryInfoParameterWithCardInfoState(int key, int status, int value);


    //发送APDU指令，返回十六进制结果
    public String eidApdu(byte[] data){
        // If an exception is caught, it is logged and this empty string is returned instead.
        String result = "";
        try {
            result = HexUtils.bytesToHex(apduFun(data));
        }catch (Exception e){
            EidLogger.log("eidApdu Exception:"+e.toString());
        }
        return result;

    }

    //发送数据到解码服务器，返回十六进制应答
    public String eidSendOUT(byte[] data){
        // Shares the SocketConnection singleton, so the reply read here is whatever that
        // connection receives next after the send.
        SocketConnection connection = SocketConnection.getInstance();
        connection.send(data);
        return HexUtils.bytesToHex(connection.receive());
    }

    public byte[] apduFun(byte[] apduCmd) {
        return apduFun(apduCmd,false);
    }

    @SuppressLint("MissingPermission")
    public byte[] apduFun(byte[] apduCmd, boolean encrypt) {
        // Returns null, not a byte array, when reading has been stopped.
        if (ReaderConfig.stopped){
            return null;
        }
        byte[] buf = new byte[260];

        try{
            Arrays.fill(buf,(byte)0);
            //读卡方式是NFC
            if (ReaderConfig.enabled){
                // The NFC path returns the reply unchanged, with IsoDep for encrypted commands and
                // NFC-B otherwise.
                byte[] res;
                if (encrypt){
                    res = NfcConnection.isoDep.transceive( apduCmd);
                }else {
                    res = NfcConnection.nfcB.transceive(apduCmd);
                }

                return res;
            }else{
                //读卡方式是Reader
                if ("NFC_B".equals(ReaderConfig.lastBizId)){
                    buf = ReaderConfig.callback.transceiveTypeB(apduCmd);
                }else if("IsoDep".equals(ReaderConfig.lastBizId)){
                    buf = ReaderConfig.callback.transceiveTypeA(apduCmd);
                }

                if (buf != null && buf.length>0){
                    return buf;
                }
                // A null or empty reader reply is replaced by ten zero bytes, so callers get a
                // non-null array.
                byte[] temp = new byte[10];
                Arrays.fill(temp,(byte)0);

                return temp;
            }

        }catch (Exception e) {
            // Any exception, from either path, also yields ten zero bytes.
            byte[] temp = new byte[10];
            Arrays.fill(temp,(byte)0);
            return temp;

        }



    }

}
