/*
 * Shows a partner's account screen with wallet balance, total brokerage and forecast brokerage, a
 * red status bar, and a menu that opens other screens. The presenter loads the figures and hands
 * them back through apply. It is started when the view is created and again whenever an
 * income-change event arrives on the default EventBus. The fragment is registered on that bus only
 * between onViewCreated and onDestroyView. A dot marking unread take-cash records is refreshed on
 * creation, when the fragment is unhidden, and on resume while it is visible.
 */
package com.lanterel.mishufresh.core.partnerplan

import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.lanterel.mishufresh.R
import com.lanterel.mishufresh.app.AppConfig
import com.lanterel.mishufresh.app.base.BaseFragment
import com.lanterel.mishufresh.core.WebActivity
import com.lanterel.mishufresh.core.partnerplan.distributeSale.interfaces.DistributeCenterContract
import com.lanterel.mishufresh.core.partnerplan.distributeSale.presenters.DistributeCenterPresenter
import com.lanterel.mishufresh.core.partnerplan.distributeSale.ui.activities.CommissionRiverActivity
import com.lanterel.mishufresh.core.partnerplan.distributeSale.ui.activities.LevelCenterActivity
import com.lanterel.mishufresh.core.partnerplan.distributeSale.ui.activities.MyCustomersActivity
import com.lanterel.mishufresh.core.partnerplan.distributeSale.ui.activities.OrderRecordActivity
import com.lanterel.mishufresh.core.partnerplan.distributeSale.ui.activities.TakeCashActivity
import com.lanterel.mishufresh.core.partnerplan.distributeSale.ui.activities.TakeCashRecordActivity
import com.lanterel.mishufresh.core.partnerplan.shopFund.ui.activities.OrderListActivity
import com.lanterel.mishufresh.core.setting.AgreementActivity
import com.lanterel.mishufresh.entity.event.IncomeMoneyChangedEventMessage
import com.lanterel.mishufresh.entity.http.DistributeInfo
import com.lanterel.mishufresh.manager.UserCenterManager
import com.lanterel.mishufresh.utils.AppUtils
import com.lanterel.mishufresh.utils.FlymeUtils
import com.lanterel.mishufresh.utils.MIUIUtils

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class MyFragment : BaseFragment(), View.OnClickListener, DistributeCenterContract.View {
    /**
     * These lookups are lazy and use view!!, so each must first be read after onCreateView has
     * returned a view; reading one earlier throws.
     */
    private val mAmountView by lazy {
        view!!.findViewById<TextView>(R.id.text_amount)
    }
    private val mBrokerageTotalView by lazy {
        view!!.findViewById<TextView>(R.id.text_brokerage_total)
    }
    private val mBrokerageForecastView by lazy {
        view!!.findViewById<TextView>(R.id.text_brokerage_forecast)
    }
    private val mStatusBarBgView by lazy {
        view!!.findViewById<View>(R.id.status_bar_bg)
    }
    private val mTakeCashPointView: View by lazy {
        view!!.findViewById<ImageView>(R.id.iv_take_cash_point)
    }

    /**
     * The presenter keeps this fragment as its view and answers start by calling apply with the
     * loaded DistributeInfo.
     */
    private val presenter = DistributeCenterPresenter(this)

    /**
     * Any income change reloads all three amounts by restarting the presenter rather than patching
     * a single field.
     */
    @Subscribe
    fun onIncomeChangedEvent(message: IncomeMoneyChangedEventMessage){
        presenter.start()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The spacer's height is set to the system status bar height so that it can paint a status
        // bar background on API 19–20 (see changeStatusBarColor).
        mStatusBarBgView.layoutParams.height = AppUtils.getStatusBarHeight(activity!!)
        changeStatusBarColor()
        getView()!!.findViewById<LinearLayout>(R.id.menu_level_center).registerClickListener()
        getView()!!.findViewById<LinearLayout>(R.id.menu_my_customer).registerClickListener()
        getView()!!.findViewById<LinearLayout>(R.id.menu_fund).registerClickListener()
        getView()!!.findViewById<LinearLayout>(R.id.menu_order_record).registerClickListener()
        getView()!!.findViewById<LinearLayout>(R.id.menu_withdraw_record).registerClickListener()
        getView()!!.findViewById<LinearLayout>(R.id.menu_income_pay_list).registerClickListener()
        getView()!!.findViewById<LinearLayout>(R.id.menu_play_with_partner).registerClickListener()
        getView()!!.findViewById<LinearLayout>(R.id.menu_regular_problems).registerClickListener()
        getView()!!.findViewById<TextView>(R.id.text_withdraw).registerClickListener()
        getView()!!.findViewById<ImageView>(R.id.img_but_back).setOnClickListener {
            getActivity()?.finish()
        }
        // Registering here and unregistering in onDestroyView gives one bus registration per view
        // lifetime, so events never reach a fragment whose views are gone.
        EventBus.getDefault().register(this)
        // The dot is shown only while UserCenterManager reports take-cash records that have not
        // been read.
        mTakeCashPointView.visibility = if(UserCenterManager.checkTakeCashHasNoRead()) View.VISIBLE else View.GONE
        presenter.start()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_partner_my, container, false)
    }

    override fun onDestroyView() {
        EventBus.getDefault().unregister(this)
        super.onDestroyView()
    }

    /**
     * The window belongs to the activity and is shared, so the status bar colour and the dot are
     * applied again each time this fragment is shown.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            changeStatusBarColor()
            mTakeCashPointView.visibility = if(UserCenterManager.checkTakeCashHasNoRead()) View.VISIBLE else View.GONE
        }
    }

    override fun onResume() {
        super.onResume()
        // isVisible is false while the fragment is hidden; in that case the refresh is left to
        // onHiddenChanged.
        if(isVisible){
            mTakeCashPointView.visibility = if(UserCenterManager.checkTakeCashHasNoRead()) View.VISIBLE else View.GONE
        }
    }

    /**
     * Routes every view it is called on to onClick, where the view id picks the target screen.
     */
    private fun View.registerClickListener() {
        this.setOnClickListener(this@MyFragment)
    }

    /**
     * API 19–20 cannot colour the status bar directly, so the spacer view is painted red instead.
     * From API 21 the spacer is hidden and the window's statusBarColor is set. Below API 19
     * neither branch runs, and only the two vendor calls apply.
     */
    private fun changeStatusBarColor() {
        val statusBarBgColor = Color.parseColor("#FF4E34")
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            mStatusBarBgView.visibility = View.VISIBLE
            mStatusBarBgView.setBackgroundColor(statusBarBgColor)
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mStatusBarBgView.visibility = View.GONE
            val window = activity!!.window
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = statusBarBgColor
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // AND-ing with the inverse clears only the light-status-bar bit, so the icons draw
                // light on the red background and the other visibility flags are kept.
                window.decorView.systemUiVisibility = window.decorView.systemUiVisibility.and(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv())
            }
        }

        //小米MIUI系统
        MIUIUtils.setStatusBarLightMode(activity!!.window, false)
        //魅族FlymeUI系统
        FlymeUtils.setStatusBarDarkIcon(activity, false)
    }

    /**
     * Each amount is passed through AppUtils.fPriceN before it is shown.
     */
    override fun apply(info: DistributeInfo) {
        mAmountView.text = AppUtils.fPriceN(info.wallet)
        mBrokerageTotalView.text = AppUtils.fPriceN(info.mlm_total)
        mBrokerageForecastView.text = AppUtils.fPriceN(info.virtual_money)
    }

    /**
     * Any id not listed does nothing. The back image is not routed here because it has its own
     * listener.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.text_withdraw ->{
                startActivity(Intent(context, TakeCashActivity::class.java))
            }
            R.id.menu_level_center -> {
                startActivity(Intent(context, LevelCenterActivity::class.java))
            }
            R.id.menu_income_pay_list -> {
                startActivity(Intent(context, CommissionRiverActivity::class.java))
            }
            R.id.menu_fund -> {
                startActivity(Intent(context, OrderListActivity::class.java))
            }
            R.id.menu_withdraw_record -> {
                startActivity(Intent(context, TakeCashRecordActivity::class.java))
                // Storing a read time here marks the records as read. The dot is not hidden right
                // away; it is hidden by the onResume check when the user comes back from the
                // record screen. The 1000L operand makes the product use Long arithmetic.
                UserCenterManager.updateTakeCashReadTime(AppConfig.getServerTime() * 1000L)
            }
            R.id.menu_order_record -> {
                startActivity(Intent(context, OrderRecordActivity::class.java))
            }
            R.id.menu_my_customer -> {
                startActivity(Intent(context, MyCustomersActivity::class.java))
            }
            R.id.menu_play_with_partner -> {
                val intent = Intent(context, WebActivity::class.java)
                // WebActivity receives the page to load as the intent's data URI.
                intent.data = Uri.parse("http://m.shop.example/html/rules/playpartner.html")
                startActivity(intent)
            }
            R.id.menu_regular_problems -> {
                // The title and URL go to AgreementActivity as one Source object under the
                // "extra_load_source" key.
                startActivity(Intent(context, AgreementActivity::class.java).putExtra("extra_load_source",
                        AgreementActivity.Source(2, "常见问题", "http://m.shop.example/html/mlm/faq.html")))
            }
        }
    }
}
