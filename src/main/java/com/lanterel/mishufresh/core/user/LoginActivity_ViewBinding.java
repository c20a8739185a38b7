/*
 * Connects LoginActivity's view fields to the layout and later releases them. The constructor
 * looks up each id under the given root, which defaults to the window's decor view, checks the
 * view's type and assigns it straight to the activity's fields, so those fields cannot be private.
 * unbind nulls every field and the stored target. A second call throws IllegalStateException
 * because the target is already gone.
 */
package com.lanterel.mishufresh.core.user;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lanterel.mishufresh.R;

public class LoginActivity_ViewBinding implements Unbinder {
  private LoginActivity target;

  @UiThread
  public LoginActivity_ViewBinding(LoginActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public LoginActivity_ViewBinding(LoginActivity target, View source) {
    this.target = target;

    // Each lookup fails, naming the quoted field, when the id is missing from the layout or its
    // view has another type, so a layout mismatch shows up as soon as binding runs.
    target.mInputPhoneNumView = Utils.findRequiredViewAsType(source, R.id.et_phone_num, "field 'mInputPhoneNumView'", EditText.class);
    target.mInputCodeView = Utils.findRequiredViewAsType(source, R.id.et_code, "field 'mInputCodeView'", EditText.class);
    target.mGetCodeBtn = Utils.findRequiredViewAsType(source, R.id.btn_get_code, "field 'mGetCodeBtn'", TextView.class);
    target.mLoginBtn = Utils.findRequiredViewAsType(source, R.id.btn_login, "field 'mLoginBtn'", TextView.class);
    target.mAgreementView = Utils.findRequiredViewAsType(source, R.id.tv_user_agreement, "field 'mAgreementView'", TextView.class);
    target.mClearPhoneBtn = Utils.findRequiredViewAsType(source, R.id.btn_clearn_phone, "field 'mClearPhoneBtn'", ImageView.class);
    target.mClearCodeBtn = Utils.findRequiredViewAsType(source, R.id.btn_clearn_code, "field 'mClearCodeBtn'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    LoginActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mInputPhoneNumView = null;
    target.mInputCodeView = null;
    target.mGetCodeBtn = null;
    target.mLoginBtn = null;
    target.mAgreementView = null;
    target.mClearPhoneBtn = null;
    target.mClearCodeBtn = null;
  }
}
