package com.veltefen.reader;

import android.nfc.Tag;
import android.nfc.tech.IsoDep;
import android.nfc.tech.NfcB;

import com.veltefen.idocr.reader.NfcConnection;

import java.io.IOException;
import java.util.Arrays;

/**
 * NFC 读卡连接：按卡类型连接 NFC-B 或 IsoDep 标签并转发指令，连接保存在 NfcConnection 中
 */
public class ReadStateManager extends NfcConnection {

    public static ReadStateManager instance;

    public static ReadStateManager getInstance() {
        if (instance == null) {
            synchronized (ReadStateManager.class) {
                if (instance == null) {
                    instance = new ReadStateManager();
                }
            }
        }
        return instance;
    }

    public boolean isNfcB(Tag tag) {
        return Arrays.asList(tag.getTechList()).contains(NfcB.class.getName());
    }

    public boolean isIsoDep(Tag tag) {
        return Arrays.asList(tag.getTechList()).contains(IsoDep.class.getName());
    }

    /**
     * 连接标签
     *
     * @param cardType "NFC_B" 或 "IsoDep"
     */
    public void setCardType(String cardType, Tag tag) throws IOException {
        if ("NFC_B".equals(cardType)) {
            nfcB = NfcB.get(tag);
            nfcB.connect();
        } else {
            isoDep = IsoDep.get(tag);
            isoDep.connect();
        }
    }

    /**
     * 向当前连接的标签发送指令
     */
    public byte[] send(String cardType, byte[] apdu) throws IOException {
        if ("NFC_B".equals(cardType)) {
            return nfcB.transceive(apdu);
        }
        return isoDep.transceive(apdu);
    }

    /**
     * 读卡结束，断开标签，下一次贴卡可重新读取
     */
    public void reset() {
        closeNfc();
    }

    public void release() {
        reset();
    }
}
