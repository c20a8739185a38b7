/*
 * Event message reporting a payment result: success flag, failure text, the PayFor and PayWay
 * values, and order and invoice ids.
 */
package com.lanterel.mishufresh.entity.event

import com.lanterel.mishufresh.core.payment.PayFor
import com.lanterel.mishufresh.core.payment.PayWay
import com.lanterel.mishufresh.entity.event.base.BaseEventMessage

class PayResultEventMessage(val isSuccessful: Boolean, val failedMessage: String, val payFor: PayFor, val payWay: PayWay, val orderId: Long, val invoiceId: Long) : BaseEventMessage()
