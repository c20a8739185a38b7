/*
 * Fills the activity's five view fields by looking them up by id in a view tree, and sets them
 * back to null on unbind. The one-argument constructor searches the whole window through the decor
 * view. Every lookup is required, so a layout missing one of these ids fails at bind time instead
 * of leaving a field null.
 */
package com.lanterel.mishufresh.core.address;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lanterel.mishufresh.R;
import com.lanterel.mishufresh.widget.SearchEditText;

public class CaptureLocationActivity_ViewBinding implements Unbinder {
  private CaptureLocationActivity target;

  @UiThread
  public CaptureLocationActivity_ViewBinding(CaptureLocationActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public CaptureLocationActivity_ViewBinding(CaptureLocationActivity target, View source) {
    this.target = target;

    // Each typed lookup also checks that the found view is of the given class.
    target.mSearchEditView = Utils.findRequiredViewAsType(source, R.id.et_search, "field 'mSearchEditView'", SearchEditText.class);
    target.mCurrLocationView = Utils.findRequiredViewAsType(source, R.id.tv_curr_location, "field 'mCurrLocationView'", TextView.class);
    // No type check here, because the field is a plain View.
    target.mGetLocationBtn = Utils.findRequiredView(source, R.id.btn_get_location, "field 'mGetLocationBtn'");
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.rv_favorite, "field 'mRecyclerView'", RecyclerView.class);
    target.mAddAddressBtn = Utils.findRequiredViewAsType(source, R.id.btn_add_address, "field 'mAddAddressBtn'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CaptureLocationActivity target = this.target;
    // Calling unbind a second time throws, because the first call already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mSearchEditView = null;
    target.mCurrLocationView = null;
    target.mGetLocationBtn = null;
    target.mRecyclerView = null;
    target.mAddAddressBtn = null;
  }
}
