/*
 * Shows the membership rules page: it sets the toolbar title and its layout, and
 * JoinMemberActivity's toolbar menu opens it.
 */
package com.lanterel.mishufresh.core.member

import com.lanterel.mishufresh.R
import com.lanterel.mishufresh.app.base.BaseActivity

class MemberRuleActivity : BaseActivity() {

    override fun initView() {
        toolBar.setTitleText(getString(R.string.member_rule))
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_member_rule
    }

    override fun isShowToolBar(): Boolean {
        return true
    }
}
