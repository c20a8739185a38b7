/*
 * Loads one order's detail for an OrdRecContract view. setArgument stores the order id, and start
 * then requests the detail and hands it to the view only when the data, its order model and its
 * goods list are all present. Otherwise the view gets a short message, which is the server's error
 * text or the status code.
 */
package com.lanterel.mishufresh.core.partnerplan.distributeSale.presenters

import com.lanterel.mishufresh.core.partnerplan.distributeSale.interfaces.OrdRecContract
import com.lanterel.mishufresh.http.api.MlmApi

class OrdRecPresenter(val view: OrdRecContract.View) : OrdRecContract.Presenter {
    /**
     * Stays 0 until setArgument is called, so start must come after it.
     */
    private var orderId:Long = 0

    override fun setArgument(orderId: Long) {
        this.orderId = orderId
    }

    override fun start() {
        MlmApi.getOrderDetail(orderId).subscribe({
            if (it.isSuccess) {
                val d = it.d as com.lanterel.mishufresh.entity.http.MLOrderDetailD?
                when {
                    d == null -> view.showMessage("DISNULL")
                    d.order_model == null -> view.showMessage("MODELISNULL")
                    d.order_model.goods_list == null -> view.showMessage("LISTISNULL")
                    else -> view.onGetData(d)
                }
            } else
                view.showMessage(it.errorMessage ?: ("S:" + it.statusCode))

        }, {
            view.showMessage(it.message ?: "ERROR")
        })
    }
}
