/*
 * Runs an Alipay payment and hands the outcome to WXPayEntryActivity. pay starts a worker thread
 * that blocks in PayTask.payV2 and then posts the returned map to a main-looper Handler. The
 * handler maps the result status to a success flag and a message, then calls response, which packs
 * a Result with the pay purpose's data into an Intent. The OrderPaid, ReceiptPaid or JSONObject
 * that matches the pay purpose must be set before pay is called.
 */
package com.lanterel.mishufresh.core.payment;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.alipay.sdk.app.PayTask;
import com.lanterel.mishufresh.wxapi.WXPayEntryActivity;

import java.util.Map;

import org.json.JSONObject;

public class SimpleAlipay {

    public interface OnPayResponseListener {
        void onResponse(boolean is_success, String description);
    }

    private Activity cActivity;
    /**
     * Bound to the main looper, so response and its startActivity call run on the UI thread even
     * though payV2 returns on a worker thread.
     */
    private Handler cHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            @SuppressWarnings("unchecked")
            PayResult payResult = new PayResult((Map<String, String>) msg.obj);
            /** 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。*/
            String resultStatus = payResult.getResultStatus();

            switch (resultStatus) {
                // 判断resultStatus 为9000则代表支付成功
                case "9000":
                    response(true, "");
                    break;
                // There is no break here: 8000 falls through and is reported with the same
                // not-successful message as 6004.
                case "8000":
                    // 支付结果确认中
                case "6004":
                    // 支付结果未知（有可能已经支付成功），请查询商户订单列表中订单的支付状态
                    response(false, "抱歉，没有获取到支付结果，请打开订单列表查看订单状态");
                    break;
                case "6001":
                    // 用户中途取消
                    response(false, "支付取消");
                    break;
                case "6002":
                    // 网络连接出错
                    response(false, "网络连接出错");
                    break;

                case "4000":
                    // 订单支付失败
                    response(false, "支付失败");
                    break;
                case "5000":
                    // 重复请求
                    response(false, "重复请求");
                    break;
                default:
                    // 其他值判断为未知的支付异常
                    response(false, "抱歉，支付出现未知的异常");
                    break;
            }
        }
    };

    private PayFor cPayFor;
    private OrderPaid cOrderPaid;
    private ReceiptPaid cReceiptPaid;
    private JSONObject cJSONObject;

    private OnPayResponseListener cOnPayResponseListener;

    /**
     * With this constructor the payload comes separately through setOrderPaid, setReceiptPaid or
     * setData, whichever matches payFor.
     */
    public SimpleAlipay(Activity activity, PayFor payFor) {
        cActivity = activity;
        cPayFor = payFor;
    }

    public SimpleAlipay(Activity activity, OrderPaid orderPaid) {
        cActivity = activity;
        cOrderPaid = orderPaid;
        cPayFor = PayFor.ORDER;
    }

    public void setOrderPaid(OrderPaid orderPaid) {
        cOrderPaid = orderPaid;
    }

    public void setReceiptPaid(ReceiptPaid paid) {
        cReceiptPaid = paid;
    }

    public JSONObject getData() {
        return cJSONObject;
    }

    public void setData(JSONObject data) {
        cJSONObject = data;
    }

    public void setOnPayResponseListener(OnPayResponseListener listener) {
        cOnPayResponseListener = listener;
    }

    /**
     * Blocks until the Alipay SDK returns, which is why it runs only from the thread started in
     * pay; the result map reaches cHandler as msg.obj.
     */
    private void _pay(final String info) {
        PayTask alipay = new PayTask(cActivity);
        Map<String, String> result = alipay.payV2(info, true);

        Message msg = new Message();
        msg.obj = result;
        cHandler.sendMessage(msg);
    }

    public void pay(String info) {
        new Thread(() -> _pay(info)).start();
    }

    private void response(boolean is_succeed, String description) {
        Intent intent = new Intent(cActivity, WXPayEntryActivity.class);
        intent.putExtra("is_success", is_succeed);
        intent.putExtra("description", description);

        Result result = new Result();
        result.setPayWay(PayWay.alipay);
        result.setPayFor(cPayFor);
        // Only four purposes attach data; for unknown, WALLET and VIP nothing is set, so getData
        // on a Result read from this text returns null.
        switch (cPayFor) {
            case ORDER:
                result.setData(cOrderPaid.toJSONObject());
                break;
            case RECEIPT_DELIVERY_FEE:
                result.setData(cReceiptPaid.toJSONObject());
                break;
            case PARTNER:
            case FUND:
                result.setData(cJSONObject);
                break;
        }
        // The Result travels as JSON text under this key, which is the form Result(String) parses.
        intent.putExtra("_wxapi_payresp_extdata", result.toString());

        cActivity.startActivity(intent);
    }
}
