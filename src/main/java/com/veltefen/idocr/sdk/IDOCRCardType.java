/*
 * Integer constants that identify which kind of card to read.
 */
package com.veltefen.idocr.sdk;

/**
 * 读卡类型
 */
public class IDOCRCardType {

    public static final int IDCARD = 1;
    public static final int ECCARD = 2;

}
