/*
 * Drives a paged order list for OrderListContract.View using a cursor taken from the last order's
 * id. start() hands the view the presenter's own mutable list once and then loads the first page,
 * so later pages change that same list in place and view.refresh() redraws it. A cursor of 0 means
 * a fresh load, which clears the list only after a successful response. setArgs must come before
 * start() to choose the list type sent to MlmApi.
 */
package com.lanterel.mishufresh.core.partnerplan.distributeSale.presenters

import com.lanterel.mishufresh.core.partnerplan.distributeSale.interfaces.OrderListContract
import com.lanterel.mishufresh.entity.OROrder
import com.lanterel.mishufresh.entity.http.HttpEntity
import com.lanterel.mishufresh.entity.http.MLOrderListD
import com.lanterel.mishufresh.http.api.MlmApi
import com.lanterel.mishufresh.http.subscriber.DefaultSubscriber

class ORListPresenter(val view: OrderListContract.View<OROrder>) {
    private var listType = 0
    /**
     * Shared by reference with the view through bindListData, so it must be changed in place and
     * never reassigned.
     */
    private val listData = mutableListOf<OROrder>()

    fun setArgs(listType: Int) {
        this.listType = listType
    }

    fun start() {
        view.bindListData(listData)
        refresh()
    }

    fun refresh() {
        loadNextPage(0)
    }

    fun loadNextPage(currentPage: Long) {
        MlmApi.getOrderList(listType, currentPage)
                .subscribe(object : DefaultSubscriber<HttpEntity<*>>() {
                    override fun onNext(httpEntity: HttpEntity<*>?) {
                        if (httpEntity == null || !httpEntity.isSuccess) {
                            view.onLoadError()
                            // When the entity has no message, a status marker is shown instead,
                            // for example "S:null" when the entity itself is null.
                            view.showMessage(httpEntity?.errorMessage ?: "S:${httpEntity?.statusCode}")
                            return
                        }
                        val pageData = httpEntity.d as MLOrderListD?
                        if(pageData == null) {
                            view.onLoadError()
                            view.showMessage("DISNULL")
                            return
                        }
                        if(pageData.data == null) {
                            view.onLoadError()
                            view.showMessage("DATAISNULL")
                            return
                        }
                        // The list is cleared here, after all checks pass, so a failed refresh
                        // leaves the old rows in place.
                        if (currentPage == 0L) {
                            listData.clear()
                        }
                        val pageSize = pageData.data.size
                        // The next cursor is the id of the last order in this page: a page whose
                        // last order has id 500 yields cursor 500. An empty page yields 0 with
                        // size 0, which lets the view see that no more data came back.
                        val newPage: Long = if(pageSize > 0) pageData.data[pageSize-1].id else 0
                        listData.addAll(pageData.data)
                        view.refresh()
                        view.onLoadedPage(newPage, pageSize)
                    }

                    override fun onError(throwable: Throwable?) {
                        super.onError(throwable)
                        view.onLoadError()
                        view.showMessage(throwable?.message ?: "error")
                    }
                })
    }
}
