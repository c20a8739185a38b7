/*
 * Serializable record of one picked goods line: picture, name, spec, count and price.
 */
package com.lanterel.mishufresh.entity;

import java.io.Serializable;

public class GoodsPicked implements Serializable {
    /**
     * Stays 0 until setId is called, because the constructor takes no id.
     */
    private int cId;    //商品id
    private String cPic;    //图片
    private String cName;   //商品名
    private String cWeight; //规格
    /**
     * The count is a string while the price is an int, so the count must be parsed before any
     * total can be worked out.
     */
    private String cCount;  //数量
    private int cPrice; //价格

    public GoodsPicked(String mPic, String mName, String mWeight, String mCount, int mPrice) {
        cPic = mPic;
        cName = mName;
        cWeight = mWeight;
        cCount = mCount;
        cPrice = mPrice;
    }

    public int getId() {
        return cId;
    }

    public void setId(int id) {
        cId = id;
    }

    public String getPic() {
        return cPic;
    }

    public String getName() {
        return cName;
    }

    public String getWeight() {
        return cWeight;
    }

    public String getCount() {
        return cCount;
    }

    public int getPrice() {
        return cPrice;
    }
}
