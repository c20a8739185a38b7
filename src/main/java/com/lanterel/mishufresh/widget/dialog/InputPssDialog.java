/*
 * Shows a dialog for entering a payment password, with the amount to pay displayed. The listener
 * and price are read in onCreate, so callers set them before the dialog is first shown; setting
 * them later does not update the views. The close button cancels the dialog.
 */
package com.lanterel.mishufresh.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanterel.mishufresh.R;
import com.lanterel.mishufresh.utils.AppUtils;
import com.lanterel.mishufresh.widget.PssInputView;

/**
 * 输入支付密码弹窗
 */
public class InputPssDialog extends Dialog {

    private PssInputView.OnFinishInputListener cOnFinishInputListener;
    private int cPriceToPay; // 要支付的价格

    public InputPssDialog(@NonNull Context context) {
        super(context, R.style.PssInputDialogTheme);
    }

    public void setOnFinishInputListener(PssInputView.OnFinishInputListener listener) {
        cOnFinishInputListener = listener;
    }

    public void setPriceToPay(int priceToPay) {
        cPriceToPay = priceToPay;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_input_pss);
        PssInputView _PssInputView = findViewById(R.id.pss_input_view);
        // Passes the stored listener to the input view, so a listener set after creation is never
        // attached.
        _PssInputView.setOnFinishInputListener(cOnFinishInputListener);
        TextView _PriceView = findViewById(R.id.text_goods_price);
        // The int price is formatted by AppUtils.fPriceYN, and that text is then styled with size
        // 40 by makeGoodsPriceSpannableString.
        String priceText = AppUtils.fPriceYN(cPriceToPay);
        _PriceView.setText(AppUtils.makeGoodsPriceSpannableString(priceText, 40));
        // 关闭弹窗
        ((ImageView) findViewById(R.id.img_close_btn)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses cancel rather than dismiss, so any cancel listener set on the dialog runs
                // before it closes.
                InputPssDialog.this.cancel();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
    }
}
