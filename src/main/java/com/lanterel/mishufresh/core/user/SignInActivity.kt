/*
 * Runs the daily sign-in screen as the view side of SignInContract, with SignInPresenter driving
 * the data. onCreate builds and starts the presenter. The presenter then calls back with calendar
 * data, the today status and a ready-made award adapter. initView inflates one header (calendar,
 * button, description) that is attached to whichever award adapter arrives. Button and award taps
 * go back to the presenter as signIn and getAward.
 */
package com.lanterel.mishufresh.core.user

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.lanterel.mishufresh.R
import com.lanterel.mishufresh.app.base.BaseActivity
import com.lanterel.mishufresh.core.coupons.UsageActivity
import com.lanterel.mishufresh.core.user.adapters.SignInAwardAdapter
import com.lanterel.mishufresh.core.user.interfaces.SignInContract
import com.lanterel.mishufresh.core.user.presenters.SignInPresenter
import com.lanterel.mishufresh.utils.AppUtils
import com.lanterel.mishufresh.utils.kotlin.lazyBindView
import com.lanterel.mishufresh.widget.AppToolBar
import com.lanterel.mishufresh.widget.SignInView
import com.yqritc.recyclerviewflexibledivider.FlexibleDividerDecoration
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration

class SignInActivity : BaseActivity(), SignInContract.View {

    private val mRecyclerView: RecyclerView by lazyBindView(R.id.recycler_view)

    /**
     * Set in initView; presenter callbacks that touch these lateinit fields before then throw
     * UninitializedPropertyAccessException.
     */
    private lateinit var mHeaderView: View
    private lateinit var mSignInView: SignInView
    private lateinit var mSignInBtn: TextView
    private lateinit var mSignInDescView: TextView
    private lateinit var mPresenter: SignInPresenter

    override fun getLayoutId() = R.layout.activity_signin

    override fun isShowToolBar() = true

    override fun setTodaySignin(isSignin: Boolean, signinDesc: String) {
        // The boolean only picks the button label; the description text comes from the presenter
        // unchanged.
        mSignInBtn.text = if (isSignin) "已签到" else "签到"
        mSignInDescView.text = signinDesc
    }

    override fun initView() {
        setActionTitle("签到")
        // Right menu item id 1 opens UsageActivity with content_type 2.
        setActionRightMenu(AppToolBar.ActionMenuItem(1, "签到规则", ContextCompat.getColor(this, R.color.app_content_text_dark_color)),
                object : AppToolBar.ActionMenuOnClickListener {
                    override fun onItemClick(item: AppToolBar.ActionMenuItem) {
                        startActivity(Intent(this@SignInActivity, UsageActivity::class.java)
                                .putExtra("content_type", 2))
                    }
                })
        // Inflated with the RecyclerView as parent for layout params but not attached; it becomes
        // a header in setSignInAwardAdapter.
        mHeaderView = layoutInflater.inflate(R.layout.view_signin_header, mRecyclerView, false)
        mSignInView = mHeaderView.findViewById(R.id.sign_in_view) as SignInView
        mSignInBtn = mHeaderView.findViewById(R.id.btn_sign_in) as TextView
        mSignInDescView = mHeaderView.findViewById(R.id.tv_signin_desc) as TextView
        // Every row gets a 10dp gap. Only the gap after position 0, the header once it is added,
        // uses the background color; for example the gap after position 3 is transparent spacing.
        mRecyclerView.addItemDecoration(HorizontalDividerItemDecoration.Builder(this)
                .size(AppUtils.dp2px(this, 10f))
                .colorProvider(object : FlexibleDividerDecoration.ColorProvider {
                    override fun dividerColor(position: Int, parent: RecyclerView): Int {
                        return when (position) {
                            0 -> ContextCompat.getColor(this@SignInActivity, R.color.app_backgroud_color)
                            else -> Color.TRANSPARENT
                        }
                    }
                })
                .build())
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Created after super.onCreate so that the callbacks can reach the views; start() triggers
        // the presenter's first load.
        mPresenter = SignInPresenter(this)
        mPresenter.start()
    }

    override fun setSignInData(hasSignInDays: MutableList<Int>?, hasGiftDays: MutableList<Int>?) {
        mSignInView.setSignInData(hasSignInDays, hasGiftDays)
        // A new listener replaces the old one on each data update, so the button does nothing
        // until data has arrived once.
        mSignInBtn.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                mPresenter.signIn()
            }
        })
    }

    override fun setSignInAwardAdapter(adapter: SignInAwardAdapter) {
        // The header is added only to an adapter that has none. A View can have only one parent,
        // so it is removed from any earlier adapter's header first; otherwise addHeaderView would
        // fail when a second adapter arrives.
        if (adapter.headerLayoutCount <= 0) {
            if (mHeaderView.parent != null) {
                (mHeaderView.parent as ViewGroup).removeView(mHeaderView)
            }
            adapter.addHeaderView(mHeaderView)
        }
        mRecyclerView.adapter = adapter
        // Only btn_achieve clicks are handled. The item's type decides whether the integral or the
        // coupon award goes to getAward, and other item types are ignored. view!! throws if the
        // view is null.
        adapter.onItemChildClickListener = object : BaseQuickAdapter.OnItemChildClickListener {
            override fun onItemChildClick(quickAdapter: BaseQuickAdapter<Any, BaseViewHolder>?, view: View?, position: Int) {
                when (view!!.id) {
                    R.id.btn_achieve -> {
                        val item = adapter.getItem(position)
                        when (item) {
                            is SignInAwardAdapter.IntegralEntity -> mPresenter.getAward(item.integralAward)
                            is SignInAwardAdapter.CouponEntity -> mPresenter.getAward(item.couponAward)
                        }
                    }
                }
            }

        }
    }

    /**
     * Loading state from the presenter maps onto the base activity's progress bar.
     */
    override fun showProgress() {
        showLoadingProgressBar()
    }

    override fun hideProgress() {
        hideLoadingProgressBar()
    }

    override fun showEmptyView() {
        TODO("not implemented")
    }

    override fun hideEmptyView() {
        TODO("not implemented")
    }
}
