/*
 * Extends the team list view with a nullable context, long messages and a joined-user callback.
 */
package com.lanterel.mishufresh.core.partnerplan.distributeSale.interfaces

import android.content.Context

interface CustomersListContract {

    interface View : TeamsListContract.View {
        val context: Context?
        fun showLongMessage(message: String)
        fun onJoined(uid: Long)
    }
}
