/*
 * Reads the "data" array into a list of Shop, which is null when the key is missing.
 */
package com.lanterel.mishufresh.entity.http;

import com.google.gson.annotations.SerializedName;
import com.lanterel.mishufresh.entity.Shop;

import java.util.List;

public class ShopListData extends HttpEntity.DataBody {

	@SerializedName("data")
	private List<Shop> shopList;

	public List<Shop> getShopList() {
		return shopList;
	}

}
