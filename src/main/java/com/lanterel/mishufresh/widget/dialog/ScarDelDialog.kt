/*
 * Shows a small alert whose entire root view acts as the confirm button: any tap on it is passed
 * to the click listener handed to create().
 */
package com.lanterel.mishufresh.widget.dialog

import android.view.View

import com.lanterel.mishufresh.R
import com.lanterel.mishufresh.widget.dialog.base.BaseAlertDialog

class ScarDelDialog : BaseAlertDialog() {

    private var mDelListener: View.OnClickListener? = null

    /**
     * The tag is the class's simple name, so every instance of this dialog shares one tag.
     */
    override fun getFragmentTag(): String {
        return ScarDelDialog::class.java.simpleName
    }

    override fun bindView(v: View?) {
        v?.setOnClickListener { if (mDelListener != null) mDelListener!!.onClick(it) }
    }

    override fun getLayoutRes(): Int {
        return R.layout.dialog_scar_del
    }

    companion object {
        fun create(listener: View.OnClickListener): ScarDelDialog {
            val fragment = ScarDelDialog()
            fragment.mDelListener = listener
            return fragment
        }
    }
}
