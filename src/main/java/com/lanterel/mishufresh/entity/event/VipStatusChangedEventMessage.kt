/*
 * Event message that carries a single isVip boolean.
 */
package com.lanterel.mishufresh.entity.event

import com.lanterel.mishufresh.entity.event.base.BaseEventMessage

class VipStatusChangedEventMessage(val isVip: Boolean) : BaseEventMessage()
