package com.veltefen.idocr.sdk.signing;

import java.util.List;

final class StringUtil {

    static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }

    static boolean isEmptyList(List list) {
        return list == null || list.isEmpty();
    }
}
