/*
 * Stand-in for a passport chip (IsoDep, application A0000002471001). DG1 (file 0101) holds the two-line
 * machine readable zone built from the given data, DG11 (010B) the holder's name in native script and
 * DG2 (0102) the photo. Its files open only after EXTERNAL AUTHENTICATE proves knowledge of the access
 * key that document number, birth date and expiry date give (a simplified basic access control).
 */
package stubs;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;

public class PassportStub extends StubCard {

    public static final String AID = "A0000002471001";

    private final String docNo;
    private final String birth;
    private final String expiry;

    /**
     * @param birth  yyMMdd
     * @param expiry yyMMdd
     * @param sex    M or F
     */
    public PassportStub(String docNo, String issuingState, String surname, String givenNames, String nativeName,
                        String nationality, String birth, String sex, String expiry, String personalNumber,
                        byte[] photo) {
        super(ISO_DEP, AID);
        this.docNo = docNo;
        this.birth = birth;
        this.expiry = expiry;
        String line1 = pad("P<" + issuingState + surname.replace(' ', '<') + "<<" + givenNames.replace(' ', '<'), 44);
        String doc = pad(docNo, 9);
        String personal = pad(personalNumber, 14);
        String line2 = doc + check(doc) + nationality + birth + check(birth) + sex + expiry + check(expiry)
                + personal + check(personal);
        line2 += check(doc + check(doc) + birth + check(birth) + expiry + check(expiry) + personal + check(personal));
        putFile(0x0101, (line1 + line2).getBytes(StandardCharsets.US_ASCII));
        putFile(0x010B, nativeName.getBytes(StandardCharsets.UTF_8));
        putFile(0x0102, photo);
    }

    @Override
    protected boolean needsAuthentication() {
        return true;
    }

    @Override
    protected boolean authenticate(byte[] challenge, byte[] data) {
        return Arrays.equals(authCode(docNo, birth, expiry, challenge), data);
    }

    /** What the reader sends to EXTERNAL AUTHENTICATE: SHA-1 of the access key and the card's challenge. */
    public static byte[] authCode(String docNo, String birth, String expiry, byte[] challenge) {
        try {
            MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
            byte[] key = Arrays.copyOf(sha1.digest((docNo + birth + expiry).getBytes(StandardCharsets.US_ASCII)), 16);
            sha1.update(key);
            return sha1.digest(challenge);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String pad(String s, int length) {
        StringBuilder sb = new StringBuilder(s);
        while (sb.length() < length) {
            sb.append('<');
        }
        return sb.substring(0, length);
    }

    /** ICAO 9303 check digit: weights 7, 3, 1; letters count 10 to 35, filler 0. */
    private static int check(String s) {
        int[] weights = {7, 3, 1};
        int sum = 0;
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            int value = Character.isDigit(c) ? c - '0' : Character.isLetter(c) ? c - 'A' + 10 : 0;
            sum += value * weights[i % 3];
        }
        return sum % 10;
    }
}
