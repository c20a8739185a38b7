/*
 * Declares the view side of the group center screen, which receives a list adapter and a banner
 * image address from its presenter.
 */
package com.lanterel.mishufresh.core.group.interfaces

import com.lanterel.mishufresh.app.base.mvp.BaseView
import com.lanterel.mishufresh.core.group.adapters.GroupCenterAdapter

interface GroupCenterContract {

    interface View : BaseView {

        fun setGroupAdater(adapter: GroupCenterAdapter)

        fun setBannerImage(bannerUrl: String)
    }
}
