/*
 * Runs the second step of a franchise application: it collects area, current address, floor area,
 * daily turnover, purchasing channel, two radio-group answers and one to nine shop photos. Every
 * input change calls checkInput, which enables the next button only when all of these are filled.
 * Pressing next appends the answers to the JoinApply passed in by the intent and uploads the
 * photos. When the upload succeeds, the returned URLs are added and the application is submitted.
 * A successful submit opens JoinRecordActivity and finishes this screen, and it asks
 * MishuApplication to finish JoinUs1Activity.
 */
package com.lanterel.mishufresh.core.joinus.ui.activities

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.TextView

import com.bigkoo.pickerview.OptionsPickerView
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.lanterel.mishufresh.R
import com.lanterel.mishufresh.app.MishuApplication
import com.lanterel.mishufresh.app.base.BaseActivity
import com.lanterel.mishufresh.app.base.mvp.BaseView
import com.lanterel.mishufresh.app.glide.GlideApp
import com.lanterel.mishufresh.entity.Area
import com.lanterel.mishufresh.entity.http.HttpEntity
import com.lanterel.mishufresh.entity.http.JoinApply
import com.lanterel.mishufresh.http.api.JoinusApi
import com.lanterel.mishufresh.http.subscriber.DefaultSubscriber
import com.lanterel.mishufresh.utils.AppUtils
import com.lanterel.mishufresh.widget.FileUploadTask
import com.lanterel.mishufresh.widget.ImageUploadTask
import com.lanterel.mishufresh.widget.PublishGridLayout
import com.lanterel.mishufresh.widget.dialog.SelectImageDialog

class JoinUs2TexuActivity : BaseActivity(), BaseView {

    /**
     * Local paths of the chosen photos in selection order, kept in step with the image items in
     * the grid by addSelectedImage and each item's delete handler.
     */
    internal val mShopImagePathList = ArrayList<String>()
    /**
     * Stays null if the intent lacks the extra; the addEntity calls are then skipped and
     * requestAddJoinusApply returns without sending anything.
     */
    private var mJoinApply: JoinApply? = null
    /**
     * Built on the first area tap and reused on later taps.
     */
    private var mAreaPickerView: OptionsPickerView<String>? = null
    private var mArea: Area? = null
    /**
     * Lazy so the same add-button view can be removed from the grid at nine photos and re-added
     * after a deletion.
     */
    private val mBtnSelectImage by lazy { findViewById<ImageView>(R.id.btn_select_image) }

    override fun initView() {
        setActionTitle("特许经营")
        val btn_next = findViewById<TextView>(R.id.btn_next)
        // Stays disabled until checkInput finds every input filled.
        btn_next.isEnabled = false
        findViewById<PublishGridLayout>(R.id.select_image_containter).setColumnNum(3)

        val inputViews = arrayOf<View>(
                findViewById<TextView>(R.id.tv_area),
                findViewById<EditText>(R.id.et_address),
                findViewById<EditText>(R.id.et_acreage),
                findViewById<EditText>(R.id.et_turnover),
                findViewById<EditText>(R.id.et_channel),
                findViewById<RadioGroup>(R.id.radio_group_change),
                findViewById<RadioGroup>(R.id.radio_group_license)
        )

        // RadioGroups get the check listener and the TextView and EditTexts get the text watcher,
        // so any edit reruns checkInput.
        addViewInputListener(*inputViews)

        // The dialog's limit is the number of free slots, e.g. with 4 photos already chosen it
        // allows 9 - 4 = 5 more.
        findViewById<ImageView>(R.id.btn_select_image).setOnClickListener {
            SelectImageDialog.create(object : SelectImageDialog.Callback{
                override fun onCall(list: List<String>?) {
                    this@JoinUs2TexuActivity.addSelectedImage(list)
                    // Photo count is part of the enable rule, so the button state is rechecked
                    // after adding.
                    checkInput()
                }
            }).setMaxSelectNum(9 - mShopImagePathList.size).show(supportFragmentManager)
        }

        findViewById<RelativeLayout>(R.id.menu_select_area).setOnClickListener {
            showSelectCityAndDistrict()
        }

        findViewById<TextView>(R.id.btn_next).setOnClickListener {
            // Joined with a single space, while the label shown in tv_area uses two.
            val area = "${mArea?.city} ${mArea?.district}"
            val address = findViewById<EditText>(R.id.et_address).text.toString()
            val acreage = findViewById<EditText>(R.id.et_acreage).text.toString()
            val turnover = findViewById<EditText>(R.id.et_turnover).text.toString()
            val channel = findViewById<EditText>(R.id.et_channel).text.toString()
            // checkedRadioButtonId is -1 when nothing is checked; checkInput keeps the button
            // disabled in that case, so a checked button exists here.
            val change = (findViewById<RadioButton>(findViewById<RadioGroup>(R.id.radio_group_change).checkedRadioButtonId)).text.toString()
            val license = (findViewById<RadioButton>(findViewById<RadioGroup>(R.id.radio_group_license).checkedRadioButtonId)).text.toString()
            mJoinApply?.addEntity("申请区域", area)
            mJoinApply?.addEntity("现营地址", address)
            // The unit is appended to the raw input, e.g. "120" is stored with the square-metre
            // suffix.
            mJoinApply?.addEntity("现营面积", "${acreage}平方米")
            mJoinApply?.addEntity("日营业额", "${turnover}元")
            mJoinApply?.addEntity("采购渠道", channel)
            mJoinApply?.addEntity("现营水电可否改造", change)
            mJoinApply?.addEntity("现营证照是否齐全", license)
            // The submit happens only inside the upload's success callback, so the progress bar
            // shown next stays up until the upload fails or the request returns.
            uploadImages(mShopImagePathList)
            showProgress()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The cast is to a nullable type, so a missing extra gives null instead of a cast
        // exception.
        mJoinApply = intent.getSerializableExtra("join_apply") as JoinApply?
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_joinus2_texu
    }

    override fun isShowToolBar(): Boolean {
        return true
    }

    private fun addViewInputListener(vararg view: View){
        for (v in view){
            // RadioGroup is tested first; EditText extends TextView, so the second branch covers
            // both the area label and the text fields.
            if(v is RadioGroup){
                v.setOnCheckedChangeListener(mCheckChangedListener)
            } else if(v is TextView){
                v.addTextChangedListener(mTextWatcher)
            }
        }
    }

    private val mCheckChangedListener = RadioGroup.OnCheckedChangeListener { _, _ -> checkInput() }

    @Suppress("ReplaceMapGet")
    private fun showSelectCityAndDistrict(){
        if(mAreaPickerView == null) {
            val builder = OptionsPickerView.Builder(this, mOnOptionsSelectListener)
                    .setDividerColor(Color.WHITE)
                    .setLineSpacingMultiplier(2f)
                    .setTitleText(getString(R.string.choose_area))
                    .setCancelColor(ContextCompat.getColor(this, R.color.app_title_text_color))
                    .setSubmitText(getString(R.string.complete))
                    .setSubmitColor(ContextCompat.getColor(this, R.color.colorAccent))
            mAreaPickerView = OptionsPickerView(builder)
        }

        // The lists are set again on every show, so the picker uses the current contents of
        // JoinUs2JiamengActivity's static lists; passing null for the third level gives two
        // columns.
        mAreaPickerView?.setPicker(JoinUs2JiamengActivity.mCityList, JoinUs2JiamengActivity.mDistrictList, null)
        mAreaPickerView?.show()
    }

    private val mOnOptionsSelectListener = OptionsPickerView.OnOptionsSelectListener { options1, option2, _, v ->
        mArea = Area()
        // options1 indexes the city list, and option2 indexes that city's district list, e.g.
        // options1 = 2, option2 = 0 picks the first district of the third city.
        mArea?.city = JoinUs2JiamengActivity.mCityList[options1]
        mArea?.district = JoinUs2JiamengActivity.mDistrictList[options1][option2]
        // Setting this text fires mTextWatcher, which reruns checkInput.
        findViewById<TextView>(R.id.tv_area).text = "${mArea?.city}  ${mArea?.district}"
    }

    private fun uploadImages(imageList: List<String>){
        ImageUploadTask(imageList, "joinus/", true)
                .start(object : FileUploadTask.UploadListener{
                    override fun onSucceed(urls: List<String>?) {
                        // All uploaded URLs go in as a single entity under one label.
                        mJoinApply?.addEntity(JoinApply.Entity("店内图片上传", urls))
                        requestAddJoinusApply(mJoinApply)
                    }

                    override fun onFailed(errorMessage: String?) {
                        // On failure nothing is submitted; the form stays filled, so the user can
                        // press next again.
                        hideProgress()
                        showMessage(errorMessage)
                    }
                })
    }

    fun addSelectedImage(filePaths: List<String>?){
        // A null list from the dialog is ignored.
        filePaths?.let {
            mShopImagePathList.addAll(filePaths)
            for (imagePath in it){
                val childView = makeImageItem(imagePath)
                // Inserting at index 0 keeps the add button, which stays last, at the end of the
                // grid.
                findViewById<PublishGridLayout>(R.id.select_image_containter).addView(childView, 0)
                // Nine images plus the add button: hide the add button
                if(findViewById<PublishGridLayout>(R.id.select_image_containter).childCount > 9){
                    findViewById<PublishGridLayout>(R.id.select_image_containter).removeView(mBtnSelectImage)
                }
            }
        }
    }

    private fun makeImageItem(path: String): View {
        val item = layoutInflater.inflate(R.layout.view_publish_landlord_select_image_item, null)
        val imageView = item.findViewById<ImageView>(R.id.iv_image)
        val btnDelete = item.findViewById<ImageView>(R.id.btn_delete)
        // Both Glide caches are skipped, so each local file is decoded from disk every time.
        GlideApp.with(this).load(path).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).into(imageView)
        btnDelete.setOnClickListener {
            // Removes only the first matching entry, so if the same path was chosen twice, one
            // copy stays in the list.
            mShopImagePathList.removeAt(mShopImagePathList.indexOf(path))
            findViewById<PublishGridLayout>(R.id.select_image_containter).removeView(item)
            // A null parent means the button was removed at nine photos; it is appended back at
            // the end once the count drops below nine.
            if(mBtnSelectImage.parent == null && mShopImagePathList.size < 9){
                findViewById<PublishGridLayout>(R.id.select_image_containter).addView(mBtnSelectImage)
            }
            checkInput()
        }
        item.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        return item
    }

    private val mTextWatcher = object : TextWatcher {
        override fun afterTextChanged(s: Editable?) {

        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

        }

        // Only this callback acts; the other two are required by the interface.
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            checkInput()
        }
    }

    internal fun checkInput(){
        val area = findViewById<TextView>(R.id.tv_area).text.toString()
        val address = findViewById<EditText>(R.id.et_address).text.toString()
        val acreage = findViewById<EditText>(R.id.et_acreage).text.toString()
        val turnover = findViewById<EditText>(R.id.et_turnover).text.toString()
        val channel = findViewById<EditText>(R.id.et_channel).text.toString()
        val change = findViewById<RadioGroup>(R.id.radio_group_change).checkedRadioButtonId
        val license = findViewById<RadioGroup>(R.id.radio_group_license).checkedRadioButtonId

        // Enabled only if all five texts are non-empty, both groups have a checked button (not -1)
        // and at least one photo is chosen.
        findViewById<TextView>(R.id.btn_next).isEnabled = (!AppUtils.isEmpty(area))
                    && (!AppUtils.isEmpty(address))
                    && (!AppUtils.isEmpty(acreage))
                    && (!AppUtils.isEmpty(turnover))
                    && (!AppUtils.isEmpty(channel))
                    && (change != -1) && (license != -1)
                    && mShopImagePathList.size > 0

    }

    private fun requestAddJoinusApply(apply: JoinApply?){
        if(apply == null) return
        val observable = JoinusApi.addJoinusApply(apply)
        observable.subscribe(object : DefaultSubscriber<HttpEntity<*>>(){
            override fun onNext(result: HttpEntity<*>?) {
                hideProgress()
                // A missing result or status code counts as 0, i.e. failure; only codes of 1 or
                // more are treated as success.
                if ((result?.statusCode ?: 0) < 1){
                    showMessage(result?.errorMessage)
                } else {
                    showMessage("提交成功")
                    // Opens the record screen before finishing this one and the first step, so the
                    // user lands on their applications.
                    startActivity(Intent(this@JoinUs2TexuActivity, JoinRecordActivity::class.java))
                    MishuApplication.finishActivity(JoinUs1Activity::class.java.name)
                    finish()
                }
            }

            override fun onError(e: Throwable?) {
                // The base subscriber handles the error first; the progress bar is then hidden so
                // the user can retry.
                super.onError(e)
                hideProgress()
            }
        })
    }

    /**
     * Maps the BaseView progress calls onto BaseActivity's loading bar; the empty-view calls below
     * do nothing on this screen.
     */
    override fun showProgress() {
        showLoadingProgressBar()
    }

    override fun hideProgress() {
        hideLoadingProgressBar()
    }

    override fun showEmptyView() {

    }

    override fun hideEmptyView() {

    }
}
