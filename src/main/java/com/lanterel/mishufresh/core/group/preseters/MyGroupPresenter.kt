/*
 * Loads the user's groups page by page for a MyGroupsContract view and feeds them to a
 * GroupAdapter that wraps mGroupList directly, so any change to that list is what the screen
 * shows. start gives the adapter to the view and does a first load with a progress indicator.
 * refresh reloads from the start without the indicator. loadMore asks for the page after the last
 * group held. Every response or error ends the view's refresh or load-more state.
 */
package com.lanterel.mishufresh.core.group.preseters

import com.lanterel.mishufresh.app.base.mvp.BasePresenter
import com.lanterel.mishufresh.core.group.adapters.GroupAdapter
import com.lanterel.mishufresh.core.group.interfaces.MyGroupsContract
import com.lanterel.mishufresh.entity.Group
import com.lanterel.mishufresh.entity.http.HttpEntity
import com.lanterel.mishufresh.entity.http.MyGroupsData
import com.lanterel.mishufresh.http.api.GroupApi
import com.lanterel.mishufresh.http.subscriber.DefaultSubscriber

class MyGroupPresenter(val mView: MyGroupsContract.View) : BasePresenter() {

    private val mGroupList = mutableListOf<Group>()
    private val mAdapter = GroupAdapter(mGroupList)

    override fun start() {
        mView.setGroupAdapter(mAdapter)
        requestMyGroups(true, true)
    }

    fun loadMore() {
        requestMyGroups(false, false)
    }

    fun refresh() {
        requestMyGroups(true, false)
    }

    private fun requestMyGroups(isFirstLoad: Boolean, needProgress: Boolean) {
        // A first load or refresh sends 0. Loading more sends the pageUsedId of the last group
        // held, so the server continues after it.
        val maxPageUsedId = if (!isFirstLoad) {
            mGroupList[mGroupList.size - 1].pageUsedId
        } else 0
        if (isFirstLoad && needProgress) mView.showProgress()
        GroupApi.getMyGroupList(maxPageUsedId).subscribe(object : DefaultSubscriber<HttpEntity<*>>() {
            override fun onNext(t: HttpEntity<*>?) {
                mView.hideProgress()
                if (isFirstLoad) mView.refreshComplete() else mView.loadMoreComplete()
                t?.let {
                    if (it.statusCode == 1) {
                        val tempGroups = mutableListOf<Group>()
                        if ((t.d as MyGroupsData).groupList != null) {
                            tempGroups.addAll((t.d as MyGroupsData).groupList)
                        }
                        // The list is cleared only after a successful response, so a failed
                        // refresh keeps the old groups. The adapter was built over mGroupList, so
                        // this clear also empties what it shows; addData on the emptied list
                        // redraws the whole list.
                        if (isFirstLoad) mGroupList.clear()
                        mAdapter.addData(tempGroups)
                        // A page of fewer than 10 groups, say 7, turns load-more off; a page of 10
                        // or more keeps it on.
                        if (tempGroups.size < 10) {
                            mAdapter.setEnableLoadMore(false)
                        } else {
                            mAdapter.setEnableLoadMore(true)
                        }
                        return
                    }
                }
                // Reached on a null response or any statusCode other than 1; the list is left
                // unchanged.
                mView.showMessage(t?.errorMessage)
            }

            // On failure the groups already shown stay as they are; only the progress and refresh
            // or load-more indicators are reset.
            override fun onError(t: Throwable?) {
                super.onError(t)
                mView.hideProgress()
                if (isFirstLoad) mView.refreshComplete() else mView.loadMoreComplete()
            }
        })
    }
}
