/*
 * Gives the generic paged list view an order-list name and adds nothing.
 */
package com.lanterel.mishufresh.core.partnerplan.distributeSale.interfaces

interface OrderListContract {
    interface View<T> : ListContract.View<T>
}
