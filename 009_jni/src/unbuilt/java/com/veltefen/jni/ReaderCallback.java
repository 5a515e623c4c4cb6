/*
 * Passes each tag that Android's NFC adapter discovers straight to the reader's readCardFromTag.
 */
package com.veltefen.jni;

import android.nfc.NfcAdapter;
import android.nfc.Tag;

final class ReaderCallback implements NfcAdapter.ReaderCallback {
    final EIDReadCardJNI reader;

    ReaderCallback(EIDReadCardJNI reader) {
        this.reader = reader;
    }

    public final void onTagDiscovered(Tag tag) {
        this.reader.readCardFromTag(tag);
    }
}
