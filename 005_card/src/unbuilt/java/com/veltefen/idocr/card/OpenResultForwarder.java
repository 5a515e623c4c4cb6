/*
 * Turns the outcome of an eID open started by a StatusCheckTask into status messages on the owning
 * checker's handler, so the status listener receives it.
 */
package com.veltefen.idocr.card;

import android.os.Message;

import com.veltefen.idocr.sdk.listener.OnEidOpenListener;

/**
 * OpenResultForwarder 是一个 OnEidOpenListener 接口的实现类，
 * 用于处理开通eID（电子身份证）操作的结果。
 * 它主要负责将开通成功或失败的结果传递给外部的处理器（通过 handler）。
 */
public class OpenResultForwarder implements OnEidOpenListener  {
     public final StatusCheckTask task;
     public OpenResultForwarder(StatusCheckTask task) { this.task = task; }
    @Override
    public void onSuccess() {
        // 678 reaches the status listener as isOpened.
        EidStatusChecker.getHandler(task.owner).sendEmptyMessage(678);
    }

    @Override
    public void onFailed(String message) {
        Message msg = Message.obtain();
        msg.what = 6789;
        msg.obj = message;
        // 6789 reaches statusListener.onFailed, and a null message there becomes the fixed
        // not-opened text.
        EidStatusChecker.getHandler(task.owner).sendMessage(msg);
    }
}
