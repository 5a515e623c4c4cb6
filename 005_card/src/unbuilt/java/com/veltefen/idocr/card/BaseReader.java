/*
 * Forwards reader events to the VelteFenReaderImpl singleton. Success, sign success and failure
 * map to its report methods, while start and APDU re-enter startRead and executeApdu.
 */
package com.veltefen.idocr.card;

import com.veltefen.idocr.sdk.bean.VeltefenResult;

public class BaseReader {

    public void onSuccess(VeltefenResult veltefenResult) {
        VelteFenReaderImpl.getInstance().reportReadSuccess(veltefenResult);
    }

    public void onSignSuccess(String reqId, String result) {
        VelteFenReaderImpl.getInstance().reportSignSuccess(reqId, result);
    }

    public void onFailed(int errorCode) {
        VelteFenReaderImpl.getInstance().reportReadFailed(errorCode);
    }

    public void onStart() {
        VelteFenReaderImpl.getInstance().startRead();
    }

    public void onApdu() {
        VelteFenReaderImpl.getInstance().executeApdu();
    }
}
