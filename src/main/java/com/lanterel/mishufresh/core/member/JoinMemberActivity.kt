/*
 * Runs the membership purchase screen. initView wires the widgets and then asks the presenter for
 * the card list. The presenter answers through addMemberOptionView, once per card, and through
 * onCardsLoaded with the whole list. The selected option in memberOptionLayout picks the price
 * shown on both payment rows. pay() sends the selected card's id and the checked payment type back
 * to the presenter.
 */
package com.lanterel.mishufresh.core.member

import android.content.Intent
import android.support.v4.content.ContextCompat
import android.widget.Button
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.TextView
import com.lanterel.mishufresh.R
import com.lanterel.mishufresh.app.base.BaseActivity
import com.lanterel.mishufresh.core.member.interfaces.JoinMemberView
import com.lanterel.mishufresh.core.member.interfaces.JoinMemberPresenter
import com.lanterel.mishufresh.core.member.presenters.JoinMemberPresenterImpl
import com.lanterel.mishufresh.core.member.widget.MemberInfoView
import com.lanterel.mishufresh.core.member.widget.MemberOptionLayout
import com.lanterel.mishufresh.core.member.widget.MemberOptionView
import com.lanterel.mishufresh.entity.VipCardInfo
import com.lanterel.mishufresh.manager.UserCenterManager
import com.lanterel.mishufresh.utils.AppUtils
import com.lanterel.mishufresh.utils.kotlin.lazyBindView
import com.lanterel.mishufresh.widget.AppToolBar

class JoinMemberActivity : BaseActivity(), JoinMemberView {
    /* 用户个人信息 会员金额 支付方式 开通会员 */
    private val memberInfoView by lazyBindView<MemberInfoView>(R.id.member_info_view)
    private val memberOptionLayout by lazyBindView<MemberOptionLayout>(R.id.member_option_layout)
    private val viewAlipay by lazyBindView<RelativeLayout>(R.id.view_alipay)
    private val viewWechat by lazyBindView<RelativeLayout>(R.id.view_wechat)
    private val radioGroup by lazyBindView<RadioGroup>(R.id.radio_group)
    private val radioAlipay by lazyBindView<RadioButton>(R.id.radio_alipay)
    private val radioWechat by lazyBindView<RadioButton>(R.id.radio_wechat)
    private val aliPriceLabel by lazyBindView<TextView>(R.id.ali_price_label)
    private val wePriceLabel by lazyBindView<TextView>(R.id.we_price_label)
    private val btnPay by lazyBindView<Button>(R.id.btn_pay)
    /**
     * Assigned only in onCardsLoaded and read by displayPriceText, so the price labels rely on the
     * list order matching the order in which option views were added.
     */
    private lateinit var cards: List<VipCardInfo>

    /**
     * The presenter gets this activity as its view, and all card and payment callbacks come back
     * through the JoinMemberView overrides below.
     */
    private val presenter: JoinMemberPresenter = JoinMemberPresenterImpl(this)

    override fun onCardsLoaded(cards: List<VipCardInfo>) {
        this.cards = cards
        // Shows the price of whichever option the layout reports as selected at the moment the
        // list arrives. Later changes come through fuMemberOptionSelected.
        displayPriceText(memberOptionLayout.viewIndexSelected)
    }

    /**
     * optionIndex indexes cards directly, so option views must be added in the same order as
     * cards. An index outside the list, as with an empty list, blanks both labels.
     */
    private fun displayPriceText(optionIndex: Int) {
        if (optionIndex !in cards.indices) {
            aliPriceLabel.text = ""
            wePriceLabel.text = ""
        } else {
            // Both labels get the same formatted discount price, so the shown amount does not
            // change with the payment method.
            val sb = AppUtils.makeGoodsPriceSpannableString(AppUtils.fPriceYN(cards[optionIndex].discount_price), 15)
            aliPriceLabel.text = sb
            wePriceLabel.text = sb
        }
    }

    override fun initView() {
        toolBar.setTitleText(getString(R.string.buy_plus_member))
        val menuItem = AppToolBar.ActionMenuItem(0, getString(R.string.member_rule), ContextCompat.getColor(this, R.color.app_content_text_dark_color))
        setActionRightMenu(menuItem, AppToolBar.ActionMenuOnClickListener { openMemberRule() })

        // Read once here and used only to choose the pay button's text below.
        val isMember = UserCenterManager.isVipPlus()
        if (UserCenterManager.isLogin()) {
            val user = UserCenterManager.getUser()
            memberInfoView.displayUser(user)
        } else {
            memberInfoView.displayUserUnset()
        }
        // Each radio's checked state is copied onto its row's selected state, so the row and its
        // radio change together.
        radioAlipay.setOnCheckedChangeListener { compoundButton, b ->
            viewAlipay.isSelected = b
        }
        radioWechat.setOnCheckedChangeListener { compoundButton, b ->
            viewWechat.isSelected = b
        }
        // Tapping a whole row checks its radio through the group. This unchecks the other radio
        // and fires both listeners above.
        viewAlipay.setOnClickListener { radioGroup.check(R.id.radio_alipay) }
        viewWechat.setOnClickListener { radioGroup.check(R.id.radio_wechat) }
        memberOptionLayout.fuMemberOptionSelected = { displayPriceText(it) }
        // This runs after the listeners are set, so the default Alipay choice also marks
        // viewAlipay as selected.
        radioGroup.check(R.id.radio_alipay)

        // Anyone already Plus, or who has bought a card before, is offered an extension instead of
        // a first purchase.
        if (isMember || UserCenterManager.isBuyedVip()) {
            btnPay.setText(R.string.lengthen_member_time)
        } else {
            btnPay.setText(R.string.become_plus_member_right_now)
        }
        btnPay.setOnClickListener {
            pay()
        }
        // initialize comes before loadVipCards, so the presenter is set up before the card
        // callbacks start.
        presenter.initialize(this)
        presenter.loadVipCards()
    }

    private fun openMemberRule() {
        val ruleIntent = Intent(this, MemberRuleActivity::class.java)
        startActivity(ruleIntent)
    }

    private fun getPayType(): Int {
        // Any other state, including nothing checked, falls back to the Alipay type.
        return when (radioGroup.checkedRadioButtonId) {
            R.id.radio_alipay -> getPAY_WITH_ALIPAY()
            R.id.radio_wechat -> getPAY_WITH_WECHAT()
            else -> getPAY_WITH_ALIPAY()
        }
    }

    private fun pay() {
        // Does nothing while the layout has no options. Otherwise it sends the id that
        // addMemberOptionView stored with the selected view.
        if (memberOptionLayout.isNotEmpty) {
            val vipCardId = memberOptionLayout.itemIdSelected
            val payType = getPayType()
            pay(vipCardId, payType)
        }
    }

    private fun pay(vipCardId: Long, payType: Int) {
        presenter.pay(vipCardId, payType)
    }

    override fun onResume() {
        super.onResume()
        presenter.onResume()
    }

    /**
     * Builds one option row per card, showing the discount price beside the original price. The
     * card's id is registered with the row so pay() can read it back as itemIdSelected.
     */
    override fun addMemberOptionView(itemInfo: VipCardInfo) {
        val memberOptionView = MemberOptionView(this)
        memberOptionView.displayTitle(itemInfo.title)
        memberOptionView.displaySubTitle(itemInfo.description)
        memberOptionView.displayRightPrice(itemInfo.discount_price)
        memberOptionView.displayOriginPrice(itemInfo.price)
        memberOptionLayout.addMemberOptionView(memberOptionView, itemInfo.id)
    }

    /**
     * Removes every option row; the cards list is left as it is until the next onCardsLoaded.
     */
    override fun clearAllOptions() {
        memberOptionLayout.clearMemberOptions()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_join_member
    }

    override fun isShowToolBar(): Boolean {
        return true
    }

    /**
     * The progress and empty-state callbacks show nothing on this screen.
     */
    override fun showEmptyView() {

    }

    override fun hideProgress() {

    }

    override fun hideEmptyView() {

    }

    override fun showProgress() {

    }
}
