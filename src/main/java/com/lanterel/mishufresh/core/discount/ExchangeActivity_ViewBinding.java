/*
 * Connects ExchangeActivity's three bound fields to its layout. The constructor looks up each
 * required view by id under the source view with a type check, and unbind nulls the fields. unbind
 * may run only once, because target is null afterwards and a second call throws.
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

public class ExchangeActivity_ViewBinding implements Unbinder {
    private ExchangeActivity target;

    @UiThread
    public ExchangeActivity_ViewBinding(ExchangeActivity target) {
        // With no explicit source, the window's decor view is searched.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public ExchangeActivity_ViewBinding(ExchangeActivity target, View source) {
        this.target = target;

        target.mDiscountDiscView = Utils.findRequiredViewAsType(source, R.id.tv_discount_desc, "field 'mDiscountDiscView'", TextView.class);
        target.mExchangeNumView = Utils.findRequiredViewAsType(source, R.id.tv_choose_num, "field 'mExchangeNumView'", TextView.class);
        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.rv_goods, "field 'mRecyclerView'", RecyclerView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        ExchangeActivity target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Clearing target before the fields makes any later unbind hit the exception above.
        this.target = null;

        target.mDiscountDiscView = null;
        target.mExchangeNumView = null;
        target.mRecyclerView = null;
    }
}
