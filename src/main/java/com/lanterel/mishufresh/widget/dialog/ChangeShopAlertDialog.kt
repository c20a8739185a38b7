/*
 * Shows a top-anchored alert that offers a change of shop and closes itself after a delay. create
 * stores the message, the target shop and the listener. onCreateView wraps the inflated layout in
 * a 70dp-high frame the width of the screen and pins the window to the top. A tap on the content
 * calls the listener with yes set to true and the shop, then dismisses. Each show records the
 * change time and schedules dismissal after 5000 ms.
 */
package com.lanterel.mishufresh.widget.dialog

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView

import com.lanterel.mishufresh.R
import com.lanterel.mishufresh.app.AppConfig
import com.lanterel.mishufresh.entity.Shop
import com.lanterel.mishufresh.utils.AppUtils
import com.lanterel.mishufresh.widget.dialog.base.BaseAlertDialog

import android.support.v4.app.DialogFragment
import android.support.v4.app.FragmentManager

class ChangeShopAlertDialog : BaseAlertDialog() {

    private var mContent: String? = null
    private var mShop: Shop? = null
    private var mOnChangeShopListener: OnChangeShopListener? = null

    interface OnChangeShopListener {
        fun onChange(context: Context?, yes: Boolean,shop: Shop?)
    }

    override fun getFragmentTag(): String {
        return ChangeShopAlertDialog::class.java.simpleName
    }

    override fun getLayoutRes(): Int {
        return R.layout.dialog_change_shop_alert2
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setStyle has to run before the dialog is created, which happens after onCreate.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.ChangeShopDialogTheme)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val screenSize = AppUtils.getScreenSize(activity!!)
        val root = FrameLayout(context!!)
        val barrierView = FrameLayout(this.context!!)
        // The outer frame is the screen width by 70dp, and the inflated content is placed inside
        // it at the top.
        root.addView(barrierView, screenSize.x, AppUtils.dp2px(this.context, 70f))

        val view = inflater.inflate(getLayoutRes(), container, false)
        // Being clickable, the content view takes the touches that land on it.
        view.isClickable = true
        val lp = FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT)
        lp.gravity = Gravity.TOP

        barrierView.addView(view, lp)
        bindView(view)

        // Gravity TOP places the dialog window at the top of the screen.
        dialog!!.window!!.attributes.gravity = Gravity.TOP

        dialog!!.setCanceledOnTouchOutside(true)
        dialog!!.setCancelable(true)
        return root
    }

    override fun bindView(v: View) {
        v.findViewById<TextView>(R.id.tv_content).text = mContent
        v.findViewById<View>(R.id.content_view).setOnClickListener {
            // With no listener set, a tap neither reports nor dismisses.
            if (mOnChangeShopListener != null) {
                mOnChangeShopListener?.onChange(context, true,mShop)
                dismiss()
            }
        }
    }

    override fun show(manager: FragmentManager?) {
        super.show(manager)
        // Both show overloads record the change-shop time and schedule dismissal, which may come
        // after the activity saved its state. Handler() binds to the calling thread's Looper, so
        // show must run on a Looper thread.
        AppConfig.saveLastChangeShopTime()
        // Dismissal comes 5000 ms after show, whether or not the user has tapped.
        Handler().postDelayed({ this.dismissAllowingStateLoss() }, 5000)
    }

    override fun show(manager: FragmentManager?, tag: String?) {
        super.show(manager, tag)
        AppConfig.saveLastChangeShopTime()
        Handler().postDelayed({ this.dismissAllowingStateLoss() }, 5000)
    }

    companion object {
        @JvmStatic
        fun create(content: String, tarShop: Shop, listener: OnChangeShopListener): ChangeShopAlertDialog {
            return ChangeShopAlertDialog().apply {
                mContent = content
                mShop = tarShop
                mOnChangeShopListener = listener
            }
        }
    }
}
