/*
 * Wraps the sign-in panel endpoints: fetching the panel data, signing in and claiming a reward.
 * Each is an HTTP GET whose response HttpRequestManager parses into the given class and emits as a
 * Flowable.
 */
package com.lanterel.mishufresh.http.api

import com.lanterel.mishufresh.entity.http.HttpEntity
import com.lanterel.mishufresh.entity.http.SignInData
import com.lanterel.mishufresh.http.HttpRequestManager
import io.reactivex.Flowable

object SignInApi {
    /**
     * 获取签到面板信息
     */
    @JvmStatic
    fun getSignInData(): Flowable<HttpEntity<*>> {
        val url = HttpRequestManager.buildUrl("index.php?c=signin&a=index")
        return HttpRequestManager.get(url, null, SignInData::class.java)
    }

    /**
     * 领取签到奖励
     */
    @JvmStatic
    fun getSignInAward(id: Int): Flowable<HttpEntity<*>> {
        // The reward id is the only request parameter, while the other two calls send none.
        val params = mutableMapOf<String, Any>("id" to id)
        val url = HttpRequestManager.buildUrl("index.php?c=signin&a=getAward")
        return HttpRequestManager.get(url, params, HttpEntity.DataBody::class.java)
    }

    /**
     * 签到
     */
    @JvmStatic
    fun signIn(): Flowable<HttpEntity<*>> {
        val url = HttpRequestManager.buildUrl("index.php?c=signin&a=signin")
        return HttpRequestManager.get(url, null, HttpEntity.DataBody::class.java)
    }
}
