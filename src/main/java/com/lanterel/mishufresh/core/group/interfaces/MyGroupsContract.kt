/*
 * Declares the view behind the my-groups list, which receives a GroupAdapter and is told when a
 * load-more or a refresh has finished.
 */
package com.lanterel.mishufresh.core.group.interfaces

import com.lanterel.mishufresh.app.base.mvp.BaseView
import com.lanterel.mishufresh.core.group.adapters.GroupAdapter

interface MyGroupsContract {

    interface View : BaseView {

        fun setGroupAdapter(adapter: GroupAdapter)

        fun loadMoreComplete()

        fun refreshComplete()
    }
}
