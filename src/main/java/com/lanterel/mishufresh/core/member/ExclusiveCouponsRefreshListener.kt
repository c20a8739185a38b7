/*
 * Adapts a lambda to SwipeRefreshLayout's refresh callback, running it on every pull-to-refresh.
 */
package com.lanterel.mishufresh.core.member

import android.support.v4.widget.SwipeRefreshLayout

internal class ExclusiveCouponsRefreshListener (private val function: () -> Unit) : SwipeRefreshLayout.OnRefreshListener {

    override fun onRefresh() {
        function()
    }

}
