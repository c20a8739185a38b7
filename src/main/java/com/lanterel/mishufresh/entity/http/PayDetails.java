/*
 * Holds a list of money records that Gson parses from the "data" array of a response, one Item per
 * record, each field filled from the key in its annotation. A missing key leaves ints and longs at
 * 0 and strings null, and the class does no checking or conversion.
 */
package com.lanterel.mishufresh.entity.http;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PayDetails extends HttpEntity.DataBody {

	@SerializedName("data")
	private List<Item> cData;

	public List<Item> getData() {
		return cData;
	}

	public void setData(List<Item> data) {
		cData = data;
	}

	public static class Item {
		@SerializedName("id")
		private long cId;
		@SerializedName("uid")
		private long cUId;
		@SerializedName("mark")
		private String cMark;
		/**
		 * money and money_do are kept as separate raw ints, and nothing here relates one to the
		 * other.
		 */
		@SerializedName("money")
		private int cMoney;
		@SerializedName("money_do")
		private int cMoneyDo;
		@SerializedName("create_time")
		private long cCreateTime;

		public long getId() {
			return cId;
		}

		public void setId(long id) {
			cId = id;
		}

		public long getUId() {
			return cUId;
		}

		public void setUId(long uId) {
			cUId = uId;
		}

		public String getMark() {
			return cMark;
		}

		public void setMark(String mark) {
			cMark = mark;
		}

		public int getMoney() {
			return cMoney;
		}

		public void setMoney(int money) {
			cMoney = money;
		}

		public int getMoneyDo() {
			return cMoneyDo;
		}

		public void setMoneyDo(int moneyDo) {
			cMoneyDo = moneyDo;
		}

		public long getCreateTime() {
			return cCreateTime;
		}

		public void setCreateTime(long createTime) {
			cCreateTime = createTime;
		}
	}
}
