package com.veltefen.reader;

import android.os.Looper;

import com.veltefen.idocr.sdk.VelteFenSE;
import com.veltefen.idocr.sdk.VelteFenSEFactory;
import com.veltefen.idocr.sdk.bean.VeltefenInitParams;
import com.veltefen.idocr.sdk.bean.VeltefenResult;
import com.veltefen.idocr.sdk.listener.OnEidInitListener;
import com.veltefen.idocr.sdk.listener.OnGetResultListener;

import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import stubs.DecodingServer;
import stubs.EidCardStub;
import stubs.IdCardStub;
import stubs.PassportStub;
import stubs.ShadowEIDReadCardJNI;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Starts the stand-in server, initialises the SDK through its factory and waits for its answers. */
class ReaderHarness {

    static final String APP_ID = "A1B2C3D4E5F6G7H8J9K0";
    static final int ENV = 0x68be;
    static final byte[] PHOTO = {1, 2, 3, 4, 5};

    static IdCardStub idCard(String idnum) {
        return new IdCardStub("张三", "1", "01", "19900307", "北京市东城区景山前街4号", idnum,
                "北京市公安局东城分局", "20150101", "20350101", PHOTO);
    }

    static EidCardStub eidCard() {
        return new EidCardStub("李四", "2", "03", "19851120", "上海市黄浦区中山东一路1号", "310101198511203821",
                "上海市公安局黄浦分局", "20200601", "20400601", PHOTO);
    }

    static PassportStub passport() {
        return new PassportStub("E12345678", "CHN", "WANG", "WU", "王五", "CHN", "880215", "M", "300101", "", PHOTO);
    }

    static final String VALID_ID = "110101199003076632";

    /** Init outcome: null while pending, 0 on success, else the error code. */
    static Integer init(VeltefenInitParams params) {
        Integer[] outcome = {null};
        VelteFenSEFactory.getVelteFenSE(params, new OnEidInitListener() {
            @Override
            public void onSuccess() {
                outcome[0] = 0;
            }

            @Override
            public void onFailed(int errorCode) {
                outcome[0] = errorCode;
            }
        });
        await(() -> outcome[0] != null);
        return outcome[0];
    }

    /** Resets the stand-in library: a new process. */
    static void freshLibrary() {
        ShadowEIDReadCardJNI.reset();
    }

    static VelteFenSE start(DecodingServer server) {
        Integer code = init(new VeltefenInitParams(RuntimeEnvironment.getApplication(), APP_ID, "127.0.0.1",
                server.port(), ENV));
        assertTrue("init failed: " + code, code == 0);
        return CardReader.getInstance();
    }

    /** Lets the main looper run (the SDK answers there) until the condition holds, 10 s at most. */
    static void await(Callable<Boolean> condition) {
        try {
            for (int i = 0; i < 1000 && !condition.call(); i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Keeps what a read reports. */
    static class Outcome extends OnGetResultListener {
        volatile int starts;
        volatile int apdus;
        volatile VeltefenResult result;
        volatile Integer failure;
        volatile String message;
        volatile String bizId;

        @Override
        public void onStart() {
            starts++;
        }

        @Override
        public void onApdu() {
            apdus++;
        }

        @Override
        public void onSuccess(VeltefenResult result) {
            this.result = result;
        }

        @Override
        public void onFailed(int errorCode, String errorMsg, String bizId) {
            failure = errorCode;
            message = errorMsg;
            this.bizId = bizId;
        }

        boolean done() {
            return result != null || failure != null;
        }

        Outcome await() {
            ReaderHarness.await(this::done);
            return this;
        }
    }
}
