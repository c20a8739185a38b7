/*
 * Sends join-us applications and fetches pages of their records, both through
 * HttpRequestManager.post rather than get.
 */
package com.lanterel.mishufresh.http.api

import com.google.gson.Gson
import com.lanterel.mishufresh.entity.http.HttpEntity
import com.lanterel.mishufresh.entity.http.JoinApply
import com.lanterel.mishufresh.entity.http.JoinusRecord
import com.lanterel.mishufresh.http.HttpRequestManager
import io.reactivex.Flowable

object JoinusApi {
    /**
     * Only apply.infoList is sent: Gson serialises it into one JSON string under the single field
     * data, and each call builds a new Gson.
     */
    fun addJoinusApply(apply: JoinApply): Flowable<HttpEntity<*>> = HttpRequestManager.post(
            HttpRequestManager.buildUrl("index.php?c=joinUs&a=add"),
            mutableMapOf<String, Any>(Pair("data", Gson().toJson(apply.infoList))), HttpEntity.DataBody::class.java)

    fun getApplyRecord(pageId: Int): Flowable<HttpEntity<*>> = HttpRequestManager.post(
            HttpRequestManager.buildUrl("index.php?c=joinUs&a=lists"),
            mutableMapOf<String, Any>(Pair("pageid", pageId)), JoinusRecord::class.java)

}
