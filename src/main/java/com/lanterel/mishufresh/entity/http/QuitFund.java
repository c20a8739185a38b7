/*
 * Public fields hold the response's warning text and refund amount as sent.
 */
package com.lanterel.mishufresh.entity.http;

import com.google.gson.annotations.SerializedName;

public class QuitFund extends HttpEntity.DataBody {

	@SerializedName("warning_msg")
	public String warning;
	@SerializedName("refund_money")
	public int refundMoney;
}
