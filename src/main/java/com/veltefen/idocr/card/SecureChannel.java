/*
 * Declares fetching a challenge and building a message from a frame and keys.
 */
package com.veltefen.idocr.card;

import javax.crypto.SecretKey;

public interface SecureChannel {

    byte[] getChallenge();

    byte[] buildSecureMessage(byte[] SKMAC, byte[] macChallenge, byte[] dataFrame, SecretKey SKENC, SecretKey SKMAC2);
}
