package com.lanterel.mishufresh.core.receipt.ktentity

//正在点选的item
data class ReceiptOrderItem(
        var data: ReceiptOrder,
        var picked: Boolean
)
