/*
 * Reads the "data" array of strings into a list, which is null when the key is absent and empty
 * for an empty array.
 */
package com.lanterel.mishufresh.entity.http;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class QuickSearch extends HttpEntity.DataBody {

	@SerializedName("data")
	private List<String> data;

	public List<String> getData() {
		return data;
	}

}
