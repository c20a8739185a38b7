/*
 * Shows the payment page for an order passed in as an OrderPaid extra. The user can pay with the
 * wallet, Alipay or WeChat, either alone or with the wallet plus one of the other two. initView
 * fills in the goods summary, works out the amount still owed and picks the default way. It then
 * hands the order to the presenter, which later reports the wallet balance through setWalletMoney.
 * The wallet checkbox, the radio group and the remaining-amount labels are kept consistent with
 * cPayMoney and that balance, and pay encodes the chosen ways into one number before asking for
 * the wallet password when the wallet is used.
 */
package com.lanterel.mishufresh.core.orders;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.lanterel.mishufresh.R;
import com.lanterel.mishufresh.app.base.BaseActivity;
import com.lanterel.mishufresh.app.glide.GlideApp;
import com.lanterel.mishufresh.core.orders.contacts.PayOrderContact;
import com.lanterel.mishufresh.core.orders.presenters.PayOrderPresenter;
import com.lanterel.mishufresh.core.payment.OrderPaid;
import com.lanterel.mishufresh.core.wallet.security.SetPssActivity;
import com.lanterel.mishufresh.entity.event.OrderStatusChangedMessage;
import com.lanterel.mishufresh.utils.AppUtils;
import com.lanterel.mishufresh.utils.ToastUtils;
import com.lanterel.mishufresh.widget.dialog.ContextAlertDialog;
import com.lanterel.mishufresh.widget.dialog.InputPssDialog;

import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PayOrderActivity extends BaseActivity implements PayOrderContact.View {

    /**
     * The caller must put a Serializable OrderPaid under this key, because initView reads its
     * fields without a null check.
     */
    public static final String EXTRA_GOODS_INFO = "extra_goods_info";

    private TextView cTextOrderNumber;
    private ImageView cImgG1;
    private ImageView cImgG2;
    private ImageView cImgG3;
    private TextView cTextPrice;
    private TextView cTextCount;
    private TextView cTextWalletMoney;
    private RadioGroup cRadioGroup;
    private RadioButton cRadioWallet;
    private RadioButton cRadioAlipay;
    private RadioButton cRadioWechat;
    private TextView cTextMoney1;
    private TextView cTextMoney2;

    private AlertDialog cBackDialog;
    /**
     * Amount still owed, in the same units as the OrderPaid prices: the total from setGoodsInfo
     * minus what the wallet already paid, clamped at zero.
     */
    private int cPayMoney;

    private PayOrderContact.Presenter cPresenter;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_pay_order;
    }

    @Override
    protected boolean isShowToolBar() {
        return true;
    }

    @Override
    protected void initView() {
        getToolBar().setTitleText(getString(R.string.page_of_paying));
        findViewById(R.id.btn_confirm_paid).setOnClickListener(view -> pay());
        findViewById(R.id.menu_my_wallet).setOnClickListener(view -> selectWallet());
        findViewById(R.id.layout_pay_alipay).setOnClickListener(view -> selectAlipay());
        findViewById(R.id.layout_pay_wechat).setOnClickListener(view -> selectWechat());

        cTextOrderNumber = findViewById(R.id.text_order_number);
        cImgG1 = findViewById(R.id.img_goods_1);
        cImgG2 = findViewById(R.id.img_goods_2);
        cImgG3 = findViewById(R.id.img_goods_3);
        cTextPrice = findViewById(R.id.text_price);
        cTextCount = findViewById(R.id.text_goods_count);

        cTextWalletMoney = findViewById(R.id.text_wallet_money);
        cRadioGroup = findViewById(R.id.radio_group);
        cRadioWallet = findViewById(R.id.radio_wallet);
        cRadioAlipay = findViewById(R.id.radio_alipay);
        cRadioWechat = findViewById(R.id.radio_wechat);

        cRadioWallet.setChecked(false);
        cRadioAlipay.setChecked(false);
        cRadioWechat.setChecked(false);

        cTextMoney1 = findViewById(R.id.text_money_1);
        cTextMoney2 = findViewById(R.id.text_money_2);

        cTextMoney1.setVisibility(View.GONE);
        cTextMoney2.setVisibility(View.GONE);

        cRadioWallet.setOnCheckedChangeListener(cOnCheckedChangeListener);
        cRadioAlipay.setOnCheckedChangeListener(cOnCheckedChangeListener);
        cRadioWechat.setOnCheckedChangeListener(cOnCheckedChangeListener);

        // An intent without this extra makes the next two calls throw.
        OrderPaid paid = (OrderPaid) getIntent().getSerializableExtra(EXTRA_GOODS_INFO);

        setGoodsInfo(paid);
        // Must follow setGoodsInfo, which sets the cPayMoney reduced here; a total of 5000 with
        // 2000 already paid from the wallet leaves 3000.
        subtractPayMoney(paid.getWalletPaid());

        // This runs before cPresenter is assigned. It only works because the wallet box was just
        // unchecked, so the && in selectWechat stops before it reaches cPresenter.
        selectDefWay();

        // The negative button only dismisses the dialog, so the user stays on the page.
        cBackDialog = new AlertDialog.Builder(this)
            .setTitle(R.string.leave_payment_title)
            .setMessage(R.string.leave_payment_description)
            .setNegativeButton(R.string.continue_to_pay, (dialogInterface, i) -> {})
            .setPositiveButton(R.string.confirm_leave, (dialogInterface, i) -> backToList())
            .create();

        cPresenter = new PayOrderPresenter();
        cPresenter.setView(this);
        // The presenter loads the wallet data and reports the balance back through setWalletMoney.
        cPresenter.onStart(paid);

        // Registered last and unregistered in onDestroy, so status events reach only a fully built
        // page.
        EventBus.getDefault().register(this);
    }

    // 默认支付方式: 1 支付宝, 2 微信
    private final int cDefWay = 2;

    private void selectDefWay() {
        // With cDefWay set to 2, the WeChat radio is checked, and the listener then makes its
        // amount label visible; any other value selects nothing.
        switch (cDefWay) {
            case 1:
                selectAlipay();
                break;
            case 2:
                selectWechat();
                break;
            default:
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        cPresenter.onResume();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void OnOrderStatusChanged(OrderStatusChangedMessage message) {
        // Only a change from status 0 to status 1 closes the page; every other change is ignored.
        if (message.getPrevStatus() == 0
            && message.getStatus() == 1) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    // 十位: 钱包, 个位: 1 支付宝, 2 微信
    private int getPayWay() {
        // Wallet plus WeChat gives 10 + 2 = 12, Alipay alone gives 1, and nothing selected gives
        // 0.
        int res = 0;
        if (cRadioWallet.isChecked()) {
            res += 10;
        }
        switch (cRadioGroup.getCheckedRadioButtonId()) {
            case R.id.radio_alipay:
                res += 1;
                break;
            case R.id.radio_wechat:
                res += 2;
                break;
            default:
        }
        return res;
    }

    private void payWithPss(InputPssDialog inputPssDialog, int payWay, String pss) {
        inputPssDialog.dismiss();
        // Passes the whole wallet balance, not the possibly smaller amount the dialog displayed.
        cPresenter.pay(payWay, cPresenter.getWalletMoney(), pss);
    }

    // 支付之前检查支付方式和钱包密码
    private void pay() {
        int payWay = getPayWay();

        if (payWay == 0) {
            ToastUtils.showShortToast("未选择任何支付方式");
            return;
        }

        // Extracts the tens digit: 12 / 10 = 1 and 1 % 10 = 1 means the wallet is used, while 2 /
        // 10 = 0 means it is not.
        boolean isPayWithWallet = payWay / 10 % 10 == 1;

        if (isPayWithWallet) {
            if (cPresenter.isSetPss()) {
                final InputPssDialog inputPssDialog = new InputPssDialog(getActivity());
                int walletMoney = cPresenter.getWalletMoney();
                // The dialog shows the smaller of the balance and the amount owed: a balance of
                // 3000 against 5000 owed shows 3000, and a balance of 8000 shows 5000.
                if (walletMoney <= cPayMoney) {
                    inputPssDialog.setPriceToPay(cPresenter.getWalletMoney());
                } else {
                    inputPssDialog.setPriceToPay(cPayMoney);
                }
                inputPssDialog.setOnFinishInputListener(pss -> payWithPss(inputPssDialog, payWay, pss));
                inputPssDialog.show();
            } else {
                ContextAlertDialog alertDialog = new ContextAlertDialog();
                alertDialog.setDialogContent("您还没有设置钱包密码？");
                // Declining to set a password still pays with the full wallet balance, with a null
                // password.
                alertDialog.setNegativeButton("下次再说",
                    (dialog, which) -> payNoPss(payWay, cPresenter.getWalletMoney()));
                alertDialog.setPositiveButton("前往设置", (dialog, which) -> goToSetPss());
                alertDialog.show(getActivity());
            }
        } else {
            // When the wallet is not used, the wallet part of the payment is 0.
            payNoPss(payWay, 0);
        }
    }

    private void payNoPss(int payWay, int walletPayMoney) {
        cPresenter.pay(payWay, walletPayMoney, null);
    }

    private void goToSetPss() {
        Intent intent = new Intent(getActivity(), SetPssActivity.class);
        intent.setAction("action_set_pss");
        startActivity(intent);
    }

    /**
     * The wallet box works beside the radio group. When the balance covers cPayMoney, the wallet
     * is the only way selected; otherwise it is combined with one third-party way.
     */
    private void selectWallet() {
        boolean preChecked = cRadioWallet.isChecked();

        // With no balance loaded, or a balance of zero or less, the wallet cannot be chosen, so a
        // tap can only uncheck it.
        if (!cPresenter.isWalletMoneyLoaded() || cPresenter.getWalletMoney() <= 0) {
            if (preChecked) {
                cRadioWallet.setChecked(false);
            }
        } else if (preChecked) {
            // If the wallet is already checked and covers the amount, a tap keeps it and drops any
            // third-party choice. If it does not cover the amount, the tap unchecks it.
            if (cPresenter.getWalletMoney() >= cPayMoney) {
                if (cRadioGroup.getCheckedRadioButtonId() != -1) {
                    cRadioGroup.clearCheck();
                }
            } else {
                cRadioWallet.setChecked(false);
            }
        } else {
            // Checking the wallet when its balance covers the whole amount clears Alipay and
            // WeChat.
            cRadioWallet.setChecked(true);
            if (cPresenter.getWalletMoney() >= cPayMoney) {
                cRadioGroup.clearCheck();
            }
        }
    }

    private void selectAlipay() {
        // A wallet that covers the full amount is unchecked, so it is never chosen together with a
        // third-party way. A partial wallet stays checked alongside Alipay.
        if (cRadioWallet.isChecked() && cPresenter.getWalletMoney() >= cPayMoney) {
            cRadioWallet.setChecked(false);
        }
        cRadioGroup.check(cRadioAlipay.getId());
    }

    private void selectWechat() {
        // The same rule as selectAlipay applies, here for WeChat.
        if (cRadioWallet.isChecked() && cPresenter.getWalletMoney() >= cPayMoney) {
            cRadioWallet.setChecked(false);
        }
        cRadioGroup.check(cRadioWechat.getId());
    }

    @Override
    public void setWalletMoney(int money) {
        // Presenter callback with the loaded balance.
        cTextWalletMoney.setText(
            AppUtils.makeGoodsPriceSpannableString(AppUtils.fPriceYN(money), 15));
        // For example, with 5000 owed and a checked wallet holding 2000, the labels show 3000. A
        // balance of zero or less shows the full amount and unchecks the wallet.
        if (money > 0) {
            if (cRadioWallet.isChecked()) {
                setRemainPriceText(cPayMoney - money);
            } else {
                setRemainPriceText(cPayMoney);
            }
        } else {
            setRemainPriceText(cPayMoney);
            if (cRadioWallet.isChecked()) {
                cRadioWallet.setChecked(false);
            }
        }
    }

    private void loadImage(ImageView imageView, String url) {
        GlideApp.with(this).load(url).into(imageView);
    }

    /**
     * Shared by the three buttons, so each branch tells them apart by identity.
     */
    private CompoundButton.OnCheckedChangeListener cOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
            if (compoundButton == cRadioAlipay) {
                // Each third-party way shows its amount label only while checked.
                cTextMoney1.setVisibility(checked ? View.VISIBLE : View.GONE);
            } else if (compoundButton == cRadioWechat) {
                cTextMoney2.setVisibility(checked ? View.VISIBLE : View.GONE);
            } else if (compoundButton == cRadioWallet) {
                if (checked) {
                    // When the balance covers the amount, the remainder is zero or negative, and
                    // setRemainPriceText blanks the labels.
                    setRemainPriceText(cPayMoney - cPresenter.getWalletMoney());
                } else {
                    setRemainPriceText(cPayMoney);
                }
            }
        }
    };

    /**
     * A value of zero or less means the wallet covers everything, so both labels are blanked.
     * Otherwise both labels get the same formatted amount.
     */
    private void setRemainPriceText(int absRemain) {
        if (absRemain > 0) {
            cTextMoney1.setText(
                AppUtils.makeGoodsPriceSpannableString(AppUtils.fPriceYN(absRemain), 15));
            cTextMoney2.setText(cTextMoney1.getText());
        } else {
            cTextMoney1.setText("");
            cTextMoney2.setText("");
        }
    }

    @Override
    public void setGoodsInfo(OrderPaid paid) {
        // This must run before subtractPayMoney, which reduces this value.
        cPayMoney = paid.getTotalPrice();

        cTextOrderNumber.setText(String.format("订单编号:%s", paid.getOrderNumber()));
        cTextPrice.setText(AppUtils
            .makeGoodsPriceSpannableString(AppUtils.fPriceYN(paid.getTotalPrice()), 15));
        cTextCount.setText(String.format(Locale.CHINESE, "共计%d件商品", paid.getTotalCount()));

        // A null picture array counts as zero pictures, and only the first three pictures are
        // shown.
        int goodsCount = paid.getGoodsPics() == null ? 0 : paid.getGoodsPics().length;

        if (goodsCount > 0) {
            loadImage(cImgG1, paid.getGoodsPics()[0]);
        }
        if (goodsCount > 1) {
            loadImage(cImgG2, paid.getGoodsPics()[1]);
        }
        if (goodsCount > 2) {
            loadImage(cImgG3, paid.getGoodsPics()[2]);
        }
    }

    @Override
    public void subtractPayMoney(int paidMoney) {
        // Clamps at zero: 5000 owed minus a payment of 6000 leaves 0, not -1000.
        if (cPayMoney > paidMoney) {
            cPayMoney -= paidMoney;
        } else {
            cPayMoney = 0;
        }
    }

    @Override
    public void onBackPressed() {
        cBackDialog.show();
    }

    private void backToList() {
        Intent intent = new Intent(getActivity(), OrderListActivity.class);
        // CLEAR_TOP with SINGLE_TOP reuses an existing OrderListActivity in the task and removes
        // the activities above it; the extras then arrive through onNewIntent.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("ORDER_TYPE", "pay");
        intent.putExtra("extra_back_to_user_page", true);
        startActivity(intent);
        finish();
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    private String TAG = "Carter";

}
