/*
 * Shows one page-by-page list of the user's cash withdrawal records, with pull to refresh and load
 * more. The source type from the arguments goes with every MlmApi.getTakeCashRecord request and
 * picks which records the server returns. mPage is shared by the refresh, load more and response
 * code: refresh resets it to 1, load more raises it before the request, and the response handler
 * uses it to decide whether to replace or append rows. Tapping a row opens TakeCashDetailActivity
 * with that record.
 */
package com.lanterel.mishufresh.core.partnerplan.distributeSale.ui.fragments

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.lanterel.mishufresh.R
import com.lanterel.mishufresh.app.base.BaseFragment
import com.lanterel.mishufresh.core.partnerplan.distributeSale.adapters.TakeCashRecordAdapter
import com.lanterel.mishufresh.core.partnerplan.distributeSale.ui.activities.TakeCashDetailActivity
import com.lanterel.mishufresh.entity.http.HttpEntity
import com.lanterel.mishufresh.entity.http.TakeCashRecord
import com.lanterel.mishufresh.entity.http.TakeCashRecordList
import com.lanterel.mishufresh.http.api.MlmApi
import com.lanterel.mishufresh.http.subscriber.DefaultSubscriber
import com.lanterel.mishufresh.utils.AppUtils
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration
import java.io.Serializable

class TakeCashRecordFragment : BaseFragment() {

    private var mRefreshLayout: SwipeRefreshLayout? = null
    /**
     * Read once from the arguments. A fragment built without newInstance falls back to
     * SOURCE_TYPE_ALL.
     */
    private val mSourceType: Int by lazy { arguments?.getInt(ARG_SOURCE_TYPE) ?: SOURCE_TYPE_ALL }
    private val mRecordList: MutableList<TakeCashRecord> = mutableListOf()
    /**
     * The adapter is built on mRecordList, so clearing that list also empties the adapter's rows.
     */
    private val mAdapter = TakeCashRecordAdapter(mRecordList)
    /**
     * Page numbers start at 1, and a value of 1 or less marks a refresh rather than a load more.
     */
    private var mPage: Int = 1

    companion object {
        const val SOURCE_TYPE_ALL = 0          // 全部提现申请
        const val SOURCE_TYPE_REVIEW = 1       // 申请待审核列表
        const val SOURCE_TYPE_REVIEWING = 2    // 申请审核中列表
        const val SOURCE_TYPE_COMPLETE = 3     // 已完成
        const val SOURCE_TYPE_FAILED = 4       // 提现失败
        private const val ARG_SOURCE_TYPE = "source_type"

        @JvmStatic
        fun newInstance(type: Int): TakeCashRecordFragment {
            // The type is passed to getTakeCashRecord and picks which list the server returns. It
            // is kept in the arguments so a recreated fragment asks for the same list.
            return TakeCashRecordFragment().apply { arguments = Bundle().apply { putInt(ARG_SOURCE_TYPE, type) } }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The view is built only once and then reused when the fragment's view is created again,
        // so the listeners and the empty view are also set only once.
        if (mRefreshLayout == null) {
            mRefreshLayout = SwipeRefreshLayout(context!!)
            val recyclerView = RecyclerView(context!!)
            recyclerView.layoutManager = LinearLayoutManager(context)
            recyclerView.adapter = mAdapter
            recyclerView.addItemDecoration(HorizontalDividerItemDecoration.Builder(context).size(AppUtils.dp2px(context, 10f)).color(Color.TRANSPARENT).build())

            mRefreshLayout?.setColorSchemeResources(R.color.colorAccent)
            mRefreshLayout?.addView(recyclerView)

            mRefreshLayout?.setOnRefreshListener { refreshRecordData() }
            // Load more is tied to this RecyclerView and fires when the user scrolls near the end
            // of the list.
            mAdapter.setOnLoadMoreListener({ loadMoreRecordData() }, recyclerView)

            val emptyView = layoutInflater.inflate(R.layout.view_empty_default, null)
            emptyView.findViewById<ImageView>(R.id.iv_image).setImageResource(R.drawable.ic_empty_take_cash)
            emptyView.findViewById<TextView>(R.id.tv_text).text = "您还没有提现记录~"
            mAdapter.emptyView = emptyView
            mAdapter.onItemClickListener = BaseQuickAdapter.OnItemClickListener { _, _, position ->
                gotoDetail(mAdapter.getItem(position) as TakeCashRecord)
            }
        }
        return mRefreshLayout
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Page 1 is requested each time the view is created.
        refreshRecordData()
    }

    private fun refreshRecordData() {
        mPage = 1
        requestRecordData()
    }

    private fun loadMoreRecordData() {
        // The page is raised before the request. onError lowers it again if that page fails.
        mPage ++
        requestRecordData()
    }
    //跳转明细
    private fun gotoDetail(record: TakeCashRecord){
        val intent = Intent(context, TakeCashDetailActivity::class.java)
        // The cast picks the Serializable overload of putExtra.
        intent.putExtra("record", record as Serializable)
        startActivity(intent)
    }

    // 筛选考虑类型的数据
    private fun pickTargetTypeRecord(list: List<TakeCashRecord>): List<TakeCashRecord> {
        if (mSourceType == SOURCE_TYPE_COMPLETE) list.filter { it.transferStatus != 0 } else if (mSourceType == SOURCE_TYPE_REVIEW) list.filter { it.transferStatus == 0 }
        return list
    }

    // 请求数据
    private fun requestRecordData() {
        MlmApi.getTakeCashRecord(mPage, mSourceType).subscribe(object : DefaultSubscriber<HttpEntity<*>>() {
            override fun onNext(t: HttpEntity<*>?) {
                // The indicator is stopped before the status is checked, so a failed response does
                // not leave the spinner or the load-more footer running.
                if (mPage <= 1) mRefreshLayout?.isRefreshing = false else mAdapter.loadMoreComplete()
                // A null entity, or a statusCode below 1, shows the server's message and leaves
                // the list as it is.
                if (t?.statusCode ?: 0 < 1) {
                    showMessage(t?.errorMessage ?:"")
                    return
                }
                val list = mutableListOf<TakeCashRecord>()
                // t is known to be non-null here, because the status check above returned on null.
                // A null recordList just adds no rows.
                if ((t?.d as TakeCashRecordList).recordList != null) list.addAll((t.d as TakeCashRecordList).recordList)
                // 向容器中添加数据
                if (mPage <= 1) {
                    mRecordList.clear()
                    // Load more is turned back on when refreshing, because an earlier short page
                    // may have turned it off.
                    mAdapter.setEnableLoadMore(true)
                }
                mAdapter.addData(list)
                // A page with fewer than 20 records is taken as the last one. For example, 13
                // records are appended and load more is then turned off.
                if (list.size < 20) mAdapter.setEnableLoadMore(false)
            }

            override fun onError(t: Throwable?) {
                super.onError(t)
                showMessage(t?.message ?: "")
                // A failed page is asked for again by the next load more.
                if (mPage <= 1) mRefreshLayout?.isRefreshing = false else { mPage--; mAdapter.loadMoreComplete() }
            }
        })
    }

}
