/*
 * Shows a membership upgrade screen. It reads the user's level info and the list of level options
 * from the launching intent, passes them to ChargeMemberPresenter, and then renders whatever the
 * presenter calls back through the ChargeMemberContract.View methods. inflateLevelOptions builds
 * one tappable row per option, records each row's position against its level in chargeOptionsMap
 * and preselects the first row that is on sale. The selected row is stored only as the isSelected
 * flag on the row views, so selectPartnerOption and pay both find it by scanning the children. pay
 * turns the checked radio button into a numeric pay type and sends it to the presenter with the
 * selected level.
 */
package com.lanterel.mishufresh.core.partnerplan.distributeSale.ui.activities

import android.app.Activity
import android.util.SparseIntArray
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.TextView

import com.lanterel.mishufresh.R
import com.lanterel.mishufresh.app.base.BaseActivity
import com.lanterel.mishufresh.app.glide.GlideApp
import com.lanterel.mishufresh.core.partnerplan.distributeSale.interfaces.ChargeMemberContract
import com.lanterel.mishufresh.core.partnerplan.distributeSale.presenters.ChargeMemberPresenter
import com.lanterel.mishufresh.entity.http.MLUpgradeInfo
import com.lanterel.mishufresh.entity.http.MLUpgradeOption
import com.lanterel.mishufresh.utils.AppUtils
import com.lanterel.mishufresh.widget.RoundImageView

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class ChargeMemberActivity : BaseActivity(), ChargeMemberContract.View {

    companion object {
        const val EXTRA_LEVEL_OPTIONS = "extra_level_options"
        const val EXTRA_USER_LEVEL_INFO = "extra_user_level_info"
    }

    private lateinit var imgHead: ImageView
    private lateinit var textNickname: TextView
    private lateinit var textPeriodOfValidity1: TextView
    private lateinit var textPeriodOfValidity2: TextView
    private lateinit var textRemind: TextView
    private lateinit var radioGroupPay: RadioGroup
    private lateinit var payOptionAlipay: RelativeLayout
    private lateinit var payOptionWechat: RelativeLayout
    private lateinit var priceLabelAlipay: TextView
    private lateinit var priceLabelWechat: TextView
    private lateinit var radioAlipay: RadioButton
    private lateinit var radioWechat: RadioButton
    private lateinit var bottleChargeOptions: LinearLayout
    private lateinit var bottleChargeComponents: LinearLayout

    /**
     * Maps a row's position in bottleChargeOptions to that option's level. It is rebuilt on each
     * inflateLevelOptions call, and a missing key reads as 0.
     */
    private val chargeOptionsMap = SparseIntArray(5) // 存<Idx -> MLOptionLevel>
    private val presenter: ChargeMemberContract.Presenter = ChargeMemberPresenter(this)
    /**
     * Formats the timestamps passed to makeDateRange as year.month.day, with a two-digit month and
     * day.
     */
    private val dateFormat = SimpleDateFormat("yyyy.MM.dd", Locale.CHINA)

    override fun displayHeadImage(url: String) {
        GlideApp.with(this)
                .load(url)
                .placeholder(R.drawable.ic_head_unknown)
                .into(imgHead)
    }

    override fun displayNickname(name: String) {
        textNickname.text = name
    }

    override fun displayPeriodGot(period: String) {
        textPeriodOfValidity1.text = period
    }

    override fun displayPeriodGet(period: String) {
        textPeriodOfValidity2.text = period
    }

    override fun displayRemind(remind: String?) {
        // Null hides the reminder view entirely rather than showing an empty line.
        if (remind == null) {
            textRemind.text = null
            textRemind.visibility = View.GONE
        } else {
            textRemind.visibility = View.VISIBLE
            textRemind.text = remind
        }
    }

    override fun displayLabelPrice(price: Int) {
        // A price of -1 means no price, so both labels are blanked. Any other value is formatted
        // the same way for the Alipay and WeChat rows, so both rows always show the same price.
        if (price == -1) {
            priceLabelAlipay.text = ""
            priceLabelWechat.text = ""
        } else {
            priceLabelAlipay.text = AppUtils.makeGoodsPriceSpannableString(
                    AppUtils.fPriceYN(price)
            )
            priceLabelWechat.text = AppUtils.makeGoodsPriceSpannableString(
                    AppUtils.fPriceYN(price)
            )
        }
    }

    override fun initView() {
        setActionTitle(getString(R.string.charge_level))
        imgHead = findViewById<RoundImageView>(R.id.img_user_head)
        textNickname = findViewById(R.id.text_nickname)
        textPeriodOfValidity1 = findViewById(R.id.text_expiry_date)
        textPeriodOfValidity2 = findViewById(R.id.text_period_of_validity)
        textRemind = findViewById(R.id.text_remind)
        radioGroupPay = findViewById(R.id.radio_group_pay)
        payOptionAlipay = findViewById(R.id.menu_alipay)
        payOptionWechat = findViewById(R.id.menu_wechat)
        priceLabelAlipay = findViewById(R.id.alipay_price_label)
        priceLabelWechat = findViewById(R.id.wechat_price_label)
        radioAlipay = findViewById(R.id.radio_alipay)
        radioWechat = findViewById(R.id.radio_wechat)
        bottleChargeOptions = findViewById(R.id.bottle_partner_options)
        bottleChargeComponents = findViewById(R.id.bottle_pay_component)

        textRemind.visibility = View.GONE
        bottleChargeOptions.removeAllViews()

        // Both extras are read into non-null types, so launching without either one makes these
        // lines fail. Callers must put them under the EXTRA_ keys above.
        val levelChargeOptions: ArrayList<MLUpgradeOption> = intent.getParcelableArrayListExtra(EXTRA_LEVEL_OPTIONS)
        val userLevelInfo: MLUpgradeInfo = intent.getParcelableExtra(EXTRA_USER_LEVEL_INFO)

        // Tapping anywhere on a payment row checks that row's radio button. Each radio's checked
        // change is copied onto its row's isSelected, so the row's selected styling follows the
        // group. WeChat is checked by default below.
        payOptionAlipay.setOnClickListener {
            radioGroupPay.check(R.id.radio_alipay)
        }
        payOptionWechat.setOnClickListener {
            radioGroupPay.check(R.id.radio_wechat)
        }
        radioAlipay.setOnCheckedChangeListener { _, checked ->
            payOptionAlipay.isSelected = checked
        }
        radioWechat.setOnCheckedChangeListener { _, checked ->
            payOptionWechat.isSelected = checked
        }
        radioGroupPay.check(R.id.radio_wechat)

        findViewById<Button>(R.id.btn_pay).setOnClickListener { pay() }

        // The arguments are handed to the presenter first, and only then is start called.
        presenter.setArgs(userLevelInfo, levelChargeOptions)
        presenter.start()
    }

    /**
     * Clears the previously selected row, marks the new one and reports its level to the
     * presenter. When nothing is selected yet, the lookup returns -1; getChildAt(-1) returns null,
     * so the safe call skips the clear.
     */
    fun selectPartnerOption(index: Int) {
        bottleChargeOptions.getChildAt(findSelectedOptionViewIndex())?.isSelected = false
        bottleChargeOptions.getChildAt(index)?.isSelected = true
        presenter.onOptionSelected(chargeOptionsMap[index])
    }

    /**
     * Selection exists only in the views' isSelected flags. Returns the first selected row's
     * index, or -1 when no row is selected.
     */
    private fun findSelectedOptionViewIndex(): Int {
        for (i in 0 until bottleChargeOptions.childCount) {
            if (bottleChargeOptions.getChildAt(i).isSelected) {
                return i
            }
        }
        return -1
    }

    override fun displayOptionExpireDate(start: Long, end: Long) {
        displayPeriodGet("${makeDateRange(start, end)} 当日生效")
    }

    override fun inflateLevelOptions(
            levelOptions: List<MLUpgradeOption>,
            userLevelInfo: MLUpgradeInfo
    ) {
        val currentLevelText: String
        
        // Sets the current-level text and the period line for the level already held. Only the
        // intermediate and senior cases show a validity range. Any unmatched level falls back to
        // common user, with no reminder.
        when (userLevelInfo.level) {
            option_junior -> {
                currentLevelText = getString(R.string.junior_partner)
                displayPeriodGot("")
                displayRemind(getString(R.string.partner_option_remind, getString(R.string.junior_partner)))
            }
            option_intermedia -> {
                currentLevelText = getString(R.string.intermediate_partner)
                displayPeriodGot("有效期${makeDateRange(userLevelInfo.level_start, userLevelInfo.level_expire)}")
                displayRemind(getString(R.string.partner_option_remind, getString(R.string.intermediate_partner)))
            }
            option_senior -> {
                currentLevelText = getString(R.string.senior_partner)
                displayPeriodGot("有效期${makeDateRange(userLevelInfo.level_start, userLevelInfo.level_expire)}")
                displayRemind(getString(R.string.partner_option_remind, getString(R.string.senior_partner)))
            }
            else -> {
                currentLevelText = getString(R.string.common_user)
                displayPeriodGot("")
                displayRemind(null)
            }
        }

        // The nickname view shows the current level's name here.
        displayNickname(currentLevelText)

        chargeOptionsMap.clear()
        bottleChargeOptions.removeAllViews()

        var allIsNotSale = true
        var preSelectedIndex = -1

        // Each option inflates one row into bottleChargeOptions and records its index-to-level
        // pair in chargeOptionsMap.
        for ((index, it) in levelOptions.withIndex()) {
            val optionView = LayoutInflater.from(this)
                    .inflate(R.layout.item_partner_charge_option, bottleChargeOptions, true)
                    .also { view -> chargeOptionsMap.put(index, it.level) }

            val optionContainer = optionView.findViewById<RelativeLayout>(R.id.bottle_partner_option)
            val textTitle = optionView.findViewById<TextView>(R.id.text_title)
            val textSubTitle = optionView.findViewById<TextView>(R.id.text_sub_title)

            // With attachToRoot set to true, inflate returns the parent, so the findViewById calls
            // above search every row. Renaming this row's ids afterwards stops the next iteration
            // from finding this row again and lets it reach the row it just added.
            optionContainer.id = View.generateViewId()
            textTitle.id = View.generateViewId()
            textSubTitle.id = View.generateViewId()

            textTitle.text = it.title
            textSubTitle.text = it.description

            optionContainer.setOnClickListener {
                selectPartnerOption(index)
            }

            if (it.is_sale == 1) {
                allIsNotSale = false
            }

            // Rows that are not on sale stay visible but are disabled, so their click listener
            // does not fire.
            optionContainer.isEnabled = it.is_sale == 1

            // Remembers the first row that is on sale. For example, is_sale values 0, 1, 1
            // preselect index 1.
            if (it.is_sale == 1 && preSelectedIndex == -1) {
                preSelectedIndex = index
            }
        }

        if (preSelectedIndex != -1) {
            selectPartnerOption(preSelectedIndex)
        }

        // When no option is on sale, the payment block is hidden and the charge reminder replaces
        // the level reminder set above.
        if (allIsNotSale) {
            bottleChargeComponents.visibility = View.GONE
            displayRemind(getString(R.string.partner_charge_remind, currentLevelText))
        } else {
            bottleChargeComponents.visibility = View.VISIBLE
        }
    }

    /**
     * The inputs are in seconds; multiplying by 1000 gives the milliseconds Date expects. For
     * example, 86400 becomes 86400000, which is one day after the epoch.
     */
    private fun makeDateRange(start: Long, end: Long): String {
        return dateFormat.format(Date(1000L * start)) + "-" + dateFormat.format(Date(1000L * end))
    }

    override val activity: Activity get() {
        return this
    }

    private fun pay() {
        // Does nothing unless a row is selected and one of the two known radio buttons is checked.
        // Alipay maps to 2 and WeChat maps to 3.
        findSelectedOptionViewIndex().takeIf { it != -1 }?.let { optIdx ->
            val payType = when (radioGroupPay.checkedRadioButtonId) {
                R.id.radio_alipay -> 2
                R.id.radio_wechat -> 3
                else -> -1
            }
            if (payType == -1) return

            presenter.pay(chargeOptionsMap.get(optIdx), payType)
        }
    }

    override fun onResume() {
        super.onResume()
        // Forwards every resume to the presenter, including the first one after the screen is
        // created.
        presenter.onActivityResume()
    }

    override fun getLayoutId(): Int = R.layout.activity_charge_member

    override fun isShowToolBar(): Boolean = true
}
