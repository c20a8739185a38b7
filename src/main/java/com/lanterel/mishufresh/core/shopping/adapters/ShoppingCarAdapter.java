/*
 * Flattens a shopping cart of order blocks, discounts, goods and add-on items into one
 * RecyclerView list, and binds each of four row types. changeData sets the row order: shop header,
 * global discounts, then for each block its discount, its goods each followed by their own
 * additions, then the discount's additions. convert binds rows from that list and looks at the row
 * above a goods row to pick its divider and top margin. Selection lives in two places: each Goods'
 * isCarChecked flag in normal mode and mEditSelectedSet in edit mode, so setEdit, setSelectAll,
 * onGoodsChecked and checkSelectedAll must all agree on isEdit. Count changes, clicks and
 * selection changes go out through listener interfaces to the host.
 */
package com.lanterel.mishufresh.core.shopping.adapters;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.lanterel.mishufresh.R;
import com.lanterel.mishufresh.app.glide.GlideApp;
import com.lanterel.mishufresh.core.home.adapters.HomeAdapter;
import com.lanterel.mishufresh.core.shopping.presenters.ShoppingCarPresenter;
import com.lanterel.mishufresh.entity.Addition;
import com.lanterel.mishufresh.entity.Discount;
import com.lanterel.mishufresh.entity.Goods;
import com.lanterel.mishufresh.entity.http.ShoppingCarData;
import com.lanterel.mishufresh.manager.UserCenterManager;
import com.lanterel.mishufresh.utils.AppUtils;
import com.lanterel.mishufresh.utils.TimeUtils;
import com.yqritc.recyclerviewflexibledivider.VerticalDividerItemDecoration;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Multi-type adapter in which each row's getItemType picks one of the layouts registered in the
 * constructor. GoodsEntity keeps the Goods it is given rather than a copy, so the isCarChecked
 * writes made here land on the objects taken from the block lists.
 */
public class ShoppingCarAdapter extends BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder> {

    /**
     * Row type ids. Each one is returned by one entity class's getItemType and mapped to a layout
     * in the constructor, so a new row type needs both.
     */
    public static final int VIEW_TYPE_DISCOUNT = 1;
    public static final int VIEW_TYPE_GOODS = 2;
    public static final int VIEW_TYPE_ADDITION = 3;
    public static final int VIEW_TYPE_SHOP = 4;

    /**
     * Chooses which selection store is read and written, and whether number taps and long clicks
     * react. Change it only through setEdit, which also resets the edit set.
     */
    private boolean isEdit = false;

    /**
     * Goods picked while in edit mode. It is kept apart from each Goods' isCarChecked flag, so
     * editing leaves the checkout selection alone. It is cleared on every mode switch. As a
     * HashSet, duplicates collapse by Goods equality and iteration order is not list order.
     */
    private Set<Goods> mEditSelectedSet = new HashSet<>();

    /**
     * Side inset for dividers between rows of the same block. A value of 0 means not yet computed;
     * it is set to 15dp on the first view holder creation, where a Context is available.
     */
    private int mDividerLeftMargin;

    /**
     * Bag panel state chosen with the open button. It is NONE until the first toggle and then OPEN
     * or CLOSE. It survives rebinding and updateData, so after a toggle the panel no longer
     * follows isBuyedBag.
     */
    private int mShoppingBagStatus = ShopEntity.NONE;

    /**
     * Host callbacks registered through the setters below. The adapter only reports events through
     * them and leaves changes to cart counts to the host.
     */
    private OnSelectedAllListener mOnSelectedAllListener;
    private OnChangeGoodsNumListener mOnChangeGoodsNumListener;
    private OnGoodsSelectedListener mOnGoodsSelectedListener;
    private OnDiscountClickListener mOnDiscountClickListener;
    private OnScarNumClickListener mOnScarNumClickListener;
    private OnGoodsLongClickListener mOnGoodsLongClickListener;
    private OnShopCBCheckListener mOnShopCBCheckListener;

    /**
     * Starts the base adapter with an empty list and registers one layout per row type before
     * adding the flattened rows, so every layout is known before any row is created.
     */
    public ShoppingCarAdapter(List<ShoppingCarPresenter.OrderBlock> orderBlocks, List<Discount> globalDiscounts,
                              List<Goods> shoppingBagGoods, String shopName, String shopActivity,
                              boolean isBuyedBag) {
        super(new ArrayList<>());
        addItemType(VIEW_TYPE_DISCOUNT, R.layout.item_scar_discount);
        addItemType(VIEW_TYPE_GOODS, R.layout.item_scar_goods);
        addItemType(VIEW_TYPE_ADDITION, R.layout.item_scar_addition);
        addItemType(VIEW_TYPE_SHOP, R.layout.item_scar_shop);
        addData(changeData(orderBlocks, globalDiscounts, shoppingBagGoods, shopName, shopActivity, isBuyedBag));
    }

    /**
     * Rebuilds the flat row list from fresh cart data and swaps it in with setNewData, replacing
     * all rows. The edit set and the bag panel state are kept as they were.
     */
    public void updateData(List<ShoppingCarPresenter.OrderBlock> orderBlocks, List<Discount> globalDiscounts,
                           List<Goods> shoppingBagGoods, String shopName, String shopActivity,
                           boolean isBuyedBag) {
        setNewData(changeData(orderBlocks, globalDiscounts, shoppingBagGoods, shopName, shopActivity, isBuyedBag));
    }

    /**
     * Example: one global discount Gd and one order with a block {discount D, goods G1 with
     * addition A1, discount addition X} gives [Shop, Gd, D, G1, A1, X], and X is flagged as the
     * block's last row. A block without a discount yields only its goods and their additions. With
     * null or empty orderBlocks the result holds only the global discounts, with no shop header.
     */
    private List<MultiItemEntity> changeData(List<ShoppingCarPresenter.OrderBlock> orderBlocks,
                                             List<Discount> globalDiscounts, List<Goods> shoppingBagGoods,
                                             String shopName, String shopActivity, boolean isBuyedBag) {
        List<MultiItemEntity> data = new ArrayList<>();

        // The shop header exists only when there is at least one order, and then it is always row
        // 0. setShopSelected and isShopSelected depend on that position.
        if (orderBlocks != null && orderBlocks.size() > 0) {
            ShopEntity shopEntity = new ShopEntity(shoppingBagGoods, shopName, shopActivity, isBuyedBag);
            data.add(shopEntity);
        }

        // Global discounts come straight after the header with isGlobal true, which convert uses
        // to show a divider under them.
        if (globalDiscounts != null) {
            for (Discount discount : globalDiscounts) {
                DiscountEntity discountEntity = new DiscountEntity(discount, true);
                data.add(discountEntity);
            }
        }

        if (orderBlocks != null && orderBlocks.size() > 0) {
            for (ShoppingCarPresenter.OrderBlock order : orderBlocks) {
                // A block list that is null skips the whole order; an empty list simply adds
                // nothing.
                List<ShoppingCarData.GoodsDiscountBlock> blockList = order.getBlockList();
                if (blockList == null) {
                    continue;
                }
                int size = blockList.size();
                for (int i = 0; i < size; i++) {
                    ShoppingCarData.GoodsDiscountBlock block = blockList.get(i);
                    // A block's own discount row comes first, tagged with the order index and not
                    // yet marked as last in the block.
                    if (block.getDiscount() != null) {
                        DiscountEntity discountEntity = new DiscountEntity(block.getDiscount(), false);
                        discountEntity.setOrderIndex(order.getIndex());
                        discountEntity.setBlockLastOne(false);
                        data.add(discountEntity);
                    }

                    List<MultiItemEntity> entities = makeGoodsMultiItemEntity(block.getGoodsList(), order.getIndex());
                    data.addAll(entities);

                    // Additions attached to the block discount follow all of the block's goods and
                    // their own additions.
                    List<Addition> additionList = null;
                    if (block.getDiscount() != null) {
                        additionList = block.getDiscount().getAdditionList();
                    }
                    if (additionList != null && additionList.size() > 0) {
                        for (Addition addition : additionList) {
                            AdditionEntity additionEntity = new AdditionEntity(addition);
                            additionEntity.setOrderIndex(order.getIndex());
                            data.add(additionEntity);
                        }
                    }

                    // Marks whatever row now ends the list as the block's last row; convert reads
                    // this to draw a full-width divider below it. If a block added nothing, the
                    // mark falls on the previous block's last row or on a global discount. The
                    // shop header is not a BlockEntity, so it is never marked.
                    if (data.size() > 0 && data.get(data.size() - 1) instanceof BlockEntity) {
                        BlockEntity lastBlockEntity = (BlockEntity) data.get(data.size() - 1);
                        lastBlockEntity.setBlockLastOne(true);
                    }
                }
            }
            return data;
        } else {
            return data;
        }
    }

    /**
     * Each goods row is followed directly by its own addition rows, and all of them get the same
     * order index. For example, [G1 with A1 and A2, G2] gives [G1, A1, A2, G2]. Null or empty
     * input returns an empty list.
     */
    private List<MultiItemEntity> makeGoodsMultiItemEntity(List<Goods> goodsList, int orderIndex) {
        List<MultiItemEntity> data = new ArrayList<>();
        if (goodsList != null && goodsList.size() > 0) {
            for (Goods goods : goodsList) {
                GoodsEntity goodsEntity = new GoodsEntity(goods);
                goodsEntity.setOrderIndex(orderIndex);
                data.add(goodsEntity);

                List<Addition> additionList = goods.getAdditionList();
                if (additionList != null) {
                    for (Addition addition : additionList) {
                        AdditionEntity additionEntity = new AdditionEntity(addition);
                        additionEntity.setOrderIndex(orderIndex);
                        data.add(additionEntity);
                    }
                }
            }
            return data;
        } else {
            return data;
        }
    }

    public void setSelectedAllListener(OnSelectedAllListener listener) {
        mOnSelectedAllListener = listener;
    }

    public void setChangeGoodsNumListener(OnChangeGoodsNumListener listener) {
        mOnChangeGoodsNumListener = listener;
    }

    public void setGoodsSelectedListener(OnGoodsSelectedListener listener) {
        mOnGoodsSelectedListener = listener;
    }

    public void setDiscountClickListener(OnDiscountClickListener listener) {
        mOnDiscountClickListener = listener;
    }

    public void setScarNumClickListener(OnScarNumClickListener listener) {
        mOnScarNumClickListener = listener;
    }

    public void setGoodsLongClickListener(OnGoodsLongClickListener listener) {
        mOnGoodsLongClickListener = listener;
    }

    public void setOnShopCBCheckListener(OnShopCBCheckListener listener) {
        mOnShopCBCheckListener = listener;
    }

    /**
     * In edit mode this returns the edit set's contents in HashSet order. Otherwise it walks the
     * rows in list order and collects goods whose isCarChecked is 1. It never returns null, and an
     * empty cart gives an empty list.
     */
    @NonNull
    public List<Goods> getSelectedGoods() {
        List<Goods> goodsList = new ArrayList<>();

        if (isEdit) {
            goodsList.addAll(mEditSelectedSet);
        } else {
            for (MultiItemEntity item : mData) {
                if (item instanceof GoodsEntity) {
                    GoodsEntity goodsEntity = (GoodsEntity) item;
                    if (goodsEntity.goods.getIsCarChecked() == 1) {
                        goodsList.add(goodsEntity.goods);
                    }
                }
            }
        }
        return goodsList;
    }

    /**
     * Does nothing when the mode is unchanged. A switch clears the edit set. Entering edit mode
     * puts every goods row into the set and tells the select-all listener (true, true). Leaving
     * edit mode only redraws, so the checkboxes show isCarChecked again.
     */
    public void setEdit(boolean edit) {
        if (isEdit != edit) {
            isEdit = edit;
            mEditSelectedSet.clear();
            if (edit) {
                // This runs after isEdit has been updated, so it fills the edit set rather than
                // writing isCarChecked flags.
                setSelectAll(true);
                if (mOnSelectedAllListener != null) {
                    mOnSelectedAllListener.onSelectedAll(true, true);
                }
            } else {
                notifyDataSetChanged();
            }
        }
    }

    public boolean isEdit() {
        return isEdit;
    }

    /**
     * In edit mode this fills or empties the edit set with every goods row. In normal mode it sets
     * isCarChecked to 1 or 0 on every goods row, including rows that convert forces back to 0 when
     * they are bound as not selectable. Both modes redraw all rows, and neither calls the
     * select-all listener.
     */
    public void setSelectAll(boolean selected) {
        if (isEdit) {
            if (selected) {
                for (MultiItemEntity item : mData) {
                    if (item instanceof GoodsEntity) {
                        mEditSelectedSet.add(((GoodsEntity) item).goods);
                    }
                }
            } else {
                mEditSelectedSet.clear();
            }
        } else {
            for (MultiItemEntity item : mData) {
                if (item instanceof GoodsEntity) {
                    ((GoodsEntity) item).goods.setIsCarChecked(selected ? 1 : 0);
                }
            }
        }

        notifyDataSetChanged();
    }

    /**
     * Treats row 0 as the ShopEntity header, which changeData puts there whenever there are
     * orders. A null row 0 is ignored. The redraw lets the header checkbox pick up the flag.
     */
    public void setShopSelected(boolean isSelected)
    {
        ShopEntity shopEntity = (ShopEntity) getItem(0);
        if (shopEntity == null)
        {
            return;
        }
        shopEntity.isSelected = isSelected;
        notifyDataSetChanged();
    }

    /**
     * Reads the same header flag, returning false when there is no row 0.
     */
    public boolean isShopSelected()
    {
        ShopEntity shopEntity = (ShopEntity) getItem(0);
        if (shopEntity == null)
        {
            return false;
        }
        return shopEntity.isSelected;
    }

    /**
     * Handles a goods checkbox click; the view's tag is the Goods set in convert. Edit mode
     * updates the edit set, normal mode updates isCarChecked. In either mode the goods listener
     * gets one call with the mode and the new state. The select-all listener then gets the
     * recomputed all-selected state.
     */
    private void onGoodsChecked(View view, boolean checked) {
        Goods goods = (Goods) view.getTag();
        if (isEdit) {
            if (checked) {
                mEditSelectedSet.add(goods);
            } else {
                mEditSelectedSet.remove(goods);
            }

            if (mOnGoodsSelectedListener != null) {
                mOnGoodsSelectedListener.onSelected(goods, isEdit, checked);
            }
        } else {
            goods.setIsCarChecked(checked ? 1 : 0);
        }

        // The normal-mode notice comes after the flag is written, so the listener sees the updated
        // isCarChecked.
        if (!isEdit && mOnGoodsSelectedListener != null) {
            mOnGoodsSelectedListener.onSelected(goods, isEdit, checked);
        }

        if (mOnSelectedAllListener != null) {
            mOnSelectedAllListener.onSelectedAll(isEdit, checkSelectedAll());
        }
    }

    /**
     * Returns true unless some goods row counts as unselected. Edit mode needs every goods row in
     * the edit set. Normal mode only counts goods with status 1, so an unchecked goods with any
     * other status does not block. Example: G1 (status 1, checked) and G2 (status -1, unchecked)
     * give true in normal mode, but false in edit mode if G2 is not in the set. With no goods rows
     * the result is true.
     */
    private boolean checkSelectedAll() {
        for (MultiItemEntity item : mData) {
            if (!(item instanceof GoodsEntity)) {
                continue;
            }
            Goods goods = ((GoodsEntity) item).goods;
            if ((isEdit && !mEditSelectedSet.contains(goods))
                    || (!isEdit && goods.getIsCarChecked() != 1 && goods.getStatus() == 1)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Wires click and touch handlers once per created holder rather than on every bind. The
     * handlers read their Goods, Discount or ShopEntity from view tags that convert resets on
     * every bind, so they act on the row currently shown.
     */
    @Override
    protected BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
        if (mDividerLeftMargin == 0) {
            mDividerLeftMargin = AppUtils.dp2px(parent.getContext(), 15);
        }

        BaseViewHolder baseViewHolder = super.onCreateDefViewHolder(parent, viewType);

        switch (viewType) {
            case VIEW_TYPE_ADDITION:
                break;
            case VIEW_TYPE_DISCOUNT:
                // The Discount comes from the parent_action tag set in convert; a missing tag
                // means there is nothing to report.
                baseViewHolder.itemView.findViewById(R.id.parent_action).setOnClickListener(v -> {
                    if (v.getTag() == null) {
                        return;
                    }
                    mOnDiscountClickListener.onDiscountClicked((Discount) v.getTag());
                });
                break;
            case VIEW_TYPE_GOODS:
                // The checkbox has already toggled when onClick runs, so isChecked gives the new
                // state.
                baseViewHolder.itemView.findViewById(R.id.cb_order_select_all).setOnClickListener(v -> onGoodsChecked(v, ((CheckBox) v).isChecked()));
                // Reduce and increase only report the request, with the Goods from the button tag;
                // the host changes the count.
                baseViewHolder.itemView.findViewById(R.id.btn_reduce).setOnClickListener(v -> {
                    if (mOnChangeGoodsNumListener != null) {
                        mOnChangeGoodsNumListener.onChangeNum((Goods) v.getTag(), false);
                    }
                });
                baseViewHolder.itemView.findViewById(R.id.btn_increase).setOnClickListener(v -> {
                    mOnChangeGoodsNumListener.onChangeNum((Goods) v.getTag(), true);
                });

                // The count is an EditText, but typing is blocked: the soft keyboard is suppressed
                // here and convert makes the field non-focusable, so a tap only works as a click
                // signal.
                EditText etNum = (EditText) baseViewHolder.itemView.findViewById(R.id.tv_count);
                disableShowSoftInput(etNum);
                // Acts only on finger-up and only in edit mode, passing the holder's current
                // adapter position, the Goods tag and the field to the host. It returns false in
                // every case, so the EditText's own touch handling still runs.
                etNum.setOnTouchListener((v, event) -> {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        if (!isEdit) {
                            return false;
                        }
                        Goods goods = (Goods) v.getTag();

                        if (mOnScarNumClickListener != null && goods != null) {
                            mOnScarNumClickListener.onClickNumView(baseViewHolder.getAdapterPosition(), goods, (EditText) v);
                        }
                    }
                    return false;
                });

                // A long press reports the row's Goods from the item view tag, but only outside
                // edit mode. Returning false in edit mode leaves the event unconsumed. Otherwise
                // it returns true and consumes the event, even when no listener is set.
                baseViewHolder.itemView.setOnLongClickListener(v -> {
                    if (isEdit) {
                        return false;
                    }
                    if (mOnGoodsLongClickListener != null) {
                        mOnGoodsLongClickListener.onLongClick((Goods) v.getTag(), v);
                    }
                    return true;
                });
                break;
            case VIEW_TYPE_SHOP:
                // The click has already toggled the checkbox, so setting the same checked state
                // again changes nothing. The new state goes to the host and is stored on the
                // ShopEntity in the item view tag, so later binds keep it. Without a listener the
                // entity is not updated.
                baseViewHolder.itemView.findViewById(R.id.cb_order_select_all).setOnClickListener(v -> {
                    if (mOnShopCBCheckListener != null) {
                        CheckBox checkBox = (CheckBox) v;
                        checkBox.setChecked(checkBox.isChecked());

                        boolean isChecked = checkBox.isChecked();
                        mOnShopCBCheckListener.onShopChecked(isChecked);
                        ShopEntity tag = (ShopEntity) baseViewHolder.itemView.getTag();
                        tag.isSelected = isChecked;
                    }
                });

                // Toggles the bag list and remembers the choice in mShoppingBagStatus. Arrow
                // rotation 0 means open and 180 means closed, matching what convert restores on
                // rebind.
                baseViewHolder.itemView.findViewById(R.id.btn_open).setOnClickListener(v -> {
                    ShopEntity shopEntity = (ShopEntity) baseViewHolder.itemView.getTag();
                    RecyclerView recyclerView = baseViewHolder.getView(R.id.bag_recycler_view);
                    if (recyclerView.getVisibility() == View.GONE) {
                        recyclerView.setVisibility(View.VISIBLE);
                        v.setRotation(0);
                        mShoppingBagStatus = ShopEntity.OPEN;
                    } else {
                        recyclerView.setVisibility(View.GONE);
                        v.setRotation(180);
                        mShoppingBagStatus = ShopEntity.CLOSE;
                    }

                });
                // The bag list is horizontal with 15dp transparent gaps between items. It is set
                // up once per holder, so rebinding never adds a second decoration.
                RecyclerView recyclerView = baseViewHolder.getView(R.id.bag_recycler_view);
                recyclerView.setLayoutManager(new LinearLayoutManager(parent.getContext(), LinearLayoutManager.HORIZONTAL, false));
                recyclerView.addItemDecoration(new VerticalDividerItemDecoration.Builder(parent.getContext())
                        .size(AppUtils.dp2px(parent.getContext(), 15))
                        .color(Color.TRANSPARENT).build());
                break;
        }

        return baseViewHolder;
    }

    /**
     * Stops the soft keyboard from opening when the field gains focus. It looks up
     * setShowSoftInputOnFocus and then the alternative name setSoftInputShownOnFocus by
     * reflection. Where a name does not exist, getMethod throws and that attempt is skipped
     * silently, so trying both names is harmless.
     */
    public void disableShowSoftInput(EditText editText) {
        try {
            Method method = EditText.class.getMethod("setShowSoftInputOnFocus",
                    boolean.class);
            method.setAccessible(true);
            method.invoke(editText, false);
        } catch (Exception e) {
        }

        try {
            Method method = EditText.class.getMethod(
                    "setSoftInputShownOnFocus", boolean.class);
            method.setAccessible(true);
            method.invoke(editText, false);
        } catch (Exception e) {
        }
    }


    /**
     * Binds one row by its type. Goods rows also read the row above through getItem(position - 1),
     * so their divider and top margin depend on the order built in changeData.
     */
    @Override
    protected void convert(BaseViewHolder helper, MultiItemEntity item) {
        switch (item.getItemType()) {
            case VIEW_TYPE_ADDITION:
                // An addition row shows the vipPrice v2 price with no second price, and a fixed
                // x-count instead of a counter.
                Addition addition = ((AdditionEntity) item).addition;

                helper.setVisible(R.id.divider, true);

                GlideApp.with(helper.itemView).load(addition.getListImage()).into((ImageView) helper.getView(R.id.iv_image));
                TextView tvArtName = helper.getView(R.id.tv_name);
                tvArtName.setSingleLine(false);
                tvArtName.setMaxLines(2);
                helper.setText(R.id.tv_name, addition.getFullName());

                if (addition.getDealwithOption() != null) {
                    helper.setText(R.id.tv_desc, addition.getDealwithOption().getOptionName());
                } else {
                    helper.setText(R.id.tv_desc, addition.getDesc());
                }
                helper.setText(R.id.tv_price, AppUtils.makeGoodsPriceSpannableString(AppUtils.fPriceYN(addition.getVipPrice().getV2()), 18));
                helper.setVisible(R.id.tv_old_price, false);
                helper.setText(R.id.tv_num, "x" + addition.getCarNumber());

                TextView tvDiscountTag1 = helper.getView(R.id.view_discount_tag);
                if (!AppUtils.isEmpty(addition.getDiscountTitle())) {
                    tvDiscountTag1.setVisibility(View.VISIBLE);
                    tvDiscountTag1.setText(addition.getDiscountTitle());
                } else {
                    tvDiscountTag1.setVisibility(View.GONE);
                }

                // An addition counts as usable only when its status is 1 and its cart count does
                // not exceed inventory. For example, count 3 with inventory 3 passes, and count 4
                // shows the disabled mask. The discount icon is updated only in the usable case.
                if (addition.getStatus() == 1 && addition.getCarNumber() <= addition.getInventory()) {
                    helper.setVisible(R.id.mask_goods_disable, false);
                    if (!AppUtils.isEmpty(addition.getDiscountIcon())) {
                        helper.setVisible(R.id.iv_discount, true);
                        GlideApp.with(helper.itemView).load(addition.getDiscountIcon()).into((ImageView) helper.getView(R.id.iv_discount));
                    } else {
                        helper.setVisible(R.id.iv_discount, false);
                    }
                } else {
                    helper.setVisible(R.id.mask_goods_disable, true);
                }
                break;
            case VIEW_TYPE_DISCOUNT:
                Discount discount = ((DiscountEntity) item).discount;
                // The click listener set in onCreateDefViewHolder reads this tag to learn which
                // discount was tapped.
                helper.getView(R.id.parent_action).setTag(discount);

                helper.setVisible(R.id.top_divider, true);
                TextView tvDiscountTag3 = helper.getView(R.id.view_discount_tag);
                if (!AppUtils.isEmpty(discount.getTag())) {
                    tvDiscountTag3.setVisibility(View.VISIBLE);
                    tvDiscountTag3.setText(discount.getTag());
                } else {
                    tvDiscountTag3.setVisibility(View.GONE);
                }

                helper.setText(R.id.tv_title, AppUtils.makeDiscountTitleText(discount.getName()));
                ViewGroup parentAction = helper.getView(R.id.parent_action);
                Discount.Link link = discount.getLink();
                // The action area shows when the link has a title or a jump target. The title text
                // and the arrow each depend only on their own field, so a link with just a jump
                // target shows only the arrow.
                if (link != null && (!AppUtils.isEmpty(link.getTitle()) || !AppUtils.isEmpty(link.getJumpTo()))) {
                    parentAction.setVisibility(View.VISIBLE);
                    TextView tvAction = helper.getView(R.id.tv_action);
                    ImageView ivArrow = helper.getView(R.id.iv_discount_arrow);

                    if (!AppUtils.isEmpty(link.getTitle())) {
                        tvAction.setVisibility(View.VISIBLE);
                        tvAction.setText(link.getTitle());
                    } else {
                        tvAction.setVisibility(View.GONE);
                    }
                    if (!AppUtils.isEmpty(link.getJumpTo())) {
                        ivArrow.setVisibility(View.VISIBLE);
                    } else {
                        ivArrow.setVisibility(View.GONE);
                        helper.itemView.setTag(null);
                    }
                } else {
                    parentAction.setVisibility(View.GONE);
                    helper.itemView.setTag(null);
                }
                break;
            case VIEW_TYPE_GOODS:
                Goods goods = ((GoodsEntity) item).goods;
                // The long-click handler reads this tag.
                helper.itemView.setTag(goods);

                GlideApp.with(helper.itemView).load(goods.getListImage()).into((ImageView) helper.getView(R.id.iv_image));
                TextView tvArtName2 = helper.getView(R.id.tv_name);
                tvArtName2.setSingleLine(false);
                tvArtName2.setMaxLines(2);
                helper.setText(R.id.tv_name, goods.getFullName());

                if (goods.getDealwithOption() != null) {
                    helper.setText(R.id.tv_desc, goods.getDealwithOption().getOptionName());
                } else {
                    helper.setText(R.id.tv_desc, goods.getDesc());
                }

                boolean isMember = UserCenterManager.isVipPlus();

                HomeAdapter.PriceResult priceResult = findGoodsPrice(goods);

                View memberFlag1 = helper.getView(R.id.iv_member_flag_1);
                View memberFlag2 = helper.getView(R.id.iv_member_flag_2);
                TextView tvPrice = helper.getView(R.id.tv_price);
                TextView tvOldPriceAlias = helper.getView(R.id.tv_old_price);

                // With hasV3 two prices show. Members see price in the member colour with oldPrice
                // beside it, plus the second member flag. Others see oldPrice as the main
                // accent-coloured price, with price beside it in the member colour, plus the first
                // flag. Without v3 only price shows, and the second field is INVISIBLE so it keeps
                // its space.
                if (priceResult.hasV3) {
                    memberFlag1.setVisibility(View.VISIBLE);
                    tvOldPriceAlias.setVisibility(View.VISIBLE);
                    if (isMember) {
                        memberFlag1.setVisibility(View.GONE);
                        memberFlag2.setVisibility(View.VISIBLE);
                        tvPrice.setTextColor(ContextCompat.getColor(helper.itemView.getContext(), R.color.member_primary_color));
                        tvOldPriceAlias.setTextColor(ContextCompat.getColor(helper.itemView.getContext(), R.color.colorAccent));
                        tvPrice.setText(AppUtils.makeGoodsPriceSpannableString(AppUtils.fPriceYN(priceResult.price)));
                        tvOldPriceAlias.setText(AppUtils.fPriceYN(priceResult.oldPrice));
                    } else {
                        memberFlag1.setVisibility(View.VISIBLE);
                        memberFlag2.setVisibility(View.GONE);
                        tvOldPriceAlias.setTextColor(ContextCompat.getColor(helper.itemView.getContext(), R.color.member_primary_color));
                        tvPrice.setTextColor(ContextCompat.getColor(helper.itemView.getContext(), R.color.colorAccent));
                        tvPrice.setText(AppUtils.makeGoodsPriceSpannableString(AppUtils.fPriceYN(priceResult.oldPrice)));
                        tvOldPriceAlias.setText(AppUtils.fPriceYN(priceResult.price));
                    }
                } else {
                    memberFlag1.setVisibility(View.GONE);
                    memberFlag2.setVisibility(View.GONE);
                    tvOldPriceAlias.setVisibility(View.INVISIBLE);
                    tvPrice.setTextColor(ContextCompat.getColor(helper.itemView.getContext(), R.color.colorAccent));
                    tvPrice.setText(AppUtils.makeGoodsPriceSpannableString(AppUtils.fPriceYN(priceResult.price)));
                }

                // The count field is made non-focusable on every bind, so it never takes keyboard
                // focus. Its tag lets the touch listener find the Goods.
                EditText etNum1 = helper.getView(R.id.tv_count);
                etNum1.setFocusable(false);
                etNum1.setFocusableInTouchMode(false);
                etNum1.setText(goods.getCarNumber() + "");
                etNum1.setTag(goods);

                if (isEdit) {
                    etNum1.setSelection(etNum1.getText().length());
                }

                helper.getView(R.id.btn_reduce).setTag(goods);
                helper.getView(R.id.btn_increase).setTag(goods);

                // The checkbox reflects the edit set or isCarChecked, depending on the mode.
                // Tagging it with the Goods tells onGoodsChecked which item changed.
                CheckBox checkBoxSelected = helper.getView(R.id.cb_order_select_all);
                checkBoxSelected.setTag(goods);
                if (isEdit) {
                    checkBoxSelected.setChecked(mEditSelectedSet.contains(goods));
                    helper.itemView.setClickable(false);
                } else {
                    checkBoxSelected.setChecked(goods.getIsCarChecked() == 1);
                    helper.itemView.setClickable(true);
                }
                // Goods that cannot be bought: status -1 or -2, or status -3 with no stock left.
                // The counter is replaced by a mask and a plain x-count. In normal mode the
                // checkbox gives way to the cannot-select mark and isCarChecked is forced to 0 on
                // the model, so binding alone drops the item from checkout. Edit mode still lets
                // it be picked.
                if ((goods.getStatus() == -1 || goods.getStatus() == -2) ||
                        (goods.getStatus() == -3 && goods.getInventory() <=0))
                {
                    helper.setVisible(R.id.iv_discount, false);
                    helper.setVisible(R.id.inventory_mask_view, true);
                    helper.setVisible(R.id.tv_no_inventory_num, true);
                    helper.setVisible(R.id.counter_view, false);
                    helper.setText(R.id.tv_no_inventory_num, "x" + goods.getCarNumber());

                    if (isEdit) {
                        checkBoxSelected.setVisibility(View.VISIBLE);
                        helper.setVisible(R.id.iv_cannot_select, false);
                    } else {
                        checkBoxSelected.setVisibility(View.GONE);
                        helper.setVisible(R.id.iv_cannot_select, true);
                        goods.setIsCarChecked(0);
                    }
                }
                else
                {
                    helper.setVisible(R.id.inventory_mask_view, false);
                    helper.setVisible(R.id.tv_no_inventory_num, false);
                    helper.setVisible(R.id.counter_view, true);

                    if (!AppUtils.isEmpty(goods.getDiscountIcon())) {
                        helper.setVisible(R.id.iv_discount, true);
                        GlideApp.with(helper.itemView).load(goods.getDiscountIcon()).into((ImageView) helper.getView(R.id.iv_discount));
                    } else {
                        helper.setVisible(R.id.iv_discount, false);
                    }
                    // Stock label: inventory of 3 or less shows the low-stock text. A cart count
                    // above inventory overrides it with the over-stock text and, in normal mode,
                    // blocks selection as for unbuyable goods. Examples: inventory 2 with count 1
                    // gives low stock, and inventory 5 with count 6 gives over stock. Inventory 5
                    // with count 5 hides the label further down.
                    if(goods.getInventory()<=3) {
                        helper.setVisible(R.id.tv_inventory, true);
                        helper.setText(R.id.tv_inventory,"库存紧张");
                    }
                    if (goods.getCarNumber() > goods.getInventory()) {
                        helper.setVisible(R.id.tv_inventory, true);
                        helper.setText(R.id.tv_inventory,"超出库存");
                        if (isEdit) {
                            checkBoxSelected.setVisibility(View.VISIBLE);
                            helper.setVisible(R.id.iv_cannot_select, false);
                        } else {
                            checkBoxSelected.setVisibility(View.GONE);
                            helper.setVisible(R.id.iv_cannot_select, true);
                            goods.setIsCarChecked(0);
                        }
                    } else {
                        checkBoxSelected.setVisibility(View.VISIBLE);
                        helper.setVisible(R.id.iv_cannot_select, false);
                    }
                    // The increase button is a ViewGroup whose first child is the icon. The icon
                    // switches to the cannot-increase drawable once the count reaches inventory,
                    // for example 5 of 5. The click itself is still reported to the listener.
                    ViewGroup increaseLayout = (ViewGroup) helper.getView(R.id.btn_increase);
                    ImageView increaseImg = (ImageView) increaseLayout.getChildAt(0);
                    if (goods.getCarNumber() >= goods.getInventory()) {
                        increaseImg.setImageResource(R.drawable.ic_cannot_increase);
                    } else {
                        increaseImg.setImageResource(R.drawable.ic_increase);
                    }
                    // The label is hidden only when stock is above 3 and the count fits; the other
                    // cases keep the text set above.
                    if(goods.getInventory()>3&&goods.getCarNumber()<=goods.getInventory()) {
                        helper.setVisible(R.id.tv_inventory, false);
                    }
                }

                // The pre-sale time is treated as seconds and scaled to the milliseconds Date
                // expects. The long literal keeps the product in long arithmetic. The month and
                // day then fill the expected-shipping text.
                List<String> preSaleTips = new ArrayList<>();

                if (goods.getPreSaleTime() > 0) {
                    Date preSaleDate = new Date(goods.getPreSaleTime() * 1000L);
                    String content = String.format("预计%s月%s日发货", TimeUtils.getMonth(preSaleDate),
                            TimeUtils.getDay(preSaleDate));

                    preSaleTips.add(0, content);
                }

                // Tag views in this container are recycled: existing children are reused and shown
                // again, and missing ones are inflated. A view inflated with no parent has no
                // layout params, which is how new views are recognised and added, with an 8dp gap
                // after the first. Children beyond the tip count are removed. With no tips, all
                // children are only hidden, not removed.
                LinearLayout discountContainer = (LinearLayout) helper.getView(R.id.discount_containter);

                if (preSaleTips.size() > 0) {
                    int dp8 = AppUtils.dp2px(helper.itemView.getContext(), 8);
                    int childCount = discountContainer.getChildCount();
                    for (int i = 0; i < preSaleTips.size(); i++) {
                        TextView tvTag;
                        if (i >= childCount) {
                            tvTag = makeDiscountView(helper.itemView.getContext());
                        } else {
                            tvTag = (TextView) discountContainer.getChildAt(i);
                            tvTag.setVisibility(View.VISIBLE);
                        }
                        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) tvTag.getLayoutParams();
                        if (layoutParams == null) {
                            layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                                    ViewGroup.LayoutParams.MATCH_PARENT);
                            layoutParams.leftMargin = i == 0 ? 0 : dp8;
                            tvTag.setLayoutParams(layoutParams);
                            discountContainer.addView(tvTag);
                        }
                        tvTag.setText(preSaleTips.get(i));
                    }
                    if (childCount > preSaleTips.size()) {
                        discountContainer.removeViews(preSaleTips.size(), childCount - preSaleTips.size());
                    }
                } else {
                    for (int i = 0; i < discountContainer.getChildCount(); i++) {
                        discountContainer.getChildAt(i).setVisibility(View.GONE);
                    }
                }

                // Divider above a goods row: none at position 0 or when the row above is missing.
                // Under a discount it shows only if that discount is global. Under a goods or
                // addition row it is full width when that row ends its block, and otherwise inset
                // by mDividerLeftMargin on both sides. The early return skips the margin and
                // weight sections below.
                if (helper.getAdapterPosition() == 0) {
                    helper.setVisible(R.id.divider, false);
                } else {
                    MultiItemEntity preMultiItemEntity = getItem(helper.getAdapterPosition() - 1);
                    if (preMultiItemEntity == null) {
                        helper.setVisible(R.id.divider, false);
                        return;
                    }

                    if (preMultiItemEntity.getItemType() == VIEW_TYPE_DISCOUNT) {
                        helper.setVisible(R.id.divider, ((DiscountEntity) preMultiItemEntity).isGlobal);
                    } else if (preMultiItemEntity.getItemType() == VIEW_TYPE_ADDITION ||
                            preMultiItemEntity.getItemType() == VIEW_TYPE_GOODS) {
                        View divider = helper.getView(R.id.divider);

                        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) divider.getLayoutParams();

                        if (((BlockEntity) preMultiItemEntity).isBlockLastOne()) {
                            layoutParams.leftMargin = 0;
                            layoutParams.rightMargin = 0;
                        } else {
                            layoutParams.leftMargin = layoutParams.rightMargin = mDividerLeftMargin;
                        }
                        divider.setLayoutParams(layoutParams);
                        divider.setVisibility(View.VISIBLE);
                    }
                }

                // The top margin is reset to 0 on each bind because views are recycled. A pre-sale
                // goods row past position 1 gets a 10dp gap and no divider when the row above is a
                // non-pre-sale goods or an addition. In that condition && binds tighter than ||.
                ViewGroup.MarginLayoutParams layoutParams;
                if (helper.itemView.getLayoutParams() == null) {
                    layoutParams = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                } else {
                    layoutParams = (ViewGroup.MarginLayoutParams) helper.itemView.getLayoutParams();
                }

                layoutParams.topMargin = 0;
                int adapterPosition = helper.getAdapterPosition();
                if (goods.getPreSaleTime() > 0 && adapterPosition > 1) {
                    MultiItemEntity preMultiItemEntity = getItem(adapterPosition - 1);
                    if (preMultiItemEntity instanceof GoodsEntity && ((GoodsEntity) preMultiItemEntity).goods.getPreSaleTime() <= 0
                            || preMultiItemEntity instanceof AdditionEntity) {
                        helper.setVisible(R.id.divider, false);
                        layoutParams.topMargin = AppUtils.dp2px(helper.itemView.getContext(), 10);
                    } else {
                        layoutParams.topMargin = 0;
                    }
                }

                helper.itemView.setLayoutParams(layoutParams);

                View parentAllGoods = helper.getView(R.id.parent_all_goods);
                // Weight breakdown: each bundle weight is appended with a g suffix and a list
                // separator, and deleteCharAt drops the final separator before the closing
                // bracket. For example, bundles of 500 and 300 give 500g、300g inside the brackets.
                // Clicks on the view-all button go through the base adapter's child-click
                // listener.
                List<Goods.WeightGoodsBundle> weightBundleList = goods.getWeightBundleList();
                if (weightBundleList != null && weightBundleList.size() > 0) {
                    parentAllGoods.setVisibility(View.VISIBLE);

                    StringBuilder weightStr = new StringBuilder("商品重量明细（");
                    for (Goods.WeightGoodsBundle bundle : weightBundleList) {
                        weightStr = weightStr.append(bundle.getWeight()).append("g、");
                    }
                    weightStr.deleteCharAt(weightStr.length() - 1);
                    weightStr.append("）");
                    RelativeLayout parentGoodsWeight = helper.getView(R.id.parent_goods_weight);
                    TextView tvWeight = (TextView) parentGoodsWeight.getChildAt(0);
                    TextView tvViewWeight = (TextView) parentGoodsWeight.getChildAt(1);
                    tvViewWeight.setVisibility(View.GONE);
                    tvWeight.setText(weightStr.toString());

                    helper.addOnClickListener(R.id.btn_view_all_goods);

                } else {
                    parentAllGoods.setVisibility(View.GONE);
                }


                break;
            case VIEW_TYPE_SHOP:
                ShopEntity shopEntity = (ShopEntity) item;
                // The checkbox and open-button handlers read the ShopEntity from this tag.
                helper.itemView.setTag(shopEntity);

                // The bag adapter is created once per holder, on the first bind that has bag
                // goods, with a copy of the list. Later binds clear its data and add the new
                // goods. Reduce clicks are ignored at a count of 0 or below, and both buttons only
                // report to the host.
                if (shopEntity.shoppingBagList != null && shopEntity.shoppingBagList.size() > 0) {
                    helper.getView(R.id.select_bag_view).setVisibility(View.VISIBLE);
                    RecyclerView bagRecyclerView = (RecyclerView) helper.getView(R.id.bag_recycler_view);
                    bagRecyclerView.setFocusable(false);
                    ShoppingBagAdapter shoppingBagAdapter = (ShoppingBagAdapter) bagRecyclerView.getAdapter();
                    if (shoppingBagAdapter == null) {
                        ShoppingBagAdapter newBagAdapter = new ShoppingBagAdapter(new ArrayList<>(shopEntity.shoppingBagList));
                        bagRecyclerView.setAdapter(newBagAdapter);

                        newBagAdapter.setOnItemChildClickListener((adapter, view, position) -> {
                            // The position belongs to the bag adapter, so the Goods is looked up
                            // there and not in this adapter.
                            Goods bagGoods = newBagAdapter.getItem(position);
                            int cId = view.getId();
                            if (cId == R.id.btn_increase) {
                                if (mOnChangeGoodsNumListener != null) {
                                    mOnChangeGoodsNumListener.onChangeNum(bagGoods, true);
                                }
                            } else if (cId == R.id.btn_reduce) {
                                if (bagGoods.getCarNumber() <= 0) {
                                    return;
                                }

                                if (mOnChangeGoodsNumListener != null) {
                                    mOnChangeGoodsNumListener.onChangeNum(bagGoods, false);
                                }
                            }
                        });

                    } else {
                        shoppingBagAdapter.getData().clear();
                        shoppingBagAdapter.addData(shopEntity.shoppingBagList);
                    }

                    // Before any user toggle the panel is hidden when isBuyedBag is true and shown
                    // otherwise. After a toggle the stored OPEN or CLOSE wins. The arrow rotation
                    // is then taken from the final visibility.
                    int visibility;
                    if (mShoppingBagStatus == ShopEntity.NONE) {
                        visibility = shopEntity.isBuyedBag ? View.GONE : View.VISIBLE;
                        bagRecyclerView.setVisibility(visibility);
                    }
                    else
                    {
                        bagRecyclerView.setVisibility(mShoppingBagStatus == ShopEntity.OPEN ? View.VISIBLE : View.GONE);
                    }

                    helper.getView(R.id.btn_open).setRotation(bagRecyclerView.getVisibility() == View.VISIBLE ? 0 : 180);
                } else {
                    helper.getView(R.id.select_bag_view).setVisibility(View.GONE);
                }

                helper.setText(R.id.tv_store_name, shopEntity.shopName);
                helper.setText(R.id.tv_activity, AppUtils.makeDiscountTitleText(shopEntity.shopActivity));

                // The header checkbox mirrors isSelected, which the click handler and
                // setShopSelected write.
                CheckBox checkBox = helper.getView(R.id.cb_order_select_all);
                checkBox.setChecked(shopEntity.isSelected);
                break;
        }

    }

    /**
     * The view is inflated with no parent, so it has no layout params until the caller gives it
     * some.
     */
    private TextView makeDiscountView(Context context) {
        return (TextView) LayoutInflater.from(context).inflate(R.layout.view_discount_tag, null);
    }

    /**
     * Applies the same price choice as findGoodsPrice, but to an Addition.
     */
    private HomeAdapter.PriceResult findAdditionPrice(Addition addition) {
        Goods.VipPrice vipPriceEntity = addition.getVipPrice();
        int priceV3ValueLocal;
        int priceV2ValueLocal;
        boolean showTwoPrice;
        if (vipPriceEntity.getV3() >= 0) {
            priceV3ValueLocal = vipPriceEntity.getV3();
            priceV2ValueLocal = vipPriceEntity.getV2();
            showTwoPrice = true;
        } else {
            priceV3ValueLocal = vipPriceEntity.getV2();
            priceV2ValueLocal = addition.getPrice();
            showTwoPrice = false;
        }
        return new HomeAdapter.PriceResult(priceV3ValueLocal, priceV2ValueLocal, showTwoPrice);
    }

    /**
     * A non-negative v3 counts as present: the result gets v3 first, v2 second and the two-price
     * flag true. Otherwise it gets v2 and the list price with the flag false. Examples: v3 800
     * with v2 1000 gives (800, 1000, true), and v3 -1 with v2 1000 and price 1200 gives (1000,
     * 1200, false).
     */
    private HomeAdapter.PriceResult findGoodsPrice(Goods goods) {
        Goods.VipPrice vipPriceEntity = goods.getVipPrice();
        int priceV3ValueLocal;
        int priceV2ValueLocal;
        boolean showTwoPrice;
        if (vipPriceEntity.getV3() >= 0) {
            priceV3ValueLocal = vipPriceEntity.getV3();
            priceV2ValueLocal = vipPriceEntity.getV2();
            showTwoPrice = true;
        } else {
            priceV3ValueLocal = vipPriceEntity.getV2();
            priceV2ValueLocal = goods.getPrice();
            showTwoPrice = false;
        }
        return new HomeAdapter.PriceResult(priceV3ValueLocal, priceV2ValueLocal, showTwoPrice);
    }

    /**
     * Lets a row report which order it belongs to. changeData sets the index from
     * OrderBlock.getIndex on the discount, goods and addition rows of each order.
     */
    public interface OrderEntity {
        int getOrderIndex();

        void setOrderIndex(int orderIndex);
    }

    /**
     * Marks the last row of a discount block; convert reads it on the row above a goods row to
     * choose a full-width divider.
     */
    public interface BlockEntity {
        boolean isBlockLastOne();

        void setBlockLastOne(boolean blockLastOne);
    }

    /**
     * isGlobal is true for cart-wide discounts placed above all orders and false for a block's own
     * discount. It decides whether a divider appears under the discount.
     */
    public static class DiscountEntity implements MultiItemEntity, BlockEntity, OrderEntity {

        public int orderIndex;
        public boolean isBlockLastOne = false;
        public final Discount discount;
        public final boolean isGlobal;

        public DiscountEntity(Discount discount, boolean isGlobal) {
            this.discount = discount;
            this.isGlobal = isGlobal;
        }

        @Override
        public boolean isBlockLastOne() {
            return isBlockLastOne;
        }

        @Override
        public void setBlockLastOne(boolean blockLastOne) {
            isBlockLastOne = blockLastOne;
        }

        @Override
        public int getOrderIndex() {
            return orderIndex;
        }

        @Override
        public void setOrderIndex(int orderIndex) {
            this.orderIndex = orderIndex;
        }

        @Override
        public int getItemType() {
            return VIEW_TYPE_DISCOUNT;
        }
    }

    /**
     * Wraps one cart Goods; each bind reads the selection flag, count, status and stock from it.
     */
    public static class GoodsEntity implements MultiItemEntity, BlockEntity, OrderEntity {

        public int orderIndex;

        public boolean isBlockLastOne = false;

        public final Goods goods;

        public GoodsEntity(Goods goods) {
            this.goods = goods;
        }

        @Override
        public boolean isBlockLastOne() {
            return isBlockLastOne;
        }

        @Override
        public int getOrderIndex() {
            return orderIndex;
        }

        @Override
        public void setOrderIndex(int orderIndex) {
            this.orderIndex = orderIndex;
        }

        @Override
        public void setBlockLastOne(boolean blockLastOne) {
            isBlockLastOne = blockLastOne;
        }

        @Override
        public int getItemType() {
            return VIEW_TYPE_GOODS;
        }
    }

    /**
     * Wraps an add-on item. It sits after its goods, or after all of the block's goods when it
     * belongs to the block discount.
     */
    public static class AdditionEntity implements MultiItemEntity, BlockEntity, OrderEntity {

        public int orderIndex;

        public boolean isBlockLastOne = false;

        public final Addition addition;

        public AdditionEntity(Addition addition) {
            this.addition = addition;
        }

        @Override
        public boolean isBlockLastOne() {
            return isBlockLastOne;
        }

        @Override
        public void setBlockLastOne(boolean blockLastOne) {
            isBlockLastOne = blockLastOne;
        }

        @Override
        public int getOrderIndex() {
            return orderIndex;
        }

        @Override
        public void setOrderIndex(int orderIndex) {
            this.orderIndex = orderIndex;
        }

        @Override
        public int getItemType() {
            return VIEW_TYPE_ADDITION;
        }
    }

    /**
     * Header row data. Only isSelected can change; the header checkbox and setShopSelected write
     * it. OPEN, CLOSE and NONE are the values of mShoppingBagStatus.
     */
    public static class ShopEntity implements MultiItemEntity {

        public static final int OPEN = 1;
        public static final int CLOSE = 2;
        public static final int NONE = 3;

        public final List<Goods> shoppingBagList;
        public final String shopName;
        public final String shopActivity;
        /**
         * When true, and the user has not toggled the panel, the bag list starts hidden.
         */
        public final boolean isBuyedBag;
        public boolean isSelected;

        public ShopEntity(List<Goods> shoppingBagList, String shopName, String shopActivity, boolean isBuyedBag) {
            this.shoppingBagList = shoppingBagList;
            this.shopName = shopName;
            this.shopActivity = shopActivity;
            this.isBuyedBag = isBuyedBag;
        }

        @Override
        public int getItemType() {
            return VIEW_TYPE_SHOP;
        }
    }

    /**
     * Called with the current mode and whether every counted goods is selected: after each goods
     * checkbox click and when entering edit mode.
     */
    public interface OnSelectedAllListener {
        void onSelectedAll(boolean isEdit, boolean isSelectedAll);
    }

    /**
     * increase is true for plus and false for minus. It is called from goods rows and from the bag
     * list.
     */
    public interface OnChangeGoodsNumListener {
        void onChangeNum(Goods goods, boolean increase);
    }

    /**
     * Called once per goods checkbox click with the mode and the new checked state.
     */
    public interface OnGoodsSelectedListener {
        void onSelected(Goods goods, boolean isEdit, boolean isSelected);
    }
    /**
     * Receives the header checkbox's new state after a click.
     */
    public interface OnShopCBCheckListener {
        void onShopChecked(boolean isSelected);
    }

    /**
     * Called with the Discount tagged on the tapped action area.
     */
    public interface OnDiscountClickListener {
        void onDiscountClicked(Discount discount);
    }

    /**
     * position is the holder's adapter position at tap time. It is called only in edit mode.
     */
    public interface OnScarNumClickListener {
        void onClickNumView(int position, Goods goods, EditText view);
    }

    /**
     * Called on a long press outside edit mode, with the row view.
     */
    public interface OnGoodsLongClickListener {
        void onLongClick(Goods goods, View view);
    }

}
