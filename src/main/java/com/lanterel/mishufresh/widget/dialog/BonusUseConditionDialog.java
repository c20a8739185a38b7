/*
 * Shows the fixed bonus usage-condition text from a string resource in the shared text-content
 * layout, closed by a single acknowledge button. It leaves the cancel settings at the base
 * defaults and reports priority 10.
 */
package com.lanterel.mishufresh.widget.dialog;

import android.view.View;
import android.widget.TextView;

import com.lanterel.mishufresh.R;
import com.lanterel.mishufresh.widget.dialog.base.BaseAlertDialog;

/**
 * 红包使用条件对话框
 */

public class BonusUseConditionDialog extends BaseAlertDialog {

    public BonusUseConditionDialog(){

    }

    @Override
    public void bindView(View v) {
        TextView contentView = v.findViewById(R.id.tv_context);
        // Adds 10 pixels of extra space between lines; the multiplier of 1 keeps the normal line
        // height.
        contentView.setLineSpacing(10, 1);
        contentView.setText(getString(R.string.bonus_use_condition));
        v.findViewById(R.id.btn_i_know).setOnClickListener((view)->{
            dismiss();
        });
    }

    @Override
    public String getFragmentTag() {
        return BonusUseConditionDialog.class.getSimpleName();
    }

    @Override
    public int getLayoutRes() {
        return R.layout.dialog_text_content;
    }

    @Override
    public int getPriority() {
        return 10;
    }
}
