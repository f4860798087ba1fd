/*
 * Stand-in for the maker's framework helper (not available here).
 */
package com.evdaro.framework.core.common.utils;

import java.util.List;

public class Safes {

    /**
     * @return the first element, null for a null or empty list
     */
    public static <T> T first(List<T> list) {
        return list == null || list.isEmpty() ? null : list.get(0);
    }
}
