/*
 * Runs the first step of a password reset. The user enters a phone number, requests a verification
 * code and types it in, and the presenter checks it. On success onCodeIsCorrect opens
 * SetPssActivity for a result, which this screen passes back unchanged before finishing. The
 * get-code button needs at least 11 phone characters and no running 60-second countdown, and next
 * step needs at least 4 code characters. A toolbar item offers to call customer service, asking
 * for the CALL_PHONE permission first.
 */
package com.lanterel.mishufresh.core.wallet.security;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanterel.mishufresh.R;
import com.lanterel.mishufresh.app.base.BaseActivity;
import com.lanterel.mishufresh.core.wallet.security.contacts.ResetPssContact;
import com.lanterel.mishufresh.core.wallet.security.presenters.ResetPssPresenter;
import com.lanterel.mishufresh.utils.AppUtils;
import com.lanterel.mishufresh.utils.ToastUtils;
import com.lanterel.mishufresh.widget.AppToolBar;
import com.lanterel.mishufresh.widget.SimpleTextChangedListener;
import com.lanterel.mishufresh.widget.dialog.ContextAlertDialog;

public class ResetPssActivity extends BaseActivity implements AppToolBar.ActionMenuOnClickListener, View.OnClickListener, ResetPssContact.View {
    private EditText cEditPhone;
    private TextView cTextGetCode;
    private EditText cEditCode;
    private TextView cTextNextStep;
    private ImageView cImgBtnClearPhone;
    private ImageView cImgBtnClearCode;

    private CountDownTimer cTimer;
    private ContextAlertDialog cCallAlertDialog;
    /**
     * True while the countdown runs, so edits to the phone field cannot re-enable the get-code
     * button during that time.
     */
    private boolean cIsTiming;

    /**
     * Separates the permission callback from the result of SetPssActivity.
     */
    private static final int REQUEST_CALL = 101;
    private static final int REQUEST_RESET_PSS = 201;
    private ResetPssContact.Presenter cPresenter;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_reset_pss;
    }

    @Override
    protected boolean isShowToolBar() {
        return true;
    }

    @Override
    protected void initView() {
        getToolBar().setTitleText(getString(R.string.forget_password));

        int color = ContextCompat.getColor(this, R.color.app_title_text_color);
        String serviceText = getString(R.string.contact_service);
        AppToolBar.ActionMenuItem contactItem = new AppToolBar.ActionMenuItem(Menu.NONE, serviceText, color);
        setActionRightMenu(contactItem, this);

        cEditPhone = (EditText) findViewById(R.id.et_phone_num);
        cTextGetCode = (TextView) findViewById(R.id.btn_get_code);
        cEditCode = (EditText) findViewById(R.id.et_code);
        cTextNextStep = (TextView) findViewById(R.id.text_next_step);
        cImgBtnClearPhone = (ImageView) findViewById(R.id.btn_clearn_phone);
        cImgBtnClearCode = (ImageView) findViewById(R.id.btn_clearn_code);

        // Each edit recomputes whether a code may be requested and shows the clear icon only when
        // there is text.
        cEditPhone.addTextChangedListener(new SimpleTextChangedListener(){
            @Override
            public void afterTextChanged(Editable s) {
                checkGetCodeEnable();
                cImgBtnClearPhone.setVisibility(s.length() > 0 ? View.VISIBLE : View.INVISIBLE);
            }
        });
        cEditCode.addTextChangedListener(new SimpleTextChangedListener(){
            @Override
            public void afterTextChanged(Editable s) {
                // Only the length is checked here; whether the code is correct is left to the
                // presenter.
                cTextNextStep.setEnabled(s.length() >= 4);
                cImgBtnClearCode.setVisibility(s.length() > 0 ? View.VISIBLE : View.INVISIBLE);
            }
        });

        // Clearing the text fires afterTextChanged, so the buttons and icons update too.
        cImgBtnClearPhone.setOnClickListener(l-> cEditPhone.getText().clear());
        cImgBtnClearCode.setOnClickListener(l-> cEditCode.getText().clear());

        cTextGetCode.setOnClickListener(this);
        cTextNextStep.setOnClickListener(this);
        cTextNextStep.setEnabled(false);

        // Setting empty text runs both listeners once, so the get-code button starts disabled and
        // both clear icons start hidden.
        cEditPhone.setText("");
        cEditCode.setText("");

        // Built after the listeners are attached, so any number it fills in through setPhoneNum
        // also updates the buttons.
        cPresenter = new ResetPssPresenter(this);
        cPresenter.start();
    }

    @Override
    public void onItemClick(AppToolBar.ActionMenuItem item) {
        askForCallingService();
    }

    private void checkGetCodeEnable() {
        // An 11-character number with no countdown enables the button; during a countdown it stays
        // disabled whatever is typed.
        cTextGetCode.setEnabled(cEditPhone.length() >= 11 && cIsTiming == false);
    }

    private void askForCallingService(){
        // The dialog is built once and reused for later taps.
        if (cCallAlertDialog == null) {
            cCallAlertDialog = new ContextAlertDialog();
            cCallAlertDialog.setDialogContent(
                    getString(R.string.call_service_dialog_tip, getString(R.string.service_number_text)));
            cCallAlertDialog.setNegativeButton(getString(R.string.no), (d, which)->{
                d.cancel();
            });
            cCallAlertDialog.setPositiveButton(getString(R.string.yes), (d, which)->{
                callOnlineService();
            });
        }
        cCallAlertDialog.show(this.getContext());
    }

    private void callOnlineService() {
        // CALL_PHONE is a runtime permission: if it is granted the call starts now, otherwise it
        // starts in onRequestPermissionsResult once the user allows it.
        if (ContextCompat.checkSelfPermission(this.getContext(), Manifest.permission.CALL_PHONE)
                == PackageManager.PERMISSION_GRANTED) {
            makeAPhoneCall();
        } else {
            ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.CALL_PHONE}, REQUEST_CALL);
        }
    }

    private void makeAPhoneCall(){
        boolean isWell = AppUtils.callPhone(this.getContext(), getString(R.string.service_number));
        // callPhone returns false when no app can place the call.
        if(!isWell) ToastUtils.showShortToast(getString(R.string.no_app_to_call));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result is read, since one permission is requested; a denial does nothing.
        if (requestCode == REQUEST_CALL && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            makeAPhoneCall();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Whatever SetPssActivity returns is forwarded to this screen's caller.
        if (requestCode == REQUEST_RESET_PSS) {
            setResult(resultCode, data);
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_get_code:
                String phone = cEditPhone.getText().toString().trim();
                cPresenter.getVerifyCode(phone);
                // Focus moves to the code field so the user can type the code as soon as it
                // arrives.
                cEditCode.requestFocus();
                break;
            case R.id.text_next_step:
                String code = cEditCode.getText().toString().trim();
                cPresenter.checkVerifyCode(code);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops the countdown callbacks from touching views after the activity is gone.
        if (cTimer != null) {
            cTimer.cancel();
            cTimer = null;
        }
    }

    public Context getContext() {
        return this;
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
    public void loginSucceed() {
        // intentionally empty
    }

    @Override
    public void showEmptyView() {
        // intentionally empty
    }

    @Override
    public void hideEmptyView() {
        // intentionally empty
    }

    @Override
    public void setPhoneNum(String phone) {
        cEditPhone.setText(phone);
        // Puts the cursor after the filled-in number.
        if (!AppUtils.isEmpty(phone)) {
            cEditPhone.setSelection(phone.length());
        }
    }

    @Override
    public void startTimer() {
        // Any earlier countdown is stopped so two timers cannot write to the same label.
        if (cTimer != null){
            cTimer.cancel();
            cTimer = null;
        }

        // Runs 60000 ms and ticks every 1000 ms; integer division shows whole seconds, so 59400 ms
        // remaining reads as 59.
        cTimer = new CountDownTimer(60 * 1000, 1000) {

            public void onTick(long millisUntilFinished) {
                cTextGetCode.setText((int)(millisUntilFinished/1000) + "s后重发");
            }

            // Clears the flag and recomputes the state, so the button comes back only if the phone
            // field still holds at least 11 characters.
            public void onFinish() {
                cIsTiming = false;
                checkGetCodeEnable();
                cTextGetCode.setText("获取验证码");
                cTimer = null;
            }
        };
        // The flag is set before the button is disabled, so listener checks during the countdown
        // keep it off; "60s" shows until the first tick replaces it.
        cIsTiming = true;
        cTimer.start();
        cTextGetCode.setEnabled(false);
        cTextGetCode.setText("60s");
    }

    @Override
    public void setGocodeEnable(boolean enable) {
        // Changes clickability only; the enabled state is still set by checkGetCodeEnable and the
        // timer.
        cTextGetCode.setClickable(enable);
    }

    @Override
    public void onCodeIsCorrect(Bundle bundle) {
        Intent intent = new Intent(this, SetPssActivity.class);
        intent.setAction("action_reset_pss");
        // The presenter's bundle goes to SetPssActivity as extras, and its result comes back
        // through REQUEST_RESET_PSS.
        intent.putExtras(bundle);
        startActivityForResult(intent, REQUEST_RESET_PSS);
    }
}
