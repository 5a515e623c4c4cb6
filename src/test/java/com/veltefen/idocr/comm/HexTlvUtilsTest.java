package com.veltefen.idocr.comm;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

/** Tag 5A is read from a byte array as the TLV bytes stand. */
@RunWith(RobolectricTestRunner.class)
public class HexTlvUtilsTest {

    @Test
    public void aTagIsFoundOnlyOnAByteBoundary() {
        // 05 A0 holds "5A" across its two bytes; the tag itself follows: 5A 02 12 34.
        assertEquals("1234", HexTlvUtils.extractTagValue(new byte[]{0x05, (byte) 0xA0, 0x5A, 0x02, 0x12, 0x34}));
    }
}
