/*
 * Event message with no fields; its type alone is the signal.
 */
package com.lanterel.mishufresh.entity.event

import com.lanterel.mishufresh.entity.event.base.BaseEventMessage

class UserModuleNoticeEventMessage : BaseEventMessage() {}
