/*
 * Wraps the user's receiving-address endpoints as static calls. Each call builds a parameter map,
 * hands it to HttpRequestManager and returns the resulting Flowable of HttpEntity. Listing and
 * deleting go out as GET, while adding and editing go out as POST with the address passed as a
 * JSON string.
 */
package com.lanterel.mishufresh.http.api;

import com.lanterel.mishufresh.entity.http.AddressId;
import com.lanterel.mishufresh.entity.http.HttpEntity;
import com.lanterel.mishufresh.entity.http.UserAddresses;
import com.lanterel.mishufresh.http.HttpRequestManager;

import io.reactivex.Flowable;

import java.util.HashMap;
import java.util.Map;

/**
 * 地址管理API
 */

public class AddressApi {

    /**
     * 获取地址列表
     */
    public static Flowable<HttpEntity> receiverAddress() {
        // Sends no parameters, passes true as the third argument, and parses the reply as
        // UserAddresses.
        return HttpRequestManager.get(HttpRequestManager.buildUrl("/index.php?c=user&a=receiverAddress"),
                null, true, UserAddresses.class);
    }

    /**
     * 新增地址
     *
     * @param address 地址json字符串
     */
    public static Flowable<HttpEntity> addRecAddress(String address, boolean isDef) {
        Map<String, Object> params = new HashMap<>();
        params.put("address", address);
        // The default flag goes out as 1 or 0, not as a boolean; for example, isDef true gives
        // default=1, and editRecAddress does the same.
        params.put("default", isDef ? 1:0);
        return HttpRequestManager.post(HttpRequestManager.buildUrl("/index.php?c=user&a=addRecAddress"),
                params, AddressId.class);
    }

    /**
     * 删除收货地址
     */
    public static Flowable<HttpEntity> deleteRecAddress(long id) {
        Map<String, Object> params = new HashMap<>();
        params.put("id", id);
        // Deletion is a GET carrying only the id, and null is passed in place of a result class.
        return HttpRequestManager.get(HttpRequestManager.buildUrl("/index.php?c=user&a=deleteRecAddress"),
                params, null);
    }

    /**
     * 修改收货地址
     *
     * @param address 地址json字符串
     */
    public static Flowable<HttpEntity> editRecAddress(long id, String address, boolean isDef) {
        Map<String, Object> params = new HashMap<>();
        params.put("id", id);
        params.put("address", address);
        params.put("default", isDef ? 1:0);
        // Editing sends the same address and default fields as adding, plus the id, and passes
        // null instead of AddressId.
        return HttpRequestManager.post(HttpRequestManager.buildUrl("/index.php?c=user&a=editRecAddress"),
                params, null);
    }
}
