/*
 * Stand-in for the Umeng share SDK (com.umeng.socialize), which no registry here serves: share
 * settings (how a Weibo share is authorised).
 */
package com.umeng.socialize;

public class UMShareConfig {

    private int sinaAuthType;

    public UMShareConfig() {
    }

    /** 1: authorise through the Weibo client, 2: through a web page. */
    public UMShareConfig setSinaAuthType(int sinaAuthType) {
        this.sinaAuthType = sinaAuthType;
        return this;
    }
}
