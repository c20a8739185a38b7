/*
 * Wires HomeFragment's view fields to views found by id under the given root, and releases them
 * again. The constructor looks up each id with Utils.findRequiredView or findRequiredViewAsType,
 * which throw when a view is absent or of another type. A layout change that drops or retypes any
 * of these ten ids therefore fails as soon as the binding is built. unbind() nulls the same
 * fields, and it may succeed only once per binding.
 */
package com.lanterel.mishufresh.core.home;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lanterel.mishufresh.R;

/**
 * The ButterKnife binding of HomeFragment's @BindView fields, in the form butterknife-compiler
 * writes (the build runs no annotation processor, like the other committed *_ViewBinding files).
 */
public class HomeFragment_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and cleared by the first unbind(); a null here marks the binding as
   * spent.
   */
  private HomeFragment target;

  @UiThread
  public HomeFragment_ViewBinding(HomeFragment target, View source) {
    this.target = target;

    target.mCategoryBtn = Utils.findRequiredViewAsType(source, R.id.btn_category, "field 'mCategoryBtn'", ImageView.class);
    target.mFloatBannerBtn = Utils.findRequiredViewAsType(source, R.id.iv_float_banner, "field 'mFloatBannerBtn'", ImageView.class);
    // Fields bound with findRequiredView keep the plain View type. Those bound with
    // findRequiredViewAsType are cast to the named class, so mSelectShopBtn may be any ViewGroup.
    target.mNetworkDisconnectView = Utils.findRequiredView(source, R.id.view_net_disconnect, "field 'mNetworkDisconnectView'");
    target.mNoticeView = Utils.findRequiredViewAsType(source, R.id.tv_app_notice, "field 'mNoticeView'", TextView.class);
    target.mQrcodeBtn = Utils.findRequiredView(source, R.id.btn_qrcode, "field 'mQrcodeBtn'");
    target.mSearchBtn = Utils.findRequiredView(source, R.id.btn_search, "field 'mSearchBtn'");
    target.mSelectShopBtn = Utils.findRequiredViewAsType(source, R.id.btn_select_shop, "field 'mSelectShopBtn'", ViewGroup.class);
    target.mStatusBarBgView = Utils.findRequiredView(source, R.id.view_status_bar_bg, "field 'mStatusBarBgView'");
    target.mTabLayout = Utils.findRequiredViewAsType(source, R.id.tab_layout, "field 'mTabLayout'", TabLayout.class);
    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.view_pager, "field 'mViewPager'", ViewPager.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    HomeFragment target = this.target;
    // A second unbind() throws instead of passing quietly, because the first call already set
    // target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The binding drops its reference before clearing the fields, so a failure while clearing them
    // still leaves it unbound.
    this.target = null;

    target.mCategoryBtn = null;
    target.mFloatBannerBtn = null;
    target.mNetworkDisconnectView = null;
    target.mNoticeView = null;
    target.mQrcodeBtn = null;
    target.mSearchBtn = null;
    target.mSelectShopBtn = null;
    target.mStatusBarBgView = null;
    target.mTabLayout = null;
    target.mViewPager = null;
  }
}
