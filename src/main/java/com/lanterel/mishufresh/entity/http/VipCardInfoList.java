/*
 * Response body of a VIP card list request; the list comes from the "data" key and is null when
 * the key is absent under Gson's default mapping.
 */
package com.lanterel.mishufresh.entity.http;

import com.google.gson.annotations.SerializedName;
import com.lanterel.mishufresh.entity.VipCardInfo;

import java.util.List;

/**
 * 获取VIP卡列表cgi的返回结果封装
 */
public class VipCardInfoList extends HttpEntity.DataBody {
    @SerializedName("data")
    private List<VipCardInfo> cData;
    public List<VipCardInfo> getData() {
        return cData;
    }
    public void setData(List<VipCardInfo> data) {
        cData = data;
    }
}
