/*
 * Reads a travel document chip and sends its contents, encrypted, to a backend. Either entry point
 * checks its inputs, records the read mode and a digest of the access key data, then starts a
 * worker thread. That thread opens a card service, selects the applet and runs BAC, reads every
 * data group that the SOD lists, and builds a JSON result. The result carries the hex of each
 * group, the SOD, request metadata and an active-authentication challenge/signature pair.
 * Everything is kept in static fields, so a later read overwrites an earlier one, and readPassport
 * must run before the data-group and submit methods, which use passportService.
 */
package com.veltefen.idocr.reader;

import android.annotation.SuppressLint;
import android.nfc.Tag;
import android.nfc.tech.IsoDep;
import android.text.TextUtils;

import com.veltefen.idocr.sdk.bean.VeltefenResult;
import com.veltefen.idocr.sdk.listener.VelteFenReadCardCallBack;
import com.veltefen.jni.EIDReadCardJNI;

import java.io.IOException;
import java.io.InputStream;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.util.Map;
import java.util.Set;

import net.sf.scuba.smartcards.CardFileInputStream;
import net.sf.scuba.smartcards.CardService;
import net.sf.scuba.smartcards.CardServiceException;

import org.jmrtd.BACKey;
import org.jmrtd.PassportService;
import org.jmrtd.lds.SODFile;
import org.json.JSONObject;

/**
 * Singleton reader built on BaseCardReader, whose startRead, onReadSuccess and onReadFailed report
 * progress; every field it reads or writes is static, so only one read can be in flight at a time.
 */
public class PassportReader extends BaseCardReader {

    /**
     * Created lazily by getInstance.
     */
    public static PassportReader instance;

    /**
     * Double-checked creation: the outer null test skips locking once the instance exists, and the
     * inner one keeps two threads that both saw null from each building an instance.
     */
    public static PassportReader getInstance() {
        if (instance == null) {
            synchronized (PassportReader.class) {
                if (instance == null) {
                    instance = new PassportReader();
                }
            }
        }
        return instance;
    }

    // hex contents of the data groups read from the chip
    public static String dg1Str = "";
    public static String dg2Str = "";
    public static String dg3Str = "";
    public static String dg4Str = "";
    public static String dg5Str = "";
    public static String dg6Str = "";
    public static String dg7Str = "";
    public static String dg8Str = "";
    public static String dg9Str = "";
    public static String dg10Str = "";
    public static String dg11Str = "";
    public static String dg12Str = "";
    public static String dg13Str = "";
    public static String dg14Str = "";
    public static String dg15Str = "";
    public static String dg16Str = "";
    /**
     * These fields are assigned only in parseDataGroup and submitResult and never reset, so a
     * group absent from the current chip keeps the hex from an earlier read.
     */
    public static String sodStr = "";

    /**
     * Chooses the card service in readPassport: true uses the NFC IsoDep connection, false routes
     * APDUs through the registered callback.
     */
    public static boolean useNfcTag = true;

    /**
     * Set by readPassport and used by readDataGroups, parseDataGroup and submitResult, so those
     * cannot run before it.
     */
    public static PassportService passportService;
    /**
     * When false, DG2 is skipped both in readDataGroups and in parseDataGroup.
     */
    public static boolean readPhoto;
    /**
     * Hex digest of the three access inputs joined together, sent with the busy data in
     * uploadData.
     */
    public static String accessKeyHash;

    @SuppressLint("MissingPermission")
    public void readCard(Tag tag, final String idnum, final String d_Date, final String e_Date, boolean isReadPhoto) {

        // Checks run in a fixed order and the first failure reports its code and returns before
        // startRead; for example, an empty d_Date gives -13008 even if e_Date is also malformed.
        try {
            ReaderState.readFinished = false;
            ReaderState.nfcMode = true;
            ReaderState.startTime = System.currentTimeMillis();

            // A negative code left by initialisation is reported unchanged, so no read starts
            // until initialisation has succeeded.
            if (ReaderState.initCode < 0) {
                onReadFailed(ReaderState.initCode);
                return;
            }


            if (tag == null) {
                onReadFailed(-53006);
                return;
            }

            if (TextUtils.isEmpty(idnum)) {
                onReadFailed(-13008);
                return;
            }

            if (TextUtils.isEmpty(d_Date)) {
                onReadFailed(-13008);
                return;
            }

            if (TextUtils.isEmpty(e_Date)) {
                onReadFailed(-13008);
                return;
            }

            // BAC takes both dates as six-digit YYMMDD values: "900115" passes, while "19900115"
            // fails with -13009.
            if (d_Date.length() != 6) {
                onReadFailed(-13009);
                return;
            }

            if (e_Date.length() != 6) {
                onReadFailed(-13009);
                return;
            }

            if (!InputValidator.isNum(idnum)) {
                onReadFailed(-13009);
                return;
            }

            if (!InputValidator.isValidDate(d_Date)) {
                onReadFailed(-13009);
                return;
            }
            if (!InputValidator.isValidDate(e_Date)) {
                onReadFailed(-13009);
                return;
            }
            // an earlier connection still open is closed, and this read ends with -53001
            if (NfcConnection.isoDep != null && NfcConnection.isoDep.isConnected()) {
                NfcConnection.getInstance().closeNfc();
                onReadFailed(-53001);
                return;
            }

            // Only reached once every input check has passed.
            startRead();
            useNfcTag = true;
            EidLogger.log("---------------开始读卡------------------idnum=" + idnum);
            PassportReader.readPhoto = isReadPhoto;
            boolean isCorrectCard = false;
            // The tag must list IsoDep among its technologies; otherwise the read fails with
            // -93002.
            String[] techList = tag.getTechList();
            for (int i = 0; i < techList.length; i++) {
                if (techList[i].equals(IsoDep.class.getName()))
                    isCorrectCard = true;
            }

            if (!isCorrectCard) {
                onReadFailed(-93002);
                return;
            }
            NfcConnection.isoDep = IsoDep.get(tag);
            ReaderState.reqId = DeviceIdHelper.splitReqId();
            // The strings are joined before hashing, so "12345678", "900115" and "300101" are
            // digested as "12345678900115300101".
            accessKeyHash = ByteDigest.digestToHex((idnum + d_Date + e_Date).getBytes());
            // The chip exchange runs off the calling thread, so readCard returns at once and the
            // outcome arrives only through onReadSuccess or onReadFailed.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    readPassport(idnum, d_Date, e_Date);
                }
            }).start();

        } catch (SecurityException e) {
            // A SecurityException while starting gives -13002; any other exception gives -53001.
            EidLogger.log(" SecurityException : " + e.toString());
            onReadFailed(-13002);
        } catch (Exception e) {
            EidLogger.log("readTravel  Exception :  " + e.toString());
            onReadFailed(-53001);
        }

    }

    /**
     * Variant with no NFC tag: the chip is reached through CallbackCardService around the callback
     * stored in ReaderState. A null callback gives -53006, and unlike readCard it does not check
     * for an open IsoDep connection.
     */
    public void readCardWithCallback(final VelteFenReadCardCallBack callback, final String idnum, final String d_Date, final String e_Date, boolean isReadPhoto) {
        try {
            EidLogger.log("readTravel 调用到了 callback = " + callback);
            ReaderState.readFinished = false;
            ReaderState.readCardCallBack = callback;
            ReaderState.startTime = System.currentTimeMillis();

            if (ReaderState.initCode < 0) {
                onReadFailed(ReaderState.initCode);
                return;
            }


            if (callback == null) {
                onReadFailed(-53006);
                return;
            }

            if (TextUtils.isEmpty(idnum)) {
                onReadFailed(-13008);
                return;
            }

            if (TextUtils.isEmpty(d_Date)) {
                onReadFailed(-13008);
                return;
            }

            if (TextUtils.isEmpty(e_Date)) {
                onReadFailed(-13008);
                return;
            }

            if (d_Date.length() != 6) {
                onReadFailed(-13009);
                return;
            }

            if (e_Date.length() != 6) {
                onReadFailed(-13009);
                return;
            }

            if (!InputValidator.isNum(idnum)) {
                onReadFailed(-13009);
                return;
            }

            if (!InputValidator.isValidDate(d_Date)) {
                onReadFailed(-13009);
                return;
            }

            if (!InputValidator.isValidDate(e_Date)) {
                onReadFailed(-13009);
                return;
            }

            startRead();
            useNfcTag = false;
            PassportReader.readPhoto = isReadPhoto;

            ReaderState.reqId = DeviceIdHelper.splitReqId();
            accessKeyHash = ByteDigest.digestToHex((idnum + d_Date + e_Date).getBytes());
            new Thread(new Runnable() {
                @Override
                public void run() {
                    readPassport(idnum, d_Date, e_Date);
                }
            }).start();

        } catch (SecurityException e) {
            EidLogger.log("readTravel SecurityException : " + e.toString());
            onReadFailed(-13002);
        } catch (Exception e) {
            EidLogger.log("readTravel  Exception :  " + e.toString());
            onReadFailed(-53001);
        }
    }

    /**
     * Opens the DG15 stream and asks the chip to sign the challenge bytes through doAA, then
     * returns the raw response. A CardServiceException yields null, other exceptions are rethrown,
     * and the stream is closed in every case.
     */
    public byte[] doActiveAuth(PassportService service, byte[] bytes, PublicKey publicKey) throws IOException {
        CardFileInputStream dg15Stream = null;
        try {
            dg15Stream = (CardFileInputStream) service.getInputStream(PassportService.EF_DG15);
            return service.doAA(publicKey, "", "", bytes).getResponse();
        } catch (CardServiceException e) {
            EidLogger.log("~~~~~~~~读卡错误  15  signData   CardServiceException   " + e.geteIDMessage());
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        } finally {
            if (dg15Stream != null) dg15Stream.close();
        }
    }

    /**
     * Open, applet selection and BAC must succeed in this order, because the data groups can only
     * be read over the secure messaging that BAC sets up.
     */
    public final void readPassport(String idnum, String d_Date, String e_Date) {
        try {
            CardService cardService;
            if (useNfcTag) {
                cardService = CardService.getInstance(NfcConnection.isoDep);
            } else {
                cardService = new CallbackCardService(ReaderState.readCardCallBack);
            }

            passportService = new PassportService(cardService, 256, 200, false, false);
            passportService.open();
            passportService.sendSelectApplet(false);
            BACKey bacKey = new BACKey(idnum, d_Date, e_Date);
            passportService.doBAC(bacKey);

            readDataGroups();

        } catch (Exception e) {
            onReadFailed(-53001);
            EidLogger.log("readPassport    Exception   " + e.getMessage());

        }
    }

    /**
     * The SOD's data-group hash map decides which groups are read: a group number becomes a key
     * only if the chip's SOD lists it. The order follows the map's iteration. The SOD stream is
     * closed and NFC is shut only after submitResult returns.
     */
    public final void readDataGroups() throws Exception {
        JSONObject json = new JSONObject();

        InputStream sodStream = passportService.getInputStream(PassportService.EF_SOD);
        SODFile sodFile = new SODFile(sodStream);
        EidLogger.log("  SODFile sodFile  " + sodFile.toString());
        Map<Integer, byte[]> hashes = sodFile.getDataGroupHashes();
        Set<Integer> keySet = hashes.keySet();
        if (keySet != null) {
            for (Integer key : keySet) {
                byte[] value = hashes.get(key);
                EidLogger.log("  SODFile key  " + key + "  value " + HexUtil.toHex(value));
                // Integer.equals with the boxed literal 2 compares values, so DG2 is skipped
                // whenever photo reading is off.
                if (key.equals(2) && !readPhoto)
                    continue;
                parseDataGroup(key, json);

            }
        }

        EidLogger.log("  json   1  " + json.toString());
        EidLogger.log("  json  all  " + json.toString());
        submitResult(json);
        if (sodStream != null)
            sodStream.close();
        NfcConnection.getInstance().closeNfc();
    }

    /**
     * Maps group numbers 1 to 16 to their elementary files; any other number falls through the
     * switch and adds nothing. Each read stores the hex both in its static field and under
     * "dgN_str" in the JSON.
     */
    public final void parseDataGroup(int key, JSONObject json) throws Exception {
        switch (key) {
            case 1:
                dg1Str = readDataGroupString(passportService, PassportService.EF_DG1);
                json.put("dg1_str", dg1Str);
                break;

            case 2:
                if (readPhoto) {
                    dg2Str = readDataGroupString(passportService, PassportService.EF_DG2);
                    json.put("dg2_str", dg2Str);
                }
                break;

            case 3:
                dg3Str = readDataGroupString(passportService, PassportService.EF_DG3);
                json.put("dg3_str", dg3Str);
                break;

            case 4:
                dg4Str = readDataGroupString(passportService, PassportService.EF_DG4);
                json.put("dg4_str", dg4Str);
                break;

            case 5:
                dg5Str = readDataGroupString(passportService, PassportService.EF_DG5);
                json.put("dg5_str", dg5Str);
                break;

            case 6:
                dg6Str = readDataGroupString(passportService, PassportService.EF_DG6);
                json.put("dg6_str", dg6Str);
                break;

            case 7:
                dg7Str = readDataGroupString(passportService, PassportService.EF_DG7);
                json.put("dg7_str", dg7Str);
                break;

            case 8:
                dg8Str = readDataGroupString(passportService, PassportService.EF_DG8);
                json.put("dg8_str", dg8Str);
                break;

            case 9:
                dg9Str = readDataGroupString(passportService, PassportService.EF_DG9);
                json.put("dg9_str", dg9Str);
                break;

            case 10:
                dg10Str = readDataGroupString(passportService, PassportService.EF_DG10);
                json.put("dg10_str", dg10Str);
                break;

            case 11:
                dg11Str = readDataGroupString(passportService, PassportService.EF_DG11);
                json.put("dg11_str", dg11Str);
                break;

            case 12:
                dg12Str = readDataGroupString(passportService, PassportService.EF_DG12);
                json.put("dg12_str", dg12Str);
                break;

            case 13:
                dg13Str = readDataGroupString(passportService, PassportService.EF_DG13);
                json.put("dg13_str", dg13Str);
                break;

            case 14:
                dg14Str = readDataGroupString(passportService, PassportService.EF_DG14);
                json.put("dg14_str", dg14Str);
                break;

            case 15:
                dg15Str = readDataGroupString(passportService, PassportService.EF_DG15);
                json.put("dg15_str", dg15Str);
                break;
            case 16:
                dg16Str = readDataGroupString(passportService, PassportService.EF_DG16);
                json.put("dg16_str", dg16Str);
                break;

        }


    }

    /**
     * Reads the SOD a second time as hex for the payload. The reqID set here is cid plus reqId
     * plus reqPrefix plus random hex, with randomHex asked for 32 minus the prefix length;
     * uploadData replaces it before encrypting.
     */
    public final void submitResult(JSONObject json) throws Exception {
        sodStr = readDataGroupString(passportService, PassportService.EF_SOD);
        json.put("sod_str", sodStr);
        json.put("cid", ReaderState.cid);
        json.put("biz_time", System.currentTimeMillis());

        String randomStr = ReaderState.reqPrefix + HexUtil.randomHex(32 - ReaderState.reqPrefix.length());
        json.put("reqID", ReaderState.cid + ReaderState.reqId + randomStr);

        String challenge = null;
        String signData = null;
        // A fresh 8-byte challenge is signed by the chip, and both are sent as hex under
        // check_sign.
        byte[] bytes = generateChallenge();
        byte[] result = doActiveAuth(passportService, bytes, null);
        EidLogger.log("  addStr  15 sign   " + result);
        challenge = HexUtil.toHex(bytes);
        signData = HexUtil.toHex(result);

        JSONObject checkSign = new JSONObject();
        checkSign.put("challenge", challenge);
        checkSign.put("signature", signData);
        json.put("check_sign", checkSign);

        EidLogger.log(" ~~~~~~~~~~~~ 读卡成功 json  ~~~~~~~ " + json.toString());
        // uploadData returns 999 once every slice is acknowledged, and otherwise an error code.
        int reCode = uploadData(json.toString(), json);
        EidLogger.log("~~~~~~~~~~~~~~TCP发送成功~~~~~~~~~~ " + reCode + "   treqID  " + ReaderState.resultReqId);
        // The final code is reported with send, then the sender and NFC are closed; an exception
        // in these steps overrides the code with -54003.
        try {
            String resultStr = ApduSender.getInstance().send(reCode, "1");
            EidLogger.log("result:" + resultStr);
            ApduSender.getInstance().disconnect();
            NfcConnection.getInstance().closeNfc();
        } catch (Exception e) {
            reCode = -54003;
        }
        // Only positive codes count as success, so 999 succeeds while 0 or any negative error
        // fails.
        if (reCode > 0) {
            EidLogger.log("---------------读卡成功------------------");
            onReadSuccess(new VeltefenResult(ReaderState.resultReqId));
        } else {
            EidLogger.log("---------------读卡失败------------------ret=" + reCode);
            onReadFailed(reCode);
        }
    }

    /**
     * Connects, announces the transfer as busy data, then encrypts the hex of the JSON in slices
     * through JNI and sends each slice, stopping at the first error. Returns 999 on success, the
     * error code from any step otherwise, and -1 on an exception.
     */
    public final int uploadData(String strData, JSONObject json) {
        EidLogger.log(" tcpConn 16进制原串  length  " + strData.length());
        String datas = HexUtil.stringToHex(strData);
        int maxSlice = 2000;
        // num is the number of full 2000-character slices; the loop sends num + 1 pieces, so 4500
        // characters gives pieces of 2000, 2000 and 500, and exactly 4000 gives an empty last
        // piece.
        int num = datas.length() / maxSlice;
        EidLogger.log(" tcpConn 16进制原串    " + datas);
        EidLogger.log(" tcpConn length    " + datas.length() + "   num  " + num);
        try {
            // A nonzero result from connect or buildBusyData is returned unchanged and nothing is
            // sent.
            int reCode = ApduSender.getInstance().connect();
            if (reCode != 0)
                return reCode;
            String randomStr = ReaderState.reqPrefix + HexUtil.randomHex(32 - ReaderState.reqPrefix.length());
            // The busy data carries the slice count num, so the receiver knows how many pieces
            // follow.
            reCode = BusyDataSender.getInstance().buildBusyData(ReaderState.cid, ReaderState.reqId, randomStr, System.currentTimeMillis(), num, accessKeyHash);
            if (reCode != 0)
                return reCode;


            String randomSuffix = ReaderState.reqPrefix + HexUtil.randomHex(32 - ReaderState.reqPrefix.length());
            json.put("reqID", ReaderState.cid + ReaderState.reqId + randomSuffix);
            datas = HexUtil.stringToHex(json.toString());
            String encryptStr = null;
            // the hex payload is encrypted and sent in slices of maxSlice characters
            for (int i = 0; i < num + 1; i++) {
                if (i == num) {
                    encryptStr = datas.substring(i * maxSlice);
                } else {
                    encryptStr = datas.substring(i * maxSlice, (i + 1) * maxSlice);
                }
                EidLogger.log("  tcpConn   encryptStr 原文 :" + encryptStr);
                encryptStr = EIDReadCardJNI.getInstance().encryptJNI(encryptStr, 1, ReaderState.encryptKey);
                // A reply shorter than 10 characters is an error code from the encryptor and is
                // parsed as an int; if it cannot be parsed, the exception handler returns -1.
                if (encryptStr.length() < 10) {
                    return Integer.parseInt(encryptStr);
                }
                EidLogger.log(" tcpConn encryptStr " + i + " 输入 " + encryptStr);
                encryptStr = ApduSender.getInstance().sendData(HexUtil.toHex(encryptStr));
                EidLogger.log(" tcpConn encryptStr 输出  " + encryptStr);

                // "000000" acknowledges a slice. "22003" and "20002" are given a minus sign, and
                // in any other reply each F becomes a minus before parsing, so "F1234" becomes
                // -1234.
                if (!"000000".equals(encryptStr)) {
                    if (encryptStr.equals("22003") || encryptStr.equals("20002")) {
                        encryptStr = "-" + encryptStr;
                    }
                    EidLogger.log(" 错误码  resultStr  datas1 " + encryptStr);
                    return Integer.parseInt(encryptStr.replaceAll("F", "-"));
                }
            }
            EidLogger.log(" 循环完成    reCode   " + reCode);
            // Set only after every slice is acknowledged; submitResult passes it to the success
            // result.
            ReaderState.resultReqId = ReaderState.reqId;
        } catch (Exception e) {
            EidLogger.log("ReadTravel tcpConn Exception" + e.getMessage());
            return -1;
        }

        return 999;
    }

    /**
     * Draws 8 new bytes from SecureRandom on every call, so no challenge is reused between reads.
     */
    public final byte[] generateChallenge() {
        byte[] result = new byte[8];
        SecureRandom random = new SecureRandom();
        random.nextBytes(result);
        return result;
    }


    /**
     * Reads the whole file as hex. A CardServiceException gives an empty string, so an unreadable
     * group appears as "" in the JSON instead of stopping the read; other exceptions propagate to
     * readPassport and become -53001.
     */
    public final String readDataGroupString(PassportService ps, short file) throws Exception {
        try {
            InputStream in = ps.getInputStream(file);
            String md = HexUtil.readToHex(in);
            if (in == null)
                return "";
            in.close();
            return md;
        } catch (CardServiceException e) {
            EidLogger.log("~~~~~~~~读卡错误  getDGInputStream   CardServiceException   " + e.geteIDMessage());
            return "";
        }
    }


}
