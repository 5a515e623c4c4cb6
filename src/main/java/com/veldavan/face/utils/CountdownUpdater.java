package com.veldavan.face.utils;

import android.os.Handler;
import android.os.Looper;

/**
 * 秒级倒计时，在主线程回调
 */
public class CountdownUpdater {

    public interface Callback {
        void onCountDownUpdate(int second);

        void onCountdownCompleted();
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Callback callback;
    private int remaining;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            remaining--;
            if (remaining <= 0) {
                callback.onCountdownCompleted();
            } else {
                callback.onCountDownUpdate(remaining);
                handler.postDelayed(this, 1000);
            }
        }
    };

    private CountdownUpdater(int seconds, Callback callback) {
        this.remaining = seconds;
        this.callback = callback;
    }

    public static CountdownUpdater startCountDown(int seconds, Callback callback) {
        CountdownUpdater updater = new CountdownUpdater(seconds, callback);
        updater.handler.postDelayed(updater.tick, 1000);
        return updater;
    }

    /**
     * 停止倒计时，之后不再回调
     */
    public void cleanup() {
        handler.removeCallbacks(tick);
    }
}
