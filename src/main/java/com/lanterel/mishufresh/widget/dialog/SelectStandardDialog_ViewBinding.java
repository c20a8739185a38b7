/*
 * Connects SelectStandardDialog's @BindView fields to views in an inflated layout.
 * ButterKnife.bind creates this object, and the constructor looks up each id under source and
 * casts it to the field's type. unbind later clears the same fields. unbind may run only once; a
 * second call throws because target has already been set to null.
 */
package com.lanterel.mishufresh.widget.dialog;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lanterel.mishufresh.R;

public class SelectStandardDialog_ViewBinding implements Unbinder {
  private SelectStandardDialog target;

  @UiThread
  public SelectStandardDialog_ViewBinding(SelectStandardDialog target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is missing or the view has a different type, and the
    // quoted field name goes into that error message.
    target.mConfirmBtn = Utils.findRequiredViewAsType(source, R.id.btn_confirm, "field 'mConfirmBtn'", TextView.class);
    target.mImageView = Utils.findRequiredViewAsType(source, R.id.iv_image, "field 'mImageView'", ImageView.class);
    target.mNameView = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'mNameView'", TextView.class);
    target.mPriceView = Utils.findRequiredViewAsType(source, R.id.tv_current_price, "field 'mPriceView'", TextView.class);
    target.mOldPriceView = Utils.findRequiredViewAsType(source, R.id.tv_old_price, "field 'mOldPriceView'", TextView.class);
    target.mMemberFlagView = Utils.findRequiredViewAsType(source, R.id.iv_member_flag, "field 'mMemberFlagView'", ImageView.class);
    target.mLevelContainterView = Utils.findRequiredViewAsType(source, R.id.grid_level_containter, "field 'mLevelContainterView'", GridLayout.class);
    target.mSpecifyContainterView = Utils.findRequiredViewAsType(source, R.id.grid_specify_containter, "field 'mSpecifyContainterView'", GridLayout.class);
    target.mReduceCountBtn = Utils.findRequiredViewAsType(source, R.id.btn_reduce, "field 'mReduceCountBtn'", TextView.class);
    target.mCountView = Utils.findRequiredViewAsType(source, R.id.tv_number, "field 'mCountView'", TextView.class);
    target.mIncreaseCountBtn = Utils.findRequiredViewAsType(source, R.id.btn_increate, "field 'mIncreaseCountBtn'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SelectStandardDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first is what makes a repeated unbind fail the check above.
    this.target = null;

    // Nulling each field drops the dialog's references to the old view tree.
    target.mConfirmBtn = null;
    target.mImageView = null;
    target.mNameView = null;
    target.mPriceView = null;
    target.mOldPriceView = null;
    target.mMemberFlagView = null;
    target.mLevelContainterView = null;
    target.mSpecifyContainterView = null;
    target.mReduceCountBtn = null;
    target.mCountView = null;
    target.mIncreaseCountBtn = null;
  }
}
