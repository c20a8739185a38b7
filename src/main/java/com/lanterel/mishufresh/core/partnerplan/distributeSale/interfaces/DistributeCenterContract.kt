/*
 * Pairs a presenter that only starts loading with a view that receives the loaded info or a
 * message.
 */
package com.lanterel.mishufresh.core.partnerplan.distributeSale.interfaces

import com.lanterel.mishufresh.entity.http.DistributeInfo

interface DistributeCenterContract {
    interface Presenter {
        fun start()
    }

    interface View {
        fun apply(info: DistributeInfo)
        fun showMessage(message: String)
    }
}
