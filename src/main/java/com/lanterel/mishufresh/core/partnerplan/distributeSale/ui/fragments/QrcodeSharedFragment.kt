/*
 * Shows a large QR code for the current user's invite page inside a container three quarters of
 * the screen wide, with a logo drawable embedded in the code. onViewCreated sizes the container
 * and the QR view first. It then picks the debug or release invite address and generates the
 * bitmap. genSharedImage later renders the container to a file for sharing.
 */
package com.lanterel.mishufresh.core.partnerplan.distributeSale.ui.fragments

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.lanterel.mishufresh.R
import com.lanterel.mishufresh.app.AppConfig
import com.lanterel.mishufresh.app.base.BaseFragment
import com.lanterel.mishufresh.entity.Goods
import com.lanterel.mishufresh.manager.UserCenterManager
import com.lanterel.mishufresh.utils.AppUtils
import com.lanterel.mishufresh.utils.QRCodeUtils
import com.lanterel.mishufresh.utils.kotlin.lazyBindView
import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.File
import org.reactivestreams.Subscriber
import org.reactivestreams.Subscription

class QrcodeSharedFragment : BaseFragment() {

    private val mPicetureView: View by lazyBindView(R.id.piceture_view)

    private val mQrcodeView: ImageView by lazyBindView(R.id.iv_qrcode_image)

    private var mGoods: Goods? = null
    private var isDistribure = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_qrcode_shared, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        resetImageSize()

        var shareUrl = "http://m.sharedemo.example/html/newinvite/inviteteam.html?uid=${UserCenterManager.getUserId()}"
        if (AppConfig.isDebug()) {
            shareUrl = "https://test.sharedemo.example/html/newinvite/inviteteam.html?uid=${UserCenterManager.getUserId()}"
        }
        genQrcode(shareUrl)
    }

    private fun resetImageSize() {
        val width = AppUtils.getScreenSize(activity).x / 4 * 3
        var layoutParams = mPicetureView.layoutParams
        layoutParams.width = width
        mPicetureView.layoutParams = layoutParams

        // The QR view itself becomes a square as wide as the container. Its params are set back on
        // the view so the new size takes effect.
        layoutParams = mQrcodeView.layoutParams
        layoutParams.width = width
        layoutParams.height = layoutParams.width
        mQrcodeView.layoutParams = layoutParams
    }

    @SuppressLint("CheckResult")
    private fun genQrcode(content: String) {
        // The bitmap side is computed the same way as the view side, for example 810 px on a 1080
        // px wide screen, so the generated code matches the square view.
        val size = AppUtils.getScreenSize(activity).x / 4 * 3

        Flowable.just(content)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map {
                    // Because of the observeOn above, this runs on the main thread. The cast
                    // requires ic_wbg_logo to resolve to a BitmapDrawable, whose bitmap
                    // createQRImage embeds as the logo. context!! requires the fragment to be
                    // attached.
                    val logo = ContextCompat.getDrawable(context!!, R.drawable.ic_wbg_logo) as BitmapDrawable
                    QRCodeUtils.createQRImage(content, size, size, logo.bitmap)
                }.subscribe(object : Subscriber<Bitmap> {
                    override fun onComplete() {

                    }

                    // Asks for the one bitmap that Flowable.just emits. Without this request,
                    // onNext would not be called.
                    override fun onSubscribe(s: Subscription?) {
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
     * Captures the container at its laid-out size into a file. It is meaningful only after layout
     * has set the view's width and height.
     */
    fun genSharedImage(): File {
        return AppUtils.loadBitmapFromView(mPicetureView, mPicetureView.width, mPicetureView.height)
    }

    companion object {
        @JvmStatic
        fun newInstance(goods: Goods, isDistribure: Boolean): QrcodeSharedFragment {
            return QrcodeSharedFragment().also {
                it.mGoods = goods
                it.isDistribure = isDistribure
            }
        }
    }
}
