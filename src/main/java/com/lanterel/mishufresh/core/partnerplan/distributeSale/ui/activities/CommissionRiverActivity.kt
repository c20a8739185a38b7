/*
 * Shows a paged list of commission income and expense records in a pull-to-refresh list that is
 * built in code. The first load and every refresh request from id 0 and replace the list.
 * Load-more requests the page after the id of the last loaded record and appends it. A page
 * shorter than 20 items turns load-more off until the next refresh.
 */
package com.lanterel.mishufresh.core.partnerplan.distributeSale.ui.activities

import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.lanterel.mishufresh.R
import com.lanterel.mishufresh.app.base.BaseActivity
import com.lanterel.mishufresh.core.partnerplan.distributeSale.adapters.CommissionRiverAdapter
import com.lanterel.mishufresh.entity.http.CommissionRiverList
import com.lanterel.mishufresh.entity.http.HttpEntity
import com.lanterel.mishufresh.entity.http.River
import com.lanterel.mishufresh.http.api.MlmApi
import com.lanterel.mishufresh.http.subscriber.DefaultSubscriber
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration

class CommissionRiverActivity : BaseActivity() {

    private lateinit var mRefreshLayou: SwipeRefreshLayout
    private lateinit var mRecyclerView: RecyclerView
    /**
     * This list is passed to the adapter, and requestData clears it on refresh and reads its last
     * record's id when paging.
     */
    private val mRiverList: MutableList<River> = ArrayList()
    private val mAdapter = CommissionRiverAdapter(mRiverList)

    override fun isShowToolBar() = true

    override fun initView() {
        setActionTitle("收支明细")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The refresh layout wraps the recycler view and becomes the whole content view at
        // setContentView below.
        mRefreshLayou = SwipeRefreshLayout(this)
        mRecyclerView = RecyclerView(this)
        mRefreshLayou.addView(mRecyclerView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)

        mRefreshLayou.setColorSchemeResources(R.color.colorAccent)

        mRecyclerView.layoutManager = LinearLayoutManager(this)

        mRecyclerView.addItemDecoration(HorizontalDividerItemDecoration.Builder(this)
                .size(1)
                .color(ContextCompat.getColor(this, R.color.divider_color))
                .build())
        mRecyclerView.adapter = mAdapter

        // Triggered by the adapter when more records are needed, and it appends the next page.
        mAdapter.setOnLoadMoreListener({ loadMoreRiverData() }, mRecyclerView)


        val emptyView = layoutInflater.inflate(R.layout.view_empty_default, null)
        emptyView.findViewById<ImageView>(R.id.iv_image).setImageResource(R.drawable.ic_empty_commission_river)
        emptyView.findViewById<TextView>(R.id.tv_text).text = "您还没有收支明细~"
        // Shown by the adapter when there are no records, including after a refresh that returns
        // none.
        mAdapter.emptyView = emptyView

        mRefreshLayou.setOnRefreshListener { refreshRiverData() }

        setContentView(mRefreshLayou)

        // The first load goes through the refresh path, so it starts at id 0.
        requestData(true)
    }

    private fun refreshRiverData() {
        requestData(true)
    }

    private fun loadMoreRiverData() {
        requestData(false)
    }

    private fun requestData(isRefresh: Boolean) {
        // paging continues from the id of the last loaded item
        val startId = if (isRefresh) 0L else mRiverList[mRiverList.size - 1].id
        MlmApi.getCommissionRiver(startId).subscribe(object : DefaultSubscriber<HttpEntity<*>>() {
            override fun onNext(t: HttpEntity<*>?) {
                // The indicator that started this request is stopped before the result is checked,
                // so it also stops when the status shows failure.
                if (isRefresh)
                    mRefreshLayou.isRefreshing = false
                else
                    mAdapter.loadMoreComplete()

                // Only status 1 counts as success. A null response or any other status shows the
                // error and leaves the list unchanged.
                if (t == null || t.statusCode != 1) {
                    showMessage(t?.errorMessage)
                    return
                }

                // Copying into a new list lets a null riverList simply add nothing.
                val list = ArrayList<River>()
                (t.d as CommissionRiverList).riverList?.let { list.addAll(it) }

                // A refresh turns load-more back on, because an earlier short page may have turned
                // it off. addData on the emptied list redraws the whole list.
                if (isRefresh) {
                    mRiverList.clear()
                    mAdapter.setEnableLoadMore(true)
                }

                mAdapter.addData(list)

                // A page of 20 keeps load-more on. A page of 7, or an empty page, turns it off.
                if (list.size < 20)
                    mAdapter.setEnableLoadMore(false)

            }

            // A request failure shows its message, or an empty one, and stops the active indicator
            // while the list stays as it was.
            override fun onError(t: Throwable?) {
                super.onError(t)
                showMessage(t?.message?:"")
                if (isRefresh)
                    mRefreshLayou.isRefreshing = false
                else
                    mAdapter.loadMoreComplete()
            }
        })
    }

    /**
     * Returns 0 because onCreate builds the views and sets the content view itself.
     */
    override fun getLayoutId() = 0
}
