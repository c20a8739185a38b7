/*
 * Shows one first-level category's goods as a vertical list that mixes category header rows (item
 * type 1) and goods rows (item type 2), with a strip of second-level category tabs, an optional
 * banner and a collapsible grid of the same categories. The presenter is created in onViewCreated
 * and calls back into the view methods (setGoodsAdapter, setSecondCategory, setBanner,
 * addGoodsToCarSucceed) to fill the screen. Picking a tab or grid cell scrolls the list to that
 * category. Scrolling the list selects the tab of the first visible row. Both directions share the
 * presenter's current category, and listeners are detached while the other direction changes it so
 * the two do not trigger each other. Cart updates arrive over EventBus between onViewCreated and
 * onDestroyView and redraw the list.
 */
package com.lanterel.mishufresh.core.category

import android.content.Intent
import android.graphics.Point
import android.graphics.Typeface
import android.net.Uri
import android.os.Bundle
import android.support.design.widget.TabLayout
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import android.widget.GridLayout
import android.widget.ImageView
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.lanterel.mishufresh.R
import com.lanterel.mishufresh.app.base.BaseActivity
import com.lanterel.mishufresh.app.base.BaseFragment
import com.lanterel.mishufresh.app.glide.GlideApp
import com.lanterel.mishufresh.core.MainActivity
import com.lanterel.mishufresh.core.category.adapters.GoodsAdapter
import com.lanterel.mishufresh.core.category.interfaces.CategoryContract2
import com.lanterel.mishufresh.core.category.presenters.SecondPresenter
import com.lanterel.mishufresh.core.home.interfaces.OnAddGoodsToCarListener
import com.lanterel.mishufresh.core.home.interfaces.OnReduceGoodsToCarListener
import com.lanterel.mishufresh.core.shopping.GoodsDetailActivity
import com.lanterel.mishufresh.entity.BannerItem
import com.lanterel.mishufresh.entity.Category
import com.lanterel.mishufresh.entity.Goods
import com.lanterel.mishufresh.entity.Option
import com.lanterel.mishufresh.entity.event.SCarGoodsUpdateEventMessage
import com.lanterel.mishufresh.http.api.ServerLogApi
import com.lanterel.mishufresh.manager.AppInvokeHandler
import com.lanterel.mishufresh.manager.UserCenterManager
import com.lanterel.mishufresh.utils.AppUtils
import com.lanterel.mishufresh.utils.L
import com.lanterel.mishufresh.utils.kotlin.lazyBindView
import com.lanterel.mishufresh.widget.dialog.SelectStandardDialog
import com.yqritc.recyclerviewflexibledivider.FlexibleDividerDecoration
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration

import java.io.Serializable

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 二级分类界面
 */
class SecondCategoryFragment : BaseFragment(), CategoryContract2.SecondView {

    /**
     * Read from the arguments that newInstance sets, so a recreated fragment still has it.
     */
    private val mFirstCategory: Category by lazy { arguments!!.getSerializable(ARG_FIRST_CATEGORY) as Category }

    private val mRecyclerView: RecyclerView by lazyBindView(R.id.recycler)
    private val mCategoryTabView: TabLayout by lazyBindView(R.id.tab_layout)
    private val mBannerView: ImageView by lazyBindView(R.id.iv_banner)
    private val mOpenBtn: View by lazyBindView(R.id.btn_open)
    private val mGridCategoryContainter: FrameLayout by lazyBindView(R.id.grid_category_containter)

    /**
     * Set to false while a deferred scroll waits for the next layout pass, so repeated requests in
     * that window do not stack extra layout listeners.
     */
    private var isScrollTargetFinish = true//是否滚动到定位分类商品完成
    /**
     * Row view last tapped to add goods, used as the start point of the fly-to-cart animation once
     * the presenter reports success.
     */
    private var mAddView: View? = null
    private var mDataFooterView: View? = null

    /**
     * Assigned in onViewCreated; every callback and listener below assumes it is already set.
     */
    private lateinit var mPresenter: SecondPresenter

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_second_category, container, false)
    }

    /**
     * Order matters: the tab bar starts hidden until setSecondCategory reports categories, the
     * presenter gets its category before start, and EventBus registration here is undone in
     * onDestroyView.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        mRecyclerView.layoutManager = LinearLayoutManager(context)

        val dividerItemDecoration = HorizontalDividerItemDecoration.Builder(context)
                .size(1)
                .color(ContextCompat.getColor(context!!, R.color.divider_color))
                .margin(AppUtils.dp2px(context, 15f))
                .showLastDivider()
                .visibilityProvider(object : FlexibleDividerDecoration.VisibilityProvider {

                    // Hides the divider for the last two adapter positions: with an item count of
                    // 10, i is 8, so positions 8 and 9 get none. The footer added in
                    // setGoodsAdapter is counted as one of them.
                    override fun shouldHideDivider(
                            position: Int,
                            parent: RecyclerView
                    ): Boolean {
                        //最后一条item不显示分割线
                        val i = (parent.adapter?.itemCount ?: 0) - 2
                        if (position >= i) {
                            return true
                        }
                        return false
                    }
                })
                .build()

        mRecyclerView.addItemDecoration(dividerItemDecoration)
        (mCategoryTabView.parent as View).visibility = View.GONE
        mOpenBtn.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // The container's height is the open/closed state: hideGridCategory sets it to 0
                // and openGridCategory to MATCH_PARENT, so a zero height means closed.
                if (mGridCategoryContainter.height <= 0) {
                    //展开
                    openGridCategory(view)
                } else {
                    //收起
                    hideGridCategory(view)
                }
            }
        })

        // The presenter receives this fragment as its view; setFirstCategory must come before
        // start so the load uses the right category.
        mPresenter = SecondPresenter(this)
        mPresenter.setFirstCategory(mFirstCategory)
        mPresenter.start()
        EventBus.getDefault().register(this)
    }

    override fun onDestroyView() {
        EventBus.getDefault().unregister(this)
        super.onDestroyView()
    }

    private fun initDataFooterView() {
        // Inflated without a parent, so each call creates a new detached view.
        mDataFooterView = layoutInflater.inflate(R.layout.view_home_footer, null)
    }

    /**
     * 重新填充数据
     * @param firstCate
     */
    fun updateCategoryData(firstCate: Category) {
        //重置
        hideGridCategory(mOpenBtn)
        // Reuses the existing presenter: the grid is collapsed first, then start reloads tabs,
        // banner and goods for the new first category.
        mPresenter.setFirstCategory(firstCate)
        mPresenter.start()
    }

    override fun setGoodsAdapter(adapter: GoodsAdapter) {
        // A footer is added only when the adapter has none, so handing the same adapter over again
        // does not stack footers.
        if (adapter.footerLayoutCount <= 0) {
            initDataFooterView()
            (mDataFooterView?.parent as? ViewGroup)?.removeView(mDataFooterView)
            adapter.addFooterView(mDataFooterView!!)
        }
        mRecyclerView.adapter = adapter
        adapter.setAttachInfo(this)
        adapter.setOnItemClickListener(object : BaseQuickAdapter.OnItemClickListener {
            override fun onItemClick(
                    mAdapter: BaseQuickAdapter<*, *>,
                    view: View?, i: Int
            ) {

                // Only goods rows (type 2) open the detail screen; taps on category headers are
                // ignored.
                val item = adapter.getItem(i)
                if (item != null && item.itemType == 2) {
                    gotoGoodsDetail((item as GoodsAdapter.GoodsEntity).mGoods)
                }
            }
        })

        adapter.setListeners(object : OnAddGoodsToCarListener {
            override fun onAdded(
                    view: View,
                    goods: Goods
            ) {
                // Both cart actions stop here when the user is not logged in; the fragment and
                // REQ_C_LOGIN are passed to the login check.
                if (!UserCenterManager.isLogin(this@SecondCategoryFragment, REQ_C_LOGIN)) return
                mAddView = view
                // Goods with more than one option go through the option dialog. The chosen option
                // id is appended to the clone's optionSelect with a comma, so "12" and option 5
                // give "12,5". The dialog position goes in the slot where the single-option path
                // passes 1.
                if (goods.allDealwithOptions != null
                        && goods.allDealwithOptions.size > 1) {
                    SelectStandardDialog.create(goods, object : SelectStandardDialog.OnSelectedGoodsListener {
                        override fun onSelected(
                                option: Option,
                                position: Int
                        ) {
                            val newGoods = AppUtils.clone(goods) as Goods
                            newGoods.optionSelect = goods.optionSelect + "," + option.id

                            mPresenter.addToShoppingCar(newGoods, position)
                        }
                    }).show(childFragmentManager)
                } else {
                    mPresenter.addToShoppingCar(goods, 1)
                }
            }
        }, object : OnReduceGoodsToCarListener {
            override fun onReduce(
                    view: View,
                    goods: Goods
            ) {
                if (!UserCenterManager.isLogin(this@SecondCategoryFragment, REQ_C_LOGIN)) return
                mPresenter.reduceToShoppingCar(goods)
            }
        })

        // Cleared before adding so repeated calls leave exactly one tab-sync scroll listener.
        mRecyclerView.clearOnScrollListeners()
        mRecyclerView.addOnScrollListener(mScrollListener)
    }

    override fun setSecondCategory(categoryList: List<Category>) {
        // Listeners are removed before the tabs are rebuilt so removing and adding tabs does not
        // run the scroll-to-category logic.
        mCategoryTabView.clearOnTabSelectedListeners()
        mCategoryTabView.removeAllTabs()
        if (categoryList.size <= 0) {
            (mCategoryTabView.parent as View).visibility = View.GONE
        } else {
            (mCategoryTabView.parent as View).visibility = View.VISIBLE
            categoryList.forEach {
                mCategoryTabView.addTab(mCategoryTabView.newTab().setCustomView(R.layout.tab_second_category).setText(it.name).setTag(it))
            }
            // The first tab is selected and bolded by hand because the selection listener is
            // attached only afterwards.
            val tab = mCategoryTabView.getTabAt(0)
            tab?.select()
            (tab?.customView?.findViewById<TextView>(android.R.id.text1))?.typeface = Typeface.DEFAULT_BOLD
            mCategoryTabView.addOnTabSelectedListener(mCategorySelectedListener)
        }
    }

    override fun setBanner(banner: BannerItem?) {
        if (banner == null) {
            mBannerView.visibility = View.GONE
        } else {
            mBannerView.visibility = View.VISIBLE
            // Posted so the width is measured before use. The banner is sized to 30% of its width,
            // e.g. 1080 px wide gives 324 px high.
            view?.post({
                val layoutParams = mBannerView.layoutParams
                layoutParams.height = (mBannerView.width * 0.3f).toInt()
                mBannerView.layoutParams = layoutParams
            })
            // A non-empty gif takes precedence over the static image.
            val builder = if (!AppUtils.isEmpty(banner.gif))
                GlideApp.with(mBannerView).asGif().load(banner.gif)
            else
                GlideApp.with(mBannerView).asBitmap().load(banner.image)

            builder
                    .fitCenter()
                    .into(mBannerView)
            // The banner becomes clickable only when it has a jump target, which is parsed as a
            // Uri and handed to AppInvokeHandler.
            if (!AppUtils.isEmpty(banner.jumpTo)) {
                mBannerView.setOnClickListener { v -> AppInvokeHandler.handleInvoke(context as BaseActivity, Uri.parse(banner.jumpTo)) }
            }
        }
    }

    override fun showEmptyView() {}

    override fun hideEmptyView() {}

    override fun showProgress() {
        showLoadingProgressBar()
    }

    override fun hideProgress() {
        hideLoadingProgressBar()
    }

    override fun refreshGoodsComplete() {

    }

    /**
     * 添加商品到购物车成功
     */
    override fun addGoodsToCarSucceed() {
        // With no remembered row there is no start point, so no animation runs.
        if (mAddView == null) return
        val shopingCarLocationInWindow = MainActivity.getShopingCarLocationInWindow()
        if (shopingCarLocationInWindow != null) {
            val mStartPoint = IntArray(2)
            mAddView!!.getLocationInWindow(mStartPoint)
            val startPoint = Point(mStartPoint[0], mStartPoint[1])
            // The target is centred horizontally over the cart and one row-height above it,
            // reading first as the cart's position and second.x as its width. A cart at (900,
            // 1700), 120 wide, and a 60×60 row give (930, 1640).
            val endPoint = Point(shopingCarLocationInWindow.first.x + (shopingCarLocationInWindow.second.x - mAddView!!.width) / 2,
                    shopingCarLocationInWindow.first.y - mAddView!!.height)
            AppUtils.animationGoodsAddToCar(activity!!, startPoint, endPoint)
        }
    }

    /**
     * Runs on the main thread and redraws the whole list so cart counts on each row reflect the
     * new state.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSCarGoodsNumberUpdate(eventMessage: SCarGoodsUpdateEventMessage) {
        val adapter = if (mRecyclerView.adapter is GoodsAdapter) (mRecyclerView.adapter as GoodsAdapter) else null
        adapter?.notifyDataSetChanged()
    }

    /**
     * Inflates a new grid on each open and stretches the container to MATCH_PARENT, which the
     * toggle then reads as open.
     */
    private fun openGridCategory(openBtn: View) {
        openBtn.rotation = 0f
        val gridContent = layoutInflater.inflate(R.layout.view_second_category_grid, mGridCategoryContainter, false)
        val containter = gridContent.findViewById<GridLayout>(R.id.grid_category)
        fillingGridCategory(containter, mPresenter.getCategoryList())

        val layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT)
        layoutParams.topMargin = 0
        mGridCategoryContainter.addView(gridContent, layoutParams)

        val containerParams = mGridCategoryContainter.layoutParams
        containerParams.height = ViewGroup.LayoutParams.MATCH_PARENT
        mGridCategoryContainter.layoutParams = containerParams

        // Making the grid clickable keeps taps inside it from reaching gridContent's listener, so
        // only taps on the surrounding area close the overlay.
        containter.isClickable = true
        gridContent.setOnClickListener { view -> hideGridCategory(mOpenBtn) }
    }

    private fun hideGridCategory(openBtn: View) {
        // Clearing the children and setting height 0 puts the container back in the closed state
        // the toggle checks; calling it when already closed changes nothing visible.
        openBtn.rotation = 180f
        mGridCategoryContainter.removeAllViews()
        val containerParams = mGridCategoryContainter.layoutParams
        containerParams.height = 0
        mGridCategoryContainter.layoutParams = containerParams
    }

    /**
     * Lays categories out three per row: index 7 lands in row 2, column 1, centred. Item width is
     * (container width − 20 dp − 20 dp − 3) / 3; at 3 px per dp a 1080 px container gives (1020 −
     * 60 − 3) / 3 = 319 px.
     */
    private fun fillingGridCategory(containter: GridLayout, categoryList: List<Category>) {
        containter.removeAllViews()
        containter.columnCount = 3
        val size = categoryList.size
        for (i in 0..size - 1) {
            val row = i / 3    //行
            val column = i % 3  //列

            val content = makeGridItemView(categoryList[i])

            //添加到容器中
            val rowSpec = GridLayout.spec(row)
            val columnSpec = GridLayout.spec(column)

            //2. 获取容器的宽度（ 屏幕 - 20dp ）
            val containerWidth = mGridCategoryContainter.width - AppUtils.dp2px(context, 10f) * 2

            //3. 必须指定每一个控件的行列！
            val layoutParams = GridLayout.LayoutParams(rowSpec, columnSpec).apply {
                setGravity(if (column == 0) Gravity.LEFT else if (column == 1) Gravity.CENTER else Gravity.RIGHT)
                topMargin = if (row == 0) 0 else AppUtils.dp2px(context!!, 10f)
                width = (containerWidth - AppUtils.dp2px(context!!, 10f) * 2 - 3) / 3
                leftMargin = if (column == 0) 0 else AppUtils.dp2px(context!!, 10f)
                height = AppUtils.dp2px(context!!, 26f)
            }

            containter.addView(content, layoutParams)
        }

        // Marks the cell at the presenter's current index as selected, relying on grid children
        // being in the same order as getCategoryList().
        if (mPresenter.getCurrentCategoryIndex() >= 0) {
            val currentItemView = containter.getChildAt(mPresenter.getCurrentCategoryIndex())
            currentItemView.isSelected = true
        }
    }

    /**
     * The category is stored as the view's tag; mGridCategoryClickListener reads it back from
     * there.
     */
    private fun makeGridItemView(category: Category): View {
        val itemTv = TextView(context)
        itemTv.setBackgroundResource(R.drawable.second_category_item_bg)
        itemTv.setTextColor(ContextCompat.getColorStateList(context!!, R.color.second_category_text_color))
        itemTv.textSize = 12f
        itemTv.isSingleLine = true
        itemTv.ellipsize = TextUtils.TruncateAt.END
        itemTv.gravity = Gravity.CENTER
        itemTv.text = category.name
        itemTv.tag = category
        itemTv.isSelected = false
        val params = ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT)
        itemTv.layoutParams = params
        itemTv.setOnClickListener(mGridCategoryClickListener)
        return itemTv
    }

    /**
     * 滚动到指定分类对应的商品
     */
    private fun scrollToTargetCategoryGoods(categoryId: Int) {
        // Scans the presenter's list in order, treating each list index as the adapter position.
        // The first goods row in the category or the header with that id wins; with no match
        // nothing scrolls.
        val goodsList = mPresenter.getGoodsList()
        val count = goodsList.size
        for (i in 0..(count - 1)) {
            val goods = goodsList[i]
            if (goods.itemType == 2) {
                val entry = goods as GoodsAdapter.GoodsEntity
                if (entry.mGoods.categoryId == categoryId) {
                    //定位商品
                    L.d(TAG, "定位到的商品 -- " + entry.mGoods.title)
                    scrollToRecyclerTagetPosition(i)
                    return
                }
            }
            if (goods.itemType == 1) {
                val categoryEntity = goods as GoodsAdapter.CategoryEntity
                if (categoryEntity.mCategory.id == categoryId) {
                    //定位分类
                    L.d(TAG, "定位到的分类 -- " + categoryEntity.mCategory.name)
                    scrollToRecyclerTagetPosition(i)
                    return
                }
            }
        }
    }

    /**
     * 滚动到 指定的 position
     */
    private fun scrollToRecyclerTagetPosition(position: Int) {
        // Three cases by visibility. A target above the visible range is jumped to directly. A
        // target below is first brought on screen; after the next layout the method runs again,
        // now finds it visible, and scrolls it to the top. A visible target is scrolled by its top
        // offset: with the first visible row at 5 and target 8, child 3 at top 400 px scrolls the
        // list 400 px.
        val firstItemPosition = (mRecyclerView.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition()
        val lastItemPosition = (mRecyclerView.layoutManager as LinearLayoutManager).findLastVisibleItemPosition()
        if (position < firstItemPosition) {
            //目标在可视区之上
            mRecyclerView.scrollToPosition(position)
        } else if (firstItemPosition > position || lastItemPosition < position) {
            //目标在可视区之下 or 超过
            if (!isScrollTargetFinish) return
            isScrollTargetFinish = false
            val viewTreeObserver = mRecyclerView.viewTreeObserver
            viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    if (viewTreeObserver.isAlive) {
                        viewTreeObserver.removeOnGlobalLayoutListener(this)
                    }
                    scrollToRecyclerTagetPosition(position)
                    isScrollTargetFinish = true
                }
            })
            mRecyclerView.scrollToPosition(position)
        } else {
            //目标在可视区内
            val targetView = mRecyclerView.getChildAt(position - firstItemPosition)
            val top = targetView.top
            mRecyclerView.scrollBy(0, top)
        }
    }

    /**
     * 滚动时设置当前选择的Tab分类
     */
    private fun scrollSelectTabCategory(categoryId: Int) {
        // The old tab is unbolded by hand because the selection listener, which normally does
        // that, is detached while the tab is changed from code. Detaching it also stops the
        // selection from scrolling the list back.
        val currentCategory1 = mCategoryTabView.getTabAt(mPresenter.getCurrentCategoryIndex())
        currentCategory1?.customView?.findViewById<TextView>(android.R.id.text1)?.typeface = Typeface.DEFAULT
        mPresenter.setCurrentCategory(categoryId)

        mCategoryTabView.clearOnTabSelectedListeners()
        val currentCategory = mCategoryTabView.getTabAt(mPresenter.getCurrentCategoryIndex())
        currentCategory?.select()
        (currentCategory?.customView?.findViewById<TextView>(android.R.id.text1))?.typeface = Typeface.DEFAULT_BOLD
        mCategoryTabView.addOnTabSelectedListener(mCategorySelectedListener)
    }

    /**
     * 跳转到商品详情
     */
    private fun gotoGoodsDetail(goods: Goods) {
        // Goods and the CATEGORY log source are passed as Serializable extras under "goods" and
        // "from".
        startActivity(Intent(context, GoodsDetailActivity::class.java)
                .putExtra("goods", goods as Serializable)
                .putExtra("from", ServerLogApi.LogFrom.CATEGORY as Serializable))
    }

    /**
     * Selecting the tab fires mCategorySelectedListener, which scrolls the list and closes the
     * grid.
     */
    private val mGridCategoryClickListener = View.OnClickListener { v ->
        mPresenter.setCurrentCategory(v?.tag as Category)
        val currentCategory = mCategoryTabView.getTabAt(mPresenter.getCurrentCategoryIndex())
        currentCategory?.select()
    }

    private val mCategorySelectedListener = object : TabLayout.OnTabSelectedListener {
        override fun onTabReselected(tab: TabLayout.Tab?) {

        }

        override fun onTabUnselected(tab: TabLayout.Tab?) {
            tab?.customView?.findViewById<TextView>(android.R.id.text1)?.typeface = Typeface.DEFAULT
        }

        // The tab is bolded even when there are no goods or no adapter yet; only the scroll is
        // skipped then.
        override fun onTabSelected(tab: TabLayout.Tab?) {
            tab?.customView?.findViewById<TextView>(android.R.id.text1)?.typeface = Typeface.DEFAULT_BOLD

            if (mPresenter.getGoodsList().size <= 0) return
            if (mRecyclerView.adapter == null) return
            mPresenter.setCurrentCategory(tab?.tag as Category)

            // The scroll listener is detached during the jump so intermediate rows do not reselect
            // tabs, then reattached. A missing current category falls back to id 0.
            mRecyclerView.clearOnScrollListeners()
            scrollToTargetCategoryGoods(mPresenter.getCurrentCategory()?.id ?: 0)
            mRecyclerView.addOnScrollListener(mScrollListener)
            //隐藏分类显示窗
            hideGridCategory(mOpenBtn)
        }
    }

    /**
     * After each scroll the first visible row decides the category: a goods row gives its
     * categoryId, a header gives its category id, and any other type gives 0. The tab is changed
     * only when that id differs from the current one.
     */
    private val mScrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            val goodsList = mPresenter.getGoodsList()
            if (goodsList.size <= 0) return
            val findFirstVisibleItemPosition = (mRecyclerView.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition()
            val findCategoryMultiEntity = goodsList[findFirstVisibleItemPosition]

            var categoryId: Int = 0
            if (findCategoryMultiEntity.itemType == 2) {
                val entry = findCategoryMultiEntity as GoodsAdapter.GoodsEntity
                categoryId = entry.mGoods.categoryId
            } else if (findCategoryMultiEntity.itemType == 1) {
                val entry = findCategoryMultiEntity as GoodsAdapter.CategoryEntity
                categoryId = entry.mCategory.id
            }
            val currentCategory = mPresenter.getCurrentCategory()
            if (currentCategory == null || currentCategory.id != categoryId) {
                scrollSelectTabCategory(categoryId)
            }
        }

        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {

        }
    }

    companion object {
        /**
         * Request code passed along with the fragment to the login check before cart actions.
         */
        const val REQ_C_LOGIN = 1
        const val TAG: String = "SecondCategoryFragment"
        private const val ARG_FIRST_CATEGORY = "first_category"

        /**
         * The category is stored in the arguments under ARG_FIRST_CATEGORY, where mFirstCategory
         * reads it lazily, so it survives fragment recreation.
         */
        fun newInstance(category: Category): SecondCategoryFragment {
            val fragment = SecondCategoryFragment()
            fragment.arguments = Bundle().apply { putSerializable(ARG_FIRST_CATEGORY, category) }
            return fragment
        }
    }
}
