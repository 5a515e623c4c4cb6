/*
 * Asks TeIDAuthEngine for the eID app request code on the calling thread and turns the result into
 * a status message for the owning EidStatusChecker. If the query fails, it can open eID first.
 */
package com.veltefen.idocr.card;

import android.content.Context;
import android.os.Message;

import cn.eid.mobile.opensdk.authapi.ReqParams;
import cn.eid.mobile.opensdk.authapi.StringResult;
import cn.eid.mobile.opensdk.authapi.TeIDAuthEngine;
import cn.eid.mobile.opensdk.openapi.resp.TeIDResultCode;

/**
 * StatusCheckTask 是一个Runnable类，用于检查eID（电子身份证）的开通状态。
 * 它通过调用TeIDAuthEngine实例的方法来获取当前的eID状态，并根据结果向上级处理器（owner）发送相应的消息。
 */
public class StatusCheckTask implements Runnable {

    public final Context context;
    public final boolean openIfNeeded;
    public final EidStatusChecker owner;

    public StatusCheckTask(EidStatusChecker owner, Context context, boolean openIfNeeded) {
        this.owner = owner;
        this.context = context;
        this.openIfNeeded = openIfNeeded;
    }

    @Override
    public void run() {
        TeIDAuthEngine instance = TeIDAuthEngine.eID_GetInstance(context);
        long iRet;
        ReqParams params = new ReqParams();
         StringResult strRst = new StringResult();
        iRet = instance.eID_GeteIDAppReqCode(params, strRst);
        if (TeIDResultCode.RC_00.getIndex() != iRet) {
            // When opening is allowed, the outcome of the open replaces this task's own failure
            // message, because the forwarder reposts it as 678 or 6789.
            if (openIfNeeded) {
                //开通eid
                owner.openEid(new OpenResultForwarder(StatusCheckTask.this));
                return;
            }
            Message msg = Message.obtain();
            msg.what = 6789;
            // Carries the engine's last error. If that is null, the handler substitutes a fixed
            // not-opened text.
            msg.obj = instance.eID_GetLastError();
            EidStatusChecker.getHandler(owner).sendMessage(msg);
            return;
        }
        EidStatusChecker.getHandler(owner).sendEmptyMessage(678);
    }
}
