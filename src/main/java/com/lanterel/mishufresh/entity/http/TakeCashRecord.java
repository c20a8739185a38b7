/*
 * Holds one withdrawal record that Gson parses from the keys in its annotations. It implements
 * Serializable, so instances can go through Java serialization whole. Besides plain accessors, two
 * methods turn int codes into Chinese display labels: getStatusText maps transferStatus and
 * getTakeCashWayText maps payeeType. Times are kept as ints exactly as sent.
 */
package com.lanterel.mishufresh.entity.http;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class TakeCashRecord implements Serializable {

	/**
	 * 交易单号，内部生成号
	 */
	@SerializedName("transfer_no")
	private String transferNo;

	/**
	 * 状态值（0未审核，1审核中，2审核中，3审核完成，-1审核失败，-2系统错误）
	 */
	@SerializedName("transfer_status")
	private int transferStatus;

	/**
	 * 收款人ID
	 */
	@SerializedName("payee_uid")
	private int payeeUid;

	/**
	 * 收款账号
	 */
	@SerializedName("payee_account")
	private String payeeAccount;

	/**
	 * 收款显示名
	 */
	@SerializedName("payee_show_name")
	private String payeeShowName;

	/**
	 * 收款类型
	 */
	@SerializedName("payee_type")
	private int payeeType;

	/**
	 * 转账金额
	 */
	@SerializedName("money")
	private int money;

	/**
	 * 备注
	 */
	@SerializedName("remark")
	private String remark;

	/**
	 * 审核管理员
	 */
	@SerializedName("payer_admin")
	private int payerAdmin;

	/**
	 * 审核人员
	 */
	@SerializedName("payer_show_name")
	private String payerShowName;

	/**
	 * 平台流水号
	 */
	@SerializedName("transaction_id")
	private String transactionId;

	/**
	 * 错误说明
	 */
	@SerializedName("error_msg")
	private String errorMessage;

	/**
	 * 收款时间
	 */
	@SerializedName("transfer_time")
	private int transferTime;

	/**
	 * 审核最终时间
	 */
	@SerializedName("check_out_time")
	private int checkOutTime;

	/**
	 * 发起审核时间
	 */
	@SerializedName("check_in_time")
	private int checkInTime;

	/**
	 * 产生记录时间
	 */
	@SerializedName("create_time")
	private int createTime;

	/**
	 * Setters let a record be built by hand. They update no derived label, because the text
	 * methods read the fields on every call.
	 */
	public void setTransferNo(String transferNo) {
		this.transferNo = transferNo;
	}

	public void setTransferStatus(int transferStatus) {
		this.transferStatus = transferStatus;
	}

	public void setPayeeUid(int payeeUid) {
		this.payeeUid = payeeUid;
	}

	public void setPayeeAccount(String payeeAccount) {
		this.payeeAccount = payeeAccount;
	}

	public void setPayeeShowName(String payeeShowName) {
		this.payeeShowName = payeeShowName;
	}

	public void setPayeeType(int payeeType) {
		this.payeeType = payeeType;
	}

	public void setMoney(int money) {
		this.money = money;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public void setPayerAdmin(int payerAdmin) {
		this.payerAdmin = payerAdmin;
	}

	public void setPayerShowName(String payerShowName) {
		this.payerShowName = payerShowName;
	}

	public void setTransactionId(String transactionId) {
		this.transactionId = transactionId;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	public void setTransferTime(int transferTime) {
		this.transferTime = transferTime;
	}

	public void setCheckOutTime(int checkOutTime) {
		this.checkOutTime = checkOutTime;
	}

	public void setCheckInTime(int checkInTime) {
		this.checkInTime = checkInTime;
	}

	public void setCreateTime(int createTime) {
		this.createTime = createTime;
	}

	public String getTransferNo() {
		return transferNo;
	}

	/**
	 * Returns the raw code, and getStatusText gives its label. A missing transfer_status key also
	 * yields 0, so such a record reads as 待审核.
	 */
	public int getTransferStatus() {
		return transferStatus;
	}

	public int getPayeeUid() {
		return payeeUid;
	}

	public String getPayeeAccount() {
		return payeeAccount;
	}

	public String getPayeeShowName() {
		return payeeShowName;
	}

	/**
	 * The raw code behind getTakeCashWayText.
	 */
	public int getPayeeType() {
		return payeeType;
	}

	public int getMoney() {
		return money;
	}

	public String getRemark() {
		return remark;
	}

	public int getPayerAdmin() {
		return payerAdmin;
	}

	public String getPayerShowName() {
		return payerShowName;
	}

	public String getTransactionId() {
		return transactionId;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	/**
	 * All four time values are ints, unlike the long times in OrderList. A number above
	 * Integer.MAX_VALUE in the response makes Gson's parse fail instead of being stored.
	 */
	public int getTransferTime() {
		return transferTime;
	}

	public int getCheckOutTime() {
		return checkOutTime;
	}

	public int getCheckInTime() {
		return checkInTime;
	}

	public int getCreateTime() {
		return createTime;
	}

	/**
	 * Some codes share a label: 1 and 2 both give 审核中, and -1 and -2 both give 失败. Any other code,
	 * for example 5, falls through the switch to 状态未知, so a new status code needs its own case
	 * here.
	 */
	public String getStatusText() {
		switch (transferStatus) {
			case 0:
				return "待审核";
			case -1:
			case -2:
				return "失败";
			case 1:
			case 2:
				return "审核中";
			case 3:
				return "已完成";

		}
		return "状态未知";
	}

	/**
	 * 类型（1钱包，2支付宝，3微信，4银行卡）
	 */
	public String getTakeCashWayText() {
		// Codes 1 to 4 each map to one label. Any other value, including the 0 a missing
		// payee_type key yields, returns the fixed string Magic.
		switch (payeeType) {
			case 1:
				return "觅蔬钱包";
			case 2:
				return "支付宝";
			case 3:
				return "微信";
			case 4:
				return "银行卡";

		}
		return "Magic";
	}
}
