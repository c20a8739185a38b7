/*
 * Builds share content for a third-party social SDK (UMShareAPI) and sends it to one chosen
 * platform. Each public share method wraps its input in one SDK media object (web link, image or
 * mini-program card). It then passes that object to the private share method. share maps the
 * ThirdPlatform value to an SDK platform, sets the Weibo authorization mode, attaches the media
 * and text, and starts the share. SDK events are turned into Callback.onSucceed or onFailed with a
 * fixed Chinese message, and a success also notifies the server through UserApi.
 */
package com.lanterel.mishufresh.utils;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.lanterel.mishufresh.R;
import com.lanterel.mishufresh.app.AppConfig;
import com.lanterel.mishufresh.app.base.BaseActivity;
import com.lanterel.mishufresh.entity.enums.ThirdPlatform;
import com.lanterel.mishufresh.http.api.UserApi;
import com.lanterel.mishufresh.http.subscriber.DonothingSubscriber;
import com.lanterel.mishufresh.manager.FileManager;
import com.umeng.socialize.Config;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareConfig;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMMin;
import com.umeng.socialize.media.UMWeb;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ShareUtils {

    public static final int TYPE_URL = 1;

    public static final int TYPE_TEXT = 2;

    public static final int TYPE_IMAGE = 3;

    public static final int TYPE_WEIXIN_APP = 4;

    /**
     * The host activity must forward its onActivityResult here, so that the SDK can finish shares
     * whose client app returns through an activity result.
     */
    public static void onShareActivityResult(BaseActivity activity, int requestCode, int resultCode, Intent data) {
        UMShareAPI.get(activity).onActivityResult(requestCode, resultCode, data);
    }

    public static void shareText(BaseActivity activity, String content,
                                 ThirdPlatform platform, Callback callback) {
        share(activity, content, null, null, null, platform, callback);
    }

    /**
     * The image comes from a URL, and the app logo drawable is used as its thumbnail. SCALE asks
     * the SDK to compress the image by scaling it.
     */
    public static void shareImage(BaseActivity activity, String content, String urlImage,
                                  ThirdPlatform platform, Callback callback) {
        UMImage umImage = new UMImage(activity, urlImage);
        umImage.setThumb(new UMImage(activity, R.drawable.ic_logo));
        umImage.compressStyle = UMImage.CompressStyle.SCALE;
        share(activity, content, null, umImage, null, platform, callback);
    }

    /**
     * The same local file serves as both the shared image and its thumbnail.
     */
    public static void shareImage(BaseActivity activity, String content, File fileImg,
                                  ThirdPlatform platform, Callback callback) {
        UMImage umImage = new UMImage(activity, fileImg);
        umImage.setThumb(new UMImage(activity, fileImg));
        share(activity, content, null, umImage, null, platform, callback);
    }

    /**
     * Content is passed as "", so share attaches no separate text; title and description travel
     * inside the UMWeb card.
     */
    public static void shareUrl(BaseActivity activity, String title, String description, String targetUrl, String imageUrl,
                                ThirdPlatform platform, Callback callback) {
        UMWeb umWeb = new UMWeb(targetUrl);
        umWeb.setTitle(title);
        if (TextUtils.isEmpty(imageUrl)) {
            // With no image URL, the logo drawable is written to a PNG file and the thumbnail is
            // built from that file. If writing fails, saveLogoFile returns null.
            umWeb.setThumb(new UMImage(activity, saveLogoFile(activity, R.drawable.ic_logo)));
        } else {
            umWeb.setThumb(new UMImage(activity, imageUrl));
        }
        umWeb.setDescription(description);
        share(activity, "", umWeb, null, null, platform, callback);
    }

    /**
     * Caches the drawable as app_logo.png in the app image directory and returns the file. The
     * file name is fixed, so any iconId after the first call gets back the file written first.
     */
    private static File saveLogoFile(BaseActivity activity, int iconId) {
        File file = new File(FileManager.getAppImageDir(), "app_logo.png");
        if (file.exists()) {
            return file;
        }
        try {
            Drawable drawable = ContextCompat.getDrawable(activity, iconId);
            // The drawable must be a BitmapDrawable, or this cast throws ClassCastException, which
            // the IOException handler does not catch.
            Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
            file.createNewFile();
            FileOutputStream fileOutputStream = new FileOutputStream(file);
            try {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
            } finally {
                // Closing in finally releases the stream even if compress throws.
                fileOutputStream.close();
            }
            return file;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Shares a mini-program card. The thumbnail is the image URL, or the logo when
     * AppUtils.isEmpty reports the URL as empty.
     */
    public static void shareWeixinApp(BaseActivity activity, String title, String description, String pagePath, String webpageUrl, String imageUrl, ThirdPlatform platform, final Callback callback) {
        UMMin umMin = new UMMin(webpageUrl);
        if (AppUtils.isEmpty(imageUrl)) {
            umMin.setThumb(new UMImage(activity, R.drawable.ic_logo));
        } else {
            umMin.setThumb(new UMImage(activity, imageUrl));
        }
        umMin.setTitle(title);
        umMin.setDescription(description);
        //path是分享的详细路径
        umMin.setPath(pagePath);
        umMin.setUserName("YOUR_MINI_PROGRAM_ID");//小程序原始ID
        // Preview mode is turned on only in debug builds, before the share is issued.
        if (AppConfig.isDebug()) {
            Config.setMiniPreView();
        }
        share(activity, "", null, null, umMin, platform, callback);
    }

    /**
     * Same card as the URL variant, but the thumbnail comes from a local file. The logo is used
     * when the file is null or does not exist on disk.
     */
    public static void shareWeixinApp(BaseActivity activity, String title, String description, String pagePath, String webpageUrl, File file, ThirdPlatform platform, final Callback callback) {
        UMMin umMin = new UMMin(webpageUrl);
        if (file != null && file.exists()) {
            umMin.setThumb(new UMImage(activity, file));
        } else {
            umMin.setThumb(new UMImage(activity, R.drawable.ic_logo));
        }
        umMin.setTitle(title);
        umMin.setDescription(description);
        //path是分享的详细路径
        umMin.setPath(pagePath);
        umMin.setUserName("YOUR_MINI_PROGRAM_ID");//小程序原始ID
        if (AppConfig.isDebug()) {
            Config.setMiniPreView();
        }
        share(activity, "", null, null, umMin, platform, callback);
    }

    /**
     * Same card again, with an in-memory bitmap as the thumbnail and the logo when the bitmap is
     * null.
     */
    public static void shareWeixinApp(BaseActivity activity, String title, String description, String pagePath, String webpageUrl, Bitmap bitmap, ThirdPlatform platform, final Callback callback) {
        UMMin umMin = new UMMin(webpageUrl);
        if (bitmap == null) {
            umMin.setThumb(new UMImage(activity, R.drawable.ic_logo));
        } else {
            umMin.setThumb(new UMImage(activity, bitmap));
        }
        umMin.setTitle(title);
        umMin.setDescription(description);
        //path是分享的详细路径
        umMin.setPath(pagePath);
        umMin.setUserName("YOUR_MINI_PROGRAM_ID");//小程序原始ID
        if (AppConfig.isDebug()) {
            Config.setMiniPreView();
        }
        share(activity, "", null, null, umMin, platform, callback);
    }

    /**
     * Only one media object is attached, in the order umWeb, then umImage, then umMin. The public
     * methods pass just one non-null media object, so the order never matters in practice.
     */
    private static void share(BaseActivity activity, String content, UMWeb umWeb, UMImage umImage, UMMin umMin,
                              ThirdPlatform platform, final Callback callback) {
        SHARE_MEDIA umSharePlatform = getUMSharePlatform(platform);
        // getUMSharePlatform returns null for enum values it does not map. The caller then gets
        // onFailed and the SDK is never called.
        if (umSharePlatform == null) {
            if (callback != null) {
                callback.onFailed(platform, "分享平台不存在");
            }
            return;
        }

        ShareAction shareAction = new ShareAction(activity);
        if (umWeb != null) {
            shareAction.withMedia(umWeb);
        } else if (umImage != null) {
            shareAction.withMedia(umImage);
        } else if (umMin != null) {
            shareAction.withMedia(umMin);
        }
        // Text is attached only when non-empty, so the URL and mini-program paths, which pass "",
        // share media alone.
        if (!TextUtils.isEmpty(content)) {
            shareAction.withText(content);
        }

        // 安装了微博客户端时用客户端授权，否则用网页授权
        if (UMShareAPI.get(activity).isInstall(activity, SHARE_MEDIA.SINA)) {
            // A new UMShareConfig is applied to the SDK before every share, replacing the earlier
            // setting each time.
            UMShareConfig shareConfig = new UMShareConfig();
            shareConfig.setSinaAuthType(1);
            UMShareAPI.get(activity).setShareConfig(shareConfig);
        } else {
            UMShareConfig shareConfig = new UMShareConfig();
            shareConfig.setSinaAuthType(2);
            UMShareAPI.get(activity).setShareConfig(shareConfig);
        }

        shareAction.setPlatform(umSharePlatform);
        // Every listener method reports to the caller's callback with the original ThirdPlatform,
        // not the SDK media value it receives.
        shareAction.setCallback(new UMShareListener() {
            /**
             * @param media 平台类型
             * @descrption 分享开始的回调
             */
            @Override
            public void onStart(SHARE_MEDIA media) {
                // WEIXIN and WEIXIN_CIRCLE both check the WEIXIN client, because both map to the
                // same app. A missing client is reported through onFailed from inside onStart.
                if (media == SHARE_MEDIA.WEIXIN || media == SHARE_MEDIA.WEIXIN_CIRCLE) {
                    //微信分享，判断是否安装
                    if (!UMShareAPI.get(activity).isInstall(activity, SHARE_MEDIA.WEIXIN)) {
                        if (callback != null) {
                            callback.onFailed(platform, "未安装微信");
                        }
                    }
                }
                if (media == SHARE_MEDIA.QQ) {
                    if (!UMShareAPI.get(activity).isInstall(activity, SHARE_MEDIA.QQ)) {
                        if (callback != null) {
                            callback.onFailed(platform, "未安装QQ");
                        }
                    }
                }
                if (media == SHARE_MEDIA.SINA) {
                    if (!UMShareAPI.get(activity).isInstall(activity, SHARE_MEDIA.SINA)) {
                        if (callback != null) {
                            callback.onFailed(platform, "未安装微博");
                        }
                    }
                }
            }

            /**
             * @param media 平台类型
             * @descrption 分享成功的回调
             */
            @Override
            public void onResult(final SHARE_MEDIA media) {
                // Both server notifications sit inside the callback null check, so they are sent
                // only when a callback was supplied.
                if (callback != null) {
                    callback.onSucceed(platform);
                    // 通知服务器分享成功
                    UserApi.shareFriendTask().subscribe(new DonothingSubscriber<>());
                    UserApi.shareCallback().subscribe(new DonothingSubscriber<>());
                }
            }

            /**
             * @param media 平台类型
             * @param t     错误原因
             * @descrption 分享失败的回调
             */
            @Override
            public void onError(final SHARE_MEDIA media, final Throwable t) {
                // The Throwable is not passed on; the caller only receives the fixed message.
                if (callback != null) {
                    callback.onFailed(platform, "分享失败");
                }
            }

            /**
             * @param media 平台类型
             * @descrption 分享取消的回调
             */
            @Override
            public void onCancel(final SHARE_MEDIA media) {
                if (callback != null) {
                    callback.onFailed(platform, "取消分享");
                }
            }
        });

        shareAction.share();
    }

    /**
     * WEIXIN_FRIEND maps to WEIXIN_CIRCLE, the friends-circle target. A null platform makes this
     * enum switch throw NullPointerException.
     */
    public static SHARE_MEDIA getUMSharePlatform(ThirdPlatform platform) {
        switch (platform) {
            case WEIBO:
                return SHARE_MEDIA.SINA;
            case WEIXIN_FRIEND:
                return SHARE_MEDIA.WEIXIN_CIRCLE;
            case WEIXIN:
                return SHARE_MEDIA.WEIXIN;
            case QQ:
                return SHARE_MEDIA.QQ;
        }
        return null;
    }

    /**
     * onFailed receives one of the fixed Chinese messages produced in share, and never an SDK
     * error text.
     */
    public interface Callback {
        void onSucceed(ThirdPlatform platform);

        void onFailed(ThirdPlatform platform, String errorDesc);
    }
}
