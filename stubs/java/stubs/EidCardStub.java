/*
 * Stand-in for an eID / electronic-certificate card read over IsoDep: the same identity files as the ID
 * card, behind the application that SELECT of AID A000000003454944 opens.
 */
package stubs;

public class EidCardStub extends IdCardStub {

    public static final String AID = "A000000003454944";

    public EidCardStub(String name, String sex, String nation, String birth, String address, String idnum,
                       String issuer, String validFrom, String validTo, byte[] photo) {
        super(ISO_DEP, AID, name, sex, nation, birth, address, idnum, issuer, validFrom, validTo, photo);
    }
}
