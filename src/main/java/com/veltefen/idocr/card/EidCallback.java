/*
 * Empty callback interface that declares no methods for implementers.
 */
package com.veltefen.idocr.card;

public interface EidCallback {
}
