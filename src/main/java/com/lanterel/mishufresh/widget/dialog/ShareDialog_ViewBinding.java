/*
 * Fills ShareDialog's bound fields from an inflated layout when ButterKnife.bind is called. unbind
 * nulls them again and throws if it is called a second time.
 */
package com.lanterel.mishufresh.widget.dialog;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lanterel.mishufresh.R;

public class ShareDialog_ViewBinding implements Unbinder {
  private ShareDialog target;

  @UiThread
  public ShareDialog_ViewBinding(ShareDialog target, View source) {
    this.target = target;

    // The four platform buttons and the cancel button are bound as plain View. findRequiredView
    // throws when an id is absent.
    target.mWeixinShareBtn = Utils.findRequiredView(source, R.id.btn_weixin, "field 'mWeixinShareBtn'");
    target.mFriendCircleShareBtn = Utils.findRequiredView(source, R.id.btn_friend_circle, "field 'mFriendCircleShareBtn'");
    target.mQQShareBtn = Utils.findRequiredView(source, R.id.btn_qq, "field 'mQQShareBtn'");
    target.mWeiboShareBtn = Utils.findRequiredView(source, R.id.btn_weibo, "field 'mWeiboShareBtn'");
    target.mCancleBtn = Utils.findRequiredView(source, R.id.btn_cancel, "field 'mCancleBtn'");
    target.mTextContentView = Utils.findRequiredViewAsType(source, R.id.tv_text_content, "field 'mTextContentView'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ShareDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes a second unbind fail the check above.
    this.target = null;

    target.mWeixinShareBtn = null;
    target.mFriendCircleShareBtn = null;
    target.mQQShareBtn = null;
    target.mWeiboShareBtn = null;
    target.mCancleBtn = null;
    target.mTextContentView = null;
  }
}
