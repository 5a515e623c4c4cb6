/*
 * Dispatches messages on the given looper for an EIDReadCardJNI. Code 200 starts a card read on a
 * new thread running ReadCardTask, code 2001 stores a resolved server address, and other codes are
 * ignored.
 */
package com.veltefen.jni;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.veltefen.idocr.util.LogUtil;

final class ReadCardHandler extends Handler
{
    final EIDReadCardJNI jni;

ReadCardHandler(final EIDReadCardJNI jni, final Looper looper)
{
        super(looper);
        this.jni = jni;
        }
public final void handleMessage(Message msg)
        {
        switch (msg.what)
        {
default:
        return;
        case 200:
        LogUtil.log("Handler \u5f00\u59cbreadCard ");

        LogUtil.log("~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~\u8bfb\u5361\u5f00\u59cb~~~~~~~~~~~~~~~~~~~~~~~~~~~~~    ");
        new Thread(new ReadCardTask(this.jni)).start();
        return;
        case 2001:
        // msg.obj is the String address that HostResolveThread posts under code 2001.
        this.jni.serverIp = (String)msg.obj;
        LogUtil.log("  Handler mip "+this.jni.serverIp);
        return;
        }

        }

}
