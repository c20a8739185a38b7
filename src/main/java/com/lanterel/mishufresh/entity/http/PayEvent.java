/*
 * Carries one int from the "payEvent" key, which is 0 when that key is missing.
 */
package com.lanterel.mishufresh.entity.http;

import com.google.gson.annotations.SerializedName;

public class PayEvent extends HttpEntity.DataBody {

	@SerializedName("payEvent")
	private int event;

	public int getEvent() {
		return event;
	}
}
