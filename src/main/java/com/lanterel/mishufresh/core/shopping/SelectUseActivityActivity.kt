/*
 * Shows a checkbox for using activity discounts and always returns RESULT_OK with a boolean
 * "use_activity" extra. The checkbox is inverted: checked means the extra is false. With no
 * incoming extra, the default is true, so the box starts unchecked.
 */
package com.lanterel.mishufresh.core.shopping

import android.app.Activity
import android.content.Intent
import android.widget.CheckBox

import com.lanterel.mishufresh.R
import com.lanterel.mishufresh.app.base.BaseActivity

class SelectUseActivityActivity : BaseActivity() {


    override fun initView() {
        setActionTitle("活动优惠")
        val cbUseActivity = findViewById<CheckBox>(R.id.cb_use_activity)
        val extraUseActivity = intent.getBooleanExtra(EXTRA_USE_ACTIVITY, true)
        cbUseActivity.isChecked = !extraUseActivity
        // Sets the result up front, so leaving without touching the box sends back the incoming
        // value unchanged.
        setResult(Activity.RESULT_OK, Intent().putExtra(EXTRA_USE_ACTIVITY, extraUseActivity))
        cbUseActivity.setOnCheckedChangeListener { _, isChecked ->
            setResult(Activity.RESULT_OK, Intent().putExtra(EXTRA_USE_ACTIVITY, !isChecked))
        }

    }

    override fun getLayoutId() = R.layout.activity_select_use_activity

    override fun isShowToolBar() = true

    companion object {
        const val EXTRA_USE_ACTIVITY = "use_activity"
    }
}
