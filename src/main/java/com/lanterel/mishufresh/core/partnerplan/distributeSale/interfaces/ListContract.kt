/*
 * Generic paged list view: binds typed rows, reports each loaded page and size, and signals
 * errors.
 */
package com.lanterel.mishufresh.core.partnerplan.distributeSale.interfaces

interface ListContract {
    interface View<T> {
        fun refresh()
        fun onLoadError()
        fun showMessage(message: String)
        fun bindListData(listData: List<T>)
        fun onLoadedPage(page: Long, size: Int)
    }
}
