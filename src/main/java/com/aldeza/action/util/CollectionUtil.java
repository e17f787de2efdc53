/*
 * Emptiness checks for collections and maps that also accept null, so callers need not test for
 * null first.
 */
package com.aldeza.action.util;

import java.util.Collection;
import java.util.Map;

public class CollectionUtil {

    /**
     * null 或没有元素时为 true
     */
    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    /**
     * True only for a non-null collection with at least one element.
     */
    public static boolean isNotEmpty(Collection<?> collection) {
        return !isEmpty(collection);
    }

    /**
     * null 或没有键值对时为 true
     */
    public static boolean isEmpty(Map<?, ?> map) {
        return map == null || map.isEmpty();
    }
}
