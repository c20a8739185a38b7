/*
 * Drives a wallet top-up. onStart builds the Alipay helper and the WeChat API from the view's
 * activity, so setView and then onStart must run before pay. pay() asks the server for order
 * parameters and hands them to Alipay or WeChat. A volatile flag blocks a second payment while one
 * is under way; it is cleared on failure paths and in onResume. Alipay results are sent on to
 * WXPayEntryActivity with the same Result extra that WeChat requests carry, so both ways end on
 * one screen.
 */
package com.lanterel.mishufresh.core.wallet.presenters;

import android.content.Intent;

import com.lanterel.mishufresh.R;
import com.lanterel.mishufresh.core.payment.PayFor;
import com.lanterel.mishufresh.core.payment.PayWay;
import com.lanterel.mishufresh.core.payment.Result;
import com.lanterel.mishufresh.core.payment.SimpleAlipay;
import com.lanterel.mishufresh.core.wallet.contacts.RechargeContact;
import com.lanterel.mishufresh.entity.http.HttpEntity;
import com.lanterel.mishufresh.entity.http.PayParams;
import com.lanterel.mishufresh.http.api.WalletApi;
import com.lanterel.mishufresh.http.subscriber.DefaultSubscriber;
import com.lanterel.mishufresh.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

public class RechargePresenter implements RechargeContact.Presenter, RechargeContact {

    private RechargeContact.View cView;
    private SimpleAlipay cAlipay;
    private IWXAPI cIWXAPI;
    private final String TAG = "Carter";

    /**
     * Set at the start of pay and cleared on failure paths and in onResume; a successful hand-off
     * leaves it set, so repeated taps before the activity resumes are ignored.
     */
    private volatile boolean cIsPayExecuted; // 是否订单已下单

    @Override
    public void setView(RechargeContact.View view) {
        cView = view;
    }

    @Override
    public void onStart() {
        cAlipay = new SimpleAlipay(cView.getActivity(), PayFor.WALLET);
        // Repackages the Alipay outcome as extras for WXPayEntryActivity; the Result string under
        // "_wxapi_payresp_extdata" matches what payWithWX puts in req.extData.
        cAlipay.setOnPayResponseListener((isSuccess, message) -> {
            Intent intent = new Intent(cView.getActivity(), WXPayEntryActivity.class);
            intent.putExtra("is_success", isSuccess);
            intent.putExtra("description", message);

            Result result = new Result();
            result.setPayWay(PayWay.alipay);
            result.setPayFor(PayFor.WALLET);
            intent.putExtra("_wxapi_payresp_extdata", result.toString());
            cView.getActivity().startActivity(intent);
        });

        // pay uses this for isWXAppInstalled and sendReq, so calling pay before onStart would hit
        // a null field.
        cIWXAPI = WXAPIFactory.createWXAPI(cView.getActivity(), "YOUR_WECHAT_APP_ID");
    }

    @Override
    public void onResume() {
        // Returning from the payment app resumes the activity and re-allows payment.
        cIsPayExecuted = false;
    }

    @Override
    public void pay(int payWay, int money) {
        if (cIsPayExecuted ) {
            return;
        }

        cIsPayExecuted = true;

        // pay type sent to the server: 2 = alipay, 3 = wechat
        final int payType;
        switch (payWay){
            case ALIPAY:
                payType = 2;
                break;
            case WECHAT:
                // Checked before any network call, and the flag is reset so the user can pick
                // another way at once.
                if (!cIWXAPI.isWXAppInstalled()) {
                    cIsPayExecuted = false;
                    cView.showMessage(cView.getActivity().getString(R.string.no_wechat_tip));
                    return;
                }
                payType = 3;
                break;
            default:
                return;
        }

        // The server creates the order for the amount and returns the parameters the chosen
        // payment SDK needs.
        WalletApi.addMoney(money, payType)
                .subscribe(new DefaultSubscriber() {
                    @Override
                    public void onNext(HttpEntity entity) {
                        // Status 1 means success; a null payload only resets the flag, with no
                        // message shown.
                        if (entity.getStatusCode() == 1) {
                            PayParams params = (PayParams) entity.getD();
                            if (params == null){
                                cIsPayExecuted = false;
                            } else {
                                // Switches on the server code captured in the final payType rather
                                // than on payWay, because the lambda can only read effectively
                                // final locals.
                                switch (payType){
                                    case 2:
                                        payWithAlipay(params.getOrderStr());
                                        break;
                                    case 3:
                                        payWithWX(params.getOrderStr());
                                        break;
                                    default:
                                        cIsPayExecuted = false;
                                        break;
                                }
                            }
                        } else {
                            cIsPayExecuted = false;
                            cView.showMessage(entity.getErrorMessage());
                        }

                    }
                });
    }

    private void payWithAlipay(String paymentUrl){
        cAlipay.pay(paymentUrl);
    }

    private void payWithWX(String orderParams) {
        // For WeChat the order string is JSON; a missing key throws JSONException, which resets
        // the flag without telling the user.
        JSONObject json;
        try {
            json = new JSONObject(orderParams);
            PayReq req = new PayReq();
            req.appId = json.getString("appid");
            req.partnerId = json.getString("partnerid");
            req.prepayId = json.getString("prepayid");
            req.packageValue = json.getString("package");
            req.nonceStr = json.getString("noncestr");
            req.timeStamp = json.getString("timestamp");
            req.sign = json.getString("sign");

            Result result = new Result();
            result.setPayWay(PayWay.wechat);
            result.setPayFor(PayFor.WALLET);
            // The Result travels with the request as its extData.
            req.extData = result.toString();

            cView.showMessage(cView.getActivity().getString(R.string.start_pay_with_wx));
            cIWXAPI.sendReq(req);
        } catch (JSONException e) {
            cIsPayExecuted = false;
        }
    }
}
