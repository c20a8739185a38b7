/*
 * Lists the goods of an order and, when selection is enabled, lets the user tick goods and return
 * their ids through the Intent result. Goods whose after-sale window has passed are moved to the
 * end, and InvalidItemDecoration labels the first of them. The ids passed in seed
 * cSelectedGoodsIds; item clicks toggle entries there; the toolbar's complete item returns the
 * current list as a long array. The inner adapter reads the same list to draw each selector's
 * state.
 */
package com.lanterel.mishufresh.core.refund;

import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lanterel.mishufresh.R;
import com.lanterel.mishufresh.app.AppConfig;
import com.lanterel.mishufresh.app.base.BaseActivity;
import com.lanterel.mishufresh.app.glide.GlideApp;
import com.lanterel.mishufresh.core.orders.WeightTagsParser;
import com.lanterel.mishufresh.entity.http.OrderDetail;
import com.lanterel.mishufresh.utils.AppUtils;
import com.lanterel.mishufresh.widget.AppToolBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 订单中的商品
 *
 */

public class OrderGoodsActivity extends BaseActivity implements AppToolBar.ActionMenuOnClickListener,
    BaseQuickAdapter.OnItemClickListener {

  public static final String EXTRA_GOODS_ITEMS = "extra_goods_items";
  /**
   * Used both to read the preselected ids and to return the final selection, so callers read their
   * result under the same key.
   */
  public static final String EXTRA_GOODS_IDS_SELECTED = "extra_goods_ids_selected";
  public static final String EXTRA_FINISH_TIME = "order_finish_time";
  public static final String EXTRA_SELECT_ENABLE = "extra_select_enable";
  /**
   * 继续
   */
  private static final int MENU_ITEM_GO_ON = 1;
  /**
   * Selected goods ids in click order; the toolbar action returns them as a long array.
   */
  private List<Long> cSelectedGoodsIds;

  @Override protected void initView() {
    getToolBar().setTitleText(getString(R.string.choose_goods));
    // Selection defaults to enabled; passing false hides the complete action and the selectors and
    // registers no item click listener.
    boolean showCheckbox = getIntent().getBooleanExtra(EXTRA_SELECT_ENABLE, true);
    if (showCheckbox) {
      getToolBar().setRightMenuItem(Collections.singletonList(new AppToolBar.ActionMenuItem(MENU_ITEM_GO_ON,
              getString(R.string.complete), ContextCompat.getColor(getApplicationContext(), R.color.colorAccent))),
          this);
    }
    RecyclerView recyclerOrderGoods = (RecyclerView) findViewById(R.id.recycler_order_goods);
    recyclerOrderGoods.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
    InvalidItemDecoration divideLineDecoration = new InvalidItemDecoration(this);
    recyclerOrderGoods.addItemDecoration(divideLineDecoration);

    long[] longArrayExtra = getIntent().getLongArrayExtra(EXTRA_GOODS_IDS_SELECTED);
    cSelectedGoodsIds = new ArrayList<>();
    // A missing id array leaves the selection empty instead of null, so later add and remove calls
    // are valid.
    if (longArrayExtra != null) {
      for (long id : longArrayExtra) {
        cSelectedGoodsIds.add(id);
      }
    }
    ArrayList<OrderDetail.GoodsItem> goodsItems =
        (ArrayList<OrderDetail.GoodsItem>) getIntent().getSerializableExtra(EXTRA_GOODS_ITEMS);

    //把过期物品放到末尾
    long finishTime = getIntent().getLongExtra(EXTRA_FINISH_TIME, -1L);
    // Reordering happens only when a finish time is passed; -1 means no reordering and no divider.
    if (finishTime != -1) {
      int validLength = goodsItems.size();
      long serverTime = AppConfig.getServerTime();
      OrderDetail.GoodsItem goodsItem;
      // Expired items go to the end and validLength shrinks, so moved items are not checked again;
      // i stays put after a move because the next item slides into index i. Example: [A expired,
      // B, C expired] becomes [B, C, A], then [B, A, C], with validLength 1.
      for (int i = 0; i < validLength; ) {
        goodsItem = goodsItems.get(i);
        // Only items of type 2 can expire; an item expires once its after-sale time plus the
        // finish time is below the server time.
        if (goodsItem.getItemType() == 2
            && goodsItem.getAfterSaleTime() + finishTime < serverTime) {
          goodsItem.setOverTime(true);
          goodsItems.add(goodsItems.remove(i));
          validLength--;
        } else {
          i++;
        }
      }
      // The divide position is the first expired index, set only when at least one item moved;
      // otherwise the decoration keeps POS_UNSET.
      if (validLength < goodsItems.size()) {
        divideLineDecoration.setDividePosition(validLength);
      }
    }

    InternalAdapter2 mAdapter = new InternalAdapter2(goodsItems, showCheckbox);
    if (showCheckbox) {
      mAdapter.setDivideIndex(divideLineDecoration.getDividePosition());
      mAdapter.setOnItemClickListener(this);
    }
    recyclerOrderGoods.setAdapter(mAdapter);
  }

  @Override public void onItemClick(AppToolBar.ActionMenuItem item) {
    switch (item.Id) {
      case MENU_ITEM_GO_ON:
        goOn();
        break;
    }
  }

  /**
   * Copies the selected ids into a long array under the ids key, returns it with RESULT_OK and
   * closes the screen.
   */
  private void goOn() {
    Intent data = new Intent();
    long[] retVal = new long[cSelectedGoodsIds.size()];
    for (int i = 0; i < retVal.length; i++) {
      retVal[i] = cSelectedGoodsIds.get(i);
    }
    data.putExtra(EXTRA_GOODS_IDS_SELECTED, retVal);
    setResult(RESULT_OK, data);
    finish();
  }

  @Override protected int getLayoutId() {
    return R.layout.activity_order_goods;
  }

  @Override protected boolean isShowToolBar() {
    return true;
  }

  /**
   * 判断这个商品是否已经被选中
   *
   * @param id 物品id
   * @return 是否已经被选中
   */
  private boolean hasId(long id) {
    if (cSelectedGoodsIds != null) {
      for (Long aLong : cSelectedGoodsIds) {
        // The boxed Long is unboxed here, so ids are compared by value.
        if (aLong == id) {
          return true;
        }
      }
    }
    return false;
  }

  /**
   * Only type 2 items toggle selection; other types ignore clicks.
   */
  @Override public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
    OrderDetail.GoodsItem item = ((InternalAdapter2) adapter).getItem(position);
    if (item.getItemType() == 2) {
      if (hasId(item.getId())) {
        // The cast to Object makes this call remove(Object), which drops the matching id, instead
        // of remove(int), which would treat the id as a list index.
        cSelectedGoodsIds.remove((Object)item.getId());
      } else {
        cSelectedGoodsIds.add(item.getId());
      }
      // Rebinding this one row lets convert redraw its selector from the updated list.
      adapter.notifyItemChanged(position);
    }
  }

  private class InternalAdapter2 extends BaseMultiItemQuickAdapter<OrderDetail.GoodsItem, BaseViewHolder> {
    private boolean cSelectedAble;
    private int cDivideIndex;

    private InternalAdapter2(List<OrderDetail.GoodsItem> data, boolean selectable) {
      super(data);
      cSelectedAble = selectable;
      cDivideIndex = -1;
      // In selectable mode each of the three item types gets its own layout; otherwise types 1 and
      // 2 share the plain goods layout.
      if (selectable) {
        addItemType(1, R.layout.item_order_goods_after);
        addItemType(2, R.layout.item_order_goods);
        addItemType(3, R.layout.item_order_goods_over);
      } else {
        addItemType(1, R.layout.item_order_goods);
        addItemType(2, R.layout.item_order_goods);
      }
    }

    private void setDivideIndex(int divideIndex) {
      cDivideIndex = divideIndex;
    }

    private int getDivideIndex() {
      return cDivideIndex;
    }

    @Override protected void convert(final BaseViewHolder helper, OrderDetail.GoodsItem item) {
      helper.setText(R.id.text_goods_name, item.getTitle());
      // The chosen deal-with option's name replaces the description in the weight text when
      // present.
      if (item.getDealwithOption() != null) {
        helper.setText(R.id.text_weight, item.getDealwithOption().getOptionName());
      } else {
        helper.setText(R.id.text_weight, item.getDescription());
      }
      helper.setText(R.id.text_price, AppUtils.makeGoodsPriceSpannableString(
          AppUtils.fPriceYN(item.getDiscountPrice()), 18));
      if (cSelectedAble) {
        // Only type 2 rows show the selector, with its selected state read from cSelectedGoodsIds.
        switch (item.getItemType()) {
          case 2:
            helper.getView(R.id.img_item_selector).setVisibility(View.VISIBLE);
            helper.getView(R.id.img_item_selector).setSelected(hasId(item.getId()));
            break;
          default:
            break;
        }
      } else {
        helper.getView(R.id.img_item_selector).setVisibility(View.GONE);
      }

      GlideApp
          .with(OrderGoodsActivity.this.getApplicationContext())
          .load(item.getListImg())
          .into((ImageView) helper.getView(R.id.img_goods_1));

      if (item.getV_price_tags() == null
          || item.getV_price_tags().length == 0) {
        helper.setGone(R.id.bottle_weight_info, false);
      } else {
        // Views are recycled, so the weight texts, the arrow and the collapsed panel are reset
        // before the parser fills them for this item.
        helper.setGone(R.id.bottle_weight_info, true);
        helper.setText(R.id.text_goods_weight_items, "");
        helper.setText(R.id.text_goods_number_items, "");
        helper.setText(R.id.text_goods_price_items, "");
        helper.setText(R.id.text_goods_refund_items, "");
        helper.setImageResource(R.id.img_arrow, R.drawable.ic_arrow_down);
        helper.setGone(R.id.bottle_goods_weight, false);

        // Toggles the weight detail panel and flips the arrow; both the open text and the arrow
        // share this listener.
        View.OnClickListener onClickListener = view -> {
          View bottleGoodsWeight = helper.getView(R.id.bottle_goods_weight);
          ImageView imageArrow = (ImageView) helper.getView(R.id.img_arrow);
          if (bottleGoodsWeight.getVisibility() == View.VISIBLE) {
            imageArrow.setImageResource(R.drawable.ic_arrow_down);
            bottleGoodsWeight.setVisibility(View.GONE);
          } else {
            imageArrow.setImageResource(R.drawable.ic_arrow_up);
            bottleGoodsWeight.setVisibility(View.VISIBLE);
          }
        };

        helper.getView(R.id.text_open_it).setOnClickListener(onClickListener);
        helper.getView(R.id.img_arrow).setOnClickListener(onClickListener);

        WeightTagsParser parser = new WeightTagsParser();
        parser.setArguments(item.getNumber(), item.getGoodsWeight(), item.getDiscountPrice(),
            item.getV_price_tags());
        parser.parse();
        helper.setText(R.id.text_goods_weight, parser.getWeightLabelText());
        helper.setText(R.id.text_goods_weight_items, parser.getWeightItemsText());
        helper.setText(R.id.text_goods_number_items, parser.getNumberItemsText());
        helper.setText(R.id.text_goods_price_items, parser.getPriceItemsText());
        helper.setText(R.id.text_goods_refund_items, parser.getRefundItemsText());
        // The refund line is shown only when the parser reports a positive lack-weight refund.
        if (parser.getLackWeightRefund() > 0) {
          helper.setGone(R.id.text_goods_refund_items, true);
        } else {
          helper.setGone(R.id.text_goods_refund_items, false);
        }
      }
    }
  }
}
