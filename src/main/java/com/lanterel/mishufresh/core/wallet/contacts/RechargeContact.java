/*
 * Declares the recharge view and presenter contract, plus the ALIPAY and WECHAT codes that pay()
 * takes as its payWay argument.
 */
package com.lanterel.mishufresh.core.wallet.contacts;

import android.app.Activity;

public interface RechargeContact {

    public interface View {
        void showMessage(String msg);

        Activity getActivity();
    }

    public interface Presenter {
        void setView(View view);

        void onStart();

        void onResume();

        void pay(int payWay, int money);
    }

    /**
     * Fields in an interface are implicitly static and final, so these act as constants.
     */
    public int ALIPAY = 1;
    public int WECHAT = 2;
}
