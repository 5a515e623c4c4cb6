/*
 * Stand-in for a contactless card chip (a device these machines lack). It holds files and answers the
 * ISO 7816-4 commands the reading library sends: SELECT by AID or file id (answering the file length),
 * READ BINARY, GET CHALLENGE and EXTERNAL AUTHENTICATE. tag() makes an android.nfc.Tag whose NfcB /
 * IsoDep transceive is routed here by ShadowStubNfcB / ShadowStubIsoDep. take() makes the card leave the
 * field, so the next command fails with TagLostException.
 */
package stubs;

import android.nfc.Tag;
import android.nfc.TagLostException;
import android.os.Bundle;

import java.io.IOException;
import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public abstract class StubCard {

    static final int NFC_B = 2;
    static final int ISO_DEP = 3;

    private static final Map<String, StubCard> BY_TAG_ID = new ConcurrentHashMap<>();

    private final Map<Integer, byte[]> files = new HashMap<>();
    private final byte[] aid;
    final int tech;
    private boolean appSelected;
    private byte[] current;
    private byte[] challenge;
    private boolean authenticated;
    private volatile boolean present = true;
    private volatile long delayMillis;
    /** The largest READ BINARY length the reader has asked for. */
    public volatile int largestRead;

    protected StubCard(int tech, String aidHex) {
        this.tech = tech;
        this.aid = aidHex == null ? null : hex(aidHex);
        this.authenticated = !needsAuthentication();
    }

    protected void putFile(int fid, byte[] content) {
        files.put(fid, content);
    }

    /** A passport chip only opens its files after EXTERNAL AUTHENTICATE. */
    protected boolean needsAuthentication() {
        return false;
    }

    protected boolean authenticate(byte[] challenge, byte[] data) {
        return true;
    }

    public Tag tag() {
        byte[] id = new byte[7];
        new SecureRandom().nextBytes(id);
        BY_TAG_ID.put(new BigInteger(1, id).toString(16), this);
        return Tag.createMockTag(id, new int[]{tech}, new Bundle[]{new Bundle()}, 0L);
    }

    static StubCard of(Tag tag) {
        return BY_TAG_ID.get(new BigInteger(1, tag.getId()).toString(16));
    }

    /** The card leaves the reader's field. */
    public void take() {
        present = false;
    }

    /** Each command takes this long, as a slow chip or a weak field would. */
    public void setDelay(long millis) {
        delayMillis = millis;
    }

    public synchronized byte[] transceive(byte[] apdu) throws IOException {
        if (delayMillis > 0) {
            try {
                Thread.sleep(delayMillis);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        if (!present) {
            throw new TagLostException("card removed");
        }
        if (apdu.length < 4) {
            return sw(0x6700);
        }
        int ins = apdu[1] & 0xFF;
        int p1 = apdu[2] & 0xFF;
        int p2 = apdu[3] & 0xFF;
        byte[] body = apdu.length > 5 ? Arrays.copyOfRange(apdu, 5, 5 + (apdu[4] & 0xFF)) : new byte[0];
        switch (ins) {
            case 0xA4:
                return select(p1, body);
            case 0xB0:
                return readBinary((p1 << 8) | p2, apdu.length > 4 ? (apdu[4] & 0xFF) : 0);
            case 0x84:
                challenge = new byte[apdu.length > 4 && apdu[4] != 0 ? apdu[4] & 0xFF : 8];
                new SecureRandom().nextBytes(challenge);
                return concat(challenge, sw(0x9000));
            case 0x82:
                authenticated = challenge != null && authenticate(challenge, body);
                challenge = null;
                return sw(authenticated ? 0x9000 : 0x6300);
            default:
                return sw(0x6D00);
        }
    }

    private byte[] select(int p1, byte[] body) {
        if (p1 == 0x04) {
            appSelected = aid != null && Arrays.equals(aid, body);
            return sw(appSelected ? 0x9000 : 0x6A82);
        }
        if (aid != null && !appSelected) {
            return sw(0x6985);
        }
        if (!authenticated) {
            return sw(0x6982);
        }
        byte[] file = body.length == 2 ? files.get(((body[0] & 0xFF) << 8) | (body[1] & 0xFF)) : null;
        if (file == null) {
            return sw(0x6A82);
        }
        current = file;
        return new byte[]{(byte) (file.length >> 8), (byte) file.length, (byte) 0x90, 0};
    }

    private byte[] readBinary(int offset, int le) {
        if (current == null) {
            return sw(0x6986);
        }
        if (offset > current.length) {
            return sw(0x6B00);
        }
        int length = le == 0 ? 256 : le;
        largestRead = Math.max(largestRead, length);
        return concat(Arrays.copyOfRange(current, offset, Math.min(current.length, offset + length)), sw(0x9000));
    }

    static byte[] sw(int sw) {
        return new byte[]{(byte) (sw >> 8), (byte) sw};
    }

    static byte[] concat(byte[] a, byte[] b) {
        byte[] out = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, out, a.length, b.length);
        return out;
    }

    static byte[] hex(String hex) {
        byte[] out = new byte[hex.length() / 2];
        for (int i = 0; i < out.length; i++) {
            out[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return out;
    }
}
