/*
 * Reads an electronic travel document's chip, either straight over NFC or through an app-supplied
 * callback that carries the card exchanges, and sends the collected data on to a server. Both
 * entry points reset the shared ReadState, check the document number, birth date and expiry date,
 * set the static mode flags and hash the three inputs, then start a worker thread that resolves
 * the server host and calls openSessionAndRead. That method authenticates a PassportService with a
 * key built from the three inputs and reads each data group that the SOD lists. finishRead then
 * adds the SOD, identifiers and a chip-signed challenge, and sendDataOverTcp encrypts the JSON in
 * chunks and sends them block by block. All of this state lives in static fields, so a second read
 * started before the first ends overwrites the same fields.
 */
package com.veltefen.idocr.card;

import android.annotation.SuppressLint;
import android.nfc.Tag;
import android.nfc.tech.IsoDep;
import android.text.TextUtils;

import com.veltefen.idocr.sdk.bean.VeltefenResult;
import com.veltefen.idocr.sdk.listener.VelteFenReadCardCallBack;
import com.veltefen.jni.EIDReadCardJNI;

import java.io.InputStream;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.util.Map;
import java.util.Set;

import lombok.SneakyThrows;

import net.sf.scuba.smartcards.CardService;
import net.sf.scuba.smartcards.CardServiceException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 护照阅读器
 */
public class TravelDocumentReader extends BaseReader {
    /**
     * Replaced on every openSessionAndRead and then used by readAllDataGroups, readDataGroup,
     * finishRead and chipAuthenticate, which all read through this one static reference.
     */
    public static PassportService passportService;
    public static TravelDocumentReader instance;
    /**
     * Copied from fullReadFlag. When false, data group 2 is skipped both in the SOD loop and again
     * inside readDataGroup.
     */
    public static boolean fullRead = false;
    /**
     * Digest.hash of document number + birth date + expiry date, later passed to
     * RequestSender.sendRequest. openSessionAndRead has a local of the same name that hides this
     * field there.
     */
    public static String accessKey;
    /** 按需存储的DG数据 */
    public static String dg1Str = "", dg2Str = "", dg3Str = "",
            dg4Str = "", dg5Str = "", dg6Str = "", dg7Str = "",
            dg8Str = "", dg9Str = "", dg10Str = "", dg11Str = "",
            dg12Str = "", dg13Str = "", dg14Str = "", dg15Str = "",
            dg16Str = "", sodStr = "";
    /**
     * Chooses the card service in openSessionAndRead: true wraps NfcSession.isoDep, false uses
     * CallbackCardService over ReadState.callback. Whichever entry point ran last decides it.
     */
    public static boolean nfcMode = true;

    /**
     * Lazily creates the single reader; the null test is repeated inside the lock so two threads
     * arriving together still create only one instance.
     */
    public static TravelDocumentReader getInstance() {
        if (instance == null) {
            synchronized (TravelDocumentReader.class) {
                if (instance == null) {
                    instance = new TravelDocumentReader();
                }
            }
        }
        return instance;
    }

    /**
     * 读取护照
     * @param tag NFC验证后返回Tag
     * @param pInfo 护照参数
     * @param fullReadFlag 是否全部读取
     */
    @SuppressLint("MissingPermission")
    public void readCardNfc(Tag tag, String pInfo, String pBirth, String pDate, boolean fullReadFlag) {
        try {
            /* 重置状态 */
            ReadState.lastResult = null;
            // Cleared before any check, so state from a previous read never carries into this one,
            // even when a check below returns early.
            ReadState.cancelled = false;
            ReadState.reading = true;
            ReadState.startTime = System.currentTimeMillis();

            // 检查读卡条件
            if (!ReadState.checkReady()) {
                onFailed(ReadState.errorCode);
                return;
            }
            // NFC硬件和输入
            if (tag == null) { onFailed(-53006); return; }
            if (TextUtils.isEmpty(pInfo)) { onFailed(-13008); return; }
            if (TextUtils.isEmpty(pBirth)) { onFailed(-13008); return; }
            if (TextUtils.isEmpty(pDate)) { onFailed(-13008); return; }
            if (pBirth.length() != 6) { onFailed(-13009); return; }
            if (pDate.length() != 6) { onFailed(-13009); return; }
            if (!InputValidator.isValidDocumentNumber(pInfo)) { onFailed(-13009); return; }
            if (!InputValidator.isValidDate(pBirth)) { onFailed(-13009); return; }
            if (!InputValidator.isValidDate(pDate)) { onFailed(-13009); return; }
            // 会话检查：an earlier session still open is closed, and this read ends with -53001
            if (NfcSession.isoDep != null && NfcSession.isoDep.isConnected()) {
                NfcSession.getInstance().close();
                onFailed(-53001);
                return;
            }

            // Reached only when every input check has passed, so an early failure calls onFailed
            // without a matching onStart.
            onStart();
            // NFC 读卡模式
            nfcMode = true;
            EidLogger.log("---------------开始读卡------------------", EidLogger.counter);
            fullRead = fullReadFlag;

            // 检查 Tag 是否支持 IsoDep
            boolean isoDepFound = false;
            // A tag counts as usable only when its tech list holds the exact IsoDep class name;
            // otherwise the read stops with -93002 before any session is opened.
            for (int i = 0; i < tag.getTechList().length; i++) {
                if (tag.getTechList()[i].equals(IsoDep.class.getName())) {
                    isoDepFound = true;
                }
            }
            if (!isoDepFound) {
                // 不支持 IsoDep
                onFailed(-93002);
                return;
            }

            // 读 NFC 卡
            NfcSession.isoDep = IsoDep.get(tag);

            // 生成请求 ID
            ReadState.requestId = DeviceIdUtil.buildRequestId();

            // Inputs are joined with no separator, e.g. "E1234567" + "900101" + "301231" becomes
            // one 20-character string before hashing.
            String accKey = pInfo+pBirth+pDate;
            accessKey = Digest.hash(accKey.getBytes());
            // 子线程执行读卡逻辑(不阻塞当前线程)
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // The host is resolved only while resolvedIp is empty, so later reads reuse
                    // the cached address. On failure it is cleared, the read ends with -13010, and
                    // runReadThread is never called.
                    if (TextUtils.isEmpty(ReadState.resolvedIp)) {
                        try {
                            InetAddress address = InetAddress.getByName(ReadState.serverHost);
                            ReadState.resolvedIp = address.getHostAddress();
                            ReadState.errorCode = 0;
                        } catch (UnknownHostException e) {
                            ReadState.errorCode = -13010;
                            EidLogger.logException(e);
                            ReadState.resolvedIp = null;
                            onFailed(ReadState.errorCode);
                            return;
                        }
                    }
                    runReadThread(TravelDocumentReader.this, pInfo, pBirth, pDate);
                }
            }).start();
        } catch (SecurityException e1) {
            // These catches cover only work done on the calling thread; anything thrown inside the
            // worker thread is handled in openSessionAndRead instead.
            onFailed(-13002);
            EidLogger.logException(e1);
        } catch (Exception e) {
            onFailed(-53001);
            EidLogger.logException(e);
        }
    }

    /**
     * 读取护照
     * @param velteFenReadCardCallBack 回调接口
     * @param pInfo 护照参数
     * @param fullReadFlag 是否全部读取
     */
    public void readTravelCard(VelteFenReadCardCallBack velteFenReadCardCallBack,String pInfo, String pBirth, String pDate, boolean fullReadFlag){

        try {
            // Mirrors readCardNfc, but card exchanges go through the callback. There is no tag or
            // IsoDep session check, and ReadState.reading is not set here.
            EidLogger.log("readTravel 调用到了 callback"+velteFenReadCardCallBack, EidLogger.counter);

            /* 重置状态 */
            ReadState.lastResult = null;
            ReadState.cancelled = false;
            // Stored before validation because openSessionAndRead later builds CallbackCardService
            // from ReadState.callback, not from a parameter.
            ReadState.callback = velteFenReadCardCallBack;
            ReadState.startTime = System.currentTimeMillis();
            // 检查读卡条件
            if (!ReadState.checkReady()) {
                onFailed(ReadState.errorCode);
                return;
            }

            // 回调的string参数检查
            if (velteFenReadCardCallBack == null) { onFailed(-53006); return; }
            if (TextUtils.isEmpty(pInfo)) { onFailed(-13008); return; }
            if (TextUtils.isEmpty(pBirth)) { onFailed(-13008); return; }
            if (TextUtils.isEmpty(pDate)) { onFailed(-13008); return; }

            if (pBirth.length() != 6) { onFailed(-13009); return; }
            if (pDate.length() != 6) { onFailed(-13009); return; }
            if (!InputValidator.isValidDocumentNumber(pInfo)) { onFailed(-13009); return; }
            if (!InputValidator.isValidDate(pBirth)) { onFailed(-13009); return; }
            if (!InputValidator.isValidDate(pDate)) { onFailed(-13009); return; }

            onStart();
            // 非 NFC 读卡模式
            nfcMode = false;
            fullRead = fullReadFlag;
            ReadState.requestId = DeviceIdUtil.buildRequestId();
            String accKey = pInfo+pBirth+pDate;
            accessKey = Digest.hash(accKey.getBytes());

            // 子线程执行读卡逻辑(不阻塞当前线程)
            new Thread(new Runnable() {
                @Override
                public void run() {
                    if (TextUtils.isEmpty(ReadState.resolvedIp)) {
                        try {
                            InetAddress address = InetAddress.getByName(ReadState.serverHost);
                            ReadState.resolvedIp = address.getHostAddress();
                            ReadState.errorCode = 0;
                        } catch (UnknownHostException e) {
                            ReadState.errorCode = -13010;
                            EidLogger.logException(e);
                            ReadState.resolvedIp = null;
                            onFailed(ReadState.errorCode);
                            return;
                        }
                    }
                    runReadThread(TravelDocumentReader.this, pInfo, pBirth, pDate);
                }
            }).start();
        } catch (SecurityException e1) {
            onFailed(-13002);
            EidLogger.logException(e1);
        }catch (Exception e) {
            onFailed(-53001);
            EidLogger.logException(e);
        }
    }
    /**
     * Static bridge used by both worker threads to run the blocking session on the given reader.
     */
    public static void runReadThread(TravelDocumentReader reader, String pInfo, String pBirth, String pDate) {
        reader.openSessionAndRead(pInfo, pBirth, pDate);
    }

    // 读取 DG15 后由芯片对挑战数签名
    @SneakyThrows
    public byte[] chipAuthenticate(PassportService passportService,byte[] challenge,PublicKey publicKey) {
        // The chip's answer to doChipAuth over the challenge is returned as raw bytes. A
        // CardServiceException is logged and gives null; any other exception is logged and
        // rethrown, which @SneakyThrows allows without a throws clause.
        InputStream is = null;
        try {
            is = passportService.readFile((short) 271);
            return passportService.doChipAuth(publicKey, "",  "",  challenge).getResult();
        } catch (CardServiceException e) {
            EidLogger.logException(e);
        }catch (Exception e){
            EidLogger.logException(e);
            throw e;
        } finally {
            // Closes the stream opened before the signing step whether signing returned, failed or
            // threw.
            if (is != null) {
                is.close();
            }
        }
        return null;
    }


    // 建立卡片会话、认证并读取数据
    public final void openSessionAndRead(String pInfo, String pBirth, String pDate) {
        try {
            EidLogger.log(nfcMode?"travel_nfc模式":"travel_回调模式", EidLogger.counter);
            CardService cardService;
            // Picks the transport from the static nfcMode set by the entry point that started this
            // thread.
            if (nfcMode){
                cardService = CardService.getInstance(NfcSession.isoDep);
            }else {
                cardService = new CallbackCardService(ReadState.callback);
            }

            passportService = new PassportService(cardService,
                    256,
                    200,
                    false,false);
            // 打开(连接)
            passportService.open();
            // false 安全通信
            passportService.setSecureMessaging(false);

            // 由证件号、出生日期、有效期构造访问密钥
            AccessKeySpec accessKey = new AccessKeySpec(pInfo,  pBirth,  pDate);

            // 通讯验证
            passportService.authenticate(accessKey);

            // Exceptions thrown while reading data groups or rethrown by chipAuthenticate also
            // land in this catch and end the read with -53001.
            readAllDataGroups();
        } catch (Exception e) {
            onFailed(-53001);
            EidLogger.logException(e);
            NfcSession.getInstance().close();
        }
    }



    // 读DG文件
    @SneakyThrows
    public final void readAllDataGroups() {
        SODFile sodFile;
        // The SOD's data group map decides which groups are read, so only groups listed there are
        // fetched. For example, an SOD listing 1, 2 and 14 with fullRead false reads groups 1 and
        // 14.
        JSONObject readJSON = new JSONObject();
        // SOD
        InputStream sodStream = passportService.readFile((short) 285);
        sodFile = new SODFile(sodStream);
        EidLogger.log("  SODFile sodFile  "+sodFile.toString(), EidLogger.logLevel);
        Map<Integer, byte[]> map = sodFile.getDataGroupMap();
        Set<Integer> keys;
        keys = map.keySet();
        if (keys != null){
            for(Integer key:keys){
                EidLogger.log("  SODFile key  "+key+"  value "+ StringUtils.toHex(map.get(key)), EidLogger.logLevel);
                if (key.equals(2) && !fullRead) continue;

                readDataGroup(key, readJSON);
            }
        }
        EidLogger.log("  json   1  "+readJSON.toString(), EidLogger.logLevel);
        EidLogger.log("  json  all  "+readJSON.toString(), EidLogger.logLevel);

        // Runs while the SOD stream and card session are still open, because finishRead reads the
        // SOD again and asks the chip to sign a challenge.
        finishRead(readJSON);

        if (sodStream != null) {
            sodStream.close();
        }

        // Closes the card session after the network exchange has finished.
        NfcSession.getInstance().close();
    }

    /**
     * Group n in 1 to 16 reads file id 256 + n, e.g. 1 → 257 and 16 → 272. The text is kept in the
     * static dgNStr field and added under "dgN_str". Any other key is ignored.
     */
    public final void readDataGroup(int key, JSONObject readJSON) throws JSONException {

        switch (key) {
            case 1:
                dg1Str = readFileAsString(passportService,(short) 257);
                readJSON.put("dg1_str",dg1Str);
                break;
            case 2:
                if (fullRead) {
                    dg2Str = readFileAsString(passportService,(short) 258);
                    readJSON.put("dg2_str",dg2Str);
                }
                break;
            case 3:
                dg3Str = readFileAsString(passportService,(short) 259);
                readJSON.put("dg3_str",dg3Str);
                break;
            case 4:
                dg4Str = readFileAsString(passportService,(short) 260);
                readJSON.put("dg4_str",dg4Str);
                break;
            case 5:
                dg5Str = readFileAsString(passportService,(short) 261);
                readJSON.put("dg5_str",dg5Str);
                break;
            case 6:
                dg6Str = readFileAsString(passportService,(short) 262);
                readJSON.put("dg6_str",dg6Str);
                break;
            case 7:
                dg7Str = readFileAsString(passportService,(short) 263);
                readJSON.put("dg7_str",dg7Str);
                break;
            case 8:
                dg8Str = readFileAsString(passportService,(short) 264);
                readJSON.put("dg8_str",dg8Str);
                break;
            case 9:
                dg9Str = readFileAsString(passportService,(short) 265);
                readJSON.put("dg9_str",dg9Str);
                break;
            case 10:
                dg10Str = readFileAsString(passportService,(short) 266);
                readJSON.put("dg10_str",dg10Str);
                break;
            case 11:
                dg11Str = readFileAsString(passportService,(short) 267);
                readJSON.put("dg11_str",dg11Str);
                break;
            case 12:
                dg12Str = readFileAsString(passportService,(short) 268);
                readJSON.put("dg12_str",dg12Str);
                break;
            case 13:
                dg13Str = readFileAsString(passportService,(short) 269);
                readJSON.put("dg13_str",dg13Str);
                break;
            case 14:
                dg14Str = readFileAsString(passportService,(short) 270);
                readJSON.put("dg14_str",dg14Str);
                break;
            case 15:
                dg15Str = readFileAsString(passportService,(short) 271);
                readJSON.put("dg15_str",dg15Str);
                break;
            case 16:
                dg16Str = readFileAsString(passportService,(short) 272);
                readJSON.put("dg16_str",dg16Str);
                break;
            default:
                break;
        }
    }

    public final void finishRead(JSONObject readJSON) throws JSONException {
        // The SOD is read again as a string for the payload; a read error gives "" instead of an
        // exception.
        sodStr = readFileAsString(passportService,(short) 285);
        readJSON.put("sod_str",sodStr);
        readJSON.put("cid", ReadState.cardId);
        readJSON.put("biz_time", System.currentTimeMillis());
        // The session prefix is padded with random characters to 32 in total; with an 8-character
        // prefix, 24 random characters are added. sendDataOverTcp later replaces this reqID with
        // one that has a fresh suffix.
        String reqVal = ReadState.sessionPrefix + StringUtils.randomString(32 - ReadState.sessionPrefix.length());
        readJSON.put("reqID",
                 ReadState.cardId
                        + ReadState.requestId
                        + reqVal
        );
        // A fresh 8-byte challenge; it and the chip's signature over it go into check_sign as hex
        // strings.
        byte[] challenge = generateChallenge();
        //调用芯片鉴权
        byte[] sign = chipAuthenticate(passportService, challenge, null);
        EidLogger.log("  addStr  15 sign   "+sign, EidLogger.logLevel);
        String resultStr = StringUtils.toHex(challenge);

        String allStr = StringUtils.toHex(sign);

        JSONObject json = new JSONObject();
        json.put("challenge", resultStr);
        json.put("signature", allStr);
        readJSON.put("check_sign", json);
        //打印json
        EidLogger.log(" ~~~~~~~~~~~~ 读卡成功 json  ~~~~~~~ "+readJSON.toString(), EidLogger.logLevel);

        long tcpStart = System.currentTimeMillis();
        // 999 means every chunk was accepted. Any other value is a status, server or encryption
        // code passed on as the result.
        int tcpResult = sendDataOverTcp(readJSON.toString(), readJSON);
        EidLogger.log("旅行证件读取 网络传输总耗时: " +(System.currentTimeMillis()-tcpStart)+"ms", EidLogger.logLevel);
        EidLogger.log("~~~~~~~~~~~~~~TCP发送成功~~~~~~~~~~ " + tcpResult+"   treqID  "+ReadState.transactionId,EidLogger.logLevel);
        String resultResult = "1";

        try {
            // Reports the outcome and resets the state manager. If anything here throws, tcpResult
            // becomes -54003 even when the send had succeeded.
            String returnString = CardStateManager.getInstance().reportResult(tcpResult, resultResult);
            EidLogger.log("result:"+returnString, EidLogger.logLevel);
            CardStateManager.getInstance().reset();
            //底层关闭链接
            NfcSession.getInstance().close();
        } catch (Exception ex) {
            tcpResult = -54003;
            EidLogger.logException(ex);
        }

        // Only positive results count as success; onSuccess gets the transactionId that
        // sendDataOverTcp set after its last chunk.
        if (tcpResult > 0) {
            EidLogger.log("---------------读卡成功------------------", EidLogger.counter);
            onSuccess(new VeltefenResult(ReadState.transactionId));
        }else {
            EidLogger.log("---------------读卡失败------------------ret="+tcpResult, EidLogger.counter);
            onFailed(tcpResult);
        }
    }

    /**
     * The JSON text is sent as hex in 2000-character chunks. With a 4500-character string, num is
     * 2 and the loop runs three times: 0–2000, 2000–4000, and the 500-character rest.
     */
    public final int sendDataOverTcp(String datas, JSONObject readJSON) {

        EidLogger.log(" tcpConn 16进制原串  length  "+datas.length(), EidLogger.logLevel);
        String value = StringUtils.toHexString(datas);
        int chunkSize = 2000;
        int num = value.length() / chunkSize;
        EidLogger.log(" tcpConn 16进制原串    "+value, EidLogger.logLevel);
        EidLogger.log(" tcpConn length    "+value.length()+"   num  "+num, EidLogger.logLevel);

        try {
            // A non-zero status from the state manager stops the send before any request is made
            // and becomes the result.
            int cond = CardStateManager.getInstance().getStatus();
            if (cond != 0) {
                return cond;
            }

            String randomSuffix = ReadState.sessionPrefix + StringUtils.randomString(32 - ReadState.sessionPrefix.length());

            // The chunk count num is announced with the request, before any block is sent.
            int reCode = RequestSender.getInstance().sendRequest(
                    ReadState.cardId,
                    ReadState.requestId,
                    randomSuffix,
                    System.currentTimeMillis(),
                    num,
                    accessKey
            );
            if (reCode != 0) {
                return reCode;
            }

            // reqID gets a new random suffix, and the JSON is serialized and hex-encoded again;
            // the chunks are cut from this string, while num was computed from value above.
            String reqIdSuffix = ReadState.sessionPrefix + StringUtils.randomString(32 - ReadState.sessionPrefix.length());
            readJSON.put("reqID", ReadState.cardId + ReadState.requestId + reqIdSuffix);
            String encryptInfoStr = StringUtils.toHexString(readJSON.toString());

            for (int i = 0; i < num + 1; i++) {

                String subStr;
                if (i == num) {
                    subStr = encryptInfoStr.substring(i * chunkSize);
                } else {
                    subStr = encryptInfoStr.substring(i * chunkSize, (i + 1) * chunkSize);
                }

                // 1.明文
                EidLogger.log("  tcpConn   encryptStr 原文 :" + subStr, EidLogger.logLevel);
                // Each chunk is encrypted in mode 1 with ReadState.encryptKey. A result shorter
                // than 10 characters is an error code, parsed as an int and returned.
                String encryptStr = EIDReadCardJNI.getInstance().encryptJNI(subStr, 1, ReadState.encryptKey);

                if (encryptStr.length() < 10) {
                    return Integer.parseInt(encryptStr);
                }
                EidLogger.log(" tcpConn encryptStr " + i + " 输入 " +encryptStr, EidLogger.logLevel);
                // The encrypted hex becomes bytes sent as one block; the reply string decides
                // whether the loop goes on.
                byte[] inputAPDU = StringUtils.fromHex(encryptStr);
                String resultStr = CardStateManager.getInstance().sendBlock(inputAPDU);
                EidLogger.log(" tcpConn encryptStr 输出  " +resultStr, EidLogger.logLevel);
                // "000000" is the only reply that lets the loop continue. 22003 and 20002 are
                // negated explicitly, and any other code has each 'F' turned into '-', so "F1234"
                // becomes -1234; a code with no F is negated too, so it never reads as success.
                if (!"000000".equals(resultStr)) {
                    if (resultStr.equals("22003")|| resultStr.equals("20002")) {
                        resultStr = "-" + resultStr;
                    }
                    EidLogger.log(" 错误码  resultStr  datas1 " + resultStr, EidLogger.logLevel);
                    return -Math.abs(Integer.parseInt(resultStr.replaceAll("F", "-")));
                }
            }

            EidLogger.log(" 循环完成    reCode   " + reCode, EidLogger.logLevel);
            // Set only after every chunk has been accepted, so onSuccess in finishRead reports
            // this request's id.
            ReadState.transactionId = ReadState.requestId;
            // 999 is the success value. finishRead treats any tcpResult > 0 as success, so error codes
            // passed back from this method must stay zero or negative.
            return 999;
        } catch (Exception e) {
            EidLogger.logException(e);
        }
        // Any exception during the send, such as a non-numeric code from encryptJNI or sendBlock,
        // ends as -1.
        return -1;
    }
    // 挑战数8 字节
    public final byte[] generateChallenge() {
        // A new SecureRandom fills all 8 bytes on each call, giving 16 hex characters in the
        // payload.
        byte[] challenge = new byte[8];
        new SecureRandom().nextBytes(challenge);
        return challenge;
    }


    /**
     * 从护照数据组文件中读取字符串
     *
     * @param passportService cardService
     * @param fid 文件id
     * @return 返回文件中的字符串
     */
    @SneakyThrows
    public final String readFileAsString(PassportService passportService,short fid) {
        // A CardServiceException or a null stream both yield "", so a missing data group shows up
        // as an empty value in the JSON and never stops the read.
        try {
            InputStream inputStream = passportService.readFile(fid);
            String result = StringUtils.readStreamToString(inputStream);
            if (inputStream == null) {
                return "";
            }
            inputStream.close();
            return result;
        } catch (CardServiceException e) {
            EidLogger.logException(e);
            return "";
        }
    }
}
