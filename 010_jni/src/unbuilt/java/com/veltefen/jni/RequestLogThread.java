/*
 * Reports a request JSON string, prefixed with "reqJsonStr=", through ReportUtil on a separate
 * thread.
 */
package com.veltefen.jni;

import com.veltefen.idocr.util.ReportUtil;

final class RequestLogThread extends Thread
{
    String requestJson;
    final EIDReadCardJNI jni;

    public RequestLogThread( EIDReadCardJNI jni, String requestJson)
    {
        super();
        this.jni = jni;
        this.requestJson = requestJson;
    }

    @Override
    public final void run()
    {
        super.run();
        try
        {
            ReportUtil.report("reqJsonStr=" + this.requestJson.toString());
            return;
        }
        catch (Exception e)
        {
            // Any exception, including one from a null requestJson, is only printed and never
            // reaches the code that started the thread.
            e.printStackTrace();
        }
    }
}
