/*
 * Reads the "data" array into TakeCashRecord objects, giving null if the key is missing and an
 * empty list for an empty array.
 */
package com.lanterel.mishufresh.entity.http;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class TakeCashRecordList extends HttpEntity.DataBody {

	@SerializedName("data")
	private List<TakeCashRecord> recordList;

	public List<TakeCashRecord> getRecordList() {
		return recordList;
	}

}
