/*
 * Holds one page of orders that Gson parses from a response whose "data" key holds an array of
 * order objects, each mapped onto an OrderItem. Each OrderItem field takes its value from the JSON
 * key named in its annotation, and a key missing from the response leaves the field at its Java
 * default of 0 or null. Product images arrive as JSON text under "short_img" and are decoded into
 * an array only when getImgs is first called, after which the decoded array is kept.
 */
package com.lanterel.mishufresh.entity.http;

import com.google.gson.annotations.SerializedName;
import com.lanterel.mishufresh.http.HttpRequestManager;
import com.lanterel.mishufresh.utils.AppUtils;

import java.util.List;

public class OrderList extends HttpEntity.DataBody {

	public static final int LIST_ALL = 0;//全部订单
	public static final int LIST_PAY = 1;//待付款
	public static final int LIST_DEL = 2;//待收货 配送中
	public static final int LIST_ACC = 3;//待处理
	public static final int LIST_COM = 4;//已完成

	/**
	 * Null when the response has no "data" key, and an empty list for an empty JSON array, so
	 * callers must handle both cases.
	 */
	@SerializedName("data")
	private List<OrderItem> cData;

	public List<OrderItem> getData() {
		return cData;
	}

	public void setData(List<OrderItem> data) {
		cData = data;
	}

	/**
	 * One order row. Money fields are ints and times are longs, stored exactly as sent, so any
	 * formatting of amounts or timestamps is up to the caller.
	 */
	public static class OrderItem {

		@SerializedName("id")
		private long cId;
		@SerializedName("title")
		private String cTitle;
		@SerializedName("description")
		private String cDesc;
		/**
		 * Raw JSON text of the image array, for example "[\"a.jpg\",\"b.jpg\"]". Only getImgs
		 * reads it, and setImgs never changes it.
		 */
		@SerializedName("short_img")
		private String listImageJson;

		private String[] cImgs;

		@SerializedName("goods_num")
		private int cGoodsNum;
		@SerializedName("order_status")
		private int cOrderStatus;
		@SerializedName("error_status")
		private int cErrorStatus;
		@SerializedName("goods_amount")
		private int cGoodsAmount;
		@SerializedName("pay_money")
		private int cPayMoney;
		@SerializedName("wallet_pay")
		private int cWalletPay;
		@SerializedName("online_pay")
		private int cOnlinePay;
		@SerializedName("after_sale_id")
		private int cAfterSaleId;
		@SerializedName("ex_name")
		private String cExName;
		@SerializedName("ex_id")
		private String cExId;
		@SerializedName("shipping_type")
		private int cShippingType;
		@SerializedName("finish_time")
		private long cFinishTime;
		@SerializedName("after_sale_time")
		private long cAfterSaleTime;
		@SerializedName("shop_id")
		private int cShopId;
		@SerializedName("invoice_id")
		private long cInvoiceId;

		@SerializedName("create_time")
		private long cCreateTime;
		//骑车工信息
		@SerializedName("ex_time")
		private long cExTime;
		@SerializedName("ex_user")
		private String cExUser;
		@SerializedName("ex_user_phone")
		private String cExUserPhone;

		public long getId() {
			return cId;
		}

		public void setId(long id) {
			cId = id;
		}

		public String getTitle() {
			return cTitle;
		}

		public void setTitle(String title) {
			cTitle = title;
		}

		public String getDesc() {
			return cDesc;
		}

		public void setDesc(String desc) {
			cDesc = desc;
		}

		/**
		 * On the first call with non-empty listImageJson, the text is parsed, so
		 * "[\"a.jpg\",\"b.jpg\"]" becomes a two-element array, and later calls return that same
		 * array without parsing again. If the text is empty or parses to null, the result is null
		 * and the next call tries again. Malformed text makes Gson throw on every call because
		 * nothing gets cached. Once cImgs is set, listImageJson is no longer read.
		 */
		public String[] getImgs() {
			if (cImgs == null && !AppUtils.isEmpty(listImageJson)) {
				cImgs = HttpRequestManager.getGson().fromJson(listImageJson, String[].class);
			}
			return cImgs;
		}

		/**
		 * A non-null array replaces the cache, so getImgs never parses listImageJson. Null clears
		 * the cache, so the next getImgs parses again.
		 */
		public void setImgs(String[] imgs) {
			cImgs = imgs;
		}

		public int getGoodsNum() {
			return cGoodsNum;
		}

		public void setGoodsNum(int goodsNum) {
			cGoodsNum = goodsNum;
		}

		public int getOrderStatus() {
			return cOrderStatus;
		}

		public void setOrderStatus(int orderStatus) {
			cOrderStatus = orderStatus;
		}


		public int getErrorStatus() {
			return cErrorStatus;
		}

		public void setErrorStatus(int errorStatus) {
			cErrorStatus = errorStatus;
		}

		public int getGoodsAmount() {
			return cGoodsAmount;
		}

		public void setGoodsAmount(int goodsAmount) {
			cGoodsAmount = goodsAmount;
		}

		public int getPayMoney() {
			return cPayMoney;
		}

		public void setPayMoney(int payMoney) {
			cPayMoney = payMoney;
		}

		public int getWalletPay() {
			return cWalletPay;
		}

		public void setWalletPay(int walletPay) {
			cWalletPay = walletPay;
		}

		public int getOnlinePay() {
			return cOnlinePay;
		}

		public void setOnlinePay(int onlinePay) {
			cOnlinePay = onlinePay;
		}

		public int getAfterSaleId() {
			return cAfterSaleId;
		}

		public void setAfterSaleId(int afterSaleId) {
			cAfterSaleId = afterSaleId;
		}

		public String getExName() {
			return cExName;
		}

		public void setExName(String exName) {
			cExName = exName;
		}

		public String getExId() {
			return cExId;
		}

		public void setExId(String exId) {
			cExId = exId;
		}

		public int getShippingType() {
			return cShippingType;
		}

		public void setShippingType(int shippingType) {
			cShippingType = shippingType;
		}

		public long getFinishTime() {
			return cFinishTime;
		}

		public void setFinishTime(long finishTime) {
			cFinishTime = finishTime;
		}

		public long getAfterSaleTime() {
			return cAfterSaleTime;
		}

		public void setAfterSaleTime(long afterSaleTime) {
			cAfterSaleTime = afterSaleTime;
		}

		public int getShopId() {
			return cShopId;
		}

		public void setShopId(int shopId) {
			cShopId = shopId;
		}

		public long getInvoiceId() {
			return cInvoiceId;
		}

		public void setInvoiceId(long invoiceId) {
			cInvoiceId = invoiceId;
		}

		public long getExTime() {
			return cExTime;
		}

		public void setExTime(long exTime) {
			cExTime = exTime;
		}

		public String getExUser() {
			return cExUser;
		}

		public void setExUser(String exUser) {
			cExUser = exUser;
		}

		public String getExUserPhone() {
			return cExUserPhone;
		}

		public void setExUserPhone(String exUserPhone) {
			cExUserPhone = exUserPhone;
		}

		public long getCreateTime() {
			return cCreateTime;
		}

		public void setCreateTime(long createTime) {
			cCreateTime = createTime;
		}
	}
}
