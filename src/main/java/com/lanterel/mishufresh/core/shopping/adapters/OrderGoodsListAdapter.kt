/*
 * Binds goods rows for order confirmation: image, name, option or description, quantity, price,
 * discount icon and tag, an out-of-stock mask and a collapsible list of weight bundles. Which rows
 * are expanded is kept in mOpenWeightSet, keyed by adapter position. switchWeightOpen toggles a
 * position and rebinds every row. convert reads that set to pick the arrow rotation and to show or
 * hide the bundle list. The bundle button is registered as a child click target, but this class
 * does not toggle rows on a click itself.
 */
package com.lanterel.mishufresh.core.shopping.adapters

import android.support.v4.content.ContextCompat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.lanterel.mishufresh.R
import com.lanterel.mishufresh.app.glide.GlideApp
import com.lanterel.mishufresh.core.home.adapters.HomeAdapter
import com.lanterel.mishufresh.entity.Goods
import com.lanterel.mishufresh.manager.UserCenterManager
import com.lanterel.mishufresh.utils.AppUtils

class OrderGoodsListAdapter(data: MutableList<Goods>?)
    : BaseQuickAdapter<Goods, BaseViewHolder>(R.layout.item_goods_order_comfirm, data) {
    /**
     * Holds adapter positions, not goods identities, so an open state stays with the position if
     * the data changes order.
     */
    private val mOpenWeightSet = mutableSetOf<Int>()

    fun switchWeightOpen(position: Int) {
        if (mOpenWeightSet.contains(position)) {
            mOpenWeightSet.remove(position)
        } else {
            mOpenWeightSet.add(position)
        }
        // A full refresh rebinds every row, so convert sees the new set.
        notifyDataSetChanged()
    }

    /**
     * Forces each inflated row to full width and wrap-content height, whatever the item layout
     * declares.
     */
    override fun onCreateDefViewHolder(parent: ViewGroup?, viewType: Int): BaseViewHolder {
        val holder = super.onCreateDefViewHolder(parent, viewType)
        holder.itemView.layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
        holder.itemView.layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
        return holder
    }

    override fun convert(helper: BaseViewHolder, item: Goods?) {
        GlideApp.with(helper.itemView.context).load(item?.listImage).into(helper.getView<ImageView>(R.id.iv_image))
        helper.setText(R.id.tv_name, item?.fullName)
        if (item?.dealwithOption != null) {
            val dealwithOption = item.dealwithOption
            helper.setText(R.id.tv_desc, dealwithOption?.optionName)
        } else {
            helper.setText(R.id.tv_desc, item?.desc)
        }
        helper.setText(R.id.tv_goods_num, "x${item?.carNumber}")
        // Returns null only when item is null; the price then falls back to 0 below.
        val priceBean = item?.let { findGoodsPrice(it) }
        val priceView = helper.getView<TextView>(R.id.tv_price)
        val memeberLable = helper.getView<View>(R.id.iv_member_flag)
        if (priceBean?.hasV3 == true) {
            memeberLable.visibility = View.VISIBLE
            priceView.setTextColor(ContextCompat.getColor(helper.itemView.context, R.color.member_primary_color))
        } else {
            memeberLable.visibility = View.GONE
            priceView.setTextColor(ContextCompat.getColor(helper.itemView.context, R.color.colorAccent))
        }
        priceView.text = AppUtils.makeGoodsPriceSpannableString(AppUtils.fPriceYN(priceBean?.price ?: 0), 18)
        val discountIcon = helper.getView<ImageView>(R.id.iv_discount)
        if (!AppUtils.isEmpty(item?.discountIcon)) {
            discountIcon.visibility = View.VISIBLE
            GlideApp.with(helper.itemView.context).load(item?.discountIcon).into(discountIcon)
        } else {
            discountIcon.visibility = View.GONE
        }
        val discountTitle = helper.getView<TextView>(R.id.view_discount_tag)
        if (!AppUtils.isEmpty(item?.discountTitle)) {
            discountTitle.visibility = View.VISIBLE
            discountTitle.text = item?.discountTitle
        } else {
            discountTitle.visibility = View.GONE
        }
        val maskGoods = helper.getView<View>(R.id.mask_goods_disable)
        // Runs after the discount icon is bound, so a null or non-positive inventory hides that
        // icon even when discountIcon is set.
        if ((item?.inventory ?: 0) <= 0) {
            maskGoods.visibility = View.VISIBLE
            discountIcon.visibility = View.GONE
        } else {
            maskGoods.visibility = View.GONE
        }
        val goodsWeightView = helper.getView<View>(R.id.parent_all_goods)
        val weightBundleList = item?.weightBundleList
        if (weightBundleList != null && weightBundleList.size > 0) {
            goodsWeightView.visibility = View.VISIBLE
            val rootContainer = helper.getView<RelativeLayout>(R.id.parent_goods_weight)
            val tvTitle = rootContainer.getChildAt(0) as TextView
            val tvRemaind = rootContainer.getChildAt(1) as TextView
            // Builds a summary of all bundle weights, for example 250 and 500 give
            // "商品重量明细（250g、500g）".
            val weightBuilder = StringBuilder("商品重量明细（")
            for (bundle in weightBundleList) {
                weightBuilder.append(bundle.weight).append("g、")
            }
            // Drops the trailing "、" after the last weight; the list is non-empty here, so a
            // separator is always there to remove.
            weightBuilder.deleteCharAt(weightBuilder.lastIndex)
            weightBuilder.append("）")
            tvTitle.text = weightBuilder.toString()
            tvRemaind.visibility = View.GONE
            helper.addOnClickListener(R.id.btn_view_all_goods)
            val viewMoreContainer = helper.getView<ViewGroup>(R.id.btn_view_all_goods)
            val ic = viewMoreContainer.getChildAt(1)
            // An expanded row turns the arrow to 0 degrees and fills the list; a collapsed row
            // turns it to 180 degrees and only hides the container.
            if (mOpenWeightSet.contains(helper.adapterPosition)) {
                ic.rotation = 0f
                addGoodWeightList(helper, item!!)
            } else {
                ic.rotation = 180f
                val weightContainer = helper.getView<ViewGroup>(R.id.goods_weight_containter)
                weightContainer.visibility = View.GONE
            }
        } else {
            goodsWeightView.visibility = View.GONE
        }
    }

    /**
     * Fills goods_weight_containter with one child per bundle, reusing children left by earlier
     * binds of this recycled row.
     */
    private fun addGoodWeightList(helper: BaseViewHolder, goods: Goods) {
        val weightContainer = helper.getView<ViewGroup>(R.id.goods_weight_containter)
        weightContainer.visibility = View.VISIBLE
        val weightBundleList = goods.weightBundleList
        if (weightBundleList != null && weightBundleList.size > 0) {
            val defauleMargin = AppUtils.dp2px(helper.itemView.context, 10f)
            val parentContainer = helper.getView<LinearLayout>(R.id.goods_weight_containter)
            for ((index, goodBundle) in weightBundleList.withIndex()) {
                // Takes the existing child at this index, or inflates a new one and appends it, so
                // rebinding does not stack duplicate views.
                val weightItemView = parentContainer.getChildAt(index) ?: LayoutInflater
                        .from(helper.itemView.context)
                        .inflate(R.layout.item_goods_weight, parentContainer, false)
                        .also { parentContainer.addView(it, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT) }
                val layoutParams = weightItemView.layoutParams
                (layoutParams as ViewGroup.MarginLayoutParams).topMargin = if (index > 0) defauleMargin else 0
                weightItemView.findViewById<TextView>(R.id.tv_title).text = "商品重量 ${goodBundle.weight}g   x${goodBundle.num}"
                weightItemView.findViewById<TextView>(R.id.tv_price).text = AppUtils.fPriceYN(goodBundle.price)
            }
            // Removes children left over from a bind that had more bundles; for example, 3
            // children with 2 bundles removes 1 view starting at index 2.
            if (parentContainer.childCount > weightBundleList.size) {
                parentContainer.removeViews(weightBundleList.size, parentContainer.childCount - weightBundleList.size)
            }
        } else {
            val weightContainer = helper.getView<ViewGroup>(R.id.goods_weight_containter)
            weightContainer.visibility = View.GONE
        }
    }

    /**
     * Picks the displayed price and the marketPrice slot; hasV3 drives the member badge and the
     * price color in convert.
     */
    private fun findGoodsPrice(goods: Goods): HomeAdapter.PriceResult {
        val price: Int
        val marketPrice: Int
        val hasV3: Boolean
        val vipPrice = goods.vipPrice
        // Uses vipPrice.v3 only when it is non-negative and UserCenterManager.isVipPlus() holds,
        // with v2 in the marketPrice slot; otherwise it uses v2 with goods.price. For example, v3
        // = -1 always takes the second branch.
        if (vipPrice.v3 >= 0 && UserCenterManager.isVipPlus()) {
            price = vipPrice.v3
            hasV3 = true
            marketPrice = vipPrice.v2
        } else {
            hasV3 = false
            price = vipPrice.v2
            marketPrice = goods.price
        }
        return HomeAdapter.PriceResult(price, marketPrice, hasV3)
    }
}
