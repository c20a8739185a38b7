/*
 * Wraps the notification endpoints: a paged list, clearing the notices, and a check whose
 * NoticePoint reply backs the red-dot flag. All three calls are GETs through HttpRequestManager.
 */
package com.lanterel.mishufresh.http.api;

import com.lanterel.mishufresh.entity.http.HttpEntity;
import com.lanterel.mishufresh.entity.http.NoticeList;
import com.lanterel.mishufresh.entity.http.NoticePoint;
import com.lanterel.mishufresh.http.HttpRequestManager;

import io.reactivex.Flowable;

import java.util.HashMap;
import java.util.Map;

/**
 * 通知相关
 */

public class NoticeApi {

    /**
     * 获取列表
     */
    public static Flowable<HttpEntity> noticeList(long pageid) {
        Map<String, Object> params = new HashMap<>();
        params.put("pageid", pageid);
        // The third argument is true only for the first page, pageid 0.
        return HttpRequestManager.get(HttpRequestManager.buildUrl("/index.php?c=notice&a=index"),
                params, pageid == 0, NoticeList.class);
    }

    /**
     * 清空通知
     */
    public static Flowable<HttpEntity> clear() {
        // Sends no parameters and passes null in place of a result class.
        return HttpRequestManager.get(HttpRequestManager.buildUrl("/index.php?c=notice&a=clear"),
                null, null);
    }

    /**
     * 是否显示小红点
     */
    public static Flowable<HttpEntity> noticePoint() {
        // The action name is newMap, and the reply is parsed as NoticePoint.
        return HttpRequestManager.get(HttpRequestManager.buildUrl("/index.php?c=notice&a=newMap"),
                null, NoticePoint.class);
    }
}
