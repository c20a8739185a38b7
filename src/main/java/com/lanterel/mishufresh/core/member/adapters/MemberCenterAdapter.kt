/*
 * Adapts a list of Goods to a BaseQuickAdapter, passing the list straight to the base constructor
 * with no layout id.
 */
package com.lanterel.mishufresh.core.member.adapters

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.lanterel.mishufresh.entity.Goods

// 会员中心单品列表适配器
class MemberCenterAdapter(goodsList: List<Goods>) : BaseQuickAdapter<Goods, BaseViewHolder>(goodsList) {

    override fun convert(helper: BaseViewHolder?, item: Goods?) {
        TODO(reason = "not implemented")
    }
}
