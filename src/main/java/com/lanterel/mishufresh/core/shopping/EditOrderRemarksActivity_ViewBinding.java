/*
 * Binds the remarks screen's input box, character counter and complete button into an
 * EditOrderRemarksActivity, and nulls them again in unbind(), which may run only once.
 */
package com.lanterel.mishufresh.core.shopping;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lanterel.mishufresh.R;

public class EditOrderRemarksActivity_ViewBinding implements Unbinder {
  private EditOrderRemarksActivity target;

  @UiThread
  public EditOrderRemarksActivity_ViewBinding(EditOrderRemarksActivity target) {
    // Searches the whole window from the decor view, so the activity's layout must already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public EditOrderRemarksActivity_ViewBinding(EditOrderRemarksActivity target, View source) {
    this.target = target;

    // Each lookup throws IllegalStateException naming the quoted field if the id is missing or the
    // view has the wrong type.
    target.mInputRemarks = Utils.findRequiredViewAsType(source, R.id.et_remark, "field 'mInputRemarks'", EditText.class);
    target.mCountView = Utils.findRequiredViewAsType(source, R.id.tv_input_count, "field 'mCountView'", TextView.class);
    target.mCompleteBtn = Utils.findRequiredViewAsType(source, R.id.btn_complete, "field 'mCompleteBtn'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    EditOrderRemarksActivity target = this.target;
    // A second unbind() fails here because the first set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mInputRemarks = null;
    target.mCountView = null;
    target.mCompleteBtn = null;
  }
}
