/*
 * Links GoodsDiscountsDialog's two annotated fields to views inside the dialog layout. The
 * constructor looks up btn_close and discount_containter in source, checks their types and assigns
 * them to the target's fields. unbind clears those fields and forgets the target, so a second
 * unbind throws IllegalStateException.
 */
package com.lanterel.mishufresh.widget.dialog;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lanterel.mishufresh.R;

public class GoodsDiscountsDialog_ViewBinding implements Unbinder {
    private GoodsDiscountsDialog target;

    @UiThread
    public GoodsDiscountsDialog_ViewBinding(GoodsDiscountsDialog target, View source) {
        this.target = target;

        target.mCloseBtn = Utils.findRequiredViewAsType(source, R.id.btn_close, "field 'mCloseBtn'", ImageView.class);
        target.mDiscountContainter = Utils.findRequiredViewAsType(source, R.id.discount_containter, "field 'mDiscountContainter'", LinearLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        GoodsDiscountsDialog target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // The target is cleared before the fields so that any further unbind call fails the null
        // check above.
        this.target = null;

        target.mCloseBtn = null;
        target.mDiscountContainter = null;
    }
}
