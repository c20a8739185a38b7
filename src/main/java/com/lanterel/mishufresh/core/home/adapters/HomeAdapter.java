/*
 * Turns grouped home-page data into one flat list of mixed rows and binds each row to its view.
 * The constructor flattens each wrapper into an optional banner row followed by its goods,
 * in-stock goods first, then appends a titled block of today's records. onCreateDefViewHolder
 * builds one view per row type and attaches its click listeners once. convert fills the views and
 * stores the bound Goods or Category in view tags, so those fixed listeners act on whichever item
 * is currently shown. Clicks go to the four listeners given to setListeners, and each is skipped
 * when its listener is null.
 */
package com.lanterel.mishufresh.core.home.adapters;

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
import com.lanterel.mishufresh.app.glide.GlideRequest;
import com.lanterel.mishufresh.core.home.interfaces.OnAddGoodsToCarListener;
import com.lanterel.mishufresh.core.home.interfaces.OnCategoryClickListener;
import com.lanterel.mishufresh.core.home.interfaces.OnGoodsClickListener;
import com.lanterel.mishufresh.core.home.interfaces.OnReduceGoodsToCarListener;
import com.lanterel.mishufresh.entity.Category;
import com.lanterel.mishufresh.entity.Goods;
import com.lanterel.mishufresh.entity.http.HomeData;
import com.lanterel.mishufresh.utils.AppUtils;
import com.lanterel.mishufresh.utils.TimeUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Each entity class at the bottom returns one of the constants below from getItemType, and both
 * onCreateDefViewHolder and convert switch on that value.
 */
public class HomeAdapter extends BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder> {

    public static final int VIEW_TYPE_CATEGORY = 1;
    /**
     * Used for the title row built from GoodsTitleEntity; sold-out goods still use
     * VIEW_TYPE_SINGLE_GOODS.
     */
    public static final int VIEW_TYPE_NO_INVENTORY = 2;
    public static final int VIEW_TYPE_SINGLE_GOODS = 3;

    private OnCategoryClickListener mOnCategoryClickListener;
    private OnAddGoodsToCarListener mOnAddGoodsToCarListener;
    private OnReduceGoodsToCarListener mOnReduceGoodsToCarListener;
    private OnGoodsClickListener mOnGoodsClickListener;
    /**
     * Pixel size of 10dp, computed on the first holder creation because it needs a Context; zero
     * means not yet computed.
     */
    private int mCategoryTopMargin;

    /**
     * Fills mData directly after starting from an empty list. Example: a wrapper with an image and
     * goods [A, B] gives rows Banner, A, B, while a wrapper with neither image nor gif gives only
     * A, B. A null set skips straight to todayRecords.
     */
    public HomeAdapter(List<HomeData.GoodsWrapper> set, List<Goods> todayRecords) {
        super(new ArrayList<>());
        if (set != null) {
            for (HomeData.GoodsWrapper wrapper : set) {
                // A banner row is made when at least one of image and gif is non-empty.
                if (!(AppUtils.isEmpty(wrapper.getImage()) && AppUtils.isEmpty(wrapper.getGif()))) {
                    Category category = new Category();
                    category.setImage(wrapper.getImage());
                    category.setName(wrapper.getTitle());
                    category.setGif(wrapper.getGif());
                    category.setJumpTo(wrapper.getJumpTo());
                    mData.add(new CategoreEntity(category));
                }
                List<Goods> goodsList = wrapper.getGoods();
                // Reorders the wrapper's own list in place before rows are added, so sold-out
                // goods sink to the end of each group.
                resortNoInventoryGoods(goodsList);

                if (goodsList != null)
                    for (Goods goods : goodsList) {
                        mData.add(new SingleGoodsEntity(goods));
                    }
            }
        }

        // The title row is added only when there is at least one record, so an empty list leaves
        // no heading without goods.
        if (todayRecords != null && todayRecords.size() > 0) {
            mData.add(new GoodsTitleEntity("今日售罄，明日送达"));
            for (Goods goods : todayRecords) {
                mData.add(new SingleGoodsEntity(goods));
            }
        }
    }

    /**
     * Stable partition that keeps the relative order inside each half. Example: inventories [3, 0,
     * 5, -1] become [3, 5, 0, -1], because zero and negative values both count as out of stock.
     */
    private void resortNoInventoryGoods(List<Goods> list) {
        if (list == null)
            return;

        List<Goods> inventoryGoods = new ArrayList<>();
        List<Goods> noInteventoryGoods = new ArrayList<>();

        for (Goods g : list) {
            if (g.getFinalInventory() > 0) {
                inventoryGoods.add(g);
            } else {
                noInteventoryGoods.add(g);
            }
        }

        // Clears and refills the same list object, so whoever holds this list sees the new order
        // too.
        list.clear();
        list.addAll(inventoryGoods);
        list.addAll(noInteventoryGoods);
    }

    /**
     * Any listener may be null; each click helper checks its own listener before calling it.
     */
    public void setListeners(OnAddGoodsToCarListener addGoodsToCarListener, OnReduceGoodsToCarListener reducetoSCar, OnCategoryClickListener categoryClickListener, OnGoodsClickListener goodsClickListener) {
        mOnAddGoodsToCarListener = addGoodsToCarListener;
        mOnReduceGoodsToCarListener = reducetoSCar;
        mOnCategoryClickListener = categoryClickListener;
        mOnGoodsClickListener = goodsClickListener;
    }

    private void clickAddtoSCar(View view, Goods goods) {
        if (mOnAddGoodsToCarListener != null) {
            mOnAddGoodsToCarListener.onAdded(view, goods);
            // The analytics event is sent only when a listener exists. Both the plus button and
            // the cart button route here.
            MobclickAgent.onEvent(view.getContext(), "click_add_scar");
        }
    }

    private void clickReducetoSCar(View view, Goods goods) {
        if (mOnReduceGoodsToCarListener != null) {
            mOnReduceGoodsToCarListener.onReduce(view, goods);
        }
    }

    private void clickCategory(Category category) {
        if (mOnCategoryClickListener != null) {
            mOnCategoryClickListener.onCategoryClick(category);
        }
    }

    private void clickGoods(Goods goods) {
        if (mOnGoodsClickListener != null) {
            mOnGoodsClickListener.onGoodsClick(goods);
        }
    }

    @Override
    protected BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {

        if (mCategoryTopMargin == 0)
            mCategoryTopMargin = AppUtils.dp2px(parent.getContext(), 10);
        View view = null;

        switch (viewType) {
            case HomeAdapter.VIEW_TYPE_CATEGORY:

                // Banner rows are built in code rather than inflated: a FrameLayout holding one
                // full-size ImageView, which convert later reads as child 0.
                FrameLayout parentContainer = new FrameLayout(parent.getContext());
                view = parentContainer;

                ImageView imageView = new ImageView(parent.getContext());
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                parentContainer.addView(imageView, new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT
                ));

                // The Category comes from the tag that convert sets, so this listener is created
                // once per holder yet follows whichever item is bound.
                parentContainer.setOnClickListener((v) -> {
                    clickCategory((Category) v.getTag());
                });

                // Height is 35% of the width left after 15dp margins on each side. Example: with a
                // 1080 px screen and 45 px for 15dp, height = (1080 - 90) * 0.35 = 346.5,
                // truncated to 346.
                int margin = AppUtils.dp2px(parent.getContext(), 15);
                // Reads the screen width through the parent's Context, cast to Activity.
                int displayWidth = AppUtils.getScreenSize((Activity) parent.getContext()).x;
                int height = (int) ((displayWidth - margin * 2) * 0.35f);
                // MarginLayoutParams are used so convert can cast them and set topMargin per
                // position.
                ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT, height
                );
                params.leftMargin = margin;
                params.rightMargin = margin;
                parentContainer.setLayoutParams(params);
                break;
            case HomeAdapter.VIEW_TYPE_NO_INVENTORY:
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_home_no_inventory_goods_title, parent, false);
                break;
            case HomeAdapter.VIEW_TYPE_SINGLE_GOODS:
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_rect_goods, parent, false);

                // The Goods comes from the tag set in convert. The plus and minus buttons pass the
                // icon found inside the clicked button as the view.
                view.findViewById(R.id.btn_increase).setOnClickListener(v ->
                        clickAddtoSCar(v.findViewById(R.id.iv_add_car_icon),
                                (Goods) v.getTag()));
                view.findViewById(R.id.btn_reduce).setOnClickListener(v -> clickReducetoSCar(v.findViewById(R.id.iv_reduce_car_icon), (Goods) v.getTag()));
                // The cart button passes itself as the view and reuses the add path, analytics
                // event included.
                view.findViewById(R.id.btn_scar).setOnClickListener(v ->
                        clickAddtoSCar(v,
                                (Goods) v.getTag())
                );
                view.setOnClickListener(v -> {
                    clickGoods((Goods) v.getTag());
                });

                // Lets the name wrap to two lines, overriding whatever the inflated layout set.
                TextView nameView = view.findViewById(R.id.tv_name);
                nameView.setMaxLines(2);
                nameView.setSingleLine(false);

                // Forces the image area to a 110dp square.
                View iconImage = view.findViewById(R.id.image_parent);
                iconImage.getLayoutParams().width = AppUtils.dp2px(view.getContext(), 110);
                iconImage.getLayoutParams().height = AppUtils.dp2px(view.getContext(), 110);
                break;
        }

        return createBaseViewHolder(view);
    }

    @Override
    protected void convert(BaseViewHolder helper, MultiItemEntity item) {

        switch (item.getItemType()) {
            case HomeAdapter.VIEW_TYPE_CATEGORY:
                // Child 0 is the ImageView added in onCreateDefViewHolder.
                ImageView imageView = (ImageView) ((ViewGroup) helper.itemView).getChildAt(0);
                CategoreEntity categoreEntity = (CategoreEntity) item;
                initCategoryView(imageView, categoreEntity.mCategory);
                helper.itemView.setTag(categoreEntity.mCategory);

                ViewGroup.MarginLayoutParams params =
                        (ViewGroup.MarginLayoutParams) helper.itemView.getLayoutParams();
                // Rows at adapter positions 0 and 1 get no top margin; later banners get the
                // cached 10dp gap.
                if (helper.getAdapterPosition() > 1) {
                    params.topMargin = mCategoryTopMargin;
                } else {
                    params.topMargin = 0;
                }
                break;
            case HomeAdapter.VIEW_TYPE_NO_INVENTORY:
                helper.setText(R.id.tv_title, ((GoodsTitleEntity) item).title);
                break;
            case HomeAdapter.VIEW_TYPE_SINGLE_GOODS:
                Goods goods = ((SingleGoodsEntity) item).goods;

                // Loaded as a bitmap with a 300 ms cross-fade into the row's image view.
                GlideApp.with(helper.itemView)
                        .asBitmap()
                        .load(goods.getListImage())
                        .transition(BitmapTransitionOptions.withCrossFade(300))
                        .into((ImageView) helper.getView(R.id.iv_image));

                helper.setText(R.id.tv_name, goods.getFullName());
                helper.setText(R.id.tv_desc, goods.getDesc());
                PriceResult priceResult = findGoodsPrice(goods);

                View memberFlagView = helper.getView(R.id.iv_member_flag);
                TextView priceView = helper.getView(R.id.tv_price);
                TextView oldPriceView = helper.getView(R.id.tv_old_price);

                // With a member price, the row shows the member flag, colours the price in the
                // member colour and always shows the v2 value as the old price in accent colour.
                if (priceResult.hasV3) {
                    // has member price
                    memberFlagView.setVisibility(View.VISIBLE);
                    oldPriceView.setVisibility(View.VISIBLE);
                    priceView.setTextColor(ContextCompat.getColor(helper.itemView.getContext(), R.color.member_primary_color));
                    oldPriceView.setTextColor(ContextCompat.getColor(helper.itemView.getContext(), R.color.colorAccent));
                    priceView.setText(AppUtils.makeGoodsPriceSpannableString(AppUtils.fPriceYN(priceResult.price)));
                    oldPriceView.setText(AppUtils.fPriceYN(priceResult.oldPrice));
                } else {
                    memberFlagView.setVisibility(View.GONE);
                    // Without a member price, the old price is INVISIBLE when it equals the
                    // current price, so it still takes its space and the row layout does not
                    // shift.
                    if (priceResult.price == priceResult.oldPrice) {
                        oldPriceView.setVisibility(View.INVISIBLE);
                    } else
                        oldPriceView.setVisibility(View.VISIBLE);
                    priceView.setTextColor(ContextCompat.getColor(helper.itemView.getContext(), R.color.colorAccent));
                    oldPriceView.setTextColor(ContextCompat.getColor(helper.itemView.getContext(), R.color.app_others_text_color));
                    priceView.setText(AppUtils.makeGoodsPriceSpannableString(AppUtils.fPriceYN(priceResult.price)));
                    oldPriceView.setText(AppUtils.fPriceYN(priceResult.oldPrice));
                }

                // These tags feed the click lambdas attached in onCreateDefViewHolder, so they are
                // reset on every bind as holders are reused.
                helper.getView(R.id.btn_increase).setTag(goods);
                helper.getView(R.id.btn_reduce).setTag(goods);
                helper.getView(R.id.btn_scar).setTag(goods);
                helper.itemView.setTag(goods);

                int leftInventory = goods.getFinalInventory();
                View parentAddScarView = helper.getView(R.id.parent_add_scar);
                ImageView addScarButton = helper.getView(R.id.btn_scar);

                // The mask covers goods with zero or negative inventory.
                helper.setVisible(R.id.inventory_mask_view, leftInventory <= 0);

                // Out of stock: the cart button stays visible but shows the invalid icon and
                // cannot be clicked. The plus/minus group is hidden in both branches.
                if (leftInventory <= 0) {
                    parentAddScarView.setVisibility(View.GONE);
                    addScarButton.setVisibility(View.VISIBLE);
                    addScarButton.setImageResource(R.drawable.ic_list_scar_invalid);
                    addScarButton.setClickable(false);
                } else {
                    addScarButton.setImageResource(R.drawable.ic_list_scar);
                    addScarButton.setClickable(true);
                    addScarButton.setVisibility(View.VISIBLE);
                    parentAddScarView.setVisibility(View.GONE);
                }

                // The discount icon is shown only for in-stock goods with a non-empty icon URL.
                if (!AppUtils.isEmpty(goods.getDiscountIcon()) &&
                        leftInventory > 0) {
                    helper.setVisible(R.id.iv_discount, true);
                    GlideApp.with(helper.itemView)
                            .load(goods.getDiscountIcon())
                            .into((ImageView) helper.getView(R.id.iv_discount));
                } else {
                    helper.setVisible(R.id.iv_discount, false);
                }

                // Copied into a new list, so inserting the presale tag does not change the Goods'
                // own tag list.
                List<String> discountTags = findGoodsDiscountTags(goods);
                List<String> allTags;
                if (discountTags == null) {
                    allTags = new ArrayList<>();
                } else
                    allTags = new ArrayList<>(discountTags);

                // The presale time is in seconds; the long literal 1000L keeps the product from
                // overflowing int when converting to milliseconds.
                if (goods.getPreSaleTime() > 0) {
                    //预售时间
                    Date date = new Date(goods.getPreSaleTime() * 1000L);
                    // Inserted at index 0 so the shipping-date tag comes before the discount tags.
                    allTags.add(0, String.format("预计%s月%s日发货", TimeUtils.getMonth(date), TimeUtils.getDay(date)));
                }

                LinearLayout discountsView = helper.getView(R.id.discount_containter);
                // Tag views in the container are reused across binds: existing children are kept
                // and only missing ones are inflated. Reused views keep the left margin they got
                // when first added.
                int originChildCount = discountsView.getChildCount();

                if (allTags.size() > 0) {
                    int rightPadding = AppUtils.dp2px(helper.itemView.getContext(), 8);

                    TextView discountItemView;
                    for (int i = 0; i < allTags.size(); i++) {
                        // Example: 3 existing children and 5 tags reuse indices 0 to 2 and inflate
                        // two views; 5 children and 2 tags reuse 0 and 1, and the remaining 3 are
                        // removed below.
                        if (i >= originChildCount) {
                            discountItemView = makeDiscountView(helper.itemView.getContext());
                        } else {
                            discountItemView = (TextView) discountsView.getChildAt(i);
                            discountItemView.setVisibility(View.VISIBLE);
                        }
                        ViewGroup.MarginLayoutParams layoutParams = (LinearLayout.LayoutParams)
                                discountItemView.getLayoutParams();

                        // Null layout params mark a freshly inflated view, since makeDiscountView
                        // inflates without a parent. Only those views get params and are added;
                        // the first tag gets no left margin and later ones get 8dp.
                        if (layoutParams == null) {
                            layoutParams = new LinearLayout.LayoutParams(
                                    LinearLayout.LayoutParams.WRAP_CONTENT,
                                    ViewGroup.LayoutParams.MATCH_PARENT
                            );
                            ((LinearLayout.LayoutParams) layoutParams).leftMargin = i == 0 ? 0 : rightPadding;
                            discountItemView.setLayoutParams(layoutParams);
                            discountsView.addView(discountItemView);
                        }
                        discountItemView.setText(allTags.get(i));
                    }

                    // remove unused views
                    if (originChildCount > allTags.size()) {
                        // Removes the surplus children that follow the last used tag.
                        discountsView.removeViews(allTags.size(), originChildCount - allTags.size());
                    }
                } else {
                    // With no tags, children are hidden rather than removed; the reuse branch
                    // above makes them visible again on a later bind.
                    for (int i = 0; i < originChildCount; i++) {
                        discountsView.getChildAt(i).setVisibility(View.GONE);
                    }
                }

                // The divider shows only when the next row is also a goods row, so goods followed
                // by a banner or title get none, and the last row never does. The next item's data
                // index is the adapter position minus the header count, plus one.
                if (helper.getAdapterPosition() < getItemCount() - 1) {
                    MultiItemEntity nextItemEntity = getItem(helper.getAdapterPosition() - getHeaderLayoutCount() + 1);
                    helper.setVisible(R.id.divider, nextItemEntity != null && nextItemEntity.getItemType() == VIEW_TYPE_SINGLE_GOODS);
                } else {
                    helper.setVisible(R.id.divider, false);
                }
                break;
        }
    }

    private List<String> findGoodsDiscountTags(Goods goods) {
        return goods.getGoodsDiscountTags();
    }

    /**
     * Example: v3 = 1990, v2 = 2290 gives price 1990, oldPrice 2290, hasV3 true. v3 = -1 gives
     * price = v2 and oldPrice = goods.getPrice(). A v3 of 0 counts as a member price because the
     * check is >= 0.
     */
    private PriceResult findGoodsPrice(Goods goods) {
        int price = 0;
        int oldPrice = 0;

        Goods.VipPrice priceInfo = goods.getVipPrice();
        boolean hasV3 = false;
        if (priceInfo.getV3() >= 0) {
            hasV3 = true;
            price = priceInfo.getV3();
            oldPrice = priceInfo.getV2();
        } else {
            hasV3 = false;
            price = priceInfo.getV2();
            oldPrice = goods.getPrice();
        }
        return new PriceResult(price, oldPrice, hasV3);
    }

    /**
     * Inflated with no parent, so the returned view has no layout params; convert relies on that
     * to know the view still has to be added.
     */
    private TextView makeDiscountView(Context context) {
        return (TextView) LayoutInflater.from(context).inflate(R.layout.view_discount_tag, null);
    }

    /**
     * A non-empty gif is loaded as an animation in preference to the still image, and either one
     * is fitted with fitCenter.
     */
    private void initCategoryView(ImageView imageView, Category category) {
        GlideRequest request;
        String url;
        if (!AppUtils.isEmpty(category.getGif())) {
            request = GlideApp.with(imageView).asGif();
            url = category.getGif();
        } else {
            request = GlideApp.with(imageView).asBitmap();
            url = category.getImage();
        }
        request.load(url).fitCenter().into(imageView);
    }

    /**
     * Immutable result of findGoodsPrice; hasV3 chooses the member-price styling in convert.
     */
    public static class PriceResult {
        public final int price, oldPrice;
        public final boolean hasV3;

        public PriceResult(int price, int oldPrice, boolean hasV3) {
            this.price = price;
            this.oldPrice = oldPrice;
            this.hasV3 = hasV3;
        }
    }

    /**
     * Row that carries only a title string, used for the heading above today's records.
     */
    public static class GoodsTitleEntity implements MultiItemEntity {
        public final String title;

        GoodsTitleEntity(String title) {
            this.title = title;
        }

        @Override
        public int getItemType() {
            return HomeAdapter.VIEW_TYPE_NO_INVENTORY;
        }
    }

    /**
     * Banner row wrapping the Category that convert loads and stores as the click tag.
     */
    public static class CategoreEntity implements MultiItemEntity {

        public final Category mCategory;

        CategoreEntity(Category category) {
            mCategory = category;
        }

        @Override
        public int getItemType() {
            return HomeAdapter.VIEW_TYPE_CATEGORY;
        }
    }

    /**
     * Goods row; sold-out goods use this type too and are styled in convert by their inventory.
     */
    public static class SingleGoodsEntity implements MultiItemEntity {

        public final Goods goods;

        public SingleGoodsEntity(Goods goods) {
            this.goods = goods;
        }

        @Override
        public int getItemType() {
            return HomeAdapter.VIEW_TYPE_SINGLE_GOODS;
        }
    }
}
