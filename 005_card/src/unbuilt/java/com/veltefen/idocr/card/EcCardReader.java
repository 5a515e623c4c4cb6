/*
 * Reads a credential from an NFC card and fetches an app eID code, reporting each outcome as an
 * integer code or through the onSuccess and onFailed callbacks. readCard resets the static
 * ReadState fields, connects the card's IsoDep into NfcSession and starts CardReadManager's read
 * thread. readElectronicPhoto drives the card through EIDReadCardJNI.apduFun: it selects the
 * application, reads ID.CC and a challenge, and sends both to the server through CardStateManager.
 * The reply is a command pair that passes through exchangeCommandPair, readCipherData and
 * readDataFile, which uploads the file and turns the server's answer into a code. fetchAppeidCode
 * runs readCarrierId and requestAppeidCode on a worker thread.
 */
package com.veltefen.idocr.card;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.IsoDep;
import android.text.TextUtils;
import android.util.Base64;

import cn.eid.mobile.opensdk.authapi.ReqParams;
import cn.eid.mobile.opensdk.authapi.StringResult;
import cn.eid.mobile.opensdk.authapi.TeIDAbilitiesTag;
import cn.eid.mobile.opensdk.authapi.TeIDAuthEngine;
import cn.eid.mobile.opensdk.authapi.TeIDInfo;
import cn.eid.mobile.opensdk.authapi.TeIDResultCode;
import cn.eid.mobile.opensdk.authapi.TeIDStatus;
import cn.eid.mobile.opensdk.authapi.TeIDStatusList;
import cn.eid.mobile.opensdk.authapi.TeIDType;

import com.veltefen.idocr.sdk.bean.VeltefenResult;
import com.veltefen.jni.EIDReadCardJNI;

import java.io.UnsupportedEncodingException;
import java.util.List;

public class EcCardReader extends BaseReader {

    /**
     * Shared reader, created lazily on the first getInstance call and reused after that.
     */
    public static EcCardReader instance;

    /**
     * Uses double-checked locking so that concurrent first calls create the instance only once,
     * and later calls skip the lock.
     */
    public static EcCardReader getInstance() {
        if (instance == null) {
            synchronized (EcCardReader.class) {
                if (instance == null) {
                    instance = new EcCardReader();
                }
            }
        }
        return instance;
    }


    /**
     * 读取证照的入口
     */
    @SuppressLint("MissingPermission")
    public void readCard(Intent intent, Tag tag) {
        // Taps that come within 3000 ms of ReadState.lastReadTime are ignored without any
        // callback; a lastReadTime of 0 means no read has happened yet. The state fields are reset
        // before the readiness check, so they are cleared whichever branch follows.
        if (ReadState.lastReadTime == 0 || System.currentTimeMillis() - ReadState.lastReadTime >= 3000) {
            EidLogger.log("读取ECCard", EidLogger.counter);
            ReadState.readFinished = false;
            ReadState.readResult = null;
            ReadState.reading = true;
            ReadState.retryCount = 0;
            ReadState.readMode = 2;
            boolean has_isodep = false;
            try {
                // When checkReady fails, the code it left in ReadState.errorCode is reported. If
                // NfcSession already holds a connected IsoDep, the call returns without a callback
                // so that a second tap cannot open a parallel session.
                if (ReadState.checkReady()) {
                    if (NfcSession.isoDep != null && NfcSession.isoDep.isConnected()) {
                        EidLogger.log("重复读卡", EidLogger.counter);
                        return;
                    }
                    // A tag carried in the intent takes precedence over the tag parameter. A
                    // non-null intent without one therefore replaces a valid parameter with null,
                    // which leads to -53006.
                    if (intent != null) {
                        tag = (Tag) intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
                    }

                    if (tag != null) {
                        // Only records whether the tag lists IsoDep. This flag picks the error
                        // code if connect throws: -53002 when IsoDep was listed, -93002 when it
                        // was not.
                        for (int i = 0; i < tag.getTechList().length; i++) {
                            if (tag.getTechList()[i].equals(IsoDep.class.getName())) {
                                has_isodep = true;
                            }
                        }
                        NfcSession.isoDep = IsoDep.get(tag);
                        NfcSession.isoDep.connect();
                        // readStartTime is set after the connection succeeds and before the read
                        // thread starts, so it measures from an open channel.
                        ReadState.readStartTime = System.currentTimeMillis();
                        EidLogger.log("NfcReadCard  mreqid" + ReadState.reqId + "   mip " + ReadState.ip, EidLogger.logLevel);
                        CardReadManager.getInstance().startReadThread();
                    } else {
                        onFailed(-53006);
                    }
                } else {
                    onFailed(ReadState.errorCode);
                }
            } catch (SecurityException e) {
                onFailed(-13002);
                EidLogger.logException(e);
            } catch (Exception e) {
                if (has_isodep) {
                    onFailed(-53002);
                } else {
                    onFailed(-93002);
                }
                EidLogger.logException(e);
            }
        }
    }

    /**
     * 读取证照数据
     *
     */
    public int readElectronicPhoto(String reqid, String ip, String code, long readStartTime) {
        // Each failing step returns -13012, as does any exception, except that the access
        // request's own code passes through unchanged. A card reply counts as successful when 0x90
        // is its second-to-last or third-to-last byte, which allows one trailing byte after the
        // status word.
        try {
            byte[] selectEidApp, selectMf, readIdcc, getChallenge;
            byte[] out, idccReply, challengeReply, selectMfReply;

            EidLogger.log(" ------------------------  电子 证照 start ------------------------- ", EidLogger.counter);
            // 请求访问电子 证照权限
            int accessResult = RequestSender.getInstance().requestEcAccess(reqid, ip, code, readStartTime);
            if (accessResult != 0) {
                EidLogger.log("readEC错误4:" + accessResult, EidLogger.logLevel);
                return accessResult;
            }
            //选中EC文件
            selectEidApp = new byte[]{0, (byte) 0xA4, 0x04, 0x00, 0x08, (byte) 0xA0, 0x00, 0x00, 0, 0x03,
                    0x45, 0x49, 0x44};
            out = EIDReadCardJNI.getInstance().apduFun(selectEidApp, true);
            int length = out.length;
            // The application select also needs more than 4 bytes, so a bare status reply is
            // rejected here.
            if (length <= 4 || !((out[out.length - 2] == (byte) 0x90) || (out[out.length - 3] == (byte) 0x90))) {
                EidLogger.log("readEC错误3", EidLogger.logLevel);
                return -13012;
            }

            EidLogger.log("   apdu   return       " + StringUtils.bytesToHex(out) + "  out.length " + out.length
                    + " out.length-1=" + out[out.length - 2] + " out.length=" + out[out.length - 2] +
                    " out.length-3=" + out[out.length - 3], EidLogger.logLevel);
            //读取ID.CC文件 第一个
            selectMf = new byte[]{(byte) 0x00, (byte) 0xA4, 0x00, 0x00, (byte) 0x02, 0x40, 0x00};
            selectMfReply = EIDReadCardJNI.getInstance().apduFun(selectMf, true);
            EidLogger.log("      apdu1   return      " + StringUtils.bytesToHex(selectMfReply), EidLogger.logLevel);
            if ((selectMfReply[selectMfReply.length - 2] == (byte) 0x90) || (selectMfReply[selectMfReply.length - 3] == (byte) 0x90)) {
                //读ID.CC文件 第二个
                readIdcc = new byte[]{(byte) 0x00, (byte) 0xB0, 0x00, 0x08, 0x08};
                idccReply = EIDReadCardJNI.getInstance().apduFun(readIdcc, true);
                EidLogger.log("      apdu2   return      " + StringUtils.bytesToHex(idccReply), EidLogger.logLevel);
                if ((idccReply[idccReply.length - 2] == (byte) 0x90) || (idccReply[idccReply.length - 3] == (byte) 0x90)) {
                    // The first 8 bytes of the reply are the file content before the status word;
                    // they are Base64-encoded without line wraps.
                    byte[] idccBytes = new byte[8];
                    System.arraycopy(idccReply, 0, idccBytes, 0, 8);
                    String idcc = Base64.encodeToString(idccBytes, Base64.NO_WRAP);
                    EidLogger.log("    idcc    " + idcc, EidLogger.logLevel);
                    // 读取随机数.challenge
                    getChallenge = new byte[]{(byte) 0x00, (byte) 0x84, 0x00, 0x00, (byte) 0x10};
                    challengeReply = EIDReadCardJNI.getInstance().apduFun(getChallenge, true);
                    EidLogger.log("      apdu3   return      " + StringUtils.bytesToHex(challengeReply), EidLogger.logLevel);
                    if ((challengeReply[challengeReply.length - 2] == (byte) 0x90) || (challengeReply[challengeReply.length - 3] == (byte) 0x90)) {
                        // The 16 challenge bytes are hex-encoded, then joined to the Base64 ID.CC
                        // as "idcc;random". The joined string's characters are sent as bytes,
                        // since stringToHex followed by hexToBytes converts the text into its
                        // bytes.
                        byte[] challengeBytes = new byte[16];
                        System.arraycopy(challengeReply, 0, challengeBytes, 0, 16);
                        String random = StringUtils.bytesToHex(challengeBytes);
                        EidLogger.log("    random    " + random, EidLogger.logLevel);
                        String key = idcc + ";" + random;
                        byte[] request = StringUtils.hexToBytes(StringUtils.stringToHex(key));
                        String result = CardStateManager.getInstance().send(request);
                        EidLogger.log("   result        " + result, EidLogger.logLevel);
                        String resultStr = StringUtils.hexToString(result);
                        EidLogger.log("   resultStr        " + resultStr, EidLogger.logLevel);
                        // A decoded reply longer than 10 characters is taken as the "in;out"
                        // command pair. Anything shorter is an error code: "22003" and "20002" get
                        // a leading minus, and every F becomes a minus, so "F1234" becomes -1234.
                        // A non-numeric result throws and falls to the catch, giving -13012.
                        if (!TextUtils.isEmpty(resultStr) && resultStr.length() > 10) {
                            return exchangeCommandPair(resultStr);
                        } else {
                            EidLogger.log(" 错误码  resultStr  2 " + resultStr, EidLogger.logLevel);
                            if (resultStr.equals("22003") || (resultStr.equals("20002"))) {
                                resultStr = "-" + resultStr;
                            }
                            EidLogger.log(" 错误码  resultStr  2 " + resultStr, EidLogger.logLevel);
                            resultStr = resultStr.replaceAll("F", "-");

                            return Integer.parseInt(resultStr);
                        }
                    } else {
                        EidLogger.log("readEC错误", EidLogger.logLevel);
                        return -13012;
                    }
                } else {
                    EidLogger.log("readEC错误1", EidLogger.logLevel);
                    return -13012;
                }
            } else {
                EidLogger.log("readEC错误2", EidLogger.logLevel);
                return -13012;
            }
        } catch (Exception e) {
            EidLogger.logException(e);
        }
        return -13012;
    }

    /**
     * 获取appeidcode
     */
    public void fetchAppeidCode() {
        // With no network the failure is reported at once on the calling thread. Otherwise the
        // remaining work and its callback run on a new worker thread.
        if (!ConnectivityChecker.isNetworkAvailable()) {
            onFailed(-93008);
            return;
        }
        EidLogger.log("~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~获取appeidcode~~~~~~~~~~~~~~~~~~~~~~~~~~~~~ip:" + ReadState.ip, EidLogger.counter);
        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                String appeid = readCarrierId();
                EidLogger.log("appeid" + appeid, EidLogger.logLevel);
                if (TextUtils.isEmpty(appeid)) {
                    onFailed(-99012);
                    return;
                }
                // A failed connect is closed before the failure is reported, so no half-open
                // connection is left behind.
                int connResult = CardStateManager.getInstance().connect();
                if (connResult != 0) {
                    CardStateManager.getInstance().close();
                    onFailed(connResult);
                } else {
                    EidLogger.log("tcp连接状态" + ":" + connResult, EidLogger.counter);
                    long requestStartTime = System.currentTimeMillis();
                    // The request id is created once per fetch, kept in ReadState.appeidReq and
                    // wrapped in the success result. An empty id is reported as -13004 and the
                    // open connection is not closed on that path.
                    ReadState.appeidReq = DeviceIdUtil.buildRequestId();
                    if (!TextUtils.isEmpty(ReadState.appeidReq)) {
                        VeltefenResult timeResult = new VeltefenResult(ReadState.appeidReq);
                        // The app key is extended by StringUtils.padding with 32 minus its length
                        // before it is sent.
                        String paddedAppKey = ReadState.appKey + StringUtils.padding(32 - ReadState.appKey.length());
                        int requestResult = requestAppeidCode(ReadState.encryptVersion, appeid, ReadState.appeidReq, paddedAppKey, requestStartTime);
                        // The connection is closed right after the request and before either
                        // callback. Only a positive result counts as success, such as the 999
                        // sentinel; 0 and negative codes go to onFailed.
                        CardStateManager.getInstance().close();
                        EidLogger.log("  while 2 flag  " + requestResult, EidLogger.logLevel);
                        if (requestResult > 0) {
                            EidLogger.log("getAppeidCode success" + requestResult, EidLogger.counter);
                            onSuccess(timeResult);
                        } else {
                            EidLogger.log("getAppeidCode failed" + requestResult, EidLogger.counter);
                            onFailed(requestResult);
                        }
                    } else {
                        onFailed(-13004);
                    }
                }
            }
        });
        worker.start();

    }

    /**
     * 加密载体Id并发送，解析返回的结果码
     */
    public int requestAppeidCode(String encrypt_version, String carrid, String appeidReqid, String appKey, long readStartTime) {
        // Returns the access request's nonzero code unchanged, 999 for one fixed decrypted reply,
        // or a parsed code otherwise. Empty replies, empty decryptions and every exception,
        // including a non-numeric code, give -99012.
        try {
            EidLogger.log(" ------------------------  获取appeidcode start ------------------------- ", EidLogger.counter);
            //请求获取appeidCode
            int accessResult = RequestSender.getInstance().requestAppeidAccess(encrypt_version, appeidReqid, appKey, readStartTime);
            if (accessResult != 0) {
                return accessResult;
            }
            // The carrier id is encrypted as hex with mode 1 and ReadState.encryptKey, and the hex
            // result is turned back into bytes for eidSendOUT.
            byte[] encryptedId = StringUtils.hexToBytes(EIDReadCardJNI.getInstance().encryptJNI(StringUtils.stringToHex(carrid), 1, ReadState.encryptKey));
            String reply = EIDReadCardJNI.getInstance().eidSendOUT(encryptedId);
            if (TextUtils.isEmpty(reply)) {
                return -99012;
            } else {
                // Two fixed raw replies are mapped straight to -20002 and -22003 before any
                // decryption is tried.
                if (reply.equals("3230303032")) {
                    return -20002;
                } else if (reply.equals("3232303033")) {
                    return -22003;
                } else {
                    // Every other reply is SM4-decrypted with mode 0, and the plaintext bytes are
                    // read as text through a hex round trip.
                    byte[] decrypted = EIDReadCardJNI.getInstance().SM4DecryptJNI(reply, 0);
                    String resultStr = StringUtils.bytesToHex(decrypted);
                    resultStr = StringUtils.hexToString(resultStr);
                    EidLogger.log("  resultStr   " + resultStr, EidLogger.counter);
                    if (!TextUtils.isEmpty(resultStr) && resultStr.equals("ffffff000c8600900021fefe")) {
                        return 999;
                    }

                    // Uses the same code rules as readElectronicPhoto: a leading minus for 22003
                    // and 20002, and F replaced by a minus before parsing.
                    if (resultStr.equals("22003") || (resultStr.equals("20002"))) {
                        resultStr = "-" + resultStr;
                    }
                    EidLogger.log(" 错误码  resultStr  datas2 " + resultStr, EidLogger.counter);
                    if (!TextUtils.isEmpty(resultStr) && !TextUtils.isEmpty(resultStr.replaceAll("F", "-"))) {
                        resultStr = resultStr.replaceAll("F", "-");
                        return Integer.parseInt(resultStr);
                    }
                    EidLogger.log("getAppeidCode:返回为空" + resultStr, EidLogger.counter);
                    return -99012;
                }
            }
        } catch (Exception ex) {
            EidLogger.logException(ex);
            return -99012;
        }
    }

    /**
     * 获取载体Id
     *
     * @return appeid
     */
    private String readCarrierId() {
        // Returns an empty string when the status list request fails or no carrier yields info.
        // fetchAppeidCode treats that empty string as -99012.
        long ret;
        String appeid = "";
        TeIDAuthEngine teIDAuthEngine = TeIDAuthEngine.eID_GetInstance(ReadState.context);
        TeIDStatusList statusList = new TeIDStatusList();
        ret = teIDAuthEngine.eID_GeteIDStatusList(new ReqParams(), statusList);
        if (TeIDResultCode.RC_00.getIndex() == ret) {
            //获取eID状况列表
            List<TeIDStatus> eIDStatusArray = statusList.statusList;
            EidLogger.log("eID状况列表如下：\n\n", EidLogger.logLevel);
            int count = 1;
            // Carriers are tried in list order. Most of the loop only logs, and the first carrier
            // whose app request code succeeds and has non-null info supplies the id, which stops
            // the loop.
            for (TeIDStatus temp : eIDStatusArray) {
                EidLogger.log("eID载体 " + (count++) + " ---->\n\n", EidLogger.logLevel);

                String sdkName = temp.getIssuer();
                EidLogger.log("eID载体设备/厂商标识：" + sdkName + "\n\n", EidLogger.logLevel);

                TeIDType eIDType = temp.geteIDType();
                if (null != eIDType) {
                    EidLogger.log("eID通信类型：" + eIDType.toString() + "\n\n", EidLogger.logLevel);
                } else {
                    EidLogger.log("eID通信类型：无" + "\n\n", EidLogger.logLevel);

                }
                //获取eID载体能力标识
                TeIDAbilitiesTag abilitiesTag = temp.geteIDAbilitiesTag();
                if (null != abilitiesTag) {
                    EidLogger.log("eID能力标识：" + abilitiesTag.getMeaning() + "(" + abilitiesTag.toString() + " | 0x" + Long.toHexString(abilitiesTag.getIndex()) + ")" + eIDType + "\n\n", EidLogger.logLevel);

                } else {
                    EidLogger.log("eID能力标识：无\n\n", EidLogger.logLevel);

                }

                StringResult code = new StringResult();
                // The request code result itself is not used here. Its success only decides
                // whether this carrier's info is read.
                ret = teIDAuthEngine.eID_GeteIDAppReqCode(temp, code);
                if (TeIDResultCode.RC_00.getIndex() == ret) {
                    //获取eID载体相关信息
                    TeIDInfo eidinfo = temp.geteIDInfo();
                    if (null != eidinfo) {
                        EidLogger.log("eID载体相关信息：" + eidinfo.toJSONString() + "\n\n", EidLogger.logLevel);
                        appeid = eidinfo.getIdcarrier();
                        break;
                    } else {
                        EidLogger.log("eID载体相关信息：无：\n\n", EidLogger.logLevel);

                    }
                } else {
                    EidLogger.log("eID应用请求码获取失败：" + teIDAuthEngine.eID_GetLastError() + "\n\n", EidLogger.logLevel);
                }
            }
        } else {
            EidLogger.log("eID状况列表为空：" + teIDAuthEngine.eID_GetLastError(), EidLogger.logLevel);
        }

        return appeid;
    }

    /**
     * 向卡片依次发送出、入指令，再读取密文数据
     */
    private int exchangeCommandPair(String instruction) throws UnsupportedEncodingException {
        // The instruction is "in;out", and each part is Base64 of hex text. The out command is
        // sent first and must return 0x90 or the method returns -33001. A reply with fewer than
        // two parts throws, and readElectronicPhoto turns that into -13012.
        String[] instructionarr;
        String inCommand;
        byte[] outCommandBytes;

        String outCommand;
        byte[] inCommandBytes;
        byte[] outReply;
        byte[] inReply;
        instructionarr = instruction.split(";");
        inCommand = instructionarr[0];
        outCommand = instructionarr[1];
        EidLogger.log(" incmd " + inCommand, EidLogger.logLevel);
        EidLogger.log("outcmd  " + outCommand, EidLogger.logLevel);
        outCommandBytes = Base64.decode(outCommand, Base64.NO_WRAP);
        EidLogger.log("out cmd    = " + StringUtils.bytesToHex(outCommandBytes), EidLogger.logLevel);

        // The decoded bytes are UTF-8 hex text, which is converted again into the actual command
        // bytes.
        String outCommandHex = new String(outCommandBytes, "UTF-8");

        EidLogger.log("out cam hex : " + outCommandHex, EidLogger.logLevel);

        outReply = EIDReadCardJNI.getInstance().apduFun(StringUtils.hexToBytes(outCommandHex), true);
        EidLogger.log("out cmd  " + StringUtils.bytesToHex(outReply), EidLogger.logLevel);
        if (!(outReply[outReply.length - 2] == (byte) 0x90 || outReply[outReply.length - 3] == (byte) 0x90)) {
            return -33001;
        }


        inCommandBytes = Base64.decode(inCommand, Base64.NO_WRAP);
        EidLogger.log("in cmd    = " + StringUtils.bytesToHex(inCommandBytes), EidLogger.logLevel);

        String inCommandHex = new String(inCommandBytes, "UTF-8");
        EidLogger.log("change Hex : " + outCommandHex, EidLogger.logLevel);

        inReply = EIDReadCardJNI.getInstance().apduFun(StringUtils.hexToBytes(inCommandHex), true);
        EidLogger.log("in cmd  response   " + StringUtils.bytesToHex(inReply), EidLogger.logLevel);


        //去掉返回数据中的状态字

        String inReplyHex = StringUtils.bytesToHex(inReply);
        // The status word is stripped from the end of the hex string only. The longest pattern is
        // tried first so that the shorter ones do not leave trailing bytes behind.
        String inReplyData = inReplyHex;
        // In the example reply "AABB9000", the "9000" branch leaves "AABB". The data is then
        // Base64-encoded and becomes the tag that readDataFile sends ahead of the file data.
        if (inReplyHex.endsWith("9000698500")) {
            inReplyData = inReplyHex.substring(0, inReplyHex.length() - 10);
        } else if (inReplyHex.endsWith("900000")) {
            inReplyData = inReplyHex.substring(0, inReplyHex.length() - 6);
        } else if (inReplyHex.endsWith("9000")) {
            inReplyData = inReplyHex.substring(0, inReplyHex.length() - 4);
        } else {
            return -13012;
        }
        byte[] inReplyBytes = StringUtils.hexToBytes(inReplyData);

        String encodeexout = Base64.encodeToString(inReplyBytes, Base64.NO_WRAP);
        return readCipherData(encodeexout);

    }

    /**
     * Selects the data file and reads its 2-byte length header, which is big-endian. For example,
     * the bytes 0x01 0x2C give hex "012c" and length 300. Any exception, including ones thrown
     * inside readDataFile such as a non-numeric code, ends in -13012.
     */
    private int readCipherData(String tag) {
        int datalength;
        byte[] selectReply;
        int res;
        try {
            byte[] command, lengthReply;


            command = new byte[]{0, (byte) 0xA4, 0, 0, 2, 64, 1};
            selectReply = EIDReadCardJNI.getInstance().apduFun(command, true);
            EidLogger.log("CipherData返回   " + StringUtils.bytesToHex(selectReply), EidLogger.logLevel);
            if (selectReply[selectReply.length - 2] != (byte) 0x90 && selectReply[selectReply.length - 3] != (byte) 0x90) {
                return -13012;
            }
            command = new byte[]{0, (byte) 0xB0, 0, 0, 2};
            lengthReply = EIDReadCardJNI.getInstance().apduFun(command, true);

            EidLogger.log("CipherData数据返回   " + StringUtils.bytesToHex(lengthReply), EidLogger.logLevel);

            if (lengthReply[lengthReply.length - 2] == (byte) 0x90 || lengthReply[lengthReply.length - 3] == (byte) 0x90) {

                byte[] data = new byte[2];
                System.arraycopy(lengthReply, 0, data, 0, 2);
                String lengthstring = StringUtils.bytesToHex(data);
                datalength = Integer.parseInt(lengthstring, 16);
                EidLogger.log("  输出 去90  datalenth= " + datalength, EidLogger.logLevel);
                res = readDataFile(datalength, tag);

            } else {
                return -13012;
            }

        } catch (Exception ex) {
            EidLogger.logException(ex);
            return -13012;
        }
        return res;
    }

    /**
     * Reads datalength bytes of the file, starting after the 2-byte length header, into mfdata. It
     * uploads "tag;Base64(data)" in two halves through eidSendOUT and turns the server's reply
     * into a code.
     */
    private int readDataFile(int datalength, String tag) {
        //restlength  命令读取剩余长度，mfdata 整个文件数据
        String apdu, offsetHex;
        int restlength, index;
        byte[] mfdata, block, lastBlock;
        String restLengthHex;
        mfdata = new byte[datalength];
        // offset stays at 2 throughout, so file position num*128+2 is copied into mfdata at
        // num*128, and the length header is never copied.
        int offset = 2, num = 0, flag = 0;

        // last_line is the number of whole 128-byte blocks. The loop reads blocks until they cover
        // datalength, so at most datalength/128 + 1 READ BINARY commands are sent. Example:
        // datalength 300 gives last_line 2 and reads at offsets 2, 130 and 258.
        int last_line = datalength / 128;

        while (offset < datalength) {
            //一次只读128字节，读取剩余不足需要重算长度：读偏移= 当前次数 * 128 + 偏移
            if (datalength - (num * 128 + offset) < 128) {
                // This reduces to datalength minus num*128. For datalength 300 and num 2, it reads
                // 44 (0x2c) bytes from offset 258 (0x0102), and those bytes fill mfdata positions
                // 256 to 299.
                restlength = datalength - (num * 128 + offset) + offset;
                restLengthHex = Integer.toHexString(restlength);
                EidLogger.log("last  " + restlength, EidLogger.logLevel);
                index = num * 128 + offset;
                offsetHex = Integer.toHexString(index);
                EidLogger.log("sss  " + offsetHex, EidLogger.logLevel);
                if (restLengthHex.length() == 1) {
                    // P1P2 is the offset as four hex digits.
                    apdu = "00B0" + String.format("%04x", index) + "0" + Integer.toHexString(restlength);
                } else {
                    apdu = "00B0" + String.format("%04x", index) + Integer.toHexString(restlength);

                }
                EidLogger.log("apdu    " + apdu, EidLogger.logLevel);
                lastBlock = EIDReadCardJNI.getInstance().apduFun(StringUtils.hexToBytes(apdu), true);
                EidLogger.log("getData数据返回   " + StringUtils.bytesToHex(lastBlock), EidLogger.logLevel);
                if (StringUtils.bytesToHex(lastBlock).contains("900000")) {

                    System.arraycopy(lastBlock, 0, mfdata, num * 128, lastBlock.length - 3);

                } else if (StringUtils.bytesToHex(lastBlock).contains("9000")) {
                    System.arraycopy(lastBlock, 0, mfdata, num * 128, lastBlock.length - 2);
                } else {
                    flag = -13012;
                    break;
                }
            } else {
                index = num * 128 + offset;
                offsetHex = Integer.toHexString(index);
                // Full blocks ask for 0x80 (128) bytes. The offset is zero-padded to four hex
                // digits by its digit count: 2 becomes "0002", 130 becomes "0082" and 258 becomes
                // "0102".
                if (offsetHex.length() == 1) {
                    apdu = "00B0000" + offsetHex + "80";
                } else if (offsetHex.length() == 3) {
                    apdu = "00B00" + offsetHex + "80";

                } else {
                    apdu = "00B000" + offsetHex + "80";
                }
                EidLogger.log("apdu    " + apdu, EidLogger.logLevel);
                block = EIDReadCardJNI.getInstance().apduFun(StringUtils.hexToBytes(apdu), true);
                EidLogger.log("apdu  " + apdu + "getData数据返回   " + StringUtils.bytesToHex(block), EidLogger.logLevel);
                // The hex reply is searched for "900000" anywhere in it; on a match the last three
                // bytes are dropped, otherwise a "9000" match drops two. A reply with neither sets
                // flag to -13012 and stops reading.
                if (StringUtils.bytesToHex(block).contains("900000")) {

                    System.arraycopy(block, 0, mfdata, num * 128, block.length - 3);

                } else if (StringUtils.bytesToHex(block).contains("9000")) {
                    System.arraycopy(block, 0, mfdata, num * 128, block.length - 2);
                } else {
                    flag = -13012;
                    break;
                }
            }
            num++;

            EidLogger.log("num " + num + "  data " + StringUtils.bytesToHex(mfdata), EidLogger.logLevel);

            // The loop ends once the blocks read cover datalength or on the first response that
            // lacks 9000. flag is set only in the second case.
            if (num * 128 < datalength)
                continue;
            else
                break;
        }
        if (flag == 0) {

            String payload = tag + ";" + Base64.encodeToString(mfdata, Base64.NO_WRAP);
            EidLogger.log("     getData   s " + payload, EidLogger.logLevel);

            // The payload is split in half by character count. For an odd length, the second half
            // gets the extra character.
            String firstHalf = payload.substring(0, payload.length() / 2);
            String secondHalf = payload.substring(payload.length() / 2);
            EidLogger.log("     arrStr    " + firstHalf, EidLogger.logLevel);
            EidLogger.log("     arrStr2    " + secondHalf, EidLogger.logLevel);

            String firstReply = EIDReadCardJNI.getInstance().eidSendOUT(StringUtils.hexToBytes(StringUtils.stringToHex(firstHalf)));

            String resultStr = StringUtils.hexToString(firstReply);
            EidLogger.log("  resultStr   " + resultStr, EidLogger.logLevel);


            // Only a first reply starting with "000000" lets the second half be sent. Any other
            // first reply is parsed as the error code.
            if (!TextUtils.isEmpty(resultStr) && resultStr.startsWith("000000")) {
                String secondReply = EIDReadCardJNI.getInstance().eidSendOUT(StringUtils.hexToBytes(StringUtils.stringToHex(secondHalf)));
                EidLogger.log("     getData   retu1 " + secondReply, EidLogger.logLevel);
                EidLogger.log(" ------------------------  电子 证照 end ------------------------- ", EidLogger.counter);

                String secondResult = StringUtils.hexToString(secondReply);
                EidLogger.log("  resultStr1==   " + secondResult, EidLogger.logLevel);

                // The fixed success string gives 999. Any other reply follows the shared rules:
                // 22003 and 20002 are negated and F becomes a minus before Integer.parseInt.
                if (!TextUtils.isEmpty(secondResult) && secondResult.equals("ffffff000c8600900021fefe")) {
                    return 999;
                }

                if (secondResult.equals("22003") || (secondResult.equals("20002"))) {
                    secondResult = "-" + secondResult;
                }
                EidLogger.log(" 错误码  resultStr  datas2 " + secondResult, EidLogger.counter);
                secondResult = secondResult.replaceAll("F", "-");

                return Integer.parseInt(secondResult);
            } else {
                if (resultStr.equals("22003") || (resultStr.equals("20002"))) {
                    resultStr = "-" + resultStr;
                }
                EidLogger.log(" 错误码  resultStr  datas1 " + resultStr, EidLogger.logLevel);
                resultStr = resultStr.replaceAll("F", "-");
                return Integer.parseInt(resultStr);
            }

        } else {

            // This branch is reached only when a block reply lacked the status word.
            return -13012;
        }
    }

}
