/*
 * Lists the user's addresses and either manages them or, when started with ACTION_PICK_ONE,
 * returns one chosen address. initView sets choice mode from the intent action, sets up the
 * adapter and then the presenter, whose onStart loads data that arrives through bindListData.
 * Adding and editing go to AddressEditActivity for a result. onActivityResult returns that address
 * at once in choice mode, or merges it into the list otherwise. The adapter reports edit and
 * delete taps back through OnUserHandListener.
 */
package com.lanterel.mishufresh.core.address;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanterel.mishufresh.R;
import com.lanterel.mishufresh.app.base.BaseActivity;
import com.lanterel.mishufresh.core.address.interfaces.AddressListContract;
import com.lanterel.mishufresh.core.address.presenters.AddressListPresenter;
import com.lanterel.mishufresh.entity.UserAddress;
import com.lanterel.mishufresh.widget.dialog.ContextAlertDialog;

import java.util.List;

/**
 * 地址列表界面,用于选择地址和显示地址,单纯获取选择地址需要intent为ACTION_PICK_ONE
 * 单纯添加和编辑地址 intent为ACTION_BROWSE
 */
public class AddressListActivity extends BaseActivity implements AddressListContract.View,AddressListAdapter.OnUserHandListener {
	/**
	 * Both codes are handled by the same branch of onActivityResult.
	 */
	private static final int REQUEST_ADD_ONE = 1;
	private static final int REQUEST_EDIT_ADDRESS = 2;


	public static final String EXTRA_PICKED_ADDRESS = "extra_picked_address";
	/**
	 * Incoming id of the address already chosen; when absent, -1 is used and no row is marked.
	 */
	public static final String EXTRA_PICKED_ID = "extra_picked_id";
	public static final String ACTION_PICK_ONE = "com.lanterel.mishufresh.ChooseOneAddress";
	public static final String ACTION_BROWSE = "com.lanterel.mishufresh.BrowseUserAddresses";
	private boolean cIsChoiceMode;

	private AddressListContract.Presenter cPresenter;

	private AddressListAdapter cListAdapter;

	/**
	 * 如果是通过"ACTION_PICK_ONE"来启动此Activity,那么代表此次启动仅仅需要选择一个地址就好,选择完毕后,通过返回的BUNDLE获取 地址(userAddress)
	 */
	@Override
	protected void initView() {
		findViewById(R.id.text_add_item).setOnClickListener(v -> toAddNewAddress());
		ListView listView = (ListView) findViewById(R.id.list_address);
		View emptyTipView = findViewById(R.id.bottle_empty_tip);
		ImageView emptyImage = (ImageView) emptyTipView.findViewById(R.id.iv_image);
		emptyImage.setImageResource(R.drawable.ic_empty_address);
		TextView emptyTipText = (TextView) emptyTipView.findViewById(R.id.tv_text);
		emptyTipText.setText("您还没有填写收货地址~");
		listView.setEmptyView(emptyTipView);

		// Any other action, including none, means browse mode.
		cIsChoiceMode = ACTION_PICK_ONE.equals(getIntent().getAction());

		cListAdapter = new AddressListAdapter(getContext(), cIsChoiceMode);
		if (cIsChoiceMode) {
			getToolBar().setTitleText(getString(R.string.select_address_accept));
			// A tap marks the row, redraws the list and finishes at once through picked with the
			// presenter's item at that position.
			listView.setOnItemClickListener((parent, view, position, id) -> {
				cListAdapter.setSelectedItemId(id);
				cListAdapter.notifyDataSetChanged();
				picked(cPresenter.getItem(position));
			});
			cListAdapter.setSelectedItemId(getIntent().getLongExtra(EXTRA_PICKED_ID, -1L));
		} else {
			getToolBar().setTitleText(getString(R.string.address_for_accepting));
		}
		listView.setAdapter(cListAdapter);
		// The presenter is created after the adapter is attached, so data bound during onStart
		// reaches a ready adapter.
		cPresenter = new AddressListPresenter();
		cPresenter.setView(this);
		cPresenter.onStart();
	}


	@Override
	protected void onDestroy() {
		// Skips the presenter call if cPresenter was never assigned.
		if (cPresenter != null) {
			cPresenter.onDestroy();
		}
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_ADD_ONE || requestCode == REQUEST_EDIT_ADDRESS) {
			if (resultCode == RESULT_OK) {
				UserAddress userAddress = (UserAddress) data.getSerializableExtra(AddressEditActivity.EXTRA_USER_ADDRESS);
				if (cIsChoiceMode) {
					picked(userAddress);
				} else {
					// With no addresses held, the whole list is reloaded instead of inserting the
					// one just saved.
					if (cPresenter.size() == 0) {
						//如果刚添加的地址(userAddress)在地址管理界面无法显示，重新加载提在最新的自己的数据
						cPresenter.refresh();
					} else {
						cPresenter.putAddress(userAddress);
					}
				}
			}
		}
	}

	@Override
	public void bindListData(List<UserAddress> userAddressList) {
		cListAdapter.setAddressList(userAddressList);
		cListAdapter.notifyDataSetChanged();
	}

	@Override
	public void refresh() {
		cListAdapter.notifyDataSetChanged();
	}


	public Activity getContext() {
		return this;
	}


	@Override
	public void toAddNewAddress() {
		Intent intent = new Intent(this, AddressEditActivity.class);
		int size = cPresenter.size();
		// When the list is empty, the new address starts with the default box checked.
		if (size == 0) {
			intent.putExtra(AddressEditActivity.EXTRA_DEFAULT, true);
		}
		startActivityForResult(intent, REQUEST_ADD_ONE);
	}


	@Override
	public void picked(UserAddress userAddress) {
		Intent intent = new Intent();
		intent.putExtra(EXTRA_PICKED_ADDRESS, userAddress);
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	public void toast(String msg) {
		showMessage(msg);
	}

	@Override
	public void editAddress(UserAddress userAddress) {
		Intent intent = new Intent(getContext(), AddressEditActivity.class);
		intent.putExtra(AddressEditActivity.EXTRA_USER_ADDRESS, userAddress);
		// In choice mode the editor shows save-and-use, and its result is returned straight away
		// through picked.
		intent.putExtra(AddressEditActivity.EXTRA_USE_IT, cIsChoiceMode);
		getContext().startActivityForResult(intent, REQUEST_EDIT_ADDRESS);
	}

	@Override
	public void deleteAddress(UserAddress userAddress) {
		ContextAlertDialog alertDialog = new ContextAlertDialog();
		alertDialog.setDialogContent(getContext().getString(R.string.ask_delete_address));
		// The delete goes to the presenter by id, and only after the user confirms.
		alertDialog.setPositiveButton(getContext().getString(R.string.confirm), (dialog, which) -> {
			cPresenter.delete(userAddress.getId());
		});
		alertDialog.setNegativeButton(getContext().getString(R.string.cancel), (dialog, which) -> {
			dialog.cancel();
		});
		alertDialog.show(this);
	}

	@Override
	protected boolean isShowToolBar() {
		return true;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_address_list;
	}

}
