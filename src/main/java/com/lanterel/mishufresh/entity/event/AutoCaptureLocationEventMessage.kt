/*
 * Event message that carries one Location and adds no other state.
 */
package com.lanterel.mishufresh.entity.event

import com.lanterel.mishufresh.entity.Location
import com.lanterel.mishufresh.entity.event.base.BaseEventMessage

class AutoCaptureLocationEventMessage(val location: Location) : BaseEventMessage() {
}
