/*
 * Shows the user's group-buy orders as a pull-to-refresh list driven by MyGroupPresenter. onCreate
 * builds a SwipeRefreshLayout holding a RecyclerView in code, sets it as the content view, then
 * creates and starts the presenter with this activity as its view. setGroupAdapter wires a
 * GroupAdapter's load-more, item and button clicks, and empty view. Swipes and scroll-to-end call
 * the presenter's refresh and loadMore, and refreshComplete and loadMoreComplete stop those
 * indicators. Tapping a row opens group detail, and the row button either shares through WeChat or
 * opens detail depending on the group's status.
 */
package com.lanterel.mishufresh.core.group

import android.content.Intent
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.ViewGroup
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.lanterel.mishufresh.R
import com.lanterel.mishufresh.app.base.BaseActivity
import com.lanterel.mishufresh.core.group.adapters.GroupAdapter
import com.lanterel.mishufresh.core.group.interfaces.MyGroupsContract
import com.lanterel.mishufresh.core.group.preseters.MyGroupPresenter
import com.lanterel.mishufresh.core.setting.AgreementActivity
import com.lanterel.mishufresh.entity.Group
import com.lanterel.mishufresh.entity.enums.ThirdPlatform
import com.lanterel.mishufresh.http.api.ServerLogApi
import com.lanterel.mishufresh.manager.UserCenterManager
import com.lanterel.mishufresh.utils.AppUtils
import com.lanterel.mishufresh.utils.ShareUtils
import com.lanterel.mishufresh.widget.AppToolBar
import com.lanterel.mishufresh.widget.dialog.ShareDialog
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration

class MyGroupsActivity : BaseActivity(), MyGroupsContract.View {


    override fun getLayoutId(): Int {
        return 0
    }

    override fun initView() {
        setActionTitle("我的拼团")
        // Adds one right-side menu item with id 1 that opens the group rules page.
        setActionRightMenu(AppToolBar.ActionMenuItem(1, "拼团规则", ContextCompat.getColor(this, R.color.app_content_text_dark_color), 0), AppToolBar.ActionMenuOnClickListener { gotoGroupRule() })
        mRecyclerView.layoutManager = LinearLayoutManager(this)
        mRecyclerView.addItemDecoration(HorizontalDividerItemDecoration.Builder(this).color(ContextCompat.getColor(this, R.color.divider_color)).size(1).build())
        mRefreshLayout.setColorSchemeColors(ContextCompat.getColor(this, R.color.colorAccent))
        // The spinner keeps showing after a pull until refreshComplete sets isRefreshing back to
        // false.
        mRefreshLayout.setOnRefreshListener { mPresenter.refresh() }
    }



    override fun showProgress() {
        showLoadingProgressBar()
    }

    override fun hideProgress() {
        hideLoadingProgressBar()
    }

    private fun gotoGroupRule() {
        // AgreementActivity gets a Source under "extra_load_source" carrying id 1, the rules title
        // and the group_usage string text.
        startActivity(Intent(this@MyGroupsActivity, AgreementActivity::class.java).putExtra("extra_load_source", AgreementActivity.Source(1, "拼团规则", getString(R.string.group_usage))))
    }

    override fun setGroupAdapter(adapter: GroupAdapter) {
        mRecyclerView.adapter = adapter
        // The listener is bound to mRecyclerView, so scrolling near the end calls loadMore, and
        // loadMoreComplete ends that load state.
        adapter.setOnLoadMoreListener(BaseQuickAdapter.RequestLoadMoreListener { mPresenter.loadMore() }, mRecyclerView)
        // getItem can return null, so the ?.apply skips taps it cannot map to a group.
        adapter.setOnItemClickListener { _, _, position ->
            adapter.getItem(position)?.apply { gotoGroupDetail(this) }
        }
        // Only clicks on btn_group are handled, and clicks on any other child view are ignored.
        adapter.onItemChildClickListener = BaseQuickAdapter.OnItemChildClickListener { _, view, position ->
            if (view.id == R.id.btn_group) {
                adapter.getItem(position)?.apply {
                    // Status 1 opens the invite share dialog, and any other status opens the
                    // detail screen.
                    if (status == 1) {
                        inviteFriend(this)
                    } else {
                        gotoGroupDetail(this)
                    }
                }
            }
        }
        // The empty view is inflated with no parent, and its own btn_group opens
        // GroupCenterActivity with CLEAR_TOP, which closes activities above an existing instance
        // in the task.
        val view = layoutInflater.inflate(R.layout.view_empty_mygroup, null)
        view.findViewById<TextView>(R.id.btn_group).setOnClickListener {
            startActivity(Intent(this, GroupCenterActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
        }
        adapter.emptyView = view
    }

    override fun loadMoreComplete() {
        (mRecyclerView.adapter as GroupAdapter).loadMoreComplete()
    }

    override fun refreshComplete() {
        mRefreshLayout.isRefreshing = false
    }



    private fun gotoGroupDetail(group: Group) {
        startActivity(Intent(this@MyGroupsActivity, GroupDetailActivity::class.java)
                .putExtra("group_id", group.id)
                .putExtra("from", ServerLogApi.LogFrom.GROUP))
    }

    private fun inviteFriend(group: Group) {
        // isLogin is given REQC_LOGIN. When it returns false, no share dialog is built here.
        if (UserCenterManager.isLogin(this@MyGroupsActivity, REQC_LOGIN)) {
            val id = group.id
            val user = UserCenterManager.getUser()
            // With id 12, uid 7 and pageUsedId 3 this gives
            // "pages/shoppingRegiment/detail/index?gbuy_id=12&uid=7&people_id=3&wp=" followed by
            // the URL-encoded promo JSON.
            val path = "pages/shoppingRegiment/detail/index?gbuy_id=$id" + "&uid=${user.uid}" +
                    "&people_id=${group.pageUsedId}&wp=" + AppUtils.uriEncode("{\"promo\" : \"gbuy\"}")
            // The dialog is typed as a WeChat app share and lists WEIXIN as the only platform.
            ShareDialog.create(ShareUtils.TYPE_WEIXIN_APP, group.title, group.desc, group.listImage, "http://www.shop.example", path, mutableListOf(ThirdPlatform.WEIXIN))
                    .show(this.supportFragmentManager)
        }
    }

    private lateinit var mPresenter: MyGroupPresenter
    private lateinit var mRecyclerView: RecyclerView
    private lateinit var mRefreshLayout: SwipeRefreshLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The RecyclerView is created and added inside apply, so both lateinit view fields are set
        // before setContentView and before the presenter starts.
        mRefreshLayout = SwipeRefreshLayout(this).apply {
            mRecyclerView = RecyclerView(context)
            addView(mRecyclerView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        }

        setContentView(mRefreshLayout)

        // The presenter is created only after the views exist, with this activity passed as its
        // view.
        mPresenter = MyGroupPresenter(this)
        mPresenter.start()

    }

    override fun showEmptyView() {
        TODO(
                "not implemented"
        )
    }

    override fun hideEmptyView() {
        TODO(
                "not implemented"
        )
    }

    companion object {

        /**
         * Request code passed to UserCenterManager.isLogin when an invite needs a logged-in user.
         */
        const val REQC_LOGIN = 1
    }

    override fun isShowToolBar(): Boolean {
        return true
    }

}
