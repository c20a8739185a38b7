/*
 * Holds the "order_str" string from the response unchanged, and it is null when the key is
 * missing.
 */
package com.lanterel.mishufresh.entity.http;

import com.google.gson.annotations.SerializedName;

public class PayParams extends HttpEntity.DataBody {

	@SerializedName("order_str")
	private String cOrderStr;

	public void setOrderStr(String orderStr) {
		this.cOrderStr = orderStr;
	}

	public String getOrderStr() {
		return cOrderStr;
	}
}
