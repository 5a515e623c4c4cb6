/*
 * Reads an identity card on Android by relaying the card's APDUs to a remote server over TCP, and
 * reports progress and results as messages to a Handler supplied by the caller. The constructor
 * checks the server address, port, cid and retry count. The NFC and callback entry points then
 * prepare the card and post BUILD_SECURIT_CHANNEL_SUCCESS to mHan, whose main-looper handler
 * starts readCard on a worker thread. Each attempt opens a socket, derives the request id, and
 * runs either the native readCardJNI or the Java readEC, getINorOUT, getCipherData and getData
 * chain, which pass data through apduFun and eidSendOUT. A travel-document path reads data groups
 * with TravelDocService and uploads them in chunks, and a wallet path polls an HTTP endpoint
 * through ecHandler. The steps share state through public fields (socket streams, recv_buf,
 * mreqid, mimei, didflag, didTime), so each step expects the earlier ones to have set them.
 */
package com.veltefen.jni;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.IsoDep;
import android.nfc.tech.NfcB;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;

import com.veltefen.idocr.device.TravelDocService;
import com.veltefen.idocr.device.HttpConnectionCallBack;
import com.veltefen.idocr.device.HttpConnection;
import com.veltefen.idocr.device.ReportDataUtil;
import com.veltefen.idocr.device.DeviceIdUtil;
import com.veltefen.idocr.device.FileUtil;
import com.veltefen.idocr.device.Logger;
import com.veltefen.idocr.device.InputCheckUtil;
import com.veltefen.idocr.device.SM3Util;
import com.veltefen.idocr.device.SecurityObjectFile;
import com.veltefen.idocr.device.TravelAccessKey;
import com.veltefen.idocr.sdk.VelteFenReadCardCallBack;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import net.sf.scuba.smartcards.CardService;
import net.sf.scuba.smartcards.CardServiceException;

import org.json.JSONObject;
import org.bouncycastle.pqc.math.linearalgebra.ByteUtils;

/**
 * Keeps all session state in public mutable fields that the caller's thread, two handlers and
 * several worker threads read and write. Results are never returned to the caller; every outcome
 * arrives at mHandler as a READ_CARD_* message, with the error code in arg1 or the request id in
 * obj.
 */
public class EIDReadCardJNI {

    /**
     * 初始化成功 开始readCard()
     */
    public final int BUILD_SECURIT_CHANNEL_SUCCESS = 200;

    /**
     * 初始化ip
     */
    public final int SET_IP = 2001;

    /**
     * Native read session that performs the whole card and server exchange on the already open
     * socket. readCard treats a positive return as success and stops retrying; any other value is
     * reported as the failure code. readType receives mlen and logOpen1 receives jnilog.
     */
    public native int readCardJNI(String cid, String imei, String reqID, int readType, long stime, int logOpen1, int logOpen2, int didFlag, String didWorkFile, int keyNum);
    /**
     * Native encryption keyed by keyNum. Callers use flag 1 to encrypt hex payloads before
     * sending, flag 2 to get the segment that follows '04' in every business header, and flag 3 to
     * re-encrypt decrypted DID data before it is saved. tcpConn treats a result shorter than 10
     * characters as a numeric error code.
     */
    public native String encryptJNI(String keytype, int flag, int keyNum);
    /**
     * Native decryption of a hex string into raw bytes. Flag 1 is used for the stored device
     * identifier in splitReqID and splitDIDSeid; flag 0 is used for server replies in
     * splitDIDFirstData and readWEBECFun.
     */
    public native byte[] SM4DecryptJNI(String input, int flag);

    /**
     * Stored by enableReaderMode so that disableReaderMode can turn reader mode off on the same
     * adapter and activity.
     */
    public NfcAdapter mNfcAdapter;
    public Activity mActivity;
    /**
     * The card handle in NFC mode, typed as NfcB. apduFun sends through it when readFlag is true,
     * and hanFailed and release close it and set it to null.
     */
    public NfcB isodep = null;

    public OutputStream socketOut = null; // 输出流
    public InputStream socketIn = null; // 输入流
    /**
     * A new socket is created for each attempt by tcpInit and closed by closeTcpsocket. eidSendOUT
     * and tcpSend write one frame through socketOut and take the reply from a single read on
     * socketIn.
     */
    public Socket msocket;
    /**
     * The constructor sets this directly for an IPv4 literal; for a host name it stays null until
     * the SET_IP message arrives. The NFC entry points fail with -13010 while it is still empty.
     */
    public String mip;
    public int mport;
    public String mcid;

    /**
     * Receive buffer shared by eidSendOUT and tcpSend. It is cleared before each exchange, and
     * only the bytes returned by one read call, at most 1423, are copied out.
     */
    public byte[] recv_buf = new byte[1423];
    /**
     * Device-id part of the request, set by splitReqID or splitDIDSeid and passed to readCardJNI.
     */
    public String mimei = "";
    /**
     * Request id of the current attempt. splitReqID sets it, and splitDIDFirstData may replace its
     * tail once the server returns DID data.
     */
    public String mreqid;
    /**
     * Padded identifier for the Java-side read, computed once in ReadCard by splitDIDSeid and sent
     * in the busydata header.
     */
    public String mseid;
    /**
     * DID taken from the server's first DID reply; later lookups in splitReqID and splitDIDSeid
     * pass it to DeviceIdUtil.
     */
    public String mdid = "";
    public byte[] ipport = new byte[6];
    /**
     * Passed as readType to readCardJNI; setReadLength changes it for later attempts.
     */
    public int mlen = 128;
    /**
     * Set by each entry point. sendSD reports endtime as the milliseconds elapsed since this
     * value.
     */
    public long starttime;
    public long endtime;
    /**
     * Cooperative stop flag. readCard checks it before each attempt and again after the loop.
     * release and stopReadCard set it; the constructor and startReadCard clear it.
     */
    public boolean release;
    public int testPort = 0;
    public Handler mHandler;
    /**
     * Transport supplied by the caller. It is used when readFlag is false, and by the travel
     * callback path as the CardService transport.
     */
    public VelteFenReadCardCallBack mcallback;
    public int imgType = 1;
    public int idData = 0;
    /**
     * 1 routes APDUs through transceiveTypeB and, in callback mode, selects the native read in
     * readCard. 2 routes them through transceiveTypeA and the Java readEC path. 0 means detection
     * failed.
     */
    public int mIdocrCardType;
    public boolean socketType = true;
    public String dataStr;
    public boolean scFlag = true;
    public long time;
    /**
     * Log switch passed to readCardJNI as logOpen1.
     */
    public int jnilog = 0;
    public int readtimes = 1;
    public int receiveDataLen;
    /**
     * Set by hanStart and cleared when a read finishes or fails. ReadCard ignores a new request
     * while it is true.
     */
    public boolean reading = false;
    public int getReadData;
    /**
     * Base64 of the card's reply to the 'in' command from getINorOUT. getData joins it with the
     * block data before uploading.
     */
    public String innerData;
    /**
     * 1 when the request id comes from DID data, otherwise 0. It is appended to every business
     * header and to the report built in sendSD.
     */
    public int didflag = 0;
    /**
     * Extra DID segment decrypted in splitReqID and appended to the business headers; it is reset
     * to empty when no DID data is used.
     */
    public String didTime = "";
    /**
     * Poll counters for the wallet HTTP queries. ecHandler stops polling and reports -35005 once
     * signNum reaches 10 or ecNum reaches 20.
     */
    public int ecNum = 0;
    public int signNum = 0;

    /**
     * Set by readWEBECImpl and read by the worker that DO_WALLET_EC starts, which joins them with
     * ecUUID.
     */
    public String mDataToSign;
    public String mDataToBeDisplayed;
    /**
     * Seid used by the travel and wallet paths, computed by splitDIDSeid in their entry points.
     */
    public String tSeid;
    /**
     * Message codes handled by ecHandler for the wallet flow. WALLET_PASS triggers a SignPass
     * poll, WALLET_SIGN_PASS a result poll, DO_WALLET_EC the server exchange, and
     * WALLET_EC_SEND_SIGNPASS opens the signing link.
     */
    public static final int WALLET_PASS = 60000001;
    public static final int WALLET_SIGN_PASS = 60000002;
    public static final int DO_WALLET_EC = 656;
    public static final int WALLET_EC_SEND_SIGNPASS = 658;
    /**
     * 读取二代证开始标识
     */
    public static final int READ_CARD_START = 10000001;

    /**
     * 读取二代证中标识
     */
    public static final int READ_CARD_READING = 10000011;

    /**
     * 读取二代证成功标识
     */
    public static final int READ_CARD_SUCCESS = 30000003;

    /**
     * 读取二代证失败标识
     */
    public static final int READ_CARD_FAILED = 90000009;

    /**
     * nfc重复读卡计数
     */
    public int readnum = 0;

    /**
     * Number of attempts readCard makes per read, taken from the constructor's readtimes. When
     * readAlways is true the loop continues past this count.
     */
    public int mreadtimes = 1;

    public final int CLIENT_HELLO_ERROR = 6000;

    /**
     * Result of the constructor checks or of host resolution. Every entry point except ReadCard
     * refuses to start while it is negative and reports it again as the failure code.
     */
    public int initCode = 0;

    public Context thiscontext;

    public Intent mIntent;

    /**
     * 区分读卡方式
     * true NFC读卡;
     * false 回调读卡;
     */
    public boolean readFlag = true;

    /**
     * 钱包的 port
     */
    public int walletPORT = 10999;

    /**
     * When true, readCard keeps looping after mreadtimes attempts until a positive result or a
     * release.
     */
    public boolean readAlways = false;

    /**
     * Key number from the constructor, passed to every encryptJNI call.
     */
    public int mkeynum;

    /**
     * Hex reply cached for a later identical type-B command. apduFun answers the next matching
     * command from it once, then clears it.
     */
    public String authData;

    static {
        // Loads the native library behind the three native methods when the class is first
        // initialised, before any instance can call them.
        System.loadLibrary("");
    }

    /**
     * Checks are made in order. A missing context or handler is thrown as an exception, because
     * there is no handler to report to. After that, a null or empty ip gives -53009, a port
     * outside 1..65535 gives -53010, a null or empty cid gives -13001, a cid length other than 7
     * gives -13003, and readtimes of zero or less gives -13011. Each of these sets initCode and
     * posts READ_CARD_FAILED instead of throwing. For example, port 70000 sets initCode to -53010
     * and leaves mip null.
     */
    public EIDReadCardJNI(Context context, Handler handler, String ip, int port, String cid,
                          int readtimes, int num) throws Exception {
        if (context != null) {
            if (handler != null) {
                this.thiscontext = context;
                this.mHandler = handler;
                if (ip == null || "".endsWith(ip)) {
                    this.initCode = -53009;
                    this.hanFailedN(this.initCode);
                } else if (port <= 0 || port > 65535) {
                    this.initCode = -53010;
                    this.hanFailedN(this.initCode);
                } else if (cid != null && !"".endsWith(cid)) {
                    if (cid.length() != 7) {
                        this.initCode = -13003;
                        this.hanFailedN(this.initCode);
                    } else if (readtimes <= 0) {
                        this.initCode = -13011;
                        this.hanFailedN(this.initCode);
                    } else {
                        this.initCode = 0;
                        // IPv4 literals are used directly. Any other host is resolved by
                        // InetThread, which posts the address back through SET_IP, so mip stays
                        // null until that message is handled.
                        if (DeviceIdUtil.isIpv4Address(ip)) {
                            this.mip = ip;
                        } else {
                            InetThread inetThread = new InetThread(ip);
                            inetThread.start();
                        }

                        // Configuration is stored only when every check passes. After a failure
                        // the fields keep their defaults, which is why the entry points test
                        // initCode before doing anything.
                        this.release = false;
                        this.mcid = cid;
                        this.mport = port;
                        this.imgType = 1;
                        this.idData = 0;
                        this.mreadtimes = readtimes;
                        this.mkeynum = num;
                    }
                } else {
                    this.initCode = -13001;
                    this.hanFailedN(this.initCode);
                }
            } else {
                throw new Exception("-53008");
            }
        } else {
            throw new Exception("-53007");
        }
    }

    /**
     * Resolves a host name on its own thread, because Android does not allow network lookups on
     * the main thread. If resolution fails it sets initCode to -13010, so later reads refuse to
     * start.
     */
    public class InetThread extends Thread {
        public String str;

        public InetThread(String ip) {
            this.str = ip;
        }

        @Override
        public void run() {
            super.run();

            try {
                Logger.log("   InetThread  str  " + this.str);
                String ip = DeviceIdUtil.resolveHostAddress(this.str);
                Message msg = new Message();
                msg.what = SET_IP;
                msg.obj = ip;
                // The address is handed to mHan rather than assigned here, so mip is only changed
                // on the main looper.
                mHan.sendMessage(msg);
            } catch (UnknownHostException e) {
                initCode = -13010;
                hanFailedN(initCode);
            }

        }
    }

    /**
     * Main-looper dispatcher. BUILD_SECURIT_CHANNEL_SUCCESS starts a read and SET_IP stores the
     * resolved server address; other codes are ignored.
     */
    public final Handler mHan = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message handleMessage) {
            switch (handleMessage.what) {
                case BUILD_SECURIT_CHANNEL_SUCCESS:
                    Logger.log("Handler 开始readCard " + mip);
                    readCard();
                    break;
                case SET_IP:
                    mip = (String) handleMessage.obj;
                    Logger.log("  Handler mip " + mip);
                    break;
                default:
                    break;
            }

        }
    };

    /**
     * Runs the retry loop on a new thread. Each attempt opens a new socket, rebuilds the request
     * id, performs one read (native when readFlag is set or the card type is 1, otherwise readEC),
     * reports it with sendSD and closes the socket. Example: with readtimes 3 and results -1, -1,
     * -1, the loop makes three attempts, sleeps 1 s after the second and third, and then reports
     * -1.
     */
    private void readCard() {
        Logger.log("" + this.mip);

        (new Thread(new Runnable() {
            public void run() {
                // Holds the last attempt's result. A positive value ends the loop at the next
                // check and is reported as success.
                int flag = 0;
                readnum = 0;

                try {
                    do {

                        if (flag > 0)
                            break;
                        if (release) {
                            Logger.log("Thread,退出读卡线程");
                            break;
                        }

                        // A connection failure ends the whole read with the tcpInit code, with no
                        // further attempts.
                        int tcpResult = tcpInit(mip, mport);

                        if (tcpResult != 0) {
                            hanFailed(tcpResult);
                            closeNFC();
                            return;
                        } else {

                            Logger.log("" + tcpResult);

                            // Timestamp for this attempt, passed to readCardJNI or readEC.
                            time = System.currentTimeMillis();

                            mreqid = splitReqID(thiscontext);
                            // splitReqID has already posted -13004 and cleared reading, so this
                            // returns without a second message.
                            if (TextUtils.isEmpty(mreqid)) {
                                return;
                            } else {

                                Logger.log("readCard   开始 " + mreqid + "   mimei " + mimei + "  mcid "
                                        + mcid + "    didflag  " + didflag + "  didTime " + didTime);
                                if (readFlag || mIdocrCardType == 1) {
                                    onRead();
                                    Logger.log("mlen" + mlen);
                                    flag = readCardJNI(mcid, mimei, mreqid, mlen, time, jnilog, 1, didflag, didTime, mkeynum);

                                    Logger.log("  while last  flag" + flag);

                                    // Report type '0' marks a native read and '2' a Java-side
                                    // read. sendSD reports a 999 result as 0.
                                    String relSD = sendSD(flag, "0");
                                    Logger.log("  while last  " + relSD);
                                } else {
                                    flag = readEC(mcid, mreqid, mseid, time);
                                    Logger.log("timo" + flag);

                                    String relSD = sendSD(flag, "2");
                                    Logger.log("  while last  " + relSD);
                                }
                                // Closing after every attempt makes the next attempt connect from
                                // scratch.
                                closeTcpsocket();
                                if (readnum > 0)
                                    Thread.sleep(1000);
                                readnum++;
                                Logger.log("  while 2 flag  " + flag + "  readnum  " + readnum);
                                if (readnum >= mreadtimes)
                                    if (!readAlways)
                                        break;
                            }


                        }
                    } while (true);
                } catch (Exception e) {
                    // Any unexpected exception, including an interrupted sleep or a failed close,
                    // ends the read with -1.
                    e.printStackTrace();
                    hanFailed(-1);
                    return;
                }

                // After a release the outcome is not reported; only the reading flag is cleared.
                if (release) {
                    Logger.log("");
                    reading = false;
                } else {
                    if (flag > 0) {
                        Logger.log("readCard  1 flag " + flag);
                        hanSuccess(mreqid);
                    } else {
                        hanFailed(flag);
                    }

                    // If cleanup fails after the result has been posted, a second message with
                    // -54003 follows.
                    try {
                        closeNFC();
                        closeTcpsocket();
                    } catch (Exception e) {
                        hanFailed(-54003);
                    }

                    reading = false;
                }

            }
        })).start();
    }

    /**
     * Closes the handle only in NFC mode; in callback mode nothing is closed here.
     */
    private void closeNFC() throws IOException {
        if (isodep != null && readFlag)
            isodep.close();
    }

    /**
     * Detects the card type through the caller's type-A transceive. A reply longer than 5 bytes
     * gives 2, a null or shorter reply gives 1, and an exception gives 0, which ReadCard reports
     * as -1.
     */
    private int isCardType() {
        byte[] apdu = new byte[]{00, (byte) 0xA4, 0x04, 0x00, 0x08, (byte) 0xA0, 0x00, 00, 00, 0x03, 0x45, 0x49, 0x44};
        try {
            byte[] typeAReply = mcallback.transceiveTypeA(apdu);

            Logger.log("isCardType     " + DeviceIdUtil.bytesToHex(typeAReply));

            if (typeAReply == null) {
                return 1;
            } else if (typeAReply.length > 5) {
                return 2;
            } else {
                return 1;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Formats the first four bytes as dotted decimal. Each byte is masked with 255 so that
     * negative bytes print unsigned; for example, byte -64 prints as 192. The array must hold at
     * least 4 bytes.
     */
    private String BytesToIp(byte[] bs) {
        StringBuffer sb = new StringBuffer();
        sb.append(bs[0] & 255);
        sb.append('.');
        sb.append(bs[1] & 255);
        sb.append('.');
        sb.append(bs[2] & 255);
        sb.append('.');
        sb.append(bs[3] & 255);
        return sb.toString();
    }

    /**
     * Writes the whole buffer and flushes. A null buffer or stream is skipped and a write error is
     * only logged, so the caller learns of the failure only when the following read fails.
     */
    private void sendcardtran(OutputStream os, byte[] buf) {
        if (!(buf == null || os == null)) {
            try {
                os.write(buf, 0, buf.length);
                os.flush();
            } catch (IOException e) {
                Logger.log("" + e.getMessage());
            }
        }
    }

    /**
     * Connects with a 3 s timeout, and tries again with 2 s if the socket reports that it is not
     * connected. Returns 0 on success, -20001 for a refused connection, an unknown host or any
     * other exception, and -20002 for other socket errors.
     */
    private int tcpInit(String mip, int mport) {
        try {
            Logger.log(" tcpInit  serverIP " + mip + "    serverPort  " + mport);
            msocket = new Socket();
            msocket.connect(new InetSocketAddress(mip, mport), 3000);
            if (!msocket.isConnected()) {
                msocket.connect(new InetSocketAddress(mip, mport), 2000);
            }

            // A 5 s read timeout bounds every reply wait, and disabling Nagle sends small frames
            // at once instead of holding them back.
            msocket.setSoTimeout(5000);
            msocket.setTcpNoDelay(true);
            socketOut = msocket.getOutputStream();
            socketIn = msocket.getInputStream();
            return 0;
        } catch (ConnectException e) {
            return -20001;
        } catch (UnknownHostException e) {
            return -20001;
        } catch (SocketException e) {
            return -20002;
        } catch (Exception e) {
            Logger.log("  tcp init Exception： " + e.toString());
            return -20001;
        }

    }

    /**
     * Closes the input stream, the output stream and the socket in that order. The fields are not
     * cleared, so the closed socket stays referenced until tcpInit replaces it.
     */
    private void closeTcpsocket() throws IOException {
        Logger.log("closeTcpsocket");
        if (socketIn != null) {
            socketIn.close();
        }

        if (socketOut != null) {
            socketOut.close();
        }

        if (msocket != null) {
            msocket.close();
        }
    }

    /**
     * 注意：数据需要处理返回
     */
    private byte[] apduFun(byte[] command) {
        // Sends one APDU to the card: through the NfcB handle in NFC mode, otherwise through the
        // caller's type-B or type-A transceive according to mIdocrCardType. Exceptions are only
        // logged and the preset 260-byte zero buffer is returned, so callers that inspect the
        // trailing bytes find zeros where a 0x90 status would be.
        byte[] out = new byte[260];
        try {
            Arrays.fill(out, (byte) 0x00);

            if (readFlag) {
                out = isodep.transceive(command);

            } else {
                if (mIdocrCardType == 1) {
                    String authCommand = "";
                    String commandHexString = ByteUtils.toHexString(command);
                    // A cached reply for the matching command is returned once without reaching
                    // the card, then cleared so it cannot be reused.
                    if (commandHexString.equals(authCommand) && !TextUtils.isEmpty(authData)) {
                        Logger.log("timo authData生效");
                        out = ByteUtils.fromHexString(authData);
                        authData = null;
                        return out;
                    }
                    // 这里应该发送接收数据
                    out = mcallback.transceiveTypeB(command);

                    // After a matching command whose reply is at least 8 bytes, the command is
                    // sent again and its reply is cached in authData for the next matching
                    // request.
                    if (commandHexString.contains(authCommand) || commandHexString.contains(authCommand)) {
                        if (out.length >= 8) {
                            new Thread() {
                                @Override
                                public void run() {
                                    super.run();
                                    byte[] tempData = mcallback.transceiveTypeB(ByteUtils.fromHexString(authCommand));
                                    authData = ByteUtils.toHexString(tempData);
                                    Logger.log("timo authData=：" + authData);

                                }
                            }.run();
                        }
                    }
                } else if (mIdocrCardType == 2) {
                    out = mcallback.transceiveTypeA(command);
                }
            }
        } catch (Exception e) {
            Logger.log("" + e.getMessage());
        }

        return out;
    }

    private int checkcommbuf(byte[] outbuf, String expectedHex, int relen) {
        byte[] received = new byte[relen];
        System.arraycopy(outbuf, 0, received, 0, received.length);


        String res = DeviceIdUtil.bytesToHexString(received);
        return res.compareTo(expectedHex);
    }

    /**
     * Java-side read used for card type 2. It announces the session with busydata, checks the card
     * with several APDUs, sends 'eid;challenge' to the server, and passes the server's reply to
     * getINorOUT. It returns the server or card result, and any exception becomes -13012.
     */
    private int readEC(String mcid, String mreqid, String mseid, long time) {
        try {
            Logger.log(" ------------------------  电子 证照 start ------------------------- ");

            // A non-zero header result is already a parsed error code and is returned unchanged.
            int i = busydata(mcid, mreqid, mseid, time);
            if (i != 0) {
                return i;
            } else {
                byte[] apduSendCommand = new byte[]{};
                //选择MF
                byte[] selectMf = new byte[]{0x00, (byte) 0xA4, 0x00, 0x0, 0x02, 0x40, 0x00};
                //读取二进制文件get eid
                byte[] readEid = new byte[]{0x00, (byte) 0xB0, 0x00, 0x08, 0x08};
                //GetChallenge
                byte[] getChallenge = new byte[]{0x00, (byte) 0x84, 0x00, 0x00, 0x10};


                byte[] out = apduFun(apduSendCommand);

                Logger.log("   apdu   return       " + DeviceIdUtil.bytesToHex(out) + "  out.length " + out.length + " out.length-1=" +
                        out[out.length - 2] + " out.length=" + out[out.length - 2] + " out.length-3=" + out[out.length - 3]);

                // Replies of 4 bytes or fewer are rejected before any indexing. The status test
                // passes when 0x90 is either the second-to-last or the third-to-last byte, so one
                // extra byte after the status is tolerated.
                if (out.length <= 4) {
                    return -13012;
                } else if (out[out.length - 2] != (byte) 0x90 && out[out.length - 3] != (byte) 0x90) {
                    return -13012;
                }
                //选择MF
                byte[] selectMfReply = apduFun(selectMf);
                Logger.log("      apdu1   return      " + DeviceIdUtil.bytesToHex(selectMfReply));
                if (selectMfReply[selectMfReply.length - 2] != (byte) 0x90 && selectMfReply[selectMfReply.length - 3] != (byte) 0x90) {
                    return -13012;
                }

                //读取二进制文件
                byte[] eidReply = apduFun(readEid);
                Logger.log("      apdu2   return      " + DeviceIdUtil.bytesToHex(eidReply));
                if (eidReply[eidReply.length - 2] != (byte) 0x90 && eidReply[eidReply.length - 3] != (byte) 0x90) {
                    return -13012;
                }
                // The first 8 reply bytes are the eid, encoded as Base64 without line breaks. For
                // example, bytes 00 01 02 03 04 05 06 07 become 'AAECAwQFBgc='.
                byte[] eid = new byte[8];
                System.arraycopy(eidReply, 0, eid, 0, eid.length);
                String eidstr = Base64.encodeToString(eid, Base64.NO_WRAP);
                Logger.log("" + eidstr);

                //Get Challenge
                byte[] challengeReply = apduFun(getChallenge);
                Logger.log("      apdu3   return      " + DeviceIdUtil.bytesToHex(challengeReply));
                if (challengeReply[challengeReply.length - 2] != (byte) 0x90 && challengeReply[challengeReply.length - 3] != (byte) 0x90) {
                    return -13012;
                }
                // The first 16 bytes of the challenge reply, as hex, form the random part of the
                // message to the server.
                byte[] randomData = new byte[16];
                System.arraycopy(challengeReply, 0, randomData,
                        0, randomData.length);
                String random = DeviceIdUtil.bytesToHex(randomData);
                Logger.log("    random    " + random);

                // The two values are joined with ';' and converted to hex and back to bytes before
                // sending, so the server receives the text of 'eid;random'.
                String outstr = eidstr + ";" + random;
                String stringtohex = DeviceIdUtil.stringToHex(outstr);
                byte[] randomNum = DeviceIdUtil.hexStringToBytes(stringtohex);
                String result = eidSendOUT(randomNum);
                Logger.log("   result        " + result);
                String resultStr = DeviceIdUtil.hexToString(result);

                Logger.log("   resultStr        " + resultStr);

                // A reply longer than 10 characters carries the command pair for getINorOUT. A
                // shorter one is a server error code; 22003 and 20002 are given a minus sign
                // before parsing.
                if (!TextUtils.isEmpty(resultStr) && resultStr.length() > 10) {
                    return getINorOUT(resultStr);

                } else {
                    Logger.log(" 错误码  resultStr  2 " + resultStr);
                    if (resultStr.equals("22003") || resultStr.equals("20002")) {
                        resultStr = "-" + resultStr;
                    }
                    Logger.log(" 错误码  resultStr  2 " + resultStr);
                    int err = Integer.parseInt(resultStr.replaceAll("", "-"));
                    return err;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return -13012;
        }
    }

    /**
     * Builds the session header for the card-type-2 path as one hex string: '04', the native key
     * segment, a run of FF bytes, the hex of eid+reqid+seid, the formatted time, fixed fields
     * ending in '22' and '0000', then didTime and didflag followed by '0'. For example, didflag 1
     * ends the header with '10'. A '000000' reply returns 0; any other reply is parsed as an error
     * code.
     */
    private int busydata(String eid, String mreqid, String mseid, long time) {
        Logger.log("timo:" + eid);
        Logger.log("timo:" + mreqid);
        Logger.log("timo:" + mseid);
        StringBuffer sb = new StringBuffer();
        sb.append("04");
        sb.append(encryptJNI("", 2, mkeynum));
        sb.append("FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFF");
        sb.append(DeviceIdUtil.stringToHex(eid + mreqid + mseid));
        sb.append(DeviceIdUtil.formatTimestamp(time));
        sb.append("0");
        sb.append("0");
        sb.append("");
        sb.append("22");
        sb.append("0000");
        sb.append(didTime);
        sb.append(didflag + "0");


        Logger.log("     busydata     sb    " + sb.toString());

        String result = eidSendOUT(DeviceIdUtil.hexStringToBytes(sb.toString()));

        Logger.log("     busydata     sb retu   " + result);
        if (!TextUtils.isEmpty(result)) {
            if (result.equals("000000")) {
                return 0;
            }
        }

        if (result.equals("22003") || result.equals("20002")) {
            result = "-" + result;
        }
        Logger.log(" 错误码  resultStr  2 " + result);
        int err = Integer.parseInt(result.replaceAll("", "-"));
        return err;
    }

    /**
     * The server reply has the form 'in;out', and each half is Base64 of hex text. The 'out'
     * command goes to the card first and must return a 0x90 status, otherwise the result is
     * -33001. Then the 'in' command is sent, its reply without the status is stored as Base64 in
     * innerData, and getCipherData continues the read.
     */
    private int getINorOUT(String resultStr) throws IOException {

        String[] arry = resultStr.split(";");

        String incmd = arry[0];
        String outcmd = arry[1];
        Logger.log(" incmd " + incmd);
        Logger.log("" + outcmd);

        // Decoding yields text that is itself hex, which hexToBytes turns into the APDU bytes.
        byte[] byteincmd = Base64.decode(outcmd, Base64.NO_WRAP);
        Logger.log("out cmd    = " + DeviceIdUtil.bytesToHex(byteincmd));
        String outcmdhex = new String(byteincmd, "UTF-8");
        Logger.log("out cam hex : " + outcmdhex);

        byte[] outReply = apduFun(DeviceIdUtil.hexToBytes(outcmdhex));

        Logger.log("out cmd  " + DeviceIdUtil.bytesToHex(outReply));

        if (outReply[outReply.length - 2] != (byte) 0x90 && outReply[outReply.length - 3] != (byte) 0x90) {
            return -33001;
        } else {

            byte[] inCommandBytes = Base64.decode(incmd, Base64.NO_WRAP);
            Logger.log("in cmd    = " + DeviceIdUtil.bytesToHex(inCommandBytes));
            String incmdhex = new String(inCommandBytes, "UTF-8");
            Logger.log("change Hex : " + outcmdhex);

            byte[] inReply = apduFun(DeviceIdUtil.hexToBytes(incmdhex));

            Logger.log("in cmd  response   " + DeviceIdUtil.bytesToHex(inReply));
            String receBufStr = DeviceIdUtil.bytesToHex(inReply);
            String hexStrInner = null;
            if (receBufStr.contains("")) {
                hexStrInner = receBufStr.replace("", "");
            } else if (receBufStr.contains("")) {
                hexStrInner = receBufStr.replace("", "");
            } else {
                // If no recognised status is found in the 'in' reply, the read stops with -13012.
                if (receBufStr.contains("9000")) {
                    hexStrInner = receBufStr.replace("9000", "");
                } else {
                    return -13012;
                }
            }

            byte[] tmpByte = DeviceIdUtil.hexToBytes(hexStrInner);
            innerData = Base64.encodeToString(tmpByte, Base64.NO_WRAP);

            return getCipherData();

        }


    }

    /**
     * Sends two more commands to the card, each of which must return a 0x90 status, and reads the
     * total data length from the first two bytes of the second reply as a big-endian number. For
     * example, bytes 01 F4 give 0x01F4 = 500, which getData then fetches. Exceptions and bad
     * statuses return -13012.
     */
    private int getCipherData() {


        try {

            byte[] apduSendCommand = new byte[]{};

            byte[] out0 = apduFun(apduSendCommand);

            Logger.log("CipherData返回   " + DeviceIdUtil.bytesToHex(out0));

            if (out0[out0.length - 2] != (byte) 0x90 && out0[out0.length - 3] != (byte) 0x90) {
                return -13012;
            } else {

                byte[] apduSendCommand1 = new byte[]{};

                byte[] out1 = apduFun(apduSendCommand1);


                Logger.log("" + DeviceIdUtil.bytesToHex(out1));
                if (out1[out1.length - 2] != (byte) 0x90 && out1[out1.length - 3] != (byte) 0x90) {
                    return -13012;
                } else {


                    byte[] outHexLenByte = new byte[2];
                    System.arraycopy(out1, 0,
                            outHexLenByte, 0, outHexLenByte.length);

                    String out_len = DeviceIdUtil.bytesToHex(outHexLenByte);
                    int datalenth = Integer.parseInt(out_len, 16);//取2个字节来标识长度；
                    Logger.log("  输出 去90  datalenth= " + datalenth);
                    return getData(datalenth);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return -13012;
    }

    /**
     * Reads datalenth bytes from the card in 128-byte blocks, then uploads
     * 'innerData;Base64(data)' to the server in two halves. Example: datalenth 300 gives
     * blockCount 2. The loop reads full blocks at offsets 0x2 and 0x82, then a last block at
     * offset 0x102 of length 0x2C (300 - 258 + 2 = 44), storing them at data[0], data[128] and
     * data[256]. num then reaches 3, which is greater than 2, and the loop ends.
     */
    private int getData(int datalenth) {
        int tag = 0;
        int i = 2;
        int blockSize = 128;
        int num = 0;
        int blockCount = datalenth / blockSize;

        byte[] data = new byte[datalenth];
        // i stays 2 and only shifts the offsets, so the loop ends through the blockCount check or
        // an error break, not through this condition.
        while (i < datalenth) {
            int x = i + blockSize * num;
            String str = null;
            String len = null;
            if (datalenth - i - blockSize * num < blockSize) {
                // The remaining length is counted from the current offset x; it is the bytes left
                // when the loop starts at offset i.
                int last = datalenth - x + i;
                Logger.log("last  " + last);
                str = Integer.toHexString(x);
                len = Integer.toHexString(last);
                Logger.log("" + str);
                // A one-digit length is padded with '0' so that it fills one byte; for example, 9
                // becomes '09'.
                if (len.length() == 1) {
                    str = "" + str + 0 + Integer.toHexString(last);
                } else {
                    str = "" + str + Integer.toHexString(last);
                }
                Logger.log("" + str);

                byte[] bytesStr = DeviceIdUtil.hexToBytes(str);
                byte[] out = apduFun(bytesStr);

                Logger.log("" + DeviceIdUtil.bytesToHex(out));
                // Each reply has its status bytes removed and is copied into data at num * 128. A
                // reply without a recognised status sets tag to -1, and the read then returns
                // -13012.
                if (DeviceIdUtil.bytesToHex(out).contains("")) {

                    System.arraycopy(out, 0, data,
                            num * blockSize, out.length - 3);

                } else {
                    if (DeviceIdUtil.bytesToHex(out).contains("9000")) {
                        System.arraycopy(out, 0, data,
                                num * blockSize, out.length - 2);
                    } else {
                        tag = -1;
                        break;
                    }


                }


            } else {
                str = Integer.toHexString(x);
                if (str.length() == 1) {
                    str = "" + str + "" + "80";
                } else if (str.length() == 3) {
                    str = "" + str + "" + "80";
                } else {
                    str = "" + str + "" + "80";
                }
                Logger.log("" + str);
                byte[] cmd = DeviceIdUtil.hexToBytes(str);
                byte[] out = apduFun(cmd);
                Logger.log("" + str + "" + DeviceIdUtil.bytesToHex(out));
                if (DeviceIdUtil.bytesToHex(out).contains("")) {

                    System.arraycopy(out, 0, data,
                            num * blockSize, out.length - 3);

                } else {
                    //判断是否成功
                    if (DeviceIdUtil.bytesToHex(out).contains("9000")) {
                        System.arraycopy(out, 0, data,
                                num * blockSize, out.length - 2);
                    } else {
                        tag = -1;
                        break;
                    }
                }


            }
            num++;
            Logger.log("num " + num + "  data " + DeviceIdUtil.bytesToHex(data));
            // blockCount is datalenth / 128, so the loop stops after blockCount + 1 requests.
            if (blockCount < num) {
                break;
            }

        }

        if (tag == 0) {
            // The joined text is split at half its length. For example, a 101-character string is
            // sent as 50 characters, then 51.
            String outdata = innerData + ";" + Base64.encodeToString(data, Base64.NO_WRAP);
            Logger.log("     getData   s " + outdata);

            String firstHalf = outdata.substring(0, outdata.length() / 2);
            String secondHalf = outdata.substring(outdata.length() / 2);


            Logger.log("     arrStr    " + firstHalf);
            Logger.log("     arrStr2    " + secondHalf);

            String result = eidSendOUT(DeviceIdUtil.hexStringToBytes(DeviceIdUtil.stringToHex(firstHalf)));

            String resultStr = DeviceIdUtil.hexToString(result);
            Logger.log("  resultStr   " + resultStr);
            // The second half is sent only after the server acknowledges the first with '000000'.
            // On success, 999 is returned as the positive success marker.
            if (!TextUtils.isEmpty(resultStr) && resultStr.equals("000000")) {
                String secondResult = eidSendOUT(DeviceIdUtil.hexStringToBytes(DeviceIdUtil.stringToHex(secondHalf)));
                Logger.log("     getData   retu1 " + secondResult);
                Logger.log("");
                String secondResultStr = DeviceIdUtil.hexToString(secondResult);
                Logger.log("  resultStr1   " + secondResultStr);
                if (!TextUtils.isEmpty(secondResultStr) && secondResultStr.equals("")) {
                    return 999;
                } else {
                    if (secondResultStr.equals("22003") || secondResultStr.equals("20002")) {
                        secondResultStr = "-" + secondResultStr;
                    }
                    Logger.log(" 错误码  resultStr  datas2 " + secondResultStr);
                    int err = Integer.parseInt(secondResultStr.replaceAll("", "-"));
                    return err;
                }

            } else {

                if (resultStr.equals("22003") || resultStr.equals("20002")) {
                    resultStr = "-" + resultStr;
                }
                Logger.log(" 错误码  resultStr  datas1 " + resultStr);
                int err = Integer.parseInt(resultStr.replaceAll("", "-"));
                return err;
            }


        } else {
            return -13012;
        }

    }

    /**
     * Marks the reader as busy and posts READ_CARD_START. With no handler nothing happens at all,
     * and reading stays false.
     */
    private void hanStart() {
        if (this.mHandler == null) {
        } else {
            this.reading = true;
            Message msg = new Message();
            msg.what = READ_CARD_START;
            this.mHandler.sendMessage(msg);
        }
    }

    /**
     * 读卡中...
     */
    private void onRead() {
        // Posted once before each native attempt, so a caller with readtimes 3 may receive up to
        // three such messages.
        if (this.mHandler != null) {
            Message msg = new Message();
            msg.what = READ_CARD_READING;
            this.mHandler.sendMessage(msg);
        }

    }

    /**
     * Posts READ_CARD_SUCCESS with the request id in obj. It does not clear reading; readCard
     * clears it itself after this call.
     */
    private void hanSuccess(String refID) {
        Logger.log("");
        if (this.mHandler == null) {

        } else {
            Message msg = new Message();
            msg.what = READ_CARD_SUCCESS;
            msg.obj = refID;
            this.mHandler.sendMessage(msg);
        }
    }

    /**
     * Failure path used once a read may hold resources. It clears reading, closes and drops the
     * NFC handle, closes the travel handle and the socket, ignores any cleanup error, then posts
     * READ_CARD_FAILED with the code in arg1.
     */
    private void hanFailed(int errcode) {


        try {
            Logger.log("" + errcode);
            this.reading = false;

            if (readFlag && isodep != null) {
                if (isodep.isConnected()) {
                    isodep.close();
                }

                isodep = null;
            }

            closeTravelIsoDep();

            closeTcpsocket();
        } catch (Exception e) {
        }

        if (this.mHandler == null) {

        } else {
            Message msg = new Message();
            msg.what = READ_CARD_FAILED;
            msg.arg1 = errcode;
            this.mHandler.sendMessage(msg);
        }
    }

    /**
     * Failure report used for setup and validation errors. It clears reading and closes only the
     * card handles, leaving the socket untouched, then posts READ_CARD_FAILED with the code in
     * arg1.
     */
    private void hanFailedN(int errcode) {
        try {
            Logger.log("" + errcode);
            this.reading = false;

            if (readFlag) {
                if (isodep.isConnected()) {
                    isodep.close();
                } else {
                    if (isodep != null) {
                        isodep = null;
                    }
                }
            }

            closeTravelIsoDep();
        } catch (Exception e) {
        }

        if (this.mHandler == null) {

        } else {
            Message e = new Message();
            e.what = READ_CARD_FAILED;
            e.arg1 = errcode;
            this.mHandler.sendMessage(e);
        }

    }

    /**
     * Builds a report of the attempt with ReportDataUtil, encrypts its hex with encryptJNI flag 1
     * and sends it over the socket that is still open. It returns the server's reply hex, or an
     * empty string if anything threw; callers only log the result.
     */
    private String sendSD(int flag, String tyoe) {
        String res = "";

        try {
            endtime = System.currentTimeMillis() - starttime;

            // A 999 result is reported as 0; every other value is reported as it is.
            String str = ReportDataUtil.buildReportData(thiscontext, mcid, mreqid, starttime, flag == 999 ? 0 : flag, endtime, tyoe, didflag);

            Logger.log("" + str);

            String lastStr;
            if ("0".equals(tyoe)) {
                String strHex = DeviceIdUtil.stringToHex(str);
                lastStr = encryptJNI("" + strHex, 1, mkeynum);

            } else if ("1".equals(tyoe)) {
                String strHex = DeviceIdUtil.stringToHex(str);
                lastStr = encryptJNI("" + strHex, 1, mkeynum);

            } else {
                lastStr = "" + encryptJNI(DeviceIdUtil.stringToHex(str), 1, mkeynum);
            }

            Logger.log("  sendSD  str = " + lastStr);

            res = eidSendOUT(DeviceIdUtil.hexStringToBytes(lastStr));

            Logger.log("  sendSD  sdStr = " + res);
        } catch (Exception e) {
            e.printStackTrace();

        }


        return res;

    }

    /**
     * Derives mreqid, mimei, didflag and didTime from the stored device identifier of type snType.
     * An empty identifier or any exception posts -13004 and returns null, so callers only need to
     * check for an empty result.
     */
    private String splitReqID(Context context) {


        try {
            String reqIDstring = "";

            reqIDstring = DeviceIdUtil.getDeviceIdWithType(context, mdid, snType);


            Logger.log("splitReqID   reqid  " + reqIDstring);
            if (TextUtils.isEmpty(reqIDstring)) {
                hanFailed(-13004);
                return null;
            } else if (reqIDstring.length() > 25) {
                // An identifier longer than 25 characters has an 8-character prefix followed by
                // encrypted DID data. After decryption, the first 17 hex characters become mimei,
                // the request id becomes prefix + mimei, and the text between position 17 and the
                // last character becomes didTime.
                didflag = 1;

                Logger.log("  splitReqID 解密前    " + reqIDstring.substring(8));
                byte[] data = SM4DecryptJNI(reqIDstring.substring(8), 1);
                String novData = DeviceIdUtil.bytesToHex(data);
                Logger.log("  splitReqID 解密文件数据 1   " + novData);
                String trimNovData = novData.substring(0, novData.length() - 1);
                Logger.log("  splitReqID 解密文件数据   2   " + trimNovData);

                mimei = novData.substring(0, 17);
                String idStr = reqIDstring.substring(0, 8);

                mreqid = idStr + mimei;
                didTime = novData.substring(17, novData.length() - 1);

                return mreqid;
            } else if (reqIDstring.contains("")) {
                didflag = 1;
                didTime = "";

                mreqid = reqIDstring;
                mimei = "";

                return mreqid;
            } else {
                // Plain identifier with no DID data: mimei is everything after the 8-character
                // prefix. For example, 'ABCDEFGH123' gives '123'.
                didflag = 0;
                didTime = "";

                mreqid = reqIDstring;
                mimei = reqIDstring.substring(8);

                return mreqid;
            }
        } catch (Exception e) {
            Logger.log("splitReqID:" + e.getMessage());
            hanFailed(-13004);
        }

        return null;
    }

    /**
     * 返回的是DID首条数据时解密、保存并替换reqid，返回成功码；否则原样返回
     */
    private String splitDIDFirstData(String str) {
        // Inspects every server reply. A 38-character reply that passes the prefix test carries
        // DID data after its first 6 characters. That data is decrypted, re-encrypted with
        // encryptJNI flag 3 and saved through FileUtil. Its first 17 hex characters become mdid
        // and replace the tail of the request id, and the caller then sees a plain '000000'. Any
        // other reply is returned unchanged.
        Logger.log("" + str);
        if (!TextUtils.isEmpty(str) && str.length() == 38 && (str.startsWith("000000") || str.startsWith(""))) {

            Logger.log("" + str);
            Logger.log("" + str.substring(6, 31));

            byte[] desdata = SM4DecryptJNI(str.substring(6), 0);
            String deStr = DeviceIdUtil.bytesToHex(desdata);

            Logger.log("" + deStr);
            String sStr = encryptJNI(deStr, 3, mkeynum);
            Logger.log("    splitDIDFirstData 第一条业务数据返回处理  走did  解密后  在SM4加密  " + sStr);
            try {
                String mdidStr = deStr.substring(0, 17);
                mdid = mdidStr;
                Logger.log("  splitDIDFirstData mdid  " + mdid);

                FileUtil.saveDidData(sStr);


            } catch (Exception e) {
                e.printStackTrace();
            }

            // replace swaps every occurrence of the text after the 8-character prefix. For
            // example, 'ABCDEFGHxyz' with mdid 'D' becomes 'ABCDEFGHD'.
            String newReqid = mreqid.replace(mreqid.substring(8), mdid);
            mreqid = newReqid;
            Logger.log("    splitDIDFirstData mreqid  " + mreqid);
            return "000000";

        } else {
            Logger.log("    splitDIDFirstData 2  " + str);
            return str;
        }


    }

    /**
     * seid的生成
     *
     * @param context
     * @return
     */
    private String splitDIDSeid(Context context) {

        // Builds the seid from the device identifier. An empty identifier leaves mseid unchanged,
        // and any exception sets it to empty. The result is returned and also stored in mseid.
        try {
            String reqIDstring = "";

            reqIDstring = DeviceIdUtil.getDeviceIdentifier(context, mdid);

            Logger.log("splitDIDSeid   seid  " + reqIDstring);

            if (!TextUtils.isEmpty(reqIDstring)) {
                // An identifier longer than 32 characters holds encrypted data after a 2-character
                // prefix. Its first 17 decrypted hex characters become mimei, and
                // buildFabPadding(30 - 17), that is 13, is appended after prefix + mimei.
                if (reqIDstring.length() > 32) {

                    Logger.log("  splitDIDSeid 解密前    " + reqIDstring.substring(2));
                    byte[] data = SM4DecryptJNI(reqIDstring.substring(2), 1);
                    String novData = DeviceIdUtil.bytesToHex(data);
                    Logger.log("  splitDIDSeid 解密文件数据 1   " + novData);
                    String trimNovData = novData.substring(0, novData.length() - 1);
                    Logger.log("  splitDIDSeid 解密文件数据 2   " + trimNovData);

                    mimei = novData.substring(0, 17);
                    String idStr = reqIDstring.substring(0, 2);
                    String padStr = DeviceIdUtil.buildFabPadding(30 - mimei.length());
                    mseid = idStr + mimei + padStr;
                    Logger.log("  splitDIDSeid 解密文件数据 3  mimei " + mimei);
                    Logger.log("  splitDIDSeid 解密文件数据 4  mseid " + mseid);

                } else {
                    // A shorter identifier is padded by 32 minus its length. For example, 20
                    // characters request a padding of 12.
                    mseid = reqIDstring + DeviceIdUtil.buildFabPadding(32 - reqIDstring.length());
                }
            }
        } catch (Exception e) {
            mseid = "";
            e.printStackTrace();
        }

        return mseid;
    }

    /**
     * NFC Travel part  旅行证件
     */
    public IsoDep tisoDep;
    /**
     * SM3 hex digest of the travel inputs, placed after the single FF byte in the travelbusydata
     * header.
     */
    public String SM3Str;
    public TravelDocService passportService = null;
    public String treqID;
    public String walleturl = "wallet://com.huawei.wallet/openwallet?action=com.huawei.wallet.action.geteidcode&request=";
    public String walleturlSign = "wallet://com.huawei.wallet/openwallet?action=com.huawei.wallet.action.eidsign&sign=";
    public String ecUUID = "";
    public String signPass = "";

    /**
     * travel
     */
    public boolean timg;
    /**
     * true uses tisoDep as the CardService transport; false uses the caller's callback. timg above
     * decides whether DG2 is read.
     */
    public boolean readTravelType = true;

    /**
     * Closes a connected travel handle. A handle that is already disconnected is only dropped, so
     * a later readTravel starts from a new IsoDep.
     */
    private void closeTravelIsoDep() throws IOException {
        if (tisoDep != null) {
            if (tisoDep.isConnected()) {
                tisoDep.close();
            } else {
                tisoDep = null;
            }
        }
    }


    /**
     * Runs on a worker thread. It wraps the chosen transport in a CardService, opens
     * TravelDocService and selects the applet, performs access control with the document number,
     * birth date and expiry, then reads and uploads everything through getSODFile. Every failure,
     * whatever its type, is reported as -53001.
     */
    private void readPassport(String passportNo, String birthDate, String dataExpiry) {

        CardService travelsService;

        try {

            if (readTravelType) { //NFC
                travelsService = CardService.getInstance(tisoDep);

            } else {// 回调方式
                travelsService = CardService.getInstance(mcallback);
            }

            // The numeric arguments are passed to TravelDocService as they stand; opening must
            // come before selectApplet and access control.
            this.passportService = new TravelDocService(travelsService, 256, 200, false, false);
            passportService.open();
            passportService.selectApplet(false);

            TravelAccessKey bacKey = new TravelAccessKey(passportNo, birthDate, dataExpiry);


            this.passportService.doAccessControl(bacKey);
            getSODFile();
        } catch (IOException e) {
            Logger.log("~~~~~~~~读卡错误   IOException   ");
            hanFailed(-53001);
        } catch (CardServiceException e) {
            Logger.log("~~~~~~~~读卡错误    CardServiceException   ");
            hanFailed(-53001);
        } catch (Exception e) {
            Logger.log("~~~~~~~~读卡错误    Exception   ");
            hanFailed(-53001);
        }


    }

    /**
     * Base64 contents of each data group read, also placed in the upload JSON under dgN_str.
     */
    public String dg1 = "";
    public String dg2 = "";
    public String dg3 = "";
    public String dg4 = "";
    public String dg5 = "";
    public String dg6 = "";
    public String dg7 = "";
    public String dg8 = "";
    public String dg9 = "";
    public String dg10 = "";
    public String dg11 = "";
    public String dg12 = "";
    public String dg13 = "";
    public String dg14 = "";
    public String dg15 = "";
    public String dg16 = "";
    public String sod = "";

    /**
     * Reads the security object and, for each data-group number in its hash map, reads that group
     * into json through readDGFile. addStr then completes the upload. Groups not listed in the
     * security object are never read.
     */
    private void getSODFile() throws Exception {
        JSONObject json = new JSONObject();
        InputStream fileInputStreamSodFile = this.passportService.getInputStream((short) 285);
        SecurityObjectFile sodFile = new SecurityObjectFile(fileInputStreamSodFile);
        Logger.log("" + sodFile.toString());

        Map dataGroupHashes = sodFile.getDataGroupHashes();
        Set keySet = dataGroupHashes.keySet();
        if (keySet != null) {
            Iterator iterator = keySet.iterator();
            while (iterator.hasNext()) {
                int key = (int) iterator.next();
                Logger.log("  SODFile key  " + key + "  value "
                        + DeviceIdUtil.bytesToHex((byte[]) dataGroupHashes.get(key)));
                readDGFile(key, json);
            }

        }

        Logger.log("  json   1  " + json.toString());
        Logger.log("  json  all  " + json.toString());
        addStr(json);
        if (fileInputStreamSodFile != null) {
            fileInputStreamSodFile.close();
        }

        try {
            if (tisoDep != null) {
                if (tisoDep.isConnected()) {
                    tisoDep.close();
                } else {
                    tisoDep = null;
                }
            }
        } catch (Exception e) {

        }

    }

    /**
     * Maps data-group number N to file id 256 + N (for example, DG11 maps to 267) and stores its
     * Base64 both in the field and as dgN_str. DG2 is skipped unless timg is set, and numbers
     * outside 1..16 are ignored.
     */
    private void readDGFile(int key, JSONObject json) throws Exception {
        switch (key) {
            case 1: //DG1
                dg1 = getDGInputStream(passportService, (short) 257);
                json.put("dg1_str", dg1);
                break;
            case 2://DG2 头像
                if (timg) {
                    dg2 = getDGInputStream(passportService, (short) 258);
                    Logger.log("" + dg2.length());
                    json.put("dg2_str", dg2);
                }
                break;
            case 3://DG3
                dg3 = getDGInputStream(passportService, (short) 259);
                json.put("dg3_str", dg3);
                break;
            case 4://DG4
                dg4 = getDGInputStream(passportService, (short) 260);
                json.put("dg4_str", dg4);
                break;
            case 5://DG5
                dg5 = getDGInputStream(passportService, (short) 261);
                json.put("dg5_str", dg5);
                break;
            case 6://DG6
                dg6 = getDGInputStream(passportService, (short) 262);
                json.put("dg6_str", dg6);
                break;
            case 7://DG7
                dg7 = getDGInputStream(passportService, (short) 263);
                json.put("dg7_str", dg7);
                break;
            case 8://DG8
                dg8 = getDGInputStream(passportService, (short) 264);
                json.put("dg8_str", dg8);
                break;
            case 9://DG9
                dg9 = getDGInputStream(passportService, (short) 265);
                json.put("dg9_str", dg9);
                break;
            case 10://DG10
                dg10 = getDGInputStream(passportService, (short) 266);
                json.put("dg10_str", dg10);
                break;
            case 11://DG11
                dg11 = getDGInputStream(passportService, (short) 267);
                json.put("dg11_str", dg11);
                break;
            case 12://DG12
                dg12 = getDGInputStream(passportService, (short) 268);
                json.put("dg12_str", dg12);
                break;
            case 13://DG13
                dg13 = getDGInputStream(passportService, (short) 269);
                json.put("dg13_str", dg13);
                break;
            case 14://DG14
                dg14 = getDGInputStream(passportService, (short) 270);
                json.put("dg14_str", dg14);
                break;
            case 15://DG15
                dg15 = getDGInputStream(passportService, (short) 271);
                json.put("dg15_str", dg15);
                break;
            case 16://DG16
                dg16 = getDGInputStream(passportService, (short) 272);
                json.put("dg16_str", dg16);
                break;
            default:
                break;
        }
    }

    /**
     * Completes the travel upload. It adds the security object and identifiers, signs a new 8-byte
     * challenge on the card through signData, and stores the challenge and signature hex under
     * check_sign. It then sends the JSON with tcpConn, reports it with sendSD type '1', and posts
     * success with treqID when the result is positive.
     */
    private void addStr(JSONObject json) throws Exception {


        sod = getDGInputStream(passportService, (short) 285);
        json.put("", sod);

        json.put("", mcid);
        json.put("", System.currentTimeMillis());
        // The request id here is the concatenation of mcid, mreqid and tSeid with no separators.
        json.put("reqID", mcid + mreqid + tSeid);

        byte[] randomBytes = random8();
        byte[] signedRandom = signData(passportService, randomBytes, null);
        Logger.log("  addStr  15 sign   " + signedRandom);
        String randomStr = DeviceIdUtil.bytesToHex(randomBytes);
        String randomDesStr = DeviceIdUtil.bytesToHex(signedRandom);
        JSONObject json_data = new JSONObject();
        json_data.put("challenge", randomStr);
        json_data.put("signature", randomDesStr);
        json.put("check_sign", json_data);

        Logger.log(" ~~~~~~~~~~~~ 读卡成功 json  ~~~~~~~ " + json.toString());

        Logger.log(" ~~~~~~~~~~~~ 读卡成功 json  ~~~~~~~ " + json.toString());
        // tcpConn opens its own socket, so sendSD below sends on that same connection before it is
        // closed.
        int resTcp = tcpConn(json.toString());

        Logger.log("" + resTcp + "   treqID  " + treqID);


        try {
            sendSD(resTcp, "1");
            closeTcpsocket();

            if (tisoDep != null) {
                if (tisoDep.isConnected()) {
                    tisoDep.close();
                } else {
                    tisoDep = null;
                }
            }
        } catch (Exception e) {
            // A cleanup failure replaces the upload result with -54003, so the read is reported as
            // failed.
            resTcp = -54003;
        }
        if (resTcp > 0) {
            Logger.log("");
            hanSuccess(treqID);
        } else {
            Logger.log("" + resTcp);
            hanFailed(resTcp);
        }


    }

    /**
     * Uploads the JSON as hex in 2000-character chunks: num full chunks plus a final remainder.
     * For example, 4500 hex characters give num 2 and chunks 0–2000, 2000–4000 and 4000–4500; an
     * exact multiple ends with an empty chunk. A header announcing the chunk count goes first, and
     * each encrypted chunk must be acknowledged with '000000'. Success returns 999 and sets
     * treqID.
     */
    private int tcpConn(String resultJSON) {
        Logger.log(" tcpConn 16进制原串  length  " + resultJSON.length());
        String hexStr = DeviceIdUtil.stringToHex(resultJSON);
        String encryptStr = "";


        int num = hexStr.length() / 2000;
        Logger.log("" + hexStr);

        Logger.log(" tcpConn length    " + hexStr.length() + "   num  " + num);
        try {
            int resTcp = tcpInit(mip, mport);
            Logger.log("" + resTcp);
            if (resTcp != 0) {
                return resTcp;
            }

            // The header must be accepted before any chunk is sent; a rejected header returns its
            // parsed error code.
            int busyResult = travelbusydata(mcid, mreqid, tSeid,
                    System.currentTimeMillis(), num);
            if (busyResult != 0) {
                return busyResult;
            }

            for (int i = 0; i < num + 1; i++) {
                if (i == num) {
                    encryptStr = hexStr.substring(i * 2000, hexStr.length());
                } else {
                    encryptStr = hexStr.substring(i * 2000, (i + 1) * 2000);
                }

                Logger.log("  tcpConn   encryptStr 原文 :" + encryptStr);

                encryptStr = encryptJNI(encryptStr, 1, mkeynum);

                // An encryptJNI result shorter than 10 characters is a numeric error code and ends
                // the upload.
                if (encryptStr.length() < 10) {
                    return Integer.parseInt(encryptStr);
                } else {
                    Logger.log(" tcpConn encryptStr " + i + "" + encryptStr);

                    String result = tcpSend(DeviceIdUtil.hexStringToBytes(encryptStr));
                    Logger.log(" tcpConn encryptStr 输出  " + result);

                    // Any reply other than '000000' stops the upload, and the remaining chunks are
                    // not sent.
                    if (!"000000".equals(result)) {
                        if (result.equals("22003") || result.equals("20002")) {
                            result = "-" + result;
                        }
                        Logger.log(" 错误码  resultStr  datas1 " + result);
                        int err = Integer.parseInt(result.replaceAll("", "-"));
                        return err;
                    }
                }
            }
            Logger.log("" + busyResult);
            if (busyResult == 0) {
                // treqID is only set here, so hanSuccess in addStr receives the request id of a
                // completed upload.
                treqID = mreqid;
                return 999;
            } else {
                return -1;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return -1;
    }

    /**
     * Travel-path header, built like busydata but with a single FF, SM3Str, the marker '11', the
     * chunk count as two hex digits and '90'. k is the last chunk index, so the count is k + 1;
     * for example, k 14 gives 'f', padded to '0f'. The header is sent with tcpSend.
     */
    private int travelbusydata(String mcid, String mreqid, String seid, long time, int k) {

        String km = Integer.toHexString(k + 1);

        StringBuffer sb = new StringBuffer();
        sb.append("04");
        sb.append(encryptJNI("", 2, mkeynum));
        sb.append("FF");
        sb.append(SM3Str);
        sb.append(DeviceIdUtil.stringToHex(mcid + mreqid + seid));
        sb.append(DeviceIdUtil.formatTimestamp(time));
        sb.append("0");
        sb.append("0");
        sb.append("");
        sb.append("11");
        if (km.length() == 1) {
            km = "0" + km;
        }
        sb.append(km);
        sb.append("90");
        sb.append(didTime);
        sb.append(didflag + "0");


        Logger.log("     busydata     sb    " + sb.toString());

        String result = tcpSend(DeviceIdUtil.hexStringToBytes(sb.toString()));

        Logger.log("     busydata     sb retu   " + result);
        if (!TextUtils.isEmpty(result)) {
            if (result.equals("000000")) {
                return 0;
            }
        }

        if (result.equals("22003") || result.equals("20002")) {
            result = "-" + result;
        }
        Logger.log(" 错误码  resultStr  2 " + result);
        int err = Integer.parseInt(result.replaceAll("", "-"));
        return err;

    }

    /**
     * Same exchange as eidSendOUT, but errors come back as plain text: '-20002' for socket errors,
     * '-22003' for other I/O errors and '-1' otherwise. Successful replies still pass through
     * splitDIDFirstData.
     */
    private String tcpSend(byte[] cmd) {
        String st = "";
        try {
            Logger.log("    tcpSend   in    " + DeviceIdUtil.bytesToHex(cmd));
        } catch (Exception e) {
            return st;
        }
        try {
            int relen = 0;
            Arrays.fill(recv_buf, (byte) 0x00);

            sendcardtran(socketOut, cmd);

            msocket.setSoTimeout(5000);

            // One read call collects the whole reply, limited to the 1423-byte buffer and the 5 s
            // timeout.
            relen = socketIn.read(recv_buf);
            byte[] out = new byte[relen];
            System.arraycopy(recv_buf, 0,
                    out, 0, out.length);

            st = DeviceIdUtil.bytesToHex(out);
            st = splitDIDFirstData(st);
            Logger.log("" + st);
            Logger.log("  tcpSend  st out  " + st + "   relen   " + relen);

            return st;
        } catch (SocketException e1) {
            return "-20002";
        } catch (IOException e1) {
            return "-22003";
        } catch (Exception e) {
            try {
                Logger.log(" tcpSend Send OUT Exception:  " + e.toString());
            } catch (Exception e2) {
            }
            return "-1";
        }


    }

    /*
     * 读取DG文件信息
     */
    private String getDGInputStream(TravelDocService service, short dgType) throws IOException {
        // Returns the Base64 of one file from the card, or an empty string when the service throws
        // CardServiceException; IOExceptions propagate to the caller.
        String dgStr = "";
        InputStream dgISFile;
        try {
            dgISFile = service.getInputStream(dgType);

            dgStr = DeviceIdUtil.encodeBase64(dgISFile);
            if (dgISFile == null) {
                return "";
            }
            dgISFile.close();
            return dgStr;
        } catch (CardServiceException e) {
            Logger.log("~~~~~~~~读卡错误  getDGInputStream   CardServiceException   " + e.geteIDMessage());
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 生成8 字节随机数
     *
     * @return
     */
    private byte[] random8() {
        // SecureRandom supplies the challenge, so each signature covers a new, unpredictable
        // value.
        byte[] randomBytes = new byte[8];
        SecureRandom random = new SecureRandom();
        random.nextBytes(randomBytes);
        return randomBytes;
    }

    /**
     * Asks the card to sign rnd through doActiveAuthentication and returns the raw response. A
     * CardServiceException is logged and yields null; other exceptions are rethrown. The stream
     * opened on file 271, which is DG15 in readDGFile's numbering, is closed in finally in every
     * case.
     */
    public byte[] signData(TravelDocService service, byte[] rnd, PublicKey caKey) throws Exception {
        byte[] data = null;
        InputStream dgISFile = null;

        try {
            dgISFile = service.getInputStream((short) 271);
            data = service.doActiveAuthentication(caKey, "", "", rnd).getResponse();
        } catch (CardServiceException e) {
            Logger.log("~~~~~~~~读卡错误  15  signData   CardServiceException   " + e.geteIDMessage());

        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        } finally {
            if (dgISFile != null) {
                dgISFile.close();
            }
        }
        return data;
    }

    /**
     * Posts a JSON query with the session serial to the wallet endpoint on mip and walletPORT.
     * signOrDoWallet 0 asks for SignPass and increments signNum; any other value asks for
     * EcertResult and increments ecNum. The reply arrives in myHttpConnectionCallBack with type
     * 'sign' or 'dataquery'.
     */
    private void doHTTP(String queryID, int signOrDoWallet) {
        try {
            String port = "" + walletPORT;
            String url = "http://" + mip + ":" + port + "/idocr-dataquery/query/signpass.do";

            JSONObject json_data = new JSONObject();

            if (signOrDoWallet == 0) {
                signNum++;
                json_data.put("queryType", "SignPass");
            } else {
                ecNum++;
                json_data.put("queryType", "EcertResult");
            }

            json_data.put("serialNumber", queryID);

            HttpConnection.getInstance().setUrl(url)
                    .setType(signOrDoWallet == 0 ? "sign" : "dataquery").
                    setBody(json_data.toString()).
                    setCallBack(myHttpConnectionCallBack).
                    execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Drives the wallet polling loop. For 'sign' replies whose result passes the check, an empty
     * msg schedules another SignPass poll after 500 ms, and a non-empty msg is stored as signPass
     * and opens the signing link. For result replies that pass, an empty msg polls again after
     * 1000 ms and a non-empty one reports success. Failing results convert msg to an error code,
     * and empty data gives -35006.
     */
    public HttpConnectionCallBack myHttpConnectionCallBack = new HttpConnectionCallBack() {
        @Override
        public void onSuccess(String res, String datas) {
            try {
                Logger.log(" type " + res + "     onSuccess " + datas);
                if (TextUtils.isEmpty(datas)) {
                    hanFailed(-35006);
                } else {
                    JSONObject json = new JSONObject(datas);
                    if ("sign".equals(res)) {
                        if (json.has("result") && "".equals(json.get("result").toString())) {
                            String msg = json.getString("msg").toString();
                            if (TextUtils.isEmpty(msg)) {
                                ecHandler.sendEmptyMessageDelayed(WALLET_PASS, 500);
                            } else {
                                signPass = msg;
                                ecHandler.sendEmptyMessageDelayed(WALLET_EC_SEND_SIGNPASS, 500);
                            }
                        } else {
                            String msg = json.getString("msg").toString();
                            int ec = doErrorCodeToInt(msg);
                            hanFailed(ec);
                        }
                    } else {
                        if (json.has("result") && "".equals(json.get("result").toString())) {
                            String msg = json.getString("msg").toString();
                            if (TextUtils.isEmpty(msg)) {
                                ecHandler.sendEmptyMessageDelayed(WALLET_SIGN_PASS, 1000);
                            } else {
                                hanSuccess(mreqid);
                            }
                        } else {
                            String msg = json.getString("msg").toString();
                            int ec = doErrorCodeToInt(msg);
                            hanFailed(ec);
                        }
                    }
                }

            } catch (Exception e) {
                Logger.log("  onSuccess  Exception " + e.toString());
                e.printStackTrace();
            }

        }

        @Override
        public void onFail(String code) {
            Logger.log("onFail  " + code);
            // The code must be numeric text, because it is parsed and posted as the failure code.
            hanFailed(Integer.parseInt(code));
        }
    };

    /**
     * Opens the wallet link with the code appended, using an ACTION_VIEW intent, then schedules
     * the first poll. Flag 0 starts SignPass polling after 1 s; any other value starts result
     * polling after 3 s.
     */
    private void go(String url, String code, int flag) {

        String webUrl = "" + url + code;
        Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(webUrl));
        thiscontext.startActivity(intent);


        if (flag == 0) {
            ecHandler.sendEmptyMessageDelayed(WALLET_PASS, 1000);
        } else {
            ecHandler.sendEmptyMessageDelayed(WALLET_SIGN_PASS, 3000);
        }
    }

    /**
     * 给web 发业务数据
     */
    private int sendBizData(String eid, String reqid, String seid, long time) {
        // Same header layout as busydata, but with '23' where busydata has '22', announcing the
        // wallet flow. A '000000' reply returns 0; any other reply is parsed as an error code.
        StringBuffer sb = new StringBuffer();
        sb.append("04");
        sb.append(encryptJNI("", 2, mkeynum));
        sb.append("FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFF");
        sb.append(DeviceIdUtil.stringToHex(eid + reqid + seid));
        sb.append(DeviceIdUtil.formatTimestamp(time));
        sb.append("0");
        sb.append("0");
        sb.append("");
        sb.append("23");
        sb.append("0000");
        sb.append(didTime);
        sb.append(didflag + "0");


        Logger.log("     sendBizData     sb    " + sb.toString());

        String result = eidSendOUT(DeviceIdUtil.hexStringToBytes(sb.toString()));

        Logger.log("     sendBizData     sb retu   " + result);
        if (!TextUtils.isEmpty(result)) {
            if (result.equals("000000")) {
                return 0;
            }
        }

        if (result.equals("22003") || result.equals("20002")) {
            result = "-" + result;
        }
        Logger.log(" 错误码  resultStr  2 " + result);
        int err = Integer.parseInt(result.replaceAll("", "-"));
        return err;
    }

    /**
     * Two-digit zero padding for the chunk index in readWEBECFun. For example, 7 gives '07' and 12
     * gives '12'; 123 stays '123'.
     */
    public static String formatNUM(int num) {

        DecimalFormat decimalFormat = new DecimalFormat("00");//构造方法的字符格式这里如果不足2位,会以0补足.

        return decimalFormat.format(num);//format 返回的是字符串
    }

    /**
     * Turns a server message into an int error code. 22003 and 20002 receive a minus sign before
     * parsing, so they are reported as negative codes.
     */
    private int doErrorCodeToInt(String msg) {
        if (msg.equals("22003") || msg.equals("20002")) {
            msg = "-" + msg;
        }

        Logger.log("" + msg);

        int err = Integer.parseInt(msg.replaceAll("", "-"));
        return err;
    }

    /**
     * apdu 封装 如果不建立连接提示未检测到Nfc连接
     */
    public String eidApdu(byte[] bin) {
        // Public single-APDU passthrough. It returns the card reply as hex. When apduFun yields
        // null or an empty array, it returns an empty string and posts READ_CARD_FAILED with arg1
        // -1.
        String str = "";
        try {
            Logger.log("" + DeviceIdUtil.bytesToHex(bin) + "     " + isodep);

            byte[] out = apduFun(bin);
            if (out != null && out.length > 0) {
                Logger.log("" + DeviceIdUtil.bytesToHex(out));
                str = DeviceIdUtil.bytesToHex(out);

            } else {
                if (this.mHandler == null) {

                } else {
                    Message msg = new Message();
                    msg.what = READ_CARD_FAILED;
                    msg.arg1 = -1;
                    this.mHandler.sendMessage(msg);
                }
            }

        } catch (Exception e) {

            Logger.log("    apdu   Exception :    " + e.toString());
        }
        return str;
    }

    /**
     * 发送数据到服务端，返回应答的十六进制串
     */
    public String eidSendOUT(byte[] bin) {
        // Writes one frame, waits up to 5 s for one read into recv_buf, and returns the received
        // bytes as hex after splitDIDFirstData.
        String st = "";
        try {

            Logger.log("    eidSendOUT   in    " + DeviceIdUtil.bytesToHex(bin));

            int relen = 0;
            Arrays.fill(recv_buf, (byte) 0x00);

            long sendStart = System.currentTimeMillis();

            sendcardtran(socketOut, bin);

            msocket.setSoTimeout(5000);

            // A timeout or other I/O error returns the hex of '22003', and so does end of stream:
            // read then returns -1, and new byte[-1] throws NegativeArraySizeException. Socket
            // errors return the hex of '20002', and any other exception returns an empty string.
            relen = socketIn.read(recv_buf);

            Logger.log(" eidSendOUT  relen:   " + relen + "     recv_buf  " + DeviceIdUtil.bytesToHex(recv_buf));
            byte[] out = new byte[relen];
            System.arraycopy(recv_buf, 0,
                    out, 0, out.length);

            st = DeviceIdUtil.bytesToHex(out);
            Logger.log("" + st + "   st length  " + st.length());
            st = splitDIDFirstData(st);
            Logger.log("" + st);
            long elapsed = System.currentTimeMillis() - sendStart;
            Logger.log("  eidSendOUT  st out  " + st + "   relen   " + relen + "   etime  " + elapsed);
        } catch (SocketException e) {
            try {
                return DeviceIdUtil.bytesToHex("20002".getBytes());
            } catch (Exception e2) {

            }
        } catch (IOException e) {
            try {
                return DeviceIdUtil.bytesToHex("22003".getBytes());
            } catch (Exception e2) {

            }
        } catch (NegativeArraySizeException e) {
            try {
                return DeviceIdUtil.bytesToHex("22003".getBytes());
            } catch (Exception e2) {

            }
        } catch (Exception e) {
            st = "";
            try {
                Logger.log("  Send OUT Exception:  " + e.toString());
                return "";
            } catch (Exception e2) {
            }
        }

        Logger.log("   st value  " + st);
        return st;

    }

    /**
     * 设置 自动读卡 默认不自动读卡
     */
    public void setReadAlways(boolean always) {
        this.readAlways = always;
    }

    /**
     * Sets the value passed as readType to readCardJNI on later attempts.
     */
    public void setReadLength(int num) {
        this.mlen = num;
    }

    /**
     * NFC entry point for a tag intent. It requires a resolved mip and a non-negative initCode,
     * then connects the tag's NfcB technology and posts BUILD_SECURIT_CHANNEL_SUCCESS so readCard
     * starts from the main looper. A tag without NfcB gives -93002, a null intent -53006, a
     * permission error -13002 and any other failure -53002.
     */
    @SuppressLint("MissingPermission")
    public void NfcReadCard(Intent intent) {
        this.mIntent = intent;

        this.readFlag = true;

        try {
            this.starttime = System.currentTimeMillis();
            if (TextUtils.isEmpty(mip)) {
                hanFailed(-13010);
                return;
            } else {
                if (initCode >= 0) {
                } else {
                    if (this.mHandler != null) {
                        hanFailed(initCode);
                    }
                    return;
                }
            }

            // If an NfcB handle is already connected, no new read starts and no message is posted.
            if (isodep != null && isodep.isConnected()) {
                Logger.log("");
            } else {
                if (mIntent != null) {
                    hanStart();
                    boolean found = false;
                    Logger.log("   EIDReadCardJNI   NfcReadCard 2 ");
                    Tag tag = mIntent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
                    for (int i = 0; i < tag.getTechList().length; i++) {
                        if (tag.getTechList()[i].equals(NfcB.class.getName())) {
                            found = true;
                        }
                    }

                    if (found) {
                        isodep = NfcB.get(tag);
                        isodep.connect();
                        // The read starts from mHan rather than from here, so this method returns
                        // at once and the card work runs on readCard's thread.
                        mHan.sendEmptyMessage(BUILD_SECURIT_CHANNEL_SUCCESS);
                    } else {
                        hanFailed(-93002);
                        return;
                    }
                } else {
                    hanFailed(-53006);
                    return;
                }

            }

        } catch (SecurityException e) {
            Logger.log(" SecurityException : " + e.toString());
            hanFailed(-13002);
        } catch (Exception e) {
            hanFailed(-53002);
        }


    }

    /**
     * Same as the intent variant, but takes the tag directly, as enableReaderMode delivers it, and
     * reports setup failures with hanFailedN. starttime is set only once an NfcB technology is
     * found.
     */
    @SuppressLint("MissingPermission")
    public void NfcReadCard(Tag tag) {
        try {

            this.readFlag = true;


            if (TextUtils.isEmpty(mip)) {
                hanFailedN(-13010);
                return;
            } else {
                if (initCode >= 0) {
                } else {
                    if (this.mHandler != null) {
                        hanFailedN(initCode);
                    }
                    return;
                }
            }

            if (isodep != null && isodep.isConnected()) {
                Logger.log("");
            } else {
                if (tag != null) {
                    hanStart();
                    boolean found = false;
                    Logger.log("   EIDReadCardJNI   NfcReadCard 2 ");
                    for (int i = 0; i < tag.getTechList().length; i++) {
                        if (tag.getTechList()[i].equals(NfcB.class.getName())) {
                            found = true;
                        }
                    }

                    if (found) {
                        starttime = System.currentTimeMillis();

                        isodep = NfcB.get(tag);
                        isodep.connect();
                        Logger.log("    NfcReadCard  mreqid  " + mlen + "" + mip);

                        mHan.sendEmptyMessage(BUILD_SECURIT_CHANNEL_SUCCESS);
                    } else {
                        hanFailedN(-93002);
                        return;
                    }
                } else {
                    hanFailedN(-53006);
                    return;
                }

            }
        } catch (SecurityException e) {
            hanFailed(-13002);
        } catch (Exception e) {
            hanFailedN(-53002);
        }

    }

    /**
     * Switches the adapter to reader mode for the activity with a 300 ms presence-check delay.
     * Each discovered tag is passed to NfcReadCard(Tag). A null adapter gives -53012 and a null
     * activity -53013.
     */
    @SuppressLint("NewApi")
    public void enableReaderMode(NfcAdapter nfc, Activity activity) {
        this.mNfcAdapter = nfc;
        this.mActivity = activity;
        this.readFlag = true;

        if (nfc == null) {
            hanFailedN(-53012);
            return;
        } else {
            if (activity == null) {
                hanFailedN(-53013);
                return;
            }
        }
        Bundle bundle = new Bundle();
        bundle.putInt(NfcAdapter.EXTRA_READER_PRESENCE_CHECK_DELAY, 300);
        if (mNfcAdapter != null) {
            mNfcAdapter.enableReaderMode(mActivity, new NfcAdapter.ReaderCallback() {
                @Override
                public void onTagDiscovered(Tag tag) {
                    NfcReadCard(tag);
                }
            }, READER_FLAGS, bundle);
        }
    }

    /**
     * Uses the adapter and activity stored by enableReaderMode; if enableReaderMode was never
     * called, nothing happens.
     */
    @SuppressLint("NewApi")
    public void disableReaderMode() {
        if (mNfcAdapter != null) {
            mNfcAdapter.disableReaderMode(mActivity);
        }
    }

    /**
     * Polls several technologies so that the tag is discovered, but NfcReadCard proceeds only when
     * the tag exposes NfcB.
     */
    public static int READER_FLAGS =
            NfcAdapter.FLAG_READER_NFC_A | NfcAdapter.FLAG_READER_NFC_B | NfcAdapter.FLAG_READER_NFC_F | NfcAdapter.FLAG_READER_NFC_V | NfcAdapter.FLAG_READER_NFC_BARCODE;

    /**
     * Callback entry point, where the caller performs every transceive. Type 0 detects the card
     * through isCardType, and 1 and 2 force a type. Any other type gives -13009, a null callback
     * -53020, and failed detection -1. A request made while reading is true is ignored without any
     * message. Unlike the other entry points, it does not check initCode.
     */
    public void ReadCard(int type, VelteFenReadCardCallBack callBack) {
        this.mcallback = callBack;
        this.readFlag = false;
        try {
            if (mcallback != null) {

            } else {
                hanFailedN(-53020);
                return;
            }

            if (type == 0 || type == 1 || type == 2) {

            } else {
                hanFailedN(-13009);
                return;
            }

            this.mIdocrCardType = 0;
            if (!reading) {
                if (type == 0) {
                    mIdocrCardType = isCardType();
                } else {
                    mIdocrCardType = type;
                }


                if (this.mIdocrCardType == 0) {
                    hanFailedN(-1);
                    return;
                } else {
                    hanStart();

                    // mseid is computed before the read starts because readEC sends it in the
                    // busydata header.
                    this.mseid = splitDIDSeid(thiscontext);

                    Logger.log("ReadCard mseid = " + mseid);
                    Logger.log("    NfcReadCard  mreqid  " + mlen);
                    this.starttime = System.currentTimeMillis();
                    mHan.sendEmptyMessage(BUILD_SECURIT_CHANNEL_SUCCESS);
                }
            }
        } catch (SecurityException e) {
            Logger.log(" SecurityException : " + e.toString());
            hanFailed(-13002);
        } catch (Exception e) {

        }
    }

    /**
     * 设置读卡开关
     */
    public void release() {
        // Sets release so that readCard exits at its next check, then closes and drops the NFC
        // handle and closes the travel handle and the socket, ignoring errors. A closed socket
        // makes a pending read in eidSendOUT fail.
        try {
            Logger.log("release()");
            this.release = true;
            if (readFlag && isodep != null) {
                if (isodep.isConnected()) {
                    isodep.close();
                }

                isodep = null;
            }

            closeTravelIsoDep();

            closeTcpsocket();
        } catch (Exception e) {

        }

    }

    /**
     * Clears the stop flag. After release or stopReadCard this must be called, otherwise every
     * later readCard loop exits before its first attempt.
     */
    public void startReadCard() {
        this.release = false;
    }

    /**
     * 设置停止读卡
     */
    public void stopReadCard() {
        this.release = true;
    }

    /**
     * Device identifier type passed to getDeviceIdWithType in splitReqID.
     */
    public int snType;

    public void setDeviceType(int type) {
        this.snType = type;
    }

    /**
     * NFC travel-document entry point. It checks initCode, the tag, non-empty inputs, 6-character
     * birth and expiry dates and the InputCheckUtil formats, giving -53006, -13008 or -13009 on
     * failure. It then prepares the request ids, hashes the inputs for the header and reads on a
     * new thread. A tag without IsoDep gives -93002.
     */
    public void readTravel(Tag tag, String idNum, String birthDate, String validity, boolean isImg) {
        try {
            this.starttime = System.currentTimeMillis();

            if (initCode >= 0) {

            } else {
                if (this.mHandler != null) {
                    hanFailed(initCode);
                }
                return;
            }

            if (tag != null) {

            } else {
                hanFailedN(-53006);
                return;
            }

            if (TextUtils.isEmpty(idNum)) {
                hanFailedN(-13008);
                return;
            } else if (TextUtils.isEmpty(birthDate)) {
                hanFailedN(-13008);
                return;
            } else if (TextUtils.isEmpty(validity)) {
                hanFailedN(-13008);
                return;
            }

            if (birthDate.length() != 6) {

                hanFailedN(-13009);
                return;
            } else if (validity.length() != 6) {
                hanFailedN(-13009);
                return;
            } else if (!InputCheckUtil.isValidIdNumber(idNum)) {
                hanFailedN(-13009);
                return;
            } else if (!InputCheckUtil.isValidDate(birthDate)) {
                hanFailedN(-13009);
                return;
            } else if (!InputCheckUtil.isValidDate(validity)) {
                hanFailedN(-13009);
                return;
            }


            // If a travel handle is already connected, it is closed and no read starts, so the
            // caller must present the tag again.
            if (tisoDep != null && tisoDep.isConnected()) {
                closeTravelIsoDep();
            } else {
                hanStart();
                this.readTravelType = true;
                Boolean findTag = false;
                Logger.log("" + idNum);
                this.timg = isImg;
                for (int i = 0; i < tag.getTechList().length; i++) {
                    if (tag.getTechList()[i].equals(android.nfc.tech.IsoDep.class.getName().toString())) {
                        findTag = true;
                    }
                }
                if (findTag) {
                    this.tisoDep = IsoDep.get(tag);

                    // The request ids are prepared before the worker starts; if this fails,
                    // splitReqID has already reported it.
                    mreqid = splitReqID(thiscontext);
                    if (TextUtils.isEmpty(mreqid)) {
                        return;
                    } else {

                    }

                    tSeid = splitDIDSeid(thiscontext);

                    //几项数据直接拼接，中间不隔开
                    String smStr = idNum + birthDate + validity;
                    SM3Str = SM3Util.hashToHex(smStr.getBytes());
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            readPassport(idNum, birthDate, validity);
                        }
                    }).start();
                } else {
                    hanFailed(-93002);
                    return;
                }

            }

        } catch (SecurityException e) {
            Logger.log(" SecurityException : " + e.toString());
            hanFailed(-13002);
        } catch (Exception e) {
            Logger.log("readTravel  Exception :  " + e.toString());
            hanFailed(-53001);
        }
    }

    /**
     * Callback travel entry point, with the same checks as the NFC variant; a null callback gives
     * -53006. It reads through the caller's transport on a new thread and has no already-connected
     * check.
     */
    public void readTravel(VelteFenReadCardCallBack callBack, String idNum, String birthDate, String validity, boolean isImg) {
        try {
            Logger.log("readTravel 调用到了 callback = " + callBack);
            this.mcallback = callBack;
            this.starttime = System.currentTimeMillis();

            if (initCode >= 0) {

            } else {
                if (this.mHandler != null) {
                    hanFailedN(initCode);
                }
                return;
            }

            if (mcallback != null) {

            } else {
                hanFailedN(-53006);
                return;
            }

            if (TextUtils.isEmpty(idNum)) {
                hanFailedN(-13008);
                return;
            } else if (TextUtils.isEmpty(birthDate)) {
                hanFailedN(-13008);
                return;
            } else if (TextUtils.isEmpty(validity)) {
                hanFailedN(-13008);
                return;
            }

            if (birthDate.length() != 6) {

                hanFailedN(-13009);
                return;
            } else if (validity.length() != 6) {
                hanFailedN(-13009);
                return;
            } else if (!InputCheckUtil.isValidIdNumber(idNum)) {
                hanFailedN(-13009);
                return;
            } else if (!InputCheckUtil.isValidDate(birthDate)) {
                hanFailedN(-13009);
                return;
            } else if (!InputCheckUtil.isValidDate(validity)) {
                hanFailedN(-13009);
                return;
            }


            hanStart();
            // Selects the callback transport for readPassport.
            this.readTravelType = false;

            this.timg = isImg;

            mreqid = splitReqID(thiscontext);
            if (TextUtils.isEmpty(mreqid)) {
                return;
            } else {

            }

            tSeid = splitDIDSeid(thiscontext);

            //几项数据直接拼接，中间不隔开
            String smStr = idNum + birthDate + validity;
            SM3Str = SM3Util.hashToHex(smStr.getBytes());

            new Thread(new Runnable() {
                @Override
                public void run() {
                    readPassport(idNum, birthDate, validity);
                }
            }).start();


        } catch (SecurityException e) {
            Logger.log("readTravel SecurityException : " + e.toString());
            hanFailedN(-13002);
        } catch (Exception e) {
            Logger.log("readTravel  Exception :  " + e.toString());
            hanFailedN(-53001);
        }
    }


    /**
     * WEB推来的读卡，通过钱包读取电子证照
     */
    public void readWEBECImpl(final String dataToSign, String dataToBeDisplayed) {
        // Web-triggered wallet read. It requires a non-negative initCode and a device manufacturer
        // equal to the expected brand, otherwise -93008. dataToSign and dataToBeDisplayed must be
        // non-empty (else -13008), and the display text must be at most 140 characters (else
        // -13009). It then prepares the request ids and posts DO_WALLET_EC so that readWEBECFun
        // runs on a worker thread.
        try {
            Logger.log("  readWEBECImpl    dataToSign=" + dataToSign + "     dataToBeDisplayed=" + dataToBeDisplayed);

            String brandName = Build.MANUFACTURER;
            Logger.log("" + brandName);

            if (initCode >= 0) {

            } else {
                if (this.mHandler != null) {
                    hanFailedN(initCode);
                }
                return;
            }

            if ("".equals(brandName)) {

            } else {
                hanFailed(-93008);
                return;
            }

            if (TextUtils.isEmpty(dataToSign)) {
                hanFailed(-13008);
                return;
            } else if (TextUtils.isEmpty(dataToBeDisplayed)) {
                hanFailed(-13008);
                return;
            }

            if (dataToBeDisplayed.length() > 140) {
                hanFailed(-13009);
                return;
            }

            hanStart();
            Logger.log("  readWEBECImpl   读卡开始  ");
            this.mDataToBeDisplayed = dataToBeDisplayed;
            this.mDataToSign = dataToSign;

            mreqid = splitReqID(thiscontext);
            if (TextUtils.isEmpty(mreqid)) {
                return;
            } else {

            }

            tSeid = splitDIDSeid(thiscontext);

            ecHandler.sendEmptyMessage(DO_WALLET_EC);

        } catch (SecurityException e) {
            Logger.log("readTravel SecurityException : " + e.toString());
            hanFailedN(-13002);
        } catch (Exception e) {
            Logger.log("readTravel  Exception :  " + e.toString());
            hanFailedN(-53001);
        }
    }

    /**
     * Opens the socket, announces the wallet session with sendBizData, then sends
     * 'uuid;dataToSign;dataToBeDisplayed' encrypted. Its decrypted reply must start with '000000',
     * followed by a two-digit chunk count and then the expected total length. Any other reply is
     * parsed as an error code.
     */
    private void readWEBECFun(String eid, String reqid, String seid, String dataToSign, String dataToBeDisplayed) {

        try {
            Logger.log("" + eid + "   reqid=" + reqid + "   seid=" + seid + "   dataToBeDisplayed=" + dataToBeDisplayed + "    dataToSign=" + dataToSign);
            int relInit = tcpInit(mip, mport);
            if (relInit != 0) {
                hanFailed(relInit);
                return;
            }

            int result = sendBizData(eid, reqid, seid, System.currentTimeMillis());

            if (result != 0) {
                hanFailed(result);
                return;
            }

            // The poll counters restart for each session, so the 10 and 20 poll limits apply per
            // read.
            ecNum = 0;
            signNum = 0;

            // A UUID without its four dashes gives a 32-character serial, which is also the
            // serialNumber for every later poll.
            ecUUID = UUID.randomUUID().toString().replace("-", "");
            Logger.log("    ecUUID+dataToSign++dataToBeDisplayed   " + ecUUID + ";" + dataToSign + ";" + dataToBeDisplayed);
            Logger.log("" + DeviceIdUtil.stringToHex(ecUUID + ";" + dataToSign + ";" + dataToBeDisplayed));

            String encryptStr = encryptJNI(DeviceIdUtil.stringToHex(ecUUID + ";" + dataToSign + ";" + dataToBeDisplayed), 1, mkeynum);
            Logger.log("web EC    encryptStr=" + encryptStr);

            String reply = eidSendOUT(DeviceIdUtil.hexStringToBytes(encryptStr));
            Logger.log("web EC    result=" + reply);
            // An empty reply, which eidSendOUT returns after an unexpected exception, is reported
            // as -22003.
            if (reply.equals("")) {
                hanFailed(-22003);
                return;
            } else {
                byte[] decrypted = SM4DecryptJNI(reply, 0);
                Logger.log("" + decrypted.length);
                String decryptedHex = DeviceIdUtil.bytesToHex(decrypted);
                Logger.log("" + decryptedHex);
                String resultStrF = DeviceIdUtil.hexToString(decryptedHex);
                Logger.log(" resultStrF resultStrF=" + resultStrF);
                String blockCount = "000000";
                String morePrefix = "FFFFFF";
                StringBuilder sb = new StringBuilder();
                if (!TextUtils.isEmpty(resultStrF) && resultStrF.startsWith(blockCount) && resultStrF.length() > 6) {

                    // Example: a decrypted reply '000000031500' gives getNum 3 and dataLen 1500,
                    // so chunks FFFFFF01 to FFFFFF03 are requested.
                    int getNum = Integer.parseInt(resultStrF.substring(6, 8));
                    int dataLen = Integer.parseInt(resultStrF.substring(8));
                    Logger.log("web EC   getNum = " + getNum + "   dataLen = " + dataLen);

                    //走下一步，查询
                    int i = 1;
                    // Each chunk is decrypted and appended in order. An empty or 6-character error
                    // reply ends the read with its code.
                    while (i <= getNum) {
                        String sendStr = morePrefix + formatNUM(i);
                        String GetMore = eidSendOUT(DeviceIdUtil.hexStringToBytes(sendStr));
                        Logger.log("" + GetMore);
                        byte[] Test1 = SM4DecryptJNI(GetMore, 0);

                        Logger.log("" + Test1.length);

                        String resultStr1 = new String(Test1, "UTF-8");
                        Logger.log("" + resultStr1);

                        if (TextUtils.isEmpty(resultStr1)) {
                            hanFailed(doErrorCodeToInt(resultStr1));
                            return;
                        } else {
                            if (resultStr1.startsWith("") && resultStr1.length() == 6) {
                                hanFailed(doErrorCodeToInt(resultStr1));
                                return;
                            } else {
                                sb.append(resultStr1);
                                i++;
                                continue;
                            }
                        }


                    }

                    // The socket is closed before the wallet opens, because the remaining steps
                    // use HTTP polling only.
                    closeTcpsocket();

                    Logger.log("web EC   receiveData = " + sb.toString());
                    // The joined length must equal the announced total; any mismatch is reported
                    // as -35006.
                    if (sb.length() == dataLen) {
                        Logger.log("web EC   do  wallet 1  ");
                        go(walleturl, sb.toString(), 0);
                    } else {
                        hanFailed(-35006);
                        return;
                    }
                } else {
                    if (!TextUtils.isEmpty(reply) && reply.startsWith("")) {
                        Logger.log("web EC   错误1    ");
                        hanFailed(doErrorCodeToInt(reply));
                        return;
                    } else {
                        Logger.log("web EC   错误2    ");
                        hanFailed(doErrorCodeToInt(reply));
                        return;
                    }
                }
            }
        } catch (Exception e) {
            hanFailed(-53001);
            e.printStackTrace();
        }
    }


    /**
     * Bound to the looper of the thread that constructs this object. DO_WALLET_EC starts
     * readWEBECFun on a worker thread, and WALLET_EC_SEND_SIGNPASS opens the signing link with
     * signPass.
     */
    public Handler ecHandler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case WALLET_EC_SEND_SIGNPASS:
                    go(walleturlSign, signPass, 1);
                    return;

                case WALLET_PASS:
                    // WALLET_PASS sends one SignPass poll while signNum is below 10; after 10
                    // polls the read fails with -35005.
                    if (signNum < 10) {
                        doHTTP(ecUUID, 0);
                    } else {
                        hanFailed(-35005);
                    }
                    return;

                case WALLET_SIGN_PASS:
                    // WALLET_SIGN_PASS sends one result poll while ecNum is below 20; after 20
                    // polls the read fails with -35005.
                    if (ecNum < 20) {
                        doHTTP(ecUUID, 1);
                    } else {
                        hanFailed(-35005);
                    }
                    return;
                case DO_WALLET_EC:
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            readWEBECFun(mcid, mreqid, tSeid, mDataToSign, mDataToBeDisplayed);
                        }
                    }).start();
                    return;
                default:

                    return;

            }
        }
    };


}
