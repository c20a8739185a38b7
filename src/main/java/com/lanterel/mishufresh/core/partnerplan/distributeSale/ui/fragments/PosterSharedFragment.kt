/*
 * Builds a share poster for one Goods item. The poster container is sized to three quarters of the
 * screen width and filled with the goods title, the list image, two renderings of the VIP price
 * and a QR code for the current user's invite page. newInstance must supply the goods before the
 * view is created. After layout, genSharedImage renders the container to a file.
 */
package com.lanterel.mishufresh.core.partnerplan.distributeSale.ui.fragments

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel
import com.lanterel.mishufresh.R
import com.lanterel.mishufresh.app.AppConfig
import com.lanterel.mishufresh.app.base.BaseFragment
import com.lanterel.mishufresh.app.glide.GlideApp
import com.lanterel.mishufresh.entity.Goods
import com.lanterel.mishufresh.manager.UserCenterManager
import com.lanterel.mishufresh.utils.AppUtils
import com.lanterel.mishufresh.utils.QRCodeUtils
import com.lanterel.mishufresh.utils.kotlin.lazyBindView
import com.lanterel.mishufresh.widget.ShapeDrawable
import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.File
import org.reactivestreams.Subscriber
import org.reactivestreams.Subscription

class PosterSharedFragment : BaseFragment() {

    private val mPicetureView: View by lazyBindView(R.id.piceture_view)
    private val mImageView: ImageView by lazyBindView(R.id.iv_goods_image)
    private val mPrice1View: TextView by lazyBindView(R.id.tv_price_1)
    private val mPrice2View: TextView by lazyBindView(R.id.tv_price_2)
    private val mGoodsTitleView: TextView by lazyBindView(R.id.tv_goods_title)
    private val mQrcodeView: ImageView by lazyBindView(R.id.iv_qrcode)
    private val mPriceTag: TextView by lazyBindView(R.id.tv_price_tag)

    /**
     * Set only by newInstance. Because it is lateinit, fillingViews throws
     * UninitializedPropertyAccessException if the fragment was made any other way.
     */
    private lateinit var mGoods: Goods
    private var isDistribure = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_poster_share_goods, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        resetImageSize()

        fillingViews()
    }

    private fun resetImageSize() {
        // Integer math divides before it multiplies. A 1080 px wide screen gives 1080 / 4 = 270,
        // times 3 = 810 px.
        val width = AppUtils.getScreenSize(activity).x / 4 * 3
        var layoutParams = mPicetureView.layoutParams
        layoutParams.width = width
        mPicetureView.layoutParams = layoutParams

        // The image's parent box gets that width and an equal height, making it square, for
        // example 810 x 810.
        layoutParams = (mImageView.parent as ViewGroup).layoutParams
        layoutParams.width = width
        layoutParams.height = layoutParams.width
    }

    private fun fillingViews() {
        mGoodsTitleView.text = mGoods.fullName

        GlideApp.with(context!!).load(mGoods.listImage).into(mImageView)

        // Both price views show the same vipPrice.v2 value formatted by fPriceYN. They differ only
        // in the size passed to makeGoodsPriceSpannableString, 20 versus 18.
        mPrice1View.text = AppUtils.makeGoodsPriceSpannableString(AppUtils.fPriceYN(mGoods.vipPrice.v2), 20)
        mPrice2View.text = AppUtils.makeGoodsPriceSpannableString(AppUtils.fPriceYN(mGoods.vipPrice.v2), 18)

        // The invite address carries the current user id as uid, so the scanned code points to
        // that user's page. Debug builds switch to the test host.
        var shardUrl = "http://m.sharedemo.example/html/newinvite/inviteteam.html?uid=${UserCenterManager.getUserId()}"

        if (AppConfig.isDebug()) {
            shardUrl = "https://test.sharedemo.example/html/newinvite/inviteteam.html?uid=${UserCenterManager.getUserId()}"
        }

        mPriceTag.background =  ShapeDrawable(Color.parseColor("#FCDE30"))
        genQrcode(shardUrl)
    }

    @SuppressLint("CheckResult")
    private fun genQrcode(content: String) {
        // The code is 60 dp square, converted to pixels for the current display density.
        val widthHeight = AppUtils.dp2px(context, 60f)

        // Flowable.just emits the content once. Because observeOn comes before map, the QR bitmap
        // is built on the main thread and delivered there.
        Flowable.just(content)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map {
                    QRCodeUtils.createQRImage(content, widthHeight ,widthHeight, null, ErrorCorrectionLevel.L)
                }.subscribe(object : Subscriber<Bitmap> {
                    override fun onComplete() {

                    }

                    override fun onSubscribe(s: Subscription?) {
                        // Requests the single item that just emits. Without a request, onNext
                        // would not be called.
                        s?.request(1)
                    }

                    override fun onNext(t: Bitmap?) {
                        mQrcodeView.setImageBitmap(t)
                    }

                    override fun onError(t: Throwable?) {

                    }

                })
    }

    /**
     * Renders the container at its current laid-out width and height, so call it only after the
     * view has been measured.
     */
    fun genSharedImage(): File {
        return AppUtils.loadBitmapFromView(mPicetureView, mPicetureView.width, mPicetureView.height)
    }

    companion object {
        @JvmStatic
        fun newInstance(goods: Goods, isDistribure: Boolean): PosterSharedFragment {
            return PosterSharedFragment().also {
                it.mGoods = goods
                it.isDistribure = isDistribure
            }
        }
    }
}
