/*
 * Stand-in for an external (USB or Bluetooth) card reader, the VelteFenReadCardCallBack a host app
 * hands to the SDK: it passes each command to the card lying on it over the card's own type (A for
 * IsoDep, B for NFC-B), and answers nothing for the other type or when the card has gone.
 */
package stubs;

import com.veltefen.idocr.sdk.listener.VelteFenReadCardCallBack;

import java.io.IOException;

public class ExternalReaderStub implements VelteFenReadCardCallBack {

    private final StubCard card;

    public ExternalReaderStub(StubCard card) {
        this.card = card;
    }

    @Override
    public byte[] transceiveTypeA(byte[] apdu) {
        return transceive(apdu, StubCard.ISO_DEP);
    }

    @Override
    public byte[] transceiveTypeB(byte[] apdu) {
        return transceive(apdu, StubCard.NFC_B);
    }

    private byte[] transceive(byte[] apdu, int type) {
        if (card.tech != type) {
            return new byte[0];
        }
        try {
            return card.transceive(apdu);
        } catch (IOException e) {
            return new byte[0];
        }
    }
}
