/*
 * Serializable order snapshot whose private fields sit behind getters and setters, with no logic
 * beyond storing values. The integer constants name the status codes and shipping types meant for
 * cStatus and cShippingType, but neither setStatus nor setShippingType checks that a value is one
 * of them. The status constants are not declared in numeric order: STATUS_ACCEPT (2) comes after
 * STATUS_COMPLETE (3).
 */
package com.lanterel.mishufresh.entity;

import java.io.Serializable;

public class UserOrder implements Serializable {

	/**
	 * A fixed serialVersionUID keeps serialized orders readable after compatible field changes;
	 * changing it makes previously serialized forms fail to load.
	 */
	private static final long serialVersionUID = -8683614430244876002L;

	/** 0：按需做，还未充值（支付） **/
	public static final int STATUS_PAY = 0;

	/** 1：待发货 **/
	public static final int STATUS_DELIVERY = 1;

	/** 3：已完成 **/
	public static final int STATUS_COMPLETE = 3;

	/** 2：派送中 **/
	public static final int STATUS_ACCEPT = 2;

	/** -1：用户主动取消 **/
	public static final int STATUS_CANCELED = -1;

	/** 1：送货上门 **/
	public static final int SHIPPING_DELIVERY = 1;

	/** 2：店内自提 **/
	public static final int SHIPPING_GET_IN_SHOP = 2;

	public String getExName() {
		return cExName;
	}

	public void setExName(String exName) {
		this.cExName = exName;
	}

	public String getExId() {
		return cExId;
	}

	public void setExId(String exId) {
		this.cExId = exId;
	}

	private String cExId;
	private String cExName;
	private long cId;
	private String cNo;
	private int cStatus;
	private int cPrice;
	private int cGoodsCount;
	/**
	 * getGoodsPics returns this array itself and setGoodsPics stores the caller's array itself, so
	 * changes made through either reference show up in the order.
	 */
	private String[] cGoodsPics;
	private int cWalletPaid;
	private long cCreateTime; // 订单创建时间，也就是需求创建时间
	private int cShippingType;
	private long cFinishTime;
	private long cAfterSaleTime; // 售后结束时间点
	private long cExTime; // 期望送达时间点
	private String cExUser;
	private String cExUserPhone;
	/**
	 * Both ids stay 0 until their setters are called.
	 */
	private long cAfterId;
	private long cInvoiceId;

	/**
	 * An int, unlike the long order id.
	 */
	private int cShopId;// 门店id

	public long getInvoiceId() {
		return cInvoiceId;
	}

	public void setInvoiceId(long cInvoiceId) {
		this.cInvoiceId = cInvoiceId;
	}

	public int getShopId() {
		return cShopId;
	}

	public void setShopId(int cShopId) {
		this.cShopId = cShopId;
	}

	public void setAfterId(long cAfterId) {
		this.cAfterId = cAfterId;
	}

	public long getAfterId() {
		return cAfterId;
	}

	public long getId() {
		return cId;
	}

	public void setId(long id) {
		this.cId = id;
	}

	public String getNo() {
		return cNo;
	}

	public int getStatus() {
		return cStatus;
	}

	public int getPrice() {
		return cPrice;
	}

	public int getGoodsCount() {
		return cGoodsCount;
	}

	public String[] getGoodsPics() {
		return cGoodsPics;
	}

	public void setNo(String no) {
		this.cNo = no;
	}

	public void setStatus(int status) {
		this.cStatus = status;
	}

	public void setPrice(int price) {
		this.cPrice = price;
	}

	public void setGoodsCount(int count) {
		this.cGoodsCount = count;
	}

	public void setGoodsPics(String[] pics) {
		this.cGoodsPics = pics;
	}

	public int getWalletPaid() {
		return cWalletPaid;
	}

	public void setWalletPaid(int walletPaid) {
		this.cWalletPaid = walletPaid;
	}

	public int getShippingType() {
		return cShippingType;
	}

	public void setShippingType(int type) {
		cShippingType = type;
	}

	public long getFinishTime() {
		return cFinishTime;
	}

	public void setFinishTime(long finishTime) {
		this.cFinishTime = finishTime;
	}

	public long getAfterSaleTime() {
		return cAfterSaleTime;
	}

	public void setAfterSaleTime(long afterSaleTime) {
		this.cAfterSaleTime = afterSaleTime;
	}

	public long getExTime() {
		return cExTime;
	}

	public void setExTime(long exTime) {
		this.cExTime = exTime;
	}

	public String getExUser() {
		return cExUser;
	}

	public void setExUser(String exUser) {
		this.cExUser = exUser;
	}

	public String getExUserPhone() {
		return cExUserPhone;
	}

	public void setExUserPhone(String exUserPhone) {
		this.cExUserPhone = exUserPhone;
	}

	public long getCreateTime() {
		return cCreateTime;
	}

	public void setCreateTime(long time) {
		this.cCreateTime = time;
	}

}
