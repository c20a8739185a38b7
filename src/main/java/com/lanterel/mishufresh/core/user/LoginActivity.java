/*
 * Phone-number and SMS-code login screen that passes its input to a LoginPresenter. The presenter
 * calls back through the LoginContract.LoginView methods to show progress, fill in a phone number,
 * start the resend countdown and report success. Text watchers gate the buttons: get-code needs at
 * least 11 phone characters and no running countdown, and login needs at least 4 code characters.
 * mTimer is shared by the phone watcher, startTimer and onDestroy, and while it is non-null a
 * countdown is running. A clickable span in the agreement text opens the registration agreement
 * page.
 */
package com.lanterel.mishufresh.core.user;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.format.DateUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lanterel.mishufresh.R;
import com.lanterel.mishufresh.app.AppConfig;
import com.lanterel.mishufresh.app.base.BaseActivity;
import com.lanterel.mishufresh.core.setting.AgreementActivity;
import com.lanterel.mishufresh.core.user.interfaces.LoginContract;
import com.lanterel.mishufresh.core.user.presenters.LoginPresenter;
import com.lanterel.mishufresh.utils.AppUtils;
import com.lanterel.mishufresh.utils.LTVerify;
import com.lanterel.mishufresh.widget.SimpleClickableSpan;
import com.lanterel.mishufresh.widget.SimpleTextChangedListener;

/**
 * 登录页面
 */
public class LoginActivity extends BaseActivity implements LoginContract.LoginView, View.OnClickListener {

    private LoginPresenter mPresenter;

    @BindView(R.id.et_phone_num)
    EditText mInputPhoneNumView;
    @BindView(R.id.et_code)
    EditText mInputCodeView;
    @BindView(R.id.btn_get_code)
    TextView mGetCodeBtn;
    @BindView(R.id.btn_login)
    TextView mLoginBtn;
    @BindView(R.id.tv_user_agreement)
    TextView mAgreementView;

    @BindView(R.id.btn_clearn_phone)
    ImageView mClearPhoneBtn;
    @BindView(R.id.btn_clearn_code)
    ImageView mClearCodeBtn;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_login;
    }

    @Override
    protected boolean isShowToolBar() {
        return true;
    }

    @Override
    protected void initView() {
        setActionTitle("登录");
        // Binding has to come before any @BindView field below is touched, otherwise those fields
        // are still null.
        ButterKnife.bind(this);

        mGetCodeBtn.setOnClickListener(this);
        mLoginBtn.setOnClickListener(this);
        mInputPhoneNumView.addTextChangedListener(new SimpleTextChangedListener() {
            @Override
            public void afterTextChanged(Editable s) {
                // Reading mTimer here stops typing from re-enabling the button while the 60-second
                // resend countdown runs.
                mGetCodeBtn.setEnabled(s.length() >= 11 && mTimer == null);
                mClearPhoneBtn.setVisibility(s.length() <= 0 ? View.INVISIBLE : View.VISIBLE);
            }
        });
        mInputCodeView.addTextChangedListener(new SimpleTextChangedListener() {
            @Override
            public void afterTextChanged(Editable s) {
                mLoginBtn.setEnabled(s.length() >= 4);
                mClearCodeBtn.setVisibility(s.length() <= 0 ? View.INVISIBLE : View.VISIBLE);
            }
        });
        mClearPhoneBtn.setOnClickListener(v -> mInputPhoneNumView.setText(""));
        mClearCodeBtn.setOnClickListener(v -> mInputCodeView.setText(""));

        // Clearing both fields runs the watchers once, so both buttons start disabled and both
        // clear icons hidden.
        mInputPhoneNumView.setText("");
        mInputCodeView.setText("");

        setAgreement();

        // Only in debug builds, a long press on the toolbar fills the code field with
        // LTVerify.getCode() and moves the cursor to its end.
        if (AppConfig.isDebug()) {
            getToolBar().setOnLongClickListener(v -> {
                mInputCodeView.setText(LTVerify.getCode());
                mInputCodeView.setSelection(mInputCodeView.getText().length());
                return true;
            });
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter is built after super.onCreate with this activity as its view, then
        // started.
        mPresenter = new LoginPresenter(this);
        mPresenter.start();
    }

    @Override
    public void showProgress() {
        showLoadingProgressBar();
    }

    @Override
    public void hideProgress() {
        hideLoadingProgressBar();
    }

    @Override
    public void showEmptyView() {

    }

    @Override
    public void hideEmptyView() {

    }

    @Override
    public void loginSucceed() {
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void setGocodeEnable(boolean enable) {
        // Changes only clickability; the enabled state set by the watchers and the timer, and with
        // it the button's look, stays as it is.
        mGetCodeBtn.setClickable(enable);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_get_code:
                // The phone number goes to the presenter with the code request, while login below
                // passes only the code.
                mPresenter.getVerifyCode(mInputPhoneNumView.getText().toString().trim());
                mInputCodeView.requestFocus();
                break;
            case R.id.btn_login:
                mPresenter.login(mInputCodeView.getText().toString().trim());
                break;
        }
    }

    @Override
    public void setPhoneNum(String phoneNum) {
        mInputPhoneNumView.setText(phoneNum);
        // The cursor is placed after the last digit only when AppUtils.isEmpty does not report the
        // number as empty.
        if (!AppUtils.isEmpty(phoneNum)) {
            mInputPhoneNumView.setSelection(phoneNum.length());
        }
    }

    /**
     * 验证码倒计时
     */
    private CountDownTimer mTimer;

    @Override
    public void startTimer() {
        final long RESEND_CODE_WAITING_TIME = 60 * DateUtils.SECOND_IN_MILLIS;

        // Any earlier countdown is cancelled first, so two timers never write to the button at
        // once.
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }

        mTimer = new CountDownTimer(RESEND_CODE_WAITING_TIME, DateUtils.SECOND_IN_MILLIS) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Shows whole seconds left, truncated: 59400 ms left gives 59400 / 1000 = 59,
                // shown as "59s后重发".
                mGetCodeBtn.setText(String.format("%ss后重发", (int) (millisUntilFinished / DateUtils.SECOND_IN_MILLIS)));
            }

            @Override
            public void onFinish() {
                // When the countdown ends the button is re-enabled only if the phone field still
                // holds 11 or more characters, and clearing mTimer lets the phone watcher enable
                // it again.
                mGetCodeBtn.setEnabled(mInputPhoneNumView.getText().length() >= 11);
                mGetCodeBtn.setText("获取验证码");
                mTimer = null;
            }
        };

        mTimer.start();
        // Set right after start, so the button is disabled and labelled at once, before the first
        // tick replaces the text.
        mGetCodeBtn.setEnabled(false);
        mGetCodeBtn.setText("60s");
    }

    @Override
    protected void onDestroy() {
        // Cancelling here stops onTick and onFinish from touching views after the activity is
        // destroyed.
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        super.onDestroy();
    }

    private void setAgreement() {
        String agreementText = getString(R.string.user_agreement);
        SpannableString ss = new SpannableString(agreementText);
        // The span runs from the first 《 to the end of the string, so the user_agreement resource
        // must contain that character; otherwise indexOf gives -1 and setSpan rejects the negative
        // start. Clicking it opens AgreementActivity with a Source pointing at the bundled
        // register agreement HTML asset.
        ss.setSpan(new SimpleClickableSpan(ContextCompat.getColor(getApplicationContext(), R.color.colorAccent),
                false, view -> startActivity(new Intent(view.getContext(), AgreementActivity.class).putExtra("extra_load_source",
                        new AgreementActivity.Source(2, "觅蔬生鲜用户注册协议", "file:///android_asset/html/register_agreement.html")))),
                agreementText.indexOf("《"), agreementText.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        mAgreementView.setText(ss);
        // Without a LinkMovementMethod the TextView would not pass taps on to the clickable span.
        mAgreementView.setMovementMethod(new LinkMovementMethod());
    }
}
