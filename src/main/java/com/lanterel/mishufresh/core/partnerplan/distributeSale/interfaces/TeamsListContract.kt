/*
 * Combines the paged list of nullable MCTeam rows with BaseView and a callback for a removed
 * member's uid.
 */
package com.lanterel.mishufresh.core.partnerplan.distributeSale.interfaces

import com.lanterel.mishufresh.app.base.mvp.BaseView
import com.lanterel.mishufresh.entity.http.MCTeam

interface TeamsListContract {

    interface View : ListContract.View<MCTeam?>, BaseView {
        fun onTakeOutPeopleSucceed(uid: Long)
    }

}
