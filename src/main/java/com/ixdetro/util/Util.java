package com.ixdetro.util;

import java.util.List;

public class Util {

    /**
     * True for a null or empty list.
     */
    public static boolean listIsEmpty(List<?> list) {
        return list == null || list.isEmpty();
    }
}
