/*
 * Stand-in for libeidjni, the vendor's native library behind com.veltefen.jni.EIDReadCardJNI: a Robolectric
 * shadow (robolectric.properties) of its native members. It does the library's work through the project's
 * own callbacks: initSdk keeps the settings; registerCardCallback binds ReaderConfig.cardReader (the
 * IReadCard, 012's ReadCardTask), registerSocketCallback SocketConnection and registerMonitorCallback
 * DeviceReportBuilder. getIdInfo / getEidInfo / getPassportInfo read the card's files through
 * IReadCard.onApdu (SELECT, then READ BINARY in chunks of the read length; a passport first answers the
 * chip's challenge with the access key), send them to the decoding server over SocketConnection (frames
 * as DecodingServer describes) and return its answer as an InfoBean; a report built by DeviceReportBuilder
 * follows each read. The setters change what the next read does. Billing model and device status answer
 * from this stand-in's state.
 */
package stubs;

import com.veltefen.idocr.sdk.bean.InfoBean;
import com.veltefen.idocr.sdk.bean.MonitorBean;
import com.veltefen.idocr.sdk.listener.IReadCard;
import com.veltefen.jni.EIDReadCardJNI;
import com.veltefen.reader.DeviceReportBuilder;
import com.veltefen.reader.ReaderConfig;
import com.veltefen.reader.SocketConnection;

import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

@Implements(EIDReadCardJNI.class)
public class ShadowEIDReadCardJNI {

    private static final String EID_AID = "A000000003454944";
    private static final String PASSPORT_AID = "A0000002471001";

    /** Billing model the library reports; 1 needs a writable log directory. */
    public static volatile int billingModel;

    private static volatile boolean initialized;
    private static volatile String appId;
    private static volatile int envIdCode;
    private static volatile String deviceInfo;
    private static volatile String sn = "";
    private static volatile int readLength = 128;
    private static volatile boolean withData;
    private static volatile boolean withPicture;
    private static volatile int reqidVersion;
    private static volatile JSONObject query = new JSONObject();
    private static volatile IReadCard card;
    private static volatile SocketConnection socket;
    private static volatile boolean monitor;

    /** Back to the state of a freshly loaded library. */
    public static void reset() {
        billingModel = 0;
        initialized = false;
        sn = "";
        readLength = 128;
        withData = false;
        withPicture = false;
        reqidVersion = 0;
        query = new JSONObject();
        card = null;
        socket = null;
        monitor = false;
    }

    @Implementation
    protected static void __staticInitializer__() {
        // no native library to load
    }

    @Implementation
    protected int initSdk(String appId, int debugMode, int business, int protocol, int envIdCode, String reserved1,
                          String reserved2, String reserved3, int readLength, String logPath, String signature,
                          String deviceInfo) {
        if (appId == null || appId.length() != 20) {
            return -13003;
        }
        ShadowEIDReadCardJNI.appId = appId;
        ShadowEIDReadCardJNI.envIdCode = envIdCode;
        ShadowEIDReadCardJNI.readLength = readLength;
        ShadowEIDReadCardJNI.deviceInfo = deviceInfo;
        initialized = true;
        return 0;
    }

    @Implementation
    protected int registerCardCallback() {
        card = ReaderConfig.cardReader;
        return card == null ? -36001 : 0;
    }

    @Implementation
    protected int registerSocketCallback() {
        socket = SocketConnection.getInstance();
        return 0;
    }

    @Implementation
    protected int registerMonitorCallback() {
        monitor = true;
        return 0;
    }

    @Implementation
    protected int registerTimestampCallback() {
        return 0;
    }

    @Implementation
    protected int registerFmtCallback() {
        return 0;
    }

    @Implementation
    protected int getBillingModel() {
        return billingModel;
    }

    @Implementation
    protected int getDeviceStatus() {
        return initialized && card != null && socket != null ? 0 : -36001;
    }

    @Implementation
    protected void setReadLineth(int length) {
        readLength = length;
    }

    @Implementation
    protected void callData(boolean enable) {
        withData = enable;
    }

    @Implementation
    protected void callImg(boolean enable) {
        withPicture = enable;
    }

    @Implementation
    protected int setSN(String value) {
        sn = value == null ? "" : value;
        return 0;
    }

    @Implementation
    protected void setReqidVersion(int version) {
        reqidVersion = version;
    }

    @Implementation
    protected int setQueryInfoParameterWithCardInfoState(int key, int status, int value) throws Exception {
        if (key <= 0 || (status != 0 && status != 1)) {
            return -13009;
        }
        query.put(String.valueOf(key), new JSONObject().put("status", status).put("value", value));
        return 0;
    }

    @Implementation
    protected InfoBean getIdInfo(boolean canSwitch) {
        return read("id", null, null);
    }

    @Implementation
    protected InfoBean getEidInfo() {
        return read("eid", EID_AID, null);
    }

    @Implementation
    protected InfoBean getPassportInfo(String passportNumber, String birth, String expire) {
        return read("passport", PASSPORT_AID, new String[]{passportNumber, birth, expire});
    }

    /** A command the card did not answer: it has left the field. */
    private static class CardGone extends Exception {
    }

    private static InfoBean read(String type, String aid, String[] accessKey) {
        if (!initialized || card == null || socket == null) {
            return new InfoBean(-36001, "", 0);
        }
        long start = System.currentTimeMillis();
        int connected = socket.connect();
        if (connected != 0) {
            return new InfoBean(connected, "", 0);
        }
        String[] failure = {"", "0"};
        InfoBean result;
        try {
            JSONObject request = new JSONObject().put("type", type).put("appid", appId).put("env", envIdCode)
                    .put("sn", sn).put("reqidVersion", reqidVersion).put("data", withData)
                    .put("picture", withPicture).put("query", query);
            int code = readFiles(type, aid, accessKey, request, failure);
            if (code != 0) {
                result = new InfoBean(code, "", 0);
            } else {
                JSONObject answer = exchange(request);
                if (answer == null) {
                    result = new InfoBean(-22003, "", 0);
                } else if (answer.getInt("code") == 0) {
                    result = new InfoBean(0, answer.getJSONObject("data").toString(), 0);
                } else {
                    result = answer.has("bizId") ? new InfoBean(answer.getInt("code"), answer.getString("bizId"), 3)
                            : new InfoBean(answer.getInt("code"), "", 0);
                }
            }
            if (monitor) {
                String reqid = result.getCode() == 0 ? new JSONObject(result.getData()).optString("reqid") : "";
                long elapsed = System.currentTimeMillis() - start;
                MonitorBean bean = new MonitorBean(appId, sn.isEmpty() ? deviceInfo : sn, reqid,
                        "id".equals(type) ? 0 : "eid".equals(type) ? 1 : 2, result.getCode(), String.valueOf(elapsed),
                        "", failure[0], failure[1], "", String.valueOf(elapsed));
                exchange(new JSONObject().put("type", "report").put("report", DeviceReportBuilder.buildReport(bean)));
            }
        } catch (CardGone e) {
            result = new InfoBean(-1, "", 0);
        } catch (Exception e) {
            result = new InfoBean(-93001, "", 0);
        } finally {
            socket.close();
        }
        return result;
    }

    private static int readFiles(String type, String aid, String[] accessKey, JSONObject request, String[] failure)
            throws Exception {
        if (aid != null && !ok(apdu("00A40400" + lc(aid) + aid, failure))) {
            return -93002;
        }
        if (accessKey != null) {
            byte[] challenge = apdu("0084000008", failure);
            byte[] proof = PassportStub.authCode(accessKey[0], accessKey[1], accessKey[2],
                    Arrays.copyOf(challenge, challenge.length - 2));
            if (!ok(apdu("00820000" + lc(hex(proof)) + hex(proof), failure))) {
                return -53001;
            }
        }
        boolean passport = "passport".equals(type);
        byte[] main = readFile(0x0101, failure);
        if (main == null) {
            return -31003;
        }
        request.put(passport ? "dg1" : "text", hex(main));
        if (passport) {
            byte[] dg11 = readFile(0x010B, failure);
            request.put("dg11", dg11 == null ? "" : hex(dg11));
        }
        if (withPicture) {
            byte[] photo = readFile(0x0102, failure);
            request.put("photo", photo == null ? "" : hex(photo));
        }
        return 0;
    }

    private static byte[] readFile(int fid, String[] failure) throws CardGone {
        byte[] selected = apdu(String.format("00A4000002%04X", fid), failure);
        if (!ok(selected) || selected.length != 4) {
            return null;
        }
        int length = ((selected[0] & 0xFF) << 8) | (selected[1] & 0xFF);
        ByteArrayOutputStream content = new ByteArrayOutputStream();
        while (content.size() < length) {
            int chunk = Math.min(readLength, length - content.size());
            byte[] part = apdu(String.format("00B0%04X%02X", content.size(), chunk), failure);
            if (!ok(part)) {
                return null;
            }
            content.write(part, 0, part.length - 2);
        }
        return content.toByteArray();
    }

    private static byte[] apdu(String command, String[] failure) throws CardGone {
        byte[] response = card.onApdu(command);
        if (response == null || response.length < 2) {
            failure[0] = command;
            throw new CardGone();
        }
        if (!ok(response)) {
            failure[0] = command;
            failure[1] = hex(Arrays.copyOfRange(response, response.length - 2, response.length));
        }
        return response;
    }

    private static boolean ok(byte[] response) {
        return response.length >= 2 && response[response.length - 2] == (byte) 0x90 && response[response.length - 1] == 0;
    }

    /** Sends one frame and reads the answering frame, which may arrive over several reads. */
    private static JSONObject exchange(JSONObject request) throws Exception {
        byte[] body = request.toString().getBytes(StandardCharsets.UTF_8);
        byte[] frame = new byte[body.length + 4];
        frame[0] = (byte) (body.length >> 24);
        frame[1] = (byte) (body.length >> 16);
        frame[2] = (byte) (body.length >> 8);
        frame[3] = (byte) body.length;
        System.arraycopy(body, 0, frame, 4, body.length);
        socket.send(frame);
        ByteArrayOutputStream in = new ByteArrayOutputStream();
        int expected = -1;
        while (expected < 0 || in.size() < expected + 4) {
            byte[] part = socket.receive();
            if (part.length == 0) {
                return null;
            }
            in.write(part);
            if (expected < 0 && in.size() >= 4) {
                byte[] head = in.toByteArray();
                expected = ((head[0] & 0xFF) << 24) | ((head[1] & 0xFF) << 16) | ((head[2] & 0xFF) << 8) | (head[3] & 0xFF);
            }
        }
        byte[] all = in.toByteArray();
        return new JSONObject(new String(all, 4, expected, StandardCharsets.UTF_8));
    }

    private static String lc(String hex) {
        return String.format("%02X", hex.length() / 2);
    }

    private static String hex(byte[] bytes) {
        return bytes.length == 0 ? "" : String.format("%0" + bytes.length * 2 + "X", new BigInteger(1, bytes));
    }
}
