/*
 * Binds recommended goods into list rows, showing image, title, description, a member or regular
 * price pair, stock state and cart buttons. Click listeners are attached once per view holder in
 * onCreateDefViewHolder. Each bind in convert stores the current Goods in the tag of each button,
 * so a click on a recycled row reports the goods it now shows. Clicks reach the add or reduce
 * callbacks only after setListeners has supplied them.
 */
package com.lanterel.mishufresh.core.shopping.adapters

import android.graphics.Bitmap
import android.support.v4.content.ContextCompat
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.load.resource.bitmap.BitmapTransitionOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.lanterel.mishufresh.R
import com.lanterel.mishufresh.app.glide.GlideApp
import com.lanterel.mishufresh.core.home.adapters.HomeAdapter
import com.lanterel.mishufresh.core.home.interfaces.OnAddGoodsToCarListener
import com.lanterel.mishufresh.core.home.interfaces.OnReduceGoodsToCarListener
import com.lanterel.mishufresh.entity.Goods
import com.lanterel.mishufresh.utils.AppUtils
import com.umeng.analytics.MobclickAgent

class RecommedAdapter(data: MutableList<Goods>?) : BaseQuickAdapter<Goods, BaseViewHolder>(R.layout.item_scar_recommend, data) {

    private var mOnAddGoodsToCarListener: OnAddGoodsToCarListener? = null
    private var mOnReduceGoodsToCarListener: OnReduceGoodsToCarListener? = null

    /**
     * Anchor view for the add callback: the icon inside the clicked view if one is found,
     * otherwise the clicked view itself. The analytics event is logged only when a listener is set
     * and the tag holds a Goods.
     */
    private fun addGoodsToCar(view: View) {
        if (mOnAddGoodsToCarListener != null && view.tag != null && view.tag is Goods) {
            var carView: View? = view.findViewById(R.id.iv_add_car_icon)
            if (carView == null) {
                carView = view
            }
            mOnAddGoodsToCarListener?.onAdded(carView, view.tag as Goods)
            MobclickAgent.onEvent(view.context, "click_add_scar")
        }
    }

    private fun reduceGoodsToCar(view: View) {
        if (mOnReduceGoodsToCarListener != null && view.tag != null && view.tag is Goods) {
            // No fallback here, so the callback may receive a null view when the icon is not
            // inside the clicked view.
            val carView: View? = view.findViewById(R.id.iv_reduce_car_icon)
            mOnReduceGoodsToCarListener?.onReduce(carView, view.tag as Goods)
        }
    }

    /**
     * Either listener may be null. Clicks of that kind are then ignored without error.
     */
    fun setListeners(listener1: OnAddGoodsToCarListener?,listener2:OnReduceGoodsToCarListener?){
        mOnAddGoodsToCarListener=listener1
        mOnReduceGoodsToCarListener=listener2
    }

    override fun onCreateDefViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        val baseViewHolder = super.onCreateDefViewHolder(parent, viewType)
        // Listeners are bound per holder, not per bind. The goods comes from the view tag at click
        // time, so increase and the cart icon both go through the add path.
        baseViewHolder.getView<View>(R.id.btn_increase).setOnClickListener { this@RecommedAdapter.addGoodsToCar(it) }
        baseViewHolder.getView<View>(R.id.btn_reduce).setOnClickListener { this@RecommedAdapter.reduceGoodsToCar(it) }
        baseViewHolder.getView<View>(R.id.btn_scar).setOnClickListener { this@RecommedAdapter.addGoodsToCar(it) }
        return baseViewHolder
    }

    override fun convert(helper: BaseViewHolder?, item: Goods?) {
        // The image is requested before the null check below, with a 300 ms cross-fade.
        GlideApp.with(helper!!.itemView).asBitmap()
                .load(item?.listImage)
                .transition(BitmapTransitionOptions.withCrossFade(300))
                .into(helper.getView<ImageView>(R.id.iv_image))

        helper.setText(R.id.tv_title, item?.fullName)
        helper.setText(R.id.tv_desc, item?.desc)

        // A null item stops binding here, after title and description have been set.
        if (item == null) {
            throw NullPointerException()
        }
        val priceResult = findGoodsPrice(item)

        // price widget load start
        val vipFlagView = helper.getView<View>(R.id.iv_member_flag)
        val priceView = helper.getView<TextView>(R.id.tv_price)
        val oldPriceView = helper.getView<TextView>(R.id.tv_old_price)
        if (priceResult.hasV3) {
            vipFlagView.visibility = View.VISIBLE
            oldPriceView.visibility = View.VISIBLE
            priceView.setTextColor(ContextCompat.getColor(helper.itemView.context, R.color.member_primary_color))
            oldPriceView.setTextColor(ContextCompat.getColor(helper.itemView.context, R.color.colorAccent))
            priceView.text = AppUtils.makeGoodsPriceSpannableString(AppUtils.fPriceYN(priceResult.price))
            oldPriceView.text = AppUtils.fPriceYN(priceResult.oldPrice)
        } else {
            vipFlagView.visibility = View.GONE
            // Equal prices hide the old price with INVISIBLE rather than GONE, so the row layout
            // keeps its space.
            if (priceResult.price == priceResult.oldPrice) {
                oldPriceView.visibility = View.INVISIBLE
            } else {
                oldPriceView.visibility = View.VISIBLE
            }
            priceView.setTextColor(ContextCompat.getColor(helper.itemView.context, R.color.colorAccent))
            oldPriceView.setTextColor(ContextCompat.getColor(helper.itemView.context, R.color.app_others_text_color))
            priceView.text = AppUtils.makeGoodsPriceSpannableString(AppUtils.fPriceYN(priceResult.price))
            oldPriceView.text = AppUtils.fPriceYN(priceResult.oldPrice)
        }
        // price end
        val invoice = item.finalInventory
        val addCarParentView = helper.getView<View>(R.id.parent_add_scar)
        val scarIconView = helper.getView<ImageView>(R.id.btn_scar)
        // Zero or negative stock shows the mask and swaps in the invalid cart icon.
        helper.setVisible(R.id.inventory_mask_view, invoice <= 0)
        if (invoice <= 0) {
            addCarParentView.visibility = View.GONE
            scarIconView.visibility = View.VISIBLE
            scarIconView.setImageResource(R.drawable.ic_list_scar_invalid)
            // The click listener set earlier made the view clickable, so this disables taps. The
            // else branch re-enables them because a recycled row may still be disabled.
            scarIconView.isClickable = false
        } else {
            scarIconView.setImageResource(R.drawable.ic_list_scar)
            scarIconView.isClickable = true
            scarIconView.visibility = View.VISIBLE
            addCarParentView.visibility = View.GONE
        }

        // set goods data
        val increaseButtonView = helper.getView<View>(R.id.btn_increase)
        increaseButtonView.tag = item

        val reduceButtonView = helper.getView<View>(R.id.btn_reduce)
        reduceButtonView.tag = item

        val scarButtonView = helper.getView<View>(R.id.btn_scar)
        scarButtonView.tag = item
    }

    /**
     * find item goods price
     */
    private fun findGoodsPrice(goods: Goods): HomeAdapter.PriceResult {
        val vipPrice = goods.vipPrice

        // A member price is used only when v3 is zero or more. For example, v3=1800 and v2=2000
        // give price 1800 and old price 2000. With v3=-1, price becomes v2 and the old price is
        // goods.price.
        val hasV3 = vipPrice.v3 >= 0
        val price: Int
        val oldPrice: Int
        if (hasV3) {
            price = vipPrice.v3
            oldPrice = vipPrice.v2
        } else {
            price = vipPrice.v2
            oldPrice = goods.price
        }

        return HomeAdapter.PriceResult(price, oldPrice, hasV3)
    }
}
