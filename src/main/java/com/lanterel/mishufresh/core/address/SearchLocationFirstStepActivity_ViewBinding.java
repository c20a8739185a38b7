package com.lanterel.mishufresh.core.address;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lanterel.mishufresh.R;
import com.lanterel.mishufresh.widget.SearchEditText;

/**
 * The ButterKnife binding of SearchLocationFirstStepActivity's @BindView fields, in the form
 * butterknife-compiler writes (the build runs no annotation processor, like the other committed
 * *_ViewBinding files). A missing view or wrong type makes the lookup throw.
 */
public class SearchLocationFirstStepActivity_ViewBinding implements Unbinder {
  private SearchLocationFirstStepActivity target;

  @UiThread
  public SearchLocationFirstStepActivity_ViewBinding(SearchLocationFirstStepActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SearchLocationFirstStepActivity_ViewBinding(SearchLocationFirstStepActivity target, View source) {
    this.target = target;

    target.mInputLocation = Utils.findRequiredViewAsType(source, R.id.et_input_location, "field 'mInputLocation'", SearchEditText.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.pick_location_recycler_view, "field 'mRecyclerView'", RecyclerView.class);
    target.mGobackBtn = Utils.findRequiredView(source, R.id.iv_back, "field 'mGobackBtn'");
  }

  @Override
  @CallSuper
  public void unbind() {
    SearchLocationFirstStepActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mInputLocation = null;
    target.mRecyclerView = null;
    target.mGobackBtn = null;
  }
}
