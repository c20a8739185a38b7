/*
 * Immutable record of one order's delivery state: status, shipping type, courier details and three
 * Long timestamps. As a data class it gets value equality and copy, and its property names match
 * the OEKeys constants.
 */
package com.lanterel.mishufresh.core.express

data class OrderExpress(
        /**
         * 订单状态
         */
        val orderStatus: Int,
        /**
         * 配送方式
         */
        val shippingType: Int,
        /**
         * 创建时间
         */
        val createTime: Long,
        /**
         * 配送人员
         */
        val exPerson: String,
        /**
         * 人员电话
         */
        val exPhone: String,
        /**
         * 预计送达时间
         */
        val exTime: Long,
        /**
         * 配送公司名字
         */
        val exName: String,
        /**
         * 公司订单号
         */
        val exId: String,
        /**
         * 订单完成时间
         */
        val finishTime: Long
)
