/*
 * Wraps the group-buy endpoints (c=gbuy) as stateless calls. Each builds a URL, sends one integer
 * field and gives HttpRequestManager.get the entity class for that endpoint. @JvmStatic lets Java
 * call each function as a static method on GroupApi without going through INSTANCE.
 */
package com.lanterel.mishufresh.http.api

import com.lanterel.mishufresh.entity.Group
import com.lanterel.mishufresh.entity.http.CreateGroup
import com.lanterel.mishufresh.entity.http.GroupCenterData
import com.lanterel.mishufresh.entity.http.HttpEntity
import com.lanterel.mishufresh.entity.http.MyGroupsData
import com.lanterel.mishufresh.http.HttpRequestManager
import io.reactivex.Flowable
import kotlin.jvm.JvmStatic

object GroupApi {


    /**
     * The cast to Any makes mutableMapOf infer MutableMap<String, Any> instead of
     * MutableMap<String, Int>; every call below repeats this cast.
     */
    @JvmStatic
    fun getMyGroupList(lastItemId: Int): Flowable<HttpEntity<*>> =
            HttpRequestManager.get(
                    HttpRequestManager.buildUrl("index.php?c=gbuy&a=myGBuyLists"),
                    mutableMapOf(Pair("pageid", lastItemId as Any)),
                    MyGroupsData::class.java
            )

    @JvmStatic
    fun groupDetail(groupId: Int): Flowable<HttpEntity<*>> =
            HttpRequestManager.get(
                    HttpRequestManager.buildUrl("index.php?c=gbuy&a=detail"),
                    mutableMapOf(Pair("gbuy_id", groupId as Any)),
                    Group::class.java
            )

    @JvmStatic
    fun groupCenter(shopId: Int): Flowable<HttpEntity<*>> =
            HttpRequestManager.get(
                    HttpRequestManager.buildUrl("index.php?c=gbuy&a=index"),
                    mutableMapOf(Pair("shop_id", shopId as Any)),
                    GroupCenterData::class.java
            )

    /**
     * Sends gbuy_id, the same key groupDetail uses, but to the create action and with CreateGroup
     * as the entity class.
     */
    @JvmStatic
    fun createGroup(groupId: Int): Flowable<HttpEntity<*>> =
            HttpRequestManager.get(
                    HttpRequestManager.buildUrl("index.php?c=gbuy&a=create"),
                    mutableMapOf(Pair("gbuy_id", groupId as Any)),
                    CreateGroup::class.java
            )

}
