/*
 * Drives the after-sale refund screen in one of two modes chosen from the launch extras: a sale id
 * opens the read-only progress view, otherwise an order id opens the application form. Each mode
 * inflates its own ViewStub, passes its id to the presenter, and fills the hidden body in the
 * matching RefundProgressContact.View callback. In the form, selected goods, a problem type, a
 * trimmed description and at least one of up to nine picked images are checked in turn before the
 * presenter's submit is called. onSubmitComplete then switches the same screen to progress mode
 * and moves the picked image views into the progress grid.
 */
package com.lanterel.mishufresh.core.refund;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanterel.mishufresh.R;
import com.lanterel.mishufresh.app.base.BaseActivity;
import com.lanterel.mishufresh.app.glide.GlideApp;
import com.lanterel.mishufresh.core.orders.ProgressController;
import com.lanterel.mishufresh.core.refund.contacts.RefundProgressContact;
import com.lanterel.mishufresh.core.refund.presenters.RefundProgressPresenter;
import com.lanterel.mishufresh.entity.event.OrderStatusChangedMessage;
import com.lanterel.mishufresh.entity.http.AfterSaleDetail;
import com.lanterel.mishufresh.entity.http.OrderDetail;
import com.lanterel.mishufresh.utils.AppUtils;
import com.lanterel.mishufresh.widget.GoodsPickedLayout;
import com.lanterel.mishufresh.widget.PublishGridLayout;
import com.lanterel.mishufresh.widget.SelectAttentionView;
import com.lanterel.mishufresh.widget.dialog.SelectImageDialog;
import com.lanterel.mishufresh.widget.images.ImageGalleryActivity;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

/**
 * The two lambda listeners below are swapped onto the same views depending on mode, so a tap on
 * the goods row does different things in each.
 */
public class RefundProgressActivity extends BaseActivity implements View.OnClickListener, RefundProgressContact.View {

	public static final String EXTRA_ORDER_ID = "order_id";
	public static final String EXTRA_SALE_ID = "sale_id";

	/**
	 * getLongExtra returns this when an id extra is absent; initView compares both ids against it.
	 */
	private static final long UNSET = -1;
	/**
	 * Caps cPictures, sets the image dialog's selection limit, and marks the point at which the
	 * add button stays out of the grid.
	 */
	private static final int PIC_MAX_SIZE = 9;

	/**
	 * Used only as the denominator of the counter text, e.g. 37 typed characters show "37/200".
	 */
	private static final int DESC_MAX_LENGTH = 200;

	private static final int REQUEST_SELECT_GOODS = 1;
	/**
	 * Set on each delete button that inflateGridItem keeps, so removeDelBtn can find it by tag.
	 */
	private static final String DELETE_TAG = "this_is_delete_button";

	private SelectAttentionView cAttentionView;
	private EditText cEditProblem;
	private TextView cTextLength;

	private ProgressController cController;
	private LinearLayout cBottleBody;
	private LinearLayout cBottleProgress;
	private GoodsPickedLayout cPickedLayout;
	private long cOrderId;
	private long cSaleId;
	private PublishGridLayout cGridLayout;

	private String cProblemContent;
	private String cProblemType;
	/**
	 * Picture URLs in grid order. deleteImage removes index i here and child i of cGridLayout
	 * together, which works because the add button is always placed after the image items.
	 */
	private ArrayList<String> cPictures;
	/**
	 * Order finish time from setOrderDetailForSubmit, forwarded to the goods picker.
	 */
	private long cFinishTime;

	private View cBottleTip;
	private TextView cTextRefundTip;

	private ImageView cSelectorButton;
	private SelectImageDialog cSelectImageDialog;

	/**
	 * Progress mode: opens the goods list with selection disabled and expects no result back.
	 */
	private View.OnClickListener cOnProgressModeViewsClickListener = v -> {
		int id = v.getId();
		if (id == R.id.bottle_choose_goods) {
			Intent intent = new Intent(getContext(), OrderGoodsActivity.class);
			intent.putExtra("extra_goods_ids_selected", this.cSelectedGoodsIds);
			intent.putExtra("extra_goods_items", this.cPresenter.getGoodsItems());
			intent.putExtra("extra_select_enable", false);
			startActivity(intent);
		}
	};

	/**
	 * Apply mode: the goods row opens a picker whose result returns through onActivityResult, and
	 * the submit button validates before calling the presenter.
	 */
	private View.OnClickListener cOnSubmitModeViewsClickListener = v -> {
		int id = v.getId();
		switch (id) {
			case R.id.bottle_choose_goods:
				Intent intent = new Intent(getContext(), OrderGoodsActivity.class);
				intent.putExtra("extra_goods_ids_selected", this.cSelectedGoodsIds);
				intent.putExtra("extra_goods_items", this.cPresenter.getGoodsItems());
				intent.putExtra("extra_select_enable", true);
				intent.putExtra("order_finish_time", cFinishTime);
				startActivityForResult(intent, REQUEST_SELECT_GOODS);
				break;
			case R.id.btn_submit:
				// Checks run in this order and stop at the first failure, showing only that one
				// message.
				if (isGoodsIdsEmpty()) {
					showMessage("没有选择商品");
				} else if (cAttentionView.getSelected().length == 0) {
					showMessage("没有选择问题类型");
				} else if (cEditProblem.getText().toString().trim().isEmpty()) {
					showMessage("没有填写问题描述");
				} else if (cPictures.isEmpty()) {
					showMessage("至少上传一张图片");
				} else {
					// Only the first selected problem type is sent, even if the view allows
					// several.
					cProblemType = cAttentionView.getSelected()[0].toString();
					cProblemContent = cEditProblem.getText().toString().trim();
					this.cPresenter.submit(this.cSelectedGoodsIds, this.cRefundMoney, cProblemType, cProblemContent,
							cPictures.toArray(new String[cPictures.size()]));
				}
				break;
		}
	};

	private RefundProgressContact.Presenter cPresenter;
	private View cProgressBottleProblemDescription;
	private View cProgressBottleUploadPictures;
	/**
	 * Null until goods are chosen or loaded; isGoodsIdsEmpty treats null and length 0 alike.
	 */
	private long[] cSelectedGoodsIds;
	/**
	 * Set from the presenter's price for the selected goods, or from the loaded sale, and sent
	 * unchanged with submit.
	 */
	private int cRefundMoney;

	@Override
	protected void initView() {
		getToolBar().setTitleText(getString(R.string.refund_after_sale));
		cSaleId = getIntent().getLongExtra(EXTRA_SALE_ID, UNSET);

		cBottleProgress = (LinearLayout) findViewById(R.id.bottle_progress);
		cPickedLayout = (GoodsPickedLayout) findViewById(R.id.bottle_goods_picked);
		cBottleBody = (LinearLayout) findViewById(R.id.bottle_body);
		cBottleTip = findViewById(R.id.bottle_tip);
		cTextRefundTip = (TextView) findViewById(R.id.text_refund_tip);

		cController = new ProgressController();
		cController.addViewId(findViewById(R.id.view_circle_1));
		cController.addViewId(findViewById(R.id.view_line_1));
		cController.addViewId(findViewById(R.id.view_line_2));
		cController.addViewId(findViewById(R.id.view_circle_2));
		cController.addViewId(findViewById(R.id.view_line_3));
		cController.addViewId(findViewById(R.id.view_line_4));
		cController.addViewId(findViewById(R.id.view_circle_3));
		cController.addComplete();
		// The body stays hidden until a presenter callback calls showBody.
		hideBody();

		cPresenter = new RefundProgressPresenter();
		cPresenter.setView(this);

		// A sale id takes priority; the order id is read only when no sale id was given.
		if (cSaleId == UNSET) {
			cOrderId = getIntent().getLongExtra(EXTRA_ORDER_ID, UNSET);
			// With neither id, the method returns with the body hidden and the presenter never
			// started.
			if (cOrderId == UNSET) {
				// 错误
				return;
			}
			initApplyView();
			cPresenter.startApply(cOrderId);
		} else {
			initProgressView();
			cPresenter.startProgress(cSaleId);
		}
	}

	private void hideBody() {
		cBottleTip.setVisibility(View.GONE);
		cBottleBody.setVisibility(View.GONE);
	}

	private void showBody() {
		cBottleBody.setVisibility(View.VISIBLE);
	}

	private void initApplyView() {
		((ViewStub) findViewById(R.id.view_stub_refund_apply)).inflate();

		cAttentionView = (SelectAttentionView) findViewById(R.id.select_attention_view);
		cEditProblem = (EditText) findViewById(R.id.edit_problem);
		cEditProblem.addTextChangedListener(new InternalTextWatcher());
		cTextLength = (TextView) findViewById(R.id.text_length);
		setLengthText(0);
		cGridLayout = (PublishGridLayout) findViewById(R.id.publish_grid_layout);
		setGridLayout(cGridLayout);

		// Until setOrderDetailForSubmit replaces this listener, a tap opens the goods screen with
		// no extras.
		super.findViewById(R.id.bottle_choose_goods).setOnClickListener(this);

		cPictures = new ArrayList<>();

		cAttentionView.setChildBackground(R.drawable.attention_cancel_item_selector);
		cAttentionView.setChildTextColor(ContextCompat.getColorStateList(this, R.color.attention_text_color));

		// Add-image tile that lives inside the grid as its last child and is removed once nine
		// pictures are held.
		cSelectorButton = new ImageView(getContext());
		cSelectorButton.setImageResource(R.drawable.ic_publish_select_image);
		cSelectorButton.setOnClickListener(v-> openImageSelector());
		cSelectorButton.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		cGridLayout.addView(cSelectorButton);
	}

	private void setLengthText(int len) {
		// Locale.CHINESE fixes how the numbers are formatted regardless of device locale.
		cTextLength.setText(String.format(Locale.CHINESE, "%d/%d", len, DESC_MAX_LENGTH));
	}

	private void initProgressView() {
		((ViewStub) findViewById(R.id.view_stub_refund_progress)).inflate();
		cProgressBottleProblemDescription = findViewById(R.id.bottle_problem_description_filled);
		cProgressBottleUploadPictures = findViewById(R.id.bottle_upload_pictures);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.bottle_choose_goods) {
			toChooseGoods();
		}

	}

	private void toChooseGoods() {
		startActivity(new Intent(this, OrderGoodsActivity.class));
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_refund_progress;
	}

	@Override
	protected boolean isShowToolBar() {
		return true;
	}


	@Override
	public void setOrderDetailForSubmit(OrderDetail order) {
		// Apply-mode callback: shows the order summary at step 1 and moves both buttons to the
		// submit-mode listener.
		showBody();
		cFinishTime = order.getFinishTime();
		cController.setProgress(1);
		cPickedLayout.setOrderNumber(order.getId());
		cPickedLayout.setGoodsCount(order.getGoodsNum());
		cPickedLayout.setGoodsPrice(order.getPayMoney());
		cPickedLayout.loadImages(order.getShortImgs());
		findViewById(R.id.bottle_choose_goods).setOnClickListener(cOnSubmitModeViewsClickListener);
		findViewById(R.id.btn_submit).setOnClickListener(cOnSubmitModeViewsClickListener);
		// Runs here so the goods row shows its empty state ("未选择") before any selection.
		updateGoodsCountSelected();
	}

	@Override
	public void setOrderDetailForProgress(AfterSaleDetail saleDetail) {
		showBody();
		int status = saleDetail.getServiceStatus();
		int type = saleDetail.getServiceType();

		// Statuses 0 and 1 map to step 2, status 2 to step 3, and any other value resets the bar
		// to 0.
		switch (status) {
			case 0:
			case 1:
				cController.setProgress(2);
				break;
			case 2:
				cController.setProgress(3);
				break;
			default:
				cController.setProgress(0);
				break;
		}

		// The success tip appears only for status 2 with a positive refund; otherwise it stays
		// hidden from hideBody.
		if (status == 2 &&  saleDetail.getRefundMoney() > 0) {
			cBottleTip.setVisibility(View.VISIBLE);
			cTextRefundTip.setText(R.string.refund_success_tip);
		}

		// Type 3 hides the description and picture sections; the same check guards filling them
		// further down.
		if (type != 3) {
			cProgressBottleProblemDescription.setVisibility(View.VISIBLE);
			cProgressBottleUploadPictures.setVisibility(View.VISIBLE);
		} else {
			cProgressBottleProblemDescription.setVisibility(View.GONE);
			cProgressBottleUploadPictures.setVisibility(View.GONE);
		}

		cPickedLayout.setOrderNumber(saleDetail.getOrderId());
		cPickedLayout.setGoodsCount(saleDetail.getGoodsCount());
		cPickedLayout.setGoodsPrice(saleDetail.getPayMoney());
		cPickedLayout.loadImages(saleDetail.getGoodsImgs());
		List<Long> ids = new ArrayList<>();
		// A comma-separated string such as "3,5" becomes ids [3, 5]; an empty string leaves the
		// list empty, so the row reads "0件商品".
		if (!AppUtils.isEmpty(saleDetail.getGoodsIds())) {
			Observable.fromArray(saleDetail.getGoodsIds().split(",")).map(Long::valueOf).subscribe(ids::add);
		}

		cSelectedGoodsIds = new long[ids.size()];
		for (int i = 0; i < cSelectedGoodsIds.length; i++) {
			cSelectedGoodsIds[i] = ids.get(i);
		}
		cRefundMoney = saleDetail.getRefundMoney();
		cProblemType =saleDetail.getErrorTitle();
		cProblemContent = saleDetail.getErrorDesc();

		findViewById(R.id.bottle_choose_goods).setOnClickListener(cOnProgressModeViewsClickListener);
		((TextView)findViewById(R.id.text_selected_goods)).setText(String.format(Locale.CHINESE, "%d件商品", cSelectedGoodsIds.length));
		((TextView)findViewById(R.id.text_refund_value)).setText(AppUtils.makeGoodsPriceSpannableString(AppUtils.fPriceYN(cRefundMoney), 14));

		((TextView)findViewById(R.id.text_problem)).setText(cProblemType);

		if (type != 3) {
			((TextView)findViewById(R.id.text_problem_content)).setText(cProblemContent);
			PublishGridLayout gridLayout = (PublishGridLayout) findViewById(R.id.publish_grid_layout);
			setGridLayout(gridLayout);
			int len = saleDetail.getPics() == null ? 0 : saleDetail.getPics().length;
			// Progress mode never runs initApplyView, so the list may not exist yet; a reused one
			// is cleared to avoid duplicates.
			if (cPictures == null) {
				cPictures = new ArrayList<>();
			} else {
				cPictures.clear();
			}

			// Loaded pictures get no delete button, so this grid is read-only.
			for (int i = 0; i < len; i++) {
				cPictures.add(saleDetail.getPics()[i]);
				inflateGridItem(gridLayout, saleDetail.getPics()[i], false);
			}
		}
	}

	private void openImageSelector() {
		// The dialog is created once and reused, keeping the nine-picture limit set only at
		// creation.
		if (cSelectImageDialog == null) {
			cSelectImageDialog = SelectImageDialog.create(this::onPickedImages);
			cSelectImageDialog.setMaxSelectNum(PIC_MAX_SIZE);
		}
		cSelectImageDialog.show(getSupportFragmentManager());
	}

	private int findIndex(String url) {
		// Returns the first match for a URL, or -1; with duplicate URLs every duplicate resolves
		// to the first position.
		int len = cPictures.size();
		for (int i = 0; i < len; ++i) {
			if (cPictures.get(i).equals(url)) {
				return i;
			}
		}
		return -1;
	}

	private void inflateGridItem(PublishGridLayout container, String url, boolean showDeleteButton) {
		View view = LayoutInflater.from(getContext()).inflate(R.layout.item_publish_image, container, false);
		ImageView imageView = (ImageView) view.findViewById(R.id.iv_image);
		// The index is looked up at tap time, not at inflate time, so earlier deletions do not
		// leave a stale position.
		imageView.setOnClickListener(view1 -> {
			int index = findIndex(url);
			if (index != -1) {
				Intent intent = new Intent(getContext(), ImageGalleryActivity.class);
				intent.putExtra("show_position", index);
				intent.putExtra("can_operate", true);
				intent.putExtra("images", cPictures);
				startActivity(intent);
			}
		});
		GlideApp.with(this).load(url).into(imageView);
		if (showDeleteButton) {
			View btnDelete = view.findViewById(R.id.btn_delete);
			btnDelete.setTag(DELETE_TAG);
			btnDelete.setOnClickListener(v -> {
				deleteImage(url);
				// After a deletion frees room, the add button is put back at the end unless it is
				// already showing.
				if (cPictures.size() < PIC_MAX_SIZE && !cSelectorButton.isShown()) {
					cGridLayout.addView(cSelectorButton);
				}
			});
		} else {
			((ViewGroup)view).removeView(view.findViewById(R.id.btn_delete));
		}
		container.addView(view);
	}

	/**
	 * Removes only the first matching entry and the grid child at the same index.
	 */
	private void deleteImage(String url) {
		int len = cPictures.size();
		for (int i = 0; i < len; ++i) {
			if (cPictures.get(i).equals(url)) {
				cPictures.remove(i);
				cGridLayout.removeViewAt(i);
				break;
			}
		}
	}

	private void onPickedImages(List<String> urls) {
		// Null or empty picks change nothing, and the add button stays where it was.
		if (urls == null || urls.isEmpty()) {
			return;
		}
		// Taken out first so new images are appended before it and it can be re-added last.
		cGridLayout.removeView(cSelectorButton);
		// The size filter is evaluated per item as items are added synchronously, so with 7
		// pictures and 4 picked, two are added and the other two dropped.
		Observable.fromIterable(urls)
				.filter(s -> !AppUtils.isEmpty(s))
				.filter(it -> cPictures.size() < PIC_MAX_SIZE)
				.doOnComplete(() -> {
					// Re-added only if room remains; at exactly nine pictures the grid holds
					// images only.
					if (cPictures.size() < PIC_MAX_SIZE) {
						cGridLayout.addView(cSelectorButton);
					}
				})
				.subscribe(url -> {
					cPictures.add(url);
					inflateGridItem(cGridLayout, url, true);
				});

	}

	private boolean isGoodsIdsEmpty() {
		return cSelectedGoodsIds == null || cSelectedGoodsIds.length == 0;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled picker leaves the previous selection untouched.
		if (requestCode == REQUEST_SELECT_GOODS && resultCode == RESULT_OK) {
			// The extra may be absent, giving null, which updateGoodsCountSelected treats as no
			// selection.
			cSelectedGoodsIds = data.getLongArrayExtra("extra_goods_ids_selected");
			updateGoodsCountSelected();
		}
	}

	private void updateGoodsCountSelected() {
		TextView textSelectedGoods = (TextView) findViewById(R.id.text_selected_goods);
		TextView textRefundMoney = (TextView) findViewById(R.id.text_refund_value);

		// With no goods, the refund row is hidden and its text cleared; otherwise the presenter
		// recomputes cRefundMoney for the chosen ids.
		if (isGoodsIdsEmpty()) {
			textSelectedGoods.setText("未选择");
			textSelectedGoods.setTextColor(ContextCompat.getColor(getContext(), R.color.app_others_text_color));
			findViewById(R.id.bottle_refund_money).setVisibility(View.GONE);
			textRefundMoney.setText("");
		} else {
			textSelectedGoods.setText(String.format(Locale.CHINESE, "%d件商品", cSelectedGoodsIds.length));
			textSelectedGoods.setTextColor(ContextCompat.getColor(getContext(), R.color.colorAccent));
			findViewById(R.id.bottle_refund_money).setVisibility(View.VISIBLE);
			cRefundMoney = cPresenter.getGoodsSelectedPrice(cSelectedGoodsIds);
			textRefundMoney.setText(AppUtils.makeGoodsPriceSpannableString(AppUtils.fPriceYN(cRefundMoney), 14));
		}
	}

	@Override
	public Dialog showProgressDialog2(String title, String msg, DialogInterface.OnCancelListener listener) {
		// Passes true as the third argument along with the caller's cancel listener.
		return showProgressDialog(title, msg, true, listener);
	}

	@Override
	public void showProgress() {

	}

	/**
	 * Removes the first direct child tagged DELETE_TAG and stops; deeper descendants are not
	 * searched.
	 */
	private void removeDelBtn(ViewGroup group) {
		int len = group.getChildCount();
		for (int i = 0; i < len; i++) {
			View child = group.getChildAt(i);
			if (child.getTag() instanceof String) {
				String tag = (String) child.getTag();
				if (DELETE_TAG.equals(tag)) {
					group.removeView(child);
					break;
				}
			}
		}
	}

	@Override
	public void onSubmitComplete() {
		// Notifies other subscribers that this order's after-sale state changed.
		EventBus.getDefault().post(new OrderStatusChangedMessage(cOrderId, 3, 3));

		List<View> shouldMoveToNext = new ArrayList<>();
		// Removing the add button first leaves only image items for the loop below.
		cGridLayout.removeView(cSelectorButton);
		int childCount = cGridLayout.getChildCount();
		// childCount is captured once; each pass takes child 0 because every removal shifts the
		// rest forward, and each item loses its delete button before being kept.
		for (int i = 0; i < childCount; ++i) {
			// each removal shifts the remaining children to the front
			View child =  cGridLayout.getChildAt(0);
			if (child == null) {
				break;
			}
			((ViewGroup)child).removeView(child.findViewById(R.id.btn_delete));
			cGridLayout.removeView(child);
			shouldMoveToNext.add(child);
		}

		// Once the apply section is gone, the ids looked up below, including publish_grid_layout,
		// resolve to views in the newly inflated progress stub.
		cBottleBody.removeView(findViewById(R.id.bottle_refund_apply));
		initProgressView();
		cController.setProgress(2);

		findViewById(R.id.bottle_choose_goods)
				.setOnClickListener(cOnProgressModeViewsClickListener);
		((TextView) findViewById(R.id.text_selected_goods))
				.setText(String.format(Locale.CHINESE, "%d件商品",
						cSelectedGoodsIds.length));
		((TextView) findViewById(R.id.text_refund_value)).
				setText(
						AppUtils.makeGoodsPriceSpannableString(
								AppUtils.fPriceYN(cRefundMoney), 14));

		((TextView) findViewById(R.id.text_problem)).setText(cProblemType);
		((TextView) findViewById(R.id.text_problem_content)).setText(cProblemContent);
		// The kept image views are re-added here in their original order, and cPictures still
		// holds their URLs for the gallery.
		PublishGridLayout grid = (PublishGridLayout) findViewById(R.id.publish_grid_layout);
		setGridLayout(grid);
		for (int i = 0; i < shouldMoveToNext.size(); i++) {
			grid.addView(shouldMoveToNext.get(i));
		}
	}

	private Context getContext() {
		return this;
	}

	/**
	 * Three columns with 8dp spacing converted to pixels for the current screen density.
	 */
	private void setGridLayout(PublishGridLayout gridLayout) {
		gridLayout.setColumnNum(3);
		gridLayout.setHorizontalSpacing(AppUtils.dp2px(getContext(), 8.0F));
	}

	private class InternalTextWatcher implements TextWatcher {
		@Override
		public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

		}

		@Override
		public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
			// Uses the full current length after each edit rather than the size of the change.
			setLengthText(charSequence.length());
		}

		@Override
		public void afterTextChanged(Editable editable) {

		}
	}
}
