package examples;

import android.app.Application;
import android.os.Looper;

import com.veltefen.idocr.sdk.VelteFenSE;
import com.veltefen.idocr.sdk.VelteFenSEFactory;
import com.veltefen.idocr.sdk.bean.IdentityBean;
import com.veltefen.idocr.sdk.bean.TravelIdentityBean;
import com.veltefen.idocr.sdk.bean.VeltefenInitParams;
import com.veltefen.idocr.sdk.bean.VeltefenResult;
import com.veltefen.idocr.sdk.listener.OnEidInitListener;
import com.veltefen.idocr.sdk.listener.OnGetResultListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;

import stubs.DecodingServer;
import stubs.EidCardStub;
import stubs.IdCardStub;
import stubs.PassportStub;

import static org.robolectric.Shadows.shadowOf;

/**
 * An app that reads an ID card, an eID card and a passport with the reader SDK, against the stand-in
 * decoding server and stand-in cards. Run: mvn -B -q test -Dtest=ReaderSdkExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class ReaderSdkExample {

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        byte[] photo = "photo of the holder".getBytes("UTF-8");
        try (DecodingServer server = new DecodingServer()) {
            IdCardStub idCard = new IdCardStub("张三", "1", "01", "19900307", "北京市东城区景山前街4号",
                    "110101199003076632", "北京市公安局东城分局", "20150101", "20350101", photo);
            EidCardStub eidCard = new EidCardStub("李四", "2", "03", "19851120", "上海市黄浦区中山东一路1号",
                    "310101198511203821", "上海市公安局黄浦分局", "20200601", "20400601", photo);
            PassportStub passport = new PassportStub("E12345678", "CHN", "WANG", "WU", "王五", "CHN",
                    "880215", "M", "300101", "", photo);

            AtomicReference<String> init = new AtomicReference<>();
            VelteFenSE reader = VelteFenSEFactory.getVelteFenSE(
                    new VeltefenInitParams(app, "A1B2C3D4E5F6G7H8J9K0", "127.0.0.1", server.port(), 0x68be),
                    new OnEidInitListener() {
                        @Override
                        public void onSuccess() {
                            init.set("ok");
                        }

                        @Override
                        public void onFailed(int errorCode) {
                            init.set("failed " + errorCode);
                        }
                    });
            System.out.println("init: " + waitFor(init));
            reader.setGetDataFromSdk(true);
            reader.setReadPicture(true);

            AtomicReference<Object> result = new AtomicReference<>();
            reader.readIDCard(idCard.tag(), listener(result));
            print("ID card", waitFor(result));

            result.set(null);
            reader.readIDCard(2, eidCard.tag(), listener(result));
            print("eID card", waitFor(result));

            result.set(null);
            reader.readTravel(passport.tag(), "E12345678", "880215", "300101", true, listener(result));
            print("passport", waitFor(result));
            reader.release();
        }
    }

    private static OnGetResultListener listener(AtomicReference<Object> result) {
        return new OnGetResultListener() {
            @Override
            public void onSuccess(VeltefenResult r) {
                result.set(r);
            }

            @Override
            public void onFailed(int errorCode, String errorMsg, String bizId) {
                result.set("failed " + errorCode + " " + errorMsg);
            }
        };
    }

    private static void print(String what, Object outcome) {
        if (!(outcome instanceof VeltefenResult)) {
            System.out.println(what + ": " + outcome);
            return;
        }
        VeltefenResult r = (VeltefenResult) outcome;
        IdentityBean id = r.getIdentity();
        TravelIdentityBean travel = r.getTravelIdentityBean();
        if (id != null) {
            System.out.println(what + ": reqId=" + r.getReqId() + " name=" + id.getName() + " sex=" + id.getSex()
                    + " nation=" + id.getNation() + " birth=" + id.getBirthDate() + " number=" + id.getIdnum()
                    + " address=" + id.getAddress() + " issuer=" + id.getSigningOrganization()
                    + " valid=" + id.getBeginTime() + "-" + id.getEndTime()
                    + " photo=" + !id.getImageBase64().isEmpty());
        } else if (travel != null) {
            System.out.println(what + ": reqId=" + r.getReqId() + " name=" + travel.getName() + " enName="
                    + travel.getEnName() + " number=" + travel.getIdnum() + " nationality=" + travel.getNationality()
                    + " birth=" + travel.getBirthDate() + " sex=" + travel.getSex() + " expiry=" + travel.getEndTime()
                    + " photo=" + !travel.getPicture().isEmpty());
        }
    }

    /** The SDK answers on the main thread: let it run until the answer is in. */
    private static <T> T waitFor(AtomicReference<T> answer) throws InterruptedException {
        for (int i = 0; i < 1000 && answer.get() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return answer.get();
    }
}
