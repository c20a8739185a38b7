/*
 * Event message with no payload, so its type alone signals that configuration was updated.
 */
package com.lanterel.mishufresh.entity.event;

import com.lanterel.mishufresh.entity.event.base.BaseEventMessage;

public class ConfigUpdateEventMessage extends BaseEventMessage {
  public ConfigUpdateEventMessage() {
    super();
  }
}
