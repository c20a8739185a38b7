/*
 * The presenter takes an order id and a start call; the view receives one order's detail data or a
 * message.
 */
package com.lanterel.mishufresh.core.partnerplan.distributeSale.interfaces

import com.lanterel.mishufresh.entity.http.MLOrderDetailD

interface OrdRecContract {
    interface View {
        fun onGetData(detailData: MLOrderDetailD)
        fun showMessage(msg: String)
    }

    interface Presenter {
        fun setArgument(orderId: Long)
        fun start()
    }
}
