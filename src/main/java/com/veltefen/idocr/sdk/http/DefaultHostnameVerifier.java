/*
 * Delegates hostname checks for HTTPS connections to whatever default HostnameVerifier
 * HttpsURLConnection holds when verify is called.
 */
package com.veltefen.idocr.sdk.http;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

final class DefaultHostnameVerifier
  implements HostnameVerifier
{
  @Override
  public final boolean verify(String paramString, SSLSession paramSSLSession)
  {
    return HttpsURLConnection.getDefaultHostnameVerifier().verify(paramString, paramSSLSession);
  }
}
