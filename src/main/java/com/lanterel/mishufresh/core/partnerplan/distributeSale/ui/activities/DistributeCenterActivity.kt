/*
 * Runs the distribution center screen, which shows wallet and commission totals and opens the
 * related screens. initView wires the clicks and calls presenter.start(). The presenter reports
 * back through apply, which fills the three amount views. An EventBus subscription calls start()
 * again whenever an income-change message arrives, so registration in onCreate must be paired with
 * the unregister in onDestroy.
 */
package com.lanterel.mishufresh.core.partnerplan.distributeSale.ui.activities

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.annotation.IdRes
import android.view.View
import android.widget.TextView

import com.lanterel.mishufresh.R
import com.lanterel.mishufresh.app.base.BaseActivity
import com.lanterel.mishufresh.core.WebActivity
import com.lanterel.mishufresh.core.partnerplan.distributeSale.interfaces.DistributeCenterContract
import com.lanterel.mishufresh.core.partnerplan.distributeSale.presenters.DistributeCenterPresenter
import com.lanterel.mishufresh.core.setting.AgreementActivity
import com.lanterel.mishufresh.entity.event.IncomeMoneyChangedEventMessage
import com.lanterel.mishufresh.entity.http.DistributeInfo
import com.lanterel.mishufresh.utils.AppUtils

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

/**
 * 管销中心
 *
 */

class DistributeCenterActivity : BaseActivity(), View.OnClickListener, DistributeCenterContract.View {
    /**
     * Resolved lazily on first read rather than at construction, when the activity has no views
     * yet to search.
     */
    private val textAmount by lazy {
        findViewById<TextView>(R.id.text_amount)
    }
    private val textBrokerageTotal by lazy {
        findViewById<TextView>(R.id.text_brokerage_total)
    }
    private val textBrokerageForecast by lazy {
        findViewById<TextView>(R.id.text_brokerage_forecast)
    }

    /**
     * Built with this activity as its view, so loaded data comes back through apply.
     */
    private val presenter: DistributeCenterContract.Presenter= DistributeCenterPresenter(this)

    override fun getLayoutId(): Int {
        return R.layout.activity_distribute_center
    }

    override fun isShowToolBar(): Boolean {
        return false
    }

    /**
     * Sends taps on the view with this id to onClick, which dispatches on the view id.
     */
    private fun registerClickListener(@IdRes idResource: Int) {
        findViewById<View>(idResource).setOnClickListener(this)
    }

    /**
     * 账户余额变更
     */
    @Subscribe
    fun onIncomeChangedEvent(message: IncomeMoneyChangedEventMessage) {
        // Reloads the figures so the shown balance follows the change.
        presenter.start()
    }

    override fun initView() {
        // The back button closes the screen directly instead of going through onClick.
        findViewById<View>(R.id.image_back).setOnClickListener { finish() }
        registerClickListener(R.id.layout_level)
        registerClickListener(R.id.layout_my_customers)
        registerClickListener(R.id.layout_order_distribute)
        registerClickListener(R.id.text_take_cash_history)
        registerClickListener(R.id.layout_brokerage_history)
        registerClickListener(R.id.layout_commission_play)
        registerClickListener(R.id.layout_common_question)
        registerClickListener(R.id.layout_take_cash)

        // First load of the figures once every listener is attached.
        presenter.start()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registers only after super.onCreate, so onIncomeChangedEvent can receive messages;
        // onDestroy removes this registration so the bus stops calling a finished activity.
        EventBus.getDefault().register(this)
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    override fun onClick(v: View) {
        // Ids not listed here fall through the when and do nothing.
        when (v.id) {
        //等级
            R.id.layout_level -> startActivity(Intent(this, LevelCenterActivity::class.java))
        //我的客户
            R.id.layout_my_customers -> startActivity(Intent(this, MyCustomersActivity::class.java))
        //分销订单
            R.id.layout_order_distribute -> startActivity(Intent(this, OrderRecordActivity::class.java))
        //佣金流水
            R.id.layout_brokerage_history -> startActivity(Intent(this, CommissionRiverActivity::class.java))
        //提现
            R.id.layout_take_cash -> startActivity(Intent(this, TakeCashActivity::class.java))
        //提现记录
            R.id.text_take_cash_history -> startActivity(Intent(this, TakeCashRecordActivity::class.java))
        //佣金玩法
            R.id.layout_commission_play -> {
                // WebActivity receives the page to load as the intent data URI, not as an extra.
                val intent = Intent(this, WebActivity::class.java)
                intent.data = Uri.parse("http://m.shop.example/html/rules/playpartner.html")
                startActivity(intent)
            }
        //常见问题
            R.id.layout_common_question -> startActivity(Intent(this, AgreementActivity::class.java)
                    .putExtra("extra_load_source",
                            AgreementActivity.Source(2, "常见问题", "http://m.shop.example/html/mlm/faq.html")))
        }
    }

    override fun apply(info: DistributeInfo) {
        // All three amounts pass through AppUtils.fPriceN before display.
        textAmount.text = AppUtils.fPriceN(info.wallet)
        textBrokerageTotal.text = AppUtils.fPriceN(info.mlm_total)//累计获得佣金
        textBrokerageForecast.text = AppUtils.fPriceN(info.virtual_money)//预计佣金
    }
}
