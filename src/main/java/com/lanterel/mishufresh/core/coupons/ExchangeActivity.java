/*
 * Exchanges a code typed by the user for coupons through CouponsApi. The exchange button is
 * enabled only while the field holds text other than whitespace, and a flag stops a second request
 * while one is still running. On success the field is cleared and the activity sets RESULT_OK so
 * the screen that opened it can reload.
 */
package com.lanterel.mishufresh.core.coupons;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lanterel.mishufresh.R;
import com.lanterel.mishufresh.app.base.BaseActivity;
import com.lanterel.mishufresh.entity.Coupon;
import com.lanterel.mishufresh.entity.http.CouponList;
import com.lanterel.mishufresh.entity.http.HttpEntity;
import com.lanterel.mishufresh.http.api.CouponsApi;
import com.lanterel.mishufresh.http.subscriber.DefaultSubscriber;

import java.util.List;

public class ExchangeActivity extends BaseActivity implements View.OnClickListener, TextWatcher {
    private EditText cEditCoupon;
    private TextView cTextExchange;
    /**
     * True from the moment a request is sent until it answers or fails; onResume also clears it.
     */
    private volatile boolean cExchangeClicked = false;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_exchange;
    }

    @Override
    protected boolean isShowToolBar() {
        return true;
    }

    @Override
    protected void initView() {
        getToolBar().setTitleText("兑换");

        cEditCoupon = (EditText) findViewById(R.id.edit_coupon);
        cEditCoupon.addTextChangedListener(this);

        cTextExchange = (TextView) findViewById(R.id.text_exchange);
        cTextExchange.setEnabled(false);
        cTextExchange.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        cExchangeClicked = false;
    }

    private void exchange() {
        // The code is trimmed and its dashes are removed before it is sent, so "ABCD-1234" goes
        // out as "ABCD1234".
        String card = cEditCoupon.getText().toString().trim();
        // A blank code sends nothing and leaves the flag unset.
        if (card.isEmpty()) return;
        // Block repeated requests until this one finishes
        cExchangeClicked = true;
        CouponsApi.cdkey(card.replaceAll("-", ""))
                .subscribe(new DefaultSubscriber<HttpEntity<CouponList>>() {
                    @Override
                    public void onNext(HttpEntity<CouponList> entity) {
                        // The flag is cleared before the result is checked, so each outcome lets
                        // the user try again.
                        cExchangeClicked = false;
                        // Status 1 means the server accepted the request. Even so, an empty or
                        // missing coupon list is reported as an unusable code.
                        if (entity.getStatusCode() == 1) {
                            cEditCoupon.getText().clear();
                            CouponList couponList = entity.getD();
                            if (couponList != null && couponList.getData().size() > 0) {
                                onExchangeSuccess(couponList.getData());
                            } else {
                                showMessage("该兑换码不可用");
                            }
                        } else {
                            showMessage(entity.getErrorMessage());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // The base subscriber handles the error first, and then the button is
                        // allowed to send again.
                        super.onError(e);
                        cExchangeClicked = false;
                    }
                });
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        // The button follows the field's text on every change: it is enabled only when the trimmed
        // text is not empty.
        cTextExchange.setEnabled(!charSequence.toString().trim().isEmpty());
    }

    @Override
    public void afterTextChanged(Editable editable) {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.text_exchange:
                // Taps that come while a request is still running are dropped.
                if (!cExchangeClicked) {
                    exchange();
                }
                break;
        }
    }

    /**
     * The coupons that come back are not used here; the result code only tells the caller that the
     * exchange worked.
     */
    private void onExchangeSuccess(List<Coupon> couponList) {
        setResult(RESULT_OK);
        showMessage("兑换成功");
    }
}
