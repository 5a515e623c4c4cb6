package com.veldavan.face.nfc.ui;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Looper;

import com.veldavan.face.ToygerConfig;
import com.veldavan.face.config.AndroidDocConfig;
import com.veldavan.face.config.Coll;
import com.veldavan.face.config.ProtocolContent;
import com.veldavan.face.network.BizRequestProxy;
import com.veldavan.face.nfc.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNfcAdapter;

import java.io.Closeable;
import java.time.Duration;

import stubs.DecodingServer;
import stubs.ShadowEIDReadCardJNI;
import stubs.VerificationBackend;

import static org.robolectric.Shadows.shadowOf;

/** A host flow around the NFC screen: stand-in servers, the doc config, the screen and its exit code. */
class ScreenHarness implements Closeable {

    static final String PASSPORT = "00000003";
    static final String ID_CARD = "00000001";

    final Application app = RuntimeEnvironment.getApplication();
    final DecodingServer decoder;
    final VerificationBackend backend;
    final NfcAdapter adapter;
    final AndroidDocConfig config = new AndroidDocConfig();
    volatile String exitCode;
    ActivityController<NfcReadActivity> screen;

    ScreenHarness(String docType) throws Exception {
        ShadowEIDReadCardJNI.reset();
        decoder = new DecodingServer();
        backend = new VerificationBackend();
        BizRequestProxy.getInstance().setServerUrl(backend.url());
        ShadowNfcAdapter.setNfcHardwareExists(true);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        adapter = NfcAdapter.getDefaultAdapter(app);
        shadowOf(adapter).setEnabled(true);
        config.veltefen = new AndroidDocConfig.Veltefen();
        config.veltefen.appid = "A1B2C3D4E5F6G7H8J9K0";
        config.veltefen.ip = "127.0.0.1";
        config.veltefen.port2 = String.valueOf(decoder.port());
        config.veltefen.envCode = String.valueOf(0x68be);
        config.coll = new Coll();
        config.coll.docType = docType;
        config.coll.retry = 3;
        config.coll.time = 20;
        config.coll.readImg = "false";
    }

    /** Starts the flow (token issued by the backend) and opens the screen. */
    NfcReadActivity open(Intent extras) {
        backend.issue("zim-1", "token-1");
        ProtocolContent protocol = new ProtocolContent();
        protocol.token = "token-1";
        ToygerConfig.getInstance().startFlow(app, "zim-1", config, protocol, (code, message) -> exitCode = code);
        screen = Robolectric.buildActivity(NfcReadActivity.class, extras.setClass(app, NfcReadActivity.class)).setup();
        return screen.get();
    }

    static Intent passportExtras(String number, String birth, String expiry) {
        return new Intent().putExtra("intent_param_key_passportnum", number)
                .putExtra("intent_param_key_birthday", birth).putExtra("intent_param_key_validity", expiry);
    }

    /** The user holds the document to the phone and presses the start button. */
    void presentAndStart(Tag tag) {
        shadowOf(adapter).dispatchTagDiscovered(tag);
        screen.get().findViewById(R.id.btn_start_read).performClick();
    }

    /** Runs the main looper until the flow has ended, 10 s at most. */
    String awaitExit() throws InterruptedException {
        for (int i = 0; i < 1000 && exitCode == null; i++) {
            idle();
            Thread.sleep(10);
        }
        return exitCode;
    }

    /** Runs the main looper until the condition holds, 10 s at most. */
    void awaitUntil(java.util.function.BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            idle();
            Thread.sleep(10);
        }
    }

    void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    void advance(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Override
    public void close() {
        if (screen != null) {
            screen.pause().stop().destroy();
        }
        decoder.close();
        backend.close();
    }
}
