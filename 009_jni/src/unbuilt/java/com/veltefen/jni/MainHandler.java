/*
 * Handles messages on the looper it is given. Code 200 starts a card read, and code 2001 stores
 * the address that IpResolver posted as the reader's serverIp. Any other code is ignored, so
 * callers must use exactly these codes.
 */
package com.veltefen.jni;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.veltefen.idocr.util.Logger;

final class MainHandler extends Handler {
    final EIDReadCardJNI reader;

    MainHandler(EIDReadCardJNI reader, Looper looper) {
        super(looper);
        this.reader = reader;
    }

    public final void handleMessage(Message message) {
        switch (message.what) {
            case 200:
                Logger.log("Handler 开始readCard ");
                EIDReadCardJNI.startReadCard(this.reader);
                return;
            case 2001:
                // resolved server address posted by IpResolver
                this.reader.serverIp = (String) message.obj;
                Logger.log("  Handler mip " + this.reader.serverIp);
                return;
            default:
                return;
        }
    }
}
