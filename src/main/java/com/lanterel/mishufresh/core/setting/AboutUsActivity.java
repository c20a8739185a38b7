/*
 * Shows an about-us screen with three menu rows. The site and weibo rows open the in-app web page
 * with a URI as the intent data. The wechat row copies an account id to the clipboard and then
 * launches the WeChat app. initView must run before any click, because it makes this activity the
 * click listener for all three rows and creates the clipboard manager and WeChat API that
 * openWechat reads.
 */
package com.lanterel.mishufresh.core.setting;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.lanterel.mishufresh.R;
import com.lanterel.mishufresh.app.base.BaseActivity;
import com.lanterel.mishufresh.core.WebActivity;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class AboutUsActivity extends BaseActivity implements View.OnClickListener{

    private static final String WX_APP_ID = "YOUR_WECHAT_APP_ID";
    private static final String OFFICIAL_WEBSITE_URL = "http://www.shop.example";

    private IWXAPI wxApi;
    private ClipboardManager clipboardManager;

    @Override
    protected void initView() {
        getToolBar().setTitleText(getString(R.string.about_us));
        findViewById(R.id.menu_our_site).setOnClickListener(this);
        findViewById(R.id.menu_our_wechat).setOnClickListener(this);
        findViewById(R.id.menu_our_weibo).setOnClickListener(this);
        clipboardManager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        wxApi = WXAPIFactory.createWXAPI(this, WX_APP_ID);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_about_us;
    }

    @Override
    protected boolean isShowToolBar() {
        return true;
    }

    /**
     * Starts the given activity in this app. A null uri leaves the intent without data, so the
     * target receives no URI.
     */
    private void jumpTo(Class jumpActivityClass, Uri uriData) {
        Intent intent = new Intent(this, jumpActivityClass);
        if (uriData != null) {
            intent.setData(uriData);
        }
        startActivity(intent);
    }

    @Override
    public void onClick(View view) {
        // Only the three rows registered in initView reach here; any other id does nothing.
        switch (view.getId()) {
            case R.id.menu_our_site:
                jumpTo(WebActivity.class, Uri.parse(OFFICIAL_WEBSITE_URL));
                break;
            case R.id.menu_our_wechat:
                openWechat();
                break;
            case R.id.menu_our_weibo:
                openWeibo();
                break;
        }
    }

    private void openWeibo() {
        jumpTo(WebActivity.class, Uri.parse(getString(R.string.official_weibo_url)));
    }

    private void openWechat() {
        // The clipboard copy and the app launch happen only when WeChat is installed. Otherwise
        // the user sees a message and the clipboard is left unchanged.
        if (wxApi.isWXAppInstalled()) {
            clipboardManager.setPrimaryClip(ClipData.newPlainText("微信公众号", getString(R.string.wechat_public_id_value)));
            showMessage("微信公众号已复制到粘贴板");
            IWXAPI api = WXAPIFactory.createWXAPI(this, WX_APP_ID);
            api.openWXApp();
        } else {
            showMessage("您并没有安装微信哦");
        }
    }
}
