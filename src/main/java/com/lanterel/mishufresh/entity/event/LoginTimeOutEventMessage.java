/*
 * Payload-free event message; receivers react to its type alone, as nothing else is carried.
 */
package com.lanterel.mishufresh.entity.event;

import com.lanterel.mishufresh.entity.event.base.BaseEventMessage;

public class LoginTimeOutEventMessage extends BaseEventMessage {
  public LoginTimeOutEventMessage() {
    super();
  }
}
