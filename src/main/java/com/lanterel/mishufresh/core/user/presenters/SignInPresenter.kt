/*
 * Loads the week's sign-in and award data, shows it through SignInContract.View, and keeps one
 * SignInAwardAdapter that each load refills. start, and every successful signIn, go through
 * requestSignInData. That method turns the sign-in list into weekday numbers and today's text,
 * then sends the awards to the adapter. getAward claims an award and updates only that award and
 * the adapter on screen, with no reload.
 */
package com.lanterel.mishufresh.core.user.presenters

import com.lanterel.mishufresh.app.AppConfig
import com.lanterel.mishufresh.app.base.mvp.BasePresenter
import com.lanterel.mishufresh.core.user.adapters.SignInAwardAdapter
import com.lanterel.mishufresh.core.user.interfaces.SignInContract
import com.lanterel.mishufresh.entity.http.HttpEntity
import com.lanterel.mishufresh.entity.http.SignInData
import com.lanterel.mishufresh.http.api.SignInApi
import com.lanterel.mishufresh.http.subscriber.ProgressSubscriber
import com.lanterel.mishufresh.utils.ToastUtils
import java.util.Calendar

class SignInPresenter(val mView: SignInContract.View) : BasePresenter() {

    /**
     * Highest stepDay seen so far. It is never reset, so it only rises across reloads within this
     * presenter.
     */
    private var mHasSigninDays: Int = 0
    /**
     * One adapter for the presenter's whole life. Each load clears and refills its data instead of
     * making a new one.
     */
    internal val mAdapter = SignInAwardAdapter(ArrayList())

    override fun start() {
        requestSignInData()
    }

    fun getAward(award: SignInData.Award) {
        SignInApi.getSignInAward(award.id)
                .subscribe(object : ProgressSubscriber<HttpEntity<*>>(mView) {
                    override fun onNext(data: HttpEntity<*>?) {
                        if (data?.statusCode == 1) {
                            // Changed in place so the list redraws from this value without
                            // fetching the data again.
                            award.status = -1
                            mAdapter.notifyDataSetChanged()
                        } else {
                            ToastUtils.showShortToast(data?.errorMessage)
                        }
                    }
                })
    }

    fun signIn() {
        SignInApi.signIn().subscribe(object : ProgressSubscriber<HttpEntity<*>>(mView) {
            override fun onNext(data: HttpEntity<*>?) {
                if (data?.statusCode == 1) {
                    // Reloads so the calendar and today's text include the new sign-in.
                    requestSignInData()
                } else {
                    mView.showMessage(data?.errorMessage)
                }
            }
        })
    }

    /**
     * 获取签到和礼包数据
     */
    private fun requestSignInData() {
        SignInApi.getSignInData().subscribe(object : ProgressSubscriber<HttpEntity<SignInData>>(mView) {
            override fun onNext(data: HttpEntity<SignInData>?) {
                if (data?.statusCode == 1) {
                    // data is non-null here, because the safe-call comparison only matches when
                    // data exists.
                    val d = data.d as SignInData
                    // If either list is null, nothing on screen changes and no message is shown.
                    if (d.signInBeanList != null && d.awardWrapperList != null) {
                        setSigninDay(d.signInBeanList, d.awardWrapperList)
                        // setSigninDay must run first, because it raises mHasSigninDays before the
                        // adapter reads it.
                        mAdapter.setSigninDays(mHasSigninDays)
                        mAdapter.data.clear()
                        mAdapter.addData(d.awardWrapperList)
                        mView.setSignInAwardAdapter(mAdapter)
                    }
                } else {
                    mView.showMessage(data?.errorMessage)
                }
            }
        })
    }

    /**
     * @param signinData 签到数据
     * @param awardList  礼包数据
     */
    private fun setSigninDay(signinData: List<SignInData.SignInBean>, awardList: List<SignInData.AwardWrapper>) {

        val calendar = Calendar.getInstance()
        // Server time is in seconds and Calendar needs milliseconds.
        calendar.timeInMillis = AppConfig.getServerTime() * 1000L
        var today = calendar.get(Calendar.DAY_OF_WEEK)
        // Calendar counts Sunday=1 to Saturday=7. This remaps to Monday=1 to Sunday=7, e.g. Sunday
        // 1→7 and Wednesday 4→3.
        today = if (today == 1) 7 else today - 1

        val hasSigninDays = ArrayList<Int>()
        val hasGiftDays = ArrayList<Int>()
        var todaySignin: SignInData.SignInBean? = null

        for (i in signinData.indices) {
            if (signinData[i].stepDay > mHasSigninDays) {
                mHasSigninDays = signinData[i].stepDay
            }

            // List position i stands for weekday i+1, so index 0 is Monday.
            val day = i + 1
            if (signinData[i].stepDay > 0) {
                hasSigninDays.add(day)
            }

            // Today's entry counts only when its stepDay is positive.
            if (today == day && signinData[i].stepDay > 0) {
                todaySignin = signinData[i]
            }

            val giftCount = awardList.size

            // The day is added once for each award whose signinNum equals its stepDay, e.g.
            // stepDay 3 with an award at signinNum 3. A null condition becomes 0 and never
            // matches.
            for (j in 0 until giftCount) {
                if (signinData[i].stepDay > 0
                        && signinData[i].stepDay == (awardList[j].condition?.signinNum ?: 0)) {
                    hasGiftDays.add(day)
                }
            }
        }

        mView.setSignInData(hasSigninDays, hasGiftDays)

        if (todaySignin != null) {
            // Shows today's stepDay as the day count, together with today's integral.
            mView.setTodaySignin(true, "已签到" + todaySignin.stepDay + "天，" + "今日+" + todaySignin.integral + "积分，继续加油哦")
        } else {
            mView.setTodaySignin(false, "")
        }
    }
}
