/*
 * Serializable key specification whose implementations expose the raw key bytes.
 */
package com.veltefen.idocr.card;

import java.io.Serializable;
import java.security.spec.KeySpec;

public interface EidKeySpec extends Serializable, KeySpec {
    byte[] getKey();
}
