/*
 * Shows the user's apply records in a swipe-to-refresh list that pages as it scrolls. refreshData
 * and loadMore both go through requestData, which asks JoinusApi for records after a given id and
 * then either replaces or appends the rows. The adapter is built on the same mRecordList instance,
 * so clearing and refilling that list is what the adapter shows. The refresh layout is created in
 * onCreate as the content view, and the recycler view is added into it in initView. Tapping a row
 * opens RecordDetailActivity with that record as a Serializable extra.
 */
package com.lanterel.mishufresh.core.joinus.ui.activities

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.lanterel.mishufresh.R
import com.lanterel.mishufresh.app.base.BaseActivity
import com.lanterel.mishufresh.core.joinus.adapters.JoinRecordAdapter
import com.lanterel.mishufresh.entity.http.HttpEntity
import com.lanterel.mishufresh.entity.http.JoinusRecord
import com.lanterel.mishufresh.http.api.JoinusApi
import com.lanterel.mishufresh.http.subscriber.DefaultSubscriber
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration
import java.io.Serializable

class JoinRecordActivity : BaseActivity() {
    private lateinit var mRecyclerView: RecyclerView
    private val mRecordList: MutableList<JoinusRecord.ApplyRecord> = mutableListOf()
    private val mAdapter: JoinRecordAdapter = JoinRecordAdapter(mRecordList)
    private lateinit var mRefreshLayout: SwipeRefreshLayout

    override fun isShowToolBar(): Boolean = true

    override fun getLayoutId(): Int {
        return  0
    }

    override fun initView() {

        setActionTitle("申请记录")
        mRecyclerView = RecyclerView(this)

        mRecyclerView.layoutManager = LinearLayoutManager(this)
        mRecyclerView.addItemDecoration(HorizontalDividerItemDecoration.Builder(this).size(resources.getDimensionPixelSize(R.dimen.dp_10)).color(Color.TRANSPARENT).build())
        mRecyclerView.adapter = mAdapter
        mRefreshLayout.setColorSchemeColors(ContextCompat.getColor(this, R.color.colorAccent))
        mRefreshLayout.addView(mRecyclerView)
        mRefreshLayout.setOnRefreshListener {
            refreshData()
        }
        // Fires when the list reaches its end, and pages from the id of the last loaded record.
        mAdapter.setOnLoadMoreListener({
            loadMore()
        }, mRecyclerView)

        mAdapter.setOnItemClickListener(object : BaseQuickAdapter.OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<Any, BaseViewHolder>, view: View, position: Int) {
                val apply = mAdapter.getItem(position)
                val intent = Intent(this@JoinRecordActivity, RecordDetailActivity::class.java)
                intent.putExtra(JoinUs1Activity.EXTRA_APPLY, apply as Serializable)
                startActivity(intent)
            }
        })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mRefreshLayout = SwipeRefreshLayout(this)
        setContentView(mRefreshLayout)

        refreshData()
    }

    private fun refreshData() {
        requestData(true)
    }

    private fun loadMore() {
        requestData(false)
    }

    private fun requestData(isRefresh: Boolean) {
        // A refresh, or a load-more with nothing loaded yet, asks with id 0. Otherwise the last
        // row's id is the cursor; for example, if the last row has id 21, the next page is
        // requested with 21.
        var id: Int = 0;
        if (isRefresh.not() && mRecordList.size > 0) {
            id = mRecordList[mRecordList.size - 1].id
        }
        JoinusApi.getApplyRecord(id).subscribe(object : DefaultSubscriber<HttpEntity<*>?>() {
            override fun onNext(t: HttpEntity<*>?) {
                // The spinner or the load-more footer is stopped before the status check, so it
                // also stops on failure.
                if (isRefresh) {
                    mRefreshLayout.isRefreshing = false
                } else {
                    mAdapter.loadMoreComplete()
                }
                // A null response or a status code below 1 counts as failure: the server's message
                // is shown and the list is left as it was.
                if ((t?.statusCode ?: 0) < 1) {
                    showMessage(t?.errorMessage)
                    return
                }

                val dataList: MutableList<JoinusRecord.ApplyRecord> = mutableListOf()
                val recordList: JoinusRecord? = t?.d as JoinusRecord

                if (recordList?.recordList != null) {
                    dataList.addAll(recordList.recordList)
                }

                // A refresh replaces the whole list and turns paging back on, because an earlier
                // short page may have turned it off. A load-more appends through addData.
                if (isRefresh) {
                    mRecordList.clear()
                    mRecordList.addAll(dataList)
                    mAdapter.notifyDataSetChanged()
                    mAdapter.setEnableLoadMore(true)
                } else {
                    mAdapter.addData(dataList)
                }

                // A page with fewer than 20 records is taken as the last one. For example, 12
                // records turns load-more off, while a full page of 20 keeps it on.
                if (dataList.size < 20) {
                    mAdapter.setEnableLoadMore(false)
                }
            }

            // On error the indicator is stopped the same way, and the list keeps its current rows.
            override fun onError(t: Throwable?) {
                super.onError(t)
                if (isRefresh) {
                    mRefreshLayout.isRefreshing = false
                } else {
                    mAdapter.loadMoreComplete()
                }
            }
        })
    }
}
