/*
 * Shows a bottom share sheet with one button per third-party platform, an optional text line and a
 * cancel button. The create overloads check the share type and store the content, and the
 * list-taking ones also replace the default four-platform list. bindView tags each platform button
 * with its ThirdPlatform and hides any button whose platform is not in that list. A tap on a
 * platform button picks a ShareUtils call from the share type and passes it a callback that shows
 * a toast. It then tells the optional OnPlatformClickListener and dismisses the dialog.
 */
package com.lanterel.mishufresh.widget.dialog;

import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lanterel.mishufresh.R;
import com.lanterel.mishufresh.app.AppConfig;
import com.lanterel.mishufresh.app.MishuApplication;
import com.lanterel.mishufresh.app.base.BaseActivity;
import com.lanterel.mishufresh.entity.enums.ThirdPlatform;
import com.lanterel.mishufresh.manager.AppInvokeHandler;
import com.lanterel.mishufresh.utils.AppUtils;
import com.lanterel.mishufresh.utils.ShareUtils;
import com.lanterel.mishufresh.utils.ToastUtils;
import com.lanterel.mishufresh.widget.dialog.base.BaseBottomDialog;

import java.io.File;
import java.util.Arrays;
import java.util.List;

public class ShareDialog extends BaseBottomDialog implements View.OnClickListener {
    private OnPlatformClickListener mPlatformClickListener;
    /**
     * Read from AppConfig when the dialog object is built; setDialogContent can replace it.
     */
    private java.lang.CharSequence mTextContent = AppConfig.getShareContentText();
    private java.lang.String mTitle;
    private java.lang.String mDesc;
    private java.lang.String mPicUri;
    private java.lang.String mAppPath;
    private java.lang.String mPicPath;
    private java.lang.String mUrl;
    /**
     * Starts at -1 and gets a value only through create, which rejects values of zero or below.
     */
    private int mShareType = -1;
    private java.io.File mPicFile;
    /**
     * Default platforms. The two list-taking create overloads replace the whole list, and bindView
     * shows only the buttons whose platform it contains.
     */
    private List<ThirdPlatform> mSharedPlatform = Arrays.asList(ThirdPlatform.WEIXIN, ThirdPlatform.WEIXIN_FRIEND, ThirdPlatform.WEIBO, ThirdPlatform.QQ);
    @BindView(R.id.btn_weixin)
    View mWeixinShareBtn;
    @BindView(R.id.btn_friend_circle)
    View mFriendCircleShareBtn;
    @BindView(R.id.btn_qq)
    View mQQShareBtn;
    @BindView(R.id.btn_weibo)
    View mWeiboShareBtn;
    @BindView(R.id.btn_cancel)
    View mCancleBtn;
    @BindView(R.id.tv_text_content)
    TextView mTextContentView;

    public static com.lanterel.mishufresh.widget.dialog.ShareDialog create(int shareType, java.lang.String title, java.lang.String desc, java.lang.String picUrl, java.lang.String sharedUrl, java.lang.String targetAppPath) {
        // Delegates with a null picture file, so image shares fall back to picUrl.
        return create(shareType, title, desc, picUrl, null, sharedUrl, targetAppPath);
    }

    public static com.lanterel.mishufresh.widget.dialog.ShareDialog create(int shareType, java.lang.String title, java.lang.String desc, java.lang.String picUrl, java.io.File picFile, java.lang.String sharedUrl, java.lang.String targetAppPath) {
        // Zero and negative types throw IllegalArgumentException. Any positive value is accepted
        // here, and onClick ignores values that match none of its cases.
        if(shareType > 0) {
            com.lanterel.mishufresh.widget.dialog.ShareDialog dialog = new com.lanterel.mishufresh.widget.dialog.ShareDialog();
            dialog.mShareType = shareType;
            dialog.mTitle = title;
            dialog.mDesc = desc;
            dialog.mPicUri = picUrl;
            dialog.mPicFile = picFile;
            dialog.mUrl = sharedUrl;
            dialog.mAppPath = targetAppPath;
            return dialog;
        } else {
            throw new IllegalArgumentException("分享的类型错误");
        }
    }

    public static com.lanterel.mishufresh.widget.dialog.ShareDialog create(int shareType, java.lang.String title, java.lang.String desc, java.lang.String picUri, java.io.File picFile, java.lang.String sharedUrl, java.lang.String targetAppPath, java.util.List<com.lanterel.mishufresh.entity.enums.ThirdPlatform> sharedPlatform) {
        com.lanterel.mishufresh.widget.dialog.ShareDialog dialog = create(shareType, title, desc, picUri, picFile, sharedUrl, targetAppPath);
        // The list is stored as given; bindView calls contains on it, so it must not be null.
        dialog.mSharedPlatform = sharedPlatform;
        return dialog;
    }

    public static com.lanterel.mishufresh.widget.dialog.ShareDialog create(int shareType, java.lang.String title, java.lang.String desc, java.lang.String picUri, java.lang.String sharedUrl, java.lang.String targetAppPath, java.util.List<com.lanterel.mishufresh.entity.enums.ThirdPlatform> sharedPlatform) {
        com.lanterel.mishufresh.widget.dialog.ShareDialog dialog = create(shareType, title, desc, picUri, sharedUrl, targetAppPath);
        dialog.mSharedPlatform = sharedPlatform;
        return dialog;
    }

    /**
     * Stores the text and applies it at once if the dialog is already added; before that, bindView
     * shows the stored text. Empty text hides the view instead of leaving a blank line.
     */
    public void setDialogContent(java.lang.CharSequence content) {
        this.mTextContent = content;
        if(this.isAdded()) {
            if(AppUtils.isEmpty(this.mTextContent)) {
                this.mTextContentView.setVisibility(View.GONE);
            } else {
                this.mTextContentView.setVisibility(View.VISIBLE);
                this.mTextContentView.setText(this.mTextContent);
            }
        }

    }

    /**
     * Returns this so it can be chained after create.
     */
    public com.lanterel.mishufresh.widget.dialog.ShareDialog setPlatformShareClickListener(com.lanterel.mishufresh.widget.dialog.ShareDialog.OnPlatformClickListener l) {
        this.mPlatformClickListener = l;
        return this;
    }

    @Override
    public void bindView(View view) {
        ButterKnife.bind(this, view);
        this.mWeixinShareBtn.setOnClickListener(this);
        this.mFriendCircleShareBtn.setOnClickListener(this);
        this.mQQShareBtn.setOnClickListener(this);
        this.mWeiboShareBtn.setOnClickListener(this);
        this.mCancleBtn.setOnClickListener(this);
        // The tag is how onClick learns which platform was tapped. The cancel button has no tag
        // and is handled first by its id.
        this.mWeixinShareBtn.setTag(ThirdPlatform.WEIXIN);
        this.mFriendCircleShareBtn.setTag(ThirdPlatform.WEIXIN_FRIEND);
        this.mQQShareBtn.setTag(ThirdPlatform.QQ);
        this.mWeiboShareBtn.setTag(ThirdPlatform.WEIBO);
        this.mWeixinShareBtn.setVisibility(this.mSharedPlatform.contains(ThirdPlatform.WEIXIN)?View.VISIBLE:View.GONE);
        this.mFriendCircleShareBtn.setVisibility(this.mSharedPlatform.contains(ThirdPlatform.WEIXIN_FRIEND)?View.VISIBLE:View.GONE);
        this.mQQShareBtn.setVisibility(this.mSharedPlatform.contains(ThirdPlatform.QQ)?View.VISIBLE:View.GONE);
        this.mWeiboShareBtn.setVisibility(this.mSharedPlatform.contains(ThirdPlatform.WEIBO)?View.VISIBLE:View.GONE);
        if(AppUtils.isEmpty(this.mTextContent)) {
            this.mTextContentView.setVisibility(View.GONE);
        } else {
            this.mTextContentView.setVisibility(View.VISIBLE);
            this.mTextContentView.setText(this.mTextContent);
        }

        // Tapping the share text opens the configured jump target
        this.mTextContentView.setOnClickListener(v -> {
            // The target is read from AppConfig on each tap, not when the dialog opens. Nothing
            // happens if it is empty or no activity is on top.
            if(!AppUtils.isEmpty(AppConfig.getShareContentJumpTo())) {
                BaseActivity topActivity = MishuApplication.getTopActivity();
                if(topActivity != null) {
                    AppInvokeHandler.handleInvoke(topActivity, Uri.parse(AppConfig.getShareContentJumpTo()));
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.btn_cancel) {
            this.dismiss();
        } else {
            // A detached dialog has no activity, so the tap is ignored and the dialog stays open.
            BaseActivity activity = (BaseActivity)this.getActivity();
            if(activity == null) {
                return;
            }

            com.lanterel.mishufresh.utils.ShareUtils.Callback callback = new com.lanterel.mishufresh.utils.ShareUtils.Callback() {
                @Override
                public void onSucceed(ThirdPlatform platform) {
                    ToastUtils.showShortToast("分享成功");
                }

                @Override
                public void onFailed(ThirdPlatform platform, String errorName) {
                    ToastUtils.showShortToast("分享失败，" + errorName);
                }
            };
            ThirdPlatform platform = (ThirdPlatform)v.getTag();
            // A Weixin mini-program share goes only to the WEIXIN platform, and any other platform
            // gets a plain URL share instead. The field itself is changed, so the new type stays
            // for this dialog object.
            if(this.mShareType == ShareUtils.TYPE_WEIXIN_APP && platform != ThirdPlatform.WEIXIN) {
                this.mShareType = ShareUtils.TYPE_URL;
            }

            switch(this.mShareType) {
                case ShareUtils.TYPE_URL:
                    ShareUtils.shareUrl((BaseActivity)this.getActivity(), this.mTitle, this.mDesc, this.mUrl, this.mPicUri, platform, callback);
                    break;
                case ShareUtils.TYPE_TEXT:
                    ShareUtils.shareText((BaseActivity)this.getActivity(), this.mDesc, platform, callback);
                    break;
                case ShareUtils.TYPE_IMAGE:
                    // A picture file, when present, takes priority over the picture URI.
                    if(this.mPicFile != null) {
                        ShareUtils.shareImage((BaseActivity)this.getActivity(), this.mDesc, this.mPicFile, platform, callback);
                    } else {
                        ShareUtils.shareImage((BaseActivity)this.getActivity(), this.mDesc, this.mPicUri, platform, callback);
                    }
                    break;
                case ShareUtils.TYPE_WEIXIN_APP:
                    // Here the order flips: a non-empty URI is used before the file.
                    if(!AppUtils.isEmpty(this.mPicUri)) {
                        ShareUtils.shareWeixinApp((BaseActivity)this.getActivity(), this.mTitle, this.mDesc, this.mAppPath, this.mUrl, this.mPicUri, platform, callback);
                    } else {
                        ShareUtils.shareWeixinApp((BaseActivity)this.getActivity(), this.mTitle, this.mDesc, this.mAppPath, this.mUrl, this.mPicFile, platform, callback);
                    }
            }

            // The listener gets the platform after the share call, whatever the callback later
            // reports.
            if(this.mPlatformClickListener != null) {
                this.mPlatformClickListener.onClick(platform);
            }

            // Dismisses after any platform tap, even when the share type matched no case.
            this.dismiss();
        }

    }

    @Override
    public int getLayoutRes() {
        return R.layout.dialog_bottom_share;
    }

    public interface OnPlatformClickListener {
        void onClick(ThirdPlatform platform);
    }
}
