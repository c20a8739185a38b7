/*
 * Shows the user's team members in a list with pull to refresh, and lets a member be taken out of
 * the team. MlmApi.getMyTeam supplies the data, and each response replaces the whole list. The new
 * count goes to the host through OnTeamDataOkListener, which is set only when the attaching
 * context implements it. The host sets the level and the team size, and both update the adapter
 * only once the fragment is added. Taking a member out removes the row, reports the new count and
 * posts an IncomeMoneyChangedEventMessage on EventBus.
 */
package com.lanterel.mishufresh.core.partnerplan.distributeSale.ui.fragments

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.lanterel.mishufresh.R
import com.lanterel.mishufresh.app.base.mvp.BaseView
import com.lanterel.mishufresh.core.partnerplan.distributeSale.adapters.TeamsAdapter
import com.lanterel.mishufresh.entity.event.IncomeMoneyChangedEventMessage
import com.lanterel.mishufresh.entity.http.HttpEntity
import com.lanterel.mishufresh.entity.http.MCTeam
import com.lanterel.mishufresh.entity.http.MCTeamListD
import com.lanterel.mishufresh.http.api.MlmApi
import com.lanterel.mishufresh.http.subscriber.DefaultSubscriber
import org.greenrobot.eventbus.EventBus

//团队列表页面
class TeamsListFragment : BaseListFragment(), BaseView{

    private var mTeamSize: Int = 0
    /**
     * Changed only through setLevel, and read only to choose the empty-list text.
     */
    private var mLevel: Int = 0
    private val mAdapter = TeamsAdapter()
    private var mListener: OnTeamDataOkListener? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Attaches the adapter to the list that BaseListFragment provides.
        mAdapter.bindToRecyclerView(getRecyclerView())
        val emptyView = layoutInflater.inflate(R.layout.view_empty_default, null)
        emptyView.findViewById<ImageView>(R.id.iv_image).setImageResource(R.drawable.ic_empty_teams)
        // Levels 2 and 3 get the "no team yet" text. Any other level, including the default 0,
        // gets the "no permission" text. This text is set here and updated when the level changes.
        emptyView.findViewById<TextView>(R.id.tv_text).text = emptyText()
        mAdapter.emptyView = emptyView
        mAdapter.setOnItemChildClickListener { _, view, position ->
            when(view.id) {
                R.id.btn_take_out_team -> {
                    val item = mAdapter.getItem(position)
                    // If there is no item at that position, the request goes out with uid 0.
                    requestTakeoutPeople(item?.uid ?: 0L)
                }
            }
        }
        // Passing true means the response ends the pull-to-refresh indicator.
        requestTeamData(true)
    }

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        // When the host does not implement the interface, mListener stays null and every callback
        // is skipped.
        if (context is OnTeamDataOkListener) mListener = context
    }

    override fun onRefresh() {
        requestTeamData(true)
    }

    fun refreshData() {
        // Before the fragment is added, the call is ignored. The first load then happens in
        // onViewCreated.
        if (isAdded) requestTeamData(true)
    }

    fun setTeamSize(size: Int) {
        mTeamSize = size
        if (isAdded) mAdapter.notifyDataSetChanged()
    }

    private fun emptyText() = if (mLevel == MlmApi.PARTNER_INTERMEDIATE || mLevel == MlmApi.PARTNER_SENIOR) "您还没有自己的团队~" else "您还没有组建自己团队的权限~"

    fun setLevel(level: Int) {
        mLevel = level
        if (isAdded) {
            // The empty view's text is set only once in onViewCreated, so it is rewritten here to
            // match the new level.
            mAdapter.emptyView?.findViewById<TextView>(R.id.tv_text)?.text = emptyText()
            mAdapter.notifyDataSetChanged()
        }
    }

    /**
     * isFirst chooses between ending the refresh indicator and hiding the loading bar. Every call
     * shown here passes true.
     */
    private fun requestTeamData(isFirst: Boolean) {
        MlmApi.getMyTeam().subscribe(object : DefaultSubscriber<HttpEntity<*>>() {
            override fun onNext(t: HttpEntity<*>?) {
                if (isFirst) stopRefresh() else hideLoadingProgressBar()
                // A null entity, or a statusCode below 1, shows the error and keeps the current
                // rows.
                if (t?.statusCode ?: 0 < 1) {
                    showMessage(t?.errorMessage)
                    return
                }
                val list = mutableListOf<MCTeam>()
                if ((t?.d as MCTeamListD).data != null) list.addAll((t.d as MCTeamListD).data)
                // There is no paging, so the full list from the server replaces all rows.
                mAdapter.setNewData(list)
                mListener?.onTeamCount(mAdapter.data.size)
            }

            override fun onError(t: Throwable?) {
                super.onError(t)
                if (isFirst) stopRefresh() else hideLoadingProgressBar()
            }
        })
    }

    private fun requestTakeoutPeople(uid: Long) {
        MlmApi.takeOutPeople(uid).subscribe(object : DefaultSubscriber<HttpEntity<*>>() {
            override fun onNext(t: HttpEntity<*>?) {
                // On failure, the message is shown and no row is removed.
                if (t?.statusCode ?: 0 < 1) {
                    showMessage(t?.errorMessage ?: "")
                    return
                }
                for (i in 0 until mAdapter.data.size) {
                    val item = mAdapter.getItem(i)
                    if (item?.uid ?: 0L == uid) mAdapter.remove(i)
                }
                // The host is told about the removal before the new count, and the event lets
                // other screens reload the income amount.
                mListener?.onTakeoutPeople()
                mListener?.onTeamCount(mAdapter.data.size)
                EventBus.getDefault().post(IncomeMoneyChangedEventMessage())
            }
        })
    }

    /**
     * The BaseView progress calls map onto the base fragment's loading bar.
     */
    override fun showProgress() {
        showLoadingProgressBar()
    }

    override fun hideProgress() {
        hideLoadingProgressBar()
    }

    override fun showEmptyView() {

    }

    override fun hideEmptyView() {

    }

    interface OnTeamDataOkListener {
        fun onTeamCount(count: Int)
        fun onTakeoutPeople()
    }
}
