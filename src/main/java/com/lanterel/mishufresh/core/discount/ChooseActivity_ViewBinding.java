/*
 * Connects ChooseActivity's bound fields to its layout. The constructor finds each required view
 * by id under the source view and assigns it with a type check, and unbind releases them. unbind
 * may run only once, because a second call finds target already cleared and throws.
 */
package com.lanterel.mishufresh.core.discount;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lanterel.mishufresh.R;

/**
 * ChooseActivity
 */

public class ChooseActivity_ViewBinding implements Unbinder {
    private ChooseActivity target;

    @UiThread
    public ChooseActivity_ViewBinding(ChooseActivity target) {
        // With no explicit source, the activity window's decor view is searched, which covers the
        // whole layout.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public ChooseActivity_ViewBinding(ChooseActivity target, View source) {
        this.target = target;

        target.mDiscountDescView = Utils.findRequiredViewAsType(source, R.id.tv_discount_desc, "field 'mDiscountDescView'", TextView.class);
        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.rv_goods, "field 'mRecyclerView'", RecyclerView.class);
        target.mTotalMoneyView = Utils.findRequiredViewAsType(source, R.id.tv_total_money, "field 'mTotalMoneyView'", TextView.class);
        target.mDiscountMoneyView = Utils.findRequiredViewAsType(source, R.id.tv_discount_money, "field 'mDiscountMoneyView'", TextView.class);
        target.mGotoSCar = Utils.findRequiredViewAsType(source, R.id.btn_action, "field 'mGotoSCar'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        ChooseActivity target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Clearing target first makes any repeat call hit the exception above.
        this.target = null;

        target.mDiscountDescView = null;
        target.mRecyclerView = null;
        target.mTotalMoneyView = null;
        target.mDiscountMoneyView = null;
        target.mGotoSCar = null;
    }
}
