/*
 * Lets the user pick a recharge amount and a payment channel, then hands both to the presenter. In
 * initView the options from AppConfig.getWalletChargeOptions are copied into ChargeValue objects
 * and shown in a grid through RechargeOptionsAdapter, which also stores the selected index. The
 * radio group holds the channel. The alipay and wechat buttons only check the matching radio
 * button, and the pay button reads both selections. The activity is registered on the default
 * EventBus and closes itself when a successful RechargeWalletMessage arrives.
 */
package com.lanterel.mishufresh.core.wallet;

import android.app.Activity;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.lanterel.mishufresh.R;
import com.lanterel.mishufresh.app.AppConfig;
import com.lanterel.mishufresh.app.base.BaseActivity;
import com.lanterel.mishufresh.core.wallet.contacts.RechargeContact;
import com.lanterel.mishufresh.core.wallet.presenters.RechargePresenter;
import com.lanterel.mishufresh.entity.event.RechargeWalletMessage;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class RechargeActivity extends BaseActivity
        implements RechargeContact, RechargeContact.View, AdapterView.OnItemClickListener,
        android.view.View.OnClickListener
{
    private RechargeContact.Presenter cPresenter;

    private RadioGroup  cRadioGroup;
    private RadioButton cRadioAlipay;
    private RadioButton cRadioWechat;

    private List<ChargeValue>    cChargeValues;
    private GridView             cGridView;
    private RechargeOptionsAdapter cOptionsAdapter;

    @Override
    protected int getLayoutId()
    {
        return R.layout.activity_recharge;
    }

    @Override
    protected boolean isShowToolBar()
    {
        return true;
    }

    @Override
    protected void initView()
    {
        getToolBar().setTitleText(getString(R.string.recharge_wallet));

        cRadioGroup = findViewById(R.id.radio_group);
        cRadioAlipay = findViewById(R.id.radio_alipay);
        cRadioWechat = findViewById(R.id.radio_wechat);

        findViewById(R.id.btn_alipay).setOnClickListener(this);
        findViewById(R.id.btn_wechat).setOnClickListener(this);
        findViewById(R.id.btn_pay).setOnClickListener(this);

        //充值类型设置
        cChargeValues = new ArrayList<>();
        // A null options list leaves cChargeValues empty rather than failing, so the grid simply
        // shows no cells.
        List<AppConfig.AddMoney> options = AppConfig.getWalletChargeOptions();
        if (options != null) {
            int count = options.size();
            for (int i=0; i<count; i++) {
                AppConfig.AddMoney addMoney = options.get(i);
                cChargeValues.add(new ChargeValue(addMoney.price, addMoney.tip));
            }
        }
        cGridView = findViewById(R.id.grid_money_to_recharge);
        cOptionsAdapter = new RechargeOptionsAdapter(this, cChargeValues);
        // Preselects the first option so pay works without a tap. With no options the adapter
        // starts at NO_SELECTED, which pay rejects before it calls getItem.
        cOptionsAdapter.select(cChargeValues.isEmpty() ? RechargeOptionsAdapter.NO_SELECTED : 0);
        cGridView.setOnItemClickListener(this);
        cGridView.setAdapter(cOptionsAdapter);

        // The view is set before onStart, so anything onStart triggers already has this activity
        // to report to.
        cPresenter = new RechargePresenter();
        cPresenter.setView(this);
        cPresenter.onStart();
        // Alipay is checked by default, so pay finds a channel even if the user never touches the
        // radio buttons.
        cRadioGroup.check(R.id.radio_alipay);
        // Registration here is paired with the unregister in onDestroy, so events reach this
        // activity only while it exists.
        EventBus.getDefault().register(this);
    }

    /**
     * Delivered on the main thread, so finish is called safely from here. A failed recharge leaves
     * the screen open for another attempt.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RechargeWalletMessage msg) {
        if (msg.isSuccess()) {
            finish();
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Forwards every resume to the presenter, not just the first one after initView.
        cPresenter.onResume();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void selectAlipay()
    {
        cRadioGroup.check(cRadioAlipay.getId());
    }

    private void selectWechat()
    {
        cRadioGroup.check(cRadioWechat.getId());
    }

    private void pay()
    {
        // Guards the empty-grid case, where the selection stays at NO_SELECTED and getItem(-1)
        // would throw.
        if (cOptionsAdapter.getSelected() == RechargeOptionsAdapter.NO_SELECTED) {
            showMessage("请选择一项");
            return;
        }

        // The selected index points into the same list the adapter was built on, so the cast back
        // to ChargeValue holds.
        ChargeValue chargeValue = (ChargeValue) cOptionsAdapter.getItem(cOptionsAdapter.getSelected());
        int money = chargeValue.getValue();
        // Radio ids map to the channel codes sent to the presenter: 1 for alipay and 2 for wechat.
        // If neither is checked, nothing is sent.
        switch (cRadioGroup.getCheckedRadioButtonId())
        {
            case R.id.radio_alipay:
                cPresenter.pay(1, money);
                break;
            case R.id.radio_wechat:
                cPresenter.pay(2, money);
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, android.view.View view, int position, long id)
    {
        // select only stores the index. notifyDataSetChanged reruns getView, so the old cell loses
        // its selected look and the tapped one gains it.
        cOptionsAdapter.select(position);
        cOptionsAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(android.view.View view)
    {
        switch (view.getId())
        {
            case R.id.btn_alipay:
                selectAlipay();
                break;
            case R.id.btn_wechat:
                selectWechat();
                break;
            case R.id.btn_pay:
                pay();
                break;
        }
    }

    @Override
    public Activity getActivity()
    {
        return this;
    }
}
