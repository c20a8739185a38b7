/*
 * Stand-in for the Alibaba cloud push SDK's string helper
 * (com.alibaba.sdk.android.ams.common.util.StringUtil), which no registry here serves.
 */
package com.alibaba.sdk.android.ams.common.util;

public class StringUtil {

    private StringUtil() {
    }

    /** True for null and for "". */
    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }
}
