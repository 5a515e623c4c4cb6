/*
 * Looks up the stored host on its own thread and passes the result to the reader's main handler as
 * a message with code 2001. MainHandler stores that result as serverIp.
 */
package com.veltefen.jni;

import android.os.Message;

import com.veltefen.idocr.util.HexUtil;
import com.veltefen.idocr.util.Logger;

import java.net.UnknownHostException;

final class IpResolver extends Thread {
    String host;
    final EIDReadCardJNI reader;

    public IpResolver(EIDReadCardJNI reader, String host) {
        this.reader = reader;
        this.host = host;
    }

    @Override
    public final void run() {
        super.run();
        try {
            Logger.log("   InetThread  str  " + this.host);
            String address = HexUtil.resolve(this.host);
            Message message = new Message();
            message.what = 2001;
            message.obj = address;
            this.reader.mainHandler.sendMessage(message);
        } catch (UnknownHostException e) {
            // Both host notifications run on this worker thread. No message is sent, so serverIp
            // keeps its earlier value.
            EIDReadCardJNI.notifyHostFailure(this.reader);
            EIDReadCardJNI.notifyHostError(this.reader);
        }
    }
}
