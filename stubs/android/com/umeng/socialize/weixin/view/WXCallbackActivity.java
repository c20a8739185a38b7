/*
 * Stand-in for the Umeng share SDK (com.umeng.socialize), which no registry here serves: the
 * activity the WeChat client returns to after a share. No share reaches WeChat in this build, so
 * there is no answer to handle and the activity closes at once.
 */
package com.umeng.socialize.weixin.view;

import android.app.Activity;
import android.os.Bundle;

public class WXCallbackActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
