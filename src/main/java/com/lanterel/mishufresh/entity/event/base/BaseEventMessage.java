package com.lanterel.mishufresh.entity.event.base;

/**
 * Base object that send to event bus.
 */
public class BaseEventMessage {
  /**
   * Common supertype with no state of its own.
   */
  public BaseEventMessage(){}
}
