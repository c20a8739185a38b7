/*
 * Response data body exposing the River list from the data key, through getRiverList only.
 */
package com.lanterel.mishufresh.entity.http;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CommissionRiverList extends HttpEntity.DataBody {
  @SerializedName("data")
  private List<River> riverList;

  public List<River> getRiverList() {
    return riverList;
  }
}
