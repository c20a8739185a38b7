/*
 * Lets the user withdraw money from a balance through one of three payout methods: wallet, Alipay
 * or bank card. A looping card pager picks the method and stores it on the presenter. Each pick
 * rebuilds the account form below the pager and re-attaches one text watcher, which enables the
 * confirm button only on allowed weekdays, with all visible fields filled and an amount of at
 * least 10. On confirm, the account is taken from the saved record or validated from the form,
 * handed to the presenter, and followed by the amount. On success the activity opens a detail
 * screen with a locally built record and closes itself.
 */
package com.lanterel.mishufresh.core.partnerplan.distributeSale.ui.activities

import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v4.view.PagerAdapter
import android.support.v4.view.ViewPager
import android.text.Editable
import android.text.TextWatcher
import android.text.style.ForegroundColorSpan
import android.util.Pair
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.lanterel.mishufresh.R
import com.lanterel.mishufresh.app.AppConfig
import com.lanterel.mishufresh.app.base.BaseActivity
import com.lanterel.mishufresh.core.partnerplan.distributeSale.interfaces.TakeCashContract
import com.lanterel.mishufresh.core.partnerplan.distributeSale.presenters.TakeCashPresenter
import com.lanterel.mishufresh.core.setting.AgreementActivity
import com.lanterel.mishufresh.entity.TakeCashAccount
import com.lanterel.mishufresh.entity.http.TakeCashRecord
import com.lanterel.mishufresh.manager.UserCenterManager
import com.lanterel.mishufresh.utils.AppUtils
import com.lanterel.mishufresh.utils.BankInfo
import com.lanterel.mishufresh.utils.L
import com.lanterel.mishufresh.utils.kotlin.lazyBindView
import com.lanterel.mishufresh.widget.AppToolBar
import com.lanterel.mishufresh.widget.CardPagerTransFormer
import com.lanterel.mishufresh.widget.InputMoneyTextWatcher

import java.util.Calendar

import org.reactivestreams.Subscriber
import org.reactivestreams.Subscription

/**
 * View half of the take-cash contract; owns a TakeCashPresenter, which keeps the chosen way and
 * account that the methods below read and write.
 */
class TakeCashActivity : BaseActivity(), TakeCashContract.View {
    companion object {
        /**
         * Intent key for a preset amount, read with getIntExtra and treated as hundredths of a
         * unit (1234 shows as 12.34).
         */
        const val EXTRA_TAKE_CASH_MONEY = "take_cash_money"
        /**
         * The way codes are stored in mPresenter.takeCashWay and copied into the record's
         * payeeType, so their values must match what the presenter expects.
         */
        const val TAKE_WAY_WALLET = 1 //钱包
        const val TAKE_WAY_ALIPAY = 2 //支付宝
        const val TAKE_WAY_BANK_CARD = 4 //银行卡
    }

    private val mTotalMoneyView by lazyBindView<TextView>(R.id.tv_total_money)
    private val mTakeWayViewPager by lazyBindView<ViewPager>(R.id.view_pager_take_cash_way)
    private val mAccountInfoContainter by lazyBindView<LinearLayout>(R.id.account_info_containter)
    private val mInputTakeCashMoneyView by lazyBindView<EditText>(R.id.et_cash_money)
    private val mHintView by lazyBindView<TextView>(R.id.tv_hint)
    private val mConfirmBtn by lazyBindView<Button>(R.id.btn_confirm)

    // 首尾各多一项，用于循环滑动
    private val mTakeWayList = mutableListOf(TAKE_WAY_WALLET, TAKE_WAY_ALIPAY, TAKE_WAY_BANK_CARD,
            TAKE_WAY_WALLET, TAKE_WAY_ALIPAY)

    /**
     * Created in onCreate before the pager adapter is set, because selecting a page writes
     * takeCashWay and may set an account on it.
     */
    private lateinit var mPresenter: TakeCashPresenter
    /**
     * Each account form is inflated once and reused, so text typed in it survives switching to
     * another way and back.
     */
    private var mAlipayView: View? = null
    private var mBankCardView: View? = null
    /**
     * The single watcher currently attached to the money field and form fields; kept so it can be
     * detached before the next one is added.
     */
    private var mCheckTakeCashInputListener: CheckTakeCashInput? = null

    override fun showProgress() {
        showLoadingProgressBar()
    }

    override fun hideProgress() {
        hideLoadingProgressBar()
    }

    override fun showEmptyView() {

    }

    override fun hideEmptyView() {

    }

    override fun getLayoutId(): Int {
        return R.layout.activity_take_cash
    }

    override fun isShowToolBar(): Boolean {
        return true
    }

    override fun initView() {
        setActionTitle("提现")
        setActionRightMenu(AppToolBar.ActionMenuItem(1, "提现说明", ContextCompat.getColor(this, R.color.app_content_text_dark_color)),
                object : AppToolBar.ActionMenuOnClickListener {
                    override fun onItemClick(item: AppToolBar.ActionMenuItem) {
                        gotoTakeCashDescription()
                    }
                })

        mConfirmBtn.setOnClickListener {
            clickTakeCash()
        }

        mInputTakeCashMoneyView.addTextChangedListener(InputMoneyTextWatcher(mInputTakeCashMoneyView))
    }

    /**
     * The presenter starts with Alipay, which matches pager item 1 selected in
     * setTakeWayPagerAdapter.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mPresenter = TakeCashPresenter(this)
        mPresenter.takeCashWay = TAKE_WAY_ALIPAY
        mPresenter.start()

        // Setting the adapter also selects item 1, which builds the Alipay form and attaches the
        // input watcher before the preset amount is written.
        setTakeWayPagerAdapter(TakeWayAdapter())

        // A missing or non-positive extra leaves the amount field empty.
        val moneyInt = intent.getIntExtra(EXTRA_TAKE_CASH_MONEY, 0)
        if (moneyInt > 0) {
            // Integer hundredths divided by 100 and shown with two decimals, e.g. 500 becomes
            // "5.00"; setText then fires the watcher.
            val money = "%.02f".format(moneyInt / 100F)
            mInputTakeCashMoneyView.setText(money)
            mInputTakeCashMoneyView.setSelection(mInputTakeCashMoneyView.text.length)
        }

        // setHint highlights the schedule sentence inside this text with the accent color.
        setHint(getString(R.string.take_cash_hint))
    }

    override fun setTotalMoney(money: Int) {
        // Zero or negative balances show a fixed zero string instead of going through the
        // formatter.
        if (money <= 0) {
            mTotalMoneyView.text = "当前余额：0.00"
        } else {
            mTotalMoneyView.text = "当前余额：${AppUtils.fPriceNY(money)}"
        }
    }

    override fun setTakeWayPagerAdapter(pagerAdapter: PagerAdapter) {
        mTakeWayViewPager.adapter = pagerAdapter
        // With five pages, a limit of three keeps every page alive, so the silent jumps below
        // never wait for a page to be inflated.
        mTakeWayViewPager.offscreenPageLimit = 3

        mTakeWayViewPager.setPageTransformer(false, CardPagerTransFormer(0.9f))

        // Makes the pager loop: list positions 0 and 4 copy positions 3 and 1.
        mTakeWayViewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
                // Only when scrolling has stopped: resting on 0 (a wallet copy) jumps to 3 (the
                // wallet original), and resting on 4 (an Alipay copy) jumps to 1; jumping
                // mid-scroll would break the gesture.
                if (state == ViewPager.SCROLL_STATE_IDLE && mTakeWayViewPager.currentItem == 0) {
                    mTakeWayViewPager.setCurrentItem(mTakeWayList.size - 2, false)
                } else if (state == ViewPager.SCROLL_STATE_IDLE && mTakeWayViewPager.currentItem == (mTakeWayList.size - 1)) {
                    mTakeWayViewPager.setCurrentItem(1, false)
                }
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            // Also fires on the silent jumps, so the form for the same way is rebuilt and the
            // watcher refreshed.
            override fun onPageSelected(position: Int) {
                val wayType = mTakeWayList[position]
                mPresenter.takeCashWay = wayType
                fillingTakeWayAccount(wayType)
            }
        })

        // Moving from the default item 0 to 1 fires onPageSelected and builds the first form.
        mTakeWayViewPager.setCurrentItem(1, false)
    }

    /**
     * The pair marks a substring and its span; the substring must appear verbatim in hintText for
     * the color to show.
     */
    override fun setHint(hintText: CharSequence) {
        mHintView.text = AppUtils.makeTextStyleSpannableString(hintText.toString(), mutableListOf(
                Pair.create("提现时间：周三、周四；打款时间：周五，如遇节假日顺延。",
                        ForegroundColorSpan(ContextCompat.getColor(this, R.color.colorAccent)))
        ))
    }

    /**
     * The record is built from the presenter's current way and account, so those must still hold
     * the values used for the request.
     */
    override fun onTakeCashSucceed(transferNo: String, money: Int) {
        L.d("提现成功")
        val intent = Intent(this, TakeCashDetailActivity::class.java)
        intent.putExtra("record", genTakeCashRecord(transferNo, money))
        intent.putExtra("confirm", true)
        startActivity(intent)

        finish()
    }

    private fun genTakeCashRecord(transferNo: String, money: Int): TakeCashRecord {
        return TakeCashRecord().apply {
            this@apply.money = money
            this@apply.transferNo = transferNo
            // A new record always starts at status 0, with the creation time taken from the server
            // clock.
            this@apply.transferStatus = 0
            this@apply.payeeType = mPresenter.takeCashWay
            this@apply.payeeShowName = mPresenter.getTakeCashAccount()?.name
            this@apply.payeeAccount = mPresenter.getTakeCashAccount()?.account
            this@apply.createTime = AppConfig.getServerTime()
        }
    }

    /**
     * Order matters: the old watcher is detached from the old fields first, then the container is
     * emptied and refilled, then a new watcher is built over the fields that are visible now.
     */
    private fun fillingTakeWayAccount(way: Int) {
        val views = findChildInputViews(mAccountInfoContainter)
        // Null only before the first call, when there is nothing to detach.
        if (mCheckTakeCashInputListener != null) {
            views.forEach { it.removeTextChangedListener(mCheckTakeCashInputListener) }
            mInputTakeCashMoneyView.removeTextChangedListener(mCheckTakeCashInputListener)
        }

        mAccountInfoContainter.removeAllViews()

        when (way) {
            TAKE_WAY_BANK_CARD -> fillingBankCardAccount()
            TAKE_WAY_WALLET -> fillingWallet()
            TAKE_WAY_ALIPAY -> fillingAlipayAccount()
        }

        views.clear()
        // Disabled up front; the setText below re-runs the check and enables it again if the
        // inputs pass.
        mConfirmBtn.isEnabled = false

        // Only visible EditTexts are collected, so a form showing a saved account contributes no
        // fields and only the amount is checked.
        val funds = findChildInputViews(mAccountInfoContainter)
        mCheckTakeCashInputListener = CheckTakeCashInput(funds, mInputTakeCashMoneyView)

        funds.forEach { it.addTextChangedListener(mCheckTakeCashInputListener) }
        mInputTakeCashMoneyView.addTextChangedListener(mCheckTakeCashInputListener)
        // Writing back the same text fires onTextChanged, so the button state is evaluated for the
        // new form without the user typing.
        mInputTakeCashMoneyView.setText(mInputTakeCashMoneyView.text.toString())
        mInputTakeCashMoneyView.setSelection(mInputTakeCashMoneyView.text.length)
    }

    /**
     * Depth-first walk that skips any view that is not VISIBLE along with its whole subtree, e.g.
     * fields under a GONE input panel are never returned.
     */
    private fun findChildInputViews(parent: ViewGroup): MutableList<EditText> {
        val funds = mutableListOf<EditText>()
        val childCount = parent.childCount
        for (i in 0 until childCount) {
            val childView = parent.getChildAt(i)
            if (childView.visibility == View.VISIBLE) {
                if (childView is EditText)
                    funds.add(childView)
                else if (childView is ViewGroup) {
                    funds.addAll(findChildInputViews(childView))
                }
            }
        }

        return funds
    }

    /**
     * Shows either the saved bank card, with a button to switch to manual entry, or the empty
     * input panel when no card is saved.
     */
    private fun fillingBankCardAccount() {
        if (mBankCardView == null)
            mBankCardView = layoutInflater.inflate(R.layout.view_take_cash_account_bank_card,
                    mAccountInfoContainter, false)

        // The params come from inflating against the container; the width is forced to fill it
        // before the view is added.
        mBankCardView!!.layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
        mAccountInfoContainter.addView(mBankCardView)

        val inputParent = mBankCardView!!.findViewById<View>(R.id.parent_input)
        val showParent = mBankCardView!!.findViewById<View>(R.id.parent_show)
        val changeBtn = mBankCardView!!.findViewById<TextView>(R.id.btn_change_account)

        // A saved card also becomes the presenter's account right away, so it is used even if the
        // user never touches the form.
        val account = AppConfig.getBankCardAccount()

        val bankNameEt = inputParent.findViewById<EditText>(R.id.et_bank_name)
        // When the bank name field gains focus while empty and a card number is present, the bank
        // name is looked up and filled in.
        bankNameEt.onFocusChangeListener = object : View.OnFocusChangeListener {
            override fun onFocusChange(view: View?, hasFocus: Boolean) {
                val bankNum = inputParent.findViewById<EditText>(R.id.et_card_num).text.toString()
                if (AppUtils.isEmpty((view as EditText).text.toString()) && hasFocus && !AppUtils.isEmpty(bankNum)) {
                    requestBankName(bankNum)
                }
            }
        }

        if (account == null) {
            inputParent.visibility = View.VISIBLE
            showParent.visibility = View.GONE
            changeBtn.visibility = View.GONE
        } else {
            inputParent.visibility = View.GONE
            showParent.visibility = View.VISIBLE
            changeBtn.visibility = View.VISIBLE

            mPresenter.setTakeCashAccount(account)

            val nameTv = showParent.findViewById<TextView>(R.id.tv_name)
            nameTv.text = account.name
            val cardNumTv = showParent.findViewById<TextView>(R.id.tv_card_num)
            cardNumTv.text = AppUtils.formateBankCarkNum(account.account)
            val bankNameTv = showParent.findViewById<TextView>(R.id.tv_bank_name)
            bankNameTv.text = account.bankName + "    " + account.bankNameOther

            // Only swaps panels; genTakeCashAccount then sees parent_show hidden and reads the
            // typed fields instead of the saved card.
            changeBtn.setOnClickListener {
                inputParent.visibility = View.VISIBLE
                showParent.visibility = View.GONE
                changeBtn.visibility = View.GONE
            }
        }
    }

    /**
     * Same show-or-input logic as the bank card form, with name and account shown on one line.
     */
    private fun fillingAlipayAccount() {
        if (mAlipayView == null)
            mAlipayView = layoutInflater.inflate(R.layout.view_take_cash_account_alipay,
                    mAccountInfoContainter, false)

        mAlipayView!!.layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
        mAccountInfoContainter.addView(mAlipayView)


        val inputParent = mAlipayView!!.findViewById<View>(R.id.parent_input)
        val showParent = mAlipayView!!.findViewById<View>(R.id.parent_show)
        val changeBtn = mAlipayView!!.findViewById<TextView>(R.id.btn_change_account)

        val account = AppConfig.getAlipayAccount()

        if (account == null) {
            inputParent.visibility = View.VISIBLE
            showParent.visibility = View.GONE
            changeBtn.visibility = View.GONE
        } else {
            inputParent.visibility = View.GONE
            showParent.visibility = View.VISIBLE
            changeBtn.visibility = View.VISIBLE

            mPresenter.setTakeCashAccount(account)

            val alipayInfoTv = showParent.findViewById<TextView>(R.id.tv_alipay_info)
            alipayInfoTv.text = account.name + "  " + account.account

            changeBtn.setOnClickListener {
                inputParent.visibility = View.VISIBLE
                showParent.visibility = View.GONE
                changeBtn.visibility = View.GONE
            }

        }
    }

    /**
     * Wallet needs no form; the account comes from the logged-in user in genTakeCashAccount.
     */
    private fun fillingWallet() {
        mAccountInfoContainter.removeAllViews()
    }

    private fun gotoTakeCashDescription() {
        val intent = Intent(this, AgreementActivity::class.java)
        intent.putExtra("extra_load_source",
                AgreementActivity.Source(2, "提现说明", "http://m.shop.example/html/mlm/tixian.html"))
        startActivity(intent)
    }

    /**
     * The account is checked and set before the amount, so a bad account message wins over an
     * empty amount.
     */
    private fun clickTakeCash() {
        if (!genTakeCashAccount()) return

        if (AppUtils.isEmpty(mInputTakeCashMoneyView.text.toString())) {
            showMessage("请输入提现金额")
            return
        }

        // The amount goes to the presenter as a decimal value, not as hundredths.
        val money = mInputTakeCashMoneyView.text.toString().toFloat()
        L.d("提现金额 -- $money")
        mPresenter.doTakeCash(money)
    }

    /**
     * Returns false after showing a message for the first empty field; on true the presenter holds
     * the account to pay to.
     */
    private fun genTakeCashAccount(): Boolean {
        var account = TakeCashAccount()
        when (mPresenter.takeCashWay) {
            TAKE_WAY_BANK_CARD -> {
                val savedAccount = AppConfig.getBankCardAccount()
                val showParent = mAccountInfoContainter.findViewById<View>(R.id.parent_show)
                // A saved account is used only while its show panel is visible; after tapping
                // change, the typed fields are read instead.
                if (showParent.visibility == View.VISIBLE && savedAccount != null) {
                    account = savedAccount
                } else {
                    val name = mAccountInfoContainter.findViewById<TextView>(R.id.et_name).text.toString()
                    val bankNum = mAccountInfoContainter.findViewById<TextView>(R.id.et_card_num).text.toString()
                    val bankName = mAccountInfoContainter.findViewById<TextView>(R.id.et_bank_name).text.toString()
                    val bankNameOther = mAccountInfoContainter.findViewById<TextView>(R.id.et_bank_name_other).text.toString()
                    // Checked in order name, card number, bank, branch, so only the first missing
                    // field is reported.
                    if (AppUtils.isEmpty(name)) {
                        showMessage("请输入您的真是姓名")
                        return false
                    }
                    if (AppUtils.isEmpty(bankNum)) {
                        showMessage("请输入您的银行卡号")
                        return false
                    }
                    if (AppUtils.isEmpty(bankName)) {
                        showMessage("请输入您开户银行")
                        return false
                    }
                    if (AppUtils.isEmpty(bankNameOther)) {
                        showMessage("请输入您开户支行")
                        return false
                    }

                    account.name = name
                    account.account = bankNum
                    account.bankName = bankName
                    account.bankNameOther = bankNameOther
                }
            }
            TAKE_WAY_ALIPAY -> {
                val savedAccount = AppConfig.getAlipayAccount()
                val showParent = mAccountInfoContainter.findViewById<View>(R.id.parent_show)
                if (showParent.visibility == View.VISIBLE && savedAccount != null) {
                    account = savedAccount
                } else {
                    val alipayNum = mAccountInfoContainter.findViewById<TextView>(R.id.et_alipay).text.toString()
                    val name = mAccountInfoContainter.findViewById<TextView>(R.id.et_name).text.toString()

                    if (AppUtils.isEmpty(name)) {
                        showMessage("请输入您的真是姓名")
                        return false
                    }


                    if (AppUtils.isEmpty(alipayNum)) {
                        showMessage("请输入您支付宝账号")
                        return false
                    }

                    account.name = name
                    account.account = alipayNum
                }
            }
            // Wallet withdrawals use the user's phone as account and nickname as name, with no
            // validation.
            TAKE_WAY_WALLET -> {
                account.account = UserCenterManager.getUser().phone
                account.name = UserCenterManager.getUser().nickname
            }
        }

        // Overwrites any account set earlier while building the form.
        mPresenter.setTakeCashAccount(account)

        return true
    }

    /**
     * Asynchronously looks up a bank name for the card number and writes it into the bank name
     * field; errors are ignored.
     */
    private fun requestBankName(bankNum: String) {
        BankInfo.getBankName(bankNum)
                .subscribe(object : Subscriber<String> {
                    override fun onSubscribe(s: Subscription?) {
                        // Asks for a single value only.
                        s?.request(1)
                    }

                    override fun onError(t: Throwable?) {
                    }

                    override fun onComplete() {
                    }

                    // The field is looked up again at delivery time, so the text lands in whatever
                    // bank name field the container holds then.
                    override fun onNext(t: String?) {
                        val bankNameEt = mAccountInfoContainter.findViewById<EditText>(R.id.et_bank_name)

                        bankNameEt.setText(t)
                        bankNameEt.setSelection(t?.length ?: 0)
                    }

                })
    }

    /**
     * One instance watches both the form fields and the money field, so any edit re-evaluates the
     * confirm button.
     */
    inner class CheckTakeCashInput(val inputViews: MutableList<EditText>,
                                   val moneyInputView: EditText) : TextWatcher {

        /**
         * Runs on every keystroke in any watched field; afterTextChanged and beforeTextChanged do
         * nothing.
         */
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            // Server time is scaled by 1000 for Calendar, i.e. treated as seconds; the weekday
            // uses the device's default time zone.
            val time = AppConfig.getServerTime() * 1000L
            val serverTime = Calendar.getInstance()
            serverTime.timeInMillis = time
            val week = serverTime.get(Calendar.DAY_OF_WEEK)
            // Outside debug builds, any day other than Wednesday or Thursday keeps the button
            // disabled, whatever was typed.
            if (!AppConfig.isDebug() && week != Calendar.WEDNESDAY && week != Calendar.THURSDAY) {
                mConfirmBtn.isEnabled = false
                return
            }

            // Becomes false if any watched field is empty.
            var allNotEmpty = true
            inputViews.forEach {
                if (AppUtils.isEmpty(it.text.toString())) {
                    allNotEmpty = false
                    return@forEach
                }
            }

            // An empty or unparsable amount stays 0 and so fails the minimum below.
            var money = 0F
            try {
                money = moneyInputView.text.toString().toFloat()
            } catch (e: Exception) {
                e.printStackTrace()
            }

            // Enabled only with every field filled and an amount of at least 10, e.g. "9.99" stays
            // disabled and "10" enables.
            mConfirmBtn.isEnabled = allNotEmpty && money >= 10
        }

        override fun afterTextChanged(s: Editable?) {
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        }

    }

    /**
     * Five pages, one per entry of mTakeWayList, each a card with icon, label and a two-color
     * gradient for its way.
     */
    inner class TakeWayAdapter : PagerAdapter() {
        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val view = layoutInflater.inflate(R.layout.item_pager_take_cash_way, container, false)
            val imageView = view.findViewById<ImageView>(R.id.iv_image)
            val textView = view.findViewById<TextView>(R.id.tv_text)
            val bgView = view.findViewById<View>(R.id.bg_view)

            // mutate gives this page its own drawable state, so setting the colors does not
            // repaint other pages that share the background.
            val bg = bgView.background as GradientDrawable
            bg.mutate()

            container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)

            // The copies at positions 0 and 4 get the same look as the originals they stand in
            // for.
            when (mTakeWayList[position]) {
                TAKE_WAY_WALLET -> {
                    imageView.setImageResource(R.drawable.ic_take_cash_wallet)
                    textView.text = "优选钱包"
                    bg.colors = intArrayOf(Color.parseColor("#FF4E34"), Color.parseColor("#F0A16D"))
                }
                TAKE_WAY_ALIPAY -> {
                    imageView.setImageResource(R.drawable.ic_take_cash_alipay)
                    textView.text = "支付宝"
                    bg.colors = intArrayOf(Color.parseColor("#29B1FF"), Color.parseColor("#46C4FF"))
                }
                TAKE_WAY_BANK_CARD -> {
                    imageView.setImageResource(R.drawable.ic_take_cash_bank_card)
                    textView.text = "银行卡"
                    bg.colors = intArrayOf(Color.parseColor("#FF9929"), Color.parseColor("#FFC74D"))
                }
            }
            return view
        }

        override fun isViewFromObject(view: View, `object`: Any): Boolean {
            return view === `object`
        }

        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            container.removeView(`object` as View)
        }

        /**
         * Follows the padded list, so the loop logic depends on it having one extra item at each
         * end.
         */
        override fun getCount(): Int {
            return mTakeWayList.size
        }
    }
}
