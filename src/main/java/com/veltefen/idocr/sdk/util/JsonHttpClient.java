/*
 * Sends a JSON string as the request body to a URL and returns the response body as a string. The
 * method post does every step inline: open the connection, set the protocol-version, content-type
 * and charset headers, write, then read. The methods openConnection and writeAndRead split those
 * same steps and must run in that order. The caller wraps conn.getOutputStream() in an
 * OutputStreamWriter between the two calls. The response is decoded with the charset named by the
 * Content-Encoding header, or with UTF-8 when that header is absent.
 */
package com.veltefen.idocr.sdk.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.StringWriter;
import java.net.URL;
import java.net.URLConnection;

public final class JsonHttpClient {

    public static String post(String jsonData, String urlString) throws IOException {
        URL url = new URL(urlString);
        URLConnection conn = url.openConnection();
        // Output must be enabled before getOutputStream is called. On an HTTP connection this
        // turns the request into a POST.
        conn.setDoOutput(true);
        conn.setRequestProperty("idsp-prorotol-version", "2.0.0");
        conn.setRequestProperty("content-type", "application/json");
        conn.setRequestProperty("charset", "UTF-8");
        // The body is encoded as UTF-8 to match the charset header sent above.
        OutputStreamWriter out = new OutputStreamWriter(conn.getOutputStream(), "UTF-8");
        out.write(jsonData);
        out.flush();
        // The writer is closed before getInputStream, because reading the response is what
        // completes the request.
        out.close();
        InputStream is  = conn.getInputStream();
        String contentEncoding = conn.getContentEncoding();
        StringWriter bufferOut = new StringWriter();
        // For example, a response without a Content-Encoding header is read as UTF-8.
        if (contentEncoding == null) {
            StreamUtil.copy(new InputStreamReader(is, "UTF-8"), bufferOut);
        } else {
            StreamUtil.copy(new InputStreamReader(is, contentEncoding), bufferOut);
        }
        return bufferOut.toString();
    }

    private static URLConnection openConnection(String urlString) throws IOException {
        URL url = new URL(urlString);
        URLConnection conn = url.openConnection();
        conn.setDoOutput(true);
        conn.setRequestProperty("idsp-prorotol-version", "2.0.0");
        conn.setRequestProperty("content-type", "application/json");
        conn.setRequestProperty("charset", "UTF-8");
        return conn;
    }

    /**
     * The writer passed in must wrap this same connection's output stream, so that closing it ends
     * the request body before the response is read.
     */
    private static String writeAndRead(OutputStreamWriter out, String jsonData, URLConnection conn) throws IOException {
        out.write(jsonData);
        out.flush();
        out.close();
        InputStream is  = conn.getInputStream();
        String contentEncoding = conn.getContentEncoding();
        StringWriter bufferOut = new StringWriter();
        if (contentEncoding == null) {
            StreamUtil.copy(new InputStreamReader(is, "UTF-8"), bufferOut);
        } else {
            StreamUtil.copy(new InputStreamReader(is, contentEncoding), bufferOut);
        }
        return bufferOut.toString();
    }
}
