/*
 * Screen for editing an order's remarks text: it arrives prefilled from the launching intent's
 * EXTRA_REMARKS string and returns the edited text under the same key with RESULT_OK when complete
 * is tapped. initView binds the views, wires a live character counter, places the cursor at the
 * end of any prefilled text and focuses the input.
 */
package com.lanterel.mishufresh.core.shopping;

import android.content.Intent;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lanterel.mishufresh.R;
import com.lanterel.mishufresh.app.base.BaseActivity;
import com.lanterel.mishufresh.utils.AppUtils;
import com.lanterel.mishufresh.widget.SimpleTextChangedListener;

/**
 * Its layout and toolbar come from the getLayoutId and isShowToolBar hooks.
 */
public class EditOrderRemarksActivity extends BaseActivity {

    /**
     * One key serves both as the incoming extra and as the result extra read by the caller.
     */
    public static final String EXTRA_REMARKS = "remarks";

    @BindView(R.id.et_remark)
    EditText     mInputRemarks;
    @BindView(R.id.tv_input_count)
    TextView     mCountView;
    @BindView(R.id.btn_complete)
    TextView     mCompleteBtn;


    @Override
    protected int getLayoutId() {
        return R.layout.activity_edit_order_remarks;
    }

    @Override
    protected boolean isShowToolBar() {
        return true;
    }

    @Override
    protected void initView() {
        // Must run before any of the bound fields below are used, or they are still null.
        ButterKnife.bind(this);

        setActionTitle("备注");

        // Registered before setText, so prefilling the input also refreshes the counter, e.g.
        // "abc" shows "3/50".
        mInputRemarks.addTextChangedListener(new SimpleTextChangedListener() {
            @Override
            public void afterTextChanged(Editable s) {
                mCountView.setText(s.length() + "/50");
            }
        });

        String remarks = getIntent().getStringExtra(EXTRA_REMARKS);
        mInputRemarks.setText(remarks);
        // Guarded because length() on a null extra would throw; an empty or absent extra leaves
        // the cursor where setText put it.
        if (!AppUtils.isEmpty(remarks)) {
            mInputRemarks.setSelection(remarks.length());
        }
        mInputRemarks.requestFocus();

        mCompleteBtn.setOnClickListener(v -> {
            // Returns the current input text as a String, empty if the user cleared it.
            setResult(RESULT_OK, new Intent().putExtra(EXTRA_REMARKS, mInputRemarks.getText().toString()));
            finish();
        });
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState, @Nullable PersistableBundle persistentState) {
        super.onCreate(savedInstanceState, persistentState);

        String remarks = getIntent().getStringExtra(EXTRA_REMARKS);
        if (!AppUtils.isEmpty(remarks)) {
            mInputRemarks.setText(remarks);
            mInputRemarks.setSelection(remarks.length());
        }

        mInputRemarks.requestFocus();
    }
}
