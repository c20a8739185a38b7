/*
 * Contract for paying an order: the presenter loads the wallet balance and password flag. Its pay
 * method takes a code that combines a third-party channel with a wallet flag.
 */
package com.lanterel.mishufresh.core.orders.contacts;

import android.app.Activity;

import com.lanterel.mishufresh.core.payment.OrderPaid;

public interface PayOrderContact {

  interface View {
    int ALIPAY = 1;
    int WECHAT = 2;
    /**
     * WALLET shares the value 1 with ALIPAY because it is compared against the tens digit of the
     * pay code, not the units digit.
     */
    int WALLET = 1;

    void setGoodsInfo(OrderPaid orderPaid);
    void setWalletMoney(int money);
    Activity getActivity();
    void showMessage(String msg);
    void subtractPayMoney(int money);
  }

  interface Presenter {
    void setView(View view);
    void onStart(OrderPaid orderPaid);
    void onResume();
    boolean isWalletMoneyLoaded();
    int getWalletMoney();
    boolean isSetPss();
    void setPasswd(boolean isSet);
    void pay(int payCode, int walletPaid, String pss);
  }
}
