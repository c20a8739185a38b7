/*
 * Declares the contract for the express-trace screen: the presenter is started with an
 * OrderExpress, and the view binds a record list, redraws it and resolves string resources.
 */
package com.lanterel.mishufresh.core.express.interfaces

import android.support.annotation.StringRes

import com.lanterel.mishufresh.app.base.mvp.BaseView
import com.lanterel.mishufresh.core.express.OrderExpress
import com.lanterel.mishufresh.entity.http.ExpressTrace

class ExpTraCtt {
    interface Presenter{
        fun startWith(oe:OrderExpress)
    }
    interface View : BaseView{
        fun rouseList()
        fun bindList(traceList : List<@JvmSuppressWildcards ExpressTrace.Record>)
        fun getString(@StringRes idRes : Int) : String
    }
}
