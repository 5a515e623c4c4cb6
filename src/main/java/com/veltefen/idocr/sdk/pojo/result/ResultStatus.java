/*
 * Holds two-digit status codes, 00 through 04, in private static fields; the class is final and
 * declares no methods.
 */
package com.veltefen.idocr.sdk.pojo.result;

/**
 * 返回码
 */
public final class ResultStatus {

    /**
     * 请求成功。
     */
    private static String SUCCESS_CODE = "00";
    private static String CODE_01 = "01";
    /**
     * 验签失败等业务失败返回
     */
    private static String VERIFY_FAILED_CODE = "02";
    private static String CODE_03 = "03";
    /**
     * 异常返回
     */
    private static String EXCEPTION_CODE = "04";

}
