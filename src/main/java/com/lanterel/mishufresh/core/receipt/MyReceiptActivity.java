/*
 * Shows a toolbar-titled menu screen where each item starts another receipt screen.
 * onReceiptMenuClick dispatches on the clicked view's id to one private launcher per item. The
 * order and recharge items both open ReceiptActivity and differ only in the intent action, which
 * ReceiptActivity reads to choose its list source.
 */
package com.lanterel.mishufresh.core.receipt;

import android.content.Intent;
import android.view.View;

import com.lanterel.mishufresh.R;
import com.lanterel.mishufresh.app.base.BaseActivity;
import com.lanterel.mishufresh.core.setting.AgreementActivity;

public class MyReceiptActivity extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_my_receipt;
    }

    @Override
    protected void initView() {
        getToolBar().setTitleText(getString(R.string.my_receipt));
    }

    /**
     * Public with a single View parameter, the signature an XML android:onClick handler needs. A
     * view whose id matches no case is ignored.
     */
    public void onReceiptMenuClick(View view) {
        switch (view.getId()) {
            case R.id.menu_receipt_order:
                receiptOrder();
                break;
            case R.id.menu_receipt_recharge:
                receiptRecharge();
                break;
            case R.id.menu_receipt_rules:
                receiptRules();
                break;
            case R.id.menu_receipt_history:
                receiptHistory();
                break;
        }
    }

    @Override
    protected boolean isShowToolBar() {
        return true;
    }

    private void receiptOrder() {
        Intent intent = new Intent(this, ReceiptActivity.class);
        intent.setAction(ReceiptActivity.ACTION_RECEIPT_ORDER);
        startActivity(intent);
    }

    private void receiptRecharge() {
        Intent intent = new Intent(this, ReceiptActivity.class);
        intent.setAction(ReceiptActivity.ACTION_RECEIPT_RECHARGE);
        startActivity(intent);
    }

    private void receiptRules() {
        Intent intent = new Intent(this, AgreementActivity.class);
        // The rules page is a bundled HTML asset opened through AgreementActivity rather than
        // through ReceiptRulesActivity.
        intent.putExtra("extra_load_source", new AgreementActivity.Source(2, "开票规则", "file:///android_asset/html/receipt_QA.html"));
        startActivity(intent);
    }

    private void receiptHistory() {
        startActivity(new Intent(this, ReceiptHistoryActivity.class));
    }
}
