package com.lanterel.mishufresh.utils;

/**
 * Debug helper of the login screen: answers the SMS verify code to fill in, so a tester need not
 * type it. There is no SMS reader here; the code is the one given as the Java system property
 * {@code mishu.verify.code} (empty when unset). The server still checks the code.
 */
public class LTVerify {

    public static String getCode() {
        return System.getProperty("mishu.verify.code", "");
    }
}
