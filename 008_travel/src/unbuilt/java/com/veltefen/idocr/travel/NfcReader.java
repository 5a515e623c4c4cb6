/*
 * Starts an NFC identity-card read from either an Android intent or a tag delivered by a reader
 * callback. readCard resets the shared ReaderState. If the reader is ready and no read is active,
 * it passes the tag to CardReaderManager as NFC_B and then starts ReadStarter. Otherwise it
 * reports an error code through onFailed or resets the active read.
 */
package com.veltefen.idocr.travel;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.NfcB;

public class NfcReader extends BaseReader {

    /**
     * Lazily creates one shared instance, using double-checked locking on the class object.
     */
    public static NfcReader getInstance() {
        if (instance == null) {
            synchronized (NfcReader.class) {
                if (instance == null) {
                    instance = new NfcReader();
                }
            }
        }
        return instance;
    }

    public static NfcReader instance;

    @Override
    @SuppressLint("MissingPermission")
    public synchronized void readCard(Intent intent, Tag tagFromReaderCallback) {
        Logger.log("NfcReadCard-intent", Logger.INFO);
        // These resets run before any check, so even a call that fails clears the previous result.
        ReaderState.readFinished = false;
        ReaderState.lastResult = null;
        ReaderState.readEnabled = true;
        ReaderState.status = 0;
        ReaderState.readMode = 1;
        boolean isNfcB = false;

        try {
            if (ReaderState.isReady()) {
                if (CardReaderManager.activeReader == null) {
                    Tag tag = tagFromReaderCallback;
                    // A non-null intent always wins: its EXTRA_TAG replaces the callback tag even
                    // when the extra is absent, and that case ends in -53006.
                    if (intent != null) {
                        tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
                    }
                    if (tag == null) {
                        onFailed(-53006);
                        return;
                    }

                    String[] techList = tag.getTechList();
                    // isNfcB only chooses the error code in the generic catch; a failure before
                    // this loop always reports -93002.
                    for (int i = 0; i < tag.getTechList().length; i++) {
                        if (techList[i].equals(NfcB.class.getName())) {
                            isNfcB = true;
                        }
                    }

                    ReaderState.startTime = System.currentTimeMillis();
                    CardReaderManager.getInstance().startRead(ReaderType.NFC_B, tag);
                    Logger.log("    NfcReadCard  mreqid  " + ReaderState.requestId + "   mip " + ReaderState.ip, Logger.DEBUG);
                    ReadStarter.getInstance().start();
                } else {
                    Logger.log("重复读卡", Logger.INFO);
                    // A call made while a reader is active resets the manager instead of starting
                    // a second read.
                    CardReaderManager.getInstance().reset();
                }
            } else {
                onFailed(ReaderState.errorCode);
            }
        } catch (SecurityException ex) {
            onFailed(-13002);
            Logger.log(ex);
        } catch (Exception ex) {
            if (isNfcB) {
                onFailed(-53002);
            } else {
                onFailed(-93002);
            }
            Logger.log(ex);
        }
    }
}
