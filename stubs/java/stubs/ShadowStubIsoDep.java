/* Routes IsoDep.transceive of a stand-in card's tag to the StubCard that made it. */
package stubs;

import android.nfc.tech.IsoDep;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowBasicTagTechnology;

import java.io.IOException;

@Implements(IsoDep.class)
public class ShadowStubIsoDep extends ShadowBasicTagTechnology {

    @RealObject
    private IsoDep isoDep;

    @Implementation
    protected byte[] transceive(byte[] data) throws IOException {
        if (!isConnected()) {
            throw new IllegalStateException("Call connect() first!");
        }
        return StubCard.of(isoDep.getTag()).transceive(data);
    }
}
