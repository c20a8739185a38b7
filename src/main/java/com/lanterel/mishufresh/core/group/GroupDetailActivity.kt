/*
 * Shows the details of one group-buy offer. onCreate reads the group id and the opening source
 * from the intent, gives them to a GroupDetailPresenter and starts it; the presenter then fills
 * the screen through the GroupDetailContract.View methods: image pager, names, prices, member
 * avatars, extra lines, the goods web page and the status-dependent buttons. setGroupStatus is the
 * hub. For each status code it restyles the flag, the two bottom buttons and the members title,
 * and in the ongoing state it runs the one CountDownTimer kept in mTimer, which it and onDestroy
 * cancel. Clicks lead to share dialogs, ConfirmOrderActivity, the group center or login, and a
 * login result makes the presenter reload the group.
 */
package com.lanterel.mishufresh.core.group

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.support.v4.content.ContextCompat
import android.support.v4.view.PagerAdapter
import android.support.v4.view.ViewPager
import android.text.Html
import android.text.style.AbsoluteSizeSpan
import android.util.Pair
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.lanterel.mishufresh.R
import com.lanterel.mishufresh.app.AppConfig
import com.lanterel.mishufresh.app.base.BaseActivity
import com.lanterel.mishufresh.app.glide.GlideApp
import com.lanterel.mishufresh.core.group.interfaces.GroupDetailContract
import com.lanterel.mishufresh.core.group.preseters.GroupDetailPresenter
import com.lanterel.mishufresh.core.shopping.ConfirmOrderActivity
import com.lanterel.mishufresh.entity.Group
import com.lanterel.mishufresh.entity.enums.ThirdPlatform
import com.lanterel.mishufresh.http.api.ServerLogApi.LogFrom
import com.lanterel.mishufresh.manager.ShoppingManager
import com.lanterel.mishufresh.manager.UserCenterManager
import com.lanterel.mishufresh.utils.AppUtils
import com.lanterel.mishufresh.utils.L
import com.lanterel.mishufresh.utils.ShareUtils
import com.lanterel.mishufresh.utils.TimeUtils
import com.lanterel.mishufresh.utils.kotlin.lazyBindView
import com.lanterel.mishufresh.widget.dialog.ContextAlertDialog
import com.lanterel.mishufresh.widget.dialog.ShareDialog

import java.io.Serializable
import java.util.Date
import java.util.Locale

/**
 * 类功能描述：拼团详情
 *
 */
class GroupDetailActivity : BaseActivity(), GroupDetailContract.View {
    override fun getLayoutId(): Int {
        return R.layout.activity_group_detail
    }

    /**
     * Returns false so no tool bar is shown; the layout supplies its own back and share buttons
     * over the image area.
     */
    override fun isShowToolBar(): Boolean {
        return false
    }

    /**
     * Sizes the image area from the screen width and hooks the page indicator. It also moves the
     * back button down by the status bar height, because onCreate makes the status bar translucent
     * and content starts under it.
     */
    override fun initView() {
        mGoodsPager.let {
            // The pager's parent is sized rather than the pager, since setGoodsImageAdapter hides
            // and shows that parent as a whole. Height is 0.93 of the screen width: a 1080 px wide
            // screen gives 1004.4, truncated by toInt to 1004 px.
            val pagerParentView = it.parent as ViewGroup
            val layoutParams = pagerParentView.layoutParams
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
            layoutParams.height = (AppUtils.getScreenSize(this@GroupDetailActivity).x * 0.93f).toInt()

            it.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageScrollStateChanged(state: Int) {
                }

                override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                }

                // Positions are zero-based, so the text adds one: selecting page 0 of 3 shows 1/3.
                // The !! relies on an adapter being set, which is the only way pages can be
                // selected.
                override fun onPageSelected(position: Int) {
                    mPagerIndicator.text = "${position + 1}/${mGoodsPager.adapter!!.count}"
                }

            })
            // Stays hidden until setGoodsImageAdapter finds more than one page.
            mPagerIndicator.visibility = View.GONE


            mGobackBtn.also {
                it.setOnClickListener {
                    finish()
                }
                val layoutParams = it.layoutParams as ViewGroup.MarginLayoutParams
                // The status bar height is added to the margin already in the layout, keeping the
                // button below the translucent status bar.
                layoutParams.topMargin += AppUtils.getStatusBarHeight(this@GroupDetailActivity)
                it.layoutParams = layoutParams
            }
        }
    }

    /** 拼团详情Presenter */
    private lateinit var mPresenter: GroupDetailPresenter
    /** 顶部图片 */
    private val mGoodsPager: ViewPager by lazyBindView(this, R.id.pager_goods_image)
    /** 文字角标 */
    private val mPagerIndicator: TextView by lazyBindView(this, R.id.tv_image_indicator)
    /** 商品名 */
    private val mGoodsNameView: TextView by lazyBindView(this, R.id.tv_goods_name)
    /** 商品描述 */
    private val mGoodsDescView: TextView by lazyBindView(this, R.id.tv_goods_desc)
    /** 原价 */
    private val mOldPriceView: TextView by lazyBindView(this, R.id.tv_old_price)
    /** 团购价 */
    private val mGroupPriceView: TextView by lazyBindView(this, R.id.tv_group_price)
    /** 销量 */
    private val mSaleNumView: TextView by lazyBindView(this, R.id.tv_sale_num)
    /** 拼团描述 */
    private val mGroupDescView: TextView by lazyBindView(this, R.id.tv_group_desc)
    /** 返回按钮 */
    private val mGobackBtn: ImageView by lazyBindView(this, R.id.btn_go_back)
    /** 分享按钮 */
    private val mShareBtn: ImageView by lazyBindView(this, R.id.btn_share)
    /** webview */
    private val mWebView: WebView by lazyBindView(this, R.id.web_view)
    /** 拼团额外信息容器 */
    private val mGoodsExtraContainter: LinearLayout by lazyBindView(this, R.id.goods_extra_containter)
    /** 拼团人信息容器 */
    private val mGroupPeopleContainter: LinearLayout by lazyBindView(this, R.id.group_people_containter)
    /** 标题 */
    val mPeoplesTitle: TextView by lazyBindView(this, R.id.tv_people_title)
    /** 继续邀请按钮 */
    private val mContinueInviteBtn: TextView by lazyBindView(this, R.id.btn_continue_invite)
    /** 拼团状态View */
    private val mGroupStatusView: TextView by lazyBindView(this, R.id.tv_group_flag)
    /** 原价按钮 */
    private val mOriginBuyBtn: TextView by lazyBindView(this, R.id.btn_origin_buy)
    /** 拼团购买按钮 */
    private val mGroupBuyBtn: TextView by lazyBindView(this, R.id.btn_group_buy)

    /** 定时器 */
    private var mTimer: CountDownTimer? = null
    /** 打开页面的来源 */
    private var mFrom: LogFrom? = null

    /**
     * This screen has no empty-state view, so both empty-view callbacks do nothing.
     */
    override fun showEmptyView() {

    }

    override fun hideEmptyView() {
    }

    /**
     * The presenter's progress calls map onto the base activity's loading bar.
     */
    override fun showProgress() {
        showLoadingProgressBar()
    }

    override fun hideProgress() {
        hideLoadingProgressBar()
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        // The translucent flag is set before super.onCreate. The light-status-bar bit is cleared
        // after it. Each is guarded by the API level at which that flag exists (19 and 23).
        if (Build.VERSION.SDK_INT >= 19) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        }
        super.onCreate(savedInstanceState)
        if (Build.VERSION.SDK_INT >= 23) {
            // Only the light-status-bar bit is removed with and/inv(); all other system UI bits on
            // the decor view are kept.
            window!!.decorView.systemUiVisibility = window!!.decorView.systemUiVisibility and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
        }
        // Callers must put a LogFrom under EXTRA_FROM. Without it, the non-null cast fails and
        // creation throws.
        mFrom = intent!!.getSerializableExtra(EXTRA_FROM) as LogFrom
        mPresenter = GroupDetailPresenter(this)
        // A missing group id reaches the presenter as 0.
        mPresenter.setGroupId(intent!!.getIntExtra(EXTRA_GROUP_ID, 0))
        // start runs after setGroupId, so the presenter already knows which group to load when it
        // begins.
        mPresenter.start()
    }

    override fun onDestroy() {
        // Cancelling here stops the countdown from writing to mPeoplesTitle after the activity is
        // gone.
        mTimer?.cancel()
        mTimer = null
        super.onDestroy()
    }

    /**
     * Holds the intent extra keys this screen reads. REQC_VIEW_LOGIN is the request code used by
     * the login button in status 8, and its value 1 is the one onActivityResult checks.
     */
    companion object {
        const val EXTRA_GROUP_ID = "group_id"
        const val EXTRA_FROM = "from"
        /** 进入登录界面请求码 */
        const val REQC_VIEW_LOGIN = 1
    }


    /**
     * Exposes the source read from the intent in onCreate through the contract.
     */
    override val from: LogFrom?
        get() = mFrom

    /**
     * Rebuilds the member row. A null or empty list hides the whole block. Otherwise each item is
     * a fifth of the screen width minus 15 dp padding on each side: on a 1080 px screen at density
     * 3 that is (1080 − 90) / 5 = 198 px.
     */
    override fun setGroupPeoples(users: List<Group.GroupUser>?, maxPeopleNum: Int) {
        if (users.isNullOrEmpty().not()) {
            mGroupPeopleContainter.visibility = View.VISIBLE
            val peopleMargin = AppUtils.dp2px(this@GroupDetailActivity, 8f)
            val peopleItemW = (AppUtils.getScreenSize(this@GroupDetailActivity).x - AppUtils.dp2px(this@GroupDetailActivity, 15f) * 2) / 5
            val parentView = mGroupPeopleContainter.findViewById<LinearLayout>(R.id.parent_people)
            // Clearing first keeps a repeated call, such as after a reload, from adding a second
            // set of avatars.
            parentView.removeAllViews()
            var i = 0
            while (i < users!!.size) {
                // A member whose parentId is 0 is treated as the one who opened the group and gets
                // the leader flag.
                parentView.addView(makePeople(users[i], users[i].parentId == 0, peopleItemW, peopleMargin))
                i++
            }

            //未满员时增加 '增加人员' Btn
            if (maxPeopleNum > users!!.size) {
                // An invite slot is added only while the group has room: with a maximum of 5 and 3
                // members it becomes the fourth item. A full group gets none.
                parentView.addView(makeAddPeopleBtn(peopleItemW, peopleMargin))
            }
        } else {
            mGroupPeopleContainter.visibility = View.GONE
        }
    }

    /**
     * 拼团成员信息View
     */
    private fun makePeople(user: Group.GroupUser, isLeader: Boolean, itemW: Int, itemMargin: Int): View {
        // Inflated without a parent, so the item's own root layout params are not used; its width
        // and margin are set explicitly at the end.
        val peopleView = layoutInflater.inflate(R.layout.item_group_people, null)

        //拼团成员头像
        val headView = peopleView.findViewById<ImageView>(R.id.iv_head)
        //拼团成员昵称
        val nameView = peopleView.findViewById<TextView>(R.id.tv_name)
        //拼团成员标识（开团人）)
        val leaderFlagView = peopleView.findViewById<TextView>(R.id.tv_leader_flag)

        GlideApp.with(peopleView)
                .asBitmap()
                .load(user.avatar)
                .placeholder(R.drawable.ic_head_unknown)
                .into(headView)

        // The signed-in user's own entry is matched by uid and labelled 我. Every other member, and
        // everyone when nobody is logged in, shows the nickname.
        if (UserCenterManager.isLogin()) {
            val login = UserCenterManager.getUser()
            if (login!!.uid == user.uid) {
                nameView.text = "我"
            } else {
                nameView.text = user.nickname
            }
        } else {
            nameView.text = user.nickname
        }

        if (isLeader) {
            leaderFlagView.visibility = View.VISIBLE
        } else {
            leaderFlagView.visibility = View.GONE
        }

        val layoutParams = LinearLayout.LayoutParams(itemW, ViewGroup.LayoutParams.WRAP_CONTENT)
        // Only non-leader items get the left gap, so an opener placed first sits flush with the
        // row start.
        layoutParams.leftMargin = if (!isLeader) itemMargin else 0
        peopleView.layoutParams = layoutParams
        return peopleView
    }

    /**
     * 增加拼团成员View
     */
    private fun makeAddPeopleBtn(itemW: Int, itemMargin: Int): View {
        // Builds the invite slot as a vertical container. It has the same width and left margin as
        // a member item, holds a 50 dp square icon, and opens the share dialog when the icon is
        // tapped.
        val addPeopleBtnContainter = LinearLayout(this)
        addPeopleBtnContainter.orientation = LinearLayout.VERTICAL

        val btnAddPeople = ImageView(this)
        btnAddPeople.setImageResource(R.drawable.ic_group_add_people)
        val width = AppUtils.dp2px(this, 50f)
        val height = width
        addPeopleBtnContainter.addView(btnAddPeople, width, height)

        val layoutParams = LinearLayout.LayoutParams(itemW, ViewGroup.LayoutParams.WRAP_CONTENT)
        layoutParams.leftMargin = itemMargin
        addPeopleBtnContainter.layoutParams = layoutParams

        btnAddPeople.setOnClickListener { inviteFriend() }
        return addPeopleBtnContainter
    }

    /**
     * Appends one extra line and never clears earlier ones, so each call adds to the list. The
     * container is made visible on the first add.
     */
    override fun addGoodsExtra(index: Int, content: String) {
        mGoodsExtraContainter.visibility = View.VISIBLE
        mGoodsExtraContainter.findViewById<LinearLayout>(R.id.parent_goods_extra)
                .addView(makeExtra(index, content))

    }

    /**
     * 创建商品信息
     */
    private fun makeExtra(index: Int, content: String): View {
        // Lines after index 0 get an 8 dp top gap, so the first line sits at the container top.
        val extraVM = AppUtils.dp2px(this, 8f)
        val textView = TextView(this)
        textView.textSize = 13f
        textView.setTextColor(ContextCompat.getColor(this, R.color.app_content_text_dark_color))
        // The content is parsed as HTML, so markup in it styles the text instead of being shown
        // literally.
        textView.text = Html.fromHtml(content)
        val layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        if (index != 0) {
            layoutParams.topMargin = extraVM
        }
        textView.layoutParams = layoutParams
        return textView
    }

    override fun setGoodsImageAdapter(adapter: PagerAdapter?) {
        // A null adapter hides the whole image area, including the indicator and the buttons in
        // the same parent.
        if (adapter == null) {
            (mGoodsPager.parent as ViewGroup).visibility = View.GONE
        } else {
            (mGoodsPager.parent as ViewGroup).visibility = View.VISIBLE
            mGoodsPager.adapter = adapter
            // The indicator shows only for two or more pages and starts at 1/n; onPageSelected
            // keeps it current afterwards.
            if (adapter.count > 1) {
                mPagerIndicator.visibility = View.VISIBLE
                mPagerIndicator.text = "1/${adapter.count}"
            } else {
                mPagerIndicator.visibility = View.GONE
            }
        }
    }

    override fun setGoodsName(googsName: CharSequence) {
        mGoodsNameView.text = googsName
    }

    override fun setGoodsDesc(desc: CharSequence) {
        mGoodsDescView.text = desc
    }

    override fun setGroupDesc(desc: String) {
        mGroupDescView.text = desc
    }

    override fun setPrices(originPrice: Int, groupPrice: Int) {
        // The market price keeps fPriceYN's full text. For the group price the first character of
        // the formatted text is dropped and ￥ is written back in the label. The remaining number
        // is sized at 20 dp through AbsoluteSizeSpan with dip units.
        val oP = AppUtils.fPriceYN(originPrice)
        mOldPriceView.text = "市场价$oP"

        val gP = AppUtils.fPriceYN(groupPrice)
        val sP = gP.substring(1)
        mGroupPriceView.text = AppUtils.makeTextStyleSpannableString("拼团价￥$sP", arrayListOf(
                Pair.create(sP, AbsoluteSizeSpan(20, true))
        ))
    }

    override fun setGroupStatus(status: Int, couponOuttime: Int, totalPeopleNum: Int, hasPeopleNum: Int, startTime: Int, endTime: Int) {
        // Any running countdown is stopped first, so a repeated call never leaves two timers
        // writing the title. Views are not reset between codes, so each branch sets the parts it
        // uses. A code outside 1 to 8 changes nothing beyond this cancel.
        mTimer?.cancel()
        mTimer = null
        when (status) {
            1 -> {                                                                  //未开始
                mGroupStatusView.setBackgroundResource(R.drawable.group_failed_flag_bg)
                mGroupStatusView.text = "未开始"
                mOriginBuyBtn.visibility = View.GONE
                (mOriginBuyBtn.parent as ViewGroup).getChildAt(1).visibility = View.GONE

                // Server time and startTime are both in seconds and are turned into milliseconds.
                // The day spacing between them picks the date pattern.
                val serverTime = AppConfig.getServerTime() * 1000L  //服务器时间 -- 毫秒ms
                val groupBtnDate = startTime * 1000L                //拼团开始时间 -- 毫秒ms
                //计算拼团时间间隔
                val tipsTextFormat = when (TimeUtils.calculateTimeDaySpacing(serverTime, groupBtnDate)) {
                //今天内拼团
                    0 -> if (startTime % 3600 == 0) "HH点开团" else "HH点mm分开团"
                //明天内拼团
                    1 -> if (startTime % 3600 == 0) "明天HH点开团" else "明天HH点mm分开团"
                //后天内拼团
                    2 -> if (startTime % 3600 == 0) "后天HH点开团" else "后天HH点mm分开团"
                    else -> if (startTime % 3600 == 0) "MM月dd日 HH点开团" else "MM月dd日 HH点mm分开团"
                }

                mGroupBuyBtn.textSize = 16f
                // A start time that is a multiple of 3600 seconds uses the pattern without
                // minutes. For example, a spacing of 1 with such a start picks 明天HH点开团; a spacing
                // of 3 or more adds the month and day.
                mGroupBuyBtn.text = TimeUtils.formatDate(Date(groupBtnDate), tipsTextFormat)
                mGroupBuyBtn.setBackgroundColor(Color.parseColor("#CCCCCC"))
                // The button is greyed out and made unclickable, since the group cannot be joined
                // yet.
                mGroupBuyBtn.isClickable = false
            }

            2 -> {   //待开团
                mGroupStatusView.setBackgroundResource(R.drawable.group_doing_flag_bg)
                mGroupStatusView.text = "${totalPeopleNum}人团"
                // Prices here come from the presenter rather than the setPrices arguments. Each
                // formatted price loses its first character and is rebuilt with ￥ and a second
                // line, with the number sized at 20 dp.
                val priceSNY = AppUtils.fPriceYN(mPresenter.getOriginPrice())

                //单独购买原价
                val originPriceS = priceSNY.substring(1)
                //拼团价格
                val groupPriceSNY = AppUtils.fPriceYN(mPresenter.getGroupPrice())
                val groupPriceS = groupPriceSNY.substring(1)


                //原价样式
                mOriginBuyBtn.textSize = 12f
                mOriginBuyBtn.visibility = View.VISIBLE
                mOriginBuyBtn.text = AppUtils.makeTextStyleSpannableString("￥$originPriceS\n单独购买", arrayListOf(
                        Pair.create(originPriceS, AbsoluteSizeSpan(20, true))
                ))
                mOriginBuyBtn.setBackgroundResource(R.color.white)
                // Buying alone goes through originBuy at the market price. Starting a group goes
                // through createGroup.
                mOriginBuyBtn.setOnClickListener { originBuy() }

                //开团按钮
                mGroupBuyBtn.textSize = 12f
                mGroupBuyBtn.visibility = View.VISIBLE
                mGroupBuyBtn.text = AppUtils.makeTextStyleSpannableString("￥$groupPriceS\n发起拼团", arrayListOf(
                        Pair.create(groupPriceS, AbsoluteSizeSpan(20, true))
                ))
                mGroupBuyBtn.setBackgroundResource(R.color.group_primary_color)
                mGroupBuyBtn.setOnClickListener { createGroup() }
            }

            // While the group is filling, both the bottom button and the continue-invite button
            // open the invite share dialog.
            3 -> {                                                                 //拼团中
                mGroupStatusView.setBackgroundResource(R.drawable.group_doing_flag_bg)
                mGroupStatusView.text = "拼团中"
                mOriginBuyBtn.visibility = View.GONE
                (mOriginBuyBtn.parent as ViewGroup).getChildAt(1).visibility = View.GONE

                mGroupBuyBtn.textSize = 16f
                mGroupBuyBtn.text = "邀请好友参加"
                mGroupBuyBtn.setBackgroundResource(R.color.group_primary_color)
                mGroupBuyBtn.setOnClickListener { inviteFriend() }

                //继续分享按钮
                mContinueInviteBtn.visibility = View.VISIBLE
                mContinueInviteBtn.setOnClickListener { inviteFriend() }
                //拼团倒计时
                val serverTime = AppConfig.getServerTime()
                // The countdown runs only while server time is before endTime, both in seconds.
                // For example, 90061 s left gives 90,061,000 ms, ticking every second.
                if (serverTime < endTime) {
                    var residueTime = (endTime - serverTime).toLong() * 1000

                    if (mTimer != null) {
                        mTimer!!.cancel()
                        mTimer = null
                    }
                    mTimer = object : CountDownTimer(residueTime, 1000) {
                        override fun onTick(millisUntilFinished: Long) {
                            residueTime = millisUntilFinished
                            // Each tick shows the missing member count and the remaining time.
                            // With 5 needed and 3 joined, the title starts with 还差2人, and 90061 s
                            // is formatted as 01:01:01:01.
                            mPeoplesTitle.text = "还差${totalPeopleNum - hasPeopleNum}人，剩余${formateCountDownTime((residueTime / 1000).toInt())}"
                        }

                        override fun onFinish() {
                            mTimer?.cancel()
                        }
                    }
                    mTimer!!.start()
                }
            }

            4 -> {                                                //拼团成功
                mGroupStatusView.setBackgroundResource(R.drawable.group_finish_flag_bg)
                mGroupStatusView.text = "拼团成功"

                mOriginBuyBtn.visibility = View.GONE
                (mOriginBuyBtn.parent as ViewGroup).getChildAt(1).visibility = View.GONE

                mGroupBuyBtn.textSize = 16f

                // couponOuttime is in seconds. When it is positive, the expiry date is added as a
                // second line, sized at 10 dp, under the buy label; 0 or less shows the label
                // alone.
                if (couponOuttime > 0) {
                    val serverTime = couponOuttime.toLong() * 1000
                    val outTime = "有效期截止${TimeUtils.formatDate(Date(serverTime), "yyyy-MM-dd")}"

                    mGroupBuyBtn.text = AppUtils.makeTextStyleSpannableString("立即购买\n$outTime", arrayListOf(
                            Pair.create(outTime, AbsoluteSizeSpan(10, true))
                    ))

                } else {
                    mGroupBuyBtn.text = "立即购买"
                }

                mGroupBuyBtn.setBackgroundResource(R.color.colorAccent)
                // A successful group buys through groupBuy, which carries the group coupon if the
                // presenter has one.
                mGroupBuyBtn.setOnClickListener { groupBuy() }
                //继续分享按钮
                mContinueInviteBtn.visibility = View.GONE

                mPeoplesTitle.setTextColor(ContextCompat.getColor(this@GroupDetailActivity, R.color.group_primary_color))
                mPeoplesTitle.text = "已满${totalPeopleNum}人，拼团成功"
            }

            5 -> {                                                   //拼团完成
                mGroupStatusView.setBackgroundResource(R.drawable.group_finish_flag_bg)
                mGroupStatusView.text = "拼团成功"

                mOriginBuyBtn.visibility = View.GONE
                (mOriginBuyBtn.parent as ViewGroup).getChildAt(1).visibility = View.GONE

                mGroupBuyBtn.textSize = 16f
                mGroupBuyBtn.text = "拼团完成"

                mGroupBuyBtn.setBackgroundColor(Color.parseColor("#51CC1C"))
                // Status 5 is a finished group, so the button only shows text and is not
                // clickable.
                mGroupBuyBtn.isClickable = false
                //继续分享按钮
                mContinueInviteBtn.visibility = View.GONE
                mPeoplesTitle.setTextColor(ContextCompat.getColor(this@GroupDetailActivity, R.color.group_primary_color))
                mPeoplesTitle.text = "已满${totalPeopleNum}人，拼团成功"
            }

            6 -> {                                                   //拼团失败
                mGroupStatusView.setBackgroundResource(R.drawable.group_failed_flag_bg)
                mGroupStatusView.text = "拼团失败"

                mOriginBuyBtn.visibility = View.GONE
                (mOriginBuyBtn.parent as ViewGroup).getChildAt(1).visibility = View.GONE
                mGroupBuyBtn.textSize = 16f
                mGroupBuyBtn.text = "查看更多拼团"
                mGroupBuyBtn.setBackgroundResource(R.color.group_primary_color)
                // Clickable is set back to true because statuses 1 and 5 turn it off on this same
                // button.
                mGroupBuyBtn.isClickable = true
                mGroupBuyBtn.setOnClickListener { gotoGroupCenter() }
                //继续分享按钮
                mContinueInviteBtn.visibility = View.GONE
                mPeoplesTitle.setTextColor(ContextCompat.getColor(this@GroupDetailActivity, R.color.group_primary_color))
                // Shows how many members were still missing when the group failed: total minus
                // joined.
                mPeoplesTitle.text = "还差${totalPeopleNum - hasPeopleNum}人，拼团失败"
            }

            7 -> {                                                //拼团过期
                mGroupStatusView.setBackgroundResource(R.drawable.group_failed_flag_bg)
                mGroupStatusView.text = "拼团过期"

                mOriginBuyBtn.visibility = View.GONE
                (mOriginBuyBtn.parent as ViewGroup).getChildAt(1).visibility = View.GONE

                mGroupBuyBtn.textSize = 16f
                mGroupBuyBtn.text = "查看更多拼团"
                mGroupBuyBtn.setBackgroundResource(R.color.group_primary_color)
                mGroupBuyBtn.isClickable = true
                mGroupBuyBtn.setOnClickListener { gotoGroupCenter() }
                //继续分享按钮
                mContinueInviteBtn.visibility = View.GONE
                mPeoplesTitle.setTextColor(ContextCompat.getColor(this@GroupDetailActivity, R.color.group_primary_color))
                mPeoplesTitle.text = "拼团已过期"
            }

            8 -> {                                                //需登录后参团
                mGroupStatusView.setBackgroundResource(R.drawable.group_doing_flag_bg)
                mGroupStatusView.text = "${totalPeopleNum}人团"

                mOriginBuyBtn.visibility = View.GONE
                (mOriginBuyBtn.parent as ViewGroup).getChildAt(1).visibility = View.GONE

                mGroupBuyBtn.textSize = 16f
                mGroupBuyBtn.text = "立即登录"
                mGroupBuyBtn.setBackgroundResource(R.color.colorAccent)
                mGroupBuyBtn.isClickable = true
                // The request code REQC_VIEW_LOGIN matches the one onActivityResult checks before
                // asking the presenter to reload the group.
                mGroupBuyBtn.setOnClickListener { UserCenterManager.isLogin(this, REQC_VIEW_LOGIN) }
            }
        }
    }

    /**
     * 格式化倒计时的时间
     */
    internal fun formateCountDownTime(time: Int): String {
        // Splits a count of seconds into days, hours, minutes and seconds. The day field appears
        // only from one full day upward: 3725 gives 01:02:05, while 90061 gives 01:01:01:01.
        val day = time / (24 * 3600)
        val hour = time % (24 * 3600) / 3600
        val min = time % 3600 / 60
        val seconds = time % 60
        return if (day > 0) {
            String.format(Locale.getDefault(), "%02d:%02d:%02d:%02d", day, hour, min, seconds)
        } else {
            String.format(Locale.getDefault(), "%02d:%02d:%02d", hour, min, seconds)
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun loadGoodsWebPage(uri: String) {
        // Sets up the goods web view with JavaScript, zoom, wide viewport, overview mode and DOM
        // storage. It then loads the page and shows the share button only when a URL is given.
        val webSettings = mWebView.getSettings()
        // 开启 JavaScript
        webSettings.setJavaScriptEnabled(true)

        // 支持缩放
        webSettings.setSupportZoom(true)
        // 设置内置的缩放控件。若为false，则该WebView不可缩放
        webSettings.setBuiltInZoomControls(true)
        // 扩大比例的缩放
        webSettings.setUseWideViewPort(true)
        // 开启 DOM storage API 功能
        webSettings.setDomStorageEnabled(true)
        // 自适应屏幕
        webSettings.setLoadWithOverviewMode(true)
        // 缓存模式
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT)

        // 设置不用系统浏览器打开,直接显示在当前Webview
        mWebView.setWebViewClient(object : WebViewClient() {
            // Each link is loaded in this same WebView and true is returned, so navigation stays
            // inside the page.
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                view.loadUrl(url)
                return true
            }
        })


        // The load is posted to the decor view's queue, so it runs after the current main-thread
        // work instead of inside this callback.
        window!!.decorView.post(object : Runnable {
            override fun run() {
                L.d("商品详情的Url -- $uri")
                mWebView.loadUrl(uri)
            }
        })

        // Sharing uses the presenter's current goods and a page path built from the goods id. The
        // click does nothing while the goods are still null.
        if (!AppUtils.isEmpty(uri)) {
            mShareBtn.visibility = View.VISIBLE
            mShareBtn.setOnClickListener {
                val goods = mPresenter.goods
                if (goods != null) {
                    val wp = "pages/goodsDetail/index?id=${goods.id}"
                    ShareDialog.create(ShareUtils.TYPE_WEIXIN_APP, goods.title, goods.desc, goods.listImage, "http://www.app-host.example", wp)
                            .show(supportFragmentManager)
                }
            }
        } else {
            mShareBtn.visibility = View.GONE
        }
    }

    override fun setSellCount(count: String) {
        mSaleNumView.text = count
    }

    /**
     * Shares the ongoing group on the one platform in the list. The shared path carries gbuy_id,
     * uid, people_id and a URL-encoded promo marker; with group 12, uid 34 and people id 56 the
     * query starts gbuy_id=12&uid=34&people_id=56. Nothing happens while the presenter has no
     * group.
     */
    private fun inviteFriend() {
        val group = mPresenter.getGroup()
        if (group != null) {
            val goods = group.goods
            var uid: Int?
            var pid = 0
            val stringBuilder = StringBuilder("pages/shoppingRegiment/detail/index?")

            stringBuilder.apply {
                append("gbuy_id=")
                append(group.id)
                append("&")
                // When logged out, the uid comes from the presenter's member data for this group;
                // when logged in, it comes from the signed-in user.
                uid = if (!UserCenterManager.isLogin()) {
                    mPresenter.getMyUserData()?.uid
                } else {
                    UserCenterManager.getUser().uid
                }
                append("uid=")
                append(uid)
                if (mPresenter.getMyUserData() != null) {
                    // people_id stays 0 when the presenter has no member data for the current
                    // user.
                    pid = mPresenter.getMyUserData()!!.id
                }
                append("&")
                append("people_id=")
                append(pid)
                append("&wp=")
                append(AppUtils.uriEncode("{\"promo\" : \"gbuy\"}"))
            }
            val wp = stringBuilder.toString()
            ShareDialog.create(ShareUtils.TYPE_WEIXIN_APP, goods.title, goods.desc, goods.listImage, "http://www.app-host.example", wp, arrayListOf(ThirdPlatform.WEIXIN))
                    .show(supportFragmentManager)
        }
    }

    /**
     * 原价购买
     */
    private fun originBuy() {
        // A missing current shop counts as status 0, so both no shop and a status of 0 or less
        // show the cannot-deliver dialog and stop here.
        val currentShop = ShoppingManager.getCurrentShop()
        if ((currentShop?.status ?: 0) <= 0) {
            ContextAlertDialog().setDialogContent("非常抱歉，无法配送至当前地址")
                    .setPositiveButton("确定", null)
                    .show(this)
            return
        }

        val goodses = mPresenter.getOriginOrderGoods()

        val intent = Intent(this@GroupDetailActivity, ConfirmOrderActivity::class.java)
        // The goods list is passed as Serializable under goods_list, with is_scan_order false, for
        // ConfirmOrderActivity to read.
        intent.putExtra("goods_list", goodses as Serializable)
        intent.putExtra("is_scan_order", false)
        startActivity(intent)
    }

    /**
     * 拼团购买
     */
    private fun groupBuy() {
        // Applies the same delivery check as originBuy before a group purchase.
        val currentShop = ShoppingManager.getCurrentShop()
        if ((currentShop?.status ?: 0) <= 0) {
            ContextAlertDialog().setDialogContent("非常抱歉，无法配送至当前地址")
                    .setPositiveButton("确定", null)
                    .show(this)
            return
        }
        val goodses = mPresenter.getGroupOrderGoods()

        val intent = Intent(this@GroupDetailActivity, ConfirmOrderActivity::class.java)
        intent.putExtra("goods_list", goodses as Serializable)
        intent.putExtra("is_scan_order", false)
        // The coupon id is added only when positive, so ConfirmOrderActivity sees no
        // group_coupon_id extra otherwise.
        if (mPresenter.getCouponId() > 0) {
            intent.putExtra("group_coupon_id", mPresenter.getCouponId())
        }

        startActivity(intent)
    }

    /**
     * 跳转到拼团中心
     */
    private fun gotoGroupCenter() {
        val intent = Intent(this, GroupCenterActivity::class.java)
        // CLEAR_TOP removes any activities above an existing group center in the task. This screen
        // then finishes so the back button does not return to it.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        startActivity(intent)
        finish()
    }

    private fun createGroup() {
        // Creating the group is left to the presenter, which reports back through the view
        // methods.
        mPresenter.createGroup()
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Request code 1 equals REQC_VIEW_LOGIN. After a successful login the presenter reloads
        // the group, so setGroupStatus runs again with the new state.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            mPresenter.updateGroup()

        }
    }
}
