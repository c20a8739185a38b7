package com.lanterel.mishufresh.core.payment;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanterel.mishufresh.R;
import com.lanterel.mishufresh.app.base.BaseFragment;
import com.lanterel.mishufresh.utils.AppUtils;

/**
 * Success screen after a wallet recharge. It takes no arguments: the wallet screens refresh
 * themselves from the events WXPayEntryActivity posts, and Back there returns home.
 */
public class SuccRechargeFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is built in code, so no layout resource is needed.
        TextView textView = new TextView(getContext());
        textView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        int padding = AppUtils.dp2px(getContext(), 40);
        textView.setPadding(padding, padding, padding, padding);
        textView.setGravity(Gravity.CENTER);
        textView.setCompoundDrawablePadding(AppUtils.dp2px(getContext(), 12));
        textView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_order_status_complete, 0, 0);
        textView.setTextSize(16);
        textView.setTextColor(ContextCompat.getColor(getContext(), R.color.app_content_text_dark_color));
        textView.setText(getString(R.string.recharge_wallet) + " " + getString(R.string.pay_success));
        return textView;
    }
}
