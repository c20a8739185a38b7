/*
 * Shows the outcome of a payment and sends the user on to the next screen. initView builds a
 * Result from the intent's extra data; its pay-for value picks the toolbar menu and back target,
 * and its pay way picks where the outcome comes from. WeChat outcomes come through
 * IWXAPI.handleIntent into onResp, including later intents via onNewIntent, while wallet and
 * Alipay outcomes are read directly from intent extras. Every path ends in payResponse. On success
 * it shows a result fragment or opens a follow-up screen for that pay-for type; on failure it
 * shows the message and finishes. In both cases it then posts a PayResultEventMessage on EventBus.
 */
package com.lanterel.mishufresh.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;

import com.lanterel.mishufresh.R;
import com.lanterel.mishufresh.app.base.BaseActivity;
import com.lanterel.mishufresh.core.MainActivity;
import com.lanterel.mishufresh.core.member.MemberCenterActivity;
import com.lanterel.mishufresh.core.partnerplan.distributeSale.ui.activities.LevelCenterActivity;
import com.lanterel.mishufresh.core.partnerplan.shopFund.ui.activities.FundDetailActivity;
import com.lanterel.mishufresh.core.payment.OrderPaid;
import com.lanterel.mishufresh.core.payment.ReceiptPaid;
import com.lanterel.mishufresh.core.payment.Result;
import com.lanterel.mishufresh.core.payment.SuccOrderFragment;
import com.lanterel.mishufresh.core.payment.SuccRechargeFragment;
import com.lanterel.mishufresh.core.receipt.MyReceiptActivity;
import com.lanterel.mishufresh.core.receipt.kt.ReceiptDetailFragment;
import com.lanterel.mishufresh.entity.event.IncomeMoneyChangedEventMessage;
import com.lanterel.mishufresh.entity.event.OrderStatusChangedMessage;
import com.lanterel.mishufresh.entity.event.PayResultEventMessage;
import com.lanterel.mishufresh.entity.event.RechargeWalletMessage;
import com.lanterel.mishufresh.entity.event.WalletUpdateEventMessage;
import com.lanterel.mishufresh.entity.http.HttpEntity;
import com.lanterel.mishufresh.entity.http.UserAsset;
import com.lanterel.mishufresh.http.api.UserApi;
import com.lanterel.mishufresh.http.subscriber.DefaultSubscriber;
import com.lanterel.mishufresh.manager.UserCenterManager;
import com.lanterel.mishufresh.utils.L;
import com.lanterel.mishufresh.widget.AppToolBar;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;

/**
 * 供微信客户一出付款功能
 */
public class WXPayEntryActivity extends BaseActivity implements IWXAPIEventHandler, AppToolBar.ActionMenuOnClickListener {

    private static final String TAG = "PayEntry";

    /**
     * EXTRA_SUCCESS and EXTRA_DESCRIPTION are read only for the wallet and alipay ways. EXTRA_DATA
     * holds the string parsed into Result.
     */
    public static final String EXTRA_SUCCESS = "is_success";
    public static final String EXTRA_DESCRIPTION = "description";
    public static final String EXTRA_DATA = "_wxapi_payresp_extdata";

    /**
     * Back targets are chosen in initView and acted on in onBackPressed.
     */
    private static final int BACK_HOME = 21;
    private static final int BACK_MY_RECEIPT = 22;

    /**
     * Toolbar action item ids, matched in onItemClick.
     */
    private static final int MENU_ITEM_COMPLETE = 11;
    private static final int MENU_ITEM_RECEIPT = 12;

    /**
     * Stays null unless the pay way is wechat; onNewIntent relies on that null check.
     */
    private IWXAPI cIWXAPI;
    /**
     * Only RECEIPT_DELIVERY_FEE changes this; every other pay-for value goes home on back.
     */
    private int cBackTo = BACK_HOME;
    /**
     * Set in initView before any payResponse call; onResp and payResponse both read it.
     */
    private Result cResult;

    private void log(String message, Object... args) {
        L.i(TAG, message, args);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_wxpay_entry;
    }

    @Override
    protected boolean isShowToolBar() {
        return true;
    }

    @Override
    protected void initView() {

        getToolBar().setTitleText(getString(R.string.pay_success));

        String data = getIntent().getStringExtra(EXTRA_DATA);
        cResult = new Result(data);
        // Pay-for values not listed keep the default title and get no menu item.
        switch (cResult.getPayFor()) {
            case ORDER:
            case WALLET:
                setActionRightMenu(new AppToolBar.ActionMenuItem(MENU_ITEM_RECEIPT,
                        getString(R.string.receipt)
                        , ContextCompat.getColor(this, R.color.app_title_text_color)), this);
                break;
            case RECEIPT_DELIVERY_FEE:
                getToolBar().setTitleText(getString(R.string.receipt_detail));
                cBackTo = BACK_MY_RECEIPT;
                break;
        }

        switch (cResult.getPayWay()) {
            case wechat:
                cIWXAPI = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
                // Hands the intent's payment response to this handler, which ends in onResp.
                cIWXAPI.handleIntent(getIntent(), this);
                break;
            case wallet:
            case alipay:
                // A missing success extra reads as false, so a missing extra counts as a failed
                // payment.
                payResponse(getIntent().getBooleanExtra(EXTRA_SUCCESS, false),
                        getIntent().getStringExtra(EXTRA_DESCRIPTION));
                break;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (cIWXAPI != null) {
            cIWXAPI.handleIntent(intent, this);
        }
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {

        // Only pay responses are handled; any other response type does nothing.
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {

            //0表示成功，比如用户的操作成功结束等。
            //-1表示错误，比如签名验证错误、未安装微信、参数错误等。
            //-2表示用户取消，比如错误提示。
            switch (resp.errCode) {
                case 0:
                    // A null description means no message is shown, and the posted event carries
                    // an empty string. Cancel (-2) and unknown codes fail silently this way; only
                    // -1 shows a message.
                    payResponse(true, null);
                    break;
                case -1:
                    payResponse(false, getString(R.string.pay_cause_error));
                    break;
                case -2:
                    payResponse(false, null);
                    break;
                default:
                    payResponse(false, null);
                    break;
            }
        }
    }

    @Override
    public void onItemClick(AppToolBar.ActionMenuItem item) {

        switch (item.Id) {
            case MENU_ITEM_COMPLETE:
                goHome();
                break;
            case MENU_ITEM_RECEIPT:
                // Switches MainActivity to the user page first, then puts the receipt list on top
                // of it.
                MainActivity.gotoUserPage(this);
                goToMyReceipt();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        switch (cBackTo) {
            case BACK_HOME:
                goHome();
                break;
            case BACK_MY_RECEIPT:
                goToMyReceipt();
                break;
            // Any unknown back target falls back to home.
            default:
                goHome();
        }
    }

    private void goHome() {
        MainActivity.gotoHomePage(WXPayEntryActivity.this, false);
        finish();
    }

    private void goToMyReceipt() {
        Intent intent = new Intent(this, MyReceiptActivity.class);
        // CLEAR_TOP with SINGLE_TOP reuses an existing MyReceiptActivity in the task and clears
        // the activities above it, instead of stacking a second copy.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        finish();
    }

    /**
     * 静默更新用户个人数据
     */
    private void goToMemberCenter() {

        // The progress bar stays up until onNext or onError hides it.
        showLoadingProgressBar();
        UserApi.userCount().subscribe(new DefaultSubscriber() {
            @Override
            public void onNext(HttpEntity httpEntity) {

                hideLoadingProgressBar();
                // The local cache is refreshed only for status code 1; for other codes it is left
                // as is, but navigation still happens.
                if (httpEntity.getStatusCode() == 1) {
                    UserAsset userAsset = (UserAsset) httpEntity.getD();
                    //刷新本地缓存
                    UserCenterManager.updateBonusValue(userAsset.getBonusPoints());
                    UserCenterManager.updateCouponValue(userAsset.getCouponCount());
                    UserCenterManager.updateWalletValue(userAsset.getWalletMoney());
                    // The VIP expiry and total are cast to int, dropping any fractional part.
                    UserCenterManager.updateUserLevel(userAsset.getUserLevel(), (int) userAsset.getVipExpire(),
                            (int) userAsset.getVipDisTotal());
                }

                // onError does the same as this, so the member center opens even when the refresh
                // fails.
                realGotoMemberCenter();
                finish();
            }

            @Override
            public void onError(Throwable e) {

                hideLoadingProgressBar();
                realGotoMemberCenter();
                finish();
            }
        });
    }

    private void realGotoMemberCenter() {

        Intent intent = new Intent(this, MemberCenterActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    /**
     * 付款结果响应
     *
     * @param isSuccess   是否成功
     * @param description 描述
     */
    private void payResponse(boolean isSuccess, String description) {

        // These stay null unless the paid object is an order or a receipt; the final event then
        // carries 0 for that id.
        OrderPaid orderPaid = null;
        ReceiptPaid receiptPaid = null;

        if (isSuccess) {
            switch (cResult.getPayFor()) {
                case ORDER:
                    orderPaid = new OrderPaid(cResult.getData().toString());
                    // The status-change event is posted for the paid order id before the success
                    // fragment is shown.
                    EventBus.getDefault().post(new OrderStatusChangedMessage(orderPaid.getOrderId(), 0, (byte) 1));

                    SuccOrderFragment fragment = new SuccOrderFragment();
                    Bundle args = new Bundle();
                    args.putSerializable("extra_order_paid", orderPaid);
                    fragment.setArguments(args);
                    // The success screen is a fragment inside this activity, so the activity stays
                    // open for the user to read it.
                    getSupportFragmentManager().beginTransaction()
                            .add(R.id.fragment_container, fragment).commit();

                    MobclickAgent.onEvent(this, "open_pay_result");
                    break;
                case WALLET:
                    // Two events are posted: the recharge result and a wallet refresh.
                    EventBus.getDefault().post(new RechargeWalletMessage(true));
                    EventBus.getDefault().post(new WalletUpdateEventMessage());
                    SuccRechargeFragment rechargeFragment = new SuccRechargeFragment();
                    getSupportFragmentManager().beginTransaction()
                            .add(R.id.fragment_container, rechargeFragment).commit();
                    break;
                case RECEIPT_DELIVERY_FEE:
                    receiptPaid = new ReceiptPaid(cResult.getData().toString());
                    ReceiptDetailFragment receiptDetailFragment = new ReceiptDetailFragment();
                    Bundle bundle = new Bundle();
                    bundle.putLong(ReceiptDetailFragment.Companion.getEXTRA_RECEIPT_HISTORY_ID(),
                            receiptPaid.getInvoiceId());
                    receiptDetailFragment.setArguments(bundle);
                    getSupportFragmentManager().beginTransaction()
                            .add(R.id.fragment_container, receiptDetailFragment).commit();
                    break;
                case VIP:
                    //刷新用户数据后进入会员中心
                    MainActivity.gotoUserPage(this);
                    // The refresh is asynchronous, so the PayResultEventMessage at the end is
                    // posted before the member center opens.
                    goToMemberCenter();
                    break;
                case PARTNER:
                    //合伙人缴费成功
                    int level = cResult.getData().optInt("level", -1);
                    Intent intent = new Intent(this, LevelCenterActivity.class);
                    intent.putExtra("extra_charge_level", level);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);
                    // finish does not stop this method, so the income event and the final result
                    // event are still posted.
                    finish();
                    EventBus.getDefault().post(new IncomeMoneyChangedEventMessage());
                    break;
                case FUND:
                    //支持成功
                    try {
                        // getInt throws when "fund_id" is missing or not an int. The catch then
                        // leaves this screen open without navigating, and the result event is
                        // still posted.
                        int fundId = cResult.getData().getInt("fund_id");
                        Intent intent1 = new Intent(this, FundDetailActivity.class);
                        intent1.putExtra("fund_id", fundId);
                        intent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        startActivity(intent1);
                        finish();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                default:
                    // Unknown pay-for values are only logged; nothing is shown and the activity
                    // stays open.
                    L.e("未知的支付对象 payFor=%s", cResult.getPayFor().name());
            }
        } else {
            //支付失败
            switch (cResult.getPayFor()) {
                case ORDER:
                    // On failure the objects are built only to supply the ids in the final event.
                    orderPaid = new OrderPaid(cResult.getData().toString());
                    break;
                case RECEIPT_DELIVERY_FEE:
                    receiptPaid = new ReceiptPaid(cResult.getData().toString());
                    break;
                case FUND:
                    finish();
                default:
            }

            // The wechat cancel and unknown codes pass null, so they finish without a message.
            if (description != null) {
                showMessage(description);
            }
            // Every failure closes this screen, whatever the pay-for type.
            finish();
        }

        //通知success状态
        EventBus.getDefault().post(new PayResultEventMessage(
                isSuccess, description == null ? "" : description,
                cResult.getPayFor(),
                cResult.getPayWay(),
                orderPaid != null ? orderPaid.getOrderId() : 0,
                receiptPaid != null ? receiptPaid.getInvoiceId() : 0));
    }
}
