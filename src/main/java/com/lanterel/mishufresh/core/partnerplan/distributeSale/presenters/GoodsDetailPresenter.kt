/*
 * Loads one product's details for the partner-sale detail screen and fills
 * GoodsDetailContract.View. setGoods must supply a Goods before start(), since its id and
 * optionSelect form the request. On success the stored Goods is replaced by the server's fuller
 * object. A browse-task report is sent fire-and-forget, and then initView pushes images, text,
 * price, income, extras and the web page URL to the view.
 */
package com.lanterel.mishufresh.core.partnerplan.distributeSale.presenters

import com.lanterel.mishufresh.app.AppConfig
import com.lanterel.mishufresh.app.base.mvp.BasePresenter
import com.lanterel.mishufresh.core.partnerplan.distributeSale.interfaces.GoodsDetailContract
import com.lanterel.mishufresh.core.shopping.adapters.GoodsImagePagerAdapter
import com.lanterel.mishufresh.entity.Goods
import com.lanterel.mishufresh.entity.Image
import com.lanterel.mishufresh.entity.http.HttpEntity
import com.lanterel.mishufresh.http.api.ShoppingApi
import com.lanterel.mishufresh.http.subscriber.DonothingSubscriber
import com.lanterel.mishufresh.http.subscriber.ProgressSubscriber

class GoodsDetailPresenter(val mView: GoodsDetailContract.View) : BasePresenter() {

    private var mGoods: Goods? = null

    fun getGoods(): Goods? {
        return mGoods
    }

    fun setGoods(goods: Goods?) {
        mGoods = goods
    }

    /**
     * 启动
     */
    override fun start() {
        requestGoodsDetail()
    }

    /**
     * 获取商品详情
     */
    private fun requestGoodsDetail() {
        // With no goods set, id 0 and a null option are sent.
        ShoppingApi.getGoodsDetail(mGoods?.id ?: 0, mGoods?.optionSelect)
                .subscribe(object : ProgressSubscriber<HttpEntity<*>>(mView) {
                    override fun onNext(httpEntity: HttpEntity<*>) {
                        if (httpEntity.statusCode != 1) {
                            mView.showMessage(httpEntity.errorMessage)
                            return
                        }
                        mGoods = httpEntity.d as Goods
                        // The browse task uses the sn of the freshly loaded goods and sends an
                        // empty string when sn is null; its result is discarded by
                        // DonothingSubscriber.
                        requestViewGoods(mGoods?.sn ?: "")
                        initView()
                    }
                })
    }

    /**
     * 提交商品浏览任务
     */
    private fun requestViewGoods(goodsSN: String) {
        ShoppingApi.viewGoodsTask(goodsSN)
                .subscribe(DonothingSubscriber<HttpEntity<*>>())
    }

    /**
     * 设置视图
     */
    private fun initView() {
        //  viewpager上的轮播图片
        val rotationImage = mutableListOf<Image>()
        if (mGoods?.detailImage != null) rotationImage.addAll(mGoods?.detailImage ?: mutableListOf())

        // An empty or missing image list clears the pager adapter rather than showing an empty
        // pager.
        if (rotationImage.size > 0) {
            mView.setGoodsImageAdapter(GoodsImagePagerAdapter(rotationImage))
        } else{
            mView.setGoodsImageAdapter(null)
        }

        // 商品名
        mView.setGoodsName(mGoods?.fullName ?: "")
        // 描述
        mView.setDesc(mGoods?.desc ?: "")
        // 价格
        val price = mGoods?.vipPrice?.v2 ?: 0
        mView.setPrice(price)
        // 收益
        mView.setImcome(mGoods?.mlmRate ?: 0f, ((mGoods?.mlmRate ?: 0f) / 100 * price).toInt())
        // 销量
        mView.setSellCount(0)

        // detailInfo
        val details = mGoods?.extra
        if (details != null) {
            details.forEachIndexed { index, detail ->
                if (detail.size >= 2) {
                    mView.addGoodsExtra(index, detail[0] + "：" + detail[1])
                }
            }
        }
        // 商品详情的网页地址
        mView.loadGoodsWebPage(AppConfig.getGoodsDetailUrl(mGoods?.articleId ?: 0))
    }
}
