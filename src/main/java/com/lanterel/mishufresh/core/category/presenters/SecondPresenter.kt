/*
 * Backs a second-level category screen, loading a top category's goods for the current shop and
 * turning them into a sectioned list of category headers and goods for the view. setFirstCategory
 * must be called before start, which either requests goods for the category's child ids or reuses
 * a cached result. A successful response is reordered in several passes (by category order,
 * in-stock before out-of-stock, then recommended copies first), flattened into adapter items and
 * cached per top category id. The presenter also tracks a current second-level category and
 * forwards cart add and remove requests to ShoppingManager.
 */
package com.lanterel.mishufresh.core.category.presenters

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.lanterel.mishufresh.app.base.mvp.BasePresenter
import com.lanterel.mishufresh.core.category.adapters.GoodsAdapter
import com.lanterel.mishufresh.core.category.interfaces.CategoryContract2
import com.lanterel.mishufresh.entity.Category
import com.lanterel.mishufresh.entity.Goods
import com.lanterel.mishufresh.entity.http.GoodsList
import com.lanterel.mishufresh.entity.http.HttpEntity
import com.lanterel.mishufresh.http.api.ServerLogApi
import com.lanterel.mishufresh.http.api.ShoppingApi
import com.lanterel.mishufresh.http.subscriber.DefaultSubscriber
import com.lanterel.mishufresh.manager.ShoppingManager
import com.lanterel.mishufresh.utils.AppUtils

class SecondPresenter(val mView: CategoryContract2.SecondView) : BasePresenter() {

  private lateinit var mFirstCategory: Category
  private val mCategoryList = mutableListOf<Category>()
  private val mGoodsList = mutableListOf<MultiItemEntity>()
  /**
   * The adapter is built once around mGoodsList, so later updates clear and refill this same list
   * instance instead of replacing it.
   */
  private val mGoodsAdapter = GoodsAdapter(mGoodsList)
  private var mCurrCategory:Category?=null
  /**
   * Keyed by top category id and holding the final category and goods lists, so revisiting a
   * category skips the network request.
   */
  private val mGoodsCacheMap = mutableMapOf<Int, Pair<List<Category>, List<Goods>>>()

  companion object {
    // Marks cloned recommended goods and the header category prepended for them.
    const val SHOP_RECOMMEND_CATEGORY_ID = -1
    // Goods are moved under this id when they are out of stock or their category is not one of the
    // requested ids.
    const val NO_INVENTORY_CATEGORY_ID = -10000
  }

  override fun start() {
    if (mGoodsCacheMap[mFirstCategory.id] == null) {
      var categoryIds: String?
      val categoryList = mutableListOf<Category>().apply { addAll(mFirstCategory.children ?: mutableListOf()) }
      categoryIds = if (categoryList.size > 0) {
        val builder = StringBuilder()
        for (c in categoryList) {
          builder.append(c.id).append(",")
        }
        builder.deleteCharAt(builder.length - 1)
        builder.toString()
      } else {
        mFirstCategory.id.toString()
      }
      requestCategoryGoods(categoryIds, false)
    } else {
      fillingCategoryGoods(mGoodsCacheMap[mFirstCategory.id]?.first, mGoodsCacheMap[mFirstCategory.id]?.second)
    }
  }

  fun getGoodsList(): List<MultiItemEntity> {
    return mGoodsList
  }

  fun setFirstCategory(firstCate: Category) {
    mFirstCategory = firstCate
  }

  fun getCurrentCategoryIndex(): Int {
    // Gives -1 when no current category is set or it is not in the list.
    return mCategoryList.indexOf(mCurrCategory)
  }

  fun setCurrentCategory(category: Category){
      mCurrCategory = category
  }

  fun setCurrentCategory(categoryId: Int) {
    // When several categories share the id, the last one wins; with no match the current category
    // is left unchanged.
    mCategoryList.forEach {
      if (it.id == categoryId) {
        mCurrCategory = it
      }
    }
  }

  fun getCurrentCategory(): Category? {
    return mCurrCategory
  }

  fun getCategoryList(): List<Category> {
    return mCategoryList
  }


  private fun requestCategoryGoods(categoryId: String, isRefresh: Boolean) {
    if (!isRefresh) {
      mView.showProgress()
    }
    // Requires a current shop; the !! throws when there is none.
    ShoppingApi.getCategoryGoods(ShoppingManager.getCurrentShop()!!.id, categoryId)
        .subscribe(object : DefaultSubscriber<HttpEntity<*>>() {

          override fun onError(t: Throwable) {
            super.onError(t)
            if (isRefresh) {
              mView.refreshGoodsComplete()
            } else {
              mView.hideProgress()
            }
          }

          override fun onNext(httpEntity: HttpEntity<*>) {
            // Refresh and first load end different indicators, so isRefresh picks which one to
            // close in both the success and error paths.
            if (isRefresh) {
              mView.refreshGoodsComplete()
            } else {
              mView.hideProgress()
            }
            if (httpEntity.statusCode != 1) {
              mView.showMessage(httpEntity.errorMessage)
              return
            }
            val goodsList = mutableListOf<Goods>()
            if ((httpEntity.d as GoodsList).data != null) {
              goodsList.addAll((httpEntity.d as GoodsList).data)
            }
            val categoryList = mutableListOf<Category>()
            categoryList.addAll(mFirstCategory.children ?: mutableListOf())

            // The passes run in this order so that goods with no inventory are already moved to
            // NO_INVENTORY_CATEGORY_ID before recommendations are chosen, and none of them match a
            // child category.
            resortGoodsByCategory(categoryId, goodsList)
            resortNoInventoryGoods(goodsList)
            if (findRecommendAndResort(categoryList, goodsList)) {
              val shopRecommendCategory = Category()
              shopRecommendCategory.name = "\u70ed\u9500\u63a8\u8350"
              shopRecommendCategory.id = SHOP_RECOMMEND_CATEGORY_ID
              categoryList.add(0, shopRecommendCategory)
            }
            fillingCategoryGoods(categoryList, goodsList)
            // The cached lists are the same instances just shown, not copies.
            mGoodsCacheMap.put(mFirstCategory.id, Pair(categoryList, goodsList))
          }

        })
  }

  private fun fillingCategoryGoods(categoryList: List<Category>?, goodsList: List<Goods>?) {
    if (categoryList == null || goodsList == null) {
      return
    }
    mView.setBanner(mFirstCategory.banner)
    val wrapList = mutableListOf<MultiItemEntity>()
    // Insert a category header wherever the category of consecutive goods changes
    for (i in goodsList.indices) {
      val goods = goodsList[i]
      // A header is added only when the category id changes from the previous goods item, so each
      // run of same-category goods gets a single header.
      if (i == 0 || goods.categoryId != goodsList[i-1].categoryId) {
        // Ids not in categoryList, such as NO_INVENTORY_CATEGORY_ID, get no header, and their
        // goods follow directly after the previous section.
        findTargetCategory(categoryList, goods.categoryId)?.let {
          wrapList.add(GoodsAdapter.CategoryEntity(it))
        }
      }
      wrapList.add(GoodsAdapter.GoodsEntity(goods))
    }
    mCategoryList.clear()
    mCategoryList.addAll(categoryList)

    mView.setSecondCategory(mCategoryList)
    mGoodsList.clear()
    mGoodsList.addAll(wrapList)
    mView.setGoodsAdapter(mGoodsAdapter)
    // After each fill, the first category in the list becomes the current one.
    mCurrCategory = mCategoryList[0]
  }

  private fun findTargetCategory(categoryList: List<Category>?, id: Int): Category? {
    if(categoryList?.isNotEmpty() != true){
      return null
    }
    for (i in categoryList.indices) {
      if (categoryList[i].id == id) {
        return categoryList[i]
      }
    }
    return null
  }


  private fun resortNoInventoryGoods(goodsList: MutableList<Goods>) {
    val haveInventoryList = mutableListOf<Goods>()
    val noInventoryList = mutableListOf<Goods>()
    goodsList.forEach {
      // A stable partition: in-stock goods keep their relative order and come first, and the rest
      // follow in their original order under NO_INVENTORY_CATEGORY_ID.
      if (it.getFinalInventory() > 0) {
        haveInventoryList.add(it)
      } else {
        it.categoryId = NO_INVENTORY_CATEGORY_ID
        noInventoryList.add(it)
      }
    }
    goodsList.clear()
    goodsList.addAll(haveInventoryList)
    goodsList.addAll(noInventoryList)
  }

  /**
   * Goods in a listed category with inventory and shopRecommend of at least 1 are cloned, so the
   * original stays in its own section while the copy goes under SHOP_RECOMMEND_CATEGORY_ID; the
   * copies are prepended and true is returned if any were made.
   */
  private fun findRecommendAndResort(categoryList: MutableList<Category>?, goodsList: MutableList<Goods>): Boolean {
    val iterator = goodsList.iterator()
    val recommendList = mutableListOf<Goods>()
    while (iterator.hasNext()) {
      val goods = iterator.next()
      var isExist = false
      (categoryList ?: mutableListOf()).forEach {
        if (goods.categoryId == it.id) {
          isExist = true
        }
      }
      if (isExist && goods.inventory > 0) {
        if (goods.shopRecommend >= 1) {
          val recommendGoods = goods.clone()
          recommendGoods.categoryId = SHOP_RECOMMEND_CATEGORY_ID
          recommendList.add(recommendGoods)
        }
      }
    }
    goodsList.addAll(0, recommendList)
    return recommendList.size > 0
  }

  // Orders goods by the given category ids; goods of other categories go last as no-inventory goods
  private fun resortGoodsByCategory(categoryIds: String?, goodsList: MutableList<Goods>) {
    if (AppUtils.isEmpty(categoryIds) || goodsList.size <= 0) {
      return
    }
    // For ids "3,5" and goods in categories [5, 3, 7], the result is [3, 5, 7], with the
    // category-7 goods moved to NO_INVENTORY_CATEGORY_ID; within each id, the response order is
    // kept.
    val ids = categoryIds!!.split(",")
    val newGoodsList = mutableListOf<Goods>()
    ids.forEach {
      val iterator = goodsList.iterator()
      while (iterator.hasNext()) {
        val goods = iterator.next()
        if (goods.categoryId.toString() == it) {
          newGoodsList.add(goods)
          // Removing matched goods leaves only goods in unrequested categories for the tail step
          // below.
          iterator.remove()
        }
      }
    }
    if (goodsList.size > 0) {
      goodsList.forEach {
        it.categoryId = NO_INVENTORY_CATEGORY_ID
        newGoodsList.add(it)
      }
    }
    goodsList.clear()
    goodsList.addAll(newGoodsList)
  }


  fun addToShoppingCar(goods: Goods, num: Int) {
    // With no current shop, the call returns without logging or showing progress.
    if (ShoppingManager.getCurrentShop() == null) {
      return
    }
    // The add is logged to the server before the cart request is made.
    ServerLogApi.addGoodsToScar(ServerLogApi.LogFrom.CATEGORY, goods.id)
    mView.showProgress()
    ShoppingManager.addGoodsToSCar(goods, num, "", ShoppingManager.getCurrentShop()!!.id, ServerLogApi.LogFrom.CATEGORY, object : ShoppingManager.Callback {
      override fun onSucceed() {
        mView.hideProgress()
        mView.addGoodsToCarSucceed()
      }

      override fun onFail(errorCode: Int, reason: String) {
        mView.hideProgress()
        mView.showMessage(reason)
      }
    })
  }

  fun reduceToShoppingCar(goods: Goods) {
    mView.showProgress()
    // Unlike the add path, there is no shop check here, so the !! throws when no shop is selected.
    ShoppingManager.removeGoodsToSCar(goods, ShoppingManager.getCurrentShop()!!.id
        ,object : ShoppingManager.Callback {
        override fun onSucceed() {
          mView.hideProgress()
        }

        override fun onFail(errorCode: Int, reason: String) {
          mView.showMessage(reason)
          mView.hideProgress()
        }
      })
  }

}
