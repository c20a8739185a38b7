/*
 * Hosts a bottom tab bar whose three visible tabs each swap a fragment into a single container,
 * creating each fragment only when its tab is first chosen. Taps, the first selection in onCreate
 * and action-carrying intents in onNewIntent all go through one click listener. That listener runs
 * the matching tab method and then moves the selected flag from the old tab view to the new one.
 * Tab methods and hideAllFragments share the fragment fields, and a transaction is only built once
 * initBottomNavigationView has stored the fragment manager.
 */
package com.lanterel.mishufresh.core.partnerplan

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.support.annotation.RequiresApi
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentTransaction
import android.text.TextUtils
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.lanterel.mishufresh.R
import com.lanterel.mishufresh.app.AppConfig
import com.lanterel.mishufresh.app.base.BaseActivity
import com.lanterel.mishufresh.app.base.BaseFragment

@Suppress("unused")
class PartnerMainActivity : BaseActivity() {
    /**
     * Null until its tab is first chosen, then reused, so a fragment keeps its state while hidden.
     */
    private var mFindFragment: BaseFragment? = null
    private var mShopFragment: BaseFragment? = null

    private var mMyFragment: BaseFragment? = null

    /**
     * Set in initBottomNavigationView; while null, addFragment and removeFragments do nothing.
     */
    private var mFragmentManager: FragmentManager? = null

    /**
     * The tab views are looked up lazily on first access, which needs the layout already set on
     * the activity.
     */
    private val mFindTabView by lazy {
        findViewById<RelativeLayout>(R.id.tab_home) as View
    }
    private val mShopTabView by lazy {
        findViewById<RelativeLayout>(R.id.tab_category)
    }
    private val mMyTabView by lazy {
        findViewById<RelativeLayout>(R.id.tab_shopping_car)
    }
    /**
     * This tab is hidden and gets no click listener.
     */
    private val mIgnoreTabView by lazy {
        findViewById<RelativeLayout>(R.id.tab_user)
    }

    /**
     * One shared instance, because it holds which tab view is currently selected.
     */
    private val mBottomTabsClickListener = BottomTabsClickListener()

    override fun getLayoutId(): Int {
        return R.layout.activity_partner_main
    }

    override fun isShowToolBar(): Boolean {
        return false
    }

    override fun initView() {
        initBottomNavigationView()
    }

    @SuppressLint("SetTextI18n")
    private fun initBottomNavigationView() {
        mIgnoreTabView.visibility = View.GONE
        this.mFragmentManager = supportFragmentManager
        // The shop tab is shown or hidden according to the AppConfig fund-center setting.
        if (!AppConfig.isShowFundCenter()) {
            mShopTabView.visibility = View.GONE
        } else {
            mShopTabView.visibility = View.VISIBLE
        }

        mFindTabView.findViewById<ImageView>(R.id.iv_home_icon)
                .setImageResource(R.drawable.partner_main_home_menu_selector)
        mFindTabView.findViewById<TextView>(R.id.iv_home_text).text = "首页"
        mShopTabView.findViewById<ImageView>(R.id.iv_offline_icon)
                .setImageResource(R.drawable.partner_main_fund_menu_selector)
        mShopTabView.findViewById<TextView>(R.id.iv_offline_text).text = "门店合伙人"
        mMyTabView.findViewById<ImageView>(R.id.iv_landlord_icon)
                .setImageResource(R.drawable.partner_main_my_menu_selector)
        mMyTabView.findViewById<TextView>(R.id.iv_landlord_text).text = "我"

        // Only these three tabs respond to taps.
        mFindTabView.setOnClickListener(mBottomTabsClickListener)
        mShopTabView.setOnClickListener(mBottomTabsClickListener)
        mMyTabView.setOnClickListener(mBottomTabsClickListener)
    }

    @RequiresApi(Build.VERSION_CODES.KITKAT)
    override fun onCreate(savedInstanceState: Bundle?) {
        // The translucent status bar flag is added only on API levels 19 and 20.
        if (Build.VERSION.SDK_INT in 19..20) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        }
        super.onCreate(savedInstanceState)
        // The home tab is selected on every creation, including recreation, since no state is
        // saved.
        setTabSelected(mFindTabView)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        handleNewIntent(intent)
    }


    /**
     * Only called from onNewIntent, so the intent that creates the activity is not read here. An
     * empty or unknown action leaves the current tab unchanged.
     */
    private fun handleNewIntent(intent: Intent?) {
        intent ?: return
        val action = intent.action
        if (!TextUtils.isEmpty(action)) {
            if (action == ACTION_SHOW_HOME_PAGE) {
                setTabSelected(mFindTabView)
            } else if (action == ACTION_SHOW_FUND_PAGE) {
                setTabSelected(mShopTabView)
            } else if (action == ACTION_SHOW_MY_PAGE) {
                setTabSelected(mMyTabView)
            }
        }
    }

    /**
     * Selecting a tab in code reuses the tap path, so fragment switching and the selected flag
     * stay in step.
     */
    private fun setTabSelected(tab: View?) {
        tab?.also {
            mBottomTabsClickListener.onClick(it)
        }
    }

    private inner class BottomTabsClickListener : View.OnClickListener {
        private var mCurrentSelectedTab: View? = null
        private var mLastSelectedTab: View? = null

        override fun onClick(v: View) {
            // Each branch returns whether the switch happened.
            val isShow = when (v.id) {
                // 首页
                R.id.tab_home -> onFindTabSelected()

                // 资金中心
                R.id.tab_category -> onShopTabSelected()

                // 我
                R.id.tab_shopping_car -> onMyTabSelected()

                else -> {
                    // Any other view id has no fragment but still takes the selected flag.
                    true
                }
            }
            // A false result keeps the previous tab selected. The three tab methods here always
            // return true.
            if (!isShow) return

            // For example, with home selected and the shop tab tapped, home is cleared and shop is
            // marked. Tapping the same tab clears and then re-marks that view.
            this.mLastSelectedTab = this.mCurrentSelectedTab
            this.mLastSelectedTab?.isSelected = false
            this.mCurrentSelectedTab = v
            this.mCurrentSelectedTab!!.isSelected = true
        }
    }

    /**
     * 首页
     *
     * @return true 切换成功 false 不切换
     */
    private fun onFindTabSelected(): Boolean {
        // The fragment is created only on the first selection of its tab.
        if (mFindFragment == null)
            mFindFragment = FindFragment()

        addFragment(mFindFragment)
        return true
    }

    /**
     * 资金中心
     *
     * @return true 切换成功 false 不切换
     */
    private fun onShopTabSelected(): Boolean {
        if (mShopFragment == null)
            mShopFragment = FundFragment()

        addFragment(mShopFragment)
        return true
    }

    /**
     * 我
     *
     * @return true 切换成功 false 不切换
     */
    private fun onMyTabSelected(): Boolean {
        if (mMyFragment == null)
            mMyFragment = MyFragment()
        addFragment(mMyFragment)
        return true
    }

    private fun addFragment(fragment: BaseFragment?) {
        if (fragment == null) {
            return
        }
        val mFragmentManager = this.mFragmentManager
        val transaction = mFragmentManager?.beginTransaction()
        // Hiding and then showing happen in one transaction, so only the chosen fragment is
        // visible after the commit.
        hideAllFragments(transaction)
        // An added fragment is just shown. Otherwise it is added to the container, tagged with its
        // class name.
        if (fragment.isAdded) {
            transaction?.run {
                show(fragment)
            }?.commitAllowingStateLoss()
        } else {
            transaction?.run {
                add(R.id.fragment_container, fragment,
                        fragment.javaClass.name)
            }?.commitAllowingStateLoss()
        }
    }


    /**
     * Only fragments that exist and are already added are hidden. Null ones are skipped.
     */
    private fun hideAllFragments(transaction: FragmentTransaction?) {
        this.mFindFragment?.run {
            if (isAdded && transaction != null)
                transaction.hide(this)
        }

        this.mShopFragment?.run {
            if (this.isAdded && transaction != null)
                transaction.hide(this)
        }

        this.mMyFragment?.run {
            if (this.isAdded && transaction != null)
                transaction.hide(this)
        }

    }

    /**
     * All given fragments are removed in one commit. Null or not-added entries are skipped.
     */
    private fun removeFragments(vararg fragments: Fragment?) {
        val fm = this.mFragmentManager
        val transaction = fm?.beginTransaction()
        for (fragment in fragments) {
            if (fragment != null && fragment.isAdded && transaction != null)
                transaction.remove(fragment)
        }
        transaction?.commitAllowingStateLoss()
    }

    @SuppressLint("MissingSuperCall")
    override fun onSaveInstanceState(outState: Bundle) {
        // State is intentionally not saved.
    }

    companion object {
        /**
         * handleNewIntent compares the incoming intent action against these strings.
         */
        private var ACTION_SHOW_HOME_PAGE = "com.lanterel.mishufresh.show_home_page"
        private var ACTION_SHOW_FUND_PAGE = "com.lanterel.mishufresh.show_fund_page"
        private var ACTION_SHOW_MY_PAGE = "com.lanterel.mishufresh.show_my_page"

        /**
         * Starts this activity with the home action, which onNewIntent turns into a home tab
         * selection.
         */
        fun gotoHomePage(context: Context) {
            val intent = Intent(context, PartnerMainActivity::class.java)
            intent.action = ACTION_SHOW_HOME_PAGE
            context.startActivity(intent)
        }

        fun gotoMyPage(context: Context) {
            val intent = Intent(context, PartnerMainActivity::class.java)
            intent.action = ACTION_SHOW_MY_PAGE
            context.startActivity(intent)
        }
    }


}
