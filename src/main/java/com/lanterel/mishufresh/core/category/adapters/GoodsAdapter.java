/*
 * Shows a mixed list of category title rows and goods rows through BaseMultiItemQuickAdapter, and
 * each wrapper entity's item type picks the row layout. Click listeners for the cart buttons are
 * attached once, when a goods holder is created. Each bind then stores the current Goods as the
 * tag of those buttons, and the click handlers read that tag and forward it to the add or reduce
 * listener given through setListeners. Binding a goods row fills its image, text, member or
 * regular price pair, promotion tags (reusing tag views), stock state and discount icon. When the
 * attach info is a SecondCategoryFragment, binding also measures the price row to decide whether
 * it is laid out horizontally or stacked.
 */
package com.lanterel.mishufresh.core.category.adapters;

import android.app.Activity;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.load.resource.bitmap.BitmapTransitionOptions;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.lanterel.mishufresh.R;
import com.lanterel.mishufresh.app.glide.GlideApp;
import com.lanterel.mishufresh.core.category.SecondCategoryFragment;
import com.lanterel.mishufresh.core.home.adapters.HomeAdapter;
import com.lanterel.mishufresh.core.home.interfaces.OnAddGoodsToCarListener;
import com.lanterel.mishufresh.core.home.interfaces.OnReduceGoodsToCarListener;
import com.lanterel.mishufresh.entity.Category;
import com.lanterel.mishufresh.entity.Goods;
import com.lanterel.mishufresh.utils.AppUtils;
import com.lanterel.mishufresh.utils.TimeUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class GoodsAdapter extends BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder> {
    private OnAddGoodsToCarListener mOnAddGoodsToCarListener;
    private OnReduceGoodsToCarListener mOnReduceGoodsToCarListener;
    /**
     * Only checked with instanceof SecondCategoryFragment in convert; any other value, or null,
     * skips the price-row layout step.
     */
    private Object mAttachInfo;
    /**
     * Zero until the first goods holder is created, then cached; used as the AT_MOST bound when
     * measuring price-row children.
     */
    private int mScreenW;

    public static final int VIEW_TYPE_CATEGORY = 1;
    public static final int VIEW_TYPE_GOODS = 2;

    /**
     * Each item type maps to its own row layout, so entities must report VIEW_TYPE_CATEGORY or
     * VIEW_TYPE_GOODS from getItemType.
     */
    public GoodsAdapter(List<MultiItemEntity> data) {
        super(data);
        addItemType(VIEW_TYPE_CATEGORY,R.layout.item_second_category_title);
        addItemType(VIEW_TYPE_GOODS,R.layout.item_rect_goods);
    }

    public void setAttachInfo(Object mAttachInfo) {
        this.mAttachInfo = mAttachInfo;
    }

    public void setListeners(OnAddGoodsToCarListener addListener,OnReduceGoodsToCarListener reduceListener){
        mOnAddGoodsToCarListener = addListener;
        mOnReduceGoodsToCarListener = reduceListener;
    }

    /**
     * The view is the clicked button, whose tag convert set to the bound Goods. findViewById also
     * matches the view itself or its children, and the button itself is the fallback animation
     * view. The analytics event is recorded only when the listener is actually called.
     */
    private void addGoodsToCar(View view) {
        if (mOnAddGoodsToCarListener != null && view.getTag() != null && view.getTag() instanceof Goods) {
            View animView = view.findViewById(R.id.iv_add_car_icon);
            if (animView == null) {
                animView = view;
            }
            this.mOnAddGoodsToCarListener.onAdded(animView, (Goods) view.getTag());
            MobclickAgent.onEvent(view.getContext(),"click_add_scar");
        }
    }

    /**
     * Same tag check as the add path, but there is no fallback here: whatever findViewById returns
     * for iv_reduce_car_icon is passed on as the animation view.
     */
    private void reduceGoodsToCar(View view) {
        if (mOnReduceGoodsToCarListener != null && view.getTag() != null && view.getTag() instanceof Goods) {
            View animView = view.findViewById(R.id.iv_reduce_car_icon);
            this.mOnReduceGoodsToCarListener.onReduce(animView, (Goods) view.getTag());
        }
    }

    @Override
    protected BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
        BaseViewHolder holder = super.onCreateDefViewHolder(parent, viewType);
        // Category title rows need no click wiring or text setup.
        if (viewType != VIEW_TYPE_GOODS){
            return holder;
        }
        // Read once and shared by all later holders; the cast requires the RecyclerView's context
        // to be an Activity.
        if (mScreenW == 0) {
            mScreenW = AppUtils.getScreenSize((Activity) parent.getContext()).x;
        }
        // Listeners live for the holder's lifetime rather than being set per bind; because they
        // read the Goods from the view tag, a recycled holder acts on whatever item it was last
        // bound to.
        holder.itemView.findViewById(R.id.btn_increase).setOnClickListener(v -> {
            addGoodsToCar(v);
        });
        holder.itemView.findViewById(R.id.btn_reduce).setOnClickListener(v -> {
            reduceGoodsToCar(v);
        });
        // The cart icon uses the same add path as the increase button.
        holder.itemView.findViewById(R.id.btn_scar).setOnClickListener(v -> {
            addGoodsToCar(v);
        });
        TextView textView = holder.getView(R.id.tv_name);
        // Lets long product names wrap to a second line instead of being cut to one.
        textView.setSingleLine(false);
        textView.setMaxLines(2);
        return holder;
    }


    @Override
    protected void convert(BaseViewHolder holder, MultiItemEntity item) {
        final int itemViewType = item.getItemType();
        switch (itemViewType){
            case VIEW_TYPE_CATEGORY:
                CategoryEntity categoryEntity = (CategoryEntity)item;
                holder.setText(R.id.tv_category,categoryEntity.mCategory.getName());
                break;
            case VIEW_TYPE_GOODS:
                GoodsEntity goodsEntity = (GoodsEntity) item;
                Goods goods = goodsEntity.mGoods;
                GlideApp.with(holder.itemView)
                        .asBitmap()
                        .load(goods.getListImage())
                        .transition(BitmapTransitionOptions.withCrossFade(300))
                        .into((ImageView) holder.getView(R.id.iv_image));

                holder.setText(R.id.tv_name, goods.getFullName());
                holder.setText(R.id.tv_desc, goods.getDesc());

                HomeAdapter.PriceResult priceResult = findGoodsPrice(goods);
                View goodsMemberFlag = holder.getView(R.id.iv_member_flag);
                final TextView goodsPrice = (TextView) holder.getView(R.id.tv_price);
                final TextView goodsOldPrice = (TextView) holder.getView(R.id.tv_old_price);
                // Member pricing always shows the member flag and the old price, coloured with the
                // member colour and the accent colour.
                if (priceResult.hasV3) {
                    goodsMemberFlag.setVisibility(View.VISIBLE);
                    goodsOldPrice.setVisibility(View.VISIBLE);
                    goodsPrice.setTextColor(ContextCompat.getColor(holder.itemView.getContext(), R.color.member_primary_color));
                    goodsOldPrice.setTextColor(ContextCompat.getColor(holder.itemView.getContext(), R.color.colorAccent));
                    goodsPrice.setText(AppUtils.makeGoodsPriceSpannableString(AppUtils.fPriceYN(priceResult.price)));
                    goodsOldPrice.setText(AppUtils.fPriceYN(priceResult.oldPrice));
                } else {
                    goodsMemberFlag.setVisibility(View.GONE);
                    // Prices are ints, so this is an exact comparison: with no discount the old
                    // price is hidden instead of repeating the current one.
                    if (priceResult.price == priceResult.oldPrice) {
                        goodsOldPrice.setVisibility(View.GONE);
                    } else {
                        goodsOldPrice.setVisibility(View.VISIBLE);
                    }
                    goodsPrice.setTextColor(ContextCompat.getColor(holder.itemView.getContext(), R.color.colorAccent));
                    goodsOldPrice.setTextColor(ContextCompat.getColor(holder.itemView.getContext(), R.color.app_others_text_color));
                    goodsPrice.setText(AppUtils.makeGoodsPriceSpannableString(AppUtils.fPriceYN(priceResult.price)));
                    goodsOldPrice.setText(AppUtils.fPriceYN(priceResult.oldPrice));
                }
                // Re-tagging on every bind is required because holders are recycled; stale tags
                // would send the previous item to the cart listeners.
                holder.getView(R.id.btn_increase).setTag(goods);
                holder.getView(R.id.btn_reduce).setTag(goods);
                holder.getView(R.id.btn_scar).setTag(goods);
                List<String> promotionTags;
                if (goods.getGoodsDiscountTags() == null) {
                    promotionTags = new ArrayList<>();
                } else {
                    // Copied so that inserting the pre-sale line below doesn't change the list
                    // held by the Goods object.
                    promotionTags = new ArrayList<>(goods.getGoodsDiscountTags());
                }
                // The pre-sale time is treated as seconds and multiplied by 1000L to get the
                // milliseconds Date expects; the shipping-date text goes first, ahead of the
                // discount tags.
                if (goods.getPreSaleTime() > 0) {
                    Date d = new Date(goods.getPreSaleTime() * 1000L);
                    promotionTags.add(0, String.format("预计%s月%s日发货", TimeUtils.getMonth(d), TimeUtils.getDay(d)));
                }
                final LinearLayout tagContainer = (LinearLayout) holder.getView(R.id.discount_containter);
                // Tag views are reused by position. For example, with 3 old children and 2 new
                // tags, children 0 and 1 are shown and retexted and child 2 is removed. With 1 old
                // child and 3 tags, child 0 is reused and two views are inflated.
                if (promotionTags.size() > 0) {
                    final int margin = AppUtils.dp2px(holder.itemView.getContext(), 8);
                    int oldCount = tagContainer.getChildCount();
                    int newCount = promotionTags.size();
                    for (int i = 0; i < newCount; i++) {
                        TextView tagView;
                        if (i >= oldCount) {
                            tagView = makeDiscountView(holder.itemView.getContext());
                        } else {
                            tagView = (TextView) tagContainer.getChildAt(i);
                            tagView.setVisibility(View.VISIBLE);
                        }
                        {
                            // Views from makeDiscountView have no LayoutParams, so a null lp marks
                            // a freshly inflated view; only these get params and are added to the
                            // container. Reused views keep the margin they got when first added.
                            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) tagView.getLayoutParams();
                            if (lp == null) {
                                lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT
                                        , LinearLayout.LayoutParams.MATCH_PARENT);
                                // The first tag sits flush left and later tags get an 8dp gap.
                                lp.leftMargin = (i == 0 ? 0 : margin);
                                tagView.setLayoutParams(lp);
                                tagContainer.addView(tagView);
                            }
                        }
                        tagView.setText(promotionTags.get(i));
                    }
                    if (oldCount > newCount) {
                        // Drops the trailing children left over from a bind that had more tags.
                        tagContainer.removeViews(newCount, oldCount - newCount);
                    }
                } else {
                    // With no tags the children are only hidden, not removed, so a later bind can
                    // make them visible again and reuse them.
                    int oldCount = tagContainer.getChildCount();
                    for (int i = 0; i < oldCount; i++) {
                        tagContainer.getChildAt(i).setVisibility(View.GONE);
                    }
                }

                int finalInventory = goods.getFinalInventory();
                final View parentAddScar = holder.getView(R.id.parent_add_scar);
                final ImageView addScarBtn = (ImageView) holder.getView(R.id.btn_scar);
                // Stock of zero or less shows the sold-out mask, swaps in the invalid cart icon
                // and marks the button as not clickable. The parent_add_scar view is hidden in
                // both branches.
                holder.setVisible(R.id.inventory_mask_view, finalInventory <= 0);
                if (finalInventory <= 0) {
                    parentAddScar.setVisibility(View.GONE);
                    addScarBtn.setVisibility(View.VISIBLE);
                    addScarBtn.setImageResource(R.drawable.ic_list_scar_invalid);
                    addScarBtn.setClickable(false);
                } else {
                    addScarBtn.setImageResource(R.drawable.ic_list_scar);
                    addScarBtn.setClickable(true);
                    addScarBtn.setVisibility(View.VISIBLE);
                    parentAddScar.setVisibility(View.GONE);
                }

                ImageView discountImg = (ImageView) holder.getView(R.id.iv_discount);
                // The discount badge shows only for goods that are in stock and have a non-empty
                // icon URL.
                if (!AppUtils.isEmpty(goods.getDiscountIcon()) && finalInventory > 0) {
                    holder.setVisible(R.id.iv_discount, true);
                    GlideApp.with(discountImg).load(goods.getDiscountIcon()).into(discountImg);
                } else {
                    holder.setVisible(R.id.iv_discount, false);
                }
                // Decides whether the price row fits in one line. The change-number frame, price
                // and member flag are measured against the screen width, and a gone flag counts as
                // 0. For example, with a fragment width of 800px and 145dp equal to 290px, 510px
                // is available; 200 + 180 + 100 = 480 fits, so the row is horizontal with a 3dp
                // left gap on the flag. Otherwise it stacks with a 3dp top gap.
                if (mAttachInfo instanceof SecondCategoryFragment) {
                    SecondCategoryFragment fragment = (SecondCategoryFragment) mAttachInfo;
                    FrameLayout changeNumParent = (FrameLayout) holder.getView(R.id.parent_change_num);
                    LinearLayout priceParent = (LinearLayout) holder.getView(R.id.parent_price);
                    changeNumParent.measure(View.MeasureSpec.makeMeasureSpec(mScreenW, View.MeasureSpec.AT_MOST)
                            , View.MeasureSpec.makeMeasureSpec(mScreenW, View.MeasureSpec.AT_MOST));
                    goodsPrice.measure(View.MeasureSpec.makeMeasureSpec(mScreenW, View.MeasureSpec.AT_MOST)
                            , View.MeasureSpec.makeMeasureSpec(mScreenW, View.MeasureSpec.AT_MOST));
                    goodsMemberFlag.measure(View.MeasureSpec.makeMeasureSpec(mScreenW, View.MeasureSpec.AT_MOST)
                            , View.MeasureSpec.makeMeasureSpec(mScreenW, View.MeasureSpec.AT_MOST));
                    int changeNumW = changeNumParent.getMeasuredWidth();
                    int priceW = goodsPrice.getMeasuredWidth();
                    int memberFlagW = (goodsMemberFlag.getVisibility() == View.GONE) ? 0 : goodsMemberFlag.getMeasuredWidth();
                    // The fragment's view must be attached and laid out for getWidth to give a
                    // real width here.
                    if ((fragment.getView().getWidth() - AppUtils.dp2px(holder.itemView.getContext(), 145)) > (changeNumW + priceW + memberFlagW)) {
                        priceParent.setOrientation(LinearLayout.HORIZONTAL);
                        ((LinearLayout.LayoutParams) goodsMemberFlag.getLayoutParams()).leftMargin = AppUtils.dp2px(holder.itemView.getContext(), 3);
                        ((LinearLayout.LayoutParams) goodsMemberFlag.getLayoutParams()).topMargin = 0;
                    } else {
                        priceParent.setOrientation(LinearLayout.VERTICAL);
                        ((LinearLayout.LayoutParams) goodsMemberFlag.getLayoutParams()).leftMargin = 0;
                        ((LinearLayout.LayoutParams) goodsMemberFlag.getLayoutParams()).topMargin = AppUtils.dp2px(holder.itemView.getContext(), 3);
                    }
                }
                break;
        }
    }

    /**
     * Inflating with a null root leaves the view without LayoutParams, which convert relies on to
     * recognise new tag views.
     */
    private TextView makeDiscountView(Context context) {
        return (TextView) LayoutInflater.from(context).inflate(R.layout.view_discount_tag, null);
    }

    /**
     * A v3 of zero or more is taken as a member price. For example, v3=1290 and v2=1490 give price
     * 1290, old price 1490 and isMember true. A negative v3 gives price v2, old price
     * goods.getPrice() and isMember false.
     */
    private HomeAdapter.PriceResult findGoodsPrice(Goods goods) {
        Goods.VipPrice vipPrice = goods.getVipPrice();
        int realPrice;
        int oldPrice;
        boolean isMember;
        if (vipPrice.getV3() >= 0) {
            realPrice = vipPrice.getV3();
            oldPrice = vipPrice.getV2();
            isMember = true;
        } else {
            realPrice = vipPrice.getV2();
            oldPrice = goods.getPrice();
            isMember = false;
        }
        HomeAdapter.PriceResult result = new HomeAdapter.PriceResult(realPrice, oldPrice, isMember);
        return result;
    }

    /**
     * Wraps a Category as a title row in the adapter's list.
     */
    public static class CategoryEntity implements MultiItemEntity{
        public Category mCategory;

        public CategoryEntity(Category category) {
            mCategory = category;
        }

        @Override
        public int getItemType() {
            return VIEW_TYPE_CATEGORY;
        }

    }

    /**
     * Wraps a Goods as a product row; convert reads mGoods directly.
     */
    public static class GoodsEntity implements MultiItemEntity{

        public Goods mGoods;

        public GoodsEntity(Goods goods) {
            mGoods = goods;
        }

        @Override
        public int getItemType() {
            return VIEW_TYPE_GOODS;
        }
    }


}
