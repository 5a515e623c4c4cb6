/*
 * Stand-in for the identity server that the server SDK (VeltefenService) calls: HTTPS on 127.0.0.1 at an
 * ephemeral port, with the self-signed certificate in identity-server.p12, which it also sets as this JVM's
 * trusted one for HTTPS connections, as a host that trusts the server would have it. It knows each app's key and channel id (register) and the identity behind each reqID a
 * read produced (putIdentity). A request is a signed JSON body: the server rebuilds the sign content (keys
 * sorted, "sign" and empty values left out, objects flattened), checks the HMAC that sign_type names, keyed
 * by the app key and the request's sign_factor, and decrypts a ciphertext with the encrypt_type cipher keyed
 * by SHA-256 of app key and encrypt_factor. It answers by biz_type from what the request carries: identity
 * text, bad info and appeidcode for a reqID (encrypted), photo similarity, a document-photo code, a
 * whitelist and self-service terminals kept between calls. Each answer is signed and encrypted the same
 * way with fresh factors. A bad request sign answers result "01" / "0001001"; an unknown reqID "03" /
 * "0301001".
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.util.encoders.Hex;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.Provider;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public class IdentityServer implements Closeable {

    private static final Provider BC = new BouncyCastleProvider();

    private final HttpsServer http;
    private final Map<String, String[]> apps = new ConcurrentHashMap<>();
    private final Map<String, JSONObject> identities = new ConcurrentHashMap<>();
    private final List<JSONObject> whitelist = Collections.synchronizedList(new ArrayList<>());
    private final Map<String, JSONObject> terminals = Collections.synchronizedMap(new LinkedHashMap<>());

    public IdentityServer() throws Exception {
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = IdentityServer.class.getResourceAsStream("/identity-server.p12")) {
            keys.load(in, "stand-in".toCharArray());
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, "stand-in".toCharArray());
        TrustManagerFactory trustManagers = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trustManagers.init(keys);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keyManagers.getKeyManagers(), trustManagers.getTrustManagers(), null);
        HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
        http = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.setHttpsConfigurator(new HttpsConfigurator(tls));
        http.createContext("/", this::handle);
        http.start();
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void register(String appId, String appKey, String cid) {
        apps.put(appId, new String[]{appKey, cid});
    }

    /** The identity a read produced under this reqID: name, idnum, ..., picture (Base64), badinfo. */
    public void putIdentity(String reqId, JSONObject identity) {
        identities.put(reqId, identity);
    }

    @Override
    public void close() {
        http.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String body;
        try (InputStream in = exchange.getRequestBody()) {
            body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        String answer;
        try {
            answer = answer(exchange.getRequestURI().getPath(), JSONObject.fromObject(body)).toString();
        } catch (Exception e) {
            answer = "{\"result\":\"04\",\"result_detail\":\"0401001\"}";
        }
        byte[] out = answer.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    private JSONObject answer(String path, JSONObject request) throws Exception {
        String appId = request.getString("app_id");
        String[] app = apps.get(appId);
        JSONObject factors = request.getJSONObject("security_factor");
        if (app == null || !path.endsWith("/" + appId) || !request.getString("sign").equals(
                hmac(request.getString("sign_type"), app[0] + factors.getString("sign_factor"), signContent(request)))) {
            return reply(request, null, "01", "0001001", new JSONObject());
        }
        String encryptType = request.getString("encrypt_type");
        String plainCipherText = request.has("ciphertext")
                ? decrypt(encryptType, app[0], factors.getString("encrypt_factor"), request.getString("ciphertext")) : null;
        JSONObject data = new JSONObject();
        JSONObject identity = identity(request, app[1]);
        String bizType = request.getString("biz_type");
        switch (bizType) {
            case "9903001": // identity text and photo
            case "9903004": // identity text
            case "9903003": // bad info
            case "9803009": // appeidcode
                if (identity == null) {
                    return reply(request, app[0], "03", "0301001", data);
                }
                JSONObject text = JSONObject.fromObject(identity);
                text.remove("picture");
                text.remove("badinfo");
                if ("9903003".equals(bizType)) {
                    data.element("badinfo", identity.optString("badinfo"));
                } else if ("9803009".equals(bizType)) {
                    data.element("appeidcode", hex("SHA-256", appId + identity.getString("idnum")));
                } else {
                    data.element("ciphertext", text.toString());
                    if ("9903001".equals(bizType)) {
                        data.element("picture", identity.optString("picture"));
                    }
                }
                break;
            case "9903002": // the photo held for reqID against the image sent
            case "9803005":
            case "9903009":
                if (identity == null) {
                    return reply(request, app[0], "03", "0301001", data);
                }
                data.element("similarity", similarity(identity.optString("picture"), request.optString("image")));
                break;
            case "9803008": // document photo against the portrait, and the document-photo code
                data.element("similarity", similarity(request.optString("image"), request.optString("portrait")));
                data.element("dn", hex("SHA-256", plainCipherText + request.optString("image")));
                break;
            case "9803010": // the document-photo code of an image
                data.element("dn", hex("SHA-256", plainCipherText + request.optString("image")));
                break;
            case "9803006":
                adjustWhitelist(request, data);
                break;
            case "9803007":
                queryWhitelist(request, data);
                break;
            default: // 9803025..9803028: self-service terminals
                terminals(bizType, request, data);
                break;
        }
        return reply(request, app[0], "00", "0000000", data);
    }

    /** The reqID arrives as channel id + the last 25 characters of the read's reqID. */
    private JSONObject identity(JSONObject request, String cid) {
        String reqId = request.optString("reqID");
        if (reqId.isEmpty()) {
            return null;
        }
        String suffix = cid != null && reqId.startsWith(cid) ? reqId.substring(cid.length()) : reqId;
        for (Map.Entry<String, JSONObject> entry : identities.entrySet()) {
            if (entry.getKey().endsWith(suffix)) {
                return entry.getValue();
            }
        }
        return null;
    }

    private void adjustWhitelist(JSONObject request, JSONObject data) {
        boolean add = "1".equals(request.optString("action_flag"));
        for (Object item : request.optJSONArray("terminal_list")) {
            JSONObject terminal = (JSONObject) item;
            whitelist.removeIf(t -> t.optString("meid").equals(terminal.optString("meid")));
            if (add) {
                whitelist.add(terminal);
            }
        }
        data.element("totalCnt", String.valueOf(whitelist.size()));
    }

    private void queryWhitelist(JSONObject request, JSONObject data) {
        int size = Integer.parseInt(request.getString("pageSize"));
        int index = Integer.parseInt(request.getString("pageIndex"));
        JSONArray page = new JSONArray();
        synchronized (whitelist) {
            for (int i = (index - 1) * size; i < Math.min(whitelist.size(), index * size); i++) {
                page.add(whitelist.get(i));
            }
            data.element("totalCnt", String.valueOf(whitelist.size()));
        }
        data.element("terminalList", page);
    }

    private void terminals(String bizType, JSONObject request, JSONObject data) throws Exception {
        JSONArray affected = new JSONArray();
        for (Object item : request.optJSONArray("terminal_list")) {
            JSONObject terminal = (JSONObject) item;
            String meid = terminal.optString("meid");
            if ("9803025".equals(bizType)) { // open or renew for service_years years
                JSONObject held = terminals.get(meid);
                Calendar end = Calendar.getInstance();
                if (held != null) {
                    end.setTime(new SimpleDateFormat("yyyyMMdd").parse(held.getString("end_date")));
                }
                end.add(Calendar.YEAR, Integer.parseInt(request.getString("service_years")));
                terminal.element("end_date", new SimpleDateFormat("yyyyMMdd").format(end.getTime()));
                terminals.put(meid, terminal);
            } else if ("9803027".equals(bizType)) { // replace old_meid by new_meid
                JSONObject held = terminals.remove(terminal.optString("old_meid"));
                if (held == null) {
                    continue;
                }
                meid = terminal.optString("new_meid");
                held.element("meid", meid);
                held.element("imei1", terminal.optString("new_imei1"));
                held.element("imei2", terminal.optString("new_imei2"));
                held.element("oid", terminal.optString("new_oid"));
                terminals.put(meid, held);
            } else if ("9803028".equals(bizType) && terminals.containsKey(meid)) { // align the end date
                terminals.get(meid).element("end_date", request.getString("end_date"));
            }
            if (terminals.containsKey(meid)) {
                affected.add(terminals.get(meid));
            }
        }
        data.element("terminalList", affected);
        data.element("totalCnt", String.valueOf(affected.size()));
    }

    /** Signs the answer with fresh factors; ciphertext, badinfo and appeidcode are encrypted first. */
    private JSONObject reply(JSONObject request, String appKey, String result, String detail, JSONObject data)
            throws Exception {
        JSONObject response = new JSONObject();
        response.element("version", request.optString("version"));
        response.element("result", result);
        response.element("result_detail", detail);
        response.element("result_time", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()));
        response.element("biz_sequence_id", request.optString("biz_sequence_id"));
        response.element("attach", request.optString("attach"));
        response.element("reqID", request.optString("reqID"));
        if (appKey == null) {
            return response;
        }
        String encryptFactor = factor();
        String signFactor = factor();
        for (Object key : data.keySet()) {
            Object value = data.get(key);
            response.element((String) key, Arrays.asList("ciphertext", "badinfo", "appeidcode").contains(key)
                    ? encrypt(request.getString("encrypt_type"), appKey, encryptFactor, value.toString()) : value);
        }
        response.element("security_factor", new JSONObject().element("encrypt_factor", encryptFactor)
                .element("sign_factor", signFactor));
        response.element("sign_type", request.getString("sign_type"));
        response.element("sign", hmac(request.getString("sign_type"), appKey + signFactor, signContent(response)));
        return response;
    }

    static String signContent(JSONObject json) {
        List<String> keys = new ArrayList<>();
        for (Object key : json.keySet()) {
            keys.add((String) key);
        }
        Collections.sort(keys);
        StringBuilder sb = new StringBuilder();
        for (String key : keys) {
            String value = json.get(key).toString();
            if ("sign".equals(key) || value.isEmpty() || "null".equalsIgnoreCase(value)) {
                continue;
            }
            if (value.startsWith("{") && value.endsWith("}")) {
                value = signContent(JSONObject.fromObject(value));
            }
            sb.append(sb.length() == 0 ? "" : "&").append(key).append('=').append(value);
        }
        return sb.toString();
    }

    private static String hmac(String signType, String key, String content) throws Exception {
        String name = "1".equals(signType) ? "HmacSHA256" : "HmacSM3";
        Mac mac = Mac.getInstance(name, BC);
        mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), name));
        return Hex.toHexString(mac.doFinal(content.getBytes(StandardCharsets.UTF_8)));
    }

    private static Cipher cipher(String encryptType, int mode, String key, String factor) throws Exception {
        boolean sm4 = "2".equals(encryptType);
        byte[] digest = MessageDigest.getInstance("SHA-256").digest((key + factor).getBytes(StandardCharsets.UTF_8));
        Cipher cipher = Cipher.getInstance((sm4 ? "SM4" : "DESede") + "/ECB/PKCS5Padding", BC);
        cipher.init(mode, new SecretKeySpec(Arrays.copyOf(digest, sm4 ? 16 : 24), sm4 ? "SM4" : "DESede"));
        return cipher;
    }

    private static String encrypt(String type, String key, String factor, String plain) throws Exception {
        return Base64.getEncoder().encodeToString(cipher(type, Cipher.ENCRYPT_MODE, key, factor)
                .doFinal(plain.getBytes(StandardCharsets.UTF_8)));
    }

    private static String decrypt(String type, String key, String factor, String cipherText) throws Exception {
        return new String(cipher(type, Cipher.DECRYPT_MODE, key, factor).doFinal(Base64.getDecoder().decode(cipherText)),
                StandardCharsets.UTF_8);
    }

    /** Percent of the two Base64 images' bytes that agree, position by position. */
    private static String similarity(String a, String b) {
        byte[] x = Base64.getDecoder().decode(a);
        byte[] y = Base64.getDecoder().decode(b);
        int same = 0;
        for (int i = 0; i < Math.min(x.length, y.length); i++) {
            same += x[i] == y[i] ? 1 : 0;
        }
        return String.valueOf(Math.max(x.length, y.length) == 0 ? 0 : 100 * same / Math.max(x.length, y.length));
    }

    private static String hex(String algorithm, String text) throws Exception {
        return Hex.toHexString(MessageDigest.getInstance(algorithm).digest(text.getBytes(StandardCharsets.UTF_8)));
    }

    private static String factor() {
        return UUID.randomUUID().toString().replace("-", "").substring(16);
    }
}
