/*
 * Stand-in for the face-verification backend that the NFC screen's BizRequestProxy posts to (HTTP on
 * 127.0.0.1, ephemeral port; url()). It knows the token it issued for each flow (issue). A request carries
 * zimId and zimData, whose content's meta.collectInfo.nfcInfo holds the reqId and its sign; the sign must
 * be MurmurHash3 (x86, 32 bit) of token + reqId, seeded with that text's length. A match answers
 * retCodeSub "Z5120"; a mismatch or an unknown flow answers "Z5128".
 */
package stubs;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.apache.commons.codec.digest.MurmurHash3;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class VerificationBackend implements Closeable {

    private final HttpServer http;
    private final Map<String, String> tokens = new ConcurrentHashMap<>();

    public VerificationBackend() throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/zim/nfc/verify", this::verify);
        http.start();
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/zim/nfc/verify";
    }

    /** Issues the token of a flow, as the backend does when the flow starts. */
    public void issue(String zimId, String token) {
        tokens.put(zimId, token);
    }

    @Override
    public void close() {
        http.stop(0);
    }

    private void verify(HttpExchange exchange) throws IOException {
        String body;
        try (InputStream in = exchange.getRequestBody()) {
            body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        JSONObject request = JSON.parseObject(body);
        JSONObject content = JSON.parseObject(JSON.parseObject(request.getString("zimData")).getString("content"));
        JSONObject nfcInfo = content.getJSONObject("meta").getJSONObject("collectInfo").getJSONObject("nfcInfo");
        String token = tokens.get(request.getString("zimId"));
        boolean valid = false;
        if (token != null) {
            String signed = token + nfcInfo.getString("reqId");
            byte[] data = signed.getBytes(StandardCharsets.UTF_8);
            valid = String.valueOf(MurmurHash3.hash32x86(data, 0, data.length, signed.length()))
                    .equals(nfcInfo.getString("sign"));
        }
        JSONObject answer = new JSONObject();
        answer.put("retCode", "OK");
        answer.put("retCodeSub", valid ? "Z5120" : "Z5128");
        answer.put("retMessageSub", valid ? "verified" : "nfc sign does not match");
        byte[] out = answer.toJSONString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json;charset=utf-8");
        exchange.sendResponseHeaders(200, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }
}
