package examples;

import com.veltefen.idocr.sdk.constants.PublicParam;
import com.veltefen.idocr.sdk.constants.SelfTerminalNewParam;
import com.veltefen.idocr.sdk.constants.WhitelistadjInfoParam;
import com.veltefen.idocr.sdk.constants.WhitelistqueInfoParam;
import com.veltefen.idocr.sdk.pojo.request.IdCardCheckParam;
import com.veltefen.idocr.sdk.pojo.request.ImageCheckParam;
import com.veltefen.idocr.sdk.pojo.request.SelfTerminalCheckParam;
import com.veltefen.idocr.sdk.pojo.request.WhitelistadjCheckParam;
import com.veltefen.idocr.sdk.pojo.request.WhitelistqueCheckParam;
import com.veltefen.idocr.sdk.pojo.result.CommonResult;
import com.veltefen.idocr.sdk.service.VeltefenService;

import net.sf.json.JSONObject;

import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import stubs.IdentityServer;

/**
 * A host backend that calls the identity server through the server SDK: after a card read gave it a
 * reqID, it queries the identity, compares a photo, adds and queries whitelist terminals, fetches the
 * appeidcode and opens a self-service terminal. Run:
 * mvn -B -q test -Dtest=ServerSdkExample -Dsurefire.failIfNoSpecifiedTests=false
 */
public class ServerSdkExample {

    @Test
    public void run() throws Exception {
        try (IdentityServer server = new IdentityServer()) {
            server.register("A1B2C3D4E5F6G7H8J9K0", "app-key-0001", "CID01");
            String reqId = "31a0f57ac0da4056a3c1e81252176263";
            String photo = "cGhvdG8gb2YgdGhlIGhvbGRlcg==";
            server.putIdentity(reqId, JSONObject.fromObject("{\"name\":\"张三\",\"idnum\":\"110101199003076632\","
                    + "\"address\":\"北京市东城区景山前街4号\",\"picture\":\"" + photo + "\",\"badinfo\":\"none\"}"));

            VeltefenService.initBasicInfo("127.0.0.1", server.port(), "CID01", "A1B2C3D4E5F6G7H8J9K0", "app-key-0001");

            print("idCardCheck", VeltefenService.idCardCheck(new IdCardCheckParam(publicParam(), reqId)));
            print("facecompCheck", VeltefenService.facecompCheck(new ImageCheckParam(publicParam(), reqId, photo)));

            Map<String, String> terminal = new HashMap<>();
            terminal.put("meid", "A0000012345678");
            terminal.put("imei1", "860000000000001");
            System.out.println("whitelistadjCheck: " + VeltefenService.getResult(VeltefenService.whitelistadjCheck(
                    new WhitelistadjCheckParam(publicParam(), new WhitelistadjInfoParam("1", "1",
                            Collections.singletonList(terminal), "91110000000000000X")))).getTotal_cnt() + " terminal(s)");
            print("whitelistqueCheck", VeltefenService.whitelistqueCheck(new WhitelistqueCheckParam(
                    new WhitelistqueInfoParam("10", "1", "91110000000000000X"))));

            print("idCardBackAppEidCodeCheck", VeltefenService.idCardBackAppEidCodeCheck(
                    new IdCardCheckParam(publicParam(), reqId)));

            print("selfTerminalNew", VeltefenService.getResult(VeltefenService.selfTerminalNew(new SelfTerminalCheckParam(
                    publicParam(), new SelfTerminalNewParam("1", Arrays.asList(terminal), "91110000000000000X", "2")))));
        }
    }

    private static PublicParam publicParam() {
        return new PublicParam(null, null, null, "example");
    }

    private static void print(String call, CommonResult r) {
        System.out.println(call + ": result=" + r.getResult() + "/" + r.getResult_detail() + " reqID=" + r.getReqID()
                + " ciphertext=" + r.getCiphertext() + " picture=" + r.getPicture() + " similarity=" + r.getSimilarity()
                + " appeidcode=" + r.getAppEidCode() + " terminals=" + r.getTerminal_list() + " total=" + r.getTotal_cnt());
    }
}
