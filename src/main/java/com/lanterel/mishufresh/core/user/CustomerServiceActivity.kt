/*
 * Shows the customer-service help screen and sends each tap to a phone call, the feedback form,
 * receipts or a web help page. The phone path runs from a confirm dialog to a CALL_PHONE
 * permission check, and then either dials at once or waits for onRequestPermissionsResult before
 * dialing. Feedback opens only when UserCenterManager.isLogin returns true. Each help topic opens
 * AgreementActivity with a title and an HTML page path.
 */
package com.lanterel.mishufresh.core.user

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.support.v4.content.ContextCompat
import android.view.View
import com.lanterel.mishufresh.R
import com.lanterel.mishufresh.app.base.BaseActivity
import com.lanterel.mishufresh.core.receipt.MyReceiptActivity
import com.lanterel.mishufresh.core.setting.AgreementActivity
import com.lanterel.mishufresh.core.setting.FeedbackActivity
import com.lanterel.mishufresh.manager.UserCenterManager
import com.lanterel.mishufresh.utils.AppUtils
import com.lanterel.mishufresh.utils.ToastUtils
import com.lanterel.mishufresh.widget.dialog.ContextAlertDialog

class CustomerServiceActivity : BaseActivity() {

    /**
     * Created on the first tap of the phone entry and kept, so later taps show the same dialog
     * again.
     */
    private var mTelephoneServiceDialog: ContextAlertDialog? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_customer_service
    }

    override fun isShowToolBar(): Boolean {
        return true
    }

    override fun initView() {
        setActionTitle("客服帮助")
    }

    fun clickTelephoneService(view: View) {
        // Content and buttons are set only when the dialog is built, so each later show reuses the
        // first setup.
        if (mTelephoneServiceDialog == null) {
            mTelephoneServiceDialog = ContextAlertDialog()
            // The service number string is put into the call_service_dialog_tip format string to
            // form the prompt.
            mTelephoneServiceDialog?.setDialogContent(getString(R.string.call_service_dialog_tip, getString(R.string.service_number_text)))
            mTelephoneServiceDialog?.setNegativeButton(getString(R.string.no)) { dialogInterface, i ->
                dialogInterface.cancel()
            }
            // The confirm button goes through the permission check rather than dialing straight
            // away.
            mTelephoneServiceDialog?.setPositiveButton(getString(R.string.yes)) { dialogInterface, i ->
                callCustomService()
            }

        }

        mTelephoneServiceDialog?.show(this)
    }

    private fun callCustomService() {
        // When the permission is already granted the call happens now; otherwise the request is
        // tagged with REQPC_PHONE and dialing resumes in onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
            makeAPhoneCall()
        } else {
            AppUtils.requestPermissions(this, REQPC_PHONE, Manifest.permission.CALL_PHONE)
        }
    }

    private fun makeAPhoneCall() {
        // A false result from AppUtils.callPhone shows a short toast instead of placing a call.
        if (!AppUtils.callPhone(this, getString(R.string.service_number))) {
            ToastUtils.showShortToast(getString(R.string.no_app_to_call))
        }
    }

    companion object {

        /**
         * REQC_LOGIN is passed to UserCenterManager.isLogin. REQPC_PHONE tags the phone permission
         * request and is matched in onRequestPermissionsResult. Both are 1.
         */
        const val REQC_LOGIN = 1
        const val REQPC_PHONE = 1

    }

    fun clickFeedbackService(view: View) {
        // Stops here whenever isLogin returns false, so FeedbackActivity is not started.
        if (!UserCenterManager.isLogin(this, REQC_LOGIN)) return
        startActivity(Intent(this, FeedbackActivity::class.java))
    }

    fun clickReceiptService(view: View) {
        startActivity(Intent(this, MyReceiptActivity::class.java))
    }

    fun clickRefundTroublesAnswer(view: View) {
        gotoQAPage("退换货问题", "http://m.freshshop.example/html/rules/tuihuo.html")
    }

    fun clickDeliverTroublesAnswer(view: View) {
        gotoQAPage("配送问题", "http://m.freshshop.example/html/rules/peisong.html")
    }

    fun clickCouponTroublesAnswer(view: View) {
        gotoQAPage("优惠券问题", "http://m.freshshop.example/html/rules/youhui.html")
    }

    fun clickBonusTroublesAnswer(view: View) {
        gotoQAPage("积分问题", "http://m.freshshop.example/html/rules/jifen.html")
    }

    fun clickActivityTroublesAnswer(view: View) {
        gotoQAPage("活动问题", "http://m.freshshop.example/html/rules/huodong.html")
    }

    fun clickAccountTroublesAnswer(view: View) {
        gotoQAPage("账户问题", "http://m.freshshop.example/html/rules/zhanghu.html")
    }

    fun clickOtherTroublesAnswer(view: View) {
        gotoQAPage("其他问题", "http://m.freshshop.example/html/rules/qita.html")
    }

    private fun gotoQAPage(title: String, htmlPath: String) {
        val intent = Intent(this, AgreementActivity::class.java)
        // AgreementActivity reads this under "extra_load_source"; the first Source argument is the
        // fixed value 2 for every help topic.
        intent.putExtra("extra_load_source", AgreementActivity.Source(2, title, htmlPath))
        startActivity(intent)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only one permission is requested, so only grantResults[0] is checked; an empty array,
        // which Android returns for an interrupted request, leads to no call.
        if (requestCode == REQPC_PHONE && grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            makeAPhoneCall()
        }
    }
}
