/*
 * Offers password menu entries based on EXTRA_IS_PSS_SET: amend and forget when a password exists,
 * otherwise set. Each entry launches SetPssActivity with the matching action, or ResetPssActivity
 * for a forgotten password, and onActivityResult closes this screen when that child reports
 * RESULT_OK.
 */
package com.lanterel.mishufresh.core.wallet.security;

import android.content.Intent;
import android.view.View;

import com.lanterel.mishufresh.R;
import com.lanterel.mishufresh.app.base.BaseActivity;

/**
 * 密码设置路径选择。
 *
 * The user selects a way to set the password.
 */

public class WSecuritySettings extends BaseActivity implements View.OnClickListener {

    public static final String EXTRA_IS_PSS_SET = "extra_is_pss_set";

    private static final int REQ_SET_PSS = 1;
    private static final int REQ_AMEND_PSS = 2;
    private static final int REQ_FORGET_PSS = 3;

    @Override
    protected void initView() {
        getToolBar().setTitleText(getString(R.string.security_settings));

        View setPssView = findViewById(R.id.menu_set_password);
        View amendPssView = findViewById(R.id.menu_amend_password);
        View forgetPssView = findViewById(R.id.menu_forget_password);
        setPssView.setVisibility(View.GONE);
        amendPssView.setVisibility(View.GONE);
        forgetPssView.setVisibility(View.GONE);

        // A missing extra counts as true, so the amend and forget entries show by default; hidden
        // entries get no click listener.
        if (getIntent().getBooleanExtra(EXTRA_IS_PSS_SET, true)) {
            amendPssView.setVisibility(View.VISIBLE);
            forgetPssView.setVisibility(View.VISIBLE);

            amendPssView.setOnClickListener(this);
            forgetPssView.setOnClickListener(this);
        } else {
            setPssView.setVisibility(View.VISIBLE);
            setPssView.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        // Separate request codes let onActivityResult treat the set flow apart from amend and
        // forget.
        switch (v.getId()) {
            case R.id.menu_set_password: {
                Intent intent = new Intent(this, SetPssActivity.class);
                intent.setAction(SetPssActivity.ACTION_SET_PSS);
                startActivityForResult(intent, REQ_SET_PSS);
                break;
            }
            case R.id.menu_forget_password: {
                startActivityForResult(new Intent(this, ResetPssActivity.class),
                        REQ_FORGET_PSS);
                break;
            }
            case R.id.menu_amend_password: {
                Intent intent = new Intent(this, SetPssActivity.class);
                intent.setAction(SetPssActivity.ACTION_AMEND_PSS);
                startActivityForResult(intent, REQ_AMEND_PSS);
                break;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // A cancelled or failed child leaves this menu open for another choice.
            case REQ_AMEND_PSS:
            case REQ_FORGET_PSS:
                if (resultCode == RESULT_OK) {
                    finish();
                }
                break;
            // Only a successful first set passes the custom result code 101 upward; amend and
            // forget close without setting a result.
            case REQ_SET_PSS:
                if (resultCode == RESULT_OK) {
                    // This means the user had set a password,
                    // notify the parent page.
                    setResult(101);
                    finish();
                }
                break;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_wsecurity_settings;
    }

    @Override
    protected boolean isShowToolBar() {
        return true;
    }
}
