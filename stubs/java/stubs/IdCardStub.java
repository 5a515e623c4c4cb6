/*
 * Stand-in for a second-generation ID card (NFC-B). File 0101 holds the 256-byte identity text in
 * UTF-16LE with the card's fixed field widths (name 15, sex 1, nation 2, birth 8, address 35, number 18,
 * issuer 15, valid from 8, valid to 8 characters, then reserved space); file 0102 holds the photo.
 */
package stubs;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public class IdCardStub extends StubCard {

    static final int[] WIDTHS = {15, 1, 2, 8, 35, 18, 15, 8, 8};

    /**
     * @param sex    "1" male, "2" female
     * @param nation nation code, "01" for Han
     * @param dates  birth, valid-from and valid-to dates as yyyyMMdd
     */
    public IdCardStub(String name, String sex, String nation, String birth, String address, String idnum,
                      String issuer, String validFrom, String validTo, byte[] photo) {
        this(NFC_B, null, name, sex, nation, birth, address, idnum, issuer, validFrom, validTo, photo);
    }

    IdCardStub(int tech, String aid, String name, String sex, String nation, String birth, String address,
               String idnum, String issuer, String validFrom, String validTo, byte[] photo) {
        super(tech, aid);
        String[] values = {name, sex, nation, birth, address, idnum, issuer, validFrom, validTo};
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < values.length; i++) {
            String value = values[i].length() > WIDTHS[i] ? values[i].substring(0, WIDTHS[i]) : values[i];
            text.append(value);
            for (int pad = value.length(); pad < WIDTHS[i]; pad++) {
                text.append(' ');
            }
        }
        putFile(0x0101, Arrays.copyOf(text.toString().getBytes(StandardCharsets.UTF_16LE), 256));
        putFile(0x0102, photo);
    }
}
