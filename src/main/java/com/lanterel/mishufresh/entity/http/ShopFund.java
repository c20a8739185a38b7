/*
 * Implements Serializable instead of extending a DataBody base. It pairs shop totals from "info"
 * with the "data" list of Fund entries, and ShopFundList holds a list of these.
 */
package com.lanterel.mishufresh.entity.http;

import com.google.gson.annotations.SerializedName;
import com.lanterel.mishufresh.entity.Fund;

import java.io.Serializable;
import java.util.List;

public class ShopFund implements Serializable{
	@SerializedName("info")
	public Shop shop;
	@SerializedName("data")
	public List<Fund> fundList;

	public static class Shop implements Serializable{
		@SerializedName("sale_money")
		public int saleMoney;
		@SerializedName("join_people")
		public int joinPeople;
		@SerializedName("fund_max")
		public int fundMax;
		@SerializedName("shop_id")
		public int shopId;
	}
}
