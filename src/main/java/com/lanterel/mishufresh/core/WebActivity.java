/*
 * Hosts a WebView for the URI passed as intent data, or hands that URI to AppInvokeHandler when
 * its scheme starts with "mishu". SimpleWebViewClient records each page URL and intercepts tel and
 * mishu links, while SimpleWebChromeClient drives the progress bar and title. Pages call back
 * through WebInterface to share, toggle the share button, request login, add goods to the cart or
 * read user and shop data, and each call checks the page host first. Login requests open other
 * screens for a result, and onActivityResult either reports back to the page through JavaScript or
 * replays a stored invoke action.
 */
package com.lanterel.mishufresh.core;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.lanterel.mishufresh.R;
import com.lanterel.mishufresh.app.AppConfig;
import com.lanterel.mishufresh.app.base.BaseActivity;
import com.lanterel.mishufresh.core.user.LoginActivity;
import com.lanterel.mishufresh.entity.Goods;
import com.lanterel.mishufresh.entity.enums.ThirdPlatform;
import com.lanterel.mishufresh.http.api.ServerLogApi;
import com.lanterel.mishufresh.manager.AppInvokeHandler;
import com.lanterel.mishufresh.manager.ShoppingManager;
import com.lanterel.mishufresh.manager.UserCenterManager;
import com.lanterel.mishufresh.utils.AppUtils;
import com.lanterel.mishufresh.utils.L;
import com.lanterel.mishufresh.utils.ShareUtils;
import com.lanterel.mishufresh.utils.ToastUtils;
import com.lanterel.mishufresh.widget.AppToolBar;
import com.lanterel.mishufresh.widget.dialog.ShareDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.Collections;

public class WebActivity extends BaseActivity {

    /**
     * Request codes for screens started for a result. onActivityResult has branches for
     * REQC_LOGIN_WEB and REQC_INVOKE_LOGIN; REQC_LOGIN_ADD_SCAR has no branch there and falls to
     * the default case.
     */
    private static final int REQC_LOGIN_WEB = 2;
    private static final int REQC_INVOKE_LOGIN = 3;
    private static final int REQC_LOGIN_ADD_SCAR = 4;
    /**
     * Optional title extra. When present it fixes the toolbar title, and onReceivedTitle no longer
     * replaces it.
     */
    public static final String EXTRA_WEB_TITLE = "web_title";

    private String mTitle;
    private Uri mUri;
    private String mScheme;

    private ProgressBar mWebPageProgressBar;
    private WebView mWebView;

    /**
     * Set by allowShare(isAllow, weixinAppPath). A non-empty value switches the toolbar share
     * button from TYPE_URL to TYPE_WEIXIN_APP with this path.
     */
    private String mWeixinAppPath = "";

    // 当前正在加载的页面地址，供JS接口线程读取
    private volatile String mPageUrl;

    // 原生Web登录回调
    private int mWebLoginReqCode;
    /**
     * Holds the action from a mishu invoke that failed because login was needed. It is replayed in
     * onActivityResult when REQC_INVOKE_LOGIN returns RESULT_OK.
     */
    private AppInvokeHandler.AppInvokeAction mInvokeAction;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_web;
    }

    @Override
    protected void initView() {
        // When the extra is absent or empty, the toolbar title is left for onReceivedTitle to fill
        // from the page.
        mTitle = getIntent().getStringExtra(EXTRA_WEB_TITLE);

        if (!AppUtils.isEmpty(mTitle)) {
            setActionTitle(mTitle);
        }

        mWebPageProgressBar = (ProgressBar) findViewById(R.id.web_page_progress);
        mWebView = (WebView) findViewById(R.id.web_view);

        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);

        //设置混合模式，允许对网络图片可用；HTTPS页面中的HTTP图片等被动内容可加载，HTTP脚本和框架不加载
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        // Exposes WebInterface's @JavascriptInterface methods to page scripts as outerInterface.
        // These calls arrive on a background thread, which is why most of them post their work to
        // the UI thread.
        mWebView.addJavascriptInterface(new WebInterface(), "outerInterface");

        mWebView.setWebChromeClient(new SimpleWebChromeClient());
        mWebView.setWebViewClient(new SimpleWebViewClient());
    }

    @Override
    protected boolean isShowToolBar() {
        return true;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 获取intent的Data
        mUri = getIntent().getData();

        // With no data URI there is nothing to show, so the screen closes. The return also skips
        // the analytics event below.
        if (mUri == null) {
            ToastUtils.showShortToast("uri为空");
            finish();
            return;
        } else {
            mScheme = mUri.getScheme();

            // Any scheme beginning with "mishu" is an in-app command, not a page. On success the
            // activity closes; when login is required, the action is kept and login is requested.
            // Other failures leave the screen open with nothing loaded.
            if (!AppUtils.isEmpty(mScheme) && mScheme.startsWith("mishu")) {
                AppInvokeHandler.InvokeResult result = AppInvokeHandler.handleInvoke(this, mUri);

                if (result.isSucceed) {
                    finish();
                } else if (result.failedReasion == AppInvokeHandler.InvokeResult.REASION_NEED_LOGIN) {
                    mInvokeAction = result.action;
                    // 调用开启登录界面
                    UserCenterManager.isLogin(this, REQC_INVOKE_LOGIN);
                }
            } else {
                //清除相关信息
                mWebView.clearCache(true);

                // 加载URL
                mWebView.loadUrl(mUri.toString());
            }
        }

        // Counted for every URI that reaches this point, including mishu invokes that have already
        // called finish.
        MobclickAgent.onEvent(this, "open_inner_web");
    }

    private class SimpleWebViewClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Stored as each page starts loading so the bridge getters can check the host without
            // calling WebView methods off the UI thread. The field is volatile because of that
            // cross-thread read.
            mPageUrl = url;
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            String scheme = Uri.parse(url).getScheme();

            // URLs without a scheme are consumed and never loaded.
            if (AppUtils.isEmpty(scheme)) return true;

            switch (scheme) {
                case "tel":
                    // 拦截拨号
                    String[] split = url.split(":");
                    if (split.length >= 2) {
                        String phoneNum = split[1];
                        callPhone(phoneNum);
                    }
                    return true;
                case "mishu":
                    // Same handling as in onCreate, but the page stays open. Every mishu URL is
                    // consumed, whatever the result.
                    AppInvokeHandler.InvokeResult result = AppInvokeHandler.handleInvoke(WebActivity.this, Uri.parse
                            (url));

                    if (result.isSucceed) {
                        return true;
                    } else if (result.failedReasion == AppInvokeHandler.InvokeResult.REASION_NEED_LOGIN) {
                        mInvokeAction = result.action;
                        // 调用开启登录界面
                        UserCenterManager.isLogin(WebActivity.this, REQC_INVOKE_LOGIN);
                        return true;
                    }

                    return true;
                default:
                    // Returning false lets the WebView load http, https and any other scheme
                    // itself.
                    return false;
            }
        }
    }

    private class SimpleWebChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // Hides the bar once loading reaches 100 and otherwise shows it with the current
            // value, so each new navigation makes it visible again.
            if (newProgress >= 100) {
                mWebPageProgressBar.setVisibility(View.GONE);
            } else {
                mWebPageProgressBar.setVisibility(View.VISIBLE);
                mWebPageProgressBar.setProgress(newProgress);
            }
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            // Page titles apply only when no title extra was given.
            if (AppUtils.isEmpty(mTitle)) {
                setActionTitle(title);
            }
        }
    }

    /**
     * 给网页用的JS接口
     */
    class WebInterface {
        private WebInterface() {
        }

        @JavascriptInterface
        public void share(String imageUrl, String title, String content, String url) {
            // Posts to the UI thread because mWebView.getUrl and the dialog must run there. The
            // host is therefore checked when the posted task runs, not when the page makes the
            // call.
            runOnUiThread(() -> {
                if (!checkMishuHost(mWebView.getUrl())) return;

                ShareDialog.create(ShareUtils.TYPE_URL,
                        title, content, imageUrl, url, null)
                        .show(getSupportFragmentManager());
            });
        }

        @JavascriptInterface
        public void share(String imageUrl, String title, String content, String url, String
                weixinAppPath) {
            runOnUiThread(() -> {
                if (!checkMishuHost(mWebView.getUrl())) return;

                // This overload limits the dialog to a single platform and passes the extra path
                // for TYPE_WEIXIN_APP.
                ShareDialog.create(ShareUtils.TYPE_WEIXIN_APP,
                        title, content, imageUrl, url, weixinAppPath,
                        Collections.singletonList(ThirdPlatform.WEIXIN))
                        .show(getSupportFragmentManager());
            });
        }

        @JavascriptInterface
        public void allowShare(String isAllow) {
            runOnUiThread(() -> {
                if (!checkMishuHost(mWebView.getUrl())) return;

                try {
                    // Only the value 1 shows the share button. Any other number, or a non-numeric
                    // string such as "" or "yes", removes it through the catch.
                    int flag = Integer.valueOf(isAllow);
                    if (flag == 1) {
                        // 恢复分享标题
                        addShareActionMune();
                    } else {
                        // 移除分享标题
                        getToolBar().removeRightMenu();
                    }
                } catch (NumberFormatException e) {
                    getToolBar().removeRightMenu();
                }
            });
        }

        @JavascriptInterface
        public void allowShare(String isAllow, String weixinAppPath) {
            runOnUiThread(() -> {
                if (!checkMishuHost(mWebView.getUrl())) return;

                try {
                    int flag = Integer.valueOf(isAllow);
                    if (flag == 1) {
                        // 恢复分享标题
                        addShareActionMune();
                    } else {
                        // 移除分享标题
                        getToolBar().removeRightMenu();
                    }
                } catch (NumberFormatException e) {
                    getToolBar().removeRightMenu();
                }

                // Stored after the menu update whatever the flag, replacing any earlier path. An
                // empty path makes the share button fall back to TYPE_URL.
                mWeixinAppPath = weixinAppPath;
            });
        }

        @JavascriptInterface
        public int getUid() {
            // Runs on the bridge thread, so it checks mPageUrl instead of mWebView.getUrl. A
            // foreign host and a logged-out user both get 0, so the page cannot tell the two cases
            // apart.
            if (!checkMishuHost(mPageUrl)) return 0;

            if (UserCenterManager.isLogin() && UserCenterManager.getUser() != null)
                return UserCenterManager.getUser().getUid();
            return 0;
        }

        @JavascriptInterface
        public String getUserParams() {
            // Foreign hosts get an empty string instead of the user parameters.
            if (!checkMishuHost(mPageUrl)) return "";

            return AppConfig.getUserParams();
        }

        @JavascriptInterface
        public String getClientVersion() {
            // Pages on an accepted host get a fixed version string; any other host gets an empty
            // string.
            if (!checkMishuHost(mPageUrl)) return "";

            return "1.7.1";
        }

        /**
         * 显示登录
         *
         * @param reqCode 请求码
         */
        @JavascriptInterface
        public void login(String reqCode) {
            runOnUiThread(() -> {
                if (!checkMishuHost(mWebView.getUrl())) return;

                int req;
                try {
                    // A non-numeric code stops here with a toast, so the page never receives a
                    // callback for that request.
                    req = Integer.valueOf(reqCode);
                } catch (NumberFormatException e) {
                    ToastUtils.showShortToast("登录出错，请检查请求码！");
                    return;
                }

                // Kept in a single field, so a second login call made before the first one returns
                // overwrites the code that onActivityResult reports.
                mWebLoginReqCode = req;
                if (!UserCenterManager.isLogin()) {
                    startActivityForResult(new Intent(WebActivity.this, LoginActivity.class),
                            REQC_LOGIN_WEB);
                } else {
                    // When the user is already logged in, success is reported at once and no login
                    // screen opens.
                    notifyWebLoginResult(mWebLoginReqCode, true);
                }
            });
        }

        /**
         * 添加商品到购物车
         *
         * @param goodsId    商品id
         * @param productSKU 商品sku
         */
        @JavascriptInterface
        public void addGoodsToSCar(String goodsId, String productSKU) {
            runOnUiThread(() -> {
                if (!checkMishuHost(mWebView.getUrl())) return;

                // When this returns false the add is dropped. No branch in onActivityResult
                // retries it, so the page must call again after login.
                if (!UserCenterManager.isLogin(WebActivity.this, REQC_LOGIN_ADD_SCAR)) {
                    return;
                }
                // 加入购物车事件统计
                MobclickAgent.onEvent(WebActivity.this, "click_add_scar");

                try {
                    // A non-numeric id is logged and dropped by the catch below. The cart add
                    // always uses quantity 1 and the H5 log source.
                    int id = Integer.valueOf(goodsId);
                    if (ShoppingManager.getCurrentShop() == null) {
                        L.d("当前还未选择门店");
                        return;
                    }
                    if (AppUtils.isEmpty(productSKU)) {
                        L.d("没有提供选项内容");
                        return;
                    }

                    Goods goods = new Goods();
                    goods.setId(id);
                    goods.setOptionSelect(productSKU);
                    ShoppingManager.addGoodsToSCar(goods, 1, "",
                            ShoppingManager.getCurrentShop().getId(), ServerLogApi.LogFrom.H5, new
                                    ShoppingManager.Callback() {
                                        @Override
                                        public void onSucceed() {
                                            showMessage("商品已加入购物车");
                                        }

                                        @Override
                                        public void onFail(int errorCode, String errorMessage) {
                                            showMessage(errorMessage);
                                        }
                                    });
                } catch (NumberFormatException e) {
                    L.d("商品id有误 -- " + goodsId);
                }
            });
        }

        @JavascriptInterface
        public String getShopId() {
            // Returns the current shop id as a string. It returns "-1" both when no shop is chosen
            // and when the host check fails.
            if (!checkMishuHost(mPageUrl)) return "-1";

            return (ShoppingManager.getCurrentShop() == null) ? "-1" :
                    (""
                            + ShoppingManager.getCurrentShop().getId());
        }
    }

    /**
     * 添加分享按钮
     */
    private void addShareActionMune() {
        // Installs the share button as the right toolbar menu. The handler reads the page title,
        // URL and mWeixinAppPath when the button is tapped, not when it is installed.
        setActionRightMenu(new AppToolBar.ActionMenuItem(1, "", 0, R.drawable.ic_action_share), item -> {
            if (mUri == null) return;

            if (AppUtils.isEmpty(mWeixinAppPath)) {
                ShareDialog.create(ShareUtils.TYPE_URL,
                        getString(R.string.app_name),
                        mWebView.getTitle(), "",
                        mWebView.getUrl(), null)
                        .show(getSupportFragmentManager());
            } else {
                ShareDialog.create(ShareUtils.TYPE_WEIXIN_APP,
                        getString(R.string.app_name),
                        mWebView.getTitle(), "",
                        mWebView.getUrl(), mWeixinAppPath,
                        Collections.singletonList(ThirdPlatform.WEIXIN))
                        .show(getSupportFragmentManager());
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back steps through the WebView history first and leaves the screen only when there is no
        // page to go back to.
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQC_LOGIN_WEB:
                if (resultCode == RESULT_OK) {
                    // Any result other than RESULT_OK, including a cancel, reports failure to the
                    // page with the stored code.
                    notifyWebLoginResult(mWebLoginReqCode, true);
                } else {
                    notifyWebLoginResult(mWebLoginReqCode, false);
                }
                break;
            case REQC_INVOKE_LOGIN:
                if (resultCode == RESULT_OK) {
                    // The saved action is replayed only on RESULT_OK; a cancelled login leaves it
                    // stored.
                    if (mInvokeAction != null) {
                        AppInvokeHandler.handleInvoke(this, mInvokeAction);
                    }
                }
                break;
            default:
                break;
        }
    }

    private void callPhone(String phoneNum) {
        // Asks for confirmation, then opens the dialer with ACTION_VIEW on a tel URI, which shows
        // the number rather than placing the call.
        new AlertDialog.Builder(this)
                .setMessage(phoneNum)
                .setPositiveButton("拨打", (dialog, which) -> startActivity(new Intent(Intent
                        .ACTION_VIEW, Uri.parse("tel:" + phoneNum))))
                .setNegativeButton("取消", (dialog, which) -> {
                }).create().show();
    }

    /**
     * 更新Web页面登录回调
     *
     * @param reqCode    请求码
     * @param succeedTag 登录成功失败标志
     */
    private void notifyWebLoginResult(int reqCode, boolean succeedTag) {
        // Calls the page's global nativeLoginCallback: code 7 with success becomes
        // "javascript:nativeLoginCallback(7,1)". It must run on the UI thread, and both callers
        // call it from there.
        mWebView.loadUrl("javascript:nativeLoginCallback(" + reqCode + "," + (succeedTag ? 1 : 0) + ")");
    }

    private boolean checkMishuHost(String url) {
        // Debug builds accept any URL, including an empty one.
        if (AppConfig.isDebug()) return true;

        if (AppUtils.isEmpty(url)) return false;

        Uri uri = Uri.parse(url);
        String host = uri.getHost();
        if (AppUtils.isEmpty(host)) {
            return false;
        } else {
            // Accepts the configured host itself or any subdomain of it. The leading dot stops a
            // host that only ends with the same letters, with extra characters before the name,
            // from matching.
            return host.equals("grocer.example") || host.endsWith(".grocer.example");
        }
    }
}
