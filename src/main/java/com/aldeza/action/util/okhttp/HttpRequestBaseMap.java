/*
 * Checks a varargs list of alternating keys and values, then hands it to strings2Map to get an
 * insertion-ordered parameter map.
 */
package com.aldeza.action.util.okhttp;

import com.aldeza.action.util.StringUtil;

import java.util.Arrays;
import java.util.LinkedHashMap;

public class HttpRequestBaseMap {

    /**
     * 构建Http请求参数Map
     */
    public static LinkedHashMap<String, String> buildBaseMap(String... params) {
        // An odd count, such as three strings, throws. Zero strings pass.
        if (params == null || params.length % 2 != 0) {
            throw new IllegalArgumentException("参数错误!!" + Arrays.toString(params));
        }
        return StringUtil.strings2Map(params);
    }

}
