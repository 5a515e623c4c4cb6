/*
 * Bridges the native "eidjni" library and the card reader. The native methods take reader
 * credentials and crypto requests, while the Java methods exchange APDU commands with the card.
 * apduFun is the central exchange: the shared ReaderState flags route each command to either the
 * NFC tag or a card channel, and the method updates ReaderState.errorCount. eidApdu wraps that
 * exchange and returns the reply as a hex string.
 */
package com.veltefen.jni;

import android.annotation.SuppressLint;

import com.veltefen.idocr.e.CardChannelHolder;
import com.veltefen.idocr.e.ReaderManager;
import com.veltefen.idocr.e.ReaderState;
import com.veltefen.idocr.e.HexUtils;
import com.veltefen.idocr.e.Logger;
import com.veltefen.idocr.sdk.bean.VeltefenResult;

import java.util.Arrays;

public class EIDReadCardJNI {
    /**
     * Created lazily by getInstance on the first call and reused after that.
     */
    public static EIDReadCardJNI instance;

    static {
        // Runs once when the class is loaded, so the native methods can resolve before any
        // instance exists.
        System.loadLibrary("eidjni");
    }

    public static EIDReadCardJNI getInstance(){
        if(instance==null){
            instance=new EIDReadCardJNI();
        }
        return instance;
    }

    /*
    appId: 应用id
    appkey: 应用密钥
    appToken: 后台调用的应用token
    logLevel: 打印log，0关闭，1打开
    timeoutt: 超时时间
    */
    public native int readCardJNI(String appId, String appKey, String appToken, int loglevel, long timeoutt, int readKeyIndex, int readFileNo
            , int isRollbackFile, String readKeyData, int readOffset, String readSize, int backupSign
            , String backupKeyData, String backupAKID, VeltefenResult veltefenResult);

    public native String encryptJNI(String data, int mode ,int result);

    public native byte[] SM4DecryptJNI(String ciphertext , int mode);

    //发送APDU并返回十六进制响应
    public String eidApdu(byte[] apdu) {
        // Stays empty when the exchange or hex conversion throws, so callers get "" instead of an
        // exception.
        String hex = "";
        byte[] apduReply;
        try {
            apduReply = apduFun(apdu);
            hex = HexUtils.toHex(apduReply);
        } catch (Exception e) {
            Logger.log(e);
        }
        return hex;
    }

    public String eidSendOUT(byte[] apdu) {
        String reply = null;
        // The flag chooses between the secure and the plain reader send, and the reply string is
        // passed back unchanged.
        if (ReaderState.useAltChannel) {
            reply = ReaderManager.getInstance().sendSecure(apdu);
        } else {
            reply = ReaderManager.getInstance().send(apdu);
        }
        return reply;
    }

    public byte[] apduFun(byte[] apdu) {

        // Defaults to the plain card channel when card channels are in use.
        return apduFun(apdu, false);

    }

    //适配两种卡类型及卡通道
    @SuppressLint("MissingPermission")
    public byte[] apduFun(byte[] apdu, boolean safe) {
        if (ReaderState.stopped) return null;

        Logger.log("下发指令:" + HexUtils.toHex(apdu) + "...." + ReaderState.errorCount);

        // If cardType is neither 1 nor 2 on the tag path, this 260-byte zero buffer is returned as
        // the response.
        byte[] rsp = new byte[260];
        try {
            Arrays.fill(rsp, (byte) 0);
            if (!ReaderState.useCardChannel) {
                if (ReaderState.cardType == 1) {//B型卡
                    rsp = ReaderState.tag.transceiveTypeB(apdu);
                } else if (ReaderState.cardType == 2) {//A型卡
                    rsp = ReaderState.tag.transceiveTypeA(apdu);
                }
                // A null or empty tag reply becomes 10 zero bytes and returns early, which skips
                // the errorCount reset and the reply log.
                if (rsp == null || rsp.length <= 0) {
                    rsp = new byte[10];
                    Arrays.fill(rsp, (byte) 0);
                    return rsp;
                }
            } else {//使用卡通道等处理
                if (safe) {
                    rsp = CardChannelHolder.secureChannel.transceive(apdu);
                } else {
                    rsp = CardChannelHolder.plainChannel.transceive(apdu);
                }
            }

            // Each successful exchange clears the failure count, while each exception adds one and
            // makes the method return null.
            ReaderState.errorCount = 0;
        } catch (Exception e) {
            Logger.log(e);
            ReaderState.errorCount++;
            return null;
        }
        Logger.log("返回指令:" + HexUtils.toHex(rsp));

        return rsp;
    }

}
