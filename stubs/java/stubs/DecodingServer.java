/*
 * Stand-in for the decoding server, on 127.0.0.1 at an ephemeral port (port()). The reading library
 * (ShadowEIDReadCardJNI) sends frames over TCP: a 4-byte big-endian length, then UTF-8 JSON; each request
 * gets one frame back.
 * - "id" / "eid": the card's identity text (hex, UTF-16LE in the card's fixed field widths) and photo. The
 *   server decodes it, checks the ID number's check digit and answers {"code":0,"data":{"reqid","info"}}
 *   (info only when the request asks for data, its picture only when it asks for the picture), or
 *   {"code":-31006,"bizId":reqid} when the text holds no valid identity.
 * - "passport": DG1 (the machine readable zone), DG11 (the native-script name) and DG2 (the photo); the
 *   server decodes the zone the same way.
 * - "report": the device report made after each read, kept in reports().
 * The reqid is the request's app id, time and a sequence number when the request asks for reqid version
 * 1, else 32 random hex digits. Every request is kept in requests(). DelayUtil's 8-byte ping "HELLWORD"
 * is answered "OK". Card placement is served over HTTP at httpPort(): GET /cardPlace?model=... answers the
 * placement set for that model with putCardPlace, or 404.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.Closeable;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class DecodingServer implements Closeable {

    private static final String[] NATIONS = ("汉,蒙古,回,藏,维吾尔,苗,彝,壮,布依,朝鲜,满,侗,瑶,白,土家,哈尼,哈萨克,傣,黎,傈僳,"
            + "佤,畲,高山,拉祜,水,东乡,纳西,景颇,柯尔克孜,土,达斡尔,仫佬,羌,布朗,撒拉,毛南,仡佬,锡伯,阿昌,普米,塔吉克,怒,"
            + "乌孜别克,俄罗斯,鄂温克,德昂,保安,裕固,京,塔塔尔,独龙,鄂伦春,赫哲,门巴,珞巴,基诺").split(",");

    private final ServerSocket server;
    private final HttpServer http;
    private final Map<String, String> places = new ConcurrentHashMap<>();
    private final List<JSONObject> requests = new CopyOnWriteArrayList<>();
    private final List<String> reports = new CopyOnWriteArrayList<>();
    private final AtomicInteger sequence = new AtomicInteger();

    public DecodingServer() throws IOException {
        server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread acceptor = new Thread(() -> {
            while (!server.isClosed()) {
                try {
                    Socket client = server.accept();
                    new Thread(() -> serve(client)).start();
                } catch (IOException closed) {
                    return;
                }
            }
        });
        acceptor.setDaemon(true);
        acceptor.start();
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/cardPlace", this::cardPlace);
        http.start();
    }

    public int port() {
        return server.getLocalPort();
    }

    public int httpPort() {
        return http.getAddress().getPort();
    }

    public void putCardPlace(String model, String place) {
        places.put(model, place);
    }

    public List<JSONObject> requests() {
        return new ArrayList<>(requests);
    }

    public List<String> reports() {
        return new ArrayList<>(reports);
    }

    @Override
    public void close() {
        try {
            server.close();
        } catch (IOException ignore) {
        }
        http.stop(0);
    }

    private void serve(Socket client) {
        try (Socket s = client) {
            DataInputStream in = new DataInputStream(s.getInputStream());
            DataOutputStream out = new DataOutputStream(s.getOutputStream());
            while (true) {
                byte[] head = new byte[4];
                in.readFully(head);
                if ("HELL".equals(new String(head, StandardCharsets.US_ASCII))) {
                    in.readFully(head);
                    out.write("OK".getBytes(StandardCharsets.US_ASCII));
                    out.flush();
                    continue;
                }
                int length = ((head[0] & 0xFF) << 24) | ((head[1] & 0xFF) << 16) | ((head[2] & 0xFF) << 8) | (head[3] & 0xFF);
                byte[] body = new byte[length];
                in.readFully(body);
                JSONObject request = new JSONObject(new String(body, StandardCharsets.UTF_8));
                requests.add(request);
                byte[] answer = answer(request).toString().getBytes(StandardCharsets.UTF_8);
                out.writeInt(answer.length);
                out.write(answer);
                out.flush();
            }
        } catch (Exception closed) {
            // the library closed the connection
        }
    }

    private JSONObject answer(JSONObject request) throws Exception {
        String type = request.getString("type");
        if ("report".equals(type)) {
            reports.add(request.getString("report"));
            return new JSONObject().put("code", 0);
        }
        String reqid = newReqId(request);
        JSONObject info = "passport".equals(type) ? decodePassport(request) : decodeIdentity(request);
        if (info == null) {
            return new JSONObject().put("code", -31006).put("bizId", reqid);
        }
        String photo = request.optString("photo");
        if (request.optBoolean("picture") && !photo.isEmpty()) {
            info.put("picture", Base64.getEncoder().encodeToString(StubCard.hex(photo)));
        }
        JSONObject data = new JSONObject().put("reqid", reqid);
        if (request.optBoolean("data")) {
            data.put("info", info);
        }
        return new JSONObject().put("code", 0).put("data", data);
    }

    private static JSONObject decodeIdentity(JSONObject request) throws Exception {
        String text = new String(StubCard.hex(request.getString("text")), StandardCharsets.UTF_16LE);
        String[] fields = new String[IdCardStub.WIDTHS.length];
        int at = 0;
        for (int i = 0; i < fields.length; i++) {
            fields[i] = text.substring(at, at + IdCardStub.WIDTHS[i]).trim();
            at += IdCardStub.WIDTHS[i];
        }
        if (!validIdNumber(fields[5])) {
            return null;
        }
        int nation = Integer.parseInt(fields[2]);
        return new JSONObject().put("name", fields[0]).put("sex", "1".equals(fields[1]) ? "男" : "女")
                .put("nation", nation >= 1 && nation <= NATIONS.length ? NATIONS[nation - 1] : "其他")
                .put("birthDate", fields[3]).put("address", fields[4]).put("idnum", fields[5])
                .put("signingOrganization", fields[6]).put("beginTime", fields[7]).put("endTime", fields[8])
                .put("idType", "");
    }

    /** GB 11643: the 18th character checks the first 17 with weights 2^(17-i) mod 11. */
    private static boolean validIdNumber(String number) {
        if (!number.matches("\\d{17}[\\dX]")) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (number.charAt(i) - '0') * ((1 << (17 - i)) % 11);
        }
        return "10X98765432".charAt(sum % 11) == number.charAt(17);
    }

    private static JSONObject decodePassport(JSONObject request) throws Exception {
        String mrz = new String(StubCard.hex(request.getString("dg1")), StandardCharsets.US_ASCII);
        if (mrz.length() != 88 || mrz.charAt(0) != 'P') {
            return null;
        }
        String line1 = mrz.substring(0, 44);
        String line2 = mrz.substring(44);
        String[] names = line1.substring(5).split("<<", 2);
        return new JSONObject().put("idType", "P").put("countryCode", line1.substring(2, 5))
                .put("enName", (names[0] + " " + (names.length > 1 ? names[1] : "")).replace('<', ' ').trim())
                .put("name", new String(StubCard.hex(request.optString("dg11")), StandardCharsets.UTF_8))
                .put("idnum", line2.substring(0, 9).replace("<", "")).put("Nationality", line2.substring(10, 13))
                .put("birthDate", line2.substring(13, 19)).put("sex", line2.substring(20, 21))
                .put("endTime", line2.substring(21, 27)).put("personalNumber", line2.substring(28, 42).replace("<", ""))
                .put("MachineReadCode", mrz);
    }

    private String newReqId(JSONObject request) throws Exception {
        if (request.optInt("reqidVersion") == 1) {
            return request.getString("appid") + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date())
                    + String.format("%06d", sequence.incrementAndGet());
        }
        return UUID.randomUUID().toString().replace("-", "");
    }

    private void cardPlace(HttpExchange exchange) throws IOException {
        String model = "";
        String query = exchange.getRequestURI().getRawQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            if (pair.startsWith("model=")) {
                model = URLDecoder.decode(pair.substring(6), "UTF-8");
            }
        }
        String place = places.get(model);
        byte[] body = (place == null ? "" : place).getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(place == null ? 404 : 200, place == null ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
