package com.veltefen.reader;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * 初始化及读护照参数校验
 */
public class InputValidator {

    /**
     * AppID 只含字母和数字
     */
    public static boolean isValidAppId(String appId) {
        return appId != null && appId.matches("[A-Za-z0-9]+");
    }

    /**
     * 点分十进制的 IPv4 地址
     */
    public static boolean isValidIp(String ip) {
        if (ip == null || !ip.matches("\\d{1,3}(\\.\\d{1,3}){3}")) {
            return false;
        }
        for (String part : ip.split("\\.")) {
            if (Integer.parseInt(part) > 255) {
                return false;
            }
        }
        return true;
    }

    /**
     * 证件号码：1~9位字母或数字（ICAO 9303 机读区证件号）
     */
    public static boolean isValidIdNumber(String number) {
        return number != null && number.matches("[A-Za-z0-9]{1,9}");
    }

    /**
     * 日期格式 yyMMdd，且为真实存在的日期
     */
    public static boolean isValidDate(String date) {
        if (date == null || !date.matches("\\d{6}")) {
            return false;
        }
        SimpleDateFormat format = new SimpleDateFormat("yyMMdd", Locale.US);
        format.setLenient(false);
        try {
            format.parse(date);
            return true;
        } catch (ParseException e) {
            return false;
        }
    }
}
