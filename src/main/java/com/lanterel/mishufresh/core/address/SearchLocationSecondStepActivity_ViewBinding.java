package com.lanterel.mishufresh.core.address;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lanterel.mishufresh.R;

/**
 * The ButterKnife binding of SearchLocationSecondStepActivity's @BindView fields, in the form
 * butterknife-compiler writes (the build runs no annotation processor, like the other committed
 * *_ViewBinding files). A missing view or wrong type makes the lookup throw.
 */
public class SearchLocationSecondStepActivity_ViewBinding implements Unbinder {
  private SearchLocationSecondStepActivity target;

  @UiThread
  public SearchLocationSecondStepActivity_ViewBinding(SearchLocationSecondStepActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SearchLocationSecondStepActivity_ViewBinding(SearchLocationSecondStepActivity target, View source) {
    this.target = target;

    target.mMapContainter = Utils.findRequiredViewAsType(source, R.id.map_containter, "field 'mMapContainter'", FrameLayout.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SearchLocationSecondStepActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mMapContainter = null;
    target.mRecyclerView = null;
  }
}
