/*
 * Holds the NFC-B and IsoDep connections in static fields shared by every instance, and closes
 * them on request.
 */
package com.veltefen.idocr.card;

import android.nfc.tech.IsoDep;
import android.nfc.tech.NfcB;

import com.veltefen.reader.Logger;

import java.io.IOException;

public class NfcSession {
    public static NfcSession instance;

    public static NfcSession getInstance() {
        if (instance == null) {
            synchronized (NfcSession.class) {
                if (instance == null) {
                    instance = new NfcSession();
                }
            }
        }
        return instance;
    }

    public NfcSession() {
    }

    /**
     * These fields are static, so assignments through any instance or through the class share the
     * same handles.
     */
    public static NfcB nfcTag;
    public static IsoDep isoDep;

    /**
     * Closes and clears each handle that is set. A handle whose close throws IOException is logged
     * and stays non-null.
     */
    public void closeNfc() {
        if (nfcTag != null) {
            try {
                nfcTag.close();
                nfcTag = null;
            } catch (IOException e) {
                Logger.log("closeNFC-IOException" + e.getMessage(), Logger.DEFAULT_LEVEL);
                e.printStackTrace();
            }

        }

        if (isoDep != null) {
            try {
                isoDep.close();
                isoDep = null;
            } catch (IOException e) {
                Logger.log("closeNFC-IOException" + e.getMessage(), Logger.DEFAULT_LEVEL);
            }
        }

    }

}
