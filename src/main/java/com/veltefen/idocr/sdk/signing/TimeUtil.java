package com.veltefen.idocr.sdk.signing;

import java.text.SimpleDateFormat;
import java.util.Date;

final class TimeUtil {

    /**
     * @return 当前时间，yyyyMMddHHmmss
     */
    static String currentTime() {
        return new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
    }
}
