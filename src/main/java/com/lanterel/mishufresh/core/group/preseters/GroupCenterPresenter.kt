/*
 * Loads the group-buy list for the current shop and flattens it into section headers and group
 * rows for a multi-type adapter. start binds the adapter to the view and sends the first request,
 * and updateData repeats that request. The adapter is built once over mGroupList, so each
 * successful response replaces that list's contents in place and then notifies the adapter instead
 * of creating a new one. When the response carries a banner address, it is forwarded to the view.
 */
package com.lanterel.mishufresh.core.group.preseters

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.lanterel.mishufresh.app.base.mvp.BasePresenter
import com.lanterel.mishufresh.core.group.adapters.GroupCenterAdapter
import com.lanterel.mishufresh.core.group.interfaces.GroupCenterContract
import com.lanterel.mishufresh.entity.Group
import com.lanterel.mishufresh.entity.http.GroupCenterData
import com.lanterel.mishufresh.entity.http.HttpEntity
import com.lanterel.mishufresh.http.api.GroupApi
import com.lanterel.mishufresh.http.subscriber.ProgressSubscriber
import com.lanterel.mishufresh.manager.ShoppingManager

class GroupCenterPresenter(val mView: GroupCenterContract.View) : BasePresenter() {
    /**
     * Handed to the adapter at construction and afterwards only changed in place.
     */
    private val mGroupList = ArrayList<MultiItemEntity>()
    private val mAdapter: GroupCenterAdapter = GroupCenterAdapter(mGroupList)


    override fun start() {
        mView.setGroupAdater(mAdapter)
        requestGroupList()
    }

    fun updateData() {
        requestGroupList()
    }

    private fun requestGroupList() {
        val shop = ShoppingManager.getCurrentShop()
        // With no current shop, the request is sent with shop id 0.
        GroupApi.groupCenter(shop?.id ?: 0)
                .subscribe(object : ProgressSubscriber<HttpEntity<*>>(mView) {
                    override fun onNext(t: HttpEntity<*>?) {
                        // Status code 1 counts as success; any other code, or a null response,
                        // shows the response's error message and leaves the list untouched.
                        if (t != null && t.statusCode == 1) {
                            val data = ArrayList<MultiItemEntity>()
                            // The payload is cast to GroupCenterData; a null wrapper list leaves
                            // data empty, so the clear below empties the screen.
                            if ((t.d as GroupCenterData).wrapperList != null) {
                                data.addAll(makeAdapterData((t.d as GroupCenterData).wrapperList))
                            }
                            // Clearing before adding keeps a refresh from appending a second copy
                            // of the rows to the shared list.
                            mGroupList.clear()
                            mGroupList.addAll(data)
                            mAdapter.notifyDataSetChanged()
                            val banner = (t.d as GroupCenterData).banner
                            if (banner != null) {
                                mView.setBannerImage(banner)
                            }
                        } else {
                            mView.showMessage(t?.errorMessage)
                        }
                    }
                })
    }

    /**
     * Emits one header row followed by one row per group for each wrapper, in response order.
     * Example: wrappers holding 2 and 3 groups give 1+2+1+3 = 7 rows, while a wrapper with a null
     * or empty group list adds nothing, not even its header.
     */
    private fun makeAdapterData(data: List<GroupCenterData.GroupWrapper>?): List<MultiItemEntity> {
        val result = ArrayList<MultiItemEntity>()
        if (data != null && data.isNotEmpty()) {
            for (groupWrapper in data) {
                val openRange = groupWrapper.openRange
                val groups = groupWrapper.groupList
                if (groups == null || groups.isEmpty()) continue
                val startTime = openRange.startTime
                val endTime = openRange.endTime
                // The header row carries the wrapper's start and end times along with its full
                // group list.
                result.add(OpenRangeEntity(startTime, endTime, groups))
                for (item in groups) {
                    result.add(GroupEntity(item))
                }
            }
        }
        return result
    }

    /**
     * The adapter tells rows apart by this value: 2 for a single group here, 1 for a time-range
     * header in OpenRangeEntity.
     */
    class GroupEntity(val group: Group) : MultiItemEntity {
        override fun getItemType(): Int {
            return 2
        }
    }

    class OpenRangeEntity(val startTime: Int, val entTime: Int, val groups: List<Group>) : MultiItemEntity {
        override fun getItemType(): Int {
            return 1
        }
    }
}
