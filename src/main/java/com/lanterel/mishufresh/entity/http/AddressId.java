/*
 * Response data body exposing the long id mapped from the address_id JSON key.
 */
package com.lanterel.mishufresh.entity.http;

import com.google.gson.annotations.SerializedName;

public class AddressId extends HttpEntity.DataBody {
  @SerializedName("address_id")
  private long cAddressId;

  public long getAddressId() {
    return cAddressId;
  }

  public void setAddressId(long cAddressId) {
    this.cAddressId = cAddressId;
  }
}
