/*
 * Loads distribution info for the current shop when start is called and passes it to the view,
 * turning every failure into a view message.
 */
package com.lanterel.mishufresh.core.partnerplan.distributeSale.presenters

import com.lanterel.mishufresh.core.partnerplan.distributeSale.interfaces.DistributeCenterContract
import com.lanterel.mishufresh.entity.http.DistributeInfoD
import com.lanterel.mishufresh.http.api.MlmApi
import com.lanterel.mishufresh.manager.ShoppingManager

class DistributeCenterPresenter(private val view: DistributeCenterContract.View) : DistributeCenterContract.Presenter {
    override fun start() {
        // Without a current shop the request uses shop id 0.
        MlmApi.getInfo(ShoppingManager.getCurrentShop()?.id ?: 0)
                .subscribe({
                    if (it.isSuccess) {
                        val info = (it.d as DistributeInfoD?)?.info
                        if (info == null) {
                            view.showMessage("INFO IS NULL")
                        } else {
                            view.apply(info)
                        }
                    } else {
                        // Failure text prefers the server message, else s= with the status code,
                        // e.g. s=404.
                        view.showMessage(it.errorMessage ?: "s=${it.statusCode}")
                    }
                }, {
                    view.showMessage(it.message ?: "error")
                })
    }

}
