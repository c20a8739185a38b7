/*
 * Looks up CounterView's three child views by id and writes them into its package-visible fields,
 * then sets them back to null on unbind. The one-argument constructor searches inside the
 * CounterView itself.
 */
package com.lanterel.mishufresh.widget;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lanterel.mishufresh.R;

public class CounterView_ViewBinding implements Unbinder {
  private CounterView target;

  @UiThread
  public CounterView_ViewBinding(CounterView target) {
    this(target, target);
  }

  @UiThread
  public CounterView_ViewBinding(CounterView target, View source) {
    this.target = target;

    // Utils.findRequiredView throws when the id is missing, naming the field in its message.
    target.mReduceBtn = Utils.findRequiredView(source, R.id.btn_reduce, "field 'mReduceBtn'");
    target.mIncreaseBtn = Utils.findRequiredView(source, R.id.btn_increase, "field 'mIncreaseBtn'");
    target.mNumView = Utils.findRequiredViewAsType(source, R.id.tv_count, "field 'mNumView'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CounterView target = this.target;
    // A second unbind throws, because target is cleared on the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mReduceBtn = null;
    target.mIncreaseBtn = null;
    target.mNumView = null;
  }
}
