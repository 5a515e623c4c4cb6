/*
 * Resolves a host name on its own thread and reports back to the owning EIDReadCardJNI, either by
 * posting the address to its main handler or by recording and reporting error -13010.
 */
package com.veltefen.jni;

import android.os.Message;

import com.veltefen.idocr.util.CommonUtil;
import com.veltefen.idocr.util.LogUtil;

import java.net.UnknownHostException;

final class HostResolveThread extends Thread{

    String host;

    final EIDReadCardJNI jni;
    public HostResolveThread(EIDReadCardJNI jni, String host)
    {
        super();
        this.jni = jni;
        this.host = host;
    }


    @Override
    public final void run()
    {
        super.run();
        try
        {
            LogUtil.log("   InetThread  str  "+this.host);
            String address = CommonUtil.resolveHost(this.host);
            Message message = new Message();
            message.what = 2001;
            message.obj = address;
            this.jni.mainHandler.sendMessage(message);
            return;
        }
        catch (UnknownHostException e)
        {
            // lastError is set before onReadFailed, so the code is already recorded when the
            // failure callback runs.
            this.jni.lastError = -13010;
            this.jni.onReadFailed(-13010);
        }
    }
}
