package com.lanterel.mishufresh.entity.event;

import com.lanterel.mishufresh.entity.Location;
import com.lanterel.mishufresh.entity.event.base.BaseEventMessage;

/**
 * Location has been searched no matter it is from nearby search or search by searchbar
 */
public class LocationChangeEventMessage extends BaseEventMessage {
    /**
     * Both fields are final and set once; location is stored without any null check.
     */
    public final Location location;
    public final int nearbyShopId;
    public LocationChangeEventMessage(Location location, int nearbyShopId) {
        this.location = location;
        this.nearbyShopId = nearbyShopId;
    }
}
