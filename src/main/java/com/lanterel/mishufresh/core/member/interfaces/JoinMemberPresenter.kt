/*
 * Declares membership card loading, payment, activity setup and resume handling.
 */
package com.lanterel.mishufresh.core.member.interfaces

import android.app.Activity

interface JoinMemberPresenter {
    fun loadVipCards()
    fun pay(cardId: Long, payType: Int)
    fun initialize(activity: Activity)
    fun onResume()
}
