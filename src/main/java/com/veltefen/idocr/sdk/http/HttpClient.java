/*
 * Sends a JSON string as a POST body and returns the response body as text. post picks one of two
 * transports from Config.POST_TYPE; both read proxy settings from Config, and both turn request
 * failures into a fixed error JSON string instead of throwing. The HTTPS path first installs a
 * TLSv1.2 socket factory as the process-wide HttpsURLConnection default, which affects every later
 * HTTPS connection in the JVM. openConnection and writeAndRead split the plain-connection steps
 * and must be called in that order, with the writer opened on the connection's output stream.
 */
package com.veltefen.idocr.sdk.http;

import com.veltefen.idocr.sdk.conf.Config;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import net.sf.json.JSONObject;

public final class HttpClient
{
    private static final HostnameVerifier hostnameVerifier = new DefaultHostnameVerifier();
  
    public static String post(String data, String getUrl){
    	// Only the exact string "1" selects the HTTPS-capable path; any other value, including
    	// null, falls back to the plain URLConnection path.
    	return "1".equals(Config.POST_TYPE) ? 
    	  postWithHttps(data, getUrl) : postWithUrlConnection(data, getUrl);
    	
    }
    
    private static String postWithUrlConnection(String data, String postUrl){
    	String output = "";
    	InputStream is = null;
    	OutputStreamWriter osw = null;
    	
    	try {
		URL url = new URL(postUrl);
		
		// The proxy is used only when IS_PROXY equals "1"; PROXY_IP and PROXY_PORT are read again
		// on every call.
		URLConnection conn = "1".equals(Config.IS_PROXY) ? 
		  url.openConnection(new Proxy(Proxy.Type.HTTP, new InetSocketAddress(Config.PROXY_IP, Config.PROXY_PORT))) : 
		  url.openConnection();
		conn.setDoOutput(true);
		conn.setRequestProperty("idsp-protocol-version", "2.0.0");
		conn.setRequestProperty("content-type", "application/json");
		conn.setRequestProperty("charset", "UTF-8");
		conn.setRequestProperty("Accept-Charset", "utf-8");
	
		// The body must be written and flushed before getInputStream, which sends the request and
		// waits for the reply.
		osw = new OutputStreamWriter(conn.getOutputStream(), "utf-8"); 
		osw.write(data);
		osw.flush();
		
		is = conn.getInputStream();
		// The Content-Encoding header is passed along with the stream, so decoding of the body is
		// left to ResponseReader.
		output = ResponseReader.read(is, conn.getContentEncoding());

	     
		} catch (MalformedURLException mue) {
			mue.printStackTrace();
			// Callers never see the exception; they receive a JSON object with result "04" and
			// result_detail "0401006", the same as for I/O failures.
			JSONObject  result =  new JSONObject();
		  	result.element("result", "04");
			result.element("result_detail", "0401006");
			output = result.toString();
		} catch (IOException ie) {
			ie.printStackTrace();
			JSONObject result = new JSONObject();
			result.element("result", "04");
			result.element("result_detail", "0401006");
			output = result.toString();
		} finally {
			// Close failures are ignored so the output already computed is still returned.
			try {
				if (is != null) {
					is.close();
				}
				if (osw != null) {
					osw.close();
				}
			} catch (IOException ie) {

			}
		}
		return output;
	}
    
    private static String postWithHttps(String data, String postUrl) {
    	String result = "";  
    	PrintWriter out = null;  
    	BufferedReader in = null;
    	
        try {  
            SSLContext sslContext;
            // Null key and trust managers make init use the JSSE defaults; if this fails, the
            // error is only printed and the earlier default factory stays in place.
            sslContext = SSLContext.getInstance("TLSv1.2");
            sslContext.init(null, null, new java.security.SecureRandom());
              HttpsURLConnection.setDefaultSSLSocketFactory(  
                    sslContext.getSocketFactory());  
        } catch (Exception e) {  
            e.printStackTrace();
        }  
        
        try {
            HttpURLConnection conn = null;
            URL realUrl = new URL(postUrl);  
            // Only https URLs get the proxy and the hostname verifier; a plain http URL connects
            // directly whatever IS_PROXY says.
            if (realUrl.getProtocol().toLowerCase().equals("https")) {
                conn = "1".equals(Config.IS_PROXY) ? 
                 (HttpsURLConnection) realUrl.openConnection(new Proxy(Proxy.Type.HTTP, new InetSocketAddress(Config.PROXY_IP, Config.PROXY_PORT))) : 
                 (HttpsURLConnection) realUrl.openConnection();
                
                ((HttpsURLConnection) conn).setHostnameVerifier(hostnameVerifier);  
            } else {  
                conn = (HttpURLConnection) realUrl.openConnection();  
            }  
            
            conn.setRequestProperty("accept", "*/*");  
            conn.setRequestProperty("connection", "Keep-Alive");  
            conn.setRequestProperty("user-agent",  
                    "Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1;SV1)");  
            conn.setRequestProperty("Content-Type","application/json;charset=utf-8");
            conn.setDoOutput(true);  
            conn.setDoInput(true);  
            out = new PrintWriter(new OutputStreamWriter(conn.getOutputStream(), "utf-8")); 
            
            out.print(data);
            out.flush();  
            
            in = new BufferedReader(  
                   new InputStreamReader(conn.getInputStream(), "utf-8"));  
            String line;  
            // readLine drops line terminators, so a reply of "a\nb" comes back as "ab".
            while ((line = in.readLine()) != null) {  
                result += line;  
            }  
        } catch (Exception e) {  
            e.printStackTrace();  
            // Any exception here yields the same fixed error JSON as the plain path, so callers
            // cannot tell the failure kinds apart.
            JSONObject error = new JSONObject();
            error.element("result", "04");
            error.element("result_detail", "0401006");
            result = error.toString();
        }  
        //使用finally块来关闭输出流、输入流  
        finally{  
            try{  
                if(out!=null){  
                    out.close();  
                }  
                if(in!=null){  
                    in.close();  
                }  
            }  
            catch(IOException ex){  
                ex.printStackTrace();  
            }  
        }  
       return result;
    }
    
    /**
     * Repeats the TLSv1.2 default-factory setup done at the start of postWithHttps, printing
     * rather than throwing on failure.
     */
    private static void initSsl(){
        try {  
            SSLContext sslContext;
            sslContext = SSLContext.getInstance("TLSv1.2");
            sslContext.init(null, null, new java.security.SecureRandom());  
              HttpsURLConnection.setDefaultSSLSocketFactory(  
                    sslContext.getSocketFactory());  
        } catch (Exception e) {  
            e.printStackTrace();
        } 
    }
    
    private static URLConnection openConnection(String postUrl)
      throws IOException
    {
      URL url = new URL(postUrl);
      
      URLConnection connection;
      
      // This proxy check ignores case, unlike the other paths, though for "1" the result is the
      // same.
      if ("1".equalsIgnoreCase(Config.IS_PROXY)) {
        connection = url.openConnection(new Proxy(Proxy.Type.HTTP, new InetSocketAddress(Config.PROXY_IP, Config.PROXY_PORT)));
      } else {
        connection = url.openConnection();
      }
      
      connection.setDoOutput(true);
      connection.setRequestProperty("idsp-prorotol-version", "2.0.0");
      connection.setRequestProperty("content-type", "application/json");
      connection.setRequestProperty("charset", "UTF-8");
      return connection;
    }
    
    /**
     * The writer is closed before the response is read, so it cannot be reused; the connection
     * must have doOutput set, as openConnection does.
     */
    private static String writeAndRead(OutputStreamWriter osw, String data, URLConnection connection)
      throws IOException
    {
      osw.write(data);
      osw.flush();
      osw.close();
      String output = ResponseReader.read(connection.getInputStream(), 
        connection.getContentEncoding());
      
      return output;
    }
}
