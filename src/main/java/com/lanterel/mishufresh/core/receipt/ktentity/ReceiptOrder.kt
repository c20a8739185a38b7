/*
 * Mutable data holder for one order; ReceiptOrderItem pairs it with a picked flag during
 * selection.
 */
package com.lanterel.mishufresh.core.receipt.ktentity

data class ReceiptOrder(
    var orderId: Long,
    var title: String,
    var goodsNumber: Int,//商品数量
    var datetime: Long,
    var price: Int // 价格
)
