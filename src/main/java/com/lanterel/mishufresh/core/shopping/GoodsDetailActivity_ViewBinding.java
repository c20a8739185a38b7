/*
 * Binds the goods-detail screen's views into the fields of a GoodsDetailActivity: the image pager
 * and its indicator, the name, price, sales and transport texts, the member, discount and coupon
 * containers, the web view and the bottom action buttons. Each constructor resolves every field by
 * layout id under one root view on the UI thread, after the layout is in place. unbind() drops the
 * reference to the activity and resets every bound field to null, and a second call throws.
 */
package com.lanterel.mishufresh.core.shopping;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lanterel.mishufresh.R;

public class GoodsDetailActivity_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and nulled by unbind(); a null value means the bindings are already
   * cleared.
   */
  private GoodsDetailActivity target;

  @UiThread
  public GoodsDetailActivity_ViewBinding(GoodsDetailActivity target) {
    // Uses the decor view as the root, so every id below is searched across the whole window.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public GoodsDetailActivity_ViewBinding(GoodsDetailActivity target, View source) {
    // Takes any root view that contains these ids.
    this.target = target;

    // A missing id or a view of a different type throws IllegalStateException, and the quoted
    // field text appears in its message.
    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.pager_goods_image, "field 'mViewPager'", ViewPager.class);
    target.mImgeIndicator = Utils.findRequiredViewAsType(source, R.id.tv_image_indicator, "field 'mImgeIndicator'", TextView.class);
    target.mGoodsNameView = Utils.findRequiredViewAsType(source, R.id.tv_goods_name, "field 'mGoodsNameView'", TextView.class);
    target.mBuyHintView = Utils.findRequiredViewAsType(source, R.id.tv_buy_hint, "field 'mBuyHintView'", TextView.class);
    target.mCurrentPriceView = Utils.findRequiredViewAsType(source, R.id.tv_current_price, "field 'mCurrentPriceView'", TextView.class);
    target.mOldPriceView = Utils.findRequiredViewAsType(source, R.id.tv_old_price, "field 'mOldPriceView'", TextView.class);
    target.mTransportView = Utils.findRequiredViewAsType(source, R.id.tv_transport_desc, "field 'mTransportView'", TextView.class);
    // The extra-info, discount and coupon containers are LinearLayouts, so the layout must keep
    // them as LinearLayout or a subclass for the cast to pass.
    target.mGoodsExtraContainter = Utils.findRequiredViewAsType(source, R.id.parent_goods_extra, "field 'mGoodsExtraContainter'", LinearLayout.class);
    target.mWebView = Utils.findRequiredViewAsType(source, R.id.webview, "field 'mWebView'", WebView.class);
    target.mAddGoodsBtn = Utils.findRequiredViewAsType(source, R.id.btn_add_to_car, "field 'mAddGoodsBtn'", TextView.class);
    target.mBuyBtn = Utils.findRequiredViewAsType(source, R.id.btn_buy, "field 'mBuyBtn'", TextView.class);
    // The cart, back and share buttons are bound as plain View without a cast, so their concrete
    // view type can change in the layout.
    target.mShoppingCarBtn = Utils.findRequiredView(source, R.id.btn_car, "field 'mShoppingCarBtn'");
    target.mGoodsNumView = Utils.findRequiredViewAsType(source, R.id.tv_goods_num, "field 'mGoodsNumView'", TextView.class);
    target.mDiscountContainter = Utils.findRequiredViewAsType(source, R.id.parent_goods_discount, "field 'mDiscountContainter'", LinearLayout.class);
    target.mMemberFlag = Utils.findRequiredViewAsType(source, R.id.iv_member_flag, "field 'mMemberFlag'", ImageView.class);
    // The member-welfare "button" is bound as a ViewGroup, so the layout must keep it as a
    // container.
    target.mMemberWelfareBtn = Utils.findRequiredViewAsType(source, R.id.parent_member, "field 'mMemberWelfareBtn'", ViewGroup.class);
    target.mGoBackBtn = Utils.findRequiredView(source, R.id.btn_go_back, "field 'mGoBackBtn'");
    target.mSaleNumView = Utils.findRequiredViewAsType(source, R.id.tv_sale_num, "field 'mSaleNumView'", TextView.class);
    target.mShareBtn = Utils.findRequiredView(source, R.id.btn_share, "field 'mShareBtn'");
    target.mPreSaleParentView = Utils.findRequiredViewAsType(source, R.id.parent_pre_sale, "field 'mPreSaleParentView'", ViewGroup.class);
    target.mMemberDescView = Utils.findRequiredViewAsType(source, R.id.tv_plus_desc, "field 'mMemberDescView'", TextView.class);
    target.mMlmDescView = Utils.findRequiredViewAsType(source, R.id.tv_mlm_desc, "field 'mMlmDescView'", TextView.class);
    target.mCouponContainter = Utils.findRequiredViewAsType(source, R.id.parent_coupon, "field 'mCouponContainter'", LinearLayout.class);
    target.mDiscountIconView = Utils.findRequiredViewAsType(source, R.id.iv_discount_icon, "field 'mDiscountIconView'", ImageView.class);
    target.mTailImage = Utils.findRequiredViewAsType(source, R.id.iv_tail_image, "field 'mTailImage'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // Copied to a local so the fields can still be reset after this.target is cleared.
    GoodsDetailActivity target = this.target;
    // Guards against a second unbind(), which would find target already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared first, so the binding no longer holds the activity while the fields below are reset.
    this.target = null;

    // Every field set in the constructor must also be reset here, or the activity keeps that view
    // after unbind().
    target.mViewPager = null;
    target.mImgeIndicator = null;
    target.mGoodsNameView = null;
    target.mBuyHintView = null;
    target.mCurrentPriceView = null;
    target.mOldPriceView = null;
    target.mTransportView = null;
    target.mGoodsExtraContainter = null;
    target.mWebView = null;
    target.mAddGoodsBtn = null;
    target.mBuyBtn = null;
    target.mShoppingCarBtn = null;
    target.mGoodsNumView = null;
    target.mDiscountContainter = null;
    target.mMemberFlag = null;
    target.mMemberWelfareBtn = null;
    target.mGoBackBtn = null;
    target.mSaleNumView = null;
    target.mShareBtn = null;
    target.mPreSaleParentView = null;
    target.mMemberDescView = null;
    target.mMlmDescView = null;
    target.mCouponContainter = null;
    target.mDiscountIconView = null;
    target.mTailImage = null;
  }
}
