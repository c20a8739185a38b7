/*
 * Declares a view that shows upgrade info, a medal for an Int level, and messages.
 */
package com.lanterel.mishufresh.core.partnerplan.distributeSale.interfaces

import com.lanterel.mishufresh.entity.http.MLUpgradeInfo

interface LevelCenterContract {
    interface View {
        fun showMessage(msg: String)
        fun applyInfo(info: MLUpgradeInfo)
        fun showMedal(level: Int)
    }
}
