package com.veltefen.reader;

import org.junit.Test;

import static org.junit.Assert.*;

public class InputValidatorTest {

    @Test
    public void ipAddressesAreFourDecimalBytes() {
        assertTrue(InputValidator.isValidIp("192.168.0.255"));
        assertFalse(InputValidator.isValidIp("192.168.0.256"));
        assertFalse(InputValidator.isValidIp("192.168.0"));
        assertFalse(InputValidator.isValidIp("decode.example"));
    }

    @Test
    public void datesAreRealYyMMddDates() {
        assertTrue(InputValidator.isValidDate("000229"));
        assertFalse(InputValidator.isValidDate("010229"));
        assertFalse(InputValidator.isValidDate("991301"));
        assertFalse(InputValidator.isValidDate("1999-01-01"));
    }

    @Test
    public void documentNumbersAndAppIdsAreLettersAndDigits() {
        assertTrue(InputValidator.isValidIdNumber("E12345678"));
        assertFalse(InputValidator.isValidIdNumber("E123456789"));
        assertFalse(InputValidator.isValidIdNumber("E1234-5678"));
        assertTrue(InputValidator.isValidAppId("A1B2C3D4E5F6G7H8J9K0"));
        assertFalse(InputValidator.isValidAppId("A1B2C3D4E5F6G7H8J9K!"));
    }
}
