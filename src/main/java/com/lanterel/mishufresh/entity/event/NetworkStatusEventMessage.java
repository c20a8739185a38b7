/*
 * Event message pairing a connected flag with an int connection type, both final; no type values
 * are defined here.
 */
package com.lanterel.mishufresh.entity.event;

import com.lanterel.mishufresh.entity.event.base.BaseEventMessage;

public class NetworkStatusEventMessage extends BaseEventMessage {
  public final boolean isConnceted;
  public final int connectedType;

  public NetworkStatusEventMessage(boolean isConnected, int connectedType) {
    this.isConnceted = isConnected;
    this.connectedType = connectedType;
  }
}
