/*
 * Collects a franchise application's area, address, investment amount, floor area and two radio
 * choices, then submits them. onCreate reads the JoinApply passed in the intent, and initView
 * starts the next button disabled and wires the listeners. Each text edit or radio check runs
 * checkInput, which re-enables the button only when every field is filled. Picking an area stores
 * it in mArea and writes tv_area, and that text change triggers the same check. The click handler
 * appends six labelled entries to the JoinApply and submits it; on success it opens the record
 * screen and closes this screen and JoinUs1Activity.
 */
package com.lanterel.mishufresh.core.joinus.ui.activities

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.TextView
import com.bigkoo.pickerview.OptionsPickerView
import com.lanterel.mishufresh.R
import com.lanterel.mishufresh.app.MishuApplication
import com.lanterel.mishufresh.app.base.BaseActivity
import com.lanterel.mishufresh.app.base.mvp.BaseView
import com.lanterel.mishufresh.entity.Area
import com.lanterel.mishufresh.entity.http.HttpEntity
import com.lanterel.mishufresh.entity.http.JoinApply
import com.lanterel.mishufresh.http.api.JoinusApi
import com.lanterel.mishufresh.http.subscriber.ProgressSubscriber
import com.lanterel.mishufresh.utils.AppUtils

class JoinUs2JiamengActivity : BaseActivity(), BaseView {

    /**
     * Parallel lists for the picker: mDistrictList[i] holds the districts of mCityList[i], so with
     * one city only index 0 exists.
     */
    companion object {
        val mCityList: MutableList<String> = mutableListOf("上海市")
        val mDistrictList: MutableList<MutableList<String>> = mutableListOf(
                mutableListOf(
                        "黄浦区",
                        "徐汇区",
                        "长宁区",
                        "静安区",
                        "普陀区",
                        "虹口区",
                        "杨浦区",
                        "闵行区",
                        "宝山区",
                        "嘉定区",
                        "浦东新区",
                        "松江区",
                        "金山区",
                        "青浦区",
                        "奉贤区",
                        "崇明区"
                ))
    }

    private var mArea: Area? = null
    private var mAreaPickerView: OptionsPickerView<String>? = null

    private var mJoinApply: JoinApply? = null

    /**
     * Builds a fresh Area from the picked indices, e.g. options1 = 0 and options2 = 10 gives the
     * first city and the eleventh district. Writing tv_area fires mTextWatcher, so the button
     * state is rechecked without an explicit call.
     */
    private val mOnOptionsSelectListener = object : OptionsPickerView.OnOptionsSelectListener {
        override fun onOptionsSelect(options1: Int, options2: Int, options3: Int, v: View?) {
            mArea = Area()
            mArea?.city = mCityList[options1]
            mArea?.district = mDistrictList[options1][options2]

            findViewById<TextView>(R.id.tv_area).text = ("${mArea?.city}  ${mArea?.district}")
        }
    }
    private val mCheckChangedListener = object : RadioGroup.OnCheckedChangeListener {
        override fun onCheckedChanged(group: RadioGroup?, checkedId: Int) {
            checkInput()
        }
    }

    /**
     * Only onTextChanged acts, so every keystroke in a watched field re-runs checkInput.
     */
    private val mTextWatcher = object : TextWatcher {
        override fun afterTextChanged(s: Editable?) {
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            checkInput()
        }

    }

    override fun getLayoutId(): Int {
        return R.layout.activity_joinus2_jiameng
    }

    override fun isShowToolBar(): Boolean {
        return true
    }

    override fun showEmptyView() {

    }

    override fun hideEmptyView() {
    }

    override fun showProgress() {
        showLoadingProgressBar()
    }

    override fun hideProgress() {
        hideLoadingProgressBar()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The nullable cast yields null when the extra is absent, and then submission silently
        // does nothing.
        mJoinApply = intent.getSerializableExtra("join_apply") as JoinApply?
    }

    override fun initView() {
        setActionTitle("加盟合作")

        findViewById<TextView>(R.id.btn_next).apply {
            // The button stays disabled until checkInput sees all six inputs filled.
            isEnabled = false
        }

        //输入框绑定依赖
        addViewInputListener(
                findViewById<TextView>(R.id.tv_area),
                findViewById<EditText>(R.id.et_address),
                findViewById<EditText>(R.id.et_money),
                findViewById<EditText>(R.id.et_acreage),
                findViewById<RadioGroup>(R.id.radio_group_experience),
                findViewById<RadioGroup>(R.id.radio_group_shop)
                )

        findViewById<RelativeLayout>(R.id.menu_select_area).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                showSelectCityAndDistrict()
            }
        })

        findViewById<TextView>(R.id.btn_next).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val area = "${mArea?.city} ${mArea?.district}"
                val shopAddress = findViewById<EditText>(R.id.et_address).text.toString()
                val money = findViewById<EditText>(R.id.et_money).text.toString()
                val acreage = findViewById<EditText>(R.id.et_acreage).text.toString()
                // Both radio groups must have a checked id before the button is enabled, so these
                // lookups find the checked buttons and read their labels.
                val shop = findViewById<RadioButton>(findViewById<RadioGroup>(R.id.radio_group_shop).checkedRadioButtonId).text.toString()
                val experience = findViewById<RadioButton>(findViewById<RadioGroup>(R.id.radio_group_experience).checkedRadioButtonId).text.toString()


                // Entries are added in this order, and with no JoinApply every call is skipped.
                mJoinApply?.addEntity("申请区域", area)
                mJoinApply?.addEntity("期望地址", shopAddress)
                // Units are appended as text, so a typed "500" is stored with the currency suffix
                // after it.
                mJoinApply?.addEntity("预计投资金额", "${money}元")
                mJoinApply?.addEntity("期望经营面积", "${acreage}平方米")
                mJoinApply?.addEntity("意向门店", shop)
                mJoinApply?.addEntity("生鲜经营经验", experience)

                requestAddJoinusApply(mJoinApply)
            }
        })
    }

    /**
     * EditText is a subclass of TextView, so the edit fields and the area label all take the text
     * watcher, while radio groups take the check listener.
     */
    private fun addViewInputListener(vararg view: View) {
        view.forEach {
            if (it is RadioGroup) {
                it.setOnCheckedChangeListener(mCheckChangedListener)
            } else if (it is TextView) {
                it.addTextChangedListener(mTextWatcher)
            }
        }
    }

    private fun showSelectCityAndDistrict() {
        // The picker is built once and cached, so later taps reuse the same dialog and its
        // listener.
        if (mAreaPickerView == null) {
            val builder = OptionsPickerView.Builder(this, mOnOptionsSelectListener)
                    .setDividerColor(Color.WHITE)
                    .setLineSpacingMultiplier(2f)
                    .setTitleText(getString(R.string.choose_area))
                    .setCancelColor(ContextCompat.getColor(this, R.color.app_title_text_color))
                    .setSubmitText(getString(R.string.complete))
                    .setSubmitColor(ContextCompat.getColor(this, R.color.colorAccent))
            mAreaPickerView = OptionsPickerView<String>(builder)
        }
        // Passing null as the third list gives a two-level city and district picker. The lists are
        // set again before every show.
        mAreaPickerView?.setPicker(mCityList, mDistrictList, null)
        mAreaPickerView?.show()
    }

    private fun checkInput() {
        //申请区域
        val area = findViewById<TextView>(R.id.tv_area).text.toString()
        //期望店铺所在地址
        val shopAddress = findViewById<EditText>(R.id.et_address).text.toString()
        //预计投资金额
        val money = findViewById<EditText>(R.id.et_money).text.toString()
        //期望经营面积
        val acreage = findViewById<EditText>(R.id.et_acreage).text.toString()
        //意向门店
        val shop = findViewById<RadioGroup>(R.id.radio_group_shop).checkedRadioButtonId
        //生鲜经营经验
        val experience = findViewById<RadioGroup>(R.id.radio_group_experience).checkedRadioButtonId

        // A checkedRadioButtonId of -1 means nothing in that group is checked. The button is
        // enabled only when all four strings pass AppUtils.isEmpty as non-empty and both groups
        // have a selection.
        findViewById<TextView>(R.id.btn_next).isEnabled = !AppUtils.isEmpty(area)
                && !AppUtils.isEmpty(shopAddress)
                && !AppUtils.isEmpty(money)
                && !AppUtils.isEmpty(acreage)
                && (shop != -1)
                && (experience != -1)
    }

    private fun requestAddJoinusApply(joinApply: JoinApply?) {
        // A null application sends no request.
        if (joinApply == null) return
        JoinusApi.addJoinusApply(joinApply).subscribe(object : ProgressSubscriber<HttpEntity<*>>(this) {
            override fun onNext(t: HttpEntity<*>?) {
                // A missing response or missing statusCode counts as 0 and takes the error branch.
                // Only statusCode 1 or higher counts as success.
                if ((t?.statusCode ?: 0) >= 1) {
                    showMessage("提交成功")
                    startActivity(Intent(this@JoinUs2JiamengActivity, JoinRecordActivity::class.java))

                    // Closes the earlier step by class name, then finishes this screen so that
                    // Back from the record screen does not return to the form.
                    MishuApplication.finishActivity(JoinUs1Activity::class.java.name)
                    finish()
                } else {
                    showMessage(t?.errorMessage)
                }
            }
        })
    }

}
