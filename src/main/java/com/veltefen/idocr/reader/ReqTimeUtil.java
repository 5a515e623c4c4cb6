/*
 * Produces the hex time fields used in request ids, either as a half-year second offset or as
 * concatenated hex date fields, depending on SdkConfig.getDataLength(). Both read the current
 * local time when called.
 */
package com.veltefen.idocr.reader;

import com.veltefen.idocr.comm.SdkConfig;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class ReqTimeUtil {

    /**
     * 格式化时间戳
     * @param timestamp 时间戳
     * @return yyyyMMddHHmmss 格式的时间
     */
    public static String formatTimestamp(long timestamp) {
        // The pattern uses the device's default time zone.
        return new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(timestamp));
    }

    /**
     * 距本半年起点（1月1日或7月1日）的秒数，起点当天以外再加一天，转为十六进制并前补“0”至 6 位
     * @return
     */
    public static String getDayOfYearHex() {
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        // 获取小时
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        // 获取分钟
        int minute = calendar.get(Calendar.MINUTE);
        // 获取秒
        int second = calendar.get(Calendar.SECOND);
        // 获取毫秒
        int millisecond = calendar.get(Calendar.MILLISECOND);
        int dayOfYearSeconds;
        Calendar startOfYear = Calendar.getInstance();
        // January to June counts from January 1, and July to December counts from July 1, both at
        // local midnight.
        if (month < 7) {
            startOfYear.set(year, Calendar.JANUARY, 1,0,0,0);
            // For example, 31 days and 10 seconds after January 1 midnight gives 2678410 + 86400 =
            // 2764810, which is hex 2a300a.
            dayOfYearSeconds = (int) ((calendar.getTimeInMillis() - startOfYear.getTimeInMillis()) / 1000+86400);
            // On the first day of a half-year the extra 86400 is left out, so 5 seconds after
            // midnight gives 5.
            if (month == 1&&day==1){
                dayOfYearSeconds = (int) ((calendar.getTimeInMillis() - startOfYear.getTimeInMillis()) / 1000);
            }
        } else {
            startOfYear.set(year, Calendar.JULY, 1,0,0,0);
            dayOfYearSeconds = (int) ((calendar.getTimeInMillis() - startOfYear.getTimeInMillis()) / 1000+86400);
            if (month == 7&&day==1){
                dayOfYearSeconds = (int) ((calendar.getTimeInMillis() - startOfYear.getTimeInMillis()) / 1000);
            }
        }
        // Even the longest half-year, 184 days plus the extra day, gives 15984000 seconds, which
        // stays below 0xFFFFFF, so the hex never exceeds 6 characters.
        String hexTimeStr = Integer.toHexString(dayOfYearSeconds);
        // Shorter values are left-padded with zeros, so 5 becomes "000005".
        int zeroCount = 6 - hexTimeStr.length();
        StringBuilder str = new StringBuilder();
        for (int x = 0; x < zeroCount; x++) {
            str.append("0");
        }
        str.append(hexTimeStr);
        EidLogger.log("getReqTime："+str.toString());
        return str.toString();
    }

    /**
     * 请求时间的十六进制表示：年、月、日、时、分、秒、毫秒分别转十六进制后拼接；
     * 请求号前缀长度为 8 时改用半年内秒偏移
     *
     * @return
     */
    public static String getDateTimeHex() {
        // A data length of 8 selects the 6-character half-year offset; any other length uses the
        // full field form below.
        if (SdkConfig.getDataLength() == 8) {
            return getDayOfYearHex();
        } else
        {
            Calendar calendar = Calendar.getInstance();
            int year = calendar.get(Calendar.YEAR);
            int month = calendar.get(Calendar.MONTH) + 1;
            int day = calendar.get(Calendar.DAY_OF_MONTH);
            // 获取小时
            int hour = calendar.get(Calendar.HOUR_OF_DAY);
            // 获取分钟
            int minute = calendar.get(Calendar.MINUTE);
            // 获取秒
            int second = calendar.get(Calendar.SECOND);
            // 获取毫秒
            int millisecond = calendar.get(Calendar.MILLISECOND);
            // A four-digit year gives 3 hex characters, for example 2024 gives "7e8".
            String hexYearStr = Integer.toHexString(year);
            // The month is not padded, so 1 to 12 become the single characters "1" to "c".
            String hexMonthStr = Integer.toHexString(month);
            EidLogger.log("年：" + hexMonthStr.length());
            String hexDayStr = Integer.toHexString(day);
            if (hexDayStr.length() < 2) {
                hexDayStr = "0" + hexDayStr;
            }
            String hexHourStr = Integer.toHexString(hour);
            if (hexHourStr.length() < 2) {
                hexHourStr = "0" + hexHourStr;
            }
            String hexMinuteStr = Integer.toHexString(minute);
            if (hexMinuteStr.length() < 2) {
                hexMinuteStr = "0" + hexMinuteStr;
            }
            String hexSecondStr = Integer.toHexString(second);
            if (hexSecondStr.length() < 2) {
                hexSecondStr = "0" + hexSecondStr;
            }
            String hexMillisStr = Integer.toHexString(millisecond);
            // Milliseconds reach at most 999 (0x3e7) and are left-padded to 4 characters.
            if (hexMillisStr.length() == 1) {
                hexMillisStr = "000" + hexMillisStr;
            }
            if (hexMillisStr.length() == 2) {
                hexMillisStr = "00" + hexMillisStr;
            }
            if (hexMillisStr.length() == 3) {
                hexMillisStr = "0" + hexMillisStr;
            }
            // Field values 2024, 3, 5, 14, 7, 9 and 250 produce
            // "7e8"+"3"+"05"+"0e"+"07"+"09"+"00fa", which is 16 characters.
            StringBuilder str = new StringBuilder().append(hexYearStr).append(hexMonthStr).append(hexDayStr)
                    .append(hexHourStr).append(hexMinuteStr).append(hexSecondStr)
                    .append(hexMillisStr);
            EidLogger.log("getReqTime：" + str.toString());
            return str.toString();
        }
    }
}
