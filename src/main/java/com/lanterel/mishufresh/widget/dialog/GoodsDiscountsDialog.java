/*
 * Shows a bottom sheet with one row per discount for a goods item. Each row can carry a link and a
 * nested list of added goods. bindView binds the two annotated views through
 * GoodsDiscountsDialog_ViewBinding, caps the sheet at half the screen height before its first
 * draw, and then builds the rows in list order. Tapping a linked title or an added item navigates
 * away and dismisses the sheet.
 */
package com.lanterel.mishufresh.widget.dialog;

import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lanterel.mishufresh.R;
import com.lanterel.mishufresh.app.base.BaseActivity;
import com.lanterel.mishufresh.core.shopping.GoodsDetailActivity;
import com.lanterel.mishufresh.entity.Addition;
import com.lanterel.mishufresh.entity.Discount;
import com.lanterel.mishufresh.entity.Goods;
import com.lanterel.mishufresh.manager.AppInvokeHandler;
import com.lanterel.mishufresh.utils.AppUtils;
import com.lanterel.mishufresh.widget.dialog.base.BaseBottomDialog;

import java.util.List;

/**
 * 商品优惠弹窗
 */
public class GoodsDiscountsDialog extends BaseBottomDialog {

    @BindView(R.id.btn_close)
    ImageView mCloseBtn;

    @BindView(R.id.discount_containter)
    LinearLayout mDiscountContainter;

    /**
     * Stored by reference from create, not copied; null or empty leaves the container without
     * rows.
     */
    private List<Discount> mDiscountList;

    public static GoodsDiscountsDialog create(List<Discount> discountList) {
        GoodsDiscountsDialog dialog = new GoodsDiscountsDialog();
        dialog.mDiscountList = discountList;
        return dialog;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.dialog_goods_discounts;
    }

    @Override
    public void bindView(View dialogView) {
        // Must run before any use of mCloseBtn or mDiscountContainter, which stay null until
        // bound.
        ButterKnife.bind(this, dialogView);
        final ViewTreeObserver observer = dialogView.getViewTreeObserver();
        // Runs once the view is measured, so the measured height is known before anything is
        // drawn.
        observer.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // Removed on the first call so the cap is applied once. isAlive is checked because
                // removing from an observer that is no longer alive throws.
                if (observer.isAlive()) {
                    observer.removeOnPreDrawListener(this);
                }
                int dialogHeight = dialogView.getMeasuredHeight();
                Point screenSize = AppUtils.getScreenSize(getActivity());
                // For example, on a 1920px-high screen the cap is 960. A 1200px measurement sets
                // the height to 960, and returning false skips this frame so the parent lays out
                // again with the smaller height.
                int maxDialogHeight = screenSize.y / 2;
                ViewGroup.LayoutParams layoutParams = dialogView.getLayoutParams();
                // 弹窗高度不超过屏幕高度的一半
                if (dialogHeight > maxDialogHeight) {
                    layoutParams.height = maxDialogHeight;
                    dialogView.setLayoutParams(layoutParams);
                    dialogView.getParent().requestLayout();
                    return false;
                }
                return true;
            }
        });
        mCloseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GoodsDiscountsDialog.this.dismiss();
            }
        });
        if (mDiscountList != null && mDiscountList.size() > 0) {
            for (int i = 0; i < mDiscountList.size(); i++) {
                Discount discount = mDiscountList.get(i);
                // The index is passed so that only the first row hides its top divider.
                View itemView = makeDiscountItemView(discount, i);
                mDiscountContainter.addView(itemView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            }
        }
    }

    /**
     * 创建一个单个优惠项，即优惠信息和添加了的商品
     *
     * @param discount 优惠，(比如满减、满赠等信息)
     * @param position 优惠项的位置
     * @return 优惠项视图
     */
    private View makeDiscountItemView(Discount discount, int position) {
        // Inflated with no parent; the MATCH_PARENT/WRAP_CONTENT parameters come from the addView
        // call in bindView.
        View itemView = LayoutInflater.from(getContext()).inflate(R.layout.item_dialog_goods_discount, null);
        TextView discountTagView = (TextView) itemView.findViewById(R.id.view_discount_tag);
        TextView titleView = (TextView) itemView.findViewById(R.id.tv_desc);
        ImageView bottomArrowIcon = (ImageView) itemView.findViewById(R.id.iv_discount_arrow);
        LinearLayout container = (LinearLayout) itemView.findViewById(R.id.goods_containter);
        if (position == 0) {    // 第一个优惠不需要顶部的分隔线
            itemView.findViewById(R.id.divider).setVisibility(View.GONE);
        }
        discountTagView.setText(discount.getTag());
        titleView.setText(AppUtils.makeDiscountTitleText(discount.getName()));
        // A link counts only when it is non-null and its jumpTo is not empty. Then the arrow is
        // shown and the title's parent row becomes clickable; otherwise the arrow is hidden and
        // the row has no click action.
        if (discount.getLink() != null && !AppUtils.isEmpty(discount.getLink().getJumpTo())) {
            bottomArrowIcon.setVisibility(View.VISIBLE);
            ((View) titleView.getParent()).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The jumpTo string is parsed as a Uri and handed to AppInvokeHandler, with
                    // the host activity passed as a BaseActivity.
                    AppInvokeHandler.handleInvoke((BaseActivity) getActivity(), Uri.parse(discount.getLink().getJumpTo()));
                    GoodsDiscountsDialog.this.dismiss();
                }
            });
        } else {
            bottomArrowIcon.setVisibility(View.GONE);
        }
        final List<Addition> additionList = discount.getAdditionList();
        // Each addition becomes one child of this row's goods container, in list order.
        if (additionList != null && additionList.size() > 0) {
            for (Addition addition : additionList) {
                View goodsView = makeAdditionView(addition);
                container.addView(goodsView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            }
        }
        return itemView;
    }

    /**
     * 生成一个赠商品视图
     *
     * @param addition 赠品信息
     * @return 视图
     */
    private View makeAdditionView(final Addition addition) {
        View imageView = LayoutInflater.from(getContext()).inflate(R.layout.item_discount_goods, null);
        TextView titleView = (TextView) imageView.findViewById(R.id.tv_goods_desc);
        TextView goodsNumView = (TextView) imageView.findViewById(R.id.tv_goods_num);
        ImageView rightArrowIcon = (ImageView) imageView.findViewById(R.id.iv_discount_arrow);
        titleView.setText(addition.getTitle());
        // Shows the count with an "x" prefix; for example, 2 becomes "x2".
        goodsNumView.setText("x" + addition.getCarNumber());

        // Every added item is clickable, so its arrow is always visible and the title parent's
        // right margin is cleared.
        rightArrowIcon.setVisibility(View.VISIBLE);
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) ((View) titleView.getParent()).getLayoutParams();
        layoutParams.rightMargin = 0;

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the id is set on the Goods passed to GoodsDetailActivity under the "goods"
                // extra.
                Goods goods = new Goods();
                goods.setId(addition.getId());
                getContext().startActivity(new Intent(getContext(), GoodsDetailActivity.class)
                        .putExtra("goods", goods));
                GoodsDiscountsDialog.this.dismiss();    // 关闭优惠弹窗
            }
        });
        return imageView;
    }


}
