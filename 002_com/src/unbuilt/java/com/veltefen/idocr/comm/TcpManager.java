/*
 * Holds one TCP connection to the configured server in a singleton and speaks the SDK packet
 * protocol over it. connect must succeed first, because the other methods use the socket and
 * streams it sets up; close releases them. sendRequest builds a packet from SdkConfig state,
 * encrypts it through the JNI layer on the current channel and writes it. sendAndReceive and
 * sendAndParse write a request, gather the reply and decrypt it. sendBizData builds a business
 * packet, sends it through sendAndReceive and maps the answer to an integer code. Errors are
 * logged and turned into codes or empty results rather than thrown.
 */
package com.veltefen.idocr.comm;

import android.text.TextUtils;

import com.veltefen.jni.EIDReadCardJNI;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Arrays;

/**
 * Thin wrapper around a raw TCP socket: connect, send/receive bytes,
 * and build/decode SDK-specific packets.
 */
public class TcpManager {

    public static TcpManager instance;
    public Socket socket;
    /**
     * The streams stay null until connect succeeds, so writeBytes and writeToStream silently skip
     * any write made before that.
     */
    public OutputStream outputStream = null;
    public InputStream inputStream = null;

    public static TcpManager getInstance() {
        if (instance == null) {
            synchronized (TcpManager.class) {
                if (instance == null) {
                    instance = new TcpManager();
                }
            }
        }
        return instance;
    }

    /**
     * Open the socket connection to the configured server with a 3s timeout.
     *
     * @return 0 on success, -20001 on connect failure, -22003 on socket error
     */
    public int connect() {
        try {
            LogUtil.log("TcpManager tcpInit  serverIP " + SdkConfig.serverIp + "    serverPort  " + SdkConfig.serverPort, LogUtil.levelInfo);

            socket = new Socket();
            SocketAddress address = new InetSocketAddress(SdkConfig.serverIp, SdkConfig.serverPort);
            // Three-second connect timeout. A timeout raises SocketTimeoutException, which is not
            // a SocketException, so it reaches the generic branch and returns -22003.
            socket.connect(address, 3000);

            if (!socket.isConnected()) {
                // 再次建立连接
                LogUtil.log("TcpManager  tcpInit timoconnect ", LogUtil.levelInfo);

                socket.connect(address, 2000);
            }

            // Later reads block at most five seconds before throwing SocketTimeoutException.
            socket.setSoTimeout(5000);
            // Disables Nagle batching so small packets go out at once.
            socket.setTcpNoDelay(true);
            outputStream = socket.getOutputStream();
            inputStream = socket.getInputStream();


            return 0;
        } catch (ConnectException e) {// 此类是Socket类方法connect抛出的异常，用于表示Socket尝试连接到远程地址和端口时被拒绝的错误
            LogUtil.log("TcpManager  tcp init ConnectException： " + e.toString(), LogUtil.levelDebug);

            // A refused connection and an unresolvable host share -20001; other socket errors give
            // -22003.
            return -20001;
        } catch (UnknownHostException e) {// 此類是InetAddress類中getByName方法拋出的異常，用于表示无法确定主机的IP地址的异常
            LogUtil.log("TcpManager  tcp init UnknownHostException： " + e.toString(), LogUtil.levelDebug);

            return -20001;
        } catch (SocketException e) {
            LogUtil.log("TcpManager  tcp init SocketException： " + e.toString(), LogUtil.levelDebug);

            return -22003;
        } catch (Exception e) {
            LogUtil.log("TcpManager  tcp init Exception： " + e.toString(), LogUtil.levelDebug);

            return -22003;
        }
    }

    public void writeBytes(byte[] data) {
        if (data == null || outputStream == null) {
            return;
        }
        try {
            outputStream.write(data, 0, data.length);
            outputStream.flush();
        } catch (Exception e) {
            LogUtil.log("writeData:" + e.getMessage(), LogUtil.levelDebug);
        }
    }

    public byte[] readBytes() {
        // Makes one read of up to 1024 bytes; a longer message needs further calls.
        byte[] buf = new byte[1024];
        try {
            if (inputStream != null) {
                int recvLen = inputStream.read(buf);
                if (recvLen > 0) {
                    byte[] received = new byte[recvLen];
                    System.arraycopy(buf, 0, received, 0, recvLen);
                    return received;
                }
            }
        } catch (Exception e) {
            LogUtil.log("readData:" + e.getMessage(), LogUtil.levelDebug);
        }
        // An empty array stands alike for no stream, end of stream and a read error.
        return new byte[0];
    }


    /**
     * Each resource is closed in its own try, so one failure does not stop the others. The fields
     * are left pointing at the closed objects.
     */
    public void close() {
        LogUtil.log("closeTcpsocket", LogUtil.levelInfo);

        try {
            if (inputStream != null) {
                inputStream.close();
            }
        } catch (IOException e) {
            LogUtil.log("closeTcpsocket:" + e.getMessage(), LogUtil.levelDebug);
        }

        try {
            if (outputStream != null) {
                outputStream.close();
            }
        } catch (IOException e) {
            LogUtil.log("closeTcpsocket:" + e.getMessage(), LogUtil.levelDebug);
        }

        try {
            if (socket != null) {
                socket.close();
            }
        } catch (IOException e) {
            LogUtil.log("closeTcpsocket:" + e.getMessage(), LogUtil.levelDebug);
        }


    }

    public String sendRequest(int mcode, String dataType) {
        String str = "";
        // While currentChannel equals idleChannel nothing is sent and an empty string is returned.
        if (SdkConfig.currentChannel == SdkConfig.idleChannel) {
            return str;
        }


        try {

            // Elapsed time is taken from startTime before startTime is rewritten below.
            long eTime = System.currentTimeMillis() - SdkConfig.startTime;

            LogUtil.log("  sendSD  mreqid = " + SdkConfig.requestId, LogUtil.levelDebug);

            // Only a 40-character request id is rewritten: characters 18 and 19 are replaced by
            // replacementId. Example: a two-character replacementId keeps the id at 40 characters.
            if (!TextUtils.isEmpty(SdkConfig.requestId) && SdkConfig.replaceRequestIdFlag &&
                    !TextUtils.isEmpty(SdkConfig.replacementId) && SdkConfig.requestId.length() == 40) {
                SdkConfig.requestId = SdkConfig.requestId.substring(0, 18) + SdkConfig.replacementId + SdkConfig.requestId.substring(20);
            }

            LogUtil.log("  sendSD  mreqid = " + SdkConfig.requestId, LogUtil.levelDebug);

            SdkConfig.startTime = MachineInfoProvider.formatTime(MachineInfoProvider.parseTime(SdkConfig.startTime));

            // An mcode of 999 is reported as 0.
            String packet = PacketBuilder.buildPacket(SdkConfig.appContext, SdkConfig.deviceInfo, SdkConfig.requestId, SdkConfig.startTime, mcode == 999 ? 0 : mcode, eTime, dataType, SdkConfig.sequenceNo);

            LogUtil.log("  sendSD  s11 = " + packet, LogUtil.levelDebug);

            // For data types 0 and 1 the DBDBDDBB prefix is encrypted together with the packet.
            // Any other type puts the prefix in clear in front of the encrypted packet.
            if ("0".equals(dataType)) {
                String payload = "DBDBDDBB" + HexUtils.utf8ToHex(packet);
                str = EIDReadCardJNI.getInstance().encryptJNI(payload, 1, SdkConfig.currentChannel);

            } else if ("1".equals(dataType)) {
                String payload = "DBDBDDBB" + HexUtils.utf8ToHex(packet);
                str = EIDReadCardJNI.getInstance().encryptJNI(payload, 1, SdkConfig.currentChannel);

            } else {
                str = "DBDBDDBB" + EIDReadCardJNI.getInstance().encryptJNI(HexUtils.utf8ToHex(packet), 1, SdkConfig.currentChannel);

            }

            LogUtil.log("  sendSD  str = " + str, LogUtil.levelDebug);

            // The encrypted result is treated as hex text and sent as raw bytes.
            byte[] bytes = HexUtils.hexToBytes(str);

            writeToStream(outputStream, bytes);

            // Up to ten reply bytes are read and discarded under the five-second timeout. The
            // method returns an empty string in every case.
            byte[] buffer = new byte[10];
            inputStream.read(buffer);
        } catch (Exception e) {
            LogUtil.log("sendSD:" + e.getMessage(), LogUtil.levelDebug);
        }
        return "";
    }

    /**
     * Unlike writeBytes, this catches only IOException.
     */
    public final void writeToStream(OutputStream stream, byte[] bytes) {
        if (bytes == null || stream == null) {
            return;
        }
        try {
            stream.write(bytes, 0, bytes.length);
            stream.flush();
        } catch (IOException e) {
            LogUtil.log("tcpSend sendcardtran:" + e.getMessage(), LogUtil.levelDebug);
        }
    }

    public String sendAndReceive(byte[] data) {
        String dataString;
        // recv_buf holds one read, and collected gathers up to 2000 bytes across reads.
        byte[] recv_buf = new byte[1423];
        byte[] collected = new byte[2000];
        int recvLen = 0;
        LogUtil.log("    eidSendOUT   in    " + HexUtils.bytesToHex(data), LogUtil.levelDebug);

        int reqLen = data.length;

        try {
            Arrays.fill(recv_buf, (byte) 0);
            Arrays.fill(collected, (byte) 0);
            long startTimestamp = System.currentTimeMillis();

            writeToStream(outputStream, data);
            // These options are set after the write, so they govern only the reply reads.
            socket.setSoTimeout(5000);
            socket.setKeepAlive(true);
            socket.setTcpNoDelay(true);
            // length of the last read
            int len;
            // Request length and photo flags choose how many reply bytes to wait for. A 1104-byte
            // request with photo reading collects up to 1296 bytes. The next branch collects up to
            // 272, and anything else takes a single read.
            if ((reqLen == 1104) && (SdkConfig.readPhotoFlag && SdkConfig.photoMode)) {
                LogUtil.log("TCP   命中 读照片/返信息", LogUtil.levelDebug);

                do {//读照片/返信息

                    len = inputStream.read(recv_buf);
                    if (len == -1)
                        break;
                    System.arraycopy(recv_buf, 0, collected, recvLen, len);
                    recvLen += len;
                } while (recvLen < 1296 && recvLen > 16);
            } else if ((reqLen == 1104) && (!SdkConfig.readPhotoFlag && SdkConfig.photoMode) || (reqLen == 592 && SdkConfig.photoMode)) {
                LogUtil.log("TCP   命中 不读照片/返信息", LogUtil.levelDebug);

                do {//不读照片/返信息
                    len = inputStream.read(recv_buf);
                    if (len == -1)
                        break;
                    System.arraycopy(recv_buf, 0, collected, recvLen, len);
                    recvLen += len;
                } while (recvLen < 272 && recvLen > 16);
            } else {
                LogUtil.log("M   命中 其他", LogUtil.levelDebug);

                // If this single read returns -1, arraycopy throws on the negative length, and the
                // generic catch returns an empty string.
                recvLen = inputStream.read(recv_buf);
                len = recvLen;
                System.arraycopy(recv_buf, 0, collected, 0, recvLen);
            }
            byte[] received = new byte[recvLen];
            System.arraycopy(collected, 0, received, 0, recvLen);

            String stInHex = HexUtils.bytesToHex(received);
            // The gathered bytes are hex-encoded and decrypted by ResponseDecryptor; that result
            // is returned.
            dataString = ResponseDecryptor.getInstance().decrypt(stInHex);
            long eTime = System.currentTimeMillis() - startTimestamp;
            LogUtil.log("  eidSendOUT  st out  " + dataString + "   relen   " + len + "   etime  " + eTime, LogUtil.levelDebug);

        } catch (ConnectException e) {// 此类是Socket类方法connect抛出的异常，用于表示Socket尝试连接到远程地址和端口时被拒绝的错误
            // A refused connection returns the hex of the text 20001. Other I/O errors, read
            // timeouts included, return the hex of 22003.
            dataString = HexUtils.bytesToHex("20001".getBytes());
        } catch (IOException e) {
            dataString = HexUtils.bytesToHex("22003".getBytes());
        } catch (Exception e) {
            dataString = "";
            LogUtil.log("eidSendOUT Exception:  " + e.getMessage(), LogUtil.levelDebug);

        }

        LogUtil.log("   st value  " + dataString, LogUtil.levelDebug);


        return dataString;
    }

    /**
     * Makes one read of up to 1423 bytes, decrypts it with SM4DecryptJNI using argument 0 and
     * hands it to ResponseDecoder. Any error gives null.
     */
    public IdentityRecord sendAndParse(byte[] data) {
        byte[] recv_buf = new byte[1423];
        int recvLen = 0;

        LogUtil.log("    eidSendOUT   in    " + HexUtils.bytesToHex(data), LogUtil.levelDebug);

        try {
            Arrays.fill(recv_buf, (byte) 0);

            writeToStream(outputStream, data);
            socket.setSoTimeout(5000);
            // If read returns -1, the array allocation below throws, so end of stream also yields
            // null.
            recvLen = inputStream.read(recv_buf);

            LogUtil.log(" eidSendOUT  relen   " + recvLen + "     recv_buf  " + HexUtils.bytesToHex(recv_buf), LogUtil.levelDebug);

            byte[] received = new byte[recvLen];
            System.arraycopy(recv_buf, 0, received, 0, recvLen);

            String encryptedData = HexUtils.bytesToHex(received);
            byte[] decryptedBytes = EIDReadCardJNI.getInstance().SM4DecryptJNI(encryptedData, 0);
            LogUtil.log(HexUtils.bytesToHex(decryptedBytes), LogUtil.levelDebug);


            LogUtil.log("relen   relen    " + HexUtils.bytesToHex(decryptedBytes), LogUtil.levelDebug);

            LogUtil.log(HexUtils.bytesToHex(decryptedBytes), LogUtil.levelDebug);

            ResponseDecoder parser = new ResponseDecoder();
            return parser.decode(decryptedBytes);
        } catch (SocketException e) {
            LogUtil.logException(e);
        } catch (Exception e) {
            LogUtil.log("eidSendOUT Exception:  " + e.getMessage(), LogUtil.levelDebug);
        }


        return null;
    }

    /**
     * Builds the business packet as one hex string in a fixed field order and sends it with
     * sendAndReceive. A reply starting with 000000 gives 0; anything else is parsed as an error
     * code.
     */
    public int sendBizData(String name, String iTime, String address, long eTime, String code) {


        StringBuilder sb = new StringBuilder();
        sb.append("04");
        // The JNI layer produces this field with argument 2 for the current channel.
        String encryptJNI = EIDReadCardJNI.getInstance().encryptJNI("", 2, SdkConfig.currentChannel);
        sb.append(encryptJNI);
        sb.append("FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFF");
        // Name, time and address are joined before hex encoding, so no field boundaries mark them
        // in the packet.
        sb.append(HexUtils.utf8ToHex(name + iTime + address));
        sb.append(MachineInfoProvider.formatTime(eTime));
        sb.append("0");
        sb.append("0");
        sb.append(SdkConfig.bizCode);
        sb.append(code);
        sb.append("0000");
        LogUtil.log("timo  didtime" + SdkConfig.deviceTime, LogUtil.levelDebug);

        sb.append(SdkConfig.deviceTime);
        sb.append(SdkConfig.sequenceNo);
        // A missing deviceTag is replaced by a fixed filler; either way a trailing 0 follows.
        if (TextUtils.isEmpty(SdkConfig.deviceTag)) {
            sb.append("46464646464646464646464646464646464646460");
        } else {
            sb.append(SdkConfig.deviceTag + "0");
        }
        // The packet ends with the hashed device id, or its all-F substitute.
        sb.append(SdkConfig.getHashedDeviceId());
        LogUtil.log("  timo   sendBizData     sb    " + sb.toString(), LogUtil.levelDebug);
        String reply = sendAndReceive(HexUtils.hexToBytes(sb.toString()));

        LogUtil.log("     sendBizData     sb retu   " + reply, LogUtil.levelDebug);

        // Replies 22003 and 20002 gain a minus sign, and every F becomes a minus before parsing.
        // Example: reply 22003 returns -22003. sendAndReceive gives its own failures as the hex of
        // the code text, and nothing at all when the peer closes, which counts as 22003.
        if (TextUtils.isEmpty(reply) || !reply.startsWith("000000")) {
            if (TextUtils.isEmpty(reply)) {
                reply = "22003";
            } else if (reply.equals(HexUtils.bytesToHex("22003".getBytes())) || reply.equals(HexUtils.bytesToHex("20001".getBytes()))) {
                reply = HexUtils.hexToUtf8String(reply);
            }
            // 如果返回结果等于22003或20002，则在前面加上负号
            if (reply.equals("22003") || reply.equals("20002")) {
                reply = "-" + reply;
            }
            LogUtil.log(" 错误码  resultStr  2 " + reply, LogUtil.levelDebug);

            // 返回错误码
            return Integer.parseInt(reply.replaceAll("F", "-"));
        } else {
            return 0;
        }
    }
}
