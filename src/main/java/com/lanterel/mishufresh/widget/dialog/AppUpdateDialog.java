/*
 * Shows an app-update prompt for an AppUpdateEntity.Android record. Confirm sends the user to the
 * app market, and cancel closes the dialog. When getIsForceUpdate() returns 1, the cancel button
 * is hidden and confirm leaves the dialog open. Because back and outside touches are disabled, the
 * dialog then offers no way to close it.
 */
package com.lanterel.mishufresh.widget.dialog;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.lanterel.mishufresh.R;
import com.lanterel.mishufresh.entity.http.AppUpdateEntity;
import com.lanterel.mishufresh.utils.AppUtils;
import com.lanterel.mishufresh.widget.dialog.base.BaseAlertDialog;

/**
 * 应用更新对话框
 */
public class AppUpdateDialog extends BaseAlertDialog{

    private AppUpdateEntity.Android mAndroid;

    public AppUpdateDialog(){
        setCancledTouchOutside(false);
        setCancelable(false);
    }

    /**
     * Use this factory rather than the no-arg constructor, since bindView reads mAndroid without a
     * null check.
     */
    public static AppUpdateDialog create(AppUpdateEntity.Android android){
        AppUpdateDialog dialog = new AppUpdateDialog();
        dialog.mAndroid = android;
        return dialog;
    }

    @Override
    public void bindView(View v) {
        TextView cancleView = v.findViewById(R.id.btn_cancle);
        TextView contentView = v.findViewById(R.id.tv_update_content);
        cancleView.setOnClickListener((view)->{
            dismiss();
        });
        v.findViewById(R.id.btn_confirm).setOnClickListener(view -> {
            AppUtils.gotoAppMarket(getContext());
            // For a forced update the dialog stays showing after the market is opened.
            if(mAndroid.getIsForceUpdate() != 1){
                dismiss();
            }
        });
        cancleView.setVisibility(mAndroid.getIsForceUpdate() == 1 ? View.GONE : View.VISIBLE);
        // A null or empty description falls back to the default update text resource.
        if(TextUtils.isEmpty(mAndroid.getDesc())){
            contentView.setText(getString(R.string.default_app_update_desc));
        } else {
            contentView.setText(mAndroid.getDesc());
        }
    }

    @Override
    public String getFragmentTag() {
        return "app_update_dialog";
    }

    @Override
    public int getLayoutRes() {
        return R.layout.dialog_app_update;
    }

    @Override
    public int getPriority() {
        return 1000;
    }
}
