/*
 * Maps a list of items under the data key through Gson's @SerializedName keys; each item has an
 * id, a title, an int invoice_money amount and a long create_time.
 */
package com.lanterel.mishufresh.entity.http;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CanInvoiceOrderList extends HttpEntity.DataBody {
  @SerializedName("data")
  private List<Item> cData;

  public List<Item> getData() {
    return cData;
  }

  public void setData(List<Item> data) {
    this.cData = data;
  }

  /**
   * Field names differ from the JSON keys; for example, invoice_money lands in cMoney and is read
   * by getMoney.
   */
  public static class Item {
    @SerializedName("invoice_money")
    private int cMoney;
    /**
     * A long here, whereas AfterSaleDetail keeps create_time as a string, so the two are not
     * interchangeable.
     */
    @SerializedName("create_time")
    private long cCreateTime;
    @SerializedName("title")
    private String cTitle;
    @SerializedName("id")
    private long cId;

    public long getId() {
      return cId;
    }

    public void setId(long id) {
      this.cId = id;
    }

    public String getTitle() {
      return cTitle;
    }

    public void setTitle(String title) {
      this.cTitle = title;
    }

    public int getMoney() {
      return cMoney;
    }

    public void setMoney(int money) {
      this.cMoney = money;
    }

    public long getCreateTime() {
      return cCreateTime;
    }

    public void setCreateTime(long createTime) {
      this.cCreateTime = createTime;
    }
  }
}
