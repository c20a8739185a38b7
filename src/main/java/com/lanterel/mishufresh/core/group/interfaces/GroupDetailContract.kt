/*
 * Declares what the group detail screen must offer its presenter: setters for the image pager,
 * name, descriptions, prices, sales, group text and extra info, a web page loader, the group
 * status and member list, and the log source used when a goods view is reported.
 */
package com.lanterel.mishufresh.core.group.interfaces

import android.support.v4.view.PagerAdapter
import com.lanterel.mishufresh.app.base.mvp.BaseView
import com.lanterel.mishufresh.entity.Group
import com.lanterel.mishufresh.http.api.ServerLogApi

interface GroupDetailContract {

    interface View : BaseView {

        fun setGoodsImageAdapter(adapter: PagerAdapter?)

        fun setGoodsName(googsName: CharSequence)

        fun setGoodsDesc(desc: CharSequence)

        fun setPrices(originPrice: Int, groupPrice: Int)

        fun setSellCount(count: String)

        fun setGroupDesc(desc: String)

        fun addGoodsExtra(index: Int, content: String)

        fun loadGoodsWebPage(uri: String)

        /**
         * status is one of the GroupDetailPresenter STATUS_ values, and startTime and endTime are
         * passed through from the loaded group unchanged.
         */
        fun setGroupStatus(status: Int, couponOuttime: Int, totalPeopleNum: Int, hasPeopleNum: Int, startTime: Int, endTime: Int)

        fun setGroupPeoples(users: List<Group.GroupUser>?, maxPeopleNum: Int)

        /**
         * Read once per presenter, on the first successful detail load that has goods, to tag the
         * goods-view log.
         */
        val from: ServerLogApi.LogFrom?
    }
}
