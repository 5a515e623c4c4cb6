/*
 * Measures network delay to a fixed host and reports the result in milliseconds to an Android
 * Handler. getDelayTime checks the round count, then on a new thread calls tcpInit, runs sendTCP
 * once per round and calls closeTcpsocket. tcpInit stores the socket and its streams in static
 * fields that the other two methods use, so it must run first and closeTcpsocket must run last.
 * Every result or negative error code reaches the Handler as a message whose what is
 * READ_CARD_DELAY and whose arg1 holds the value. sendHttpData separately times one POST request
 * and returns the elapsed milliseconds or an error code.
 */
package com.veltefen.idocr.util;

import android.os.Handler;
import android.os.Message;

import com.veltefen.idocr.comm.HexUtils;
import com.veltefen.reader.Logger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.URL;

/**
 * 时延业务
 * socket连接保持-获取时延值
 * 直接获取时延值
 */

public class DelayUtil {

    //TCP保存长连接的模式需要用到的成员变量
    public static Socket msocket = null;
    /**
     * Set by tcpInit, used by sendTCP and closed by closeTcpsocket; being static, they are shared
     * by every caller.
     */
    public static OutputStream socketOut = null;
    public static InputStream socketIn = null;
    /**
     * Mean delay of the last run in milliseconds; reset to 0 when each run starts.
     */
    public static long average = 0;

    public Handler mhan;
    /**
     * Code set as what on every message getDelayTime sends, whether it carries a delay or an error
     * code.
     */
    public static final int READ_CARD_DELAY = 40000004;

    //TCP返回结果不正确的次数
    public static int failedTime = 0;
    /**
     * Host and port that getDelayTime connects to; sendHttpData builds its own URL and does not
     * read these.
     */
    public static String ip = "delay-test.example";
    public static int port = 9999;

    //参数(Handler, 测试次数)
    public static void getDelayTime(final Handler handler, final int num) {
        Logger.log("~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~时延开始~~~~~~~~~~~~~~~~~~~~~~~~~~~~~");

        // A count outside 1 to 5 is answered at once with -13011 and opens no socket.
        if (num > 0 && num <= 5) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Sum of the round times; set to -1 once an error has been reported, so the
                    // branches after the loop send nothing more.
                    long time = 0;
                    average = 0;
                    byte[] send = HexUtils.hexToBytes("48454C4C574F5244");
                    //建立TCP长连接
                    int initcode = tcpInit(ip, port, handler);
                    //链接正常
                    if (initcode >= 0) {
                        // failedTime is static and keeps its value between runs, so it is cleared
                        // here before sendTCP counts mismatched replies.
                        failedTime = 0;
                        for (int i = 0; i < num; i++) {
                            // A mismatched reply returns 0 and adds nothing to time; a timeout or
                            // other error returns a negative code and ends the loop.
                            long atime = sendTCP(send);
                            if (atime >= 0) {
                                time += atime;
                            } else {
                                Message m = new Message();
                                m.what = READ_CARD_DELAY;
                                // arg1 is -20003 for a read timeout or -20004 for any other error.
                                m.arg1 = (int) (atime);
                                handler.sendMessage(m);
                                time = -1;
                                break;
                            }
                        }
                        // failedTime below num means at least one round got the expected reply.
                        if (time >= 0 && failedTime < num) {
                            // Mismatched rounds are left out of the divisor: with num 4, one
                            // mismatch and rounds of 30, 40 and 50 ms, time is 120 and average is
                            // 120 / 3 = 40.
                            if (failedTime != 0 && failedTime <= num) {
                                //除以TCP返回正确的次数
                                average = time / (num - failedTime);
                            } else {
                                // All rounds matched: with num 3 and time 100, integer division
                                // gives 33.
                                average = time / num;
                            }
                            Message m = new Message();
                            m.what = READ_CARD_DELAY;
                            m.arg1 = (int) (average);
                            handler.sendMessage(m);
                            Logger.log("~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~时延结束~~~~~~~~~~~~~~~~~~~~~~~~~~~~~" + "总:" + time + "  -  平均:" + average);
                        } else if (time >= 0) {
                            //TCP返回结果全部不正确
                            Message m = new Message();
                            m.what = READ_CARD_DELAY;
                            // Sent when every round got a mismatched reply.
                            m.arg1 = -20004;
                            handler.sendMessage(m);
                        }
                    } else {
                        Message m = new Message();
                        m.what = READ_CARD_DELAY;
                        // initcode is -20003 or -20004 as returned by tcpInit.
                        m.arg1 = initcode;
                        handler.sendMessage(m);
                        return;
                    }
                    //TCP关闭此次连接
                    try {
                        // Reached after all rounds finish or after a failed round breaks the loop.
                        closeTcpsocket();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        } else {
            //参数有误
            Message m = new Message();
            m.what = READ_CARD_DELAY;
            m.arg1 = -13011;
            handler.sendMessage(m);
        }
    }

    /**
     * Times one round, from just before the write to just after the reply is read. It returns the
     * milliseconds for a 2-byte reply matching the expected hex, 0 for any other reply (and
     * increments failedTime), -20003 when the 5 s read times out, and -20004 for other errors,
     * such as a null socket when tcpInit has not succeeded.
     */
    public static long sendTCP(byte[] send) {

        long time = 0;

        byte[] back = new byte[2];
        try {
            long stime = System.currentTimeMillis();
            Logger.log("  Delay sendTCP in  " + HexUtils.bytesToHex(send));
            sendcardtran(socketOut, send);
            int length;
            msocket.setSoTimeout(5000);
            // One read may return fewer than 2 bytes, or -1 at end of stream; the length check
            // then treats the reply as a mismatch.
            length = socketIn.read(back, 0, back.length);
            if ("4F4B".equals(HexUtils.bytesToHex(back)) && length == 2) {
                long etime = System.currentTimeMillis();
                time = etime - stime;
            } else {
                failedTime++;
            }
            Logger.log("  Delay sendTCP out  " + HexUtils.bytesToHex(back) + "   length " + length + "  时间  " + time);
        } catch (SocketTimeoutException e) {
            Logger.log("  sendTCP SocketTimeoutException   " + e.toString());
            return -20003;
        } catch (Exception e) {
            Logger.log("  sendTCP Exception   " + e.toString());
            return -20004;
        }
        return time;
    }

    /**
     * Writes nothing when either argument is null; the flush sends the payload at once so the
     * timing includes no buffering.
     */
    public static void sendcardtran(OutputStream socketOut, byte[] send) throws IOException {
        if (send != null && socketOut != null) {
            socketOut.write(send, 0, send.length);
            socketOut.flush();
        }
    }

    /*need to run on child thread
     *initial the tcp connection
     *Return:
    1.success, return 0
    2.connection timeout, return -20003
    3.other exception, return -20004
     */
    public static int tcpInit(String ip, int port, Handler handler) {

        try {
            // Connects with a 3 s timeout and replaces the shared socket and stream fields; a
            // timeout gives -20003 and any other failure gives -20004.
            msocket = new Socket();
            msocket.connect(new InetSocketAddress(ip, port), 3000);
            if (!msocket.isConnected()) {
                msocket.connect(new InetSocketAddress(ip, port), 2000);
            }
            msocket.setSoTimeout(5000);
            // Small writes go out at once instead of being held back, which would add to the
            // measured delay.
            msocket.setTcpNoDelay(true);
            socketOut = msocket.getOutputStream();
            socketIn = msocket.getInputStream();
        } catch (SocketTimeoutException e) {
            Logger.log("  tcpInit SocketTimeoutException   " + e.toString());
            return -20003;
        } catch (Exception e) {
            Logger.log("  tcpInit Exception   " + e.toString());
            return -20004;
        }
        return 0;
    }

    /**
     * Closes the input stream, the output stream and the socket in that order, skipping any that
     * are null; the fields keep their references.
     */
    public static void closeTcpsocket() throws IOException {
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
     * Returns the milliseconds from just before the request body is sent to after the whole
     * response has been read. The response text is collected but not used, and only a 3 s connect
     * timeout is set.
     */
    public static long sendHttpData() {
        HttpURLConnection con = null;
        PrintWriter out = null;
        // 读取请求结果
        BufferedReader in = null;
        StringBuffer result = new StringBuffer();


        try {
            String url = "http://" + "delay-test.example" + ":9999/idocr-httptest/process/testInfo.do";
            URL address = new URL(url);

            con = (HttpURLConnection) address.openConnection();

            // 发送POST请求必须设置如下两行
            con.setRequestMethod("POST");
            con.setDoOutput(true);

            con.setRequestProperty("User-Agent", "directclient");
            con.setRequestProperty("Connection", "close");
            con.setConnectTimeout(3000);

            // Taken before getOutputStream, which opens the connection, so connect time is part of
            // the result.
            long stime = System.currentTimeMillis();
            Logger.log("~~~~~~~~~~~~    Delay    stime      " + stime);

            // 获取URLConnection对象对应的输出流
            out = new PrintWriter(new OutputStreamWriter(con.getOutputStream()));
            String data = "12345678900987654321";

            // 发送请求参数
            out.println(data);

            // 关闭输出流
            out.close();

            // 定义BufferedReader输入流来读取URL的响应
            in = new BufferedReader(new InputStreamReader(con.getInputStream()));
            String line = null;

            // The whole body is read so that the time covers the complete response and not only
            // its headers.
            while ((line = in.readLine()) != null) {
                result.append(line);
            }
            in.close();

            long etime = System.currentTimeMillis();
            long time = etime - stime;
            Logger.log(" ~~~~~~~~~~~~~   Delay    etime      " + time);
            con.disconnect();
            return time;
        } catch (SocketTimeoutException e) {
            Logger.log("  ConnectTimeoutException   " + e.toString());
            return -20003;
        } catch (Exception e) {
            Logger.log("  Exception   " + e.toString());
            return -20004;
        } finally {
            // This runs after the return in the try as well, releasing the connection and the
            // streams whether or not the request succeeded.
            if (con != null) {
                con.disconnect();
            }
            if (out != null) {
                out.close();
            }
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    // ignore
                }
            }
        }
    }
}
