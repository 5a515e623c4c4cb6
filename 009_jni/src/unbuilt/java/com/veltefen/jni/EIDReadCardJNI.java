/*
 * Reads an identity card through either the platform NfcB tag technology or caller-supplied
 * transceive callbacks, and relays the exchange with a TCP server. The constructor checks the
 * server address, port, 7-character id and retry count. One of the read entry points then prepares
 * the card channel, calls notifyReadStart and posts msgReadCard to mainHandler. readEidCard sends
 * a device frame over the socket and runs SELECT, READ BINARY and GET CHALLENGE on the card. It
 * forwards the card number and challenge to the server, runs the two commands the server returns,
 * then readCipherData and readDataChunks read a length-prefixed file and send it back in two
 * halves. Progress reaches the caller's Handler as message codes 10000001 (start), 90000009 with
 * arg1 (failure) and 30000003 with obj (success); isNfc selects the transport, and tcpConnect must
 * open the socket before eidSendOUT can reach the server.
 */
package com.veltefen.jni;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.NfcB;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;

import com.veltefen.idocr.sdk.VelteFenReadCardCallBack;
import com.veltefen.idocr.util.HexUtil;
import com.veltefen.idocr.util.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Arrays;

/**
 * State for one reader instance; fields such as nfcB, cardType, cardInfo and isReading carry over
 * between reads, so a new read depends on what the previous one left behind.
 */
public class EIDReadCardJNI {

    /**
     * Flag set handed to enableReaderMode; it is assigned in the static block after the native
     * library loads.
     */
    public static int readerFlags;

    static {
        // Runs once at class initialization; if the library cannot be loaded, the error propagates
        // and the class cannot be used at all.
        System.loadLibrary("eidjni");
        readerFlags = NfcAdapter.FLAG_READER_NFC_A | NfcAdapter.FLAG_READER_NFC_B | NfcAdapter.FLAG_READER_NFC_F
                | NfcAdapter.FLAG_READER_NFC_V | NfcAdapter.FLAG_READER_NFC_BARCODE;
    }

    /**
     * Native entry point whose body is in the eidjni library loaded above.
     */
    public native int readCardJNI(String serverIp, String serverPort, String deviceId, int mreqid, long startTime, int retryTimes, int lastResult);

    /**
     * The what code that each of the three read entry points posts to mainHandler once the card
     * channel is ready.
     */
    private final int msgReadCard = 200;
    private final int msgNfcError = 2001;

    String serverIp;
    String deviceId;
    long startTime;
    int retryTimes = 1;
    String deviceSerial;
    String deviceMac;
    String deviceModel;

    /**
     * Opened by tcpConnect and closed by closeTcpSocket; eidSendOUT writes to outputStream and
     * reads inputStream, and calls setSoTimeout on socket, so a null socket makes eidSendOUT
     * return "".
     */
    Socket socket;
    OutputStream outputStream = null;
    InputStream inputStream = null;
    private byte[] authBuffer = new byte[6];
    String pendingText;

    private Intent intent;

    private int currentStep = 1;
    private int retryCount = 0;
    private int statusCode = 0;
    private boolean connectedFlag = true;
    int serverPort;
    private boolean tcpEnabled = true;

    /**
     * 0 after the constructor's checks pass, a negative code otherwise; the read entry points only
     * proceed while it is >= 0, and markServerIpMissing sets it to -13010.
     */
    int errorCode = 0;
    private final int timeoutMs = 6000;
    /**
     * Receive buffer for eidSendOUT; one read() returns at most 1423 bytes, and any rest of a
     * longer reply stays in the stream for the next call.
     */
    private byte[] responseBuffer = new byte[1423];

    /**
     * Set by startRead; supplies transceiveTypeA and transceiveTypeB, which transceiveApdu uses
     * when isNfc is false and detectCardType uses for probing.
     */
    private VelteFenReadCardCallBack callback;

    /**
     * Bound to the main looper, so the msgReadCard message posted by the entry points is handled
     * on the main thread.
     */
    final Handler mainHandler = new MainHandler(this, Looper.getMainLooper());

    /**
     * Caller-supplied receiver of every start, failure and success message; the constructor throws
     * if it is null.
     */
    Handler handler;

    private Context context;
    /**
     * Base64 of the card's reply to the server's inner command, set in readEidCard and placed
     * before the ';' in the payload that readDataChunks uploads.
     */
    private String cardInfo;
    /**
     * 0 means no usable card, 1 routes APDUs to transceiveTypeB, 2 to transceiveTypeA (see
     * transceiveApdu).
     */
    int cardType;

    /**
     * Checks run in a fixed order: context, handler, ip, port, username, intParam. The first two
     * throw; the others store a code in errorCode, report it through failWithCode and return,
     * leaving the server fields unset. In those failure calls nfcB is still null, so
     * failWithCode's close step throws inside its own catch, and the failure message is still
     * sent.
     */
    public EIDReadCardJNI(Context context, Handler handler, String ip, int port, String username, int intParam) {
        try {
            // These checked exceptions are caught at the end and rethrown through sneakyThrow, so
            // callers get an Exception whose message is the code, without a throws clause.
            if (context == null) {
                throw new Exception("-53007");
            } else if (handler == null) {
                throw new Exception("-53008");
            } else {
                this.context = context;
                this.handler = handler;
                // "".endsWith(ip) is true only when ip is the empty string, so this rejects both
                // null and "".
                if ((ip == null) || ("".endsWith(ip))) {
                    this.errorCode = -53009;
                    failWithCode(this.errorCode);
                    return;
                }
                // Accepts 1 through 65535; for example 0 or 70000 falls to the else branch and
                // reports -53010.
                if ((port > 0) && (port <= 65535)) {
                    if ((username == null) || ("".endsWith(username))) {
                        this.errorCode = -13001;
                        failWithCode(this.errorCode);
                        return;
                    } else if (username.length() != 7) {
                        this.errorCode = -13003;
                        failWithCode(this.errorCode);
                        return;
                    } else if (intParam <= 0) {
                        this.errorCode = -13011;
                        failWithCode(this.errorCode);
                        return;
                    } else {
                        this.errorCode = 0;
                        // A literal address is stored at once. A hostname goes to IpResolver
                        // instead and this constructor does not set serverIp, so it can still be
                        // null at the log below and when a read starts; the entry points'
                        // empty-serverIp check reports -13010 in that case.
                        if (HexUtil.isIpAddress(ip)) {
                            this.serverIp = ip;
                        } else {
                            new IpResolver(this, ip).start();
                        }
                        Logger.log("     mip    " + this.serverIp);
                        this.deviceId = username;
                        this.serverPort = port;
                        this.currentStep = 1;
                        this.retryCount = 0;
                        this.retryTimes = intParam;
                    }
                } else {
                    this.errorCode = -53010;
                    failWithCode(this.errorCode);
                }
            }
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    long lastTime;
    /**
     * Set to 128 by each entry point that posts msgReadCard.
     */
    int requestId;
    int counter = 0;

    /**
     * Platform NFC path driven by a tag-discovery Intent; all failures here go through
     * notifyFailure. startTime is taken first, so elapsedTime covers every outcome, including the
     * early rejections.
     */
    public final void readCardFromIntent(Intent intent) {
        this.intent = intent;
        this.isNfc = true;
        try {
            this.startTime = System.currentTimeMillis();
            if (TextUtils.isEmpty(this.serverIp)) {
                notifyFailure(-13010);
            } else if (this.errorCode >= 0) {
                // An nfcB that is still connected is taken to mean a read is under way, so this
                // call only logs and starts nothing.
                if (this.nfcB != null && this.nfcB.isConnected()) {
                    Logger.log("重复读卡");
                } else if (intent == null) {
                    notifyFailure(-53006);
                } else {
                    notifyReadStart();
                    Logger.log("   EIDReadCardJNI   NfcReadCard 2 ");
                    // An intent without a tag extra leads to an exception at getTechList below,
                    // which the generic catch reports as -53002.
                    Tag tag = (Tag) intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
                    boolean found = false;
                    // Looks through every technology the tag reports; found is set if any entry
                    // equals the NfcB class name, otherwise -93002 is reported.
                    for (int i = 0; i < tag.getTechList().length; i++) {
                        if (tag.getTechList()[i].equals(NfcB.class.getName())) {
                            found = true;
                        }
                    }
                    if (found) {
                        this.nfcB = NfcB.get(tag);
                        // connect() can throw IOException, which reaches the generic catch and
                        // reports -53002; a SecurityException reports -13002.
                        this.nfcB.connect();
                        this.deviceSerial = HexUtil.getDeviceSerial(this.context);
                        this.deviceMac = HexUtil.getDeviceMac(this.context);
                        this.requestId = 128;
                        Logger.log("    NfcReadCard  mreqid  " + this.requestId);
                        // The card exchange itself is not started here; it starts when mainHandler
                        // processes msgReadCard.
                        this.mainHandler.sendEmptyMessage(msgReadCard);
                    } else {
                        notifyFailure(-93002);
                    }
                }
            } else if (this.handler == null) {
            } else {
                notifyFailure(this.errorCode);
            }
        } catch (SecurityException e) {
            Logger.log(" SecurityException : " + e.toString());
            notifyFailure(-13002);
        } catch (Exception e) {
            notifyFailure(-53002);
        }
    }

    /**
     * Same checks as readCardFromIntent, but for a Tag that is already in hand. Most failures go
     * through failWithCode. startTime is set only after an NfcB tag is found, so earlier failures
     * measure elapsedTime from the previous read's start.
     */
    public final void readCardFromTag(Tag tag) {
        try {
            this.isNfc = true;
            if (TextUtils.isEmpty(this.serverIp)) {
                failWithCode(-13010);
            } else if (this.errorCode >= 0) {
                if (this.nfcB != null && this.nfcB.isConnected()) {
                    Logger.log("重复读卡");
                } else if (tag == null) {
                    failWithCode(-53006);
                } else {
                    notifyReadStart();
                    Logger.log("   EIDReadCardJNI   NfcReadCard 2 ");
                    boolean found = false;
                    for (int i = 0; i < tag.getTechList().length; i++) {
                        if (tag.getTechList()[i].equals(NfcB.class.getName())) {
                            found = true;
                        }
                    }
                    if (found) {
                        this.startTime = System.currentTimeMillis();
                        this.nfcB = NfcB.get(tag);
                        this.nfcB.connect();
                        this.deviceSerial = HexUtil.getDeviceSerial(this.context);
                        this.deviceMac = HexUtil.getDeviceMac(this.context);
                        this.requestId = 128;
                        Logger.log("    NfcReadCard  mreqid  " + this.requestId);
                        this.mainHandler.sendEmptyMessage(msgReadCard);
                        return;
                    }
                    failWithCode(-93002);
                }
            } else if (this.handler == null) {
            } else {
                failWithCode(this.errorCode);
            }
        } catch (SecurityException e) {
            Logger.log(" SecurityException : " + e.toString());
            notifyFailure(-13002);
        } catch (Exception e) {
            failWithCode(-53002);
        }
    }

    private NfcAdapter nfcAdapter;
    private Activity activity;

    /**
     * Stores the adapter and activity, rejects null ones with -53012 and -53013, then turns on
     * reader mode. Tag discoveries are delivered to a ReaderCallback built with this instance.
     */
    public final void enableReaderMode(NfcAdapter nfcAdapter, Activity activity) {
        this.nfcAdapter = nfcAdapter;
        this.activity = activity;
        this.isNfc = true;
        if (nfcAdapter == null) {
            failWithCode(-53012);
        } else if (activity == null) {
            failWithCode(-53013);
        } else {
            Bundle bundle = new Bundle();
            // Presence-check delay in milliseconds passed to the platform.
            bundle.putInt(NfcAdapter.EXTRA_READER_PRESENCE_CHECK_DELAY, 300);
            if (this.nfcAdapter != null) {
                this.nfcAdapter.enableReaderMode(this.activity, new ReaderCallback(this), readerFlags, bundle);
            }
        }
    }

    /**
     * Does nothing unless enableReaderMode has stored an adapter; it uses the activity stored with
     * that adapter.
     */
    public final void disableReaderMode() {
        if (this.nfcAdapter != null) {
            this.nfcAdapter.disableReaderMode(this.activity);
        }
    }

    /**
     * Probes through the callback with the same 13-byte SELECT-by-name command (CLA 00, INS A4, P1
     * 04, P2 00, Lc 08, eight data bytes) that readEidCard uses first. Returns 2 for a reply
     * longer than 5 bytes, 1 for a null or shorter reply, and 0 if the callback throws.
     */
    private int detectCardType() {
        byte[] readtype = new byte[13];
        readtype[1] = (byte) 0xA4;
        readtype[2] = (byte) 4;
        readtype[4] = (byte) 8;
        readtype[5] = (byte) 0xA0;
        readtype[9] = (byte) 3;
        readtype[10] = (byte) 69;
        readtype[11] = (byte) 73;
        readtype[12] = (byte) 68;
        try {
            byte[] typeAReply = this.callback.transceiveTypeA(readtype);
            Logger.log("isCardType     " + HexUtil.bytesToHex(typeAReply));
            if (typeAReply == null) {
                return 1;
            }
            // For example, a 2-byte status-only reply gives 1, and a reply carrying data plus a
            // status word of 6 or more bytes gives 2.
            return typeAReply.length > 5 ? 2 : 1;
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Callback path: sets isNfc false so APDUs go to the callback. Type 0 auto-detects, types 1
     * and 2 are used as given, and any other type reports -13009. It also collects the device
     * model, which the NFC paths do not, and it does not reset startTime. Exceptions other than
     * SecurityException are swallowed without a message.
     */
    public final void startRead(int type, VelteFenReadCardCallBack velteFenReadCardCallBack) {
        this.callback = velteFenReadCardCallBack;
        this.isNfc = false;
        try {
            if (velteFenReadCardCallBack == null) {
                failWithCode(-53020);
            } else if (type == 0 || type == 1 || type == 2) {
                this.cardType = 0;
                // isReading is set by notifyReadStart and cleared only by clearReading; while it
                // is set, further calls return without any message.
                if (!this.isReading) {
                    if (type == 0) {
                        this.cardType = detectCardType();
                    } else {
                        this.cardType = type;
                    }
                    if (this.cardType != 0) {
                        notifyReadStart();
                        this.deviceSerial = HexUtil.getDeviceSerial(this.context);
                        this.deviceMac = HexUtil.getDeviceMac(this.context);
                        this.deviceModel = HexUtil.getDeviceModel(this.context);
                        this.requestId = 128;
                        Logger.log("    NfcReadCard  mreqid  " + this.requestId);
                        this.mainHandler.sendEmptyMessage(msgReadCard);
                        return;
                    }
                    // detectCardType returned 0.
                    failWithCode(-1);
                }
            } else {
                failWithCode(-13009);
            }
        } catch (SecurityException e) {
            Logger.log(" SecurityException : " + e.toString());
            notifyFailure(-13002);
        } catch (Exception e) {
        }
    }

    /**
     * Opens the socket with a 3 s connect timeout, then sets a 5 s read timeout and disables Nagle
     * so small frames go out at once. Returns 0 on success and a negative code otherwise.
     */
    private int tcpConnect(String ip, int port) {
        try {
            Logger.log(" tcpInit  serverIP " + ip + "    serverPort  " + port);
            this.socket = new Socket();
            this.socket.connect(new InetSocketAddress(ip, port), 3000);
            if (!this.socket.isConnected()) {
                this.socket.connect(new InetSocketAddress(ip, port), 2000);
            }
            this.socket.setSoTimeout(5000);
            this.socket.setTcpNoDelay(true);
            this.outputStream = this.socket.getOutputStream();
            this.inputStream = this.socket.getInputStream();
            return 0;
        } catch (ConnectException e) {
            return -20001;
        } catch (UnknownHostException e2) {
            return -20001;
        } catch (SocketException e3) {
            return -20002;
        } catch (Exception e4) {
            Logger.log("  tcp init Exception： " + e4.toString());
            return -20001;
        }
    }

    /**
     * Set by the NFC entry points and used for APDUs while isNfc is true; the failure helpers
     * close or drop it.
     */
    NfcB nfcB = null;
    /**
     * True on the three NFC entry points and false in startRead; it picks the transceive route and
     * decides whether failures touch nfcB.
     */
    boolean isNfc = true;

    /**
     * Sends one APDU to the card and returns the reply as hex, or "" if any step throws.
     */
    public String eidApdu(byte[] apdu) {
        String result = "";
        try {
            Logger.log("    eidApdu  输入     " + HexUtil.bytesToHex(apdu) + "     " + this.nfcB);
            byte[] reply = transceiveApdu(apdu);
            Logger.log("    eidApdu  输出     " + HexUtil.bytesToHex(reply));
            result = HexUtil.bytesToHex(reply);
        } catch (Exception e) {
            Logger.log("    apdu   Exception :    " + e.toString());
        }
        return result;
    }

    /**
     * One request/response round trip with the server. It writes the frame only when both apdu and
     * outputStream are present, then does a single read with a 5 s timeout and returns exactly the
     * bytes received as hex. A SocketException returns the hex of the ASCII text "20002", any
     * other IOException (including a read timeout) the hex of "22003", and anything else "". At
     * end of stream read() returns -1, so the array allocation throws and the result is "".
     */
    public String eidSendOUT(byte[] apdu) {
        String result = "";
        try {
            Logger.log("    eidSendOUT   in    " + HexUtil.bytesToHex(apdu));
            try {
                Arrays.fill(this.responseBuffer, (byte) 0);
                long startMillis = System.currentTimeMillis();
                if ((apdu != null) && (this.outputStream != null)) {
                    try {
                        this.outputStream.write(apdu, 0, apdu.length);
                        this.outputStream.flush();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                this.socket.setSoTimeout(5000);
                int readLen = this.inputStream.read(this.responseBuffer);
                byte[] received = new byte[readLen];
                System.arraycopy(this.responseBuffer, 0, received, 0, readLen);
                result = HexUtil.bytesToHex(received);
                long elapsed = System.currentTimeMillis() - startMillis;
                Logger.log("  eidSendOUT  st out  " + result + "   relen   " + readLen + "   etime  " + elapsed);
            } catch (SocketException e2) {
                result = HexUtil.bytesToHex("20002".getBytes());
            } catch (IOException e3) {
                result = HexUtil.bytesToHex("22003".getBytes());
            } catch (Exception e4) {
                result = "";
                Logger.log("  Send OUT Exception:  " + e4.toString());
            }
        } catch (Exception e5) {
        }
        Logger.log("   st value  " + result);
        return result;
    }

    /**
     * On the NFC path the tag's own reply or exception is used. On the callback path a null reply,
     * an unknown cardType or any exception all give ten zero bytes. Ten zero bytes never carry
     * 0x90 in the last three positions, so every status check below treats them as failure.
     */
    private byte[] transceiveApdu(byte[] apdu) {
        byte[] response = new byte[260];
        try {
            Arrays.fill(response, (byte) 0);
            if (this.isNfc) {
                return this.nfcB.transceive(apdu);
            } else {
                if (this.cardType == 1) {
                    response = this.callback.transceiveTypeB(apdu);
                } else if (this.cardType == 2) {
                    response = this.callback.transceiveTypeA(apdu);
                }
                if (response != null) {
                    return response;
                } else {
                    response = new byte[10];
                    Arrays.fill(response, (byte) 0);
                    return response;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            response = new byte[10];
            Arrays.fill(response, (byte) 0);
            return response;
        }
    }

    private int retryLimit = 1;
    int lastResult = 0;
    long elapsedTime;

    /**
     * Runs the whole card/server dialogue and returns 0-free results: 999 from readDataChunks on
     * full success, a negative server or local code otherwise. Any exception, such as an
     * unparsable reply or a short array, is caught and returns -13012.
     */
    final int readEidCard(String deviceSerial, String deviceMac, String deviceModel) {
        try {
            Logger.log(" ------------------------  电子 证照 start ------------------------- ");
            StringBuffer sb = new StringBuffer();
            // The frame is built as hex text: the fixed prefix as given, the hex of
            // serial+MAC+model, a timestamp from HexUtil, then fixed trailing fields.
            sb.append("FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFF");
            sb.append(HexUtil.stringToHex(deviceSerial + deviceMac + deviceModel));
            sb.append(HexUtil.getTimestamp());
            sb.append("0");
            sb.append("0");
            sb.append("070000");
            sb.append("02");
            Logger.log("     busydata     sb    " + sb.toString());
            String busydatas = eidSendOUT(HexUtil.toSendBytes(sb.toString()));
            Logger.log("     busydata     sb retu   " + busydatas);
            int result = 0;
            // The reply is used exactly as eidSendOUT returned it. Only "000000" counts as
            // success. Otherwise each F becomes '-' and the text is parsed, so "F13001" gives
            // -13001, while text that does not parse throws and returns -13012.
            if (!TextUtils.isEmpty(busydatas) && busydatas.equals("000000")) {
            } else {
                if (busydatas.equals("22003") || busydatas.equals("20002")) {
                    busydatas = "-" + busydatas;
                }
                Logger.log(" 错误码  resultStr  2 " + busydatas);
                result = Integer.parseInt(busydatas.replaceAll("F", "-"));
            }
            if (result != 0) {
                return result;
            }
            byte[] selectEidApp = new byte[13];
            selectEidApp[1] = (byte) 0xA4;
            selectEidApp[2] = (byte) 4;
            selectEidApp[4] = (byte) 8;
            selectEidApp[5] = (byte) 0xA0;
            selectEidApp[9] = (byte) 3;
            selectEidApp[10] = (byte) 69;
            selectEidApp[11] = (byte) 73;
            selectEidApp[12] = (byte) 68;
            byte[] selectMf = new byte[7];
            selectMf[1] = (byte) 0xA4;
            selectMf[4] = (byte) 2;
            selectMf[5] = (byte) 64;
            byte[] readIdcc = new byte[5];
            readIdcc[1] = (byte) 0xB0;
            readIdcc[3] = (byte) 8;
            readIdcc[4] = (byte) 8;
            byte[] getChallenge = new byte[5];
            getChallenge[1] = (byte) 0x84;
            getChallenge[4] = (byte) 16;
            // Every status check here accepts 0x90 at either the second-last or third-last byte.
            // For example, ...90 00 passes on the first test and ...90 00 00 on the second.
            byte[] out = transceiveApdu(selectEidApp);
            // This log reads out[length-3]; a reply shorter than 3 bytes throws here before the
            // length check and returns -13012.
            Logger.log("   apdu   return       " + HexUtil.bytesToHex(out) + "  out.length " + out.length + " out.length-1=" + out[out.length - 2] + " out.length=" + out[out.length - 2] + " out.length-3=" + out[out.length - 3]);
            if (out.length > 4 && (out[out.length - 2] == (byte) 0x90 || out[out.length - 3] == (byte) 0x90)) {
                // A SELECT with a two-byte file identifier, sent only after the application select
                // succeeded.
                byte[] selectMfReply = transceiveApdu(selectMf);
                Logger.log("      apdu1   return      " + HexUtil.bytesToHex(selectMfReply));
                if (selectMfReply[selectMfReply.length - 2] == (byte) 0x90 || selectMfReply[selectMfReply.length - 3] == (byte) 0x90) {
                    // READ BINARY with P1 00, P2 08 and Le 08: eight bytes from offset 8, whose
                    // first eight bytes are Base64-encoded with NO_WRAP.
                    byte[] idccReply = transceiveApdu(readIdcc);
                    Logger.log("      apdu2   return      " + HexUtil.bytesToHex(idccReply));
                    if (idccReply[idccReply.length - 2] == (byte) 0x90 || idccReply[idccReply.length - 3] == (byte) 0x90) {
                        byte[] cardNo = new byte[8];
                        System.arraycopy(idccReply, 0, cardNo, 0, 8);
                        String cardNoBase64 = Base64.encodeToString(cardNo, Base64.NO_WRAP);
                        Logger.log("    idcc    " + cardNoBase64);
                        // GET CHALLENGE asking for 16 bytes; the first 16 bytes of the reply
                        // become the hex random string.
                        byte[] challengeReply = transceiveApdu(getChallenge);
                        Logger.log("      apdu3   return      " + HexUtil.bytesToHex(challengeReply));
                        if (challengeReply[challengeReply.length - 2] == (byte) 0x90 || challengeReply[challengeReply.length - 3] == (byte) 0x90) {
                            byte[] data = new byte[16];
                            System.arraycopy(challengeReply, 0, data, 0, 16);
                            String randomStr = HexUtil.bytesToHex(data);
                            Logger.log("    random    " + randomStr);
                            // Sends "cardNoBase64;random" to the server as hex text and converts
                            // the reply back to text.
                            String reply = eidSendOUT(HexUtil.toSendBytes(HexUtil.stringToHex(cardNoBase64 + ";" + randomStr)));
                            Logger.log("   result        " + reply);
                            String resultStr = HexUtil.hexToString(reply);
                            Logger.log("   resultStr        " + resultStr);
                            // A reply of 10 characters or fewer is taken as an error code and
                            // converted the same way as the first reply.
                            if (TextUtils.isEmpty(resultStr) || resultStr.length() <= 10) {
                                Logger.log(" 错误码  resultStr  2 " + resultStr);
                                if (resultStr.equals("22003") || resultStr.equals("20002")) {
                                    resultStr = "-" + resultStr;
                                }
                                Logger.log(" 错误码  resultStr  2 " + resultStr);
                                return Integer.parseInt(resultStr.replaceAll("F", "-"));
                            }
                            // The reply must have the form "in;out"; without a ';' the index [1]
                            // throws and the method returns -13012.
                            String[] commands = resultStr.split(";");
                            String incmd = commands[0];
                            String outcmd = commands[1];
                            Logger.log(" incmd " + incmd);
                            Logger.log("outcmd  " + outcmd);
                            // Each part is Base64 of hex text, decoded to the APDU bytes. The out
                            // command runs first, and only if its status shows 0x90 does the in
                            // command run; otherwise -33001 is returned.
                            byte[] outBase64 = Base64.decode(outcmd, Base64.NO_WRAP);
                            Logger.log("外部指令    = " + HexUtil.bytesToHex(outBase64));
                            String outhex = new String(outBase64, "UTF-8");
                            Logger.log("外部指令转换为16进制 : " + outhex);
                            byte[] outReply = transceiveApdu(HexUtil.hexToBytes(outhex));
                            Logger.log(" 外部指令 out   " + HexUtil.bytesToHex(outReply));
                            if (outReply[outReply.length - 2] == (byte) 0x90 || outReply[outReply.length - 3] == (byte) 0x90) {
                                byte[] inBase64 = Base64.decode(incmd, Base64.NO_WRAP);
                                Logger.log("内部指令    = " + HexUtil.bytesToHex(inBase64));
                                String hex = new String(inBase64, "UTF-8");
                                Logger.log("转换为16进制 : " + outhex);
                                byte[] inReply = transceiveApdu(HexUtil.hexToBytes(hex));
                                Logger.log("内部指令返回   " + HexUtil.bytesToHex(inReply));
                                String inReplyHex = HexUtil.bytesToHex(inReply);
                                String inReplyData = "";
                                // The longer patterns are tested first because "9000" also occurs
                                // inside them. replace removes every occurrence, not only a
                                // trailing one: a reply AB CD 90 00 gives "ABCD9000" and then
                                // "ABCD". A reply with none of the patterns returns -13012.
                                if (inReplyHex.contains("9000698500")) {
                                    inReplyData = inReplyHex.replace("9000698500", "");
                                } else if (inReplyHex.contains("900000")) {
                                    inReplyData = inReplyHex.replace("900000", "");
                                } else if (inReplyHex.contains("9000")) {
                                    inReplyData = inReplyHex.replace("9000", "");
                                } else {
                                    return -13012;
                                }
                                Logger.log("内部指令返回  s  " + inReplyData);
                                this.cardInfo = Base64.encodeToString(HexUtil.hexToBytes(inReplyData), Base64.NO_WRAP);
                                return readCipherData();
                            }
                            return -33001;
                        }
                        return -13012;
                    }
                    return -13012;
                }
                return -13012;
            }
            return -13012;
        } catch (Exception e) {
            e.printStackTrace();
            return -13012;
        }
    }

    /**
     * Selects a file by its two-byte identifier, reads its first 2 bytes with READ BINARY at
     * offset 0, and treats them as a big-endian length. For example, 01 A4 gives "01A4" and 420.
     * Status checks are the same as in readEidCard, and any exception returns -13012.
     */
    private int readCipherData() {
        try {
            byte[] selectCipherFile = new byte[7];
            selectCipherFile[1] = (byte) 0xA4;
            selectCipherFile[4] = (byte) 2;
            selectCipherFile[5] = (byte) 64;
            selectCipherFile[6] = (byte) 1;
            byte[] selectReply = transceiveApdu(selectCipherFile);
            Logger.log("CipherData返回   " + HexUtil.bytesToHex(selectReply));
            if (selectReply[selectReply.length - 2] == (byte) 0x90 || selectReply[selectReply.length - 3] == (byte) 0x90) {
                byte[] readLength = new byte[5];
                readLength[1] = (byte) 0xB0;
                readLength[4] = (byte) 2;
                byte[] lengthReply = transceiveApdu(readLength);
                Logger.log("CipherData数据返回   " + HexUtil.bytesToHex(lengthReply));
                if (lengthReply[lengthReply.length - 2] == (byte) 0x90 || lengthReply[lengthReply.length - 3] == (byte) 0x90) {
                    byte[] lengthBytes = new byte[2];
                    System.arraycopy(lengthReply, 0, lengthBytes, 0, 2);
                    String lengthHex = HexUtil.bytesToHex(lengthBytes);
                    int datalenth = Integer.parseInt(lengthHex, 16);
                    Logger.log("  输出 去90  datalenth= " + datalenth);
                    return readDataChunks(datalenth);
                }
                return -13012;
            }
            return -13012;
        } catch (Exception e) {
            e.printStackTrace();
            return -13012;
        }
    }

    /**
     * Reads datalenth bytes that follow the 2-byte length header. Block num is read at file offset
     * position = 2 + num*128 and copied to getData at num*128 = position - 2, so getData[i] is
     * file byte i+2. Full blocks ask for Le 0x80. The last short block asks for datalenth -
     * position + 2 bytes, which ends exactly at index datalenth.
     */
    private int readDataChunks(int datalenth) {
        int ret = 0;
        byte[] getData = new byte[datalenth];
        int arrLenth = datalenth / 128;
        int num = 0;
        int startOffset = 2;
        int SIZE = 128;
        // Trace for datalenth 300: reads at 0x0002 and 0x0082 take 128 bytes each. At 0x0102,
        // 300-258 = 42 < 128, so the command is 00B001022c (44 bytes), copied to index 256 and
        // ending at 300. Then num = 3 and 384 >= 300 stops the loop.
        while (startOffset < datalenth) {
            int position = startOffset + num * SIZE;
            if (datalenth - position < SIZE) {
                int restLength = datalenth - position + 2;
                Logger.log("last  " + restLength);
                String positionHex = Integer.toHexString(position);
                String restLengthHex = Integer.toHexString(restLength);
                Logger.log("sss  " + positionHex);
                String apdu = "";
                // P1P2 is the offset as four hex digits.
                if (restLengthHex.length() == 1) {
                    apdu = "00B0" + String.format("%04x", position) + "0" + Integer.toHexString(restLength);
                } else {
                    apdu = "00B0" + String.format("%04x", position) + Integer.toHexString(restLength);
                }
                Logger.log("apdu    " + apdu);
                byte[] datas = transceiveApdu(HexUtil.hexToBytes(apdu));
                Logger.log("getData数据返回   " + HexUtil.bytesToHex(datas));
                String out = HexUtil.bytesToHex(datas);
                // The status bytes are dropped from the copy: three if "900000" appears in the
                // reply hex, two if only "9000" does.
                if (out.contains("900000")) {
                    System.arraycopy(datas, 0, getData, num * SIZE, datas.length - 3);
                } else if (out.contains("9000")) {
                    System.arraycopy(datas, 0, getData, num * SIZE, datas.length - 2);
                } else {
                    return -13012;
                }
            } else {
                String command;
                String offsetHex = Integer.toHexString(position);
                // Pads the offset to four hex digits: position 2 gives "00B0000280", 130 gives
                // "00B0008280", 258 gives "00B0010280".
                if (offsetHex.length() == 1) {
                    command = "00B0000" + offsetHex + "80";
                } else if (offsetHex.length() == 3) {
                    command = "00B00" + offsetHex + "80";
                } else {
                    command = "00B000" + offsetHex + "80";
                }
                Logger.log("apdu    " + command);
                byte[] datas = transceiveApdu(HexUtil.hexToBytes(command));
                Logger.log("apdu  " + command + "getData数据返回   " + HexUtil.bytesToHex(datas));
                String out = HexUtil.bytesToHex(datas);
                if (out.contains("900000")) {
                    System.arraycopy(datas, 0, getData, num * SIZE, datas.length - 3);
                } else if (out.contains("9000")) {
                    System.arraycopy(datas, 0, getData, num * SIZE, datas.length - 2);
                } else {
                    return -13012;
                }
            }
            num += 1;
            Logger.log("num " + num + "  data " + HexUtil.bytesToHex(getData));
            // done once the blocks read cover the data
            if (num * SIZE >= datalenth) {
                break;
            }
        }
        // The upload is cardInfo, ';' and the Base64 of the file data, split at half its length.
        // With an odd length the second half gets the extra character.
        String payload = this.cardInfo + ";" + Base64.encodeToString(getData, Base64.NO_WRAP);
        Logger.log("     getData   s " + payload);
        String firstHalf = payload.substring(0, payload.length() / 2);
        String secondHalf = payload.substring(payload.length() / 2);
        Logger.log("     arrStr    " + firstHalf);
        Logger.log("     arrStr2    " + secondHalf);
        String firstReply = eidSendOUT(HexUtil.toSendBytes(HexUtil.stringToHex(firstHalf)));
        String result = HexUtil.hexToString(firstReply);
        Logger.log("  resultStr   " + result);
        // The first half must be answered with exactly "000000"; anything else is turned into a
        // code as in readEidCard.
        if (TextUtils.isEmpty(result) || !result.equals("000000")) {
            if (result.equals("22003") || result.equals("20002")) {
                result = "-" + result;
            }
            Logger.log(" 错误码  resultStr  datas1 " + result);
            return Integer.parseInt(result.replaceAll("F", "-"));
        }
        String secondReply = eidSendOUT(HexUtil.toSendBytes(HexUtil.stringToHex(secondHalf)));
        Logger.log("     getData   retu1 " + secondReply);
        Logger.log(" ------------------------  电子 证照 end ------------------------- ");
        String secondResult = HexUtil.hexToString(secondReply);
        Logger.log("  resultStr1   " + secondResult);
        // Only the fixed reply string here counts as success and gives 999; any other reply is
        // parsed into a code, and a reply that does not parse throws out of this method.
        if (TextUtils.isEmpty(secondResult) || !secondResult.equals("ffffff000c8600900021fefe")) {
            Logger.log(" 错误码  resultStr  datas2 " + secondResult);
            ret = Integer.parseInt(secondResult.replaceAll("F", "-"));
        } else {
            ret = 999;
        }
        return ret;
    }

    /**
     * Marks the instance busy, which blocks further startRead calls until clearReading, and sends
     * message 10000001 to the caller's handler.
     */
    private void notifyReadStart() {
        this.isReading = true;
        Message message = new Message();
        message.what = 10000001;
        this.handler.sendMessage(message);
    }

    /**
     * Records elapsedTime and, on the NFC path, closes a connected nfcB or drops a disconnected
     * one. The duplicate-read check tests for a connected non-null nfcB, so this lets the next tag
     * start a read. Errors in that step are swallowed, and the failure message (what 90000009,
     * arg1 = code) is always sent. isReading is not cleared here.
     */
    final void notifyFailure(int code) {
        try {
            this.elapsedTime = System.currentTimeMillis() - this.startTime;
            Logger.log("~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~读卡失败~~~~~~~~~~~~~~~~~~~~~~~~~~~~~    " + code);
            if (this.isNfc) {
                if (this.nfcB.isConnected()) {
                    this.nfcB.close();
                } else if (this.nfcB != null) {
                    this.nfcB = null;
                }
            }
        } catch (Exception e) {
        }
        Message obtainMessage = new Message();
        obtainMessage.what = 90000009;
        obtainMessage.arg1 = code;
        this.handler.sendMessage(obtainMessage);
    }

    /**
     * Performs the same steps as notifyFailure and sends the same message.
     */
    final void failWithCode(int code) {
        try {
            this.elapsedTime = System.currentTimeMillis() - this.startTime;
            Logger.log("~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~读卡失败~~~~~~~~~~~~~~~~~~~~~~~~~~~~~    " + code);
            if (this.isNfc) {
                if (this.nfcB.isConnected()) {
                    this.nfcB.close();
                } else if (this.nfcB != null) {
                    this.nfcB = null;
                }
            }
        } catch (Exception e) {
        }
        Message obtainMessage = new Message();
        obtainMessage.what = 90000009;
        obtainMessage.arg1 = code;
        this.handler.sendMessage(obtainMessage);
    }

    /**
     * Runs a ReadCardTask for this instance on a new thread, so the caller's thread does not wait
     * for the card and network exchange.
     */
    static void startReadThread(EIDReadCardJNI jni) {
        Logger.log("~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~读卡开始~~~~~~~~~~~~~~~~~~~~~~~~~~~~~    ");
        new Thread(new ReadCardTask(jni)).start();
    }

    /**
     * Later read entry points will then report -13010 instead of starting.
     */
    static void markServerIpMissing(EIDReadCardJNI jni) {
        jni.errorCode = -13010;
    }

    static void failServerIpMissing(EIDReadCardJNI jni) {
        jni.failWithCode(-13010);
    }

    static int connectTcp(EIDReadCardJNI jni, String ip, int port) {
        return jni.tcpConnect(ip, port);
    }

    /**
     * Closes the tag only on the NFC path; an IOException from close reaches the caller.
     */
    static void closeNfc(EIDReadCardJNI jni) throws IOException {
        if (jni.nfcB != null && jni.isNfc) {
            jni.nfcB.close();
        }
    }

    /**
     * Closes input, output and socket in that order, each only if non-null. An IOException from an
     * earlier close skips the later ones. The fields are not cleared, so a later eidSendOUT would
     * use the closed streams.
     */
    static void closeTcpSocket(EIDReadCardJNI jni) throws IOException {
        Logger.log("closeTcpsocket");
        if (jni.inputStream != null) {
            jni.inputStream.close();
        }
        if (jni.outputStream != null) {
            jni.outputStream.close();
        }
        if (jni.socket != null) {
            jni.socket.close();
        }
    }

    /**
     * Records elapsedTime and sends what 30000003 with obj to the caller's handler; isReading is
     * left for clearReading.
     */
    static void notifyReadSuccess(EIDReadCardJNI jni, String obj) {
        Logger.log("~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~读卡成功~~~~~~~~~~~~~~~~~~~~~~~~~~~~~    ");
        jni.elapsedTime = System.currentTimeMillis() - jni.startTime;
        Message message = new Message();
        message.what = 30000003;
        message.obj = obj;
        jni.handler.sendMessage(message);
    }

    /**
     * The only place that resets isReading, so startRead accepts a new read only after this runs.
     */
    static void clearReading(EIDReadCardJNI jni) {
        jni.isReading = false;
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Busy flag for the callback path: set by notifyReadStart, cleared by clearReading, and
     * checked only in startRead.
     */
    boolean isReading = false;

}
