/*
 * Wraps the "data" array, with each element parsed as one ShopFund block.
 */
package com.lanterel.mishufresh.entity.http;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ShopFundList extends HttpEntity.DataBody {
	@SerializedName("data")
	public List<ShopFund> fundBundleList;
}
