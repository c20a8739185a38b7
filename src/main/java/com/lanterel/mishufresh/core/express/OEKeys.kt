/*
 * String keys, each identical to one OrderExpress property name, covering all nine of its fields.
 */
package com.lanterel.mishufresh.core.express

object OEKeys {
    const val orderStatus = "orderStatus"
    const val shippingType = "shippingType"
    const val exPerson = "exPerson"
    const val exPhone = "exPhone"
    const val exName = "exName"
    const val exId = "exId"
    const val exTime = "exTime"
    const val finishTime = "finishTime"
    const val createTime = "createTime"

}
