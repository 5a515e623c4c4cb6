/*
 * Checks on a background thread whether the eID sign engine lists an ESE channel, then posts the
 * outcome to a main-looper handler that calls the stored listener. The listener field is shared
 * between the thread and the handler, so a later call replaces the listener that an earlier,
 * unfinished check will report to.
 */
package com.veltefen.idocr.reader;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import cn.eid.mobile.opensdk.openapi.TeIDSignEngine;
import cn.eid.mobile.opensdk.openapi.resp.TeIDChannelList;

import com.veltefen.idocr.sdk.listener.OnGetEidStatusListener;

public class EidStatusChecker {
    public static EidStatusChecker instance;
    public OnGetEidStatusListener statusListener;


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

    public void checkEseChannel(Context context, OnGetEidStatusListener listener) {
        // With a null listener nothing runs and no callback is ever made.
        if (listener == null) return;
        this.statusListener = listener;
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean is = false;
                TeIDChannelList channels = new TeIDChannelList();
                TeIDSignEngine teIDSignEngine = TeIDSignEngine.eID_GetInstance(context);
                // If the engine reports no available channels, the flag stays false and the
                // failure path is taken.
                if (teIDSignEngine.eID_ChannelAvailable(channels)) {
                    for (int i = 0; i < channels.channels.size(); i++) {
                        if ("CH_ESE".equals(channels.channels.get(i).toString())) {
                            is = true;
                        }
                    }
                }
                if (is) {
                    //代表开启了 ese设置
                    handler.sendEmptyMessage(678);
                } else {
                    //代表没开启 ese设置
                    handler.sendEmptyMessage(6789);
                }

            }
        }).start();

    }

    /**
     * Message 678 calls isOpened; message 6789 calls onFailed with -93008. Both run on the main
     * thread.
     */
    public Handler handler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 678:
                    statusListener.isOpened();
                    break;
                case 6789:
                    statusListener.onFailed(-93008);
                    break;
            }
        }
    };
}
