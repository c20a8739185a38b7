/*
 * Builds a goods card for distribution sharing and turns part of it into a bitmap. newInstance
 * hands over the goods. onViewCreated then sizes the card to three quarters of the screen width
 * with a square image area, and fills in the title, image, VIP price and tag. genSharedImage is
 * called later to render the picture view into a bitmap.
 */
package com.lanterel.mishufresh.core.partnerplan.distributeSale.ui.fragments

import android.graphics.Bitmap
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.lanterel.mishufresh.R
import com.lanterel.mishufresh.app.base.BaseFragment
import com.lanterel.mishufresh.app.glide.GlideApp
import com.lanterel.mishufresh.entity.Goods
import com.lanterel.mishufresh.utils.AppUtils
import com.lanterel.mishufresh.utils.kotlin.lazyBindView
import com.lanterel.mishufresh.widget.ShapeDrawable

/**
 * 生成分销的商品图片Fragment
 * 宽度是屏宽度 * 3/4  截图高度是宽 * 0.8
 *
 */
class AppSharedFragment : BaseFragment() {

    companion object {
        @JvmStatic
        fun newInstance(goods: Goods): AppSharedFragment {
            return AppSharedFragment().apply {
                // The goods are kept only in this field, not in arguments, so the fragment must
                // come from newInstance before its view is created, or fillingViews reads an
                // uninitialized lateinit.
                mGoods = goods
            }
        }
    }

    private lateinit var mGoods: Goods

    private val mRootView: View by lazyBindView(this, R.id.root_view)
    private val mGoodsTitleView: TextView by lazyBindView(this, R.id.tv_goods_title)
    private val mGoodsImageView: ImageView by lazyBindView(this, R.id.iv_goods_image)
    private val mPriceView: TextView by lazyBindView(this, R.id.tv_price)
    private val mPriceTag: TextView by lazyBindView(this, R.id.tv_price_tag)

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_app_share_goods, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        resetImageSize()
        fillingViews()
    }

    // 重设宽高
    private fun resetImageSize() {
        // Integer division comes first: a 1080 px wide screen gives 1080 / 4 * 3 = 810, and so
        // does a 1081 px one.
        val imageWidth = AppUtils.getScreenSize(activity).x / 4 * 3
        mRootView.apply {
            val layoutParams = layoutParams
            layoutParams.width = imageWidth
            setLayoutParams(layoutParams)
        }
        val layoutParams = (mGoodsImageView.parent as ViewGroup).layoutParams
        // The image's parent, not the image itself, is resized to a square whose side is the card
        // width minus 30 dp.
        layoutParams.width = imageWidth - AppUtils.dp2px(context, 30f)
        layoutParams.height = layoutParams.width
        (mGoodsImageView.parent as ViewGroup).layoutParams = layoutParams
    }

    // 添加数据
    private fun fillingViews() {
        mGoodsTitleView.setText(mGoods.getFullName())
        // context!! throws if the fragment is detached, so this must only run while attached, as
        // it does from onViewCreated.
        GlideApp.with(context!!)
            .load(mGoods.getListImage())
            .into(mGoodsImageView)

        mGoods.getVipPrice().let { price ->
            mPriceView.text = AppUtils.makeGoodsPriceSpannableString(
                AppUtils.fPriceYN(price.v2),
                20
            )
        }

        mPriceTag.background = ShapeDrawable(Color.parseColor("#FCDE30"))
    }

    // 生成要分享到朋友圈的截图
    fun genSharedImage(): Bitmap {
        val pictureView = view?.findViewById<View>(R.id.piceture_view)
        // Reads the picture view's current width, or 0 when there is no view yet. The second size
        // is 0.8 of it, so 720 gives 576, and both are passed in that order.
        val height = pictureView?.width ?: 0
        val width = (height * 0.8f).toInt()
        return AppUtils.loadBitmapFromViewToBitmap(pictureView, height, width)
    }

}
