/*
 * Adapts the SCUBA CardService API to a VelteFenReadCardCallBack. Each command APDU is sent
 * through the callback's transceiveTypeA, and the raw reply is normalized and wrapped as a
 * ResponseAPDU. Every successful exchange is then counted and announced to APDU listeners. open
 * and close do nothing, the service always reports itself open and never reports a lost
 * connection, and it returns an empty ATR.
 */
package com.veltefen.idocr.travel;

import com.veltefen.idocr.comm.HexUtils;
import com.veltefen.idocr.sdk.listener.VelteFenReadCardCallBack;
import com.veltefen.reader.Logger;

import net.sf.scuba.smartcards.APDUEvent;
import net.sf.scuba.smartcards.CardService;
import net.sf.scuba.smartcards.CardServiceException;
import net.sf.scuba.smartcards.CommandAPDU;
import net.sf.scuba.smartcards.ResponseAPDU;

/**
 * Subclass of CardService that transmits APDUs through an VelteFenReadCardCallBack.
 */
public class VelteFenCardService extends CardService {

    public VelteFenReadCardCallBack callback;

    /**
     * This counter increases only after a successful exchange and serves as the sequence number in
     * each APDUEvent.
     */
    public int exchangeCount;

    public VelteFenCardService(VelteFenReadCardCallBack tyDeviceApi) {
        this.callback = tyDeviceApi;
        exchangeCount = 0;
    }

    @Override
    public void open() {

    }

    public boolean isOpen() {
        return true;
    }

    @Override
    public ResponseAPDU transmit(CommandAPDU capdu) throws CardServiceException {
        try {
            Logger.log("TYDeviceApiService transmit  in :" + HexUtils.bytesToHex(capdu.getBytes()), Logger.TAG_TASK);
            byte[] rawResponse = callback.transceiveTypeA(capdu.getBytes());
            Logger.log("TYDeviceApiService transmit out 1 :" + HexUtils.bytesToHex(rawResponse), Logger.TAG_TASK);
            byte[] response = rawResponse;
            // Drop the trailing byte when the response ends with "900000"
            if (HexUtils.bytesToHex(rawResponse).endsWith("900000")) {
                response = new byte[rawResponse.length - 1];
                System.arraycopy(rawResponse, 0, response, 0, rawResponse.length - 1);
            }
            Logger.log("TYDeviceApiService transmit out 2 :" + HexUtils.bytesToHex(response), Logger.TAG_TASK);
            // A reply shorter than two bytes cannot hold a status word, so it is rejected.
            if (response == null || response.length < 2) {
                throw new CardServiceException("Failed response");
            } else {
                ResponseAPDU rapdu = new ResponseAPDU(response);
                exchangeCount++;
                notifyExchangedAPDU(new APDUEvent(this, "veltefen", exchangeCount, capdu, rapdu));
                Logger.log("  TYDeviceApiService transmit  end ", Logger.TAG_TASK);
                return rapdu;
            }
        } catch (Exception e) {
            Logger.log(e);
            throw new CardServiceException(e.getMessage());
        }
    }

    @Override
    public void close() {

    }

    @Override
    public boolean isConnectionLost(Exception e) {
        return false;
    }

    @Override
    public byte[] getATR() {
        return new byte[0];
    }
}
