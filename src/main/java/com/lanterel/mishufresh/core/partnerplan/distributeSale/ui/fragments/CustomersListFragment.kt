/*
 * Shows the user's customers in a swipe-refresh list and lets the user pull a customer into their
 * team. Data from MlmApi.getMyCustomer goes into CustomersAdapter, both when the view is created
 * and on refresh. A tap on the join button calls MlmApi.joinTeam, marks the row locally and tells
 * the host through OnAddCustomInTeamListener. The level can be set at any time and reaches the
 * adapter either at once or in onViewCreated.
 */
package com.lanterel.mishufresh.core.partnerplan.distributeSale.ui.fragments

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.lanterel.mishufresh.R
import com.lanterel.mishufresh.app.base.mvp.BaseView
import com.lanterel.mishufresh.core.partnerplan.distributeSale.adapters.CustomersAdapter
import com.lanterel.mishufresh.entity.http.HttpEntity
import com.lanterel.mishufresh.entity.http.MCTeam
import com.lanterel.mishufresh.entity.http.MCTeamListD
import com.lanterel.mishufresh.http.api.MlmApi
import com.lanterel.mishufresh.http.subscriber.DefaultSubscriber
import com.lanterel.mishufresh.http.subscriber.ProgressSubscriber

/**
 * 我的客户界面
 */
class CustomersListFragment : BaseListFragment(),
                                BaseView,
                                BaseQuickAdapter.OnItemChildClickListener {

    /**
     * Separate from the base class's private adapter field; this one is attached through
     * bindToRecyclerView instead of setAdapter.
     */
    private val mAdapter = CustomersAdapter()

    private var mTeamSize = 0 // 团队总人数
    private var mLevel = 0 // 级别

    private var mListener: OnAddCustomInTeamListener? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The base call must come first, because it creates the RecyclerView that
        // bindToRecyclerView needs.
        super.onViewCreated(view, savedInstanceState)

        mAdapter.apply {
            // a level that came before the fragment was added
            setLevel(mLevel)
            onItemChildClickListener = this@CustomersListFragment
            bindToRecyclerView(this@CustomersListFragment.getRecyclerView())

            // 设置一个空布局
            val emptyView = layoutInflater.inflate(R.layout.view_empty_default, null)
            emptyView.findViewById<ImageView>(R.id.iv_image).setImageResource(R.drawable.ic_empty_customers)
            emptyView.findViewById<TextView>(R.id.tv_text).text = "您还没有邀请客户~"
            setEmptyView(emptyView)
        }
        requestCustomData(true)
    }

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        if (context is OnAddCustomInTeamListener) {
            // Set only when the host implements the interface; otherwise joins are not reported.
            mListener = context
        }
    }

    /**
     * Left empty because the adapter's empty view, set in onViewCreated, covers the no-data case.
     */
    override fun showEmptyView() {
    }

    override fun hideEmptyView() {
    }

    override fun showProgress() {
        showLoadingProgressBar()
    }

    override fun hideProgress() {
        hideLoadingProgressBar()
    }

    override fun onRefresh() {
        requestCustomData(true)
    }

    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
        when (view?.id) {
            R.id.but_join_team -> {
                val itemData = mAdapter.getItem(position) as MCTeam
                // A value of 1 means the customer is already in the team, so no request is sent.
                if (itemData.in_parent_team == 1) {
                    return
                }
                requestJoinTeam(itemData)
            }
        }
    }

    // 刷新客户列表
    fun refreshData() {
        // Does nothing before the fragment is added, since there is no list to fill yet.
        if (isAdded)
            requestCustomData(true)
    }

    fun setTeamSize(teamSize: Int) {
        this.mTeamSize = teamSize
    }

    fun setLevel(level: Int) {
        this.mLevel = level
        // Before the fragment is added, the level is only stored in mLevel (onViewCreated hands it on).
        if (isAdded)
            mAdapter.setLevel(level)
    }

    // 加入团队
    private fun requestJoinTeam(itemData: MCTeam) {
        MlmApi.joinTeam(itemData.uid).subscribe(object : DefaultSubscriber<HttpEntity<*>>() {
            override fun onNext(t: HttpEntity<*>?) {
                // A null response counts as status 0, so any status below 1, including a null
                // response, is shown as an error.
                if ((t?.statusCode ?: 0) < 1) {
                    showMessage(t?.errorMessage)
                } else {
                    showMessage("已加入团队")
                    // Updates the row in place and redraws it instead of reloading the whole list.
                    itemData.in_parent_team = 1
                    mAdapter.notifyDataSetChanged()
                    mListener?.onJoinedTeam()
                }
            }
        })
    }

    private fun requestCustomData(isRefresh: Boolean) {
        MlmApi.getMyCustomer().subscribe(object : ProgressSubscriber<HttpEntity<*>>(this) {
            override fun onNext(t: HttpEntity<*>?) {
                if (isRefresh)
                    // The spinner is stopped before the status check so that it also ends on
                    // failures.
                    stopRefresh()

                if ((t?.statusCode ?: 0) < 1) {
                    showMessage(t?.errorMessage)
                } else {
                    val list: ArrayList<MCTeam> = ArrayList()
                    val itemEntity = t?.d as MCTeamListD
                    // A null data list leaves the new list empty, which makes the adapter show its
                    // empty view.
                    if (itemEntity.data != null) {
                        list.addAll(itemEntity.data as List<MCTeam>)
                    }
                    mAdapter.setNewData(list)
                }
            }
        })
    }

    // 接口回调
    // 加入团队后的回调
    interface OnAddCustomInTeamListener {
        fun onJoinedTeam()
    }
}
