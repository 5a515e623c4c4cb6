/*
 * Reads a travel document chip through Android NFC or through a caller-supplied callback that
 * relays card commands. It authenticates with BAC from the document number, birth date and expiry
 * date, then reads the data groups listed in the SOD and hex-encodes them into one JSON object. It
 * adds an active-authentication challenge and signature, then sends the JSON either as encrypted
 * 2000-character chunks or over HTTP. Control runs from readTravelNfc or readTravelCallback, which
 * validate input on the caller's thread, to a worker thread that runs startBacSession,
 * readDataGroups, putDataGroup, putSignedData and one of the two senders. State is shared through
 * the static fields here and in ReaderState, so one read at a time is assumed.
 */
package com.veltefen.idocr.travel;

import android.annotation.SuppressLint;
import android.nfc.Tag;
import android.nfc.tech.IsoDep;
import android.text.TextUtils;

import com.veltefen.idocr.sdk.bean.VeltefenResult;
import com.veltefen.idocr.sdk.bean.TravelIdentityBean;
import com.veltefen.idocr.sdk.listener.VelteFenReadCardCallBack;
import com.veltefen.idocr.sdk.listener.OnHttpTravelListener;
import com.veltefen.jni.EIDReadCardJNI;

import java.io.InputStream;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.security.PublicKey;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.security.SecureRandom;
import java.util.Set;

import lombok.SneakyThrows;

import net.sf.scuba.smartcards.CardService;
import net.sf.scuba.smartcards.CardServiceException;

import org.jmrtd.BACKey;
import org.jmrtd.PassportService;
import org.jmrtd.lds.SODFile;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 读卡服务类.
 */
public class TravelReader extends BaseReader {

    /**
     * Lazily created by getInstance; every entry point works on this one object and the static
     * fields beside it.
     */
    public static TravelReader instance;
    /**
     * Replaced by each startBacSession and then used by readDataGroups, putDataGroup,
     * readFileAsString and putSignedData for the rest of that read.
     */
    public static PassportService passportService;
    /**
     * Static copy of the caller's flag; when false, DG2 is skipped in both readDataGroups and
     * putDataGroup.
     */
    public static boolean readPhoto;
    /**
     * Hex contents of each group from a read; they are not cleared between reads, so a group the
     * current SOD does not list keeps its value from an earlier read.
     */
    public static String dg1Str = "", dg2Str = "", dg3Str = "", dg4Str = "", dg5Str = "", dg6Str = "", dg7Str = ""
            , dg8Str = "", dg9Str = "", dg10Str = "", dg11Str = "", dg12Str = "", dg13Str = "", dg14Str = ""
            , dg15Str = "", dg16Str = "", sodStr = "";
    /**
     * Set by sendOverHttp to a prefix plus random padding, aiming for 32 characters in total.
     */
    public String requestId;
    /**
     * Hex form of the JSON built by sendOverHttp, kept on this instance, which is passed to
     * FirstRequestCallback.
     */
    public String hexPayload;
    /**
     * Hash of the document number, birth date and expiry date joined together; it is passed to
     * every createSession call for the read.
     */
    public static String accessKeyHash;
    /**
     * Chooses the CardService in startBacSession: readTravelNfc sets it to true and
     * readTravelCallback sets it to false.
     */
    public static boolean nfcMode = true;

    /**
     * Double-checked locking: the outer null test avoids locking once the instance exists, and the
     * inner test stops two threads that both saw null from creating two readers.
     */
    public static TravelReader getInstance() {
        if (instance == null) {
            synchronized (TravelReader.class) {
                if (instance == null) {
                    instance = new TravelReader();
                }
            }
        }
        return instance;
    }

    /**
     * 需要先初始化 然后连接NFC标签 之后读取
     */
    @SuppressLint("MissingPermission")
    public void readTravelNfc(Tag tag, String id, String birthday, String valid, boolean readPhoto) {
        try {
            // Shared state is reset before any check, so even a rejected call clears the previous
            // cached result and cancellation flag; startTime marks this attempt.
            ReaderState.cachedResult = null;
            ReaderState.cancelled = false;
            ReaderState.reading = true;
            ReaderState.startTime = System.currentTimeMillis();
            // ReaderState decides readiness and supplies the error code passed on here.
            if (!ReaderState.isReady()) {
                onFailed(ReaderState.errorCode);
                return;
            }
            // A missing tag gives -53006, the same code the callback path uses for a missing
            // callback.
            if (tag == null) {
                onFailed(-53006);
                return;
            }

            // Empty inputs give -13008 and malformed ones give -13009; for example, a birthday of
            // "900115" passes the length check, while "1990115" stops there with -13009.
            if (TextUtils.isEmpty(id)) {
                onFailed(-13008);
                return;
            }
            if (TextUtils.isEmpty(birthday)) {
                onFailed(-13008);
                return;
            }
            if (TextUtils.isEmpty(valid)) {
                onFailed(-13008);
                return;
            }
            // Six characters matches the YYMMDD date form that BACKey takes for the birth and
            // expiry dates.
            if (birthday.length() != 6) {
                onFailed(-13009);
                return;
            }
            if (valid.length() != 6) {
                onFailed(-13009);
                return;
            }

            if (!InputValidator.isValidDocumentNumber(id)) {
                onFailed(-13009);
                return;
            }

            if (!InputValidator.isValidDate(birthday)) {
                onFailed(-13009);
                return;
            }

            if (!InputValidator.isValidDate(valid)) {
                onFailed(-13009);
                return;
            }

            // 上次的读卡连接还在时只释放连接，本次不读卡 (reported as -53001)
            if (CardReaderManager.instance != null) {
                CardReaderManager.getInstance().release();
                onFailed(-53001);
                return;
            }
            // onStart is called only after all checks pass, so a rejected call reports onFailed
            // without an onStart.
            onStart();
            nfcMode = true;
            Logger.log("---------------开始读卡------------------", Logger.summary);
            TravelReader.readPhoto = readPhoto;
            boolean nfcSupport = false;
            // The tag must list IsoDep among its technologies; a tag without it, for example one
            // offering only NfcA, ends with -93002 and no connection is opened.
            for (int i = 0; i < tag.getTechList().length; i++) {
                if (tag.getTechList()[i].equals(IsoDep.class.getName())) {
                    nfcSupport = true;
                }
            }
            if (nfcSupport) {
                // The connection opens on the calling thread; startBacSession later wraps
                // CardReaderManager.instance in a CardService.
                CardReaderManager.getInstance().connect(ReaderType.NFC_ISO_DEP, tag);
                // A new business request id for each read; it is reused in every session call and
                // in the reqID sent to the server.
                ReaderState.businessReqId = IdGenerator.generate();
                // The three strings are hashed as one byte string; for example, "E1234567",
                // "900115" and "300101" are hashed as "E1234567900115300101".
                accessKeyHash = HashUtils.hash((id + birthday + valid).getBytes());
                // The host lookup and all card input/output are blocking, so they run on a
                // separate thread and this method returns at once.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // The server address is resolved once and cached; on failure it is set
                        // back to null, so the next read tries the lookup again, and BAC is not
                        // started.
                        if (TextUtils.isEmpty(ReaderState.serverIp)) {
                            try {
                                InetAddress address = InetAddress.getByName(ReaderState.serverHost);
                                ReaderState.serverIp = address.getHostAddress();
                                ReaderState.errorCode = 0;
                            } catch (UnknownHostException e) {
                                ReaderState.errorCode = -13010;
                                Logger.log(e);
                                ReaderState.serverIp = null;
                                onFailed(ReaderState.errorCode);
                                return;
                            }
                        }
                        startBacSession(id, birthday, valid);
                    }
                }).start();
            } else {
                onFailed(-93002);
            }
        } catch (SecurityException e) {
            onFailed(-13002);
            Logger.log(e);
        } catch (Exception e) {
            onFailed(-53001);
            Logger.log(e);
        }
    }


    /**
     * 采用该接口调用时，客户端不需要传入TAG，该方法会立即返回 后续通过回调接口返回读卡信息
     */
    public void readTravelCallback(VelteFenReadCardCallBack callback, String id, String birthday, String valid, boolean readPhoto) {
        try {
            Logger.log("readTravel 调用到了 callback" + callback, Logger.summary);
            // Like the NFC entry, it clears the cached result; the callback is stored before the
            // null check, so a null callback also replaces the earlier one.
            ReaderState.cachedResult = null;
            ReaderState.cancelled = false;
            ReaderState.callback = callback;
            ReaderState.startTime = System.currentTimeMillis();
            if (!ReaderState.isReady()) {
                onFailed(ReaderState.errorCode);
                return;
            }

            // A null callback gives -53006, the same code as a missing tag in readTravelNfc.
            if (callback == null) {
                onFailed(-53006);
                return;
            }

            // Same input rules and codes as readTravelNfc: -13008 for empty and -13009 for a wrong
            // length or a rejected format.
            if (TextUtils.isEmpty(id)) {
                onFailed(-13008);
                return;
            }
            if (TextUtils.isEmpty(birthday)) {
                onFailed(-13008);
                return;
            }
            if (TextUtils.isEmpty(valid)) {
                onFailed(-13008);
                return;
            }
            if (birthday.length() != 6) {
                onFailed(-13009);
                return;
            }
            if (valid.length() != 6) {
                onFailed(-13009);
                return;
            }

            if (!InputValidator.isValidDocumentNumber(id)) {
                onFailed(-13009);
                return;
            }

            if (!InputValidator.isValidDate(birthday)) {
                onFailed(-13009);
                return;
            }

            if (!InputValidator.isValidDate(valid)) {
                onFailed(-13009);
                return;
            }

            // No check for a leftover NFC connection here, because this path opens none.
            onStart();
            // In callback mode no tag is involved; startBacSession then routes APDUs through
            // VelteFenCardService and the caller's callback instead of the NFC connection.
            nfcMode = false;
            TravelReader.readPhoto = readPhoto;
            // As in the NFC path, a fresh business id and access hash are set before the worker
            // thread starts, so they are ready for the session calls.
            ReaderState.businessReqId = IdGenerator.generate();
            accessKeyHash = HashUtils.hash((id + birthday + valid).getBytes());
            // Same worker as the NFC path: resolve and cache the host if needed, then run BAC.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    if (TextUtils.isEmpty(ReaderState.serverIp)) {
                        try {
                            InetAddress address = InetAddress.getByName(ReaderState.serverHost);
                            ReaderState.serverIp = address.getHostAddress();
                            ReaderState.errorCode = 0;
                        } catch (UnknownHostException e) {
                            ReaderState.errorCode = -13010;
                            Logger.log(e);
                            ReaderState.serverIp = null;
                            onFailed(ReaderState.errorCode);
                            return;
                        }
                    }
                    startBacSession(id, birthday, valid);
                }
            }).start();
        } catch (SecurityException e) {
            onFailed(-13002);
            Logger.log(e);
        } catch (Exception e) {
            onFailed(-53001);
            Logger.log(e);
        }
    }

    public final void startBacSession(String cardNo, String birth, String valid) {
        try {
            Logger.log(nfcMode ? "travel_nfc模式" : "travel_回调模式", Logger.summary);
            // The read goes ahead only when ReaderState is not busy; otherwise the busy branch
            // below reports -53001.
            if (!ReaderState.isBusy()) {
                CardService gcs;
                if (nfcMode) {
                    // In NFC mode the card service wraps the IsoDep connection opened by
                    // readTravelNfc; in callback mode every command goes through
                    // VelteFenCardService to the caller.
                    gcs = CardService.getInstance(CardReaderManager.instance);
                } else {
                    gcs = new VelteFenCardService(ReaderState.callback);
                }

                // Arguments in jmrtd's constructor order: maximum transceive length, 239 as the
                // maximum read block size, short file identifiers enabled, and MAC checking
                // disabled.
                passportService = new PassportService(gcs
                        , PassportService.NORMAL_MAX_TRANCEIVE_LENGTH
                        , 239
                        , true
                        , false);
                // The order matters: the service must be open before the applet is selected, and
                // BAC runs on the selected applet so that the reads in readDataGroups use the
                // secure messaging it sets up.
                passportService.open();
                passportService.sendSelectApplet(false);
                // Built from the same three strings that were hashed into accessKeyHash.
                BACKey bacKey = new BACKey(cardNo, birth, valid);
                passportService.doBAC(bacKey);
                readDataGroups();
            } else {
                // The caller gets -53001 at once; if the reporter status is 0, a session with zero
                // chunks is opened so that the failure can also be reported to the server.
                onFailed(-53001);
                if (ResultReporter.getInstance().checkStatus() == 0) {
                    // Padding length is 32 minus the prefix length; for example, a 6-character
                    // prefix asks for 26 characters.
                    String reqId = ReaderState.prefix + ByteUtil.randomPad(32 - ReaderState.prefix.length());
                    int result = 0;
                    try {
                        // result starts at 0 and a thrown exception leaves it there, so the report
                        // below is still attempted when createSession throws.
                        result = SessionManager.getInstance().createSession(ReaderState.cid, ReaderState.businessReqId, reqId, System.currentTimeMillis(), 0, accessKeyHash);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (result == 0) {
                        String reportResult = ResultReporter.getInstance().report(-53001, "1");
                        Logger.log("result" + reportResult, Logger.detail);
                    }
                }
                // finish runs whether or not a report was sent.
                ResultReporter.getInstance().finish();
            }
        } catch (Exception e) {
            // Reached mainly when open, applet selection or BAC fails, for example when the
            // document number or dates do not match the chip; readDataGroups handles its own
            // exceptions.
            onFailed(-53001);
            Logger.log(e);
            // The connection is released here before the same zero-chunk session and report as the
            // busy branch.
            CardReaderManager.getInstance().release();
            if (ResultReporter.getInstance().checkStatus() == 0) {
                String reqId = ReaderState.prefix + ByteUtil.randomPad(32 - ReaderState.prefix.length());
                int result = 0;
                try {
                    result = SessionManager.getInstance().createSession(ReaderState.cid, ReaderState.businessReqId, reqId, System.currentTimeMillis(), 0, accessKeyHash);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                if (result == 0) {
                    String reportResult = ResultReporter.getInstance().report(-53001, "1");
                    Logger.log("result" + reportResult, Logger.detail);
                }
            }
            ResultReporter.getInstance().finish();
        }
    }

    /**
     * Data group contents are hex strings, collected in one JSON object. A second object maps each
     * key to "1" if it was read or "0" if it was empty. Any exception, such as the card being
     * moved away, ends in reportFailure and releases the connection.
     */
    public final void readDataGroups() {
        // jsonObject collects the contents sent to the server; jsonObjectStatus holds only the
        // "1"/"0" flags stored in ReaderState.
        JSONObject jsonObject = new JSONObject();
        JSONObject jsonObjectStatus = new JSONObject();
        try {
            // The SOD is read first because the keys of its data-group hash map decide which
            // groups are read, and in what order.
            InputStream inSod = passportService.getInputStream(PassportService.EF_SOD);
            SODFile sodFile = new SODFile(inSod);
            Logger.log("  SODFile sodFile  " + sodFile.toString(), Logger.detail);
            Map<Integer, byte[]> hashMap = sodFile.getDataGroupHashes();
            Set<Integer> integers = hashMap.keySet();
            // A key set that is not null is still read even when empty; in that case no group is
            // read and only the SOD and signature go out.
            if (integers != null) {
                //11 和 15 移到最前: 先处理15 再处理11
                List<Integer> list = new ArrayList<>();
                // Worked example of the reorder: keys [1, 2, 11, 14, 15] become [11, 1, 2, 14, 15]
                // after the first block and [15, 11, 1, 2, 14] after the second.
                list.addAll(integers);
                if (list.contains(11)) {
                    for (int i = 0; i < list.size(); i++) {
                        if (list.get(i) == 11) {
                            // remove takes the int index i here, removing by position rather than
                            // by value.
                            list.remove(i);
                            break;
                        }
                    }
                    list.add(0, 11);
                }

                if (list.contains(15)) {
                    for (int i = 0; i < list.size(); i++) {
                        if (list.get(i) == 15) {
                            list.remove(i);
                            break;
                        }
                    }
                    list.add(0, 15);
                }

                Logger.log("SODFile sodFile  " + list.toString(), Logger.detail);
                for (Integer key : list) {
                    Logger.log("  SODFile key  " + key + "  value " + ByteUtil.toHex(hashMap.get(key)), Logger.detail);
                    // DG2 is skipped when no photo was requested, so no "dg2_str" key or status
                    // appears at all.
                    if (key.equals(2) && !readPhoto) continue;
                    putDataGroup(key, jsonObject, jsonObjectStatus);
                }
            }
            Logger.log(" sod json  all  " + jsonObject.toString(), Logger.detail);
            // The status flags are stored only after every listed group has been read; an
            // exception during the loop leaves the earlier value in place.
            ReaderState.dataGroupStatus = jsonObjectStatus;

            // putSignedData sends the data and calls the success or failure callbacks while the
            // card is still connected, which active authentication needs; the connection is
            // released afterwards.
            putSignedData(jsonObject);
            if (inSod != null) {
                inSod.close();
            }
            CardReaderManager.getInstance().release();
        } catch (Exception e) {
            Logger.log("Exception卡片移开", Logger.detail);
            Logger.log(e);
            reportFailure();
            CardReaderManager.getInstance().release();
        }
    }

    /**
     * Each case reads one elementary file into its static field and the "dgN_str" key, then marks
     * status "1" or "0". Keys outside 1 to 16 fall to default and are ignored, and only an empty
     * DG1, or an empty DG2 when a photo is requested, throws.
     */
    public final void putDataGroup(int key, JSONObject jsonObject, JSONObject jsonObjectStatus) throws JSONException {
        switch (key) {
            case 1:
                dg1Str = readFileAsString(passportService, PassportService.EF_DG1);
                jsonObject.put("dg1_str", dg1Str);
                if (!TextUtils.isEmpty(dg1Str)) {
                    jsonObjectStatus.put("dg1_str", "1");
                } else {
                    jsonObjectStatus.put("dg1_str", "0");
                }
                // An empty DG1 ends the read, and readDataGroups reports the failure. The same
                // applies to DG2 when the photo is requested. Empty values in other groups are
                // only marked "0".
                if (TextUtils.isEmpty(dg1Str)) throw new JSONException("DG1 is empty");
                break;
            case 2:
                // Repeats the readPhoto check from readDataGroups, so a direct call also skips DG2
                // when no photo is wanted.
                if (readPhoto) {
                    dg2Str = readFileAsString(passportService, PassportService.EF_DG2);
                    jsonObject.put("dg2_str", dg2Str);
                    if (!TextUtils.isEmpty(dg2Str)) {
                        jsonObjectStatus.put("dg2_str", "1");
                    } else {
                        jsonObjectStatus.put("dg2_str", "0");
                    }
                    if (TextUtils.isEmpty(dg2Str)) throw new JSONException("DG2 is empty");
                }
                break;
            case 3:
                dg3Str = readFileAsString(passportService, PassportService.EF_DG3);
                jsonObject.put("dg3_str", dg3Str);
                if (!TextUtils.isEmpty(dg3Str)) {
                    jsonObjectStatus.put("dg3_str", "1");
                } else {
                    jsonObjectStatus.put("dg3_str", "0");
                }
                break;
            case 4:
                dg4Str = readFileAsString(passportService, PassportService.EF_DG4);
                jsonObject.put("dg4_str", dg4Str);
                if (!TextUtils.isEmpty(dg4Str)) {
                    jsonObjectStatus.put("dg4_str", "1");
                } else {
                    jsonObjectStatus.put("dg4_str", "0");
                }
                break;
            case 5:
                dg5Str = readFileAsString(passportService, PassportService.EF_DG5);
                jsonObject.put("dg5_str", dg5Str);
                if (!TextUtils.isEmpty(dg5Str)) {
                    jsonObjectStatus.put("dg5_str", "1");
                } else {
                    jsonObjectStatus.put("dg5_str", "0");
                }
                break;
            case 6:
                dg6Str = readFileAsString(passportService, PassportService.EF_DG6);
                jsonObject.put("dg6_str", dg6Str);
                if (!TextUtils.isEmpty(dg6Str)) {
                    jsonObjectStatus.put("dg6_str", "1");
                } else {
                    jsonObjectStatus.put("dg6_str", "0");
                }
                break;
            case 7:
                dg7Str = readFileAsString(passportService, PassportService.EF_DG7);
                jsonObject.put("dg7_str", dg7Str);
                if (!TextUtils.isEmpty(dg7Str)) {
                    jsonObjectStatus.put("dg7_str", "1");
                } else {
                    jsonObjectStatus.put("dg7_str", "0");
                }
                break;
            case 8:
                dg8Str = readFileAsString(passportService, PassportService.EF_DG8);
                jsonObject.put("dg8_str", dg8Str);
                if (!TextUtils.isEmpty(dg8Str)) {
                    jsonObjectStatus.put("dg8_str", "1");
                } else {
                    jsonObjectStatus.put("dg8_str", "0");
                }
                break;
            case 9:
                dg9Str = readFileAsString(passportService, PassportService.EF_DG9);
                jsonObject.put("dg9_str", dg9Str);
                if (!TextUtils.isEmpty(dg9Str)) {
                    jsonObjectStatus.put("dg9_str", "1");
                } else {
                    jsonObjectStatus.put("dg9_str", "0");
                }
                break;
            case 10:
                dg10Str = readFileAsString(passportService, PassportService.EF_DG10);
                jsonObject.put("dg10_str", dg10Str);
                if (!TextUtils.isEmpty(dg10Str)) {
                    jsonObjectStatus.put("dg10_str", "1");
                } else {
                    jsonObjectStatus.put("dg10_str", "0");
                }
                break;
            case 11:
                // Runs second in the order set by readDataGroups, just after DG15.
                dg11Str = readFileAsString(passportService, PassportService.EF_DG11);
                jsonObject.put("dg11_str", dg11Str);
                if (!TextUtils.isEmpty(dg11Str)) {
                    jsonObjectStatus.put("dg11_str", "1");
                } else {
                    jsonObjectStatus.put("dg11_str", "0");
                }
                break;
            case 12:
                dg12Str = readFileAsString(passportService, PassportService.EF_DG12);
                jsonObject.put("dg12_str", dg12Str);
                if (!TextUtils.isEmpty(dg12Str)) {
                    jsonObjectStatus.put("dg12_str", "1");
                } else {
                    jsonObjectStatus.put("dg12_str", "0");
                }
                break;
            case 13:
                dg13Str = readFileAsString(passportService, PassportService.EF_DG13);
                jsonObject.put("dg13_str", dg13Str);
                if (!TextUtils.isEmpty(dg13Str)) {
                    jsonObjectStatus.put("dg13_str", "1");
                } else {
                    jsonObjectStatus.put("dg13_str", "0");
                }
                break;
            case 14:
                dg14Str = readFileAsString(passportService, PassportService.EF_DG14);
                jsonObject.put("dg14_str", dg14Str);
                if (!TextUtils.isEmpty(dg14Str)) {
                    jsonObjectStatus.put("dg14_str", "1");
                } else {
                    jsonObjectStatus.put("dg14_str", "0");
                }
                break;
            case 15:
                // Runs first in the order set by readDataGroups.
                dg15Str = readFileAsString(passportService, PassportService.EF_DG15);
                jsonObject.put("dg15_str", dg15Str);
                if (!TextUtils.isEmpty(dg15Str)) {
                    jsonObjectStatus.put("dg15_str", "1");
                } else {
                    jsonObjectStatus.put("dg15_str", "0");
                }
                break;
            case 16:
                dg16Str = readFileAsString(passportService, PassportService.EF_DG16);
                jsonObject.put("dg16_str", dg16Str);
                if (!TextUtils.isEmpty(dg16Str)) {
                    jsonObjectStatus.put("dg16_str", "1");
                } else {
                    jsonObjectStatus.put("dg16_str", "0");
                }
                break;
            default:
                break;
        }
    }

    @SneakyThrows
    public final String readFileAsString(PassportService passportService, short key) {
        try {
            InputStream in = passportService.getInputStream(key);
            String content = ByteUtil.readAll(in);
            if (in == null) {
                return "";
            }
            in.close();
            return content;
        } catch (CardServiceException e) {
            Logger.log(e);
            return "";
        }
    }

    // only for Dg15
    @SneakyThrows
    public byte[] doActiveAuth(PassportService passportService, byte[] challenges, PublicKey pubKey) {
        InputStream in = null;
        byte[] signature = null;
        try {
            in = passportService.getInputStream(PassportService.EF_DG15);
            // jmrtd's doAA sends the challenge to the chip for active authentication and the raw
            // response is returned as is; a null key and empty digest and algorithm names are
            // passed, and a card error leaves the signature null.
            signature = passportService.doAA(pubKey, "", "", challenges).getResponse();
        } catch (CardServiceException e) {
            Logger.log(e);
        } catch (Exception e) {
            // Exceptions other than card errors are logged and rethrown after the finally block
            // closes the DG15 stream.
            Logger.log(e);
            throw e;
        } finally {
            if (in != null) {
                in.close();
            }
        }
        return signature;
    }

    /**
     * A new 8-byte challenge from SecureRandom on each call, so each read signs a different value.
     */
    public final byte[] randomChallenge() {
        byte[] buff = new byte[8];
        SecureRandom random = new SecureRandom();
        random.nextBytes(buff);
        return buff;
    }

    public final void putSignedData(JSONObject jsonObject) throws JSONException {
        // The SOD is read a second time here, as its hex form, for the sod_str field.
        sodStr = readFileAsString(passportService, PassportService.EF_SOD);
        jsonObject.put("sod_str", sodStr);
        jsonObject.put("cid", ReaderState.cid);
        jsonObject.put("biz_time", System.currentTimeMillis());
        // reqID joins the client id, the business id and a new padded id; for example, cid "C1"
        // and business id "B2" give "C1B2" followed by the padded id.
        String reqId = ReaderState.prefix + ByteUtil.randomPad(32 - ReaderState.prefix.length());
        jsonObject.put("reqID", ReaderState.cid + ReaderState.businessReqId + reqId);
        byte[] challenge = randomChallenge();
        // The card signs the challenge, and both are sent under check_sign as hex so that the
        // server can check them.
        byte[] sign = doActiveAuth(passportService, challenge, null);
        Logger.log("  addStr  15 sign   " + sign, Logger.detail);
        String challengeStr = ByteUtil.toHex(challenge);
        String signStr = ByteUtil.toHex(sign);
        JSONObject challengeJsonObject = new JSONObject();
        challengeJsonObject.put("challenge", challengeStr);
        challengeJsonObject.put("signature", signStr);
        jsonObject.put("check_sign", challengeJsonObject);
        Logger.log(" ~~~~~~~~~~~~ 读卡成功 json  ~~~~~~~ " + jsonObject.toString(), Logger.detail);
        // startTime is captured before the send and used in the HTTP listener, so the timing
        // covers the whole transfer.
        long startTime = System.currentTimeMillis();
        if (!ReaderState.useHttp) {
            // The TCP path runs on this thread: send, report the code, finish and release, and
            // only then call onSuccess or onFailed.
            int reCode = sendEncryptedChunks(jsonObject.toString(), jsonObject);
            long endTime = System.currentTimeMillis() - startTime;

            Logger.log("旅行证件读取 网络传输总耗时: " + endTime + "ms", Logger.detail);
            Logger.log("~~~~~~~~~~~~~~TCP发送成功~~~~~~~~~~ " + reCode + "   treqID  " + ReaderState.lastReqId, Logger.detail);
            String reportResult = ResultReporter.getInstance().report(reCode, "1");
            Logger.log("result:" + reportResult, Logger.detail);
            ResultReporter.getInstance().finish();
            CardReaderManager.getInstance().release();
            // Only 999 counts as success; sendEncryptedChunks returns it on a full send, while any
            // other code, such as the reporter status or the raw createSession result, goes to
            // onFailed.
            if (reCode == 999) {
                Logger.log("---------------读卡成功------------------", Logger.summary);
                onSuccess(new VeltefenResult(ReaderState.lastReqId));
            } else {
                Logger.log("---------------读卡失败------------------ret=" + reCode, Logger.summary);
                onFailed(reCode);
            }
        } else {
            // The HTTP path returns at once; the listener below runs when FirstRequestCallback
            // finishes the exchange.
            sendOverHttp(jsonObject.toString(), jsonObject, new OnHttpTravelListener() {
                @Override
                public void onReadTravelSuccess(TravelIdentityBean bean) {
                    long endTime = System.currentTimeMillis() - startTime;
                    Logger.log("旅行证件读取 网络传输总耗时: " + endTime + "ms", Logger.detail);
                    // On the HTTP path, success is recorded through setStatus(999) rather than
                    // report.
                    ResultReporter.getInstance().setStatus(999, "1");
                    ResultReporter.getInstance().finish();
                    CardReaderManager.getInstance().release();
                    Logger.log("---------------读卡成功------------------", Logger.summary);
                    Logger.log(" businessData_reqid:" + ReaderState.businessReqId, Logger.detail);
                    // The result carries the parsed identity bean only when the server returned
                    // one; otherwise it holds just the business request id.
                    if (bean != null) {
                        onTravelSuccess(new VeltefenResult(ReaderState.businessReqId, bean));
                    } else {
                        onTravelSuccess(new VeltefenResult(ReaderState.businessReqId));
                    }
                }

                @Override
                public void onTravelFailed(String reCode) {
                    Logger.log("---------------读卡失败------------------ret=" + reCode, Logger.summary);
                    // A leading "F" or "f" marks an error code; the letter is stripped in either case.
                    if (reCode.startsWith("F") || reCode.startsWith("f")) {
                        reCode = reCode.replaceAll("[Ff]", "");
                    }
                    // For example, "F22003" becomes "22003" and is passed on as 22003, while
                    // "-20002" is passed on as -20002.
                    onFailed(Integer.parseInt(reCode));
                }
            });
        }
    }

    public final void sendOverHttp(final String idImageData, JSONObject jsonObject, OnHttpTravelListener onHttpListener) {
        Logger.log(" tcpConn 16进制原串  length  " + idImageData.length(), Logger.detail);
        // Chunk count as in sendEncryptedChunks: num is the hex length divided by 2000, rounded
        // down; for example, 4500 hex characters give num 2.
        hexPayload = ByteUtil.stringToHex(idImageData);
        int num = hexPayload.length() / 2000;
        Logger.log(" tcpConn 16进制原串    " + hexPayload, Logger.detail);
        Logger.log(" tcpConn length    " + hexPayload.length() + "   num  " + num, Logger.detail);
        // The session is opened asynchronously; FirstRequestCallback receives this reader, the
        // JSON and the listener, and carries on from there.
        requestId = ReaderState.prefix + ByteUtil.randomPad(32 - ReaderState.prefix.length());
        SessionManager.getInstance().createSessionAsync(ReaderState.cid, ReaderState.businessReqId, requestId, System.currentTimeMillis(), num, accessKeyHash, new FirstRequestCallback(this, jsonObject, onHttpListener));
    }

    public final int sendEncryptedChunks(String rawData, JSONObject jsonObject) {
        Logger.log(" tcpConn 16进制原串  length  " + rawData.length(), Logger.detail);
        // This hex string is used only to count chunks; the JSON is serialized again after reqID
        // is replaced below.
        String idStr = ByteUtil.stringToHex(rawData);
        int num = idStr.length() / 2000;
        Logger.log(" tcpConn 16进制原串    " + idStr, Logger.detail);
        Logger.log(" tcpConn length    " + idStr.length() + "   num  " + num, Logger.detail);
        try {
            // A nonzero reporter status is returned as the result code, so putSignedData reports
            // it and calls onFailed with it.
            int status = ResultReporter.getInstance().checkStatus();
            if (status != 0) return status;


            String reqId = ReaderState.prefix + ByteUtil.randomPad(32 - ReaderState.prefix.length());
            // The session announces num as the chunk count; any result other than 0 is returned as
            // the code.
            int result = SessionManager.getInstance().createSession(ReaderState.cid, ReaderState.businessReqId, reqId, System.currentTimeMillis(), num, accessKeyHash);
            if (result == 0) {
                String reqIdSuffix = ReaderState.prefix + ByteUtil.randomPad(32 - ReaderState.prefix.length());
                // reqID gets a new suffix, so the value sent differs from the one logged in
                // putSignedData.
                jsonObject.put("reqID", ReaderState.cid + ReaderState.businessReqId + reqIdSuffix);
                rawData = jsonObject.toString();
                rawData = ByteUtil.stringToHex(rawData);
                // The loop runs num + 1 times; for 4500 hex characters, chunks 0 and 1 hold 2000
                // characters each and chunk 2 holds the last 500.
                for (int i = 0; i < num + 1; i++) {
                    String encryptStr;
                    if (i == num) {
                        encryptStr = rawData.substring(i * 2000);
                    } else {
                        encryptStr = rawData.substring(i * 2000, 2000 * (i + 1));
                    }
                    String log = "  tcpConn   encryptStr 原文 :" + encryptStr;
                    Logger.log(log, Logger.detail);
                    // The native encryptor returns either ciphertext or a short error code; any
                    // output under 10 characters is parsed as that code and returned.
                    encryptStr = EIDReadCardJNI.getInstance().encryptJNI(encryptStr, 1, ReaderState.encryptKey);
                    if (encryptStr.length() < 10) {
                        return Integer.parseInt(encryptStr);
                    }
                    log = " tcpConn encryptStr " + i + " 输入 " + encryptStr;
                    Logger.log(log, Logger.detail);
                    String datas = ResultReporter.getInstance().decode(ByteUtil.encodeCipherText(encryptStr));
                    log = " tcpConn encryptStr 输出  " + datas;
                    Logger.log(log, Logger.detail);
                    // "000000" means the server accepted the chunk; any other reply stops the send
                    // and becomes the return code.
                    if ("000000".equals(datas)) {
                        continue;
                    } else {
                        // For example, "22003" becomes -22003, and a reply like "F1234" becomes
                        // -1234 once each F is replaced by a minus sign.
                        if (datas.equals("22003") || datas.equals("20002")) {
                            datas = "-" + datas;
                        }
                        log = " 错误码  resultStr  datas1 " + datas;
                        Logger.log(log, Logger.detail);
                        return Integer.parseInt(datas.replaceAll("F", "-"));
                    }
                }
            } else {
                return result;
            }
            Logger.log(" 循环完成    reCode   " + result, Logger.detail);
            // lastReqId is set only after a full send and is what the TCP success result carries.
            ReaderState.lastReqId = ReaderState.businessReqId;
            return 999;
        } catch (Exception e) {
            Logger.log(e);
            return -1;
        }
    }

    /**
     * Called from the readDataGroups catch: the caller gets -93001 first, and then the same
     * zero-chunk session and report pattern as startBacSession runs. Every exception is swallowed,
     * so nothing is thrown back into that catch block.
     */
    public final void reportFailure() {
        try {
            onFailed(-93001);
            if (ResultReporter.getInstance().checkStatus() == 0) {
                String reqId = ReaderState.prefix + ByteUtil.randomPad(32 - ReaderState.prefix.length());
                int result = 0;
                try {
                    result = SessionManager.getInstance().createSession(ReaderState.cid, ReaderState.businessReqId, reqId, System.currentTimeMillis(), 0, accessKeyHash);
                } catch (Exception e) {
                }
                if (result == 0) {
                    String reportResult = ResultReporter.getInstance().report(-93001, "1");
                    Logger.log("result" + reportResult, Logger.detail);
                }
            }
            ResultReporter.getInstance().finish();
        } catch (Exception e) {
        }
    }

}
