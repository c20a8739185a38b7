/*
 * Shows a product's three share forms as pages under a sliding tab strip: a mini-program card, a
 * poster and a QR code, built from a Goods and a distribute flag passed in the intent. onCreate
 * reads both extras, fills the fragment list and wires it to the pager and tabs. Pressing the
 * share button takes the fragment at the pager's current index, asks it for its generated image
 * and either sends a WeChat mini-program share or opens a ShareDialog. Choosing the poster or QR
 * code tab presses the button automatically.
 */
package com.lanterel.mishufresh.core.partnerplan.distributeSale.ui.activities

import android.annotation.SuppressLint
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter
import android.support.v4.view.ViewPager
import android.view.View
import android.widget.Button
import android.widget.TextView

import com.flyco.tablayout.SlidingTabLayout
import com.lanterel.mishufresh.R
import com.lanterel.mishufresh.app.base.BaseActivity
import com.lanterel.mishufresh.core.partnerplan.distributeSale.interfaces.ShareContract
import com.lanterel.mishufresh.core.partnerplan.distributeSale.ui.fragments.AppSharedFragment
import com.lanterel.mishufresh.core.partnerplan.distributeSale.ui.fragments.PosterSharedFragment
import com.lanterel.mishufresh.core.partnerplan.distributeSale.ui.fragments.QrcodeSharedFragment
import com.lanterel.mishufresh.entity.Goods
import com.lanterel.mishufresh.entity.enums.ThirdPlatform
import com.lanterel.mishufresh.manager.UserCenterManager
import com.lanterel.mishufresh.utils.AppUtils
import com.lanterel.mishufresh.utils.ShareUtils
import com.lanterel.mishufresh.utils.kotlin.lazyBindView
import com.lanterel.mishufresh.widget.dialog.ShareDialog

class ShareGoodsActivity : BaseActivity(), ShareContract.View {

    private val mTabLayout: SlidingTabLayout by lazyBindView(this, R.id.tab_share_way)
    private val mHintView: TextView by lazyBindView(this, R.id.tv_hint)
    private val mShareBtn: Button by lazyBindView(this, R.id.btn_share)
    private val mViewPager: ViewPager by lazyBindView(this, R.id.viewpager)
    /**
     * Set in onCreate from EXTRA_GOODS; the cast throws if that extra is absent or null.
     */
    private lateinit var mGoods: Goods
    /**
     * Order is fixed: 0 app card, 1 poster, 2 QR code. The adapter titles, onPageSelected and the
     * fragment checks in both share methods rely on this order.
     */
    private val mFragmentList: MutableList<Fragment> = mutableListOf()
    private var isDistribute: Boolean = false


    override fun initView() {
        setActionTitle("分享")
        mShareBtn.setOnClickListener {
            if (isDistribute) {
                distributeShare()
            } else {
                normalShare()
            }

        }


        // onCreate sets this back to true once the pager is filled.
        mShareBtn.isClickable = false

        if (isDistribute) {
            // The rate is treated as a percentage, and the result is cut off by toInt. For
            // example, rate 12.5 and v2 1990 give 0.125 × 1990 = 248.75, which becomes 248.
            setIncomeHint(mGoods.mlmRate, (mGoods.mlmRate / 100 * mGoods.vipPrice.v2).toInt())
        } else {
            mHintView.visibility = View.GONE
        }
    }


    private fun normalShare() {
        val currentItem = mViewPager.currentItem
        // The pager index matches the list index because the adapter serves this same list.
        val fragment = mFragmentList[currentItem]

        val title = mGoods.title ?: ""
        val desc = mGoods.desc ?: ""


        if (fragment is AppSharedFragment) {
            val image = fragment.genSharedImage()
            // This is the mini-program page path. Its mlm parameter is URL-encoded JSON carrying
            // the current user id as inviter.
            val shareData = "pages/goodsDetail/goodsDetail?id=" + mGoods.id + "&option_select=" + mGoods.optionSelect + "&mlm=" + AppUtils.uriEncode("{\"inviter\":" + UserCenterManager.getUserId() + "}")

            // A successful share does nothing here. A failure shows a toast-style message through
            // showMessage.
            ShareUtils.shareWeixinApp(this, title, desc, shareData, "http://www.greengrocer.example", image, ThirdPlatform.WEIXIN, object : ShareUtils.Callback {
                override fun onSucceed(platform: ThirdPlatform?) {

                }

                override fun onFailed(platform: ThirdPlatform?, errorMessage: String?) {
                    // If errorMessage is null, string concatenation makes the text start with
                    // "null".
                    showMessage(errorMessage + "，" + "分享失败")
                }

            })
        } else if (fragment is PosterSharedFragment) {
            val image = fragment.genSharedImage()

            // ShareDialog is Java, so the arguments go by position: type 3 (image), title, desc,
            // image URL, image file, shared URL, mini-program path.
            ShareDialog.create(ShareUtils.TYPE_IMAGE, title, desc, "", image, "http://www.greengrocer.example", null)
                    .show(supportFragmentManager)
        } else {
            // Any page that is neither the app card nor the poster is cast to the QR fragment.
            // That cast throws if the list ever holds another fragment type.
            val image = (fragment as QrcodeSharedFragment).genSharedImage()
            ShareDialog.create(ShareUtils.TYPE_IMAGE, title, desc, "", image, "http://www.greengrocer.example", null)
                    .show(supportFragmentManager)
        }
    }


    /**
     * Runs instead of normalShare when the intent's distribute flag is true. It picks the current
     * page's fragment and shares its image by fragment type.
     */
    private fun distributeShare() {
        val currentItem = mViewPager.currentItem
        val fragment = mFragmentList[currentItem]

        val title = mGoods.title ?: ""
        val desc = mGoods.desc ?: ""


        if (fragment is AppSharedFragment) {
            val image = fragment.genSharedImage()
            val shareData = "pages/goodsDetail/goodsDetail?id=" + mGoods.id + "&option_select=" + mGoods.optionSelect + "&mlm=" + AppUtils.uriEncode("{\"inviter\":" + UserCenterManager.getUserId() + "}")

            ShareUtils.shareWeixinApp(this, title, desc, shareData, "http://www.greengrocer.example", image, ThirdPlatform.WEIXIN, object : ShareUtils.Callback {
                override fun onSucceed(platform: ThirdPlatform?) {

                }

                override fun onFailed(platform: ThirdPlatform?, errorMessage: String?) {
                    showMessage(errorMessage + "，" + "分享失败")
                }

            })
        } else if (fragment is PosterSharedFragment) {
            val image = fragment.genSharedImage()


            ShareDialog.create(ShareUtils.TYPE_IMAGE, title, desc, "", image, "http://www.greengrocer.example", null)
                    .show(supportFragmentManager)
        } else {
            val image = (fragment as QrcodeSharedFragment).genSharedImage()

            ShareDialog.create(ShareUtils.TYPE_IMAGE, title, desc, "", image, "http://www.greengrocer.example", null)
                    .show(supportFragmentManager)
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        // Both extras are read before super.onCreate, so mGoods and isDistribute are already set
        // before the base class runs. initView depends on them.
        mGoods = intent.getSerializableExtra(EXTRA_GOODS) as Goods
        isDistribute = intent.getBooleanExtra(EXTRA_IS_DISTRIBUTE, false)
        super.onCreate(savedInstanceState)


        mFragmentList.add(AppSharedFragment.newInstance(mGoods))
        mFragmentList.add(PosterSharedFragment.newInstance(mGoods, isDistribute))
        mFragmentList.add(QrcodeSharedFragment.newInstance(mGoods, isDistribute))

        mViewPager.adapter = ShareWayAdapter(supportFragmentManager, mFragmentList)
        mTabLayout.setViewPager(mViewPager)

        mShareBtn.isClickable = true

        // With three pages, a limit of 3 keeps every fragment in the list attached while the user
        // switches tabs.
        mViewPager.offscreenPageLimit = 3
        mViewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            // Switching to the poster or QR code page triggers sharing right away
            override fun onPageSelected(position: Int) {
                if (position == 1) {
                    mShareBtn.post { mShareBtn.performClick() }
                } else if (position == 2) {
                    mShareBtn.post { mShareBtn.performClick() }
                }
            }
        })

    }


    override fun setIncomeHint(scale: Float, money: Int) {
        // "%.02f" prints two decimals, so a scale of 12.5 shows as "12.50". money is formatted by
        // AppUtils.fPriceNY.
        mHintView.text = "预估提成" + String.format("%.02f", scale).toString() + "%，您的佣金预估为${AppUtils.fPriceNY(money)}"
    }

    override fun showProgress() {
        showLoadingProgressBar()
    }

    override fun hideProgress() {
        hideLoadingProgressBar()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_share_goods
    }

    override fun isShowToolBar(): Boolean {
        return true
    }


    /**
     * Because super is not called, neither the activity nor its fragments write anything to
     * outState. On recreation, onCreate builds all three pages again from the intent.
     */
    @SuppressLint("MissingSuperCall")
    override fun onSaveInstanceState(outState: Bundle) {

    }

    override fun showEmptyView() {
    }

    override fun hideEmptyView() {
    }


    /**
     * These are the intent extra keys the caller must set: a Serializable Goods, and an optional
     * boolean that defaults to false.
     */
    companion object {
        const val EXTRA_GOODS: String = "shared_goods"
        const val EXTRA_IS_DISTRIBUTE: String = "is_distribute"
    }

    /**
     * Serves the fragments that were already built instead of creating them in getItem. The list
     * passed in therefore decides what each position shows.
     */
    class ShareWayAdapter constructor(val fragmentManager: FragmentManager, val fragmentList: List<Fragment>) : FragmentPagerAdapter(fragmentManager) {
        override fun getItem(position: Int): Fragment {
            return fragmentList[position]
        }

        override fun getCount(): Int {
            // This fixed count must equal mFragmentList's size. A shorter list would make getItem
            // throw, and extra entries would never be shown.
            return 3
        }

        override fun getPageTitle(position: Int): CharSequence? {
            // The titles follow the list order: position 0 is the mini-program, 1 is the poster,
            // and any other position is the QR code.
            return if (position == 0) {
                "分享小程序"
            } else if (position == 1) {
                "分享海报"
            } else {
                "分享二维码"
            }
        }

    }
}
