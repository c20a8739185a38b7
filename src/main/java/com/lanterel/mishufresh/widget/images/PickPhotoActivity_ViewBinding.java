package com.lanterel.mishufresh.widget.images;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lanterel.mishufresh.R;

/**
 * The ButterKnife binding of PickPhotoActivity's @BindView fields, in the form
 * butterknife-compiler writes (the build runs no annotation processor, like the other committed
 * *_ViewBinding files). A missing view or wrong type makes the lookup throw.
 */
public class PickPhotoActivity_ViewBinding implements Unbinder {
  private PickPhotoActivity target;

  @UiThread
  public PickPhotoActivity_ViewBinding(PickPhotoActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public PickPhotoActivity_ViewBinding(PickPhotoActivity target, View source) {
    this.target = target;

    target.mConfirmBtn = Utils.findRequiredViewAsType(source, R.id.btn_confirm, "field 'mConfirmBtn'", TextView.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PickPhotoActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mConfirmBtn = null;
    target.mRecyclerView = null;
  }
}
