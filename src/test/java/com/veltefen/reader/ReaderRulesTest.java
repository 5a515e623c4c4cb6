package com.veltefen.reader;

import com.veltefen.idocr.sdk.VelteFenSE;
import com.veltefen.idocr.sdk.bean.VeltefenInitParams;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.ServerSocket;

import stubs.DecodingServer;
import stubs.IdCardStub;
import stubs.ShadowEIDReadCardJNI;

import static com.veltefen.reader.ReaderHarness.*;
import static org.junit.Assert.*;

/** The rules the reads rest on: init state, retries, error codes and their messages. */
@RunWith(RobolectricTestRunner.class)
public class ReaderRulesTest {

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

    private Outcome readId(VelteFenSE reader, IdCardStub card) {
        Outcome outcome = new Outcome();
        reader.readIDCard(card.tag(), outcome);
        return outcome.await();
    }

    @Test
    public void aFailedInitStopsReadsWithItsCode() {
        start(server);
        assertEquals(-13003, (int) init(new VeltefenInitParams(RuntimeEnvironment.getApplication(), "short",
                "127.0.0.1", server.port(), ENV)));
        Outcome outcome = readId(CardReader.getInstance(), idCard(VALID_ID));
        assertEquals(-13003, (int) outcome.failure);
        assertEquals("请填写正确的APPID", outcome.message);
        assertEquals(0, outcome.starts);
    }

    @Test
    public void aCardThatLeavesIsRetriedAsOftenAsSet() {
        VelteFenSE reader = start(server);
        IdCardStub card = idCard(VALID_ID);
        card.take();
        reader.setReadCount(2);
        Outcome outcome = readId(reader, card);
        assertEquals(-1, (int) outcome.failure);
        assertEquals("读卡时请勿移动，请将证件对准NFC区域，重新读卡", outcome.message);
        assertEquals(2, outcome.starts);

        reader.setReadCount(9);
        assertEquals(3, readId(reader, card).starts);
    }

    @Test
    public void aServerRefusalIsNotRetriedAndCarriesItsBizId() {
        VelteFenSE reader = start(server);
        Outcome outcome = readId(reader, idCard("110101199003076631"));
        assertEquals(-31006, (int) outcome.failure);
        assertEquals("未解析到身份信息，请尝试重新读卡", outcome.message);
        assertEquals(32, outcome.bizId.length());
        assertEquals(1, outcome.starts);
    }

    @Test
    public void anUnreachableServerIsANetworkError() throws Exception {
        int closedPort;
        try (ServerSocket s = new ServerSocket(0)) {
            closedPort = s.getLocalPort();
        }
        assertEquals(0, (int) init(new VeltefenInitParams(RuntimeEnvironment.getApplication(), APP_ID,
                "127.0.0.1", closedPort, ENV)));
        Outcome outcome = readId(CardReader.getInstance(), idCard(VALID_ID));
        assertEquals(-20001, (int) outcome.failure);
        assertEquals("请确保网络连接正常，重新读卡", outcome.message);
    }

    @Test
    public void passportReadsNeedTheRightChipAndAccessData() {
        VelteFenSE reader = start(server);
        Outcome wrongKey = new Outcome();
        reader.readTravel(passport().tag(), "E12345678", "880216", "300101", false, wrongKey);
        assertEquals(-53001, (int) wrongKey.await().failure);
        assertEquals("旅行证件读取异常，请核对三要素是否正确", wrongKey.message);

        Outcome badDate = new Outcome();
        reader.readTravel(passport().tag(), "E12345678", "881315", "300101", false, badDate);
        assertEquals(-13009, (int) badDate.await().failure);

        Outcome idCardTag = new Outcome();
        reader.readTravel(idCard(VALID_ID).tag(), "E12345678", "880215", "300101", false, idCardTag);
        assertEquals(-93002, (int) idCardTag.await().failure);
    }

    @Test
    public void theCardTypeFilterPicksTheTechnology() {
        VelteFenSE reader = start(server);
        reader.setGetDataFromSdk(true);
        Outcome nfcBOnly = new Outcome();
        reader.readIDCard(eidCard().tag(), nfcBOnly);
        assertEquals(-93002, (int) nfcBOnly.await().failure);

        Outcome either = new Outcome();
        reader.readIDCard(0, eidCard().tag(), either);
        assertEquals("李四", either.await().result.getIdentity().getName());
    }

    @Test
    public void stoppingAReadReportsItAsStopped() throws Exception {
        VelteFenSE reader = start(server);
        IdCardStub card = idCard(VALID_ID);
        card.setDelay(50);
        Outcome outcome = new Outcome();
        reader.readIDCard(card.tag(), outcome);
        await(() -> outcome.starts > 0);
        reader.stopReadingCard();
        assertEquals(-56001, (int) outcome.await().failure);
        card.take();
        Thread.sleep(300); // the stopped read's thread ends before the next test
    }

    @Test
    public void billingModelOneNeedsStoragePermission() {
        ShadowEIDReadCardJNI.billingModel = 1;
        assertEquals(-93011, (int) init(new VeltefenInitParams(RuntimeEnvironment.getApplication(), APP_ID,
                "127.0.0.1", server.port(), ENV)));
    }
}
