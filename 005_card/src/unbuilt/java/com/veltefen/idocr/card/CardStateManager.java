/*
 * Keeps one TCP connection to the server named in ReadState and runs card-reading requests over
 * it. initTcp opens the socket and stores its streams in instance fields. Every send method then
 * writes through writeBytes and reads from those same streams, so initTcp must succeed first and
 * closeSocket ends the session. Replies are turned into hex text and, except for complete framed
 * replies, decoded by RequestSender.handleDidResponse. On most paths the result then goes to
 * saveTagAddress, which may record a tag that sendEncryptedCommand later splices into the card
 * identity. Most failures are caught and returned as codes.
 */
package com.veltefen.idocr.card;

import android.text.TextUtils;

import com.veltefen.jni.EIDReadCardJNI;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Arrays;

public class CardStateManager {
    /**
     * Single shared instance, created lazily by getInstance; all callers share its socket and
     * streams.
     */
    public static CardStateManager instance;
    /**
     * Set by initTcp. The send methods call setSoTimeout on it, so calling them before initTcp
     * throws a NullPointerException that their generic catch turns into an empty or -1 result.
     */
    public Socket socket;
    public OutputStream outputStream = null;// tcp接口的 socket输出流
    public InputStream inputStream = null;// tcp接口的 socket输入流

    /**
     * Double-checked creation: the outer test skips the lock once the instance exists, and the
     * inner test stops two threads that both passed the outer one from each building an instance.
     */
    public static CardStateManager getInstance() {
        if (instance == null) {
            synchronized (CardStateManager.class) {
                if (instance == null) {
                    instance = new CardStateManager();
                }
            }
        }
        return instance;
    }

    /**
     * tcp 初始化连接
     * @return 返回 0 成功； 否则 失败
     */
    public int initTcp() {
        try {
            EidLogger.log("TcpManager tcpInit  serverIP " + ReadState.serverIp + "    serverPort  " + ReadState.serverPort, EidLogger.counter);
            // A new socket replaces the field on each call; the previous one is not closed here.
            socket = new Socket();
            // Connect waits up to 3000 ms. A refused connection throws ConnectException (-20001).
            // A timeout throws SocketTimeoutException, which is neither a ConnectException nor a
            // SocketException, so it reaches the generic catch and also gives -20001.
            socket.connect(new InetSocketAddress(ReadState.serverIp, ReadState.serverPort), 3000);

            // Only a connect that returned without connecting reaches this second attempt, which
            // waits up to 2000 ms.
            if (!socket.isConnected()) {
                EidLogger.log("TcpManager  tcpInit dbgconnect ", EidLogger.counter);
                socket.connect(new InetSocketAddress(ReadState.serverIp, ReadState.serverPort), 2000);
            }

            // Every later read on this socket blocks at most 5 seconds before throwing
            // SocketTimeoutException. TCP_NODELAY sends small request packets at once instead of
            // holding them back to coalesce.
            socket.setSoTimeout(5000);
            socket.setTcpNoDelay(true);

            outputStream = socket.getOutputStream();
            inputStream = socket.getInputStream();

        } catch (ConnectException e) {
            EidLogger.log("TcpManager  tcp init ConnectException： " + e.toString(), EidLogger.logLevel);
            // ConnectException is a subclass of SocketException, so it must be caught before it to
            // report -20001 rather than -20002.
            return -20001;
        } catch (UnknownHostException e) {
            EidLogger.log("TcpManager  tcp init UnknownHostException： " + e.toString(), EidLogger.logLevel);
            return -20001;
        } catch (SocketException e) {
            EidLogger.log("TcpManager  tcp init SocketException： " + e.toString(), EidLogger.logLevel);
            return -20002;
        } catch (Exception e) {
            EidLogger.log("TcpManager  tcp init Exception： " + e.toString(), EidLogger.logLevel);
            return -20001;
        }

        // Reached only when the connect and both stream lookups succeeded.
        return 0;
    }

    /**
     * 关闭 tcp socket 连接
     */
    public void closeSocket() {
        EidLogger.log("closeTcpsocket", EidLogger.counter);

        // Each close sits in its own try, so a failure on one stream still lets the other stream
        // and the socket be closed. The fields keep their references afterwards.
        try {
            if (null != inputStream) inputStream.close();
        } catch (IOException e) {
            EidLogger.log("closeTcpsocket:" + e.getMessage(), EidLogger.logLevel);
        }

        try {
            if (null != outputStream) outputStream.close();
        } catch (IOException e) {
            EidLogger.log("closeTcpsocket:" + e.getMessage(), EidLogger.logLevel);
        }

        try {
            if (null != socket) socket.close();
        } catch (IOException e) {
            EidLogger.log("closeTcpsocket:" + e.getMessage(), EidLogger.logLevel);
        }
    }

    /**
     * 发送密文
     */
    public String sendEncryptedCommand(int mainCardtype, String errInfo) {
        // No report is sent while the transfer key type still equals ReadState.defaultKeyType.
        if (ReadState.cipherKeyType == ReadState.defaultKeyType) {
            return "";
        }
        String sendStr = "";
        String str;

        try {
            long now = System.currentTimeMillis();
            // Milliseconds since ReadState.startTime, the start of the business request; sent
            // inside the report.
            long times = now - ReadState.startTime;

            if (!TextUtils.isEmpty(ReadState.cardIdentity)) {
                if (ReadState.saveTagEnabled) {
                    if (!TextUtils.isEmpty(ReadState.tagAddress)) {
                        // With tag saving on and a tag recorded by saveTagAddress, a 40-character
                        // identity has characters 18 and 19 replaced by the tag, e.g.
                        // substring(0,18) + "A5" + substring(20). A two-character tag keeps the
                        // length at 40. The result is written back to ReadState, so later reports
                        // carry it too.
                        if (ReadState.cardIdentity.length() == 40) {
                            ReadState.cardIdentity = ReadState.cardIdentity.substring(0, 18) + ReadState.tagAddress + ReadState.cardIdentity.substring(20);
                        }
                    }

                }
            }

            // Card type 999 is reported as 0; any other value passes through unchanged.
            String packet = ReportBuilder.build(ReadState.appContext, ReadState.appId, ReadState.cardIdentity, ReadState.startTime, mainCardtype == 999 ? 0 : mainCardtype, times, errInfo, ReadState.deviceType);

            EidLogger.log("  sendSD  s11 = " + packet, EidLogger.logLevel);
            //发送密文处理

            if ("0".equals(errInfo)) {
                // For errInfo "0" or "1", the marker DBDBDDBB goes in front of the hex report and
                // both are encrypted together, so the marker ends up inside the ciphertext.
                String hexCode = StringUtils.stringToHex(packet);
                packet = "DBDBDDBB" + hexCode;
                str = EIDReadCardJNI.getInstance().encryptJNI(packet, 1, ReadState.cipherKeyType);
            } else if ("1".equals(errInfo)) {
                String hexCode = StringUtils.stringToHex(packet);
                packet = "DBDBDDBB" + hexCode;
                str = EIDReadCardJNI.getInstance().encryptJNI(packet, 1, ReadState.cipherKeyType);
            } else {
                // For any other errInfo, only the hex report is encrypted, and the marker is put
                // in clear in front of the ciphertext.
                String content = StringUtils.stringToHex(packet);
                String encrypted = EIDReadCardJNI.getInstance().encryptJNI(content, 1, ReadState.cipherKeyType);
                str = "DBDBDDBB" + encrypted;
            }


            EidLogger.log("  sendSD  str = " + str, EidLogger.logLevel);

            // The encrypted result is hex text; it is turned into bytes and written without
            // waiting for any reply.
            byte[] bsend = StringUtils.hexToBytes(str);
            writeBytes(outputStream, bsend);
        } catch (Exception ex) {
            // Failures in building, encrypting or writing are only logged.
            EidLogger.log("sendSD:" + ex.getMessage(), EidLogger.logLevel);
        }

        return sendStr;
    }

    /**
     * 通过 tcp 请求服务 DID 地址 一次请求返回
     * <p>
     * 返回 错误码  或者 字符串结果
     */
    public String sendAndReceive(byte[] sdata) {
        // A single read takes at most 1423 bytes, so a longer reply is cut to whatever arrived in
        // the first read. receiveFramedData gathers a framed reply over several reads.
        byte[] recv_buf = new byte[1423];
        String reply = "";
        int i = 0;

        EidLogger.log("    eidSendOUT   in    " + StringUtils.bytesToHex(sdata), EidLogger.logLevel);

        try {
            Arrays.fill(recv_buf, (byte) 0);

            long sendTime = System.currentTimeMillis();

            writeBytes(outputStream, sdata);

            socket.setSoTimeout(5000);

            // read returns the bytes that have arrived so far, or -1 once the server has closed. A
            // -1 makes the array allocation below throw NegativeArraySizeException, which the last
            // catch turns into an empty reply.
            i = inputStream.read(recv_buf);

            EidLogger.log(" eidSendOUT  relen   " + i + "     recv_buf  " + StringUtils.bytesToHex(recv_buf), EidLogger.logLevel);

            byte[] iret = new byte[i];

            System.arraycopy(recv_buf, 0, iret, 0, i);

            String str = StringUtils.bytesToHex(iret);

            EidLogger.log(" eidSendOUT  st 1  " + str + "   st length  " + str.length(), EidLogger.logLevel);

            // The hex reply is decoded by RequestSender. Callers such as sendBizData test this
            // decoded result for the 000000 success prefix.
            reply = RequestSender.getInstance().handleDidResponse(str);

            EidLogger.log(" eidSendOUT  st 2  " + reply, EidLogger.logLevel);
            long now = System.currentTimeMillis();
            long elapsed = now - sendTime;

            EidLogger.log("  eidSendOUT  st out  " + reply + "   relen   " + i + "   etime  " + elapsed, EidLogger.logLevel);
        } catch (SocketException ex) {
            EidLogger.logException(ex);
            // Socket errors return the hex of the text "20002". Other I/O errors, including a read
            // timeout, return the hex of "22003". sendBizData turns both back into negative codes.
            reply = StringUtils.bytesToHex("20002".getBytes());
        } catch (IOException ex) {
            EidLogger.logException(ex);
            reply = StringUtils.bytesToHex("22003".getBytes());
        } catch (Exception ex) {
            reply = "";
            EidLogger.log("eidSendOUT Exception:  " + ex.getMessage(), EidLogger.logLevel);
        }

        EidLogger.log("   st value  " + reply, EidLogger.logLevel);

        // Runs on every result, errors included.
        saveTagAddress(reply);

        return reply;
    }

    /**
     * 通过 tcp 请求服务 DID 地址 多次请求返回 处理黏包带来的读数据问题
     * <p>
     * 返回 错误码  或者 字符串结果
     */
    public String receiveFramedData(byte[] sdata) {
        byte[] recv_buf = new byte[1423];
        String st = null;
        int i = 0;

        try {
            EidLogger.log("    eidSendOUT   in    " + StringUtils.bytesToHex(sdata), EidLogger.logLevel);

            byte[] in_recv_buf = null;

            writeBytes(outputStream, sdata);

            socket.setSoTimeout(5000);

            // The frame header is 8 bytes: 5 marker bytes that read AAAAAAAEDD in hex, then a
            // 3-byte big-endian length of the data that follows.
            byte[] lengthBytes = new byte[8];
            int headerRead = 0;
            int dataLen = 0;
            int deslen = 0;
            boolean isGetData = false;

            do {
                i = inputStream.read(recv_buf);
                // The first read must hold the whole 8-byte header; a shorter first read, or end
                // of stream, leaves the loop. Once the header has been parsed, any read that isn't
                // end of stream continues the frame.
                if (i != -1 && (i >= 8 || headerRead == 1)) {
                    if (headerRead == 0) {
                        System.arraycopy(recv_buf, 0, lengthBytes, 0, 8);
                        String recv_data = StringUtils.bytesToHex(lengthBytes);
                        String data_head = recv_data.substring(0, 10).toUpperCase();
                        // A first read without the marker is not a frame. The loop stops, and the
                        // fallback below decodes those bytes as a plain reply.
                        if (data_head.contains("AAAAAAAEDD") || data_head.contains("aaaaaaaedd")) {
                            EidLogger.log("eidSendOUT data " + StringUtils.bytesToHex(recv_buf), EidLogger.logLevel);
                            isGetData = true;
                            String head_len = recv_data.substring(10);
                            // Example: the header AA AA AA AE DD 00 00 10 gives head_len 000010,
                            // fullLen 16 and dataLen 24, so 24 bytes are gathered, header
                            // included.
                            int fullLen = Integer.parseInt(head_len, 16);
                            dataLen = fullLen + 8;  //完整报文， 数据部分+8个字节帧头部分
                            EidLogger.log("dataLen,len:" + dataLen, EidLogger.logLevel);
                            in_recv_buf = new byte[dataLen];
                            headerRead = 1;
                        } else {
                            break;
                        }
                    }
                    EidLogger.log("length,relen:" + i + "deslen:" + deslen, EidLogger.logLevel);
                    // Bytes past the end of the frame are dropped, so in_recv_buf cannot overflow.
                    // The first read's header is copied too, at offset 0.
                    int copyLen = Math.min(i, dataLen - deslen);
                    System.arraycopy(recv_buf, 0, in_recv_buf, deslen, copyLen);

                    deslen += copyLen;

                    // The frame is complete: the 8 header bytes are stripped and the data is
                    // returned as hex, without going through handleDidResponse.
                    if (deslen == dataLen) {
                        byte[] iret = new byte[dataLen - 8];  //数据部分，去掉帧头8个字节
                        System.arraycopy(in_recv_buf, 8, iret, 0, iret.length);
                        String head_data = StringUtils.bytesToHex(iret);
                        st = head_data;
                        break;
                    }

                } else {
                    break;
                }
            } while (i != -1);
            // i is -1 here only when the stream ended before a frame was complete; that case
            // returns null rather than an error code.
            if (i != -1) {
                // This return skips saveTagAddress.
                if (isGetData && !TextUtils.isEmpty(st)) {
                    EidLogger.log("isGetData:" + st.length() + "data" + st, EidLogger.logLevel);
                    return st;
                } else {
                    EidLogger.log("dbg5555 eidSendOUT  relen   " + i + "     recv_buf  " + StringUtils.bytesToHex(recv_buf), EidLogger.logLevel);
                    // Fallback for a short or unmarked first read: only those bytes are decoded by
                    // handleDidResponse, as in sendAndReceive.
                    byte[] iret = new byte[i];

                    System.arraycopy(recv_buf, 0, iret, 0, i);

                    String str = StringUtils.bytesToHex(iret);

                    EidLogger.log("dbg5555 eidSendOUT  st 1  " + str + "   st length  " + str.length(), EidLogger.logLevel);

                    st = RequestSender.getInstance().handleDidResponse(str);
                }


            } else {
                return null;
            }
        } catch (SocketException ex) {
            EidLogger.log("eidSendOUT_get_data SocketException:" + ex.toString(), EidLogger.logLevel);
            // A read timeout is not a SocketException, so it falls to the last catch and gives an
            // empty result, whereas sendAndReceive reports a timeout as 22003.
            st = StringUtils.bytesToHex("20002".getBytes());
        } catch (NegativeArraySizeException ex) {
            EidLogger.log("eidSendOUT_get_data NegativeArraySizeException:" + ex.toString(), EidLogger.logLevel);
            st = StringUtils.bytesToHex("22003".getBytes());
        } catch (Exception ex) {
            EidLogger.log("eidSendOUT_get_data Exception:" + ex.toString(), EidLogger.logLevel);
            st = "";
        }

        EidLogger.log("   st value  " + st, EidLogger.logLevel);

        saveTagAddress(st);

        return st;
    }

    /**
     * Same single-read exchange as sendAndReceive, but failures come back as plain negative
     * decimal strings (-20002, -22003, -1) rather than hex. End of stream gives -1, through the
     * allocation of a negative-size array.
     */
    public String tcpSendReceive(byte[] data) {
        byte[] recv_buf = new byte[1423];

        String addrinfo = "";

        int size = 0;

        // The outer try only matters if the first log call throws; then nothing is sent and the
        // result stays empty.
        try {
            EidLogger.log("    tcpSend   in    " + StringUtils.bytesToHex(data), EidLogger.logLevel);
            try {

                Arrays.fill(recv_buf, (byte) 0);

                writeBytes(outputStream, data);

                socket.setSoTimeout(5000);

                size = inputStream.read(recv_buf);

                byte[] iret = new byte[size];

                System.arraycopy(recv_buf, 0, iret, 0, size);

                String strTem = StringUtils.bytesToHex(iret);

                addrinfo = RequestSender.getInstance().handleDidResponse(strTem);

                EidLogger.log(" eidSendOUT  st 2  " + addrinfo, EidLogger.logLevel);

                EidLogger.log("  tcpSend  st out  " + addrinfo + "   relen   " + size, EidLogger.logLevel);

            } catch (SocketException ex) {
                addrinfo = "-20002";
            } catch (IOException ex) {
                addrinfo = "-22003";
            } catch (Exception ex) {
                addrinfo = "-1";
                try {
                    EidLogger.log(" tcpSend Send OUT Exception:  " + ex.toString(), EidLogger.logLevel);
                } catch (Exception e) {
                }
            }
        } catch (Exception ex) {
            // 输入日志失败时不发送，返回空结果
        }

        saveTagAddress(addrinfo);

        return addrinfo;
    }

    /**
     * 发送业务数据
     * 返回 0 成功； 否则 错误码
     */
    public int sendBizData(String biz_name, String biz_id, String session_id, long opernum, String protocol) {
        // The request is built as hex text, field by field, then turned into bytes. The fields
        // are: a 04 byte, the mode-2 output of encryptJNI, a fixed run of F digits, the hex of the
        // three names joined, the formatted operation number, two 0 digits, the protocol version
        // and protocol, 0000, the timestamp, the device type, the device identifier and the MD5
        // fingerprint.
        StringBuilder sb = new StringBuilder();
        sb.append("04");
        sb.append((EIDReadCardJNI.getInstance().encryptJNI("", 2, ReadState.cipherKeyType)));
        sb.append("FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFF");
        sb.append(StringUtils.stringToHex(biz_name + biz_id + session_id));
        sb.append(NumberFormatter.formatLong(opernum));
        sb.append("0");
        sb.append("0");
        sb.append(ReadState.protocolVersion);
        sb.append(protocol);
        sb.append("0000");
        EidLogger.log("dbg  didtime" + ReadState.dateTimeStamp, EidLogger.logLevel);
        sb.append(ReadState.dateTimeStamp);
        // deviceType is an int and is appended in decimal, so its digits go straight into the hex
        // text.
        sb.append(ReadState.deviceType);
        // Without a device identifier, a fixed hex string is sent instead; either way a single 0
        // digit follows.
        if (TextUtils.isEmpty(ReadState.deviceIdentifier)) {
            sb.append("46464646464646464646464646464646464646460");
        } else {
            sb.append(ReadState.deviceIdentifier + "0");
        }

        sb.append(ReadState.getMd5Fingerprint());

        EidLogger.log("  dbg   sendBizData     sb    " + sb.toString(), EidLogger.logLevel);
        String resultStr = this.sendAndReceive(StringUtils.hexToBytes(sb.toString()));
        EidLogger.log("     sendBizData     sb retu   " + resultStr, EidLogger.logLevel);
        // Success means a reply that begins with 000000.
        if (TextUtils.isEmpty(resultStr) || !resultStr.startsWith("000000")) {
            // sendAndReceive gives its own failures as the hex of the code text, and nothing at all
            // when the peer closes, which counts as 22003
            if (TextUtils.isEmpty(resultStr)) {
                resultStr = "22003";
            } else if (resultStr.equals(StringUtils.bytesToHex("22003".getBytes())) || resultStr.equals(StringUtils.bytesToHex("20002".getBytes()))) {
                // Example: the hex of "22003" is turned back into the text 22003, which becomes
                // -22003 below.
                resultStr = StringUtils.hexToString(resultStr);
            }
            if (resultStr.equals("22003") || resultStr.equals("20002")) {
                resultStr = "-" + resultStr;
            }
            EidLogger.log(" 错误码  resultStr  2 " + resultStr, EidLogger.logLevel);
            // Any other reply is read as a decimal code with each F turned into a minus sign; e.g.
            // F10001 becomes -10001.
            return Integer.parseInt(resultStr.replaceAll("F", "-"));
        }
        return 0;

    }

    /**
     * When saving is enabled, takes the fourth byte of a success reply, that is hex characters 6
     * and 7, as the tag; e.g. a reply starting 000000A5 stores A5. Replies shorter than 8
     * characters or without the prefix leave the old tag in place.
     */
    public final void saveTagAddress(String content) {
        if (ReadState.saveTagEnabled && !TextUtils.isEmpty(content)) {
            if (content.length() >= 8 && (content.startsWith("000000"))) {
                ReadState.tagAddress = content.substring(6, 8);

                EidLogger.log("tag_address" + ReadState.tagAddress, EidLogger.logLevel);
            }
        }
    }

    /**
     * Writes and flushes the whole array. Null data or a missing stream does nothing. Write errors
     * are only logged, so callers learn of a failed send only through the read that follows.
     */
    public final void writeBytes(OutputStream megoutputStream, byte[] data) {
        if (data == null) {
            return;
        }
        if (megoutputStream == null) {
            return;
        }

        try {
            megoutputStream.write(data, 0, data.length);
            megoutputStream.flush();
        } catch (IOException e) {
            EidLogger.log("tcpSend sendcardtran:" + e.getMessage(), EidLogger.logLevel);
        }
    }


}
