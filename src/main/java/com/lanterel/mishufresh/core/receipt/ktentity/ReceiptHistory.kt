/*
 * Plain mutable data holder for one past receipt entry, compared by value as a data class.
 */
package com.lanterel.mishufresh.core.receipt.ktentity

data class ReceiptHistory(//历史发票记录
        var id: Long, //历史记录
        var title: String,
        var price: Int, //分单位
        var count: Int,
        var datetime: Long
)
