/*
 * Measures round-trip delay to a TCP server. The worker thread opens one socket, sends a fixed
 * probe `count` times, times each two-byte reply, averages the accepted times and posts either
 * that average or a negative error code to the listener on the main thread through mHandler. All
 * state lives in static fields (socket, streams, listener, failedTime, average), so tcpInit must
 * run before sendTCP and closeTcpsocket after.
 */
package com.veltefen.idocr.sdk.util;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.veltefen.idocr.comm.HexUtils;
import com.veltefen.idocr.reader.EidLogger;
import com.veltefen.idocr.sdk.listener.OnGetDelayListener;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;

public class DelayUtil {

    /**
     * Overwritten by each getDelayTime call, so only the latest caller receives the result.
     */
    public static OnGetDelayListener mListener;

    public static Socket msocket;

    public static String mIp = "delay.example";

    public static int mPort = 9999;

    /**
     * Bound to the main looper so listener callbacks run on the UI thread; arg1 carries the
     * result, and any negative value is an error code while zero or more is a delay in
     * milliseconds.
     */
    public static Handler mHandler = new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (mListener != null){
                if (msg.arg1 < 0) {
                    mListener.onFailed(msg.arg1);
                } else {
                    mListener.onSuccess(msg.arg1);
                }
            }
        }
    };

    /**
     * 传入IP端口，获取时延
     *
     * @param IP
     * @param port
     * @param count
     * @param listener
     */
    public static void getDelayTime(final String IP, final int port, final int count, OnGetDelayListener listener) {
        // These static defaults are overwritten here, so later calls to the two-argument overload
        // also use this host and port.
        mIp = IP;
        mPort = port;
        getDelayTime(count,listener);
    }

    /**
     * 获取时延信息，count为请求次数
     *
     */
    public static void getDelayTime(final int count, OnGetDelayListener listener) {
        EidLogger.log("~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~\u65f6\u5ef6\u5f00\u59cb~~~~~~~~~~~~~~~~~~~~~~~~~~~~~");
        if (listener == null){
            Log.e("veltefen","DelayUtil\u65b9\u6cd5\u8c03\u7528\u9519\u8bef\uff0c\u53c2\u6570\u4e0d\u80fd\u4e3a\u7a7a");
            return;
        }
        mListener = listener;
        // Only 1 to 5 probes are accepted; anything else fails at once with -13011 on the calling
        // thread, not through the handler.
        if (count <= 0 || count > 5){
            mListener.onFailed(-13011);
            return;
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                long totalDelay = 0;
                // Reset per run because both fields are static and survive earlier measurements.
                average = 0;
                String ping = "48454C4C574F5244";
                byte[] SEND = HexUtils.hexToBytes(ping);
                int tcpflag = tcpInit(mIp, mPort);
                EidLogger.log("tcpflag" + tcpflag);
                if (tcpflag < 0) {
                    Message message = new Message();
                    message.arg1 = tcpflag;
                    mHandler.sendMessage(message);
                    return;
                }
                // sendTCP increments this for each probe whose reply is wrong, so it must start at
                // zero before the loop.
                failedTime = 0;
                boolean sendFailed = false;
                for (int i = 0; i < count; i++) {
                    long result = sendTCP(SEND);
                    // A negative result (-20003 timeout, -20004 other error) ends the loop and is
                    // reported; earlier delays are dropped.
                    if (result < 0) {
                        Message message = new Message();
                        message.arg1 = (int) result;
                        mHandler.sendMessage(message);
                        sendFailed = true;
                        break;
                    }
                    totalDelay += result;
                }
                // Wrong replies add 0 to the total, so the average divides only by the good
                // probes; for example, count 3 with times 40, wrong, 50 gives failedTime 1 and 90
                // / 2 = 45.
                if (!sendFailed && failedTime < count) {
                    if (failedTime != 0 && failedTime <= count) {
                        average = totalDelay / (count - failedTime);
                    } else {
                        average = totalDelay / count;
                    }
                    Message message = new Message();
                    message.arg1 = (int) average;
                    mHandler.sendMessage(message);
                    EidLogger.log("~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~\u65f6\u5ef6\u7ed3\u675f~~~~~~~~~~~~~~~~~~~~~~~~~~~~~" + "\u603b:" + totalDelay + "  -  " + "\u5e73\u5747:" + average);
                } else if (!sendFailed) {
                    // no reply was right, so there is no delay to give
                    Message message = new Message();
                    message.arg1 = -20004;
                    mHandler.sendMessage(message);
                }
                // Reached on every path except a failed tcpInit, which returns before this point.
                try {
                    closeTcpsocket();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();

    }

    public static long average;

    /**
     * Returns the elapsed milliseconds for the expected two-byte reply. It returns 0 and counts a
     * failure for any other reply, or a negative code on an exception; the timing covers both the
     * write and the blocking read.
     */
    public static long sendTCP(byte[] sendBuf) {
        long socketDelay = 0;
        byte outbuffer[] = {0, 0};
        int length = 0;
        String istring;
        try {
            long stime = System.currentTimeMillis();
            istring = "  Delay sendTCP in  " + HexUtils.bytesToHex(sendBuf);
            EidLogger.log(istring);
            sendcardtran(socketOut, sendBuf);
            msocket.setSoTimeout(5000);
            // Reads at most two bytes, so a shorter read fails the length check even if the
            // leading bytes match.
            length = socketIn.read(outbuffer);
            long etime = System.currentTimeMillis();
            if ("4F4B".equals(HexUtils.bytesToHex(outbuffer)) && length == 2) {
                socketDelay = etime - stime;
            } else {
                failedTime++;
            }
            istring = "  Delay sendTCP out  " + HexUtils.bytesToHex(outbuffer) + "   length "
                    + length + "  \u65f6\u95f4  " + socketDelay;
            EidLogger.log(istring);
            return socketDelay;
        } catch (SocketTimeoutException e1) {
            istring = "  sendTCP SocketTimeoutException   " + e1.toString();
            EidLogger.log(istring);
            return -20003;
        } catch (Exception e) {
            istring = "  sendTCP Exception   " + e.toString();
            EidLogger.log(istring);
            return -20004;
        }
    }

    /**
     * Does nothing when the data or the stream is null, so no error is raised in that case.
     */
    public static void sendcardtran(OutputStream socketOut, byte[] data)
            throws IOException {
        if ((data != null) && (socketOut != null)) {
            socketOut.write(data, 0, data.length);
            socketOut.flush();
        }
    }

    public static OutputStream socketOut = null;

    public static InputStream socketIn = null;


    /**
     * Returns 0 once the streams are stored in the static fields that sendTCP uses, -20003 on a
     * connect or read timeout, and -20004 on any other exception.
     */
    public static int tcpInit(String ip, int port) {
        try {
            msocket = new Socket();
            msocket.connect(new InetSocketAddress(ip, port), 3000);
            if (!msocket.isConnected()) {
                msocket.connect(new InetSocketAddress(ip, port), 2000);
            }
            msocket.setSoTimeout(5000);
            // Disables Nagle buffering so each small probe is sent at once and the measured time
            // is not inflated by batching.
            msocket.setTcpNoDelay(true);
            socketOut = msocket.getOutputStream();
            socketIn = msocket.getInputStream();
            return 0;
        } catch (SocketTimeoutException e1) {
            String istring = "  tcpInit SocketTimeoutException   " + e1.toString();
            EidLogger.log(istring);
            return -20003;
        } catch (Exception e) {
            String istring = "  tcpInit Exception   " + e.toString();
            EidLogger.log(istring);
            return -20004;
        }
    }

    /**
     * Counts probes in the current run that were answered with an unexpected reply.
     */
    public static int failedTime = 0;

    /**
     * Closes the input stream, then the output stream, then the socket, skipping any that are
     * null; an IOException from an earlier close skips the later ones and goes to the caller.
     */
    public static void closeTcpsocket() throws IOException {
        EidLogger.log("closeTcpsocket");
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
}
