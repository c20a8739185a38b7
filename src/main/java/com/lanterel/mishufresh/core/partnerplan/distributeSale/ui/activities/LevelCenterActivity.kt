/*
 * Shows the partner level center: a pager of three level cards (junior, intermediate, senior),
 * with benefit texts and a level description under them. The presenter is started from initView
 * and delivers MLUpgradeInfo to applyInfo. applyInfo picks the phrase row for the user's level,
 * writes the user's total into each phrase, sets the pager position and then calls onPageSelected
 * by hand. onPageSelected fills the benefit views through deploy and the description through
 * deployPhrase and getPhrase. Clicks close the screen, open the rules page, or open the charge
 * screen once the presenter reports its data is loaded.
 */
package com.lanterel.mishufresh.core.partnerplan.distributeSale.ui.activities

import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.support.annotation.StringRes
import android.support.v4.content.ContextCompat
import android.support.v4.view.ViewPager
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.util.SparseArray
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import com.lanterel.mishufresh.R
import com.lanterel.mishufresh.app.base.BaseActivity
import com.lanterel.mishufresh.core.WebActivity
import com.lanterel.mishufresh.core.partnerplan.distributeSale.adapters.LevelCardAdapter
import com.lanterel.mishufresh.core.partnerplan.distributeSale.interfaces.LevelCenterContract
import com.lanterel.mishufresh.core.partnerplan.distributeSale.presenters.LevelCenterPresenter
import com.lanterel.mishufresh.entity.LevelBenefit
import com.lanterel.mishufresh.entity.LevelCard
import com.lanterel.mishufresh.entity.http.MLUpgradeInfo
import com.lanterel.mishufresh.utils.AppUtils
import com.lanterel.mishufresh.utils.TimeUtils
import com.lanterel.mishufresh.widget.CardPagerTransFormer

import java.util.Date

/**
 * Implements LevelCenterContract.View, so the presenter drives the screen through applyInfo and
 * showMedal. It also listens to its own clicks and to page changes.
 */
class LevelCenterActivity : BaseActivity(), View.OnClickListener, ViewPager.OnPageChangeListener, LevelCenterContract.View {

    /**
     * The prices and limits below are in fen, as the Chinese comments say; AppUtils.fPriceYN
     * formats them for display. UNKNOWN is a sentinel far below any real amount, and getPhrase
     * checks for it to decide whether to fill in placeholders.
     */
    companion object {
        //中级成为的费用,单位分
        const val INTERMEDIATE_PRICE = 200000
        //高级升为的费用,单位分
        const val SENIOR_PRICE = 500000
        //中级的奖励额限制,单位分
        const val INTERMEDIATE_REWARD_LIMIT = 1000000
        //高级的奖励额限制,单位分
        const val SENIOR_REWARD_LIMIT = 2500000
        //未知的值
        private const val UNKNOWN = -1000000000

        /**
         * onNewIntent reads this extra with a default of -1 and ignores both -1 and 0.
         */
        const val EXTRA_CHARGE_LEVEL = "extra_charge_level"
    }

    private val urlPartnerSystem = "http://m.shop.example/html/rules/partner.html"
    private val juniorBenefit = LevelBenefit(R.string.partner_benefit_sp_desc, R.string.partner_benefit_wz_desc, R.string.partner_benefit_td_desc, R.string.partner_benefit_dy_desc, R.string.partner_benefit_xj_desc)
    private val intermediateBenefit = LevelBenefit(R.string.partner_benefit_sp_desc, R.string.partner_benefit_intermediate_wz_desc, R.string.partner_benefit_intermediate_td_desc, R.string.partner_benefit_intermediate_dy_desc, R.string.partner_benefit_intermediate_xj_desc)
    private val seniorBenefit = LevelBenefit(R.string.partner_benefit_sp_desc, R.string.partner_benefit_senior_wz_desc, R.string.partner_benefit_senior_td_desc, R.string.partner_benefit_senior_dy_desc, R.string.partner_benefit_senior_xj_desc)
    /**
     * Keyed by the two phrase string ids that getPhrase gives reward handling. getPhrase looks up
     * only those two keys, so get never returns null there. Each entry pairs a level's reward
     * limit with its price.
     */
    private val rewardArray = SparseArray<Reward>().apply {
        put(R.string.inter_partner_intermediate_phrase, Reward(INTERMEDIATE_REWARD_LIMIT, INTERMEDIATE_PRICE))
        put(R.string.senior_partner_senior_phrase, Reward(SENIOR_REWARD_LIMIT, SENIOR_PRICE))
    }
    /**
     * 文案
     * 第一维表示当前级别 0:未开通，1:初级，2:中级，3:高级
     * 第二维对应每一张级别卡片的文案
     */
    private val phraseArray = arrayOf(
            arrayOf(
                    Phrase(R.string.not_partner_phrase),
                    Phrase(R.string.not_partner_inter_phrase),
                    Phrase(R.string.not_partner_senior_phrase)),

            arrayOf(
                    Phrase(R.string.junior_partner_junior_phrase),
                    Phrase(R.string.junior_partner_intermediate_phrase),
                    Phrase(R.string.junior_partner_senior_phrase)),

            arrayOf(
                    Phrase(R.string.inter_partner_junior_phrase),
                    Phrase(R.string.inter_partner_intermediate_phrase, UNKNOWN, INTERMEDIATE_REWARD_LIMIT),
                    Phrase(R.string.inter_partner_senior_phrase)),

            arrayOf(
                    Phrase(R.string.senior_partner_junior_phrase),
                    Phrase(R.string.senior_partner_intermediate_phrase),
                    Phrase(R.string.senior_partner_senior_phrase, UNKNOWN, SENIOR_REWARD_LIMIT))
    )
    /**
     * Holds references to the Phrase objects of the row chosen in applyInfo, indexed by pager
     * position 0..2. The objects are the same instances as in phraseArray, so the arg1 written in
     * applyInfo stays in phraseArray too.
     */
    private val phraseList = mutableListOf<Phrase>()
    /**
     * Indexed by pager position in the same junior, intermediate, senior order as the cards, so
     * onPageSelected can use the position directly.
     */
    private val levelBenefits = listOf(juniorBenefit, intermediateBenefit, seniorBenefit)
    /**
     * The views below are looked up on first access, so they must not be read before the layout
     * has been set.
     */
    private val viewPager by lazy { findViewById<ViewPager>(R.id.view_pager) }
    private val textLevelDesc by lazy { findViewById<TextView>(R.id.text_level_desc) }
    private val textBrokerageDesc by lazy { findViewById<TextView>(R.id.text_brokerage_desc) }
    private val textHalfCouponDesc by lazy { findViewById<TextView>(R.id.text_half_coupon_desc) }
    private val textTeamSizeDesc by lazy { findViewById<TextView>(R.id.text_team_size_desc) }
    private val textMemberBrokerage by lazy { findViewById<TextView>(R.id.text_member_brokerage) }
    private val textCashReward by lazy { findViewById<TextView>(R.id.text_cash_reward) }
    private val mExpiredTimeView by lazy { findViewById<TextView>(R.id.tv_expired_time) }
    /**
     * Card i stands for level i + 1, which is why applyInfo subtracts 1 from the level to get a
     * card index.
     */
    private val cardsAdapter = LevelCardAdapter(listOf(
            LevelCard(R.drawable.partner_junior_bg, R.drawable.font_partner_junior, R.string.partner_junior_phrase, R.string.partner_junior_expense, R.drawable.medal_junior_no, R.drawable.medal_junior_had),
            LevelCard(R.drawable.partner_intermediate_bg, R.drawable.font_partner_intermediate, R.string.partner_intermediate_phrase, R.string.partner_intermediate_expense, R.drawable.medal_intermediate_no, R.drawable.medal_intermediate_had),
            LevelCard(R.drawable.partner_senior_bg, R.drawable.font_partner_senior, R.string.partner_senior_phrase, R.string.partner_senior_expense, R.drawable.medal_senior_no, R.drawable.medal_senior_had)
    ))
    private val presenter = LevelCenterPresenter(this)

    /**
     * limit is compared with a phrase's arg1 in getPhrase. Once arg1 reaches limit, the reward
     * text shows reward (the level price) instead of the remaining amount.
     */
    private data class Reward(val limit: Int, val reward: Int)

    /**
     * @param content 文案的字符串资源id
     * @param arg1 文案要替换的第一个值
     * @param arg2 文案要替换的第二个值
     */
    private data class Phrase(@StringRes val content: Int, var arg1: Int = UNKNOWN, var arg2: Int = UNKNOWN)

    /**
     * Sets all five benefit descriptions from the string ids of the given level.
     */
    private fun deploy(levelBenefit: LevelBenefit) {
        textBrokerageDesc.setText(levelBenefit.brokerageStrId)
        textHalfCouponDesc.setText(levelBenefit.halfCouponStrId)
        textTeamSizeDesc.setText(levelBenefit.teamSizeStrId)
        textMemberBrokerage.setText(levelBenefit.memberBrokerageStrId)
        textCashReward.setText(levelBenefit.cashRewardStrId)
    }

    override fun getLayoutId(): Int = R.layout.activity_level_center

    /**
     * The pager is configured and the listeners are registered before presenter.start is called.
     */
    override fun initView() {
        findViewById<View>(R.id.iv_back).setOnClickListener(this)
        findViewById<View>(R.id.text_partner_system).setOnClickListener(this)
        findViewById<View>(R.id.but_charge).setOnClickListener(this)

        // With clipToPadding off, the neighbouring cards can draw inside the pager's padding.
        // offscreenPageLimit 2 keeps all three pages alive.
        viewPager.clipToPadding = false
        viewPager.offscreenPageLimit = 2
        viewPager.setPageTransformer(false, CardPagerTransFormer(0.9f))
        viewPager.addOnPageChangeListener(this)
        presenter.start()
    }

    /**
     * 将文案中的arg1、arg2替换为对应的金额并着色
     */
    private fun getPhrase(phrase: Phrase): CharSequence {
        // Only three phrase ids get placeholder handling; every other phrase is returned as its
        // plain string. The two reward phrases follow the same steps. Example with the
        // intermediate phrase (limit 1000000): arg1 = 400000 is below the limit, so its own
        // template is used and arg2 shows 1000000 - 400000 = 600000. arg1 = 1200000 reaches the
        // limit, so the partner_reward template is used and arg2 shows the price 200000.
        return when (phrase.content) {
            R.string.inter_partner_intermediate_phrase -> {
                val reward = rewardArray.get(phrase.content)
                // An arg1 still equal to UNKNOWN is always below the limit, so it lands in the
                // else branch. The UNKNOWN check there then strips the placeholders.
                if (phrase.arg1 >= reward.limit) {
                    val string = getString(R.string.partner_reward)
                    val index1 = string.indexOf("arg1")
                    val index2 = string.indexOf("arg2")

                    // index2 is used only as a presence check. Both placeholders must exist, and
                    // both arguments must be known, before anything is substituted.
                    if (index1 != -1 && index2 != -1 && phrase.arg1 != UNKNOWN && phrase.arg2 != UNKNOWN) {
                        val strArg1 = AppUtils.fPriceYN(phrase.arg1)
                        val lengthArg1 = strArg1.length
                        val strArg2 = AppUtils.fPriceYN(reward.reward)
                        val lengthArg2 = strArg2.length
                        val replacedString = string.replaceFirst("arg1", strArg1)
                        // arg2 is searched again in the string after arg1 was substituted, because
                        // the new text changes the length and shifts later characters.
                        val index3 = replacedString.indexOf("arg2")
                        val sequence = replacedString.replaceFirst("arg2", strArg2)
                        val color = ContextCompat.getColor(this, R.color.partner_primary)
                        SpannableString(sequence).apply {
                            setSpan(ForegroundColorSpan(color), index1, index1 + lengthArg1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                            setSpan(ForegroundColorSpan(color), index3, index3 + lengthArg2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                        }
                    } else {
                        // Without usable values, the placeholder words are removed so they never
                        // reach the screen.
                        string.replace("arg1", "").replace("arg2", "")
                    }
                } else {
                    val string = getString(phrase.content)
                    val index1 = string.indexOf("arg1")
                    val index2 = string.indexOf("arg2")

                    if (index1 != -1 && index2 != -1 && phrase.arg1 != UNKNOWN && phrase.arg2 != UNKNOWN) {
                        val strArg1 = AppUtils.fPriceYN(phrase.arg1)
                        val lengthArg1 = strArg1.length
                        // The second value here is the amount still missing to the limit: arg2
                        // holds the limit from phraseArray, and arg1 holds the user's total.
                        val strArg2 = AppUtils.fPriceYN(phrase.arg2 - phrase.arg1)
                        val lengthArg2 = strArg2.length
                        val replacedString = string.replaceFirst("arg1", strArg1)
                        val index3 = replacedString.indexOf("arg2")
                        val sequence = replacedString.replaceFirst("arg2", strArg2)
                        val color = ContextCompat.getColor(this, R.color.partner_primary)
                        SpannableString(sequence).apply {
                            setSpan(ForegroundColorSpan(color), index1, index1 + lengthArg1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                            setSpan(ForegroundColorSpan(color), index3, index3 + lengthArg2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                        }
                    } else {
                        string.replace("arg1", "").replace("arg2", "")
                    }
                }
            }

            // Same steps as the intermediate case, using the senior limit 2500000 and the price
            // 500000 from rewardArray.
            R.string.senior_partner_senior_phrase -> {
                val reward = rewardArray.get(phrase.content)
                if (phrase.arg1 >= reward.limit) {
                    val string = getString(R.string.partner_reward)
                    val index1 = string.indexOf("arg1")
                    val index2 = string.indexOf("arg2")

                    if (index1 != -1 && index2 != -1 && phrase.arg1 != UNKNOWN && phrase.arg2 != UNKNOWN) {
                        val strArg1 = AppUtils.fPriceYN(phrase.arg1)
                        val lengthArg1 = strArg1.length
                        val strArg2 = AppUtils.fPriceYN(reward.reward)
                        val lengthArg2 = strArg2.length
                        val replacedString = string.replaceFirst("arg1", strArg1)
                        val index3 = replacedString.indexOf("arg2")
                        val sequence = replacedString.replaceFirst("arg2", strArg2)
                        val color = ContextCompat.getColor(this, R.color.partner_primary)
                        SpannableString(sequence).apply {
                            setSpan(ForegroundColorSpan(color), index1, index1 + lengthArg1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                            setSpan(ForegroundColorSpan(color), index3, index3 + lengthArg2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                        }
                    } else {
                        string.replace("arg1", "").replace("arg2", "")
                    }
                } else {
                    val string = getString(phrase.content)
                    val index1 = string.indexOf("arg1")
                    val index2 = string.indexOf("arg2")

                    if (index1 != -1 && index2 != -1 && phrase.arg1 != UNKNOWN && phrase.arg2 != UNKNOWN) {
                        val strArg1 = AppUtils.fPriceYN(phrase.arg1)
                        val lengthArg1 = strArg1.length
                        val strArg2 = AppUtils.fPriceYN(phrase.arg2 - phrase.arg1)
                        val lengthArg2 = strArg2.length
                        val replacedString = string.replaceFirst("arg1", strArg1)
                        val index3 = replacedString.indexOf("arg2")
                        val sequence = replacedString.replaceFirst("arg2", strArg2)
                        val color = ContextCompat.getColor(this, R.color.partner_primary)
                        SpannableString(sequence).apply {
                            setSpan(ForegroundColorSpan(color), index1, index1 + lengthArg1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                            setSpan(ForegroundColorSpan(color), index3, index3 + lengthArg2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                        }
                    } else {
                        string.replace("arg1", "").replace("arg2", "")
                    }
                }
            }

            // The junior phrase has a single placeholder. It gets the formatted total in colour,
            // or is removed when arg1 is UNKNOWN. A template without arg1 is returned as is.
            R.string.junior_partner_junior_phrase -> {
                val string = getString(phrase.content)
                val index = string.indexOf("arg1")
                if (index != -1) {
                    if (phrase.arg1 == UNKNOWN) {
                        string.replace("arg1", "")
                    } else {
                        val strArg1 = AppUtils.fPriceYN(phrase.arg1)
                        val length = strArg1.length
                        val sequence = string.replaceFirst("arg1", strArg1)
                        val color = ContextCompat.getColor(this, R.color.partner_primary)
                        SpannableString(sequence).apply {
                            setSpan(ForegroundColorSpan(color), index, index + length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                        }
                    }
                } else {
                    string
                }
            }

            else -> getString(phrase.content)
        }
    }

    /**
     * Empty bodies satisfy ViewPager.OnPageChangeListener; only page selection matters here.
     */
    override fun onPageScrollStateChanged(state: Int) {}

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

    /**
     * Runs for user swipes and is also called directly from applyInfo after the data arrives. Both
     * the benefits and the description follow the selected card.
     */
    override fun onPageSelected(position: Int) {
        deploy(levelBenefits[position])
        deployPhrase(position)
    }

    /**
     * phraseList is empty before applyInfo has run, and after it receives an out-of-range level.
     * The bounds check then clears the description instead of throwing.
     */
    private fun deployPhrase(position: Int) {
        val sizeOfList = phraseList.size
        if (position >= 0 && sizeOfList > position) {
            textLevelDesc.text = getPhrase(phraseList[position])
        } else {
            textLevelDesc.text = null
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.iv_back -> {
                finish()
            }

            R.id.text_partner_system -> {
                val intent = Intent(this, WebActivity::class.java)
                intent.putExtra("web_title", getString(R.string.partner_system))
                intent.data = Uri.parse(urlPartnerSystem)
                startActivity(intent)
            }

            R.id.but_charge -> {
                //只有在数据已经初始化的情况下跳转
                if (presenter.isDataLoaded()) {
                    val intent = Intent(this, ChargeMemberActivity::class.java)
                    intent.putExtra("extra_user_level_info", presenter.getLevelGot())
                    intent.putParcelableArrayListExtra("extra_level_options", ArrayList(presenter.getLevelOptions()))
                    startActivity(intent)
                }
            }
        }
    }

    /**
     * Accepts levels 0..3, the rows of phraseArray. phraseList is cleared before the range check,
     * so an out-of-range level leaves an empty list and an unchanged pager. Example: level 2
     * selects card 1, row 2 and current item 1. Level 0 passes -1 to setSelection and shows item
     * 0.
     */
    override fun applyInfo(info: MLUpgradeInfo) {
        phraseList.clear()
        val sizeOfPhraseArray = phraseArray.size
        if (info.level >= 0 && sizeOfPhraseArray > info.level) {
            cardsAdapter.setSelection(info.level - 1)
            // The adapter is assigned again on every applyInfo.
            viewPager.adapter = cardsAdapter
            phraseList.addAll(phraseArray[info.level])
            //更新已升级的值
            phraseList.forEach { phrase ->
                phrase.arg1 = info.mlm_total
            }
            if (info.level >= 1) {
                viewPager.currentItem = info.level - 1
            } else {
                viewPager.currentItem = 0
            }

            //2级代表拿到了中级徽章
            //显示中级和中级以上的
            if (info.level >= 2 && info.level_expire > 0) {
                // level_expire is multiplied by 1000 because Date takes milliseconds. If the
                // condition fails, the view keeps whatever text it already had.
                mExpiredTimeView.text = TimeUtils.formatDate(
                        Date(info.level_expire * 1000), "有效期至：yyyy.MM.dd")
            }

            //上一个动作是adapter的数据集的变化，没有页面变化，此处不会被调用，所以手工触发
            onPageSelected(viewPager.currentItem)
        }
    }

    /**
     * Delivers the result of a charge back to this activity. A missing intent, a missing extra
     * (default -1) and level 0 are ignored. Any other level, for example 2, is passed to
     * presenter.chargeLevelSuccess.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        if (intent == null) {
            return
        }
        val level = intent.getIntExtra(EXTRA_CHARGE_LEVEL, -1)
        if (arrayOf(-1, 0).contains(level)) {
            return
        }
        presenter.chargeLevelSuccess(level)
    }

    /**
     * @param level 代表获取的奖章级别[1：初级，2:中级，3:高级]
     */
    override fun showMedal(level: Int) {
        // A new dialog is built on each call. Its close button only dismisses it.
        val medalGotDialog = Dialog(this, R.style.medal_got_dialog_style)
        medalGotDialog.setContentView(R.layout.dialog_medal_got)
        val textCongratulate = medalGotDialog.findViewById<TextView>(R.id.text_congratulate)
        val imageMedalGot = medalGotDialog.findViewById<ImageView>(R.id.img_medal)
        medalGotDialog.findViewById<Button>(R.id.but_close).setOnClickListener {
            medalGotDialog.dismiss()
        }
        // Levels 1 to 3 choose the text and the large medal image; any other level returns before
        // show, so no dialog appears.
        when (level) {
            1 -> {
                textCongratulate.setText(R.string.congratulate_junior)
                imageMedalGot.setImageResource(R.drawable.medal_junior_had_large)
            }

            2 -> {
                textCongratulate.setText(R.string.congratulate_intermediate)
                imageMedalGot.setImageResource(R.drawable.medal_intermediate_had_large)
            }
            3 -> {
                textCongratulate.setText(R.string.congratulate_senior)
                imageMedalGot.setImageResource(R.drawable.medal_senior_had_large)
            }
            else -> return
        }
        medalGotDialog.show()
    }

    /**
     * Returning false tells BaseActivity to hide its toolbar; this screen has its own back button
     * (iv_back).
     */
    override fun isShowToolBar(): Boolean = false
}
