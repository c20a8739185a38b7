/*
 * Shows a two-tab pager of customer and team lists, then loads the partner level for the current
 * shop to work out the team capacity. Level and capacity are pushed into both fragments. The team
 * tab title gains a count/capacity suffix once both are known: the capacity from the request and
 * the member count reported back through onTeamCount, with whichever arrives second writing it.
 * Each change callback reloads the other fragment, so the two lists stay in step.
 */
package com.lanterel.mishufresh.core.partnerplan.distributeSale.ui.activities

import android.annotation.SuppressLint
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.view.ViewPager
import com.flyco.tablayout.SlidingTabLayout
import com.lanterel.mishufresh.R
import com.lanterel.mishufresh.app.base.BaseActivity
import com.lanterel.mishufresh.core.partnerplan.distributeSale.adapters.CusTeaPagerAdapter
import com.lanterel.mishufresh.core.partnerplan.distributeSale.ui.fragments.CustomersListFragment
import com.lanterel.mishufresh.core.partnerplan.distributeSale.ui.fragments.TeamsListFragment
import com.lanterel.mishufresh.entity.http.DistributeInfo
import com.lanterel.mishufresh.entity.http.DistributeInfoD
import com.lanterel.mishufresh.entity.http.HttpEntity
import com.lanterel.mishufresh.http.api.MlmApi
import com.lanterel.mishufresh.http.subscriber.DefaultSubscriber
import com.lanterel.mishufresh.manager.ShoppingManager

class MyCustomersActivity : BaseActivity(), TeamsListFragment.OnTeamDataOkListener, CustomersListFragment.OnAddCustomInTeamListener {

    private var mLevel: Int = 0
    private lateinit var mTabLayout: SlidingTabLayout
    private val mCustomersFragment = CustomersListFragment()
    private val mTeamFragment = TeamsListFragment()
    /**
     * -1 means not yet known. The capacity stays -1 for levels other than intermediate and senior,
     * so the title suffix never appears for them and the fragments receive -1 as team size.
     */
    private var mTeamTotal: Int = -1
    private var mTeamCount: Int = -1

    override fun initView() {
        setActionTitle(getString(R.string.my_customers))
        mTabLayout = findViewById(R.id.tab_container)
        val mViewPager = findViewById<ViewPager>(R.id.view_pager)
        val fLst = mutableListOf<Fragment>()
        fLst.add(mCustomersFragment)
        fLst.add(mTeamFragment)
        // Titles and fragments are paired by position, so index 1 is the team tab that
        // getTitleView(1) later updates.
        val titles = listOf("我的客户", "我的团队")
        val adapter = CusTeaPagerAdapter(supportFragmentManager, titles, fLst)
        mViewPager.adapter = adapter
        mTabLayout.setViewPager(mViewPager)
        getInfo()
    }

    @SuppressLint("SetTextI18n")
    override fun onTeamCount(count: Int) {
        mTeamCount = count
        // Sets the whole title, so repeated counts don't stack; for example, count 3 with capacity
        // 10 gives the base title followed by (3/10).
        if (mTeamTotal >= 0 && mTeamCount >= 0) {
            mTabLayout.getTitleView(1).text = "我的团队（$mTeamCount/$mTeamTotal）"
        }
    }

    override fun onTakeoutPeople() {
        mCustomersFragment.refreshData()
    }

    override fun onJoinedTeam() {
        mTeamFragment.refreshData()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_my_customers
    }

    override fun isShowToolBar(): Boolean {
        return true
    }

    private fun getInfo() {
        // With no current shop the request uses id 0.
        MlmApi.getInfo(ShoppingManager.getCurrentShop()?.id?:0).subscribe(object : DefaultSubscriber<HttpEntity<*>>(mSubscriptionContainter) {
            override fun onNext(t: HttpEntity<*>?) {

                // A null response and a failed one both fall through to the empty branch, leaving
                // level and capacity unchanged.
                when (t?.isSuccess()) {
                    true -> {
                        // A null payload or missing info returns early, so the fragments never
                        // receive a level or capacity.
                        var data: DistributeInfoD = t.d as DistributeInfoD? ?: return
                        var info: DistributeInfo = data.info ?: return
                        mLevel = info.level ?: 0
                        when (mLevel) {
                            MlmApi.PARTNER_INTERMEDIATE -> mTeamTotal = MlmApi.INTERMEDIATE_TEAM_SIZE
                            MlmApi.PARTNER_SENIOR -> mTeamTotal = MlmApi.SENIOR_TEAM_SIZE
                            else -> {
                            }
                        }
                        mCustomersFragment.setTeamSize(mTeamTotal)
                        mCustomersFragment.setLevel(mLevel)
                        mTeamFragment.setTeamSize(mTeamTotal)
                        mTeamFragment.setLevel(mLevel)
                        // Appends to the existing title rather than setting it. This only fires
                        // when the count arrived first, since onTeamCount writes the suffix itself
                        // when it comes later.
                        if (mTeamTotal >= 0 && mTeamCount >= 0) {
                            mTabLayout.getTitleView(1).append("（$mTeamCount/$mTeamTotal）")
                        }
                    }
                    else -> {
                    }
                }
            }
        })

    }

    // Instance state is deliberately not saved.
    @SuppressLint("MissingSuperCall")
    override fun onSaveInstanceState(outState: Bundle) {


    }

}
