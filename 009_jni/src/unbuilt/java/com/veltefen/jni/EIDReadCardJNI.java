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

public class EIDReadCardJNI {

    public static int readerFlags;

    static {
        System.loadLibrary("eidjni");
        readerFlags = 31;
    }

    public native int readCardJNI(String serverIp, String serverPort, String deviceId, int mreqid, long startTime, int retryTimes, int lastResult);

    private final int msgReadCard = 200;
    private final int msgNfcError = 2001;

    String serverIp;
    String deviceId;
    long startTime;
    int retryTimes = 1;
    String deviceSerial;
    String deviceMac;
    String deviceModel;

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

    int errorCode = 0;
    private final int timeoutMs = 6000;
    private byte[] responseBuffer = new byte[1423];

    private VelteFenReadCardCallBack callback;

    final Handler mainHandler = new MainHandler(this, Looper.getMainLooper());

    Handler handler;

    private Context context;
    private String cardInfo;
    int cardType;

    public EIDReadCardJNI(Context context2, Handler handler2, String ip, int port, String username, int intParam) {
        try {
            if (context2 == null) {
                throw new Exception("-53007");
            } else if (handler2 == null) {
                throw new Exception("-53008");
            } else {
                this.context = context2;
                this.handler = handler2;
                if ((ip == null) || ("".endsWith(ip))) {
                    this.errorCode = -53009;
                    failWithCode(this.errorCode);
                    return;
                }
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
                        String host = ip;
                        this.errorCode = 0;
                        if (HexUtil.isIpAddress(host)) {
                            this.serverIp = host;
                        } else {
                            new IpResolver(this, host).start();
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
    int requestId;
    int counter = 0;

    public final void readCardFromIntent(Intent intent2) {
        this.intent = intent2;
        this.isNfc = true;
        try {
            this.startTime = System.currentTimeMillis();
            if (TextUtils.isEmpty(this.serverIp)) {
                notifyFailure(-13010);
            } else if (this.errorCode >= 0) {
                if (this.nfcB != null && this.nfcB.isConnected()) {
                    Logger.log("重复读卡");
                } else if (intent2 == null) {
                    notifyFailure(-53006);
                } else {
                    notifyReadStart();
                    Logger.log("   EIDReadCardJNI   NfcReadCard 2 ");
                    Tag tag = (Tag) intent2.getParcelableExtra("android.nfc.extra.TAG");
                    boolean found = false;
                    for (int i = 0; i < tag.getTechList().length; i++) {
                        if (tag.getTechList()[i].equals(NfcB.class.getName())) {
                            found = true;
                        }
                    }
                    if (found) {
                        this.nfcB = NfcB.get(tag);
                        this.nfcB.connect();
                        this.deviceSerial = HexUtil.getDeviceSerial(this.context);
                        this.deviceMac = HexUtil.getDeviceMac(this.context);
                        this.requestId = 128;
                        Logger.log("    NfcReadCard  mreqid  " + this.requestId);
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

    public final void enableReaderMode(NfcAdapter nfcAdapter2, Activity activity2) {
        this.nfcAdapter = nfcAdapter2;
        this.activity = activity2;
        this.isNfc = true;
        if (nfcAdapter2 == null) {
            failWithCode(-53012);
        } else if (activity2 == null) {
            failWithCode(-53013);
        } else {
            Bundle bundle = new Bundle();
            bundle.putInt("presence", 300);
            if (this.nfcAdapter != null) {
                this.nfcAdapter.enableReaderMode(this.activity, new ReaderCallback(this), readerFlags, bundle);
            }
        }
    }

    public final void disableReaderMode() {
        if (this.nfcAdapter != null) {
            this.nfcAdapter.disableReaderMode(this.activity);
        }
    }

    private int detectCardType() {
        byte[] readtype = new byte[13];
        readtype[1] = (byte) -92;
        readtype[2] = (byte) 4;
        readtype[4] = (byte) 8;
        readtype[5] = (byte) -96;
        readtype[9] = (byte) 3;
        readtype[10] = (byte) 69;
        readtype[11] = (byte) 73;
        readtype[12] = (byte) 68;
        try {
            byte[] recdata = this.callback.transceiveTypeA(readtype);
            Logger.log("isCardType     " + HexUtil.bytesToHex(recdata));
            if (recdata == null) {
                return 1;
            }
            return recdata.length > 5 ? 2 : 1;
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    public final void startRead(int type, VelteFenReadCardCallBack velteFenReadCardCallBack) {
        this.callback = velteFenReadCardCallBack;
        this.isNfc = false;
        try {
            if (velteFenReadCardCallBack == null) {
                failWithCode(-53020);
            } else if (type == 0 || type == 1 || type == 2) {
                this.cardType = 0;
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

    NfcB nfcB = null;
    boolean isNfc = true;

    public String eidApdu(byte[] apdu) {
        String result = "";
        try {
            Logger.log("    eidApdu  输入     " + HexUtil.bytesToHex(apdu) + "     " + this.nfcB);
            byte[] b = transceiveApdu(apdu);
            Logger.log("    eidApdu  输出     " + HexUtil.bytesToHex(b));
            result = HexUtil.bytesToHex(b);
        } catch (Exception e) {
            Logger.log("    apdu   Exception :    " + e.toString());
        }
        return result;
    }

    public String eidSendOUT(byte[] apdu) {
        String result = "";
        try {
            Logger.log("    eidSendOUT   in    " + HexUtil.bytesToHex(apdu));
            try {
                Arrays.fill(this.responseBuffer, (byte) 0);
                long startMillis = System.currentTimeMillis();
                OutputStream out = this.outputStream;
                byte[] b = apdu;
                OutputStream os = out;
                if ((b != null) && (os != null)) {
                    try {
                        os.write(b, 0, b.length);
                        os.flush();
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

    private byte[] transceiveApdu(byte[] apdu) {
        byte[] b = new byte['\u0104'];
        try {
            Arrays.fill(b, (byte) 0);
            if (this.isNfc) {
                return this.nfcB.transceive(apdu);
            } else {
                if (this.cardType == 1) {
                    b = this.callback.transceiveTypeB(apdu);
                } else if (this.cardType == 2) {
                    b = this.callback.transceiveTypeA(apdu);
                }
                if (b != null) {
                    return b;
                } else {
                    b = new byte[10];
                    Arrays.fill(b, (byte) 0);
                    return b;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            b = new byte[10];
            Arrays.fill(b, (byte) 0);
            return b;
        }
    }

    private int retryLimit = 1;
    int lastResult = 0;
    long elapsedTime;

    final int readEidCard(String deviceSerial, String deviceMac, String deviceModel) {
        try {
            Logger.log(" ------------------------  电子 证照 start ------------------------- ");
            StringBuffer sb = new StringBuffer();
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
            byte[] readtype = new byte[13];
            readtype[1] = (byte) -92;
            readtype[2] = (byte) 4;
            readtype[4] = (byte) 8;
            readtype[5] = (byte) -96;
            readtype[9] = (byte) 3;
            readtype[10] = (byte) 69;
            readtype[11] = (byte) 73;
            readtype[12] = (byte) 68;
            byte[] selectect = new byte[7];
            selectect[1] = (byte) -92;
            selectect[4] = (byte) 2;
            selectect[5] = (byte) 64;
            byte[] readrandom = new byte[5];
            readrandom[1] = (byte) -80;
            readrandom[3] = (byte) 8;
            readrandom[4] = (byte) 8;
            byte[] getrandom = new byte[5];
            getrandom[1] = (byte) -124;
            getrandom[4] = (byte) 16;
            byte[] out = transceiveApdu(readtype);
            Logger.log("   apdu   return       " + HexUtil.bytesToHex(out) + "  out.length " + out.length + " out.length-1=" + out[out.length - 2] + " out.length=" + out[out.length - 2] + " out.length-3=" + out[out.length - 3]);
            if (out.length > 4 && (out[out.length - 2] == (byte) -112 || out[out.length - 3] == (byte) -112)) {
                byte[] out1 = transceiveApdu(selectect);
                Logger.log("      apdu1   return      " + HexUtil.bytesToHex(out1));
                if (out1[out1.length - 2] == (byte) -112 || out1[out1.length - 3] == (byte) -112) {
                    byte[] out2 = transceiveApdu(readrandom);
                    Logger.log("      apdu2   return      " + HexUtil.bytesToHex(out2));
                    if (out2[out2.length - 2] == (byte) -112 || out2[out2.length - 3] == (byte) -112) {
                        byte[] cardNo = new byte[8];
                        System.arraycopy(out2, 0, cardNo, 0, 8);
                        String cardNoBase64 = Base64.encodeToString(cardNo, 2);
                        Logger.log("    idcc    " + cardNoBase64);
                        byte[] random = transceiveApdu(getrandom);
                        Logger.log("      apdu3   return      " + HexUtil.bytesToHex(random));
                        if (random[random.length - 2] == (byte) -112 || random[random.length - 3] == (byte) -112) {
                            byte[] data = new byte[16];
                            System.arraycopy(random, 0, data, 0, 16);
                            String randomStr = HexUtil.bytesToHex(data);
                            Logger.log("    random    " + randomStr);
                            String result1 = eidSendOUT(HexUtil.toSendBytes(HexUtil.stringToHex(cardNoBase64 + ";" + randomStr)));
                            Logger.log("   result        " + result1);
                            String resultStr = HexUtil.hexToString(result1);
                            Logger.log("   resultStr        " + resultStr);
                            if (TextUtils.isEmpty(resultStr) || resultStr.length() <= 10) {
                                Logger.log(" 错误码  resultStr  2 " + resultStr);
                                if (resultStr.equals("22003") || resultStr.equals("20002")) {
                                    resultStr = "-" + resultStr;
                                }
                                Logger.log(" 错误码  resultStr  2 " + resultStr);
                                return Integer.parseInt(resultStr.replaceAll("F", "-"));
                            }
                            String[] s = resultStr.split(";");
                            String incmd = s[0];
                            String outcmd = s[1];
                            Logger.log(" incmd " + incmd);
                            Logger.log("outcmd  " + outcmd);
                            byte[] outBase64 = Base64.decode(outcmd, 2);
                            Logger.log("外部指令    = " + HexUtil.bytesToHex(outBase64));
                            String outhex = new String(outBase64, "UTF-8");
                            Logger.log("外部指令转换为16进制 : " + outhex);
                            byte[] outout = transceiveApdu(HexUtil.hexToBytes(outhex));
                            Logger.log(" 外部指令 out   " + HexUtil.bytesToHex(outout));
                            if (outout[outout.length - 2] == (byte) -112 || outout[outout.length - 3] == (byte) -112) {
                                byte[] inBase64 = Base64.decode(incmd, 2);
                                Logger.log("内部指令    = " + HexUtil.bytesToHex(inBase64));
                                String hex = new String(inBase64, "UTF-8");
                                Logger.log("转换为16进制 : " + outhex);
                                byte[] inout = transceiveApdu(HexUtil.hexToBytes(hex));
                                Logger.log("内部指令返回   " + HexUtil.bytesToHex(inout));
                                String inoutStr = HexUtil.bytesToHex(inout);
                                String s1 = "";
                                if (inoutStr.contains("9000698500")) {
                                    s1 = inoutStr.replace("9000698500", "");
                                } else if (inoutStr.contains("900000")) {
                                    s1 = inoutStr.replace("900000", "");
                                } else if (inoutStr.contains("9000")) {
                                    s1 = inoutStr.replace("9000", "");
                                } else {
                                    return -13012;
                                }
                                Logger.log("内部指令返回  s  " + s1);
                                this.cardInfo = Base64.encodeToString(HexUtil.hexToBytes(s1), 2);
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

    private int readCipherData() {
        try {
            byte[] read = new byte[7];
            read[1] = (byte) -92;
            read[4] = (byte) 2;
            read[5] = (byte) 64;
            read[6] = (byte) 1;
            byte[] data = transceiveApdu(read);
            Logger.log("CipherData返回   " + HexUtil.bytesToHex(data));
            if (data[data.length - 2] == (byte) -112 || data[data.length - 3] == (byte) -112) {
                byte[] selected = new byte[5];
                selected[1] = (byte) -80;
                selected[4] = (byte) 2;
                byte[] datas = transceiveApdu(selected);
                Logger.log("CipherData数据返回   " + HexUtil.bytesToHex(datas));
                if (datas[datas.length - 2] == (byte) -112 || datas[datas.length - 3] == (byte) -112) {
                    byte[] byte9 = new byte[2];
                    System.arraycopy(datas, 0, byte9, 0, 2);
                    String lenth = HexUtil.bytesToHex(byte9);
                    int datalenth = Integer.parseInt(lenth, 16);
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

    private int readDataChunks(int datalenth) {
        int ret = 0;
        byte[] getData = new byte[datalenth];
        int arrLenth = datalenth / 128;
        int num = 0;
        int SIZE1 = 2;
        int SIZE = 128;
        while (SIZE1 < datalenth) {
            int sout = (SIZE1) + (num) * SIZE;
            if (datalenth - sout < SIZE) {
                int last1 = datalenth - sout + 2;
                Logger.log("last  " + last1);
                String sss = Integer.toHexString(sout);
                String sss1 = Integer.toHexString(last1);
                Logger.log("sss  " + sss);
                String apdu = "";
                // P1P2 is the offset as four hex digits.
                if (sss1.length() == 1) {
                    apdu = "00B0" + String.format("%04x", sout) + "0" + Integer.toHexString(last1);
                } else {
                    apdu = "00B0" + String.format("%04x", sout) + Integer.toHexString(last1);
                }
                Logger.log("apdu    " + apdu);
                byte[] datas = transceiveApdu(HexUtil.hexToBytes(apdu));
                Logger.log("getData数据返回   " + HexUtil.bytesToHex(datas));
                String out = HexUtil.bytesToHex(datas);
                if (out.contains("900000")) {
                    System.arraycopy(datas, 0, getData, num * SIZE, datas.length - 3);
                } else if (out.contains("9000")) {
                    System.arraycopy(datas, 0, getData, num * SIZE, datas.length - 2);
                } else {
                    return -13012;
                }
            } else {
                String offset;
                String offsetHex = Integer.toHexString(sout);
                if (offsetHex.length() == 1) {
                    offset = "00B0000" + offsetHex + "80";
                } else if (offsetHex.length() == 3) {
                    offset = "00B00" + offsetHex + "80";
                } else {
                    offset = "00B000" + offsetHex + "80";
                }
                Logger.log("apdu    " + offset);
                byte[] datas = transceiveApdu(HexUtil.hexToBytes(offset));
                Logger.log("apdu  " + offset + "getData数据返回   " + HexUtil.bytesToHex(datas));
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
        String arrStr = this.cardInfo + ";" + Base64.encodeToString(getData, 2);
        Logger.log("     getData   s " + arrStr);
        String arrStr1 = arrStr.substring(0, arrStr.length() / 2);
        String arrStr2 = arrStr.substring(arrStr.length() / 2);
        Logger.log("     arrStr    " + arrStr1);
        Logger.log("     arrStr2    " + arrStr2);
        String datas1 = eidSendOUT(HexUtil.toSendBytes(HexUtil.stringToHex(arrStr1)));
        String result = HexUtil.hexToString(datas1);
        Logger.log("  resultStr   " + result);
        if (TextUtils.isEmpty(result) || !result.equals("000000")) {
            if (result.equals("22003") || result.equals("20002")) {
                result = "-" + result;
            }
            Logger.log(" 错误码  resultStr  datas1 " + result);
            return Integer.parseInt(result.replaceAll("F", "-"));
        }
        String retu = eidSendOUT(HexUtil.toSendBytes(HexUtil.stringToHex(arrStr2)));
        Logger.log("     getData   retu1 " + retu);
        Logger.log(" ------------------------  电子 证照 end ------------------------- ");
        String resultStr1 = HexUtil.hexToString(retu);
        Logger.log("  resultStr1   " + resultStr1);
        if (TextUtils.isEmpty(resultStr1) || !resultStr1.equals("ffffff000c8600900021fefe")) {
            Logger.log(" 错误码  resultStr  datas2 " + resultStr1);
            String retuR2 = resultStr1.replaceAll("F", "-");
            ret = Integer.parseInt(retuR2);
        } else {
            ret = 999;
        }
        return ret;
    }

    private void notifyReadStart() {
        this.isReading = true;
        Message message = new Message();
        message.what = 10000001;
        this.handler.sendMessage(message);
    }

    final void notifyFailure(int i2) {
        try {
            this.elapsedTime = System.currentTimeMillis() - this.startTime;
            Logger.log("~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~读卡失败~~~~~~~~~~~~~~~~~~~~~~~~~~~~~    " + i2);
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
        obtainMessage.arg1 = i2;
        this.handler.sendMessage(obtainMessage);
    }

    final void failWithCode(int i2) {
        try {
            this.elapsedTime = System.currentTimeMillis() - this.startTime;
            Logger.log("~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~读卡失败~~~~~~~~~~~~~~~~~~~~~~~~~~~~~    " + i2);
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
        obtainMessage.arg1 = i2;
        this.handler.sendMessage(obtainMessage);
    }

    static void startReadThread(EIDReadCardJNI jni) {
        Logger.log("~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~读卡开始~~~~~~~~~~~~~~~~~~~~~~~~~~~~~    ");
        new Thread(new ReadCardTask(jni)).start();
    }

    static void markServerIpMissing(EIDReadCardJNI jni) {
        jni.errorCode = -13010;
    }

    static void failServerIpMissing(EIDReadCardJNI jni) {
        jni.failWithCode(-13010);
    }

    static int connectTcp(EIDReadCardJNI jni, String ip, int port) {
        return jni.tcpConnect(ip, port);
    }

    static void closeNfc(EIDReadCardJNI jni) throws IOException {
        if (jni.nfcB != null && jni.isNfc) {
            jni.nfcB.close();
        }
    }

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

    static void notifyReadSuccess(EIDReadCardJNI jni, String obj) {
        Logger.log("~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~读卡成功~~~~~~~~~~~~~~~~~~~~~~~~~~~~~    ");
        jni.elapsedTime = System.currentTimeMillis() - jni.startTime;
        Message message = new Message();
        message.what = 30000003;
        message.obj = obj;
        jni.handler.sendMessage(message);
    }

    static void clearReading(EIDReadCardJNI jni) {
        jni.isReading = false;
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    boolean isReading = false;

}
