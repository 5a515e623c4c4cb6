/*
 * Runs one ID-card read over NFC-B, with a TCP server in the loop, and reports the outcome to the
 * caller's Handler as message codes. The constructor checks its settings and stores any failure in
 * lastError, which later blocks reads. readCardWithTag connects the card and posts readCardWhat to
 * a main-looper handler. ReadCardTask then opens a socket with connectTcp, runs the native
 * readCardJNI and closes the socket, ending in onReadSuccess or reportReadFailed. The class
 * exposes eidApdu (card APDU exchange) and eidSendOUT (socket exchange) for that read, and both
 * report results through reportResult.
 */
package com.veltefen.jni;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.NfcB;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.veltefen.idocr.util.CommonUtil;
import com.veltefen.idocr.util.LogUtil;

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

    /** NFC读卡模式标志 */
    public static int readerFlags;

    /**
     * Set by enableReader, even when the values are null, so disableReader can later turn reader
     * mode off for the same activity.
     */
    private NfcAdapter nfcAdapter;
    private Activity activity;

    /**
     * A single reused receive area, so one eidSendOUT reply can be at most 1423 bytes; it is
     * zeroed before each read.
     */
    private byte[] receiveBuffer = new byte[1423];
    /**
     * The card connection for the current read. readCardWithTag refuses a new tag while it is
     * still connected.
     */
    NfcB nfcConnection = null;

    private Context context;
    Handler handler;
    String serverIp;
    String certificateId;
    String deviceImei;
    String cardData;
    int readFlags;
    String requestId;
    int serverPort;
    Socket socket;
    OutputStream socketOutput = null;
    InputStream socketInput = null;
    private int counter = 0;
    private byte[] sixByteBuffer = new byte[6];
    private int readyFlag = 1;
    private int busyFlag = 0;
    private boolean connectEnabled = true;
    private boolean autoRetry = true;
    long startTime;
    long readStartTime;
    long elapsedTime;
    int extraFlag = 0;
    private int retryFlag = 1;
    int maxReadAttempts = 1;
    int readAttempts = 0;
    private final int readCardWhat = 200;
    private final int hostResolvedWhat = 2001;
    private final int sendTimeout = 6000;
    /**
     * Any negative value left by the constructor makes readCardWithTag report it again instead of
     * reading.
     */
    int lastError = 0;

    /**
     * Built on the main looper, so work posted as readCardWhat starts on the UI thread, not on the
     * NFC callback thread.
     */
    final Handler mainHandler = new ReadCardHandler(this, Looper.getMainLooper());

    static{
        // The native library must load before readCardJNI is called; if it cannot be found, the
        // class fails to initialise.
        System.loadLibrary("eidjni");
        // Polls every NFC technology, although readCardWithTag accepts only tags that list NfcB.
        readerFlags = NfcAdapter.FLAG_READER_NFC_A | NfcAdapter.FLAG_READER_NFC_B | NfcAdapter.FLAG_READER_NFC_F
                | NfcAdapter.FLAG_READER_NFC_V | NfcAdapter.FLAG_READER_NFC_BARCODE;
    }

    /**
     * ReadCardTask treats a positive return as success and zero or negative as a failure code.
     */
    public native int readCardJNI(String certificateId, String deviceImei, String requestId, int flags, long elapsedTime, int number, int readerFlag);

    /*****************
     * 写接口
     *****************/
    public String eidApdu(final byte[] apdu) {

        // Returns the card's reply as text from CommonUtil.bytesToHex. If the card exchange fails,
        // transceive yields ten zero bytes, so the caller gets their hex, not an empty string.
        // Only an exception here, for example from a null apdu, returns "".
        String mstr="";
        try {

            LogUtil.log("    eidApdu  \u8f93\u5165     "+ CommonUtil.bytesToHex(apdu)+"     "+nfcConnection);
            byte[] reply = transceive(apdu);

            LogUtil.log("    eidApdu  \u8f93\u51fa     "+ CommonUtil.bytesToHex(reply));
            mstr = CommonUtil.bytesToHex(reply);

        } catch (Exception e) {
            LogUtil.log("    apdu   Exception :    "+ e.toString());
        }

        return mstr;
    }



    /*****************
     * 收发接口
     *****************/
    public String eidSendOUT(final byte[] data) {
        // Sends one request on the open socket and waits for one read of reply bytes. Errors come
        // back in-band as hex strings, not as exceptions.
        String reply="";
        try {
            LogUtil.log("    eidSendOUT   in    "+ CommonUtil.bytesToHex(data));
            int readLength = 0;
            try {
                // Zeroed so bytes left over from a longer earlier reply cannot be mistaken for
                // part of this one.
                Arrays.fill(receiveBuffer, (byte) 0);
                long sendStart = System.currentTimeMillis();

                // A write failure is only printed, so the method still goes on to wait for a
                // reply.
                if (data != null && socketOutput != null) {
                    try {
                        socketOutput.write(data,0,data.length);
                        socketOutput.flush();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                // Each read waits at most 5 seconds. A timeout raises SocketTimeoutException,
                // which is an IOException and not a SocketException, so it lands in the second
                // catch.
                socket. setSoTimeout(5000);

                // At end of stream this returns -1, and new byte[-1] then throws; the general
                // catch turns that into "".
                readLength = socketInput.read(receiveBuffer);

                byte[] received = new byte[readLength];
                System. arraycopy( receiveBuffer,0,received,0,readLength);

                reply= CommonUtil.bytesToHex(received);
                long elapsed =System.currentTimeMillis()-sendStart;
                LogUtil.log("  eidSendOUT  st out  " +reply+"   relen   "+readLength+ "   etime  "+elapsed);

            } catch (SocketException se) {
                // Socket-level failures return the hex of the text "20002", and other I/O errors,
                // including the read timeout, return the hex of "22003".
                reply = CommonUtil.bytesToHex("20002".getBytes());
            } catch (IOException ioe) {
                reply=CommonUtil.bytesToHex("22003".getBytes());
            }catch (Exception ioe) {
                reply = "";
                LogUtil.log("  Send OUT Exception:  " +ioe.toString());
            }
        } catch (Exception e) {
        }
        LogUtil.log("   st value  "+reply);
        return reply;
    }

    /**
     * Null context or handler is thrown at once, since failures cannot be reported without them.
     * Other bad settings set lastError, post a failure and return early, which leaves the object
     * unusable.
     */
    public EIDReadCardJNI(Context context, Handler mainActivityHandler, String serverIp, int serverPort, String certificateId, int maxReadAttempts) {

        if (context == null) {
            // sneakyThrow lets a checked Exception carrying the code leave the constructor without
            // a throws clause.
            throw sneakyThrow(new Exception("-53007"));
        }

        if (mainActivityHandler == null) {
            throw sneakyThrow(new Exception("-53008"));
        }

        this.context = context;
        this.handler = mainActivityHandler;

        // "".endsWith(x) is true only when x is empty, so this is an empty-string check.
        if(serverIp == null || "".endsWith(serverIp)){
            lastError = -53009;
            onReadFailed(lastError);
            return;
        }

        if(serverPort<=0 || serverPort>65535){
            lastError = -53010;
            onReadFailed(lastError);
            return;
        }

        if(certificateId == null || "".endsWith(certificateId)){
            lastError = -13001;
            onReadFailed(lastError);
            return;
        }

        // The certificate id must be exactly 7 characters; for example, "ABC1234" passes and
        // "ABC123" gives -13003.
        if (certificateId.length() != 7) {
            lastError = -13003;
            onReadFailed(lastError);
            return;
        }

        if (maxReadAttempts <= 0) {
            lastError = -53012;
            onReadFailed(lastError);
            return;
        }

        // A hostname leaves this.serverIp unset here, so readCardWithTag answers -13010 while it
        // is still empty.
        lastError = 0;
        // 已是IP地址则直接使用，否则异步解析主机名
        if (CommonUtil.isIpAddress(serverIp))
            this.serverIp = serverIp;
        else {
            HostResolveThread hostResolveThread = new HostResolveThread(this, serverIp);
            hostResolveThread.start();
        }
        LogUtil.log("     mip    "+this.serverIp);
        this.certificateId = certificateId;
        // 将端口号存储
        this.serverPort = serverPort;
        this.readyFlag = 1;
        this.busyFlag = 0;
        this.maxReadAttempts = maxReadAttempts;
    }

    /**
     * Checks run in a fixed order: server address, stored constructor error, a read already in
     * progress, then the tag itself. Only then is the start message posted and the card connected.
     */
    public final void readCardWithTag(Tag reqTag){
        try {

            if(TextUtils.isEmpty(this.serverIp)){
                onReadFailed(-13010);
                return;
            }

            if (lastError < 0) {
                if (handler == null)
                    return;
                onReadFailed(lastError);
                return;
            }

            // A second tag during an active read is ignored, with no message, so one read cannot
            // overlap another.
            if (this.nfcConnection != null && this.nfcConnection.isConnected()) {
                LogUtil.log("\u91cd\u590d\u8bfb\u5361");
                return;
            }


            if (reqTag == null) {
                onReadFailed(-53006);
                return;
            }

            Message startMessage = new Message();
            // Tells the caller a read has begun before the card is connected; a later connect
            // failure still ends in a 90000009 message.
            startMessage.what = 10000001;
            handler.sendMessage(startMessage);
            boolean isNfcB = false;
            //判断Tag 卡类型是否是NFC-B 卡类型
            LogUtil.log("   EIDReadCardJNI   NfcReadCard 2 ");

            // Scans the whole tech list; for example, a tag listing NfcA and NfcB qualifies, while
            // one with only IsoDep and NfcA gets -93002.
            for (int i = 0; i < reqTag.getTechList().length; i++) {
                if ((reqTag.getTechList()[i]).equals(NfcB.class.getName())) {
                    isNfcB = true;
                }
            }

            if (isNfcB) {
                startTime = System.currentTimeMillis();
                // startTime is taken before connect, so the elapsed time in failure reports
                // includes connection time.
                nfcConnection = NfcB.get(reqTag);
                nfcConnection.connect();
                deviceImei = CommonUtil.getImei(context);
                requestId = CommonUtil.getRequestId(context);
                readFlags = 128;
                LogUtil.log("    NfcReadCard  mreqid  "+readFlags);
                // Deviceimei and requestId must be set before this post, because the native read
                // receives them from these fields.
                mainHandler.sendEmptyMessage(readCardWhat);
            } else {
                onReadFailed(-93002);
            }
        } catch (Exception e) {
            // Any exception, for example a failed connect, is reported as -53002.
            onReadFailed(-53002);
        }
    }

    final public void enableReader(NfcAdapter nfcAdapter, Activity activity){

        this.nfcAdapter = nfcAdapter;
        this.activity = activity;

        if(nfcAdapter==null){
            onReadFailed(-53012);
            return;
        }
        if(activity==null){
            onReadFailed(-53013);
            return;
        }

        Bundle options = new Bundle();
        // A presence check every 300 ms lets the platform notice quickly that the card has been
        // removed.
        options.putInt(NfcAdapter.EXTRA_READER_PRESENCE_CHECK_DELAY, 300);

        if(this.nfcAdapter!= null){

            this.nfcAdapter.enableReaderMode(activity, new CardReaderCallback(this), readerFlags, options);
        }
    }

    final public void disableReader(){
        if(nfcAdapter!=null){
            nfcAdapter.disableReaderMode(activity);
        }
    }

    /**
     * Opens a new socket and stores its streams for eidSendOUT. Returns 0 on success, -20002 for a
     * SocketException, and -20001 for refused or unresolved hosts and anything else.
     */
    int connectTcp(String ip, int iPort)  {
        try {
            LogUtil.log(" tcpInit  serverIP "+ip+"    serverPort  "+iPort);
            socket = new Socket();
            // A 3-second connect timeout raises SocketTimeoutException, which falls through to the
            // last catch and gives -20001.
            socket.connect(new InetSocketAddress(ip, iPort), 3000);
            if (!socket.isConnected())
                socket.connect(new InetSocketAddress(ip, iPort), 2000);
            socket.setSoTimeout(5000);
            socket.setTcpNoDelay( true);
            socketOutput = socket.getOutputStream();
            socketInput= socket.getInputStream();
            return  0;
        }
        catch (ConnectException ce) {
            return   -20001;
        } catch (UnknownHostException uhe) {
            return   -20001;
        } catch (SocketException se) {
            return    -20002;
        }catch (Exception e) {
            LogUtil.log("  tcp init Exception\uff1a "+e.toString());
            return  -20001;
        }
    }

    private byte[] transceive(final byte[] cmd) {

        try {
            return nfcConnection.transceive(cmd);

        } catch (Exception e) {
            e.printStackTrace();
        }
        // On failure the caller gets ten zero bytes instead of an exception.
        byte[] emptyReply = new byte[10];
        Arrays.fill(emptyReply,(byte) 0);
        return emptyReply;
    }

    /**
     * Records the elapsed time, closes or drops the card connection, then always posts 90000009
     * with the code in arg1. If no card was connected, the exception is swallowed so the message
     * still goes out.
     */
    void onReadFailed(int i) {
        /*
         * 读卡失败，记录耗时并断开卡片连接
         * */

        try{
            elapsedTime = System.currentTimeMillis() - this.startTime;
            LogUtil.log("~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~\u8bfb\u5361\u5931\u8d25~~~~~~~~~~~~~~~~~~~~~~~~~~~~~    "+i);
            if(nfcConnection.isConnected())      nfcConnection.close();
            else {
                if(nfcConnection != null)
                    nfcConnection =null;
            }

        }catch (Exception ex){
        }

        Message msg = new Message();
        msg.what = 90000009;
        msg.arg1 = i;
        handler.sendMessage(msg);
    }

    /** 读卡失败，并上传日志信息 */
    void reportReadFailed(int code) {
        // Same as onReadFailed, but it also sends a result report carrying the code.
        try{
            elapsedTime = System.currentTimeMillis() - this.startTime;
            LogUtil.log("~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~\u8bfb\u5361\u5931\u8d25~~~~~~~~~~~~~~~~~~~~~~~~~~~~~    "+code);
            if(nfcConnection.isConnected())      nfcConnection.close();
            else {
                if(nfcConnection != null)
                    nfcConnection =null;
            }
            reportResult(code);
        }catch (Exception ex){
        }

        Message msg = new Message();
        msg.what = 90000009;
        msg.arg1 = code;
        handler.sendMessage(msg);
    }

    /**
     * Throws IOException if close fails; ReadCardTask depends on this to report -54003.
     */
    void closeNfc() throws IOException {
        if (nfcConnection != null) {
            nfcConnection.close();
        }
    }

    /**
     * Closes the streams before the socket. The fields are not cleared, so a later eidSendOUT
     * would use closed streams.
     */
    void closeTcpSocket() throws IOException {
        LogUtil.log("closeTcpsocket");
        if (socketInput != null) {
            socketInput.close();
        }
        if (socketOutput != null) {
            socketOutput.close();
        }
        if (socket != null) {
            socket.close();
        }
    }

    /**
     * Posts 30000003 with the result as obj first, then reports code 0; a reporting error cannot
     * cancel the success message.
     */
    void onReadSuccess(String result) {
        LogUtil.log("~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~\u8bfb\u5361\u6210\u529f~~~~~~~~~~~~~~~~~~~~~~~~~~~~~    ");
        elapsedTime = System.currentTimeMillis() - startTime;
        Message message = new Message();
        message.what = 30000003;
        message.obj = result;
        handler.sendMessage(message);
        try {
            reportResult(0);
        } catch (Exception e) {
        }
    }

    /********************上传读卡日志信息******************/

    final void reportResult(int result)   {

        // Copies the fields into locals so the string reflects this moment. The result is a
        // JSON-like text with single-quoted values, handed to a RequestLogThread. Any exception,
        // for example from a telephony query without permission, means no report is sent.
        try{

            Context context = this.context;
            String certificateId = this.certificateId;
            String requestId = this.requestId;
            String jcardtype ="0";
            long startTime = this.startTime;
            long elapsedTime = this.elapsedTime;
            StringBuilder builder = new StringBuilder();
            builder.append("{carrierOperator:'" + getOperatorInfo((TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE)) + "'");
            builder.append(",netWorkType:'" + getNetWorkType((ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE)) + "'");
            builder.append(",sysVersion:'" + Build.VERSION.RELEASE + "'");
            builder.append(",tProduct:'" + Build.BRAND + "'");
            builder.append(",mobile:'" + ((TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE)).getLine1Number() + "'");
            builder.append(",cIdInfo:'" + certificateId + "'");
            builder.append(",tNum:'" + Build.MODEL + "'");
            builder.append(",sysInfo:'Android'");
            builder.append(",tld:'" + ((TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId() + "'");
            builder.append(",reqId:'" + requestId + "'");
            builder.append(",documentType:'" + jcardtype + "'");
            builder.append(",rCardTime:'" + startTime + "'");
            builder.append(",rCardState:'" + result + "'");
            builder.append(",rCardTimeLong:'" + elapsedTime + "'}");

            String reqJsonStr = builder.toString();
            RequestLogThread requestLogThread = new RequestLogThread(this, reqJsonStr);
            requestLogThread.start();

        }catch (Exception ie){
        }
    }

     /*
     * 获取运营商信息
     */
     String getOperatorInfo(TelephonyManager telephonyManager) {
        // Reads MCC+MNC, such as "46001" (country 460, network 01), and maps it to a display name.
        // Unknown codes get an "other" label, and a null operator gives null.
        String providersName = null;
        String simOperator = telephonyManager.getSimOperator();
        //前面3位460是国家，紧接着后面2位00 中国移动，01中国联通，03中国电信
        if (simOperator != null) {
            if (simOperator.equals("46000") || simOperator.equals("46002")) {
                providersName = "中国移动";
            } else if (simOperator.equals("46001")) {
                providersName = "中国联通";
            } else if (simOperator.equals("46003")) {
                providersName = "中国电信";
            } else {
                providersName = "其他";
            }
        }
        return providersName;
    }

    /*
     *获取网络类型，wifi，2G,3G,4G
     *
     */
    private 	String getNetWorkType(ConnectivityManager connectManager) {
        // Returns "WIFI", a generation label, the raw mobile subtype name, or "" when there is no
        // connected network.
        String type = "";
        NetworkInfo activeNetInfo = connectManager.getActiveNetworkInfo();
        if (activeNetInfo != null&&activeNetInfo.isConnected()) {
            if (activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                type = "WIFI";
                Log.d("logger", "Network Type : " + type);
            } else {
                if (activeNetInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                    type = activeNetInfo.getSubtypeName();
                    Log.e("logger", "Network getSubtypeName : " + type);
                    // For example, NETWORK_TYPE_LTE maps to "4G" and NETWORK_TYPE_UMTS to "3G".
                    switch (activeNetInfo.getSubtype()) {
                        //如果是2g类型
                        case TelephonyManager.NETWORK_TYPE_GPRS:
                        case TelephonyManager.NETWORK_TYPE_CDMA:
                        case TelephonyManager.NETWORK_TYPE_EDGE:
                        case TelephonyManager.NETWORK_TYPE_1xRTT:
                        case TelephonyManager.NETWORK_TYPE_IDEN:
                            type = "2G";
                            break;
                        //如果是3g类型
                        case TelephonyManager.NETWORK_TYPE_EVDO_0:
                        case TelephonyManager.NETWORK_TYPE_EVDO_A:
                        case TelephonyManager.NETWORK_TYPE_HSDPA:
                        case TelephonyManager.NETWORK_TYPE_EVDO_B:
                        case TelephonyManager.NETWORK_TYPE_HSPAP:
                        case TelephonyManager.NETWORK_TYPE_UMTS:
                        case TelephonyManager.NETWORK_TYPE_EHRPD:
                        case TelephonyManager.NETWORK_TYPE_HSUPA:
                        case TelephonyManager.NETWORK_TYPE_HSPA:
                            type = "3G";
                            break;
                        //如果是4g类型
                        case TelephonyManager.NETWORK_TYPE_LTE:
                            type = "4G";
                            break;
                        // An unlisted subtype keeps the name from getSubtypeName. Only the three
                        // named 3G standards are turned into "3G".
                        default:
                            // 中国移动 联通 电信 三种3G制式
                            if (type.equalsIgnoreCase("TD-SCDMA") || type.equalsIgnoreCase("WCDMA") || type.equalsIgnoreCase("CDMA2000")) {
                                type = "3G";
                            }
                    }
                    Log.e("logger","Network getSubtype : " + activeNetInfo.getSubtype());
                }
                Log.e("logger", "Network Type : " + type);
            }
        } else {
            Log.e("logger", "Network Type : " + type);
        }
        return type;
    }

    // 以未声明的受检异常形式抛出
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Erasure makes the cast unchecked. Callers infer T as RuntimeException, so a checked
        // exception passes without being declared.
        throw (T) thrown;
    }

}
