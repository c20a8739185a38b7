/*
 * Pays for one order with a third-party channel, the wallet, or both. onStart must follow setView
 * because it builds the Alipay and WeChat clients from the view's activity, and onResume reloads
 * the wallet balance and password flag. pay sends one request per attempt, guarded by a flag that
 * the failure paths and onResume clear. It then hands the returned order string to the chosen
 * channel or, when the server reports the order already paid, opens the result page directly.
 */
package com.lanterel.mishufresh.core.orders.presenters;

import android.content.Intent;

import com.lanterel.mishufresh.R;
import com.lanterel.mishufresh.core.orders.contacts.PayOrderContact;
import com.lanterel.mishufresh.core.payment.OrderPaid;
import com.lanterel.mishufresh.core.payment.PayFor;
import com.lanterel.mishufresh.core.payment.PayWay;
import com.lanterel.mishufresh.core.payment.Result;
import com.lanterel.mishufresh.core.payment.SimpleAlipay;
import com.lanterel.mishufresh.entity.event.OrderStatusChangedMessage;
import com.lanterel.mishufresh.entity.event.PayResultEventMessage;
import com.lanterel.mishufresh.entity.event.WalletUpdateEventMessage;
import com.lanterel.mishufresh.entity.http.HttpEntity;
import com.lanterel.mishufresh.entity.http.PayParams;
import com.lanterel.mishufresh.entity.http.UserAsset;
import com.lanterel.mishufresh.http.api.OrderApi;
import com.lanterel.mishufresh.http.api.UserApi;
import com.lanterel.mishufresh.http.subscriber.DefaultSubscriber;
import com.lanterel.mishufresh.manager.UserCenterManager;
import com.lanterel.mishufresh.utils.L;
import com.lanterel.mishufresh.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class PayOrderPresenter implements PayOrderContact.Presenter {

  private PayOrderContact.View cView;
  private int cWalletMoney;
  private SimpleAlipay cAlipay;
  private long cOrderId;
  private OrderPaid cOrderPaid;
  private IWXAPI cIWXAPI;
  private boolean cIsWalletMoneyLoaded;
  private boolean cIsSetPss;

  private final String TAG = "AppTrace";
  private volatile boolean cIsPayExecuted;

  /**
   * Starts from the locally stored balance, so getWalletMoney has a value before the network load
   * finishes.
   */
  public PayOrderPresenter() {
    this.cWalletMoney = UserCenterManager.getWalletValue();
  }

  @Override
  public void setView(PayOrderContact.View view) {
    this.cView = view;
  }

  @Override
  public void onStart(OrderPaid orderPaid) {
    this.cOrderId = orderPaid.getOrderId();
    this.cOrderPaid = orderPaid;
    this.cAlipay = new SimpleAlipay(cView.getActivity(), orderPaid);
    this.cIWXAPI = WXAPIFactory.createWXAPI(cView.getActivity(), "YOUR_WX_APP_ID");
  }

  private void requestToGetWalletMoney() {
    UserApi.userCount().subscribe(new DefaultSubscriber() {
      @Override
      public void onNext(HttpEntity httpEntity) {
        if (httpEntity.getStatusCode() == 1) {
          // A success without a UserAsset counts as a zero balance and leaves the password flag
          // unchanged.
          if (httpEntity.getD() == null || !(httpEntity.getD() instanceof UserAsset)) {
            cWalletMoney = 0;
            cIsWalletMoneyLoaded = true;
            cView.setWalletMoney(cWalletMoney);
            return;
          }

          UserAsset userAsset = (UserAsset) httpEntity.getD();
          cWalletMoney = userAsset.getWalletMoney();
          cIsSetPss = userAsset.isPasswordSet();
          cIsWalletMoneyLoaded = true;
          cView.setWalletMoney(cWalletMoney);
        } else {
          // On failure, the loaded flag keeps its previous value and the balance is not updated.
          cView.showMessage(httpEntity.getErrorMessage());
        }
      }
    });
  }

  @Override
  public void onResume() {
    // Clearing the guard here lets pay run again each time onResume is called.
    cIsPayExecuted = false;
    requestToGetWalletMoney();
  }

  @Override
  public boolean isWalletMoneyLoaded() {
    return cIsWalletMoneyLoaded;
  }

  @Override
  public int getWalletMoney() {
    return cWalletMoney;
  }

  @Override
  public boolean isSetPss() {
    return cIsSetPss;
  }

  @Override
  public void setPasswd(boolean isSet) {
    this.cIsSetPss = isSet;
  }

  @Override
  public void pay(int payCode, final int walletPay, String pss) {

    // Repeated calls are ignored until a failure path or onResume clears the flag.
    if (cIsPayExecuted) {
      return;
    }
    cIsPayExecuted = true;

    // payCode: units digit is the third-party channel, tens digit marks wallet use
    int payType = 0;
    // For example, payCode 12 has units digit 2 (WECHAT), so payType is 3, and its tens digit 1
    // marks wallet use. payCode 1 gives Alipay, payType 2, without the wallet. An unknown units
    // digit leaves payType at 0.
    switch (payCode % 10) {
      case PayOrderContact.View.ALIPAY:
        payType = 2;
        break;
      case PayOrderContact.View.WECHAT:
        payType = 3;
        break;

    }

    //wallet is involved, notify a wallet update
    if ((payCode / 10) % 10 == PayOrderContact.View.WALLET) {
      // Posted before the request is sent, whatever its outcome.
      EventBus.getDefault().post(new WalletUpdateEventMessage());
    }

    final int finalPayType = payType;
    OrderApi.pay(cOrderId, walletPay, payType, pss).subscribe(new DefaultSubscriber() {
      @Override
      public void onNext(HttpEntity httpEntity) {
        if (httpEntity.getStatusCode() == 1) {
          PayParams res = (PayParams) httpEntity.getD();
          // Without an order string no channel can start, so the attempt is only logged and
          // unlocked.
          if (res.getOrderStr() == null) {
            L.e(
                TAG,
                "API-order-pay req-payType is %d res-orderStr is null",
                finalPayType
            );
            cIsPayExecuted = false;
            return;
          }

          // The wallet share is deducted from the displayed amount, and an order status event is
          // posted, only after the server has accepted the payment.
          if (walletPay > 0) {
            cView.subtractPayMoney(walletPay);
            EventBus.getDefault().post(
                new OrderStatusChangedMessage(
                    cOrderId,
                    0,
                    0
                )
            );
          }

          // payType 0 has no channel to launch, so it only unlocks.
          switch (finalPayType) {
            case 2:
              payWithAlipay(res.getOrderStr());
              break;
            case 3:
              // This check runs after the wallet share has already been applied above.
              if (!cIWXAPI.isWXAppInstalled()) {
                cIsPayExecuted = false;
                cView.showMessage(
                    cView.getActivity().getString(R.string.no_wechat_tip)
                );
                return;
              }
              payWithWX(res.getOrderStr());
              break;
            default:
              cIsPayExecuted = false;
              break;
          }
        } else if (httpEntity.getStatusCode() == 2) {
          //order already paid with wallet
          //jump to the pay result page
          final Intent intent = new Intent(cView.getActivity(), WXPayEntryActivity.class);
          // Status 2 means the wallet covered the order. The result page gets a success flag and a
          // wallet Result built from the order, in the same string form that payWithWX sends as
          // extData, and the guard stays set.
          intent.putExtra("is_success", true);

          Result result = new Result();
          result.setPayWay(PayWay.wallet);
          result.setPayFor(PayFor.ORDER);
          JSONObject jsonObject = cOrderPaid.toJSONObject();

          result.setData(jsonObject);

          intent.putExtra("_wxapi_payresp_extdata", result.toString());
          cView.getActivity().startActivity(intent);

        } else {
          // Any other status unlocks, shows the error and broadcasts a failed payment result for
          // this order.
          cIsPayExecuted = false;
          cView.showMessage(httpEntity.getErrorMessage());

          EventBus.getDefault().post(
              new PayResultEventMessage(
                  false,
                  httpEntity.getErrorMessage(),
                  PayFor.ORDER,
                  PayWay.wallet,
                  cOrderId,
                  0L
              )
          );
        }
      }

      @Override
      public void onError(Throwable t) {
        // Unlocks before the default error handling runs.
        cIsPayExecuted = false;
        super.onError(t);
      }
    });
  }

  private void payWithAlipay(String orderStr) {
    cAlipay.pay(orderStr);
  }

  /**
   * Reads the seven signing fields from the JSON order string; a missing key throws JSONException,
   * which unlocks without showing any message. extData holds a wechat Result carrying the order's
   * JSON.
   */
  private void payWithWX(String orderStr) {
    try {
      JSONObject packageParams = new JSONObject(orderStr);
      PayReq req = new PayReq();
      req.appId = packageParams.getString("appid");
      req.partnerId = packageParams.getString("partnerid");
      req.prepayId = packageParams.getString("prepayid");
      req.packageValue = packageParams.getString("package");
      req.nonceStr = packageParams.getString("noncestr");
      req.timeStamp = packageParams.getString("timestamp");
      req.sign = packageParams.getString("sign");

      Result result = new Result();
      result.setPayWay(PayWay.wechat);
      result.setPayFor(PayFor.ORDER);
      result.setData(cOrderPaid.toJSONObject());
      req.extData = result.toString();

      cView.showMessage(cView.getActivity().getString(R.string.start_pay_with_wx));
      cIWXAPI.sendReq(req);
    } catch (JSONException ignore) {
      cIsPayExecuted = false;
    }
  }
}
