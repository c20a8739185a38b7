/*
 * Loads the current shop's first-level categories and keeps one of them selected. start clears the
 * selection and sends the request. The response refills the list, gives the adapter to the view,
 * then selects the start category or else the first one. Each new selection notifies the view and
 * moves the adapter's highlight. setStartCategory only matters if it is called before the response
 * arrives.
 */
package com.lanterel.mishufresh.core.category.presenters

import com.lanterel.mishufresh.app.base.mvp.BasePresenter
import com.lanterel.mishufresh.core.category.adapters.FirstCategoryAdapter
import com.lanterel.mishufresh.core.category.interfaces.CategoryContract2
import com.lanterel.mishufresh.entity.Category
import com.lanterel.mishufresh.entity.exceptions.NoNetworkException
import com.lanterel.mishufresh.entity.http.CategoryPageData
import com.lanterel.mishufresh.entity.http.HttpEntity
import com.lanterel.mishufresh.http.api.ShoppingApi
import com.lanterel.mishufresh.http.subscriber.DefaultSubscriber
import com.lanterel.mishufresh.manager.ShoppingManager

class CategoryPresenter(val mView: CategoryContract2.View) : BasePresenter() {


    private val mCategoryList: MutableList<Category> = ArrayList()
    /**
     * The adapter is built once from mCategoryList, so each response refills that same list
     * instead of replacing it.
     */
    private val mCategoryAdapter = FirstCategoryAdapter(mCategoryList)
    // 当前Category
    private var mCurrCategory: Category? = null
    // 起始一级类目ID
    private var mStartCategoryId: Int = 0

    override fun start() {
        // Cleared so that the first selection after a reload reaches the view even when the id is
        // the same as before.
        mCurrCategory = null
        requestGoodsCategory()
    }

    fun setStartCategory(categoryId: Int) {
        mStartCategoryId = categoryId
    }

    fun selectCategory(category: Category) {
        // Only a different id, or having no current category, triggers the callbacks. The Int
        // overload below does the same after a lookup and ignores ids that are not in the list.
        if (mCurrCategory == null || mCurrCategory!!.id != category.id) {
            mCurrCategory = category
            mView.onFirstCategorySelected(category)
            mCategoryAdapter.selectCategory(mCurrCategory?.id?:-1)
        }
    }

    fun selectCategory(categoryId: Int) {
        val category = mCategoryList.findLast { categoryId == it.id }
        if (category != null) {
            if (mCurrCategory == null || mCurrCategory!!.id != categoryId) {
                mCurrCategory = category
                mView.onFirstCategorySelected(category)
                mCategoryAdapter.selectCategory(mCurrCategory?.id?:-1)
            }
        }
    }

    private fun findCategory(cateId: Int): Category? {
        return mCategoryList.findLast { cateId == it.id }
    }

    private fun requestGoodsCategory() {
        mView.showProgress()
        // Without a current shop (none picked yet, e.g. location off) there is nothing to load.
        val currentShop = ShoppingManager.getCurrentShop() ?: return mView.hideProgress()
        ShoppingApi.getGoodsCategory(currentShop.id)
                .subscribe(object : DefaultSubscriber<HttpEntity<*>>() {
                    override fun onNext(httpEntity: HttpEntity<*>) {
                        mView.onNetDisconnect(false)
                        mView.hideProgress()
                        // Any status other than 1 shows the error and leaves the previous list and
                        // selection unchanged.
                        if (httpEntity.statusCode != 1) {
                            mView.showMessage(httpEntity.errorMessage)
                            return
                        }

                        val list = ArrayList<Category>()
                        if ((httpEntity.d as CategoryPageData).data != null) {
                            list.addAll((httpEntity.d as CategoryPageData).data!!)
                        }

                        // Removes every category that has no children. For example, A (2
                        // children), B (null) and C (empty) leave only A.
                        list
                                .filterNot { (it.children?.size ?: 0) > 0 }
                                .forEach { list.remove(it) }
                        mCategoryList.clear()
                        mCategoryList.addAll(list)
                        mView.setFirstCategoryAdapter(mCategoryAdapter)

                        // With the default start id 0 and no category of that id, this falls back
                        // to the first entry. An empty list selects nothing.
                        val category = findCategory(mStartCategoryId) ?: mCategoryList.firstOrNull()
                        if (category != null) selectCategory(category)
                    }

                    override fun onError(t: Throwable) {
                        super.onError(t)
                        mView.hideProgress()
                        // Only this exception marks the view as disconnected. Other errors just
                        // end the progress.
                        if (t is NoNetworkException)
                            mView.onNetDisconnect(true)
                    }
                })


    }


}
