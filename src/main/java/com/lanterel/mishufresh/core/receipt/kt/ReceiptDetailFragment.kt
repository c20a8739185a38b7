/*
 * Shows the details of one receipt. onCreate reads the receipt id from the fragment arguments and
 * gives it, with this fragment as the view, to the presenter. onViewCreated binds every view
 * field, hides both panels and only then starts the presenter. setDataOntoView fills the fields
 * and reveals the panels, so it relies on onViewCreated having bound the lateinit fields first.
 */
package com.lanterel.mishufresh.core.receipt.kt

import android.os.Bundle
import android.support.annotation.IdRes
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import com.lanterel.mishufresh.R
import com.lanterel.mishufresh.app.base.BaseFragment
import com.lanterel.mishufresh.core.receipt.contacts.ReceiptDetailContact
import com.lanterel.mishufresh.core.receipt.ktentity.ReceiptDetail
import com.lanterel.mishufresh.core.receipt.presenters.ReceiptDetailPresenter
import com.lanterel.mishufresh.utils.AppUtils

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.regex.Pattern

/**
 * Acts as the view side of ReceiptDetailContact. The progress and empty-view callbacks are empty,
 * so nothing on screen changes when they are called.
 */
class ReceiptDetailFragment : BaseFragment(), ReceiptDetailContact.View {

    //Views
    private lateinit var textTitleType: TextView
    private lateinit var textTitle: TextView
    private lateinit var bottleTextTaxNo: LinearLayout
    private lateinit var textTaxNo: TextView
    private lateinit var textReceiptContent: TextView
    private lateinit var textReceiptPrice: TextView
    private lateinit var textNote: TextView
    private lateinit var textReceiverName: TextView
    private lateinit var textPhoneNumber: TextView
    private lateinit var textAddress: TextView
    private lateinit var textDeliveryFee: TextView
    private lateinit var textSubmitTime: TextView
    private lateinit var panelInvoiceInfo: LinearLayout
    private lateinit var panelInvoiceReceiver: LinearLayout

    /**
     * Created along with the fragment. It receives the detail id and this view in onCreate, before
     * start is called in onViewCreated.
     */
    private var presener: ReceiptDetailContact.Presenter = ReceiptDetailPresenter()

    override fun showProgress() {

    }

    override fun hideProgress() {

    }

    override fun showEmptyView() {

    }

    override fun hideEmptyView() {

    }

    /**
     * A null detail returns at once, so both panels stay hidden as onViewCreated left them.
     */
    override fun setDataOntoView(detail: ReceiptDetail?) {
        if (detail == null) {
            return
        }

        // 显示明细
        panelInvoiceReceiver.visibility = View.VISIBLE
        panelInvoiceInfo.visibility = View.VISIBLE

        // A value of 1 shows the tax number row and 2 hides it. Any other value also hides the row
        // and leaves textTitleType's text unchanged.
        when (detail.titleTypeInt) {
            1 -> {
                textTitleType.setText(R.string.enterprise)
                bottleTextTaxNo.visibility = View.VISIBLE
            }
            2 -> {
                textTitleType.setText(R.string.personal)
                bottleTextTaxNo.visibility = View.GONE
            }
            else -> bottleTextTaxNo.visibility = View.GONE
        }

        textTitle.text = detail.title
        textTaxNo.text = detail.taxNo
        textReceiptContent.text = detail.content

        val priceFmt = AppUtils.fPriceNY(detail.amount)
        val priceSpanString = SpannableString(priceFmt)
        // Finds the first run of digits with an optional one or two decimal places. For a string
        // such as "12.50元", only "12.50" is colored; later numbers are left plain.
        val matcher = Pattern.compile("\\d+(\\.\\d{1,2})?").matcher(priceFmt)
        if (matcher.find()) {
            // The color is the raw ARGB int -47600, applied only to the matched range.
            priceSpanString.setSpan(ForegroundColorSpan(-47600), matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        textReceiptPrice.text = priceSpanString
        // An empty note shows "无" instead of blank text.
        textNote.text = if (AppUtils.isEmpty(detail.note)) "无" else detail.note

        textReceiverName.text = detail.receiverName
        textPhoneNumber.text = detail.receiverPhone
        textAddress.text = this.getFullAddress(detail)

        textDeliveryFee.text = AppUtils.fPriceNY(detail.deliveryFee)

        val format = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINESE)
        // submitTime is treated as seconds and multiplied by 1000 to give the milliseconds that
        // Date expects, so 2 becomes 2000 ms.
        textSubmitTime.text = format.format(Date(detail.submitTime * 1000))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Throws if the fragment was created without arguments. A missing id key yields -1, which
        // is still passed to the presenter.
        val extra = arguments!!
        val id = extra.getLong(EXTRA_RECEIPT_HISTORY_ID, -1)
        presener.setDetailId(id)
        presener.setView(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_receipt_detail, container, false)
    }

    /**
     * Returns null before the fragment's view exists or when the id is not in the layout.
     */
    private fun <T : View> findViewById(@IdRes id: Int): T? {
        return view?.findViewById(id)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Each !! throws if the inflated layout lacks that id. All of these fields must be set
        // before setDataOntoView runs.
        this.textTitleType = findViewById<TextView>(R.id.text_title_type)!!
        this.textTitle = findViewById<TextView>(R.id.text_title)!!
        this.bottleTextTaxNo = findViewById<LinearLayout>(R.id.bottle_text_tax_no)!!
        this.textTaxNo = findViewById<TextView>(R.id.text_tax_no)!!
        this.textReceiptContent = findViewById<TextView>(R.id.text_receipt_content)!!
        this.textReceiptPrice = findViewById<TextView>(R.id.text_receipt_price)!!
        this.textNote = findViewById<TextView>(R.id.text_note)!!
        this.textReceiverName = findViewById<TextView>(R.id.text_receiver_name)!!
        this.textPhoneNumber = findViewById<TextView>(R.id.text_phone_number)!!
        this.textAddress = findViewById<TextView>(R.id.text_address)!!
        this.textDeliveryFee = findViewById<TextView>(R.id.text_delivery_fee)!!
        this.textSubmitTime = findViewById<TextView>(R.id.text_submit_time)!!
        this.panelInvoiceInfo = findViewById<LinearLayout>(R.id.panel_invoice_info)!!
        this.panelInvoiceReceiver = findViewById<LinearLayout>(R.id.panel_invoice_receiver)!!

        // 先都隐藏
        panelInvoiceInfo.visibility = View.GONE
        panelInvoiceReceiver.visibility = View.GONE

        // Called last, after every field is bound.
        presener.start()
    }

    private fun getFullAddress(receiptDetail: ReceiptDetail): String {
        // Joins province, city, district and the rest of the address with no separators.
        return receiptDetail.receiverAddressProvince + receiptDetail.receiverAddressCity +
                receiptDetail.receiverAddressDistrict + receiptDetail.receiverAddressTail
    }

    companion object {
        /**
         * The key under which callers must put a Long receipt id for onCreate to read.
         */
        val EXTRA_RECEIPT_HISTORY_ID = "extra_receipt_history_id"
    }
}
