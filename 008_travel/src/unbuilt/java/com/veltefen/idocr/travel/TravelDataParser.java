/*
 * Parses a framed byte record into a TravelRecord. The frame holds a 2-byte big-endian length, an
 * 11-byte header carrying four section lengths at bytes 5-12, the sections, and a trailing XOR
 * check byte. The frame is rejected (null) when it is too short, when the check byte fails, when
 * the length field disagrees with the section sizes, or when it runs past the buffer. Text fields
 * are cut from fixed offsets of a 256-byte document section and decoded as UTF-16LE. A section
 * that is not exactly 256 bytes leaves every text field empty.
 */
package com.veltefen.idocr.travel;

public class TravelDataParser {
    public TravelRecord parseRecord(byte[] srcbuf){
        int length, checkCode, xorCode, index;
        byte[] DocData = null;
        byte[] DocCode = new byte[30];
        byte[] SerialNumber = new byte[2];
        byte[] Version = new byte[4];
        byte[] PassportNumber = new byte[16];
        byte[] HolderInformation = new byte[70];
        byte[] HolderEnName = new byte[36];
        byte[] IssuingLocation = new byte[30];
        byte[] BirthDate = new byte[16];
        byte[] ExpiryDate = new byte[16];

        // Returned even when nothing is copied in, so holderImage is then 1024 zero bytes.
        byte[] HolderImage = new byte[1024];

        // the header fields are read from bytes 0 to 12
        if (srcbuf.length < 13)
            return null;

        // the last byte is the XOR of all preceding bytes
        length = srcbuf.length-1;
        checkCode = srcbuf[length];
        xorCode=srcbuf[0];
        // Index 0 seeds the XOR and the loop stops before the last byte, so every byte except the
        // check byte is folded in.
        for(index=1;index<srcbuf.length-1;index++)
            xorCode=(byte) (xorCode^srcbuf[index]);

        if(xorCode!=checkCode)
        {
            System.out.println("CheckCode Error!\r\n");
            return null;
        }

        int TLVHeaderLength = 11;
        int BodyLength;
        int DocCodeLength;
        int QRCodeLength;
        int HolderImageLength;
        int IgnoreInforLength;
        int CheckCodeLength;

        // Lengths are big-endian pairs of unsigned bytes.
        length = ((srcbuf[0] & 0xFF) << 8) + (srcbuf[1] & 0xFF);
        DocCodeLength = (srcbuf[6] & 0xFF) + ((srcbuf[5] & 0xFF) << 8);
        QRCodeLength = (srcbuf[8] & 0xFF) + ((srcbuf[7] & 0xFF) << 8);
        HolderImageLength = (srcbuf[10] & 0xFF) + ((srcbuf[9] & 0xFF) << 8);
        IgnoreInforLength = (srcbuf[12] & 0xFF) + ((srcbuf[11] & 0xFF) << 8);
        CheckCodeLength = 1;

        // Example: document 256, QR 1024, image 0, ignore 0 gives 256 + 11 + 1024 + 0 + 0 + 1 =
        // 1292, so the length field must read 1294. Bytes 2-4 of the header are not read.
        BodyLength = DocCodeLength + TLVHeaderLength + QRCodeLength + HolderImageLength + IgnoreInforLength + CheckCodeLength;

        if (length != BodyLength+2)
            return null;

        // Requiring the full frame to fit in srcbuf keeps every arraycopy below in bounds.
        if (DocCodeLength < 0 || QRCodeLength < 0 || HolderImageLength < 0 || IgnoreInforLength < 0
                || BodyLength + 2 > srcbuf.length)
            return null;

        // The document section starts at byte 13, right after the length and header, and is used
        // only at exactly 256 bytes.
        if (DocCodeLength == 256){
            DocData = new byte[DocCodeLength];
            System.arraycopy(srcbuf, TLVHeaderLength + 2, DocData, 0, DocCodeLength);
        }
        // The QRCodeLength section, which follows the document section, fills HolderImage only
        // when it is exactly 1024 bytes. The HolderImageLength section is not copied anywhere.
        if (QRCodeLength == 1024) {
            System.arraycopy(srcbuf, TLVHeaderLength + DocCodeLength + 2, HolderImage, 0, QRCodeLength);
        }
        if (IgnoreInforLength != 0){
            byte[] buffer = new byte[IgnoreInforLength];
            System.arraycopy(srcbuf, TLVHeaderLength + DocCodeLength + QRCodeLength + 2, buffer, 0, buffer.length);
        }

        // Layout inside the document section, by byte offset: 0-29, 30-31, 32-35, 36-51, 52-121,
        // 122-157, 158-187, 188-203 and 204-219. Bytes 220-255 are not read.
        if (DocData != null) {
            byte[] sfzm = new byte[30];
            System.arraycopy(DocData, 0, sfzm, 0, 30);
            DocCode = sfzm;

            byte[] sfzmxlh = new byte[2];
            System.arraycopy(DocData, 30, sfzmxlh, 0, 2);
            SerialNumber = sfzmxlh;


            byte[] bucyxx = new byte[4];
            System.arraycopy(DocData, 32, bucyxx, 0, 4);
            Version = bucyxx;

            //护照号码
            byte[] HuZHM = new byte[16];
            System.arraycopy(DocData, 36, HuZHM, 0, 16);
            PassportNumber = HuZHM;

            //持有者信息
            byte[] ChiYZXX = new byte[70];
            System.arraycopy(DocData, 52, ChiYZXX, 0, 70);
            HolderInformation = ChiYZXX;

            //证件持有者英文名
            byte[] ZJCYZYWM = new byte[36];
            System.arraycopy(DocData, 122, ZJCYZYWM, 0, 36);
            HolderEnName = ZJCYZYWM;

            //签发地点
            byte[] ZJCYZYWM1 = new byte[30];
            System.arraycopy(DocData, 158, ZJCYZYWM1, 0, 30);
            IssuingLocation = ZJCYZYWM1;

            //出生日期
            byte[] CSRQ = new byte[16];
            System.arraycopy(DocData, 188, CSRQ, 0, 16);
            BirthDate = CSRQ;

            //证件失效日期
            byte[] ZJSXRQ = new byte[16];
            System.arraycopy(DocData, 204, ZJSXRQ, 0, 16);
            ExpiryDate = ZJSXRQ;
        }

        TravelRecord travelRecord = new TravelRecord();
        travelRecord.docCode = decodeUtf16Le(DocCode);
        travelRecord.serialNumber = decodeUtf16Le(SerialNumber);
        travelRecord.version = decodeUtf16Le(Version);
        travelRecord.passportNumber = decodeUtf16Le(PassportNumber);
        travelRecord.holderEnName = decodeUtf16Le(HolderEnName);
        travelRecord.holderInformation = decodeUtf16Le(HolderInformation);
        travelRecord.issuingLocation = decodeUtf16Le(IssuingLocation);
        travelRecord.birthDate = decodeUtf16Le(BirthDate);
        travelRecord.expiryDate = decodeUtf16Le(ExpiryDate);
        travelRecord.holderImage = HolderImage;
        return travelRecord;
    }

    // 解码UTF-16LE字符串，空格字符不写入
    public static String decodeUtf16Le(byte[] data) {
        // Two bytes make one char, so an odd trailing byte is ignored; a 30-byte field yields at
        // most 15 characters.
        char[] chars = new char[data.length / 2];
        for (int i = 0; i < chars.length; i++) {
            // Only the exact pair 0x20 0x00 counts as a space. For example, bytes 41 00 20 00 42
            // 00 decode to "AB", so inner spaces disappear too.
            if (data[i * 2 + 0] != 0x20 || data[i * 2 + 1] != 0) {
                chars[i] = (char) ((data[i * 2] & 0xFF) | ((data[i * 2 + 1] & 0xFF) << 8));
            }
        }
        // The zero chars left by skipped spaces are dropped wherever they stand.
        return new String(chars).replace("\0", "").trim();
    }
}
