/*
 * ButterKnife view binding for SearchEditText: the constructor looks up the clear button, the
 * EditText and the hint TextView by id in the source view and stores them in the target's fields.
 * unbind nulls those fields, and a second unbind throws.
 */
package com.lanterel.mishufresh.widget;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lanterel.mishufresh.R;

public class SearchEditText_ViewBinding implements Unbinder {
  private SearchEditText target;

  @UiThread
  public SearchEditText_ViewBinding(SearchEditText target) {
    // The target is also the source because SearchEditText inflates its layout into itself.
    this(target, target);
  }

  @UiThread
  public SearchEditText_ViewBinding(SearchEditText target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is absent or the view has another type; the quoted
    // text names the field in that error.
    target.mCleanBtn = Utils.findRequiredViewAsType(source, R.id.btn_clean_input, "field 'mCleanBtn'", ImageView.class);
    target.mInputContentView = Utils.findRequiredViewAsType(source, R.id.et_input_content, "field 'mInputContentView'", EditText.class);
    target.mInputHintView = Utils.findRequiredViewAsType(source, R.id.tv_input_hint, "field 'mInputHintView'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SearchEditText target = this.target;
    // Clearing target first makes a second unbind call fail here instead of silently passing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mCleanBtn = null;
    target.mInputContentView = null;
    target.mInputHintView = null;
  }
}
