/*
 * Adapts a (View, Goods) lambda to OnReduceGoodsToCarListener, passing the view and goods from
 * each onReduce call to it unchanged.
 */
package com.lanterel.mishufresh.core.member

import android.view.View
import com.lanterel.mishufresh.core.home.interfaces.OnReduceGoodsToCarListener
import com.lanterel.mishufresh.entity.Goods

internal class MemberCenterReduceGoodsListener(private val function: (View, Goods) -> Unit) : OnReduceGoodsToCarListener {
    override fun onReduce(view: View, goods: Goods) {
        function(view,goods)
    }
}
