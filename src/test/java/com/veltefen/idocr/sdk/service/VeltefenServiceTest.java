package com.veltefen.idocr.sdk.service;

import com.veltefen.idocr.sdk.conf.Config;
import com.veltefen.idocr.sdk.constants.PublicParam;
import com.veltefen.idocr.sdk.constants.SelfTerminalAlignParam;
import com.veltefen.idocr.sdk.constants.SelfTerminalNewParam;
import com.veltefen.idocr.sdk.constants.SelfTerminalQueParam;
import com.veltefen.idocr.sdk.constants.SelfTerminalRplParam;
import com.veltefen.idocr.sdk.constants.WhitelistadjInfoParam;
import com.veltefen.idocr.sdk.constants.WhitelistqueInfoParam;
import com.veltefen.idocr.sdk.pojo.request.Bo.TerminalListRpl;
import com.veltefen.idocr.sdk.pojo.request.IdCardCheckParam;
import com.veltefen.idocr.sdk.pojo.request.ImageCheckParam;
import com.veltefen.idocr.sdk.pojo.request.SelfTerminalCheckParam;
import com.veltefen.idocr.sdk.pojo.request.WhitelistadjCheckParam;
import com.veltefen.idocr.sdk.pojo.request.WhitelistqueCheckParam;
import com.veltefen.idocr.sdk.pojo.result.CommonResult;
import com.veltefen.idocr.sdk.signing.RequestSigner;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.net.ServerSocket;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import stubs.IdentityServer;

import static org.junit.Assert.*;

/** The server SDK's call groups against the stand-in identity server, and the rules they rest on. */
public class VeltefenServiceTest {

    private static final String APP_ID = "A1B2C3D4E5F6G7H8J9K0";
    private static final String REQ_ID = "31a0f57ac0da4056a3c1e81252176263";
    private static final String PHOTO = "AQIDBAUGBwgJCg==";
    private IdentityServer server;

    @Before
    public void start() throws Exception {
        server = new IdentityServer();
        server.register(APP_ID, "app-key-0001", "CID01");
        server.putIdentity(REQ_ID, JSONObject.fromObject("{\"name\":\"张三\",\"idnum\":\"110101199003076632\","
                + "\"picture\":\"" + PHOTO + "\",\"badinfo\":\"fraud 2019\"}"));
        VeltefenService.initBasicInfo("127.0.0.1", server.port(), "CID01", APP_ID, "app-key-0001");
    }

    @After
    public void stop() {
        server.close();
    }

    private static PublicParam publicParam() {
        return new PublicParam(null, null, null, "attach-1");
    }

    private static Map<String, String> terminal(String meid) {
        Map<String, String> terminal = new HashMap<>();
        terminal.put("meid", meid);
        return terminal;
    }

    @Test
    public void basicInfoAndThePropertiesFileSetTheRequest() {
        assertEquals("veltefen", Config.VELTEFEN_SERVERNAME);
        assertEquals("2", Config.SIGN_TYPE);
        IdCardCheckParam param = new IdCardCheckParam(publicParam(), REQ_ID);
        assertEquals("CID01ac0da4056a3c1e81252176263", param.getReqID());
        param.setApp_id(APP_ID);
        param.setBiz_Type(com.veltefen.idocr.sdk.constants.BizType.IDCARD_CHECK);
        assertEquals("https://127.0.0.1:" + server.port() + "/veltefen/idocr/info/sync/" + APP_ID,
                RequestSigner.buildRequestUrl(param, false));
        try {
            VeltefenService.initBasicInfo("127.0.0.1", 80, "", APP_ID, "key");
            fail("an empty channel id is refused");
        } catch (RuntimeException expected) {
        }
        Config.markBasicInfo = false;
        try {
            VeltefenService.idCardCheck(param);
            fail("calls need basic info first");
        } catch (RuntimeException expected) {
        }
    }

    @Test
    public void idCardQueriesComeBackDecrypted() {
        CommonResult info = VeltefenService.idCardCheck(new IdCardCheckParam(publicParam(), REQ_ID));
        assertEquals("00", info.getResult());
        assertEquals("张三", JSONObject.fromObject(info.getCiphertext()).getString("name"));
        assertEquals(PHOTO, info.getPicture());
        assertEquals("attach-1", info.getAttach());

        CommonResult text = VeltefenService.textQueryCheck(new IdCardCheckParam(publicParam(), REQ_ID));
        assertEquals("110101199003076632", JSONObject.fromObject(text.getCiphertext()).getString("idnum"));
        assertEquals("", text.getPicture());

        assertEquals("fraud 2019", VeltefenService.badMessageCheck(new IdCardCheckParam(publicParam(), REQ_ID)).getBadinfo());

        CommonResult unknown = VeltefenService.idCardCheck(new IdCardCheckParam(publicParam(), "ffffffffffffffffffffffffffffffff"));
        assertEquals("03", unknown.getResult());
        assertEquals("0301001", unknown.getResult_detail());
    }

    @Test
    public void faceAndPhotoComparisons() {
        assertEquals("100", VeltefenService.facecompCheck(new ImageCheckParam(publicParam(), REQ_ID, PHOTO)).getSimilarity());
        assertEquals("50", VeltefenService.livingBodyfacecompCheck(
                new ImageCheckParam(publicParam(), REQ_ID, "AQIDBAUAAAAAAA==")).getSimilarity());
        assertEquals("100", VeltefenService.WitnessVerificationCheck(new ImageCheckParam(publicParam(), REQ_ID, PHOTO)).getSimilarity());

        CommonResult compare = VeltefenService.cardImageCompareCheck(
                new ImageCheckParam(publicParam(), PHOTO, "张三|110101199003076632", PHOTO));
        assertEquals("100", compare.getSimilarity());
        ImageCheckParam code = new ImageCheckParam(publicParam(), REQ_ID, PHOTO, "张三|110101199003076632", PHOTO, "sum");
        assertEquals(compare.getDn(), VeltefenService.cardImageCodeCheck(code).getDn());
        assertNotEquals("CID01ac0da4056a3c1e81252176263", code.getReqID());
    }

    @Test
    public void whitelistTerminalsAreAddedRemovedAndPaged() {
        String added = VeltefenService.whitelistadjCheck(new WhitelistadjCheckParam(publicParam(),
                new WhitelistadjInfoParam("1", "3", Arrays.asList(terminal("M1"), terminal("M2"), terminal("M3")), "ORG")));
        assertEquals("3", VeltefenService.getResult(added).getTotal_cnt());
        VeltefenService.whitelistadjCheck(new WhitelistadjCheckParam(publicParam(),
                new WhitelistadjInfoParam("2", "1", Collections.singletonList(terminal("M2")), "ORG")));
        CommonResult page = VeltefenService.whitelistqueCheck(new WhitelistqueCheckParam(new WhitelistqueInfoParam("1", "2", "ORG")));
        assertEquals("00", page.getResult());
        assertEquals("2", page.getTotal_cnt());
        assertEquals("M3", JSONArray.fromObject(page.getTerminal_list()).getJSONObject(0).getString("meid"));
    }

    @Test
    public void theAppEidCodeComesBackDecrypted() {
        CommonResult first = VeltefenService.idCardBackAppEidCodeCheck(new IdCardCheckParam(publicParam(), REQ_ID));
        CommonResult second = VeltefenService.idCardBackAppEidCodeCheck(new IdCardCheckParam(publicParam(), REQ_ID));
        assertTrue(first.getAppEidCode().matches("[0-9a-f]{64}"));
        assertEquals(first.getAppEidCode(), second.getAppEidCode());
    }

    @Test
    public void selfServiceTerminalsAreOpenedQueriedReplacedAndAligned() {
        List<Map<String, String>> one = Collections.singletonList(terminal("T1"));
        CommonResult opened = VeltefenService.getResult(VeltefenService.selfTerminalNew(
                new SelfTerminalCheckParam(publicParam(), new SelfTerminalNewParam("1", one, "ORG", "2"))));
        Calendar inTwoYears = Calendar.getInstance();
        inTwoYears.add(Calendar.YEAR, 2);
        assertEquals(new SimpleDateFormat("yyyyMMdd").format(inTwoYears.getTime()),
                JSONArray.fromObject(opened.getTerminal_list()).getJSONObject(0).getString("end_date"));

        TerminalListRpl replacement = new TerminalListRpl();
        replacement.setOld_meid("T1");
        replacement.setNew_meid("T2");
        VeltefenService.selfTerminalRpl(new SelfTerminalCheckParam(publicParam(),
                new SelfTerminalRplParam("1", Collections.singletonList(replacement), "ORG")));
        VeltefenService.selfTerminalAlign(new SelfTerminalCheckParam(publicParam(),
                new SelfTerminalAlignParam("1", Collections.singletonList(terminal("T2")), "ORG", "20301231")));
        CommonResult queried = VeltefenService.getResult(VeltefenService.selfTerminalQue(new SelfTerminalCheckParam(
                publicParam(), new SelfTerminalQueParam("1", Collections.singletonList(terminal("T2"))))));
        assertEquals("20301231", JSONArray.fromObject(queried.getTerminal_list()).getJSONObject(0).getString("end_date"));
    }

    @Test
    public void theSignContentSortsKeysSkipsEmptiesAndFlattensObjects() {
        JSONObject json = new JSONObject();
        json.element("b", "2").element("a", "1").element("sign", "x").element("e", "").element("n", "null")
                .element("f", new JSONObject().element("y", "2").element("x", "1"));
        assertEquals("a=1&b=2&f=x=1&y=2", RequestSigner.buildSignContent(json).toString());
    }

    @Test
    public void aResponseWhoseSignDoesNotMatchIsRefused() {
        JSONObject response = JSONObject.fromObject(VeltefenService.whitelistadjCheck(new WhitelistadjCheckParam(
                publicParam(), new WhitelistadjInfoParam("1", "1", Collections.singletonList(terminal("M9")), "ORG"))));
        assertEquals("00", VeltefenService.getResult(response.toString()).getResult());
        response.element("totalCnt", "999");
        CommonResult tampered = VeltefenService.getResult(response.toString());
        assertEquals("02", tampered.getResult());
        assertEquals("0201005", tampered.getResult_detail());
    }

    @Test
    public void unreadableOrMissingResponsesAreErrors() throws Exception {
        CommonResult unreadable = VeltefenService.getResult("<html>bad gateway</html>");
        assertEquals("04", unreadable.getResult());
        assertEquals("0401000", unreadable.getResult_detail());

        int closedPort;
        try (ServerSocket s = new ServerSocket(0)) {
            closedPort = s.getLocalPort();
        }
        VeltefenService.initBasicInfo("127.0.0.1", closedPort, "CID01", APP_ID, "app-key-0001");
        CommonResult unreachable = VeltefenService.idCardCheck(new IdCardCheckParam(publicParam(), REQ_ID));
        assertEquals("04", unreachable.getResult());
        assertEquals("0401006", unreachable.getResult_detail());
    }
}
