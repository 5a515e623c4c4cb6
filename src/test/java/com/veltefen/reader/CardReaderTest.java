package com.veltefen.reader;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.veltefen.idocr.sdk.VelteFenSE;
import com.veltefen.idocr.sdk.VelteFenSESDK;
import com.veltefen.idocr.sdk.bean.IdentityBean;
import com.veltefen.idocr.sdk.bean.TravelIdentityBean;
import com.veltefen.idocr.sdk.bean.VeltefenInitParams;
import com.veltefen.idocr.sdk.listener.OnCardPlaceListener;
import com.veltefen.idocr.sdk.listener.OnGetDelayListener;
import com.veltefen.idocr.sdk.util.DelayUtil;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import stubs.DecodingServer;
import stubs.EidCardStub;
import stubs.ExternalReaderStub;
import stubs.IdCardStub;

import static com.veltefen.reader.ReaderHarness.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** One test per job of the reader SDK, through the SDK as the factory joins it. */
@RunWith(RobolectricTestRunner.class)
public class CardReaderTest {

    private DecodingServer server;

    @Before
    public void startServer() throws Exception {
        freshLibrary();
        server = new DecodingServer();
    }

    @After
    public void stop() {
        CardReader.getInstance().release();
        server.close();
    }

    private static VeltefenInitParams params(String appId, String ip, int port, int env) {
        return new VeltefenInitParams(RuntimeEnvironment.getApplication(), appId, ip, port, env);
    }

    @Test
    public void initChecksItsParametersThenStartsTheLibrary() {
        int port = server.port();
        assertEquals(-13003, (int) init(params("", "127.0.0.1", port, ENV)));
        assertEquals(-13003, (int) init(params("A1B2C3D4E5F6G7H8J9K!", "127.0.0.1", port, ENV)));
        assertEquals(-13009, (int) init(params(APP_ID, "127.0.0.256", port, ENV)));
        assertEquals(-13009, (int) init(params(APP_ID, "127.0.0.1", 0, ENV)));
        assertEquals(-13009, (int) init(params(APP_ID, "127.0.0.1", port, 1234)));
        assertEquals(-13008, (int) init(params(APP_ID, "", port, ENV)));
        assertEquals(0, (int) init(params(APP_ID, "127.0.0.1", port, ENV)));
    }

    @Test
    public void readsAnIdCardOverNfcB() {
        VelteFenSE reader = start(server);
        reader.setGetDataFromSdk(true);
        Outcome outcome = new Outcome();
        reader.readIDCard(idCard(VALID_ID).tag(), outcome);
        IdentityBean id = outcome.await().result.getIdentity();
        assertEquals("张三", id.getName());
        assertEquals(VALID_ID, id.getIdnum());
        assertEquals("男", id.getSex());
        assertEquals("汉", id.getNation());
        assertEquals(32, outcome.result.getReqId().length());
        assertEquals(1, outcome.starts);
        assertTrue(outcome.apdus > 0);
    }

    @Test
    public void readsAnEidCardOverIsoDep() {
        VelteFenSE reader = start(server);
        reader.setGetDataFromSdk(true);
        Outcome outcome = new Outcome();
        reader.readIDCard(2, eidCard().tag(), outcome);
        IdentityBean id = outcome.await().result.getIdentity();
        assertEquals("李四", id.getName());
        assertEquals("310101198511203821", id.getIdnum());
        assertEquals("回", id.getNation());
    }

    @Test
    public void readsThroughAnExternalReaderWithItsReadLength() {
        VelteFenSE reader = start(server);
        reader.setGetDataFromSdk(true);
        reader.setReadLength(64);
        IdCardStub card = idCard(VALID_ID);
        Outcome outcome = new Outcome();
        reader.readCardBT(1, new ExternalReaderStub(card), "BT-READER-7", outcome);
        assertEquals(VALID_ID, outcome.await().result.getIdentity().getIdnum());
        assertEquals(64, card.largestRead);
        assertEquals("BT-READER-7", server.requests().get(0).optString("sn"));
    }

    @Test
    public void readsAPassport() {
        VelteFenSE reader = start(server);
        reader.setGetDataFromSdk(true);
        Outcome outcome = new Outcome();
        reader.readTravel(passport().tag(), "e12345678", "880215", "300101", true, outcome);
        TravelIdentityBean travel = outcome.await().result.getTravelIdentityBean();
        assertEquals("E12345678", travel.getIdnum());
        assertEquals("王五", travel.getName());
        assertEquals("WANG WU", travel.getEnName());
        assertEquals("300101", travel.getEndTime());
        assertEquals("AQIDBAU=", travel.getPicture());
    }

    @Test
    public void settingsChangeTheNextRead() throws Exception {
        VelteFenSE reader = start(server);
        reader.setGetDataFromSdk(true);
        reader.setReadPicture(false);
        reader.setReqidType(1);
        reader.setCustomSnValue("SN-0001");
        assertEquals(0, reader.setQueryInfoParameterWithCardInfoState(3, 1, 9));
        Thread.sleep(200); // setReqidType hands the version on from a thread of its own
        Outcome outcome = new Outcome();
        reader.readIDCard(idCard(VALID_ID).tag(), outcome);
        outcome.await();
        assertTrue(outcome.result.getReqId().startsWith(APP_ID));
        assertEquals("", outcome.result.getIdentity().getImageBase64());
        JSONObject request = server.requests().get(0);
        assertEquals("SN-0001", request.getString("sn"));
        assertEquals(9, request.getJSONObject("query").getJSONObject("3").getInt("value"));

        reader.setGetDataFromSdk(false);
        reader.setReadPicture(true);
        Outcome reqIdOnly = new Outcome();
        reader.readIDCard(idCard(VALID_ID).tag(), reqIdOnly);
        reqIdOnly.await();
        assertNull(reqIdOnly.result.getIdentity());
        assertNotNull(reqIdOnly.result.getReqId());
    }

    @Test
    public void releaseStopsARead() throws Exception {
        VelteFenSE reader = start(server);
        EidCardStub card = eidCard();
        card.setDelay(100);
        Outcome outcome = new Outcome();
        reader.readIDCard(2, card.tag(), outcome);
        await(() -> outcome.starts > 0);
        reader.release();
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(outcome.done());
        assertTrue(server.requests().isEmpty());
    }

    @Test
    public void cardPlacementComesFromTheServerForThisModel() {
        VelteFenSE reader = start(server);
        reader.setHttpPort(server.httpPort());
        String[] answer = new String[2];
        OnCardPlaceListener listener = new OnCardPlaceListener() {
            @Override
            public void onSuccess(String place) {
                answer[0] = place;
            }

            @Override
            public void onFailed(int errorCode) {
                answer[1] = String.valueOf(errorCode);
            }
        };
        reader.getCardPlace(listener);
        await(() -> answer[0] != null || answer[1] != null);
        assertEquals("-35012", answer[1]);
        server.putCardPlace(Build.MODEL, "top-centre");
        reader.getCardPlace(listener);
        await(() -> answer[0] != null);
        assertEquals("top-centre", answer[0]);
    }

    @Test
    public void deviceStatusComesFromTheLibrary() {
        VelteFenSE reader = start(server);
        int[] status = {Integer.MIN_VALUE};
        reader.getDeviceStatus(s -> status[0] = s);
        await(() -> status[0] != Integer.MIN_VALUE);
        assertEquals(0, status[0]);
    }

    @Test
    public void logsReachTheAppAndReportsCarryTheSdkVersion() {
        VelteFenSE reader = start(server);
        List<String> logs = new CopyOnWriteArrayList<>();
        reader.getEidLog(logs::add);
        Outcome outcome = new Outcome();
        reader.readIDCard(idCard(VALID_ID).tag(), outcome);
        outcome.await();
        assertTrue(logs.stream().anyMatch(l -> l.contains("readIDCard")));
        assertEquals("9.1.8", VelteFenSESDK.getSDKVersion());
        assertTrue(server.reports().get(0).contains("sdkVersion:'9.1.8'"));
    }

    @Test
    public void delayIsMeasuredAgainstTheServer() throws Exception {
        int[] answer = {Integer.MIN_VALUE, Integer.MIN_VALUE};
        OnGetDelayListener listener = new OnGetDelayListener() {
            @Override
            public void onSuccess(int delay) {
                answer[0] = delay;
            }

            @Override
            public void onFailed(int errorCode) {
                answer[1] = errorCode;
            }
        };
        DelayUtil.getDelayTime("127.0.0.1", server.port(), 3, listener);
        await(() -> answer[0] != Integer.MIN_VALUE);
        assertTrue(answer[0] >= 0);

        DelayUtil.getDelayTime(6, listener);
        assertEquals(-13011, answer[1]);

        int closedPort;
        try (ServerSocket s = new ServerSocket(0)) {
            closedPort = s.getLocalPort();
        }
        answer[1] = Integer.MIN_VALUE;
        DelayUtil.getDelayTime("127.0.0.1", closedPort, 1, listener);
        await(() -> answer[1] != Integer.MIN_VALUE);
        assertEquals(-20004, answer[1]);

        try (ServerSocket wrong = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            Thread peer = new Thread(() -> {
                try (Socket s = wrong.accept()) {
                    byte[] ping = new byte[8];
                    for (int i = 0; i < 2; i++) {
                        new DataInputStream(s.getInputStream()).readFully(ping);
                        s.getOutputStream().write("NO".getBytes());
                    }
                } catch (IOException ignored) {
                }
            });
            peer.start();
            answer[1] = Integer.MIN_VALUE;
            com.veltefen.idocr.util.DelayUtil.ip = "127.0.0.1";
            com.veltefen.idocr.util.DelayUtil.port = wrong.getLocalPort();
            com.veltefen.idocr.util.DelayUtil.getDelayTime(new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message message) {
                    answer[1] = message.arg1;
                }
            }, 2);
            await(() -> answer[1] != Integer.MIN_VALUE);
            assertEquals(-20004, answer[1]);
            peer.join();
        }
    }
}
