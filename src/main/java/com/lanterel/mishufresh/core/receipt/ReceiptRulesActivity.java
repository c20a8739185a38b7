/*
 * Shows the activity_receipt_rules layout under a toolbar titled with the receipt_rules string,
 * with no further logic.
 */
package com.lanterel.mishufresh.core.receipt;

import com.lanterel.mishufresh.R;
import com.lanterel.mishufresh.app.base.BaseActivity;

public class ReceiptRulesActivity extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_receipt_rules;
    }

    @Override
    protected void initView() {
        getToolBar().setTitleText(getString(R.string.receipt_rules));
    }

    @Override
    protected boolean isShowToolBar() {
        return true;
    }
}
