/*
 * Holds the NFC-B and IsoDep tag connections in static fields shared by all callers and closes
 * whichever of them is open.
 */
package com.veltefen.idocr.reader;

import android.nfc.tech.IsoDep;
import android.nfc.tech.NfcB;

import java.io.IOException;

public class NfcConnection {

    public static NfcB nfcB = null;
    public static IsoDep isoDep = null;
    public static NfcConnection instance;

    public static NfcConnection getInstance() {
        if (instance == null) {
            synchronized (NfcConnection.class) {
                if (instance == null) {
                    instance = new NfcConnection();
                }
            }
        }
        return instance;
    }

    public void closeNfc() {
        // Each handle is set to null only after close succeeds; on an IOException the reference
        // stays and the error is logged.
        if (nfcB != null) {
            try {
                nfcB.close();
                nfcB = null;
            } catch (IOException e) {
                EidLogger.log("closeNFC-IOException" + e.getMessage());
                e.printStackTrace();
            }
        }
        if (isoDep != null) {
            try {
                isoDep.close();
                isoDep = null;
            } catch (IOException e) {
                EidLogger.log("closeNFC-IOException" + e.getMessage());
            }
        }
    }

}
