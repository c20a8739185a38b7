/*
 * Shows the membership benefits with the user's info, or an unset state when logged out. Its
 * button opens JoinMemberActivity. The button text says extend when the user is already Plus or
 * has bought before, and says join otherwise. Each time the view is built it also records a read
 * time for the membership info.
 */
package com.lanterel.mishufresh.core.member

import android.content.Intent
import android.widget.Button
import com.lanterel.mishufresh.R
import com.lanterel.mishufresh.app.AppConfig
import com.lanterel.mishufresh.app.base.BaseActivity
import com.lanterel.mishufresh.core.member.widget.MemberInfoView
import com.lanterel.mishufresh.manager.UserCenterManager
import com.lanterel.mishufresh.utils.kotlin.lazyBindView

class MemberBenefitActivity : BaseActivity() {

    private val memberInfoView by lazyBindView<MemberInfoView>(R.id.member_info_view)
    private val btnBuy by lazyBindView<Button>(R.id.btn_buy)

    override fun initView() {
        toolBar.setTitleText(getString(R.string.member_benefit))
        val isMember = UserCenterManager.isVipPlus()
        if (UserCenterManager.isLogin()) {
            val user = UserCenterManager.getUser()
            memberInfoView.displayUser(user)
        } else {
            memberInfoView.displayUserUnset()
        }
        if (isMember || UserCenterManager.isBuyedVip()) {
            btnBuy.setText(R.string.lengthen_member_time)
        } else {
            btnBuy.setText(R.string.become_plus_member)
        }
        btnBuy.setOnClickListener { openJoinMember() }
        // The multiplication by 1000L is done in Long, so a value of 1,500,000,000 becomes
        // 1,500,000,000,000 without overflowing Int.
        UserCenterManager.updateVipReadTime(AppConfig.getServerTime() * 1000L)
    }

    private fun openJoinMember() {
        val intent = Intent(this, JoinMemberActivity::class.java)
        startActivity(intent)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_member_benefit
    }

    override fun isShowToolBar(): Boolean {
        return true
    }
}
