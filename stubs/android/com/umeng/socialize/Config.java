/*
 * Stand-in for the Umeng share SDK (com.umeng.socialize), which no registry here serves: global
 * share settings.
 */
package com.umeng.socialize;

public class Config {

    /** Whether mini-program shares open the preview version of the mini program. */
    private static boolean isMiniPreView = false;

    private Config() {
    }

    public static void setMiniPreView() {
        isMiniPreView = true;
    }
}
