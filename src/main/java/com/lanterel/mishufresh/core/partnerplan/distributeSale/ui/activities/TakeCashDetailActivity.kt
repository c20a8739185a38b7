/*
 * Shows one withdrawal record taken from the launching Intent. A RecyclerView lists its progress
 * steps, newest first, and a footer gives the amount, method, account and creation time. initView
 * inflates the footer and finds its text views, and onCreate relies on those fields when it builds
 * the step list through genProcessList and fills the footer. A toolbar menu item opens a reusable
 * confirm dialog. Confirming checks the CALL_PHONE permission and requests it under code 1 when
 * missing, and onRequestPermissionsResult places the call once it is granted.
 */
package com.lanterel.mishufresh.core.partnerplan.distributeSale.ui.activities

import android.Manifest
import android.content.DialogInterface
import android.content.pm.PackageManager
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import com.lanterel.mishufresh.R
import com.lanterel.mishufresh.app.base.BaseActivity
import com.lanterel.mishufresh.core.partnerplan.distributeSale.adapters.TakeCashProsessAdapter
import com.lanterel.mishufresh.entity.http.TakeCashRecord
import com.lanterel.mishufresh.utils.AppUtils
import com.lanterel.mishufresh.utils.TimeUtils
import com.lanterel.mishufresh.utils.ToastUtils
import com.lanterel.mishufresh.utils.kotlin.lazyBindView
import com.lanterel.mishufresh.widget.AppToolBar
import com.lanterel.mishufresh.widget.dialog.ContextAlertDialog
import java.util.Date

class TakeCashDetailActivity : BaseActivity() {

    /**
     * Intent keys: EXTRA_RECORD must carry a Serializable TakeCashRecord, and EXTRA_CONFIRM is an
     * optional Boolean that decides whether the confirm button shows.
     */
    companion object {
        const val EXTRA_RECORD = "record"
        const val EXTRA_CONFIRM = "confirm"
    }

    private val mRecyclerView: RecyclerView by lazyBindView(this, R.id.recycler_view)
    private val mIKnowBtn: Button by lazyBindView(this, R.id.btn_i_know)
    /**
     * The footer row and its four text views are lateinit and set in initView, so reading them
     * before that throws.
     */
    private lateinit var mFooterView: ViewGroup
    private lateinit var mMoneyView: TextView
    private lateinit var mWayView: TextView
    private lateinit var mAccountView: TextView
    private lateinit var mTimeView: TextView
    /**
     * Built on first use in askTelephoneService and reused by every later tap.
     */
    private var mTelephoneServiceDialog: ContextAlertDialog? = null

    override fun initView() {
        setActionTitle("提现详情")
        setActionRightMenu(AppToolBar.ActionMenuItem(1, "联系客服", ContextCompat.getColor(this, R.color.app_content_text_dark_color))) {
            askTelephoneService()
        }
        mIKnowBtn.setOnClickListener {
            finish()
        }

        // Inflated with a null root, so it gets no parent here; onCreate attaches it as the list
        // footer.
        mFooterView = layoutInflater.inflate(R.layout.view_take_cash_detail_footer, null) as ViewGroup
        mMoneyView = mFooterView.findViewById(R.id.tv_money)
        mWayView = mFooterView.findViewById(R.id.tv_take_way)
        mAccountView = mFooterView.findViewById(R.id.tv_account)
        mTimeView = mFooterView.findViewById(R.id.tv_time)
    }

    override fun getLayoutId(): Int = R.layout.activity_take_cash_detail

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // A missing extra defaults to false, which hides the button with GONE so it takes no
        // space.
        val confirm = intent.getBooleanExtra(EXTRA_CONFIRM, false)
        if (confirm) {
            mIKnowBtn.visibility = View.VISIBLE
        } else {
            mIKnowBtn.visibility = View.GONE
        }

        // A missing or null extra makes this non-null cast throw, so callers must always put a
        // record.
        val record: TakeCashRecord = intent.getSerializableExtra(EXTRA_RECORD) as TakeCashRecord
        val adapter = TakeCashProsessAdapter(genProcessList(record))
        // Needs mFooterView to be set by initView already.
        adapter.addFooterView(mFooterView)
        mRecyclerView.layoutManager = LinearLayoutManager(this)
        mRecyclerView.adapter = adapter

        mMoneyView.text = AppUtils.fPriceNY(record.money)
        mWayView.text = record.takeCashWayText
        mAccountView.text = record.payeeAccount
        // createTime is multiplied by 1000 because Date takes milliseconds, so a value of 1
        // becomes 1000 ms.
        mTimeView.text = TimeUtils.formatDate(Date(record.createTime*1000L), "yyyy-MM-dd HH:mm:ss")
    }

    /**
     * Each step is inserted at index 0, so the list ends up newest first; for status 2 it reads
     * approved, reviewing, submitted. Each status adds the steps reached so far, each with its own
     * timestamp. An unlisted status returns an empty list, which leaves only the footer.
     */
    private fun genProcessList(record: TakeCashRecord): List<TakeCashProsessAdapter.Process> {
        val processList = mutableListOf<TakeCashProsessAdapter.Process>()
        if (record.transferStatus == 0) {  // 待审核
            processList.add(0, TakeCashProsessAdapter.Process("提现申请已提交，等待审核", record.createTime))
        } else if (record.transferStatus == 1) {
            processList.add(0, TakeCashProsessAdapter.Process("提现申请已提交，等待审核", record.createTime))
            processList.add(0, TakeCashProsessAdapter.Process("审核中", record.checkInTime))
        } else if (record.transferStatus == 2) {
            processList.add(0, TakeCashProsessAdapter.Process("提现申请已提交，等待审核", record.createTime))
            processList.add(0, TakeCashProsessAdapter.Process("审核中", record.checkInTime))
            processList.add(0, TakeCashProsessAdapter.Process("审核通过", record.checkOutTime))
        } else if (record.transferStatus == 3) {
            processList.add(0, TakeCashProsessAdapter.Process("提现申请已提交，等待审核", record.createTime))
            processList.add(0, TakeCashProsessAdapter.Process("审核中", record.checkInTime))
            processList.add(0, TakeCashProsessAdapter.Process("审核通过", record.checkOutTime))
            processList.add(0, TakeCashProsessAdapter.Process("提现成功，请查收", record.transferTime))
        } else if (record.transferStatus == -2) {    // 转账失败
            processList.add(0, TakeCashProsessAdapter.Process("提现申请已提交，等待审核", record.createTime))
            processList.add(0, TakeCashProsessAdapter.Process("审核中", record.checkInTime))
            processList.add(0, TakeCashProsessAdapter.Process("审核通过", record.checkOutTime))
            // The failure text includes errorMessage only when AppUtils.isEmpty reports that it
            // has content.
            if (    AppUtils.isEmpty(record.errorMessage)) {
                processList.add(0, TakeCashProsessAdapter.Process("提现失败，如有疑问请咨询客服", record.transferTime))
            } else {
                processList.add(0, TakeCashProsessAdapter.Process("提现失败，${record.errorMessage}，如有疑问请咨询客服", record.transferTime))
            }
        } else if (record.transferStatus == -1) {
            processList.add(0, TakeCashProsessAdapter.Process("提现申请已提交，等待审核", record.createTime))
            processList.add(0, TakeCashProsessAdapter.Process("审核中", record.checkInTime))
            if (AppUtils.isEmpty(record.errorMessage)) {
                processList.add(0, TakeCashProsessAdapter.Process("审核失败，如果疑问请咨询客服", record.checkOutTime))
            } else {
                processList.add(0, TakeCashProsessAdapter.Process("审核失败，${record.errorMessage}，如果疑问请咨询客服", record.checkOutTime))
            }
        }
        return processList
    }

    /**
     * Builds the dialog once, and later calls show the same instance. The negative button cancels
     * and the positive one goes on to callCustomService.
     */
    fun askTelephoneService() {
        if (mTelephoneServiceDialog == null) {
            mTelephoneServiceDialog = ContextAlertDialog().apply {
                setDialogContent(getString(R.string.call_service_dialog_tip, getString(R.string.service_number_text)))
                setNegativeButton(getString(R.string.no), DialogInterface.OnClickListener { dialog, which -> dialog.cancel() })
                setPositiveButton(getString(R.string.yes), DialogInterface.OnClickListener { dialog, which -> callCustomService() })
            }
        }
        mTelephoneServiceDialog?.show(this)
    }


    private fun callCustomService() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
            makeAPhoneCall()
        } else {
            // Request code 1 must match the check in onRequestPermissionsResult, which places the
            // call once the permission is granted.
            AppUtils.requestPermissions(this, 1, Manifest.permission.CALL_PHONE)
        }
    }

    private fun makeAPhoneCall() {
        // A false result from callPhone is reported with a short toast.
        val suc = AppUtils.callPhone(this, getString(R.string.service_number))
        if (!suc) {
            ToastUtils.showShortToast(getString(R.string.no_app_to_call))
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only the first result is checked because a single permission is requested; a denial does
        // nothing.
        if (requestCode == 1 && grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            makeAPhoneCall()
        }
    }

    override fun isShowToolBar(): Boolean {
        return true
    }
}
