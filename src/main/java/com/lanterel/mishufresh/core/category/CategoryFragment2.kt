/*
 * Shows a two-level category screen: a vertical list of top-level categories plus a child
 * SecondCategoryFragment for the chosen one. A CategoryPresenter created in onViewCreated drives
 * it and calls back through the CategoryContract2.View methods to install the list adapter, report
 * network loss and announce the selected category. A category id requested before the view exists
 * is stored and handed to the presenter before start(). Page analytics start and end on view
 * creation, on hide/show and on view destruction, and the status bar is recolored white whenever
 * the screen is shown.
 */
package com.lanterel.mishufresh.core.category

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.support.v4.content.ContextCompat
import com.lanterel.mishufresh.R
import com.lanterel.mishufresh.app.base.BaseFragment
import com.lanterel.mishufresh.core.category.adapters.FirstCategoryAdapter
import com.lanterel.mishufresh.core.category.interfaces.CategoryContract2
import com.lanterel.mishufresh.core.category.presenters.CategoryPresenter
import com.lanterel.mishufresh.core.search.SearchGoodsActivity
import com.lanterel.mishufresh.entity.Category
import com.lanterel.mishufresh.utils.AppUtils
import com.lanterel.mishufresh.utils.FlymeUtils
import com.lanterel.mishufresh.utils.MIUIUtils
import com.lanterel.mishufresh.utils.kotlin.lazyBindView
import com.lanterel.mishufresh.widget.SearchEditText
import com.umeng.analytics.MobclickAgent

class CategoryFragment2 : BaseFragment(), CategoryContract2.View {

    private val mSearchBtn: SearchEditText by lazyBindView(R.id.btn_search)
    private val mFirstCategoryRecyclerView: RecyclerView by lazyBindView(R.id.parent_frist_category)
    private val mNetDisconnect: View by lazyBindView(R.id.view_net_disconnect)
    private val mStatusBarBgView: View by lazyBindView(R.id.view_status_bar_bg)
    private val mShopInvalidHintView: View by lazyBindView(R.id.shop_invalid_hint_view)

    private var mPresenter: CategoryPresenter? = null
    private var mSecondFragment: SecondCategoryFragment? = null
    /**
     * Zero means no starting category; selectCategory ignores ids of zero or less, so only a
     * positive id replaces it.
     */
    private var mStartCategoryId: Int = 0

    fun selectCategory(categoryId: Int) {
        if (categoryId <= 0) {
            return
        }
        mStartCategoryId = categoryId
        // Before onViewCreated the presenter is still null, so the id is only stored and later
        // passed on through setStartCategory; once attached, the selection goes straight to the
        // presenter.
        if (isAdded && mPresenter != null) {
            mPresenter?.selectCategory(categoryId)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        MobclickAgent.onPageStart("分类")
        MobclickAgent.onEvent(context, "open_category")
        return inflater.inflate(R.layout.fragment_category2, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The placeholder view is sized to the status bar height; it is only made visible on the
        // API 19–20 path of changeStatusBarColor.
        mStatusBarBgView.layoutParams.height = AppUtils.getStatusBarHeight(activity!!)
        changeStatusBarColor()

        mSearchBtn.setBackgroundResource(R.drawable.home_search_btn_selector)
        mFirstCategoryRecyclerView.layoutManager = LinearLayoutManager(context)
        mSearchBtn.setOnClickListener { gotoSearch() }
        // setStartCategory has to run before start() so that the first load can select the stored
        // id.
        mPresenter = CategoryPresenter(this)
        mPresenter?.setStartCategory(mStartCategoryId)
        mPresenter?.start()
    }

    /**
     * Showing or hiding the fragment does not rerun onCreateView or onViewCreated, so the
     * analytics page events and status bar color are repeated here.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            changeStatusBarColor()
        }
        if (hidden) {
            MobclickAgent.onPageEnd("分类")
        } else {
            MobclickAgent.onPageStart("分类")
            MobclickAgent.onEvent(context, "open_category")
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        MobclickAgent.onPageEnd("分类")
    }

    override fun setFirstCategoryAdapter(adapter: FirstCategoryAdapter) {
        mFirstCategoryRecyclerView.adapter = adapter
        // The clicked position is mapped back to its Category; a null item at that position
        // throws.
        adapter.setOnItemClickListener { _, _, position ->
            mPresenter?.selectCategory(adapter.getItem(position)!!)
        }
    }

    override fun onNetDisconnect(disconnect: Boolean) {
        mNetDisconnect.visibility = if (disconnect) View.VISIBLE else View.GONE
        // The refresh listener is set again on every call and restarts the presenter's load
        // through reloadData.
        mNetDisconnect.findViewById<View>(R.id.btn_refresh).setOnClickListener { reloadData() }
    }

    override fun onFirstCategorySelected(category: Category) {
        // The first selection creates the child fragment and puts it in the container; later
        // selections reuse the fragment found in the container and update its data in place.
        // commitAllowingStateLoss lets the commit go through even after state has been saved.
        if (mSecondFragment == null) {
            mSecondFragment = SecondCategoryFragment.newInstance(category)
            childFragmentManager.beginTransaction()
                    .replace(R.id.second_category_containter, mSecondFragment!!)
                    .commitAllowingStateLoss()
        } else {
            mSecondFragment = childFragmentManager.findFragmentById(R.id.second_category_containter) as SecondCategoryFragment
            mSecondFragment?.updateCategoryData(category)
        }
    }

    override fun showEmptyView() {
    }

    override fun hideEmptyView() {
    }


    private fun reloadData() {
        //失败重新加载
        mPresenter?.start()
    }

    private fun gotoSearch() {
        startActivity(Intent(activity, SearchGoodsActivity::class.java))
    }

    private fun changeStatusBarColor() {
        val color = ContextCompat.getColor(activity!!, R.color.white)
        // Only API 19 and 20 reach the else branch. For example, SDK 16 enters the first branch
        // but skips its inner block and changes nothing, SDK 19 shows the white placeholder, and
        // SDK 23 colors the window white and sets a light status bar.
        if (Build.VERSION_CODES.KITKAT > Build.VERSION.SDK_INT || Build.VERSION.SDK_INT > 20) {
            if (Build.VERSION.SDK_INT >= 21) {
                mStatusBarBgView.visibility = View.GONE
                val window = activity!!.window
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
                window.statusBarColor = color
                if (Build.VERSION.SDK_INT >= 23) {
                    val decorView = window.decorView
                    val op = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                    // Assigning the flag directly replaces any other system UI visibility flags on
                    // the decor view.
                    decorView.systemUiVisibility = op
                }
            }
        } else {
            mStatusBarBgView.visibility = View.VISIBLE
            mStatusBarBgView.setBackgroundColor(color)
        }
        // These helpers are called on every API level, after whichever branch above was taken.
        MIUIUtils.setStatusBarLightMode(activity!!.window, true)
        FlymeUtils.setStatusBarDarkIcon(activity, true)
    }

    override fun showProgress() {
        showLoadingProgressBar()
    }

    override fun hideProgress() {
        hideLoadingProgressBar()
    }
}
