/*
 * Binds ExcDetailActivity's annotated fields to views by id and clears them again. The
 * one-argument constructor searches the whole window from its decor view, the two-argument one
 * searches the given root. Each lookup goes through ButterKnife's findRequiredViewAsType, which
 * fails with the quoted field name when the id is missing or has another view type. unbind nulls
 * the target and every bound field, and a second call throws.
 */
package com.lanterel.mishufresh.core.bonus;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lanterel.mishufresh.R;

public class ExcDetailActivity_ViewBinding implements Unbinder {
  private ExcDetailActivity target;

  @UiThread
  public ExcDetailActivity_ViewBinding(ExcDetailActivity target) {
    // The decor view is the root of the window, so every view in the activity's layout can be
    // found.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ExcDetailActivity_ViewBinding(ExcDetailActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType checks both that the view exists and that it is of the given class;
    // the quoted field name appears in its error message.
    target.mImageParent = Utils.findRequiredViewAsType(source, R.id.parent_image, "field 'mImageParent'", ViewGroup.class);
    target.mGoodsNameView = Utils.findRequiredViewAsType(source, R.id.tv_goods_name, "field 'mGoodsNameView'", TextView.class);
    target.mGoodDescView = Utils.findRequiredViewAsType(source, R.id.tv_desc, "field 'mGoodDescView'", TextView.class);
    target.mPriceView = Utils.findRequiredViewAsType(source, R.id.tv_price, "field 'mPriceView'", TextView.class);
    target.mGoodsExtraContainter = Utils.findRequiredViewAsType(source, R.id.parent_goods_extra, "field 'mGoodsExtraContainter'", LinearLayout.class);
    target.mWebView = Utils.findRequiredViewAsType(source, R.id.webView, "field 'mWebView'", WebView.class);
    target.mResultStatusView = Utils.findRequiredViewAsType(source, R.id.tv_exc_result_status, "field 'mResultStatusView'", TextView.class);
    target.mPasswdView = Utils.findRequiredViewAsType(source, R.id.tv_exc_result, "field 'mPasswdView'", TextView.class);
    target.mExchangeBtn = Utils.findRequiredViewAsType(source, R.id.btn_exchange, "field 'mExchangeBtn'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ExcDetailActivity target = this.target;
    // A second unbind throws instead of clearing fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target reference is dropped before the fields are cleared, so this binding no longer
    // holds the activity.
    this.target = null;

    target.mImageParent = null;
    target.mGoodsNameView = null;
    target.mGoodDescView = null;
    target.mPriceView = null;
    target.mGoodsExtraContainter = null;
    target.mWebView = null;
    target.mResultStatusView = null;
    target.mPasswdView = null;
    target.mExchangeBtn = null;
  }
}
