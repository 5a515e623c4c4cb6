/*
 * Provides one lazily created TCP client that holds a single socket and its two streams. Callers
 * set the host and port, call connect, then exchange bytes with send and receive, and finish with
 * close. Failures come back as numeric codes or empty results instead of exceptions.
 */
package com.veltefen.reader;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;

public class SocketConnection {

    public Socket socket = null;
    public OutputStream outputStream = null;
    public InputStream inputStream = null;
    public String host = "";
    public int port = 0;
    public int timeout = 0;


    /**
     * The first call creates the shared instance; later calls return that same object.
     */
    public static SocketConnection getInstance () {
        if (instance == null) {
            synchronized (SocketConnection.class) {
                if (instance == null) {
                    instance = new SocketConnection();
                }
            }
        }
        return instance;
    }

    public static SocketConnection instance;



    public int getTimeout() {
        return timeout;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public void setPort(int port) {
        this.port = port;
    }



    /**
     * 创建连接
     */
    public int connect() {
        // Returns 0 on success, -20001 when the connection is refused or the host is unknown, and
        // -22003 for any other failure.
        int code = 0;
        try {
            socket = new Socket();
            socket.connect(new InetSocketAddress(host, port),3000);

            if (!socket.isConnected()) {
                socket.connect(new InetSocketAddress(host, port), 2000);
            }

            // A read that blocks for more than 5 seconds throws, and receive turns that into an
            // empty array.
            socket.setSoTimeout(5000);
            socket.setTcpNoDelay(true);
            outputStream = socket.getOutputStream();
            inputStream = socket.getInputStream();
        } catch (ConnectException e) {
            code = -20001;
        } catch (UnknownHostException ignore) {
            code = -20001;
        } catch (Exception ignore) {
            code = -22003;
        }
        return code;
    }

    /**
     * 关闭连接
     */
    public void close() {
        try {
            if (inputStream != null) {
                inputStream.close();
            }
            if (outputStream != null) {
                outputStream.close();
            }
            if (socket != null) {
                socket.close();
            }
        } catch (Exception ignore) {
        } finally {
            // The fields are reset in finally, so they are cleared even if closing a stream
            // throws; after that, send returns at once.
            socket = null;
            inputStream = null;
            outputStream = null;
        }
    }


    /**
     * 接收消息
     */
    public byte[] receive() {
        // A single read returns at most 1024 bytes, so a longer message can arrive over several
        // calls.
        byte[] buf = new byte[1024];
        try {
            // At end of stream read gives -1, and new byte[-1] throws; this, or a null stream
            // before connect, ends in the empty array.
            int len = inputStream.read(buf);
            byte[] data = new byte[len];
            System.arraycopy(buf, 0, data, 0, len);
            return data;
        } catch (Exception ignore) {
            return new byte[0];
        }
    }

    /**
     * 发送消息
     */
    public String send(byte[] data) {
        // The result is always an empty string, and a failed write is caught and ignored.
        if (data == null || outputStream == null){
            return "";
        }
        try {
            outputStream.write(data, 0, data.length);
            outputStream.flush();
        } catch (Exception ignore) {
        }
        return "";
    }


}
