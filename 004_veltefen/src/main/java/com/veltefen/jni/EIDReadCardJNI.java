package com.veltefen.jni;

import android.annotation.SuppressLint;

import com.veltefen.idocr.reader.ApduSender;
import com.veltefen.idocr.reader.EidLogger;
import com.veltefen.idocr.reader.HexUtil;
import com.veltefen.idocr.reader.NfcConnection;
import com.veltefen.idocr.reader.ReaderState;
import com.veltefen.idocr.sdk.bean.VeltefenResult;

import java.util.Arrays;

public class EIDReadCardJNI {

    public static EIDReadCardJNI instance;

    //加载库文件
    static {
        System.loadLibrary("eidjni");
    }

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


    //发送APDU指令，返回十六进制结果
    public String eidApdu(byte[] data){
        String result = "";
        try {
            result = HexUtil.bytesToHex(apduFun(data));
        }catch (Exception e){
            EidLogger.log("eidApdu Exception:"+e.toString());
        }
        return result;

    }

    //按卡类型发送数据
    public String eidSendOUT(byte[] data){
        String result = "";
        if (ReaderState.useTypeB){
            result = ApduSender.getInstance().sendB(data);
        }else {
            result = ApduSender.getInstance().sendA(data);
        }
        return result;
    }

    public byte[] apduFun(byte[] apduCmd) {
        return apduFun(apduCmd,false);
    }

    @SuppressLint("MissingPermission")
    public byte[] apduFun(byte[] apduCmd, boolean encrypt) {
        if (ReaderState.released){
            return null;
        }
        byte[] buf = new byte[260];

        try{
            Arrays.fill(buf,(byte)0);
            //读卡方式是NFC
            if (ReaderState.nfcMode){
                byte[] res;
                if (encrypt){
                    res = NfcConnection.isoDep.transceive( apduCmd);
                }else {
                    res = NfcConnection.nfcB.transceive(apduCmd);
                }

                return res;
            }else{
                //读卡方式是Reader
                if (ReaderState.cardType == 1){
                    buf = ReaderState.cardReader.transceiveTypeB(apduCmd);
                }else if(ReaderState.cardType == 2){
                    buf = ReaderState.cardReader.transceiveTypeA(apduCmd);
                }

                if (buf != null && buf.length>0){
                    return buf;
                }
                byte[] temp = new byte[10];
                Arrays.fill(temp,(byte)0);

                return temp;
            }

        }catch (Exception e) {
            byte[] temp = new byte[10];
            Arrays.fill(temp,(byte)0);
            return temp;

        }



    }

}
