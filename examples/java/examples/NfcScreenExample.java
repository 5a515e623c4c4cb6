package examples;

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
import com.veldavan.face.nfc.ui.NfcReadActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNfcAdapter;

import java.util.concurrent.atomic.AtomicReference;

import stubs.DecodingServer;
import stubs.IdCardStub;
import stubs.PassportStub;
import stubs.VerificationBackend;

import static org.robolectric.Shadows.shadowOf;

/**
 * A host's face-verification flow that opens the NFC reading screen, once for an ID card and once for a
 * passport, against the stand-in decoding server and verification backend, and prints the code each flow
 * ends with. Run: mvn -B -q test -Dtest=NfcScreenExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class NfcScreenExample {

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowNfcAdapter.setNfcHardwareExists(true);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        NfcAdapter adapter = NfcAdapter.getDefaultAdapter(app);
        shadowOf(adapter).setEnabled(true);
        byte[] photo = "photo".getBytes("UTF-8");
        try (DecodingServer decoder = new DecodingServer(); VerificationBackend backend = new VerificationBackend()) {
            BizRequestProxy.getInstance().setServerUrl(backend.url());

            IdCardStub idCard = new IdCardStub("张三", "1", "01", "19900307", "北京市东城区景山前街4号",
                    "110101199003076632", "北京市公安局东城分局", "20150101", "20350101", photo);
            String idCode = runFlow(adapter, decoder, backend, "zim-0001", "00000001", idCard.tag(), new Intent());
            System.out.println("ID card flow ended with " + idCode);

            PassportStub passport = new PassportStub("E12345678", "CHN", "WANG", "WU", "王五", "CHN",
                    "880215", "M", "300101", "", photo);
            Intent extras = new Intent()
                    .putExtra("intent_param_key_passportnum", "E12345678")
                    .putExtra("intent_param_key_birthday", "880215")
                    .putExtra("intent_param_key_validity", "300101");
            String passportCode = runFlow(adapter, decoder, backend, "zim-0002", "00000003", passport.tag(), extras);
            System.out.println("passport flow ended with " + passportCode);
        }
    }

    private static String runFlow(NfcAdapter adapter, DecodingServer decoder, VerificationBackend backend,
                                  String zimId, String docType, Tag tag, Intent extras) throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        String token = "token-" + zimId;
        backend.issue(zimId, token);

        AndroidDocConfig config = new AndroidDocConfig();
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
        ProtocolContent protocol = new ProtocolContent();
        protocol.token = token;

        AtomicReference<String> exitCode = new AtomicReference<>();
        ToygerConfig.getInstance().startFlow(app, zimId, config, protocol, (code, message) -> exitCode.set(code));

        ActivityController<NfcReadActivity> screen = Robolectric.buildActivity(NfcReadActivity.class,
                extras.setClass(app, NfcReadActivity.class)).setup();
        shadowOf(adapter).dispatchTagDiscovered(tag);
        screen.get().findViewById(R.id.btn_start_read).performClick();
        for (int i = 0; i < 1000 && exitCode.get() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        screen.pause().stop().destroy();
        return exitCode.get();
    }
}
