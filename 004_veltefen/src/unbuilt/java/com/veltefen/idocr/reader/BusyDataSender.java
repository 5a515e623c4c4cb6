/*
 * Assembles a hex-encoded business request from fixed markers, an encrypted field, a digest of the
 * signatures and challenge, a formatted timestamp and the shared ReaderState fields, then decodes
 * it to bytes, sends it through ApduSender and turns the reply into an int code. splitDidFirstData
 * handles a first reply: when it has the expected shape, it decrypts the payload, writes the
 * derived id into ReaderState and stores a re-encrypted copy through DataSaver. Both build methods
 * read ReaderState's busy fields directly, so those must be set before either runs.
 */
package com.veltefen.idocr.reader;

import android.text.TextUtils;
import android.util.Log;

import com.veltefen.jni.EIDReadCardJNI;

public class BusyDataSender {

    public static BusyDataSender instance;

    public static BusyDataSender getInstance() {
        if (instance == null) {
            synchronized (BusyDataSender.class) {
                if (instance == null) {
                    instance = new BusyDataSender();
                }
            }
        }
        return instance;
    }

    public String splitDidFirstData(String data) {
        EidLogger.log("    splitDIDFirstData 第一条业务数据返回" + data);
        // Only a 38-character reply starting with six zeros or F is treated as carrying an id;
        // anything else, including null or empty, is returned unchanged. Dropping the 6-character
        // prefix leaves 32 hex characters, 16 bytes, for SM4 decryption.
        if (!TextUtils.isEmpty(data) && data.length() == 38 && (data.startsWith("000000") || data.startsWith("F"))) {
            EidLogger.log("    splitDIDFirstData 第一条业务数据返回处理  走did  " + data);
            EidLogger.log("    splitDIDFirstData 第一条业务数据返回处理  走did 截取  " + data.substring(6));
            EidLogger.log("    splitDIDFirstData 第一条业务数据返回处理  走did  " + data.substring(6, 31));
            //解密
            String did = HexUtil.encodeHex(EIDReadCardJNI.getInstance().SM4DecryptJNI(data.substring(6), 0));
            EidLogger.log("    splitDIDFirstData 第一条业务数据返回处理  走did  解密  " + did);
            //解密后在SM4加密
            String finalDid = EIDReadCardJNI.getInstance().encryptJNI(did, 3, ReaderState.type);
            EidLogger.log("    splitDIDFirstData 第一条业务数据返回处理  走did  解密后  在SM4加密  " + finalDid);
            // The first 17 hex characters of the decrypted result become the shared id used below
            // to rewrite reqId.
            ReaderState.did = did.substring(0, 17);
            if (TextUtils.isEmpty(ReaderState.reqIdFixed)) {
                // Unless a fixed request id is set, the text of reqId from getDidOffset() to its
                // end is replaced by the id; String.replace swaps every occurrence of that tail
                // text.
                ReaderState.reqId = ReaderState.reqId.replace(ReaderState.reqId.substring(ReaderState.getDidOffset()), ReaderState.did);
            }
            EidLogger.log("    splitDIDFirstData mreqid  " + ReaderState.reqId);
            // A failed save is only logged, so the id already written to ReaderState stays and the
            // method still returns the success reply.
            try {
                DataSaver.save(finalDid);
            } catch (Exception e) {
                EidLogger.log("splitDIDFirstData Exception" + e.getMessage());
            }
            return "000000";
        }
        return data;
    }

    public int buildBusyData(String caSignature, String nfcSignedData, String challenge, long timeStamp) {
        StringBuffer sb = new StringBuffer();
        sb.append("04");
        String cardNo = "";
        sb.append(EIDReadCardJNI.getInstance().encryptJNI(cardNo, 2, ReaderState.type));
        sb.append("FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFF");
        String head = caSignature + nfcSignedData + challenge;
        sb.append(HexUtil.digestHex(head));
        sb.append(ReqTimeUtil.formatTimestamp(timeStamp));
        sb.append("0");
        sb.append("0");
        sb.append(ReaderState.busyType);
        sb.append("22");
        sb.append("0000");
        sb.append(ReaderState.busyCode);
        sb.append(ReaderState.busyExtra);
        // An empty suffix falls back to a fixed filler; in both branches a trailing 0 is appended.
        if (TextUtils.isEmpty(ReaderState.busySuffix)) {
            sb.append("46464646464646464646464646464646464646460");
        } else {
            sb.append(ReaderState.busySuffix + "0");
        }
        sb.append(ReaderState.busyTail());
        EidLogger.log("     busydata     sb    " + sb.toString());
        String s = ApduSender.getInstance().send(HexUtil.decodeHex(sb.toString()));
        EidLogger.log("     busydata     sb retu   " + s);
        // Any reply other than exactly 000000 becomes a code: an empty reply becomes 22003, 22003
        // and 20002 get a leading minus, every F turns into a minus, and the result is parsed. For
        // example, empty gives -22003, F1234 gives -1234, and a reply that still is not a number,
        // such as AB12, gives -1.
        if (TextUtils.isEmpty(s) || !s.equals("000000")) {
            // no answer at all counts as the transport failure 22003
            if (TextUtils.isEmpty(s)) {
                s = "22003";
            }
            String resultStr;
            if (s.equals("22003") || s.equals("20002")) {
                resultStr = "-" + s;
            } else {
                resultStr = s;
            }
            EidLogger.log(" 错误码  resultStr  2 " + resultStr);
            try {
                return Integer.parseInt(resultStr.replaceAll("F", "-"));
            } catch (NumberFormatException e) {
                return -1;
            }
        }
        return 0;
    }

    public int buildTravelBusyData(String caSignature, String nfcSignedData
            , String challenge, long timeStamp, int packetCounter, String anadaRequestType) {
        // The counter is sent one higher than passed in and padded to two hex digits, so 9 becomes
        // 0a and 15 becomes 10. Only one-digit values are padded, so 255 and up give three digits.
        String hexPacketCounter = Integer.toHexString(packetCounter + 1);

        StringBuffer sb = new StringBuffer();
        sb.append("04");
        String cardNo = "";
        sb.append(EIDReadCardJNI.getInstance().encryptJNI(cardNo, 2, ReaderState.type));
        String raw = "FF";
        sb.append(raw);
        sb.append(anadaRequestType);
        Log.e("travelbusydata", caSignature);
        Log.e("travelbusydata", nfcSignedData);
        Log.e("travelbusydata", challenge);
        Log.e("travelbusydata", caSignature + nfcSignedData + challenge);
        String head = caSignature + nfcSignedData + challenge;
        sb.append(HexUtil.digestHex(head));
        sb.append(ReqTimeUtil.formatTimestamp(timeStamp));
        sb.append("0");
        sb.append("0");
        sb.append(ReaderState.busyType);
        sb.append("11");
        if (hexPacketCounter.length() == 1) {
            hexPacketCounter = 0 + hexPacketCounter;
        }
        sb.append(hexPacketCounter);
        sb.append("90");
        sb.append(ReaderState.busyCode);
        sb.append(ReaderState.busyExtra);
        if (TextUtils.isEmpty(ReaderState.busySuffix)) {
            sb.append("46464646464646464646464646464646464646460");
        } else {
            sb.append(ReaderState.busySuffix + "0");
        }
        sb.append(ReaderState.busyTail());
        EidLogger.log("     busydata     sb    " + sb.toString());
        // The request goes out through sendTravel instead of send; the reply is mapped to an int
        // the same way as in buildBusyData.
        String s = ApduSender.getInstance().sendTravel(HexUtil.decodeHex(sb.toString()));
        EidLogger.log("     busydata     sb retu   " + s);
        if (TextUtils.isEmpty(s) || !s.equals("000000")) {
            // no answer at all counts as the transport failure 22003
            if (TextUtils.isEmpty(s)) {
                s = "22003";
            }
            String resultStr;
            if (s.equals("22003") || s.equals("20002")) {
                resultStr = "-" + s;
            } else {
                resultStr = s;
            }
            EidLogger.log(" 错误码  resultStr  2 " + resultStr);
            try {
                return Integer.parseInt(resultStr.replaceAll("F", "-"));
            } catch (NumberFormatException e) {
                return -1;
            }
        }
        return 0;
    }
}
