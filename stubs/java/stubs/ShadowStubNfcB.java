/* Routes NfcB.transceive of a stand-in card's tag to the StubCard that made it. */
package stubs;

import android.nfc.tech.NfcB;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowBasicTagTechnology;

import java.io.IOException;

@Implements(NfcB.class)
public class ShadowStubNfcB extends ShadowBasicTagTechnology {

    @RealObject
    private NfcB nfcB;

    @Implementation
    protected byte[] transceive(byte[] data) throws IOException {
        if (!isConnected()) {
            throw new IllegalStateException("Call connect() first!");
        }
        return StubCard.of(nfcB.getTag()).transceive(data);
    }
}
