/*
 * First step of a join application. The user types a name and a phone number and picks one of two
 * cooperation ways from a bottom menu. Each text change on these inputs calls checkInput, which
 * enables the next button only when all three are set. Pressing next builds a JoinApply from the
 * three values and passes it as a Serializable extra to the second-step screen for the chosen way.
 * A toolbar menu item opens JoinRecordActivity with earlier applications.
 */
package com.lanterel.mishufresh.core.joinus.ui.activities

import android.content.Intent
import android.support.v4.content.ContextCompat
import android.text.Editable
import android.text.TextWatcher
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.TextView
import com.lanterel.mishufresh.R
import com.lanterel.mishufresh.app.base.BaseActivity
import com.lanterel.mishufresh.entity.http.JoinApply
import com.lanterel.mishufresh.utils.AppUtils
import com.lanterel.mishufresh.widget.AppToolBar
import com.lanterel.mishufresh.widget.dialog.BottomListMenuDialog
import java.io.Serializable

class JoinUs1Activity : BaseActivity() {

    /**
     * -1 means no way has been picked yet, and checkInput keeps the next button disabled while it
     * holds.
     */
    var mJoinWay: Int = -1

    companion object {
        /**
         * Extra key for passing an apply object between screens; JoinRecordActivity also uses it
         * for the detail screen.
         */
        const val EXTRA_APPLY = "join_apply"
        const val JOIN_WAY_JIAMENG = 1
        const val JOIN_WAY_TEXU = 2
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_joinus1
    }



    override fun isShowToolBar(): Boolean {
        return true
    }

    override fun initView() {

        setActionTitle("我要加盟")
        setActionRightMenu(AppToolBar.ActionMenuItem(1, "申请记录", ContextCompat.getColor(this, R.color.app_content_text_dark_color)), object : AppToolBar.ActionMenuOnClickListener {
            override fun onItemClick(item: AppToolBar.ActionMenuItem) {
                startActivity(Intent(this@JoinUs1Activity, JoinRecordActivity::class.java))
            }
        })

        findViewById<RelativeLayout>(R.id.menu_select_way).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Menu position 0 maps to JOIN_WAY_JIAMENG and 1 to JOIN_WAY_TEXU. The chosen
                // label is copied into tv_join_way, whose text watcher then reruns checkInput.
                val menuList = mutableListOf("加盟合作", "特许经营")
                BottomListMenuDialog.create(menuList, object : BottomListMenuDialog.OnMenuItemClickListener {
                    override fun onMenuClicked(text: String, position: Int) {
                        if (position == 0) {
                            mJoinWay = JOIN_WAY_JIAMENG
                        } else if (position == 1) {
                            mJoinWay = JOIN_WAY_TEXU
                        }
                        val tvWay = findViewById<TextView>(R.id.tv_join_way)
                        tvWay.text = text
                    }
                }).show(supportFragmentManager)
            }
        })

        findViewById<TextView>(R.id.btn_next).setOnClickListener({
            val name: String? = findViewById<EditText>(R.id.et_input_name).text.toString()
            val phone: String? = findViewById<EditText>(R.id.et_phone).text.toString()
            mJoinApply = JoinApply()
            mJoinApply?.addEntity("姓名", name)
            mJoinApply?.addEntity("联系电话", phone)
            // A way other than the two constants gets a fallback label, and neither branch below
            // starts a screen for it.
            mJoinApply?.addEntity("合作方式", if (mJoinWay == JOIN_WAY_TEXU) "特许经营" else if (mJoinWay == JOIN_WAY_JIAMENG) "加盟合作" else "其他方式")



            // Each way has its own second-step activity, and the built apply travels under
            // EXTRA_APPLY.
            if(mJoinWay == JOIN_WAY_JIAMENG) {
                val intent = Intent(this, JoinUs2JiamengActivity::class.java)
                intent.putExtra(EXTRA_APPLY, mJoinApply as Serializable)
                startActivity(intent)
            } else if(mJoinWay == JOIN_WAY_TEXU) {
                val intent = Intent(this, JoinUs2TexuActivity::class.java)
                intent.putExtra(EXTRA_APPLY, mJoinApply as Serializable)
                startActivity(intent)
            }

        })

        addViewInputListener(findViewById<View>(R.id.et_input_name),
                findViewById<View>(R.id.et_phone),
                findViewById<TextView>(R.id.tv_join_way))

        // Starts disabled, so next cannot be pressed before any input has been checked.
        findViewById<TextView>(R.id.btn_next).isEnabled = false
    }

    private val mChekcInputListener = object : View.OnTouchListener {
        override fun onTouch(v: View?, event: MotionEvent?): Boolean {
            // Checks on press, release and cancel. Returning false lets the view handle the touch
            // as usual.
            if(event?.action == MotionEvent.ACTION_DOWN || event?.action == MotionEvent.ACTION_UP || event?.action == MotionEvent.ACTION_CANCEL) {
                checkInput()
            }
            return false
        }
    }

    /**
     * TextViews, EditText included, get the text watcher, and any other view gets the touch
     * listener. Here et_input_name and et_phone are EditTexts, so all three get the watcher.
     */
    private fun addViewInputListener(vararg view: View) {
        view.forEach {
            if(it is TextView) {
                it.addTextChangedListener(mTextWatcher)
            } else {
                it.setOnTouchListener(mChekcInputListener)
            }
        }
    }

    private val mTextWatcher: TextWatcher = object : TextWatcher {
        override fun afterTextChanged(s: Editable?) {
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            checkInput()
        }

    }

    private fun checkInput() {
        val name = findViewById<EditText>(R.id.et_input_name).text.toString()
        val mobile = findViewById<EditText>(R.id.et_phone).text.toString()

        val btnNext = findViewById<TextView>(R.id.btn_next)

        // For example, a 10-character phone keeps the button disabled even when the name and the
        // way are set.
        btnNext.isEnabled = AppUtils.isEmpty(name).not() && AppUtils.isEmpty(mobile).not() && mJoinWay != -1 && mobile.length >= 11
    }

    private var mJoinApply: JoinApply? = null
}
