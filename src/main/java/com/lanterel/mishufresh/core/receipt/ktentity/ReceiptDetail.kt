package com.lanterel.mishufresh.core.receipt.ktentity

/**
 * The address is split into province, city, district and tail. Every field is var, so equals and
 * hashCode change whenever a field is edited.
 */
data class ReceiptDetail(
        var titleTypeInt: Int,//抬头类型
        var titleTypeStr: String,
        var title: String,//抬头
        var taxNo: String,//税号
        var content: String,//开票内容
        var amount: Int,//开票金额
        var note: String,//备注
        var deliveryFee: Int,//邮费
        var submitTime: Long,//开票时间
        var receiverName: String,//收件人
        var receiverPhone: String,//收件人手机号
        var receiverAddressProvince:String,//收件人地址省
        var receiverAddressCity:String,//收件人地址市
        var receiverAddressDistrict:String,//收件人地址区
        var receiverAddressTail:String//收件人地址尾部
)
