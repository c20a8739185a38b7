/*
 * Lets the user pick the current shop from a list. The list first shows the offline shops cached
 * in ShoppingManager. A network fetch then replaces them with the shops whose status and offline
 * fields are both 1. Tapping a different shop stores it in ShoppingManager and AppConfig and
 * closes the screen. Leaving without a chosen shop is blocked: the hardware back key is blocked
 * whenever no shop is set, and the toolbar back button only when the caller passes
 * EXTRA_IS_MUST_SELECT_ONE. While location is off or not permitted, a toolbar menu offers to turn
 * it on, and it is removed once both hold.
 */
package com.lanterel.mishufresh.core.home

import android.Manifest
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.view.KeyEvent
import android.view.View

import com.chad.library.adapter.base.BaseQuickAdapter
import com.lanterel.mishufresh.R
import com.lanterel.mishufresh.app.AppConfig
import com.lanterel.mishufresh.app.base.BaseActivity
import com.lanterel.mishufresh.app.base.mvp.BaseView
import com.lanterel.mishufresh.core.home.adapters.ShopListAdapter
import com.lanterel.mishufresh.entity.Shop
import com.lanterel.mishufresh.entity.http.HttpEntity
import com.lanterel.mishufresh.entity.http.ShopListData
import com.lanterel.mishufresh.http.api.ShoppingApi
import com.lanterel.mishufresh.http.subscriber.ProgressSubscriber
import com.lanterel.mishufresh.manager.ShoppingManager
import com.lanterel.mishufresh.utils.AppUtils
import com.lanterel.mishufresh.utils.kotlin.lazyBindView
import com.lanterel.mishufresh.widget.AppToolBar
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration

class ShopListActivity : BaseActivity(), BaseView {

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

    private val mRecyclerView by lazyBindView<RecyclerView>(R.id.recycler_view)
    /**
     * Read once when the activity is constructed. It stays null until a shop is tapped if none was
     * chosen before, which is what the back checks test.
     */
    private var mCurrShop: Shop? = ShoppingManager.getCurrentShop()
    private val mShopList = mutableListOf<Shop>()
    private val mAdapter = ShopListAdapter(mShopList)

    override fun isShowToolBar(): Boolean {
        return true
    }

    override fun getLayoutId() = R.layout.activity_shop_list

    override fun initView() {
        setActionTitle("觅蔬门店")
        toolBar.setGoBackBtnListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The toolbar back button blocks only when the caller asked for a forced choice.
                // Otherwise it goes back even with no shop chosen.
                if (intent.getBooleanExtra(EXTRA_IS_MUST_SELECT_ONE, false) && mCurrShop == null) {
                    showMessage("请选择门店")
                } else onBackPressed()
            }
        })
        mRecyclerView.setClipToPadding(true)
        mRecyclerView.addItemDecoration(HorizontalDividerItemDecoration.Builder(this)
                .size(AppUtils.dp2px(this, 10f))
                .color(Color.TRANSPARENT)
                .build())
        mRecyclerView.adapter = mAdapter
        mAdapter.setCurrentShop(mCurrShop)
        // A null item falls back to the manager's current shop. Tapping the shop that is already
        // current does nothing and keeps the screen open; only a different shop is saved and ends
        // the activity.
        mAdapter.onItemClickListener = BaseQuickAdapter.OnItemClickListener { _, _, position ->
            mCurrShop = mAdapter.getItem(position)
            if (mCurrShop == null) mCurrShop = ShoppingManager.getCurrentShop()
            if (mCurrShop != ShoppingManager.getCurrentShop()) {
                ShoppingManager.setCurrentShop(mCurrShop, true)
                AppConfig.saveCurrShop(mCurrShop)
                finish()
            }
        }
        // The action opens the system location settings if location is off. If location is on, it
        // asks for fine-location permission, so a user may need two rounds before the menu goes
        // away.
        if (!checkCanCaptureLocation()) {
            setActionRightMenu(AppToolBar.ActionMenuItem(REQPC_LOCATION, "开启定位",
                    ContextCompat.getColor(this, R.color.colorAccent), 0),
                    object : AppToolBar.ActionMenuOnClickListener{
                override fun onItemClick(item: AppToolBar.ActionMenuItem) {
                    if (!AppUtils.isLocationEnabled()) {
                        AppUtils.gotoLocationSetting(this@ShopListActivity, REQC_SETTING_LOCATION)
                    } else {
                        AppUtils.requestPermissions(this@ShopListActivity, REQPC_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)
                    }
                }
            })
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Consumes the back key whenever no shop is chosen, whatever EXTRA_IS_MUST_SELECT_ONE
            // says.
            if (event?.action == KeyEvent.ACTION_DOWN && mCurrShop == null) {
                showMessage("请选择门店")
                return true
            }
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Cached shops appear at once; requestShopList later clears them and shows the fetched
        // ones.
        mAdapter.addData(ShoppingManager.getAllOfflineShop())
        requestShopList()
    }

    private fun checkCanCaptureLocation(): Boolean {
        return  AppUtils.isLocationEnabled() && AppUtils.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)
    }

    private fun requestShopList() {
        ShoppingApi.getShops().subscribe(object : ProgressSubscriber<HttpEntity<*>>(this@ShopListActivity) {
            override fun onNext(httpEntity: HttpEntity<*>) {
                if (httpEntity.statusCode == 1) {
                    val tempShops = mutableListOf<Shop>()
                    if ((httpEntity.d as ShopListData).shopList != null) {
                        val shops = (httpEntity.d as ShopListData).shopList
                        for (shop: Shop in shops) {
                            // Only shops with both flags equal to 1 are listed, but
                            // ShoppingManager receives the full unfiltered list.
                            if (shop.status == 1 && shop.offline == 1) {
                                tempShops.add(shop)
                            }
                        }
                        ShoppingManager.updateShopList(shops) // 全部门店
                    }
                    // Runs even when the response has no shop list, in which case the screen is
                    // emptied, including the cached shops.
                    fillingShops(tempShops)
                } else showMessage(httpEntity.errorMessage)
            }
        })
    }

    private fun fillingShops(shopList: List<Shop>) {
        // The adapter was built over mShopList, so this drops the cached shops before the new ones
        // are appended. addData on the emptied list redraws the whole list.
        mShopList.clear()
        mAdapter.addData(shopList)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // The request is ignored unless location services are on and the permission was granted.
        // Location services are checked too, not just the result array.
        if (requestCode == REQPC_LOCATION) {
            if (checkCanCaptureLocation()) {
                removeRightMenu()
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQC_SETTING_LOCATION) {
            if (checkCanCaptureLocation()) {
                removeRightMenu()
            }
        }
    }

    companion object {
        /**
         * This code and REQPC_LOCATION share a value, but they arrive through different callbacks,
         * onActivityResult and onRequestPermissionsResult, so they are never compared with each
         * other.
         */
        const val REQC_SETTING_LOCATION = 1

        const val REQPC_LOCATION = 1

        const val EXTRA_IS_MUST_SELECT_ONE = "is_must_select_one"
    }
}
