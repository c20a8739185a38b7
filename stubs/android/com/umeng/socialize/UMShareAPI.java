/*
 * Stand-in for the Umeng share SDK (com.umeng.socialize), which no registry here serves. Sharing
 * hands the content to a platform's client app through that platform's SDK; this build has no such
 * SDK, so no client counts as installed and every share fails (see ShareAction).
 */
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class UMShareAPI {

    private static UMShareAPI instance;

    private UMShareConfig shareConfig = new UMShareConfig();

    private UMShareAPI() {
    }

    public static synchronized UMShareAPI get(Context context) {
        if (instance == null) {
            instance = new UMShareAPI();
        }
        return instance;
    }

    /** Whether a client that can take a share for media is available: never, in this build. */
    public boolean isInstall(Activity activity, SHARE_MEDIA media) {
        return false;
    }

    public void setShareConfig(UMShareConfig config) {
        this.shareConfig = config == null ? new UMShareConfig() : config;
    }

    /** Results of client activities; no share client is ever started here, so there is none. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
