/*
 * Binds the confirm-order screen's views into the fields of a ConfirmOrderActivity, and later
 * clears them. Each constructor looks up every field by layout id under one root view and casts it
 * to the field's declared type. Construction must happen on the UI thread after the activity's
 * layout is in place, or the lookups fail. unbind() drops the link to the activity and nulls every
 * bound field, and it may run only once per binding.
 */
package com.lanterel.mishufresh.core.shopping;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lanterel.mishufresh.R;

/**
 * Holds the activity from construction until unbind(), so a second unbind can be detected.
 */
public class ConfirmOrderActivity_ViewBinding implements Unbinder {
  /**
   * Non-null while bound; set to null by unbind() before any field is cleared.
   */
  private ConfirmOrderActivity target;

  /**
   * Uses the window's decor view as the root, so ids are searched across the whole window, not
   * just the content area.
   */
  @UiThread
  public ConfirmOrderActivity_ViewBinding(ConfirmOrderActivity target) {
    // getWindow() and getDecorView() need a live activity, so this must not run before the
    // activity is created.
    this(target, target.getWindow().getDecorView());
  }

  /**
   * Takes an explicit root so the same lookups can run against any view tree that contains these
   * ids.
   */
  @UiThread
  public ConfirmOrderActivity_ViewBinding(ConfirmOrderActivity target, View source) {
    // Stored before the lookups, though a failed lookup throws out of the constructor and leaves
    // this binding unusable.
    this.target = target;

    // Each lookup throws IllegalStateException if the id is missing or the view has the wrong
    // type, and the quoted field text is what that error reports.
    target.mSelectAddrParent = Utils.findRequiredViewAsType(source, R.id.parent_select_addr, "field 'mSelectAddrParent'", ViewGroup.class);
    target.mAddrContainter = Utils.findRequiredViewAsType(source, R.id.parent_address, "field 'mAddrContainter'", FrameLayout.class);
    target.mDeliverCB = Utils.findRequiredViewAsType(source, R.id.cb_deliver, "field 'mDeliverCB'", CheckBox.class);
    target.mSelfMentionCB = Utils.findRequiredViewAsType(source, R.id.cb_self_mention, "field 'mSelfMentionCB'", CheckBox.class);
    target.mDeliverTimeView = Utils.findRequiredViewAsType(source, R.id.tv_deliver_time, "field 'mDeliverTimeView'", TextView.class);
    target.mDeliverTimeSubView = Utils.findRequiredViewAsType(source, R.id.tv_deliver_time_sub, "field 'mDeliverTimeSubView'", TextView.class);
    target.mStoreNameView = Utils.findRequiredViewAsType(source, R.id.tv_store_name, "field 'mStoreNameView'", TextView.class);
    target.mStoreAddrView = Utils.findRequiredViewAsType(source, R.id.tv_store_addr, "field 'mStoreAddrView'", TextView.class);
    target.mRemarksView = Utils.findRequiredViewAsType(source, R.id.tv_remarks, "field 'mRemarksView'", TextView.class);
    target.mActivityDiscountMoneyView = Utils.findRequiredViewAsType(source, R.id.tv_activity_discount_money, "field 'mActivityDiscountMoneyView'", TextView.class);
    target.mDeliverMoneyView = Utils.findRequiredViewAsType(source, R.id.tv_deliver_money, "field 'mDeliverMoneyView'", TextView.class);
    target.mCouponMoneyView = Utils.findRequiredViewAsType(source, R.id.tv_coupon_money, "field 'mCouponMoneyView'", TextView.class);
    // This field and mSelectBonusView, mClearWeightHintView and mMutexedCoupons are looked up as
    // plain View with no cast, so any view type under those ids is accepted.
    target.mBonusUseConditionBtn = Utils.findRequiredView(source, R.id.btn_bonus_use_condition, "field 'mBonusUseConditionBtn'");
    target.mUseBonusCB = Utils.findRequiredViewAsType(source, R.id.cb_use_bonus, "field 'mUseBonusCB'", CheckBox.class);
    target.mSelectBonusView = Utils.findRequiredView(source, R.id.view_select_bonus, "field 'mSelectBonusView'");
    target.mOrderTotalWeightView = Utils.findRequiredViewAsType(source, R.id.tv_total_weight, "field 'mOrderTotalWeightView'", TextView.class);
    target.mOrderTotalMoneyView = Utils.findRequiredViewAsType(source, R.id.tv_total_money, "field 'mOrderTotalMoneyView'", TextView.class);
    target.mPayMoneyView = Utils.findRequiredViewAsType(source, R.id.tv_pay_money, "field 'mPayMoneyView'", TextView.class);
    target.mConfirmBtn = Utils.findRequiredViewAsType(source, R.id.btn_confirm, "field 'mConfirmBtn'", TextView.class);
    target.mRefundHintView = Utils.findRequiredViewAsType(source, R.id.tv_refund_hint, "field 'mRefundHintView'", TextView.class);
    target.mBonusValueView = Utils.findRequiredViewAsType(source, R.id.tv_bonus_values_desc, "field 'mBonusValueView'", TextView.class);
    target.mOutRangeHintView = Utils.findRequiredViewAsType(source, R.id.tv_out_range_hint, "field 'mOutRangeHintView'", TextView.class);
    // The three goods image slots map one to one onto iv_image1, iv_image2 and iv_image3, so the
    // layout must contain all three.
    target.mGoodsImage1View = Utils.findRequiredViewAsType(source, R.id.iv_image1, "field 'mGoodsImage1View'", ImageView.class);
    target.mGoodsImage2View = Utils.findRequiredViewAsType(source, R.id.iv_image2, "field 'mGoodsImage2View'", ImageView.class);
    target.mGoodsImage3View = Utils.findRequiredViewAsType(source, R.id.iv_image3, "field 'mGoodsImage3View'", ImageView.class);
    target.mGoodsTotalNumView = Utils.findRequiredViewAsType(source, R.id.tv_total_num, "field 'mGoodsTotalNumView'", TextView.class);
    // The three payment menu rows are ViewGroups, and each row has its own radio button and money
    // text bound below.
    target.mMyWalletMenu = Utils.findRequiredViewAsType(source, R.id.menu_my_wallet, "field 'mMyWalletMenu'", ViewGroup.class);
    target.mAlipayMenu = Utils.findRequiredViewAsType(source, R.id.menu_alipay, "field 'mAlipayMenu'", ViewGroup.class);
    target.mWechatMenu = Utils.findRequiredViewAsType(source, R.id.menu_wechat, "field 'mWechatMenu'", ViewGroup.class);
    // Only the wallet controls have descriptive ids; the other two payment options use numbered
    // ids.
    target.mWalletRadioBtn = Utils.findRequiredViewAsType(source, R.id.radio_wallet, "field 'mWalletRadioBtn'", RadioButton.class);
    // radio_1 and text_money_1 feed the Alipay fields, and radio_2 and text_money_2 feed the
    // WeChat fields, so swapping those ids in the layout swaps the two options.
    target.mAlipayRadioBtn = Utils.findRequiredViewAsType(source, R.id.radio_1, "field 'mAlipayRadioBtn'", RadioButton.class);
    target.mWechatRadioBtn = Utils.findRequiredViewAsType(source, R.id.radio_2, "field 'mWechatRadioBtn'", RadioButton.class);
    target.mWalletMoneyView = Utils.findRequiredViewAsType(source, R.id.text_wallet_money, "field 'mWalletMoneyView'", TextView.class);
    target.mWechatMoneyView = Utils.findRequiredViewAsType(source, R.id.text_money_2, "field 'mWechatMoneyView'", TextView.class);
    target.mAlipayMoneyView = Utils.findRequiredViewAsType(source, R.id.text_money_1, "field 'mAlipayMoneyView'", TextView.class);
    // Also bound as plain View, so its type in the layout can change freely.
    target.mClearWeightHintView = Utils.findRequiredView(source, R.id.clear_weight_hint_view, "field 'mClearWeightHintView'");
    target.mMutexedCoupons = Utils.findRequiredView(source, R.id.tag_cannot_use_coupon, "field 'mMutexedCoupons'");
  }

  @Override
  @CallSuper
  public void unbind() {
    ConfirmOrderActivity target = this.target;
    // Throws on a second call, since the first call already set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields, so the binding no longer holds the activity even though the
    // fields are still being reset.
    this.target = null;

    // Every field set in the constructor is reset here; a field added there must also be nulled
    // here, or the activity keeps that view after unbind.
    target.mSelectAddrParent = null;
    target.mAddrContainter = null;
    target.mDeliverCB = null;
    target.mSelfMentionCB = null;
    target.mDeliverTimeView = null;
    target.mDeliverTimeSubView = null;
    target.mStoreNameView = null;
    target.mStoreAddrView = null;
    target.mRemarksView = null;
    target.mActivityDiscountMoneyView = null;
    target.mDeliverMoneyView = null;
    target.mCouponMoneyView = null;
    target.mBonusUseConditionBtn = null;
    target.mUseBonusCB = null;
    target.mSelectBonusView = null;
    target.mOrderTotalWeightView = null;
    target.mOrderTotalMoneyView = null;
    target.mPayMoneyView = null;
    target.mConfirmBtn = null;
    target.mRefundHintView = null;
    target.mBonusValueView = null;
    target.mOutRangeHintView = null;
    target.mGoodsImage1View = null;
    target.mGoodsImage2View = null;
    target.mGoodsImage3View = null;
    target.mGoodsTotalNumView = null;
    target.mMyWalletMenu = null;
    target.mAlipayMenu = null;
    target.mWechatMenu = null;
    target.mWalletRadioBtn = null;
    target.mAlipayRadioBtn = null;
    target.mWechatRadioBtn = null;
    target.mWalletMoneyView = null;
    target.mWechatMoneyView = null;
    target.mAlipayMoneyView = null;
    target.mClearWeightHintView = null;
    target.mMutexedCoupons = null;
  }
}
