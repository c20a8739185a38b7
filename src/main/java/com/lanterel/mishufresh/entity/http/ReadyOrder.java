/*
 * Gson parses the response into three parts. "data" becomes a list of GoodsBlock, each pairing a
 * Discount group with the Goods it covers, and "total" becomes a single Total of order-wide
 * amounts. "info" becomes a list of Info lines, each with a title and a fee. Total nests a
 * CouponData, which has its own amount and Coupon list, along with Shipping and Integral values.
 * Only getters are exposed, so every value stays as the response sent it.
 */
package com.lanterel.mishufresh.entity.http;

import com.google.gson.annotations.SerializedName;
import com.lanterel.mishufresh.entity.Coupon;
import com.lanterel.mishufresh.entity.Discount;
import com.lanterel.mishufresh.entity.Goods;

import java.util.List;

public class ReadyOrder extends HttpEntity.DataBody {

	@SerializedName("data")
	private List<GoodsBlock> blockList;
	@SerializedName("total")
	private Total total;
	@SerializedName("info")
	private List<Info> infoList;

	public List<GoodsBlock> getBlockList() {
		return blockList;
	}

	public Total getTotal() {
		return total;
	}

	public List<Info> getInfoList() {
		return infoList;
	}

	public static class Info {

		@SerializedName("title")
		private String title;
		@SerializedName("discount_fee")
		private int discountFee;

		public String getTitle() {
			return title;
		}

		public int getDiscountFee() {
			return discountFee;
		}
	}

	public static class GoodsBlock {
		@SerializedName("group")
		private Discount discount;
		@SerializedName("goods")
		private List<Goods> goodsList;

		public List<Goods> getGoodsList() {
			return goodsList;
		}

		public Discount getDiscount() {
			return discount;
		}
	}

	public static class Total {

		/**
		 * amount comes from "order_amount" and goodsAmount from "goods_amount". Field names do not
		 * match the keys one to one, so check the annotation before adding or reading a field.
		 */
		@SerializedName("order_amount")
		private int amount;
		@SerializedName("goods_amount")
		private int goodsAmount;
		@SerializedName("pay_money")
		private int payMoney;
		@SerializedName("coupons")
		private CouponData couponData;
		@SerializedName("has_mutexed_coupons_sale")
		private int hasMutexedCouponsSale;
		@SerializedName("shipping")
		private Shipping shipping;
		@SerializedName("integral")
		private Integral integral;

		public int getAmount() {
			return amount;
		}

		public int getPayMoney() {
			return payMoney;
		}

		public Shipping getShipping() {
			return shipping;
		}

		public Integral getIntegral() {
			return integral;
		}

		public CouponData getCouponData() {
			return couponData;
		}

		public int getGoodsAmount() {
			return goodsAmount;
		}

		public int getHasMutexedCouponsSale() {
			return hasMutexedCouponsSale;
		}
	}

	public static class CouponData {
		@SerializedName("amount")
		private int amount;

		@SerializedName("list")
		private List<Coupon> couponList;

		public int getAmount() {
			return amount;
		}

		public List<Coupon> getCouponList() {
			return couponList;
		}
	}
}
