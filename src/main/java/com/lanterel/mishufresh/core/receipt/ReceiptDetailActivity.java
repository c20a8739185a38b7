/*
 * Hosts ReceiptDetailFragment and hands it the receipt history id from the launching intent as a
 * fragment argument under the fragment's own key.
 */
package com.lanterel.mishufresh.core.receipt;

import android.os.Bundle;

import com.lanterel.mishufresh.R;
import com.lanterel.mishufresh.app.base.BaseActivity;
import com.lanterel.mishufresh.core.receipt.kt.ReceiptDetailFragment;

public class ReceiptDetailActivity extends BaseActivity {

    public static final String EXTRA_RECEIPT_HISTORY_ID = "extra_receipt_history_id";

    @Override
    protected int getLayoutId() {
        return R.layout.activity_receipt_detail;
    }

    @Override
    protected void initView() {
        getToolBar().setTitleText(getString(R.string.receipt_detail));

        // Defaults to -1 when the extra is absent, and the value is forwarded as it is.
        long receiptId = getIntent().getLongExtra(EXTRA_RECEIPT_HISTORY_ID, -1);

        ReceiptDetailFragment fragment = new ReceiptDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putLong(ReceiptDetailFragment.Companion.getEXTRA_RECEIPT_HISTORY_ID(), receiptId);
        fragment.setArguments(bundle);

        // The fragment is added, not replaced, into fragment_container when it holds no fragment yet.
        if (getSupportFragmentManager().findFragmentById(R.id.fragment_container) == null) {
            // After recreation the FragmentManager restores the earlier fragment, so the null
            // check keeps a second copy out of the container.
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, fragment).commit();
        }
    }

    @Override
    protected boolean isShowToolBar() {
        return true;
    }
}
