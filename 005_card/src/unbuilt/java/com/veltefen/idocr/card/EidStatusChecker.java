/*
 * Checks whether eID is opened and opens it through TeIDAuthEngine on background threads,
 * reporting each outcome to listeners through a main-looper handler. requestStatus stores the
 * status listener and runs a StatusCheckTask, which posts 678 (opened) or 6789 (failed), or, when
 * forced, calls openEid with an OpenResultForwarder. openEid posts 688 or 6889, and the handler
 * passes these to the stored open listener. When a forwarder is stored, those results become 678
 * or 6789 for the status listener. Only the latest listener of each kind is kept, so overlapping
 * requests report to whichever was set last.
 */
package com.veltefen.idocr.card;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import cn.eid.mobile.opensdk.authapi.ReqParams;
import cn.eid.mobile.opensdk.authapi.TeIDAuthEngine;
import cn.eid.mobile.opensdk.openapi.resp.TeIDResultCode;

import com.veltefen.idocr.sdk.listener.OnEidOpenListener;
import com.veltefen.idocr.sdk.listener.OnGetEidStatusListener;

public class EidStatusChecker extends BaseReader {

    public OnGetEidStatusListener statusListener;
    public OnEidOpenListener openListener;
    public static EidStatusChecker instance;

    public static EidStatusChecker getInstance() {
        if (instance == null) {
            synchronized (EidStatusChecker.class) {
                if (instance == null) {
                    instance = new EidStatusChecker();
                }
            }
        }
        return instance;
    }

    public static Handler getHandler(EidStatusChecker checker) {
        return checker.handler;
    }

    public EidStatusChecker() {
    
    }

    /**
     * A null listener makes the call a no-op. isForce becomes the task's openIfNeeded flag, and
     * each call starts its own thread.
     */
    public void requestStatus(final Context context, boolean isForce, OnGetEidStatusListener listener) {
        if (listener == null) {
            return;
        }
        statusListener = listener;

        new Thread(new StatusCheckTask(this,context,isForce )).start();
    }



    public void openEid(final OnEidOpenListener listener) {
        if (listener == null) {
            return;
        }
        // Replaces the stored listener when a different one is passed. The handler reports to
        // whatever is stored when the message arrives, not to the listener of this particular
        // call.
        if (openListener == null || openListener != listener) {
            openListener = listener;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Uses the application context held in ReadState.appContext, not one passed in
                    // by the caller.
                    TeIDAuthEngine instance = TeIDAuthEngine.eID_GetInstance(ReadState.appContext);
                    long iRet;
                    ReqParams params = new ReqParams();
                    iRet = instance.eID_Create(params);
                    if (TeIDResultCode.RC_00.getIndex() != iRet) {
                        Message msg = Message.obtain();
                        msg.what = 6889;
                        // The failure text joins the engine's last error with the result-code name
                        // in brackets.
                        msg.obj = instance.eID_GetLastError() + "[" + TeIDResultCode.getEnum(iRet) + "]";
                        handler.sendMessage(msg);
                        return;
                    }
                    handler.sendEmptyMessage(688);
                } catch (Exception e) {
                    Message msg = Message.obtain();
                    msg.what = 6889;
                    msg.obj = "开通失败";
                    handler.sendMessage(msg);
                    EidLogger.logException(e);
                }
            }
        }).start();
    }

    /**
     * Bound to the main looper, so every listener callback runs on the UI thread, whichever worker
     * thread posted the message.
     */
    public Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // 开通成功
                case 688:
                    if (openListener != null) {
                        openListener.onSuccess();
                    }
                    break;
                // 开通失败
                case 6889:
                    if (openListener != null) {
                        openListener.onFailed((String) msg.obj);
                    }
                    break;
                // 状态查询失败
                case 6789:
                    if (statusListener != null) {
                        // A failure posted without text falls back to a fixed not-opened message.
                        if (msg.obj == null) {
                            statusListener.onFailed("eID未开通");
                        } else {
                            statusListener.onFailed((String) msg.obj);
                        }
                    }
                    break;
                // 已开通
                case 678:
                    if (statusListener != null) {
                        statusListener.isOpened();
                    }
                    break;
            }
        }
    };
}
