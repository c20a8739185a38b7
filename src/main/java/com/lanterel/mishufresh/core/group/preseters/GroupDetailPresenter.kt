/*
 * Loads one group-buy by id and pushes its goods and group state to the detail view. setGroupId
 * must be called before start, because start requests the detail for mGroupId. Each successful
 * load replaces mGroup, logs a goods view to the server at most once per presenter, fires a
 * view-goods request whose result is ignored, and redraws the whole view. Creating a group reloads
 * the detail on success. The status comes from server time, login state and the current user's
 * entry in the member list, and working it out also sets mMe for getMyUserData and getCouponId.
 */
package com.lanterel.mishufresh.core.group.preseters

import com.lanterel.mishufresh.app.AppConfig
import com.lanterel.mishufresh.app.base.mvp.BasePresenter
import com.lanterel.mishufresh.core.group.interfaces.GroupDetailContract
import com.lanterel.mishufresh.core.shopping.adapters.GoodsImagePagerAdapter
import com.lanterel.mishufresh.entity.Goods
import com.lanterel.mishufresh.entity.Group
import com.lanterel.mishufresh.entity.Image
import com.lanterel.mishufresh.entity.http.HttpEntity
import com.lanterel.mishufresh.http.api.GroupApi
import com.lanterel.mishufresh.http.api.ServerLogApi
import com.lanterel.mishufresh.http.api.ShoppingApi
import com.lanterel.mishufresh.http.subscriber.DonothingSubscriber
import com.lanterel.mishufresh.http.subscriber.ProgressSubscriber
import com.lanterel.mishufresh.manager.UserCenterManager
import com.lanterel.mishufresh.utils.AppUtils

class GroupDetailPresenter(val mView: GroupDetailContract.View) : BasePresenter() {
    /**
     * Set on the first logged load, so reloads from updateGroup or createGroup do not log again.
     */
    private var isSendLog = false
    private var mGroup: Group? = null
    /**
     * Set only inside getGroupStatus; it keeps its previous value when the group has not started
     * or the user is logged out.
     */
    private var mMe: Group.GroupUser? = null
    /**
     * Stays 0 until setGroupId is called.
     */
    private var mGroupId: Int = 0

    /**
     * Page status values handed to the view through setGroupStatus.
     */
    companion object {
        const val STATUS_NOT_START = 1 //活动未开始
        const val STATUS_NOT_JOIN = 2 //未参与
        const val STATUS_JOINED = 3 //已参加
        const val STATUS_COMPLETE = 4//拼单完成
        const val STATUS_FINISH = 5 //已兑换
        const val STATUS_FAILED = 6 //拼单失败
        const val STATUS_INVALID = 7 //已失效
        const val STATUS_NEED_LOGIN = 8 //需要登录
    }

    override fun start() {
        requestDetail()
    }

    fun setGroupId(groupId: Int) {
        mGroupId = groupId
    }

    val goods: Goods?
        get() = mGroup?.goods

    /**
     * Builds a one-item order list from the value returned by AppUtils.clone rather than from
     * mGroup's goods directly, with quantity 1 and the GROUP log source. It returns null when no
     * group or goods is loaded, and an empty list if the clone is null.
     */
    fun getOriginOrderGoods(): List<Goods>? {
        return if (mGroup?.goods != null) {
            val goods = AppUtils.clone(mGroup?.goods)
            goods?.carNumber = 1
            val extend = Goods.Extend()
            extend.logInfo = Goods.LogInfo().apply {
                from = ServerLogApi.LogFrom.GROUP.from
            }
            goods?.extend = extend
            if (goods == null) ArrayList() else mutableListOf(goods)
        } else null
    }

    /**
     * Returns the same list that getOriginOrderGoods builds.
     */
    fun getGroupOrderGoods(): List<Goods>? {
        return getOriginOrderGoods()
    }

    fun getGroup() = mGroup
    /**
     * Both price getters fall back to 0 when no group is loaded.
     */
    fun getOriginPrice() = mGroup?.marketPrice ?: 0
    fun getGroupPrice() = mGroup?.groupPrice ?: 0
    fun updateGroup() {
        requestDetail()
    }

    fun getMyUserData() = mMe

    fun createGroup() {
        requestCreateGroup()
    }

    /**
     * Returns 0 when the user has no entry in the group.
     */
    fun getCouponId(): Int {
        return mMe?.couponId ?: 0
    }

    private fun requestDetail() {
        GroupApi.groupDetail(mGroupId)
                .subscribe(object : ProgressSubscriber<HttpEntity<*>>(mView) {
                    override fun onNext(t: HttpEntity<*>?) {
                        // On status 1 the payload is cast to Group and replaces the previous one;
                        // otherwise only the error message is shown.
                        if (t != null && t.statusCode == 1) {
                            mGroup = t.d as Group
                            val goods = mGroup?.goods
                            // The flag is set before the log call, and a load without goods leaves
                            // it unset so a later load can still log.
                            if (!isSendLog && goods != null) {
                                isSendLog = true
                                ServerLogApi.viewGoodsDetail(goods.id, goods.sn, goods.categoryId, mView.from)
                            }
                            // Missing goods sends an empty serial number.
                            requestViewGoods(goods?.sn ?: "")
                            initView()
                        } else {
                            mView.showMessage(t?.errorMessage)
                        }
                    }
                })
    }

    private fun requestCreateGroup() {
        // Does nothing until a detail load has succeeded.
        val group = mGroup ?: return
        GroupApi.createGroup(group.id)
                .subscribe(object : ProgressSubscriber<HttpEntity<*>>(mView) {
                    override fun onNext(t: HttpEntity<*>?) {
                        if (t != null && t.statusCode == 1) {
                            mView.showMessage("发起成功")
                            // Reloads the detail so the view picks up the user's new membership
                            // and status.
                            requestDetail()
                        } else {
                            mView.showMessage(t?.errorMessage)
                        }
                    }
                })
    }

    private fun requestViewGoods(sn: String) {
        ShoppingApi.viewGoodsTask(sn).subscribe(DonothingSubscriber<HttpEntity<*>>())
    }

    /**
     * Redraws every part of the view from mGroup; missing values become empty strings or 0.
     */
    private fun initView() {
        val goods = mGroup?.goods
        val images = goods?.detailImage ?: ArrayList()
        val imageList = ArrayList<Image>()
        imageList.addAll(images)
        // With no detail images, the view gets a null adapter.
        if (imageList.size > 0) {
            mView.setGoodsImageAdapter(GoodsImagePagerAdapter(imageList))
        } else {
            mView.setGoodsImageAdapter(null)
        }

        // A non-empty discountTitle is placed directly in front of the title with no separator.
        val title = if (AppUtils.isEmpty(goods?.discountTitle)) {
            goods?.title ?: ""
        } else {
            "${goods?.discountTitle}${goods?.title}"
        }
        mView.setGoodsName(title)
        // The group's description wins, and the goods description is used only when the group's is
        // null, not when it is empty.
        mView.setGoodsDesc(mGroup?.desc ?: goods?.desc ?: "")
        mView.setPrices(mGroup?.marketPrice ?: 0, mGroup?.groupPrice ?: 0)
        val salesCount = goods?.sellCount ?: 0
        // Zero or negative sales show an empty string; weighed goods pass the count through
        // AppUtils.fGramToJin and label it 斤, and other goods append inventoryType as the unit.
        if (salesCount <= 0) {
                mView.setSellCount("")
        } else {
            if (goods?.isWeight == true) {
                mView.setSellCount("已售${AppUtils.fGramToJin(salesCount)}斤")
            } else {
                mView.setSellCount("已售${salesCount}${goods?.inventoryType}")
            }
        }

        mView.setGroupDesc(mGroup?.titleTip ?: "")
        mView.setGroupPeoples(mGroup?.groupPeoples, mGroup?.maxPeopelNum ?: 0)

        val extra = goods?.extra
        // Entries with fewer than two parts are skipped, but the index still counts them, so
        // [[a,b],[c],[d,e]] calls addGoodsExtra with indexes 0 and 2.
        extra?.forEachIndexed { index: Int, item: List<String> ->
            if (item.size >= 2) {
                mView.addGoodsExtra(index, "${item[0]}：${item[1]}")
            }
        }

        mView.loadGoodsWebPage(AppConfig.getGoodsDetailUrl(goods?.articleId ?: 0))

        // hasPeopleNum is the length of groupPeoples, or 0 when that list is null.
        val number = mGroup?.groupPeoples?.size ?: 0
        // getGroupStatus is the first argument, so it refreshes mMe before mMe?.couponsOuttime is
        // read.
        mView.setGroupStatus(getGroupStatus(), mMe?.couponsOuttime ?: 0, mGroup?.maxPeopelNum ?: 0, number, mGroup?.startTime ?: 0, mGroup?.endTime ?: 0)
    }

    /**
     * The checks run in order: before the start time the result is NOT_START even for logged-out
     * users, then a logged-out user gets NEED_LOGIN, and only then does the user's entry decide.
     * The end time is not checked here. Example: with startTime 100 and serverTime 90 the result
     * is STATUS_NOT_START; with serverTime 120, a logged-in user and no matching uid it is
     * STATUS_NOT_JOIN.
     */
    private fun getGroupStatus(): Int {
        val serverTime = AppConfig.getServerTime()
        return when {
            serverTime < (mGroup?.startTime ?: 0) -> STATUS_NOT_START
            !UserCenterManager.isLogin() -> STATUS_NEED_LOGIN

            else -> {
                // Reset so that an entry from an earlier load cannot linger; if the uid appears
                // more than once, the last match wins.
                mMe = null
                val groupPeoples = mGroup?.groupPeoples ?: ArrayList()
                groupPeoples.forEach {
                    if (UserCenterManager.isLogin() && it.uid == UserCenterManager.getUser().uid) mMe = it
                }
                when {
                    mMe == null -> STATUS_NOT_JOIN

                    else -> {
                        // map the member's group status to the page status
                        when (mMe?.groupStatus) {
                            // Member groupStatus values 1 to 4 map to joined, complete, finished
                            // and invalid; any other value, including null, is reported as failed.
                            1 -> {
                                STATUS_JOINED
                            }

                            2 -> {
                                STATUS_COMPLETE
                            }

                            3 -> {
                                STATUS_FINISH
                            }

                            4 -> {
                                STATUS_INVALID
                            }

                            else -> {
                                STATUS_FAILED
                            }
                        }
                    }
                }
            }
        }
    }
}
