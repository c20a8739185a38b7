/*
 * Shows the group-buying list as a RecyclerView built in code, with a banner header, filled by
 * GroupCenterPresenter through the GroupCenterContract.View calls. onCreate creates the
 * RecyclerView and starts the presenter. initView places the banner inside a wrapper layout, and
 * setGroupAdater later finds that wrapper through the banner's parent and adds it as the adapter
 * header. Item views of type 1 may carry a CountDownTimer or Runnable in their tag; it is
 * cancelled when the view is recycled, and again for still-attached views in onDestroy.
 */
package com.lanterel.mishufresh.core.group

import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.lanterel.mishufresh.R
import com.lanterel.mishufresh.app.AppConfig
import com.lanterel.mishufresh.app.base.BaseActivity
import com.lanterel.mishufresh.core.group.adapters.GroupCenterAdapter
import com.lanterel.mishufresh.core.group.interfaces.GroupCenterContract
import com.lanterel.mishufresh.core.group.preseters.GroupCenterPresenter
import com.lanterel.mishufresh.entity.BannerItem
import com.lanterel.mishufresh.entity.Group
import com.lanterel.mishufresh.http.api.ServerLogApi
import com.lanterel.mishufresh.manager.UserCenterManager
import com.lanterel.mishufresh.utils.AppUtils
import com.lanterel.mishufresh.utils.L
import com.lanterel.mishufresh.widget.AppToolBar
import com.lanterel.mishufresh.widget.BannerPagerView

class GroupCenterActivity : BaseActivity(),GroupCenterContract.View {
    private lateinit var mRecyclerView : RecyclerView
    private lateinit var mBannerView : BannerPagerView
    private lateinit var mPresenter: GroupCenterPresenter
    companion object {
        /**
         * Request code handed to UserCenterManager.isLogin when opening the user's own groups.
         */
        const val REQC_LOGIN = 1
    }
    override fun isShowToolBar(): Boolean = true
    override fun getLayoutId(): Int = 0

    /**
     * Reads mRecyclerView, so it relies on onCreate having assigned it; it must also run before
     * setGroupAdater, which reads mBannerView.
     */
    override fun initView() {
        setActionTitle("超值拼团")
        setActionRightMenu(AppToolBar.ActionMenuItem(1,"我的拼团", ContextCompat.getColor(this,R.color.app_content_text_dark_color),0)
                , object : AppToolBar.ActionMenuOnClickListener{
            override fun onItemClick(item: AppToolBar.ActionMenuItem) {
                gotoMyGroup()
            }
        })
        //RecyclerView设置
        val linearLayoutManager = LinearLayoutManager(this)
        mRecyclerView.layoutManager = linearLayoutManager
        // With no view cache, views that scroll off go straight to the recycled pool, so the
        // recycler listener set in setGroupAdater releases their timers promptly.
        mRecyclerView.setItemViewCacheSize(0)
        mRecyclerView.setBackgroundResource(R.color.white)
        // 初始化bannerview
        mBannerView = BannerPagerView(this)
        val wrapper = LinearLayout(this)
        wrapper.orientation = LinearLayout.VERTICAL
        wrapper.gravity = Gravity.CENTER_HORIZONTAL
        // The banner spans the screen minus 15dp on each side, with a height of 0.58 of that
        // width; for example, a 1080px screen at density 3 gives 990px wide and 574px high.
        val screenWidth = AppUtils.getScreenSize(this).x - AppUtils.dp2px(this,15f) * 2
        val params  = LinearLayout.LayoutParams(screenWidth, (screenWidth * 0.58f).toInt())
        params.topMargin = AppUtils.dp2px(this,15f)
        params.bottomMargin = AppUtils.dp2px(this,20f)
        // The wrapper is not stored; setGroupAdater finds it again as mBannerView.parent.
        wrapper.addView(mBannerView, params)

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mRecyclerView = RecyclerView(this)
        setContentView(mRecyclerView)
        mPresenter = GroupCenterPresenter(this)
        mPresenter.start()
    }

    /**
     * Only children that are still attached are visited here; views recycled earlier were already
     * released by the recycler listener.
     */
    override fun onDestroy() {
        val layoutManager = mRecyclerView.layoutManager
        val cnt = layoutManager?.childCount ?: 0
        for (i in 0 until cnt) {
            val layoutManager1 = mRecyclerView.layoutManager
            val tView = layoutManager1?.getChildAt(i)!!
            val tHolder = mRecyclerView.getChildViewHolder(tView)
            if (tHolder.itemViewType == 1) {
                val tGroupView = tHolder.itemView
                if (tGroupView.tag != null) {
                    val tag = tGroupView.tag
                    if (tag is CountDownTimer) {
                        tag.cancel()
                    } else if (tag is Runnable) {
                        tGroupView.removeCallbacks(tag)
                    }
                    tGroupView.tag = null
                }
            }
        }
        super.onDestroy()
    }

    override fun showProgress() {
        showLoadingProgressBar()
    }

    override fun hideProgress() {
        hideLoadingProgressBar()
    }

    override fun setBannerImage(bannerUrl: String) {
        val bannerItem = BannerItem()
        bannerItem.image = bannerUrl
        mBannerView.setBannerItems(mutableListOf(bannerItem),false)
    }

    override fun setGroupAdater(adapter: GroupCenterAdapter) {
        val wrapper = mBannerView.parent as ViewGroup
        adapter.addHeaderView(wrapper)
        mRecyclerView.adapter = adapter
        adapter.setOnItemClickListener(object : BaseQuickAdapter.OnItemClickListener{
            override fun onItemClick(baseAdapter: BaseQuickAdapter<Any, BaseViewHolder>, view: View?, position: Int) {
                // Headers and non-GroupEntity items are ignored; a group whose endTime is not
                // after the server time counts as ended and triggers a reload instead of opening
                // its details.
                val grupEntity = adapter.getItem(position) ?: return
                if (grupEntity is GroupCenterPresenter.GroupEntity){
                    val group = grupEntity.group
                    if (group.endTime <= AppConfig.getServerTime()){
                        showMessage("拼团已结束")
                        mPresenter.updateData()
                    }else{
                        gotoGroupDetail(group)
                    }
                }
            }

        })

        // When the adapter reports that a countdown has finished, the presenter reloads the data
        // so ended groups are refreshed.
        adapter.setTimerFinishListener(object : GroupCenterAdapter.OnTimerFinishListener{
            override fun onFinish(groupList: List<Group>) {
                L.d("定时器已结束")
                mPresenter.updateData()
            }

        })

        // Releases a type-1 item's timer tag when its view is recycled, so the view can be reused
        // for another group without the old countdown running; the tag is cleared to mark it as
        // released.
        mRecyclerView.setRecyclerListener {
            val holder = it as BaseViewHolder
            if (holder.itemViewType == 1){
                val groupView = holder.itemView
                if (groupView.tag != null) {
                    val tag = groupView.tag
                    if (tag is CountDownTimer) {
                        tag.cancel()
                    } else if (tag is Runnable) {
                        groupView.removeCallbacks(tag)
                    }
                    groupView.tag = null
                }
            }
        }
    }

    private fun gotoMyGroup() {
        // When isLogin returns false, the screen is not opened.
        if(!UserCenterManager.isLogin(this, REQC_LOGIN)) {
            return
        }
        // CLEAR_TOP reuses an existing MyGroupsActivity in the task and drops the activities above
        // it, instead of stacking a new copy.
        startActivity(Intent(this,MyGroupsActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
    }

    private fun gotoGroupDetail(group: Group) {
        startActivity(Intent(this,GroupDetailActivity::class.java)
                .putExtra("group_id",group.id)
                .putExtra("from",ServerLogApi.LogFrom.GROUP))
    }

    override fun showEmptyView() {
        TODO("not implemented")
    }

    override fun hideEmptyView() {
        TODO("not implemented")
    }



}
