/*
 * Builds hex request frames for busy commands, sends them through CardStateManager and maps each
 * reply to an integer code. It also post-processes DID replies: it decrypts them with the native
 * SM4 routine, re-encrypts and stores them, and records the serial number in ReadState. The three
 * busy senders assemble nearly the same frame from ReadState fields, an app identity digest and a
 * timestamp. They differ only in command type, filler and transport call. Everything reads static
 * ReadState fields, so those must be set before these calls.
 */
package com.veltefen.idocr.card;

import android.text.TextUtils;

import com.veltefen.jni.EIDReadCardJNI;

/**
 * 业务请求数据的组装与发送
 */

public class RequestSender {
    public static RequestSender instance;

    public static RequestSender getInstance() {
        if (instance == null) {
            synchronized (RequestSender.class) {
                if (instance == null) {
                    instance = new RequestSender();
                }
            }
        }
        return instance;
    }

    public RequestSender() {
    }

    public String handleDidResponse(String respond){
        EidLogger.log("业务数据返回"+respond, EidLogger.logLevel);
        // Only 38- or 40-character replies starting with 000000 or F are processed. Empty replies,
        // any other length and any other prefix are returned unchanged. The prefix is checked at
        // index 0 even for 40-character replies.
        if(!TextUtils.isEmpty(respond) && (respond.length() == 38 ||  respond.length() == 40)){
            if(!(respond.startsWith("000000") || respond.startsWith("F"))){
                return respond;
            }
        }else {
            return respond;
        }


        // A 40-character reply has two extra leading characters, so its encrypted part starts at
        // index 8 instead of 6. Either way the last 32 characters are decrypted.
        int offset = 0;
        if(respond.length() == 40){
            offset = 2;
        }
        EidLogger.log("    splitDIDFirstData 第一条业务数据返回处理  走did  "+respond, EidLogger.logLevel);
        EidLogger.log("    splitDIDFirstData 第一条业务数据返回处理  走did 截取  "+respond.substring(offset +6), EidLogger.logLevel);
        EidLogger.log("    splitDIDFirstData 第一条业务数据返回处理  走did  "+respond.substring(offset +6, (offset +31)), EidLogger.logLevel);
        // Decrypts everything after the prefix with native mode 0 and passes the result through
        // converHex.
        String decrypted = StringUtils.converHex( EIDReadCardJNI.getInstance().SM4DecryptJNI(respond.substring(offset +6),0));
        EidLogger.log("    splitDIDFirstData 第一条业务数据返回处理  走did  解密  "+decrypted, EidLogger.logLevel);
        // Re-encrypts the decrypted text with native mode 3 and the current key type. This copy,
        // not the plain one, is what gets written to storage.
        String reEncrypted = EIDReadCardJNI.getInstance().encryptJNI(decrypted ,3,ReadState.cipherKeyType);
        EidLogger.log("    splitDIDFirstData 第一条业务数据返回处理  走did  解密后  在SM4加密  "+reEncrypted, EidLogger.logLevel);
        // The serial number is the first 17 characters of the decrypted text. Shorter output would
        // throw StringIndexOutOfBoundsException.
        ReadState.serialNumber = decrypted.substring(0,17);
        if(TextUtils.isEmpty(ReadState.cachedToken)){
            // Without a cached token, the part of cardIdentity from index
            // getEffectiveChannelType() onward is swapped for the serial number. String.replace
            // replaces every occurrence of that tail text.
            ReadState.cardIdentity = ReadState.cardIdentity.replace(ReadState.cardIdentity.substring(ReadState.getEffectiveChannelType()),ReadState.serialNumber);

        }
        EidLogger.log("    splitDIDFirstData mreqid  "+ReadState.cardIdentity, EidLogger.logLevel);
        try{
            FileUtil.writeDataToStorage(reEncrypted);
        }catch (Exception e){
            EidLogger.log("splitDIDFirstData Exception" + e.getMessage(), EidLogger.logLevel);
        }
        // Returns the first 8 characters of a 40-character reply, and the fixed 000000 for a
        // 38-character one. A storage failure above does not change this.
        if(respond.length() == 40){
            return respond.substring(0,8);
        }else {
            return "000000";
        }

    }

    /**
     * 发送繁忙命令（22）
     */
    public int sendBusyCommandType22(String appID,String uuid,String appName,long timestamp) {
        // The frame is built in this order: 04, the encrypted group number (native mode 2 on an
        // empty string), fixed filler, the digest of appID+uuid+appName, the encoded timestamp,
        // two 0 flags, the protocol version, command type 22, 0000, the date stamp, the device
        // type, the device identifier plus 0 (fixed filler when it is empty), and the MD5
        // fingerprint.
        StringBuffer sb = new StringBuffer();
        sb.append("04");
        String groupNumber = EIDReadCardJNI.getInstance().encryptJNI("",2,ReadState.cipherKeyType);
        sb.append(groupNumber);
        sb.append("FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFF");
        sb.append(StringUtils.computeDigest(appID+uuid+appName));
        sb.append(SystemInfo.encodeTimestamp(timestamp));
        sb.append("0");
        sb.append("0");
        sb.append(ReadState.protocolVersion);
        sb.append("22");
        sb.append("0000");
        sb.append(ReadState.dateTimeStamp);
        sb.append(ReadState.deviceType);
        if(TextUtils.isEmpty(ReadState.deviceIdentifier)){
            sb.append("46464646464646464646464646464646464646460");
        }else {
            sb.append(ReadState.deviceIdentifier +"0");
        }
        sb.append(ReadState.getMd5Fingerprint());
        EidLogger.log("     busydata     sb    "+sb.toString(), EidLogger.logLevel);
        // The whole frame goes through converHex and is sent with saveTagAddress.
        String resultStr = CardStateManager.getInstance().saveTagAddress(StringUtils.converHex(sb.toString()));
        EidLogger.log("     busydata     sb retu   "+resultStr, EidLogger.logLevel);
        // A reply starting with 000000 means success and returns 0.
        if(TextUtils.isEmpty(resultStr) || !resultStr.startsWith("000000")) {
            // no answer at all counts as the transport failure 22003
            if(TextUtils.isEmpty(resultStr)) {
                resultStr = "22003";
            }
            // 22003 and 20002 become negative. Then every F becomes a minus sign: F1234 gives
            // -1234, and an empty reply gives -22003. A reply that is still not a decimal integer
            // makes parseInt throw NumberFormatException.
            if(resultStr.equals("22003") || resultStr.equals("20002")) {
                resultStr = "-"+resultStr;
            }


            EidLogger.log(" 错误码  resultStr  2 "+resultStr, EidLogger.logLevel);
            return Integer.parseInt(resultStr.replaceAll("F", "-"));

        }else {
            return 0;
        }
    }

    /**
     * 发送繁忙命令（54）
     */
    public int sendBusyCommandType54(String appID,String uuid,String appName,long timestamp) {
        // Same frame and reply mapping as sendBusyCommandType22, with command type 54.
        StringBuffer sb = new StringBuffer();
        sb.append("04");
        String groupNumber = EIDReadCardJNI.getInstance().encryptJNI("",2,ReadState.cipherKeyType);
        sb.append(groupNumber);
        sb.append("FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFF");
        sb.append(StringUtils.computeDigest(appID+uuid+appName));
        sb.append(SystemInfo.encodeTimestamp(timestamp));
        sb.append("0");
        sb.append("0");
        sb.append(ReadState.protocolVersion);
        sb.append("54");
        sb.append("0000");
        sb.append(ReadState.dateTimeStamp);
        sb.append(ReadState.deviceType);
        if(TextUtils.isEmpty(ReadState.deviceIdentifier)){
            sb.append("46464646464646464646464646464646464646460");
        }else {
            sb.append(ReadState.deviceIdentifier +"0");
        }
        sb.append(ReadState.getMd5Fingerprint());
        EidLogger.log("     busydata     sb    "+sb.toString(), EidLogger.logLevel);
        String resultStr = CardStateManager.getInstance().saveTagAddress(StringUtils.converHex(sb.toString()));
        EidLogger.log("     busydata     sb retu   "+resultStr, EidLogger.logLevel);
        if(TextUtils.isEmpty(resultStr) || !resultStr.startsWith("000000")) {
            // no answer at all counts as the transport failure 22003
            if(TextUtils.isEmpty(resultStr)) {
                resultStr = "22003";
            }
            if(resultStr.equals("22003") || resultStr.equals("20002")) {
                resultStr = "-"+resultStr;
            }


            EidLogger.log(" 错误码  resultStr  2 "+resultStr, EidLogger.logLevel);
            return Integer.parseInt(resultStr.replaceAll("F", "-"));

        }else {
            return 0;
        }
    }


    /**
     * 发送繁忙命令（11），序号为 index+1 的两位十六进制
     */
    public int sendBusyCommandIndexed(String appID,String uuid,String appName,long timestamp,int index,String length){
        // The sequence number is index+1 in lowercase hex, padded to two digits only below 16.
        // Index 0 gives 01, index 9 gives 0a, and index 255 gives 100 with no padding.
        String hexstr = Integer.toHexString(index+1);
        StringBuffer sb = new StringBuffer();
        sb.append("04");
        String groupNumber = EIDReadCardJNI.getInstance().encryptJNI("",2,ReadState.cipherKeyType);
        sb.append(groupNumber);
        // Uses FF plus the caller's length text instead of the long filler. Later it puts command
        // type 11, then the sequence number, then 90 where the other frames have 0000.
        sb.append("FF");
        sb.append(length);
        sb.append(StringUtils.computeDigest(appID+uuid+appName));
        sb.append(SystemInfo.encodeTimestamp(timestamp));
        sb.append("0");
        sb.append("0");
        sb.append(ReadState.protocolVersion);
        sb.append("11");
        if(hexstr.length() ==1){
            hexstr = 0+ hexstr;
        }
        sb.append(hexstr);
        sb.append("90");
        sb.append(ReadState.dateTimeStamp);
        sb.append(ReadState.deviceType);
        if(TextUtils.isEmpty(ReadState.deviceIdentifier)){
            sb.append("46464646464646464646464646464646464646460");
        }else {
            sb.append(ReadState.deviceIdentifier +"0");
        }
        sb.append(ReadState.getMd5Fingerprint());
        EidLogger.log("     busydata     sb    "+sb.toString(), EidLogger.logLevel);
        // Sent with sendBusyPayload rather than saveTagAddress, and the reply is mapped to a code
        // as in the other two senders.
        String resultStr = CardStateManager.getInstance().sendBusyPayload(StringUtils.converHex(sb.toString()));
        EidLogger.log("     busydata     sb retu   "+resultStr, EidLogger.logLevel);
        if(TextUtils.isEmpty(resultStr) || !resultStr.startsWith("000000")) {
            // no answer at all counts as the transport failure 22003
            if(TextUtils.isEmpty(resultStr)) {
                resultStr = "22003";
            }
            if(resultStr.equals("22003") || resultStr.equals("20002")) {
                resultStr = "-"+resultStr;
            }

            EidLogger.log(" 错误码  resultStr  2 "+resultStr, EidLogger.logLevel);
            return Integer.parseInt(resultStr.replaceAll("F", "-"));

        }else {
            return 0;
        }
    }
}
