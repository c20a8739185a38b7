/*
 * Finds each @BindView field of FeedbackActivity by id in a view tree and assigns it with a type
 * check. unbind later clears the same fields. The one-argument constructor searches the activity's
 * decor view. A binding can be cleared only once; a second unbind throws.
 */
package com.lanterel.mishufresh.core.setting;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lanterel.mishufresh.R;
import com.lanterel.mishufresh.widget.PublishGridLayout;
import com.lanterel.mishufresh.widget.SelectAttentionView;

public class FeedbackActivity_ViewBinding implements Unbinder {
  private FeedbackActivity target;

  @UiThread
  public FeedbackActivity_ViewBinding(FeedbackActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public FeedbackActivity_ViewBinding(FeedbackActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType throws, naming the field, when the id is missing or the view has
    // another type. The layout ids and field types must therefore stay in step.
    target.mAttentionView = Utils.findRequiredViewAsType(source, R.id.select_trouble_view, "field 'mAttentionView'", SelectAttentionView.class);
    target.mInputDescView = Utils.findRequiredViewAsType(source, R.id.et_trouble_desc, "field 'mInputDescView'", EditText.class);
    target.mDescLength = Utils.findRequiredViewAsType(source, R.id.tv_desc_length, "field 'mDescLength'", TextView.class);
    target.mSelectImageContainter = Utils.findRequiredViewAsType(source, R.id.container_image, "field 'mSelectImageContainter'", PublishGridLayout.class);
    target.mSelectImageBnt = Utils.findRequiredViewAsType(source, R.id.iv_add_image, "field 'mSelectImageBnt'", ImageView.class);
    target.mInputPhoneView = Utils.findRequiredViewAsType(source, R.id.et_phone_number, "field 'mInputPhoneView'", EditText.class);
    target.mCommitBtn = Utils.findRequiredViewAsType(source, R.id.btn_commit, "field 'mCommitBtn'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FeedbackActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulling target before clearing makes any repeated unbind hit the IllegalStateException
    // above.
    this.target = null;

    // Clearing the fields drops the activity's references to its views, so they are no longer held
    // through this binding.
    target.mAttentionView = null;
    target.mInputDescView = null;
    target.mDescLength = null;
    target.mSelectImageContainter = null;
    target.mSelectImageBnt = null;
    target.mInputPhoneView = null;
    target.mCommitBtn = null;
  }
}
