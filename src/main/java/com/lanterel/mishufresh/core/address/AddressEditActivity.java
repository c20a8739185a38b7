/*
 * Lets the user add a new delivery address or edit an existing one. initView wires the views,
 * reads the intent extras, creates the presenter and picks add or edit mode; edit mode rebuilds
 * cLocation from the passed address. The area comes back from SearchLocationFirstStepActivity, and
 * receiver and phone can be filled from a picked contact once READ_CONTACTS is granted.
 * saveAddress validates the fields and hands them to the presenter, and onSaveComplete returns the
 * saved address as this activity's result. A shared TextWatcher keeps the save button enabled only
 * while all four text fields hold text.
 */
package com.lanterel.mishufresh.core.address;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lanterel.mishufresh.R;
import com.lanterel.mishufresh.app.AppConfig;
import com.lanterel.mishufresh.app.base.BaseActivity;
import com.lanterel.mishufresh.core.address.interfaces.AddressEditContract;
import com.lanterel.mishufresh.core.address.presenters.AddressEditPresenter;
import com.lanterel.mishufresh.entity.Location;
import com.lanterel.mishufresh.entity.UserAddress;
import com.lanterel.mishufresh.utils.AppUtils;
import com.lanterel.mishufresh.utils.ToastUtils;
import com.orhanobut.logger.Logger;

import java.util.List;

/**
 * 编辑或保存用户地址
 */
public class AddressEditActivity extends BaseActivity implements AddressEditContract.View {

	private EditText cEditReceiver;

	private EditText cEditPhoneNumber;

	private EditText cEditAddress;

	private TextView cTextArea;

	private TextView cTextBtnSave;
	/**
	 * Default-address checkbox: preset from EXTRA_DEFAULT or the edited address, and sent as the
	 * last argument of the presenter's saveAddress.
	 */
	private CheckBox cCBDef;

	@Override
	protected boolean isShowToolBar() {
		return true;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_address_edit;
	}

	/**
	 * Used both ways: as input it carries the address to edit, and as output it carries the saved
	 * address back to the caller.
	 */
	public static final String EXTRA_USER_ADDRESS = "extra_user_address";
	public static final String EXTRA_DEFAULT = "extra_default";
	/**
	 * When true, the save button shows the save-and-use label instead of the plain save label.
	 */
	public static final String EXTRA_USE_IT = "extra_use_it";
	/**
	 * The request codes are distinct so onActivityResult and onRequestPermissionsResult can tell
	 * which flow is returning.
	 */
	private static final int REQUEST_PICK_CONTACT = 1;
	private static final int REQUEST_POINT_AREA = 12;
	private AddressEditContract.Presenter cPresenter;
	/**
	 * Null until an area is picked or edit mode copies one in; saveAddress refuses to save while
	 * it is null and takes province, city, district, name and coordinates from it.
	 */
	private Location cLocation;//准备编辑的

	private static final int REQUEST_READ_CONTACTS = 11;

	/**
	 * 获取手机联系人的权限检测
	 */
	private void pickContactCheckPermission() {
		// Goes straight to the picker if READ_CONTACTS is already granted; otherwise the request
		// continues in onRequestPermissionsResult.
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
			pickContact();
		} else {
			ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_CONTACTS}, REQUEST_READ_CONTACTS);
		}
	}

	private void pickContact() {
		Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
		// Checks that some activity can handle the pick intent before starting it, because
		// starting an intent nobody handles throws ActivityNotFoundException.
		List l = getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
		if (l.isEmpty()) {
			showMessage("无法选取联系人");
		} else {
			startActivityForResult(new Intent(Intent.ACTION_PICK,
					ContactsContract.Contacts.CONTENT_URI),
					REQUEST_PICK_CONTACT);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Continues only when the first result is a grant; a denial ends the flow silently.
		if (requestCode == REQUEST_READ_CONTACTS && grantResults.length > 0
				&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			pickContact();
		}
	}

	private void openMapPointArea() {
		startActivityForResult(new Intent(this, SearchLocationFirstStepActivity.class), REQUEST_POINT_AREA);
	}

	/**
	 * The checks run in order and stop at the first failure, so only one toast is shown; for
	 * example, an empty receiver is reported even if the phone is also empty.
	 */
	private void saveAddress() {
		String receiver = cEditReceiver.getText().toString().trim();
		String phoneNum = cEditPhoneNumber.getText().toString().trim();
		String editAddress = cEditAddress.getText().toString().trim();
		if (receiver.isEmpty()) {
			ToastUtils.showShortToast("未填写收货人");
			return;
		}
		if (phoneNum.isEmpty()) {
			ToastUtils.showShortToast("未填写手机号");
			return;
		}
		if (!AppUtils.isPhoneNum(phoneNum)) {
			ToastUtils.showShortToast("手机号码有误");
			return;
		}
		if (cLocation == null) {
			ToastUtils.showShortToast("未选择地点");
			return;
		}
		if (editAddress.isEmpty()) {
			ToastUtils.showShortToast("未填写详细地址");
			return;
		}
		// The area parts come from cLocation, not from the text shown in cTextArea.
		cPresenter.saveAddress(receiver,
				phoneNum,
				cLocation.getProvince(),
				cLocation.getCity(),
				cLocation.getDistrict(),
				cLocation.getName(),
				editAddress,
				cLocation.getLongitude(),
				cLocation.getLatitude(),
				cCBDef.isChecked()
		);
	}

	@Override
	protected void initView() {
		findViewById(R.id.img_contacts).setOnClickListener(v -> pickContactCheckPermission());
		findViewById(R.id.text_area).setOnClickListener(v -> openMapPointArea());
		findViewById(R.id.text_save).setOnClickListener(v -> saveAddress());
		cTextBtnSave = (TextView) findViewById(R.id.text_save);
		cEditReceiver = (EditText) findViewById(R.id.edit_receiver);
		cEditPhoneNumber = (EditText) findViewById(R.id.edit_phone_number);
		cTextArea = (TextView) findViewById(R.id.text_area);
		cEditAddress = (EditText) findViewById(R.id.edit_address);
		cCBDef = (CheckBox) findViewById(R.id.cb_addr_default);
		// Returns true only for key events with KEYCODE_ENTER, marking Enter as handled; IME
		// actions arrive with a null event and return false, so they get default handling.
		TextView.OnEditorActionListener onEditorActionListener = (v, actionId, event) -> {
			if (event == null) {
				return false;
			}
			int keyCode = event.getKeyCode();
			return keyCode == KeyEvent.KEYCODE_ENTER;
		};
		cEditReceiver.setOnEditorActionListener(onEditorActionListener);
		cEditAddress.setOnEditorActionListener(onEditorActionListener);
		cEditPhoneNumber.setOnEditorActionListener(onEditorActionListener);
		// Every change in these four fields, including the setText calls made here and in
		// onActivityResult, runs checkAllInputs.
		cEditReceiver.addTextChangedListener(cTextWatcher);
		cEditAddress.addTextChangedListener(cTextWatcher);
		cEditPhoneNumber.addTextChangedListener(cTextWatcher);
		cTextArea.addTextChangedListener(cTextWatcher);
		UserAddress userAddress = (UserAddress) getIntent().getSerializableExtra(EXTRA_USER_ADDRESS);
		// In edit mode setAddressOnView later overwrites this with the address's own default flag.
		if (getIntent().getBooleanExtra(EXTRA_DEFAULT, false)) {
			cCBDef.setChecked(true);
		}
		if (getIntent().getBooleanExtra(EXTRA_USE_IT, false)) {
			cTextBtnSave.setText(R.string.save_and_use);
		} else {
			cTextBtnSave.setText(R.string.save);
		}
		cPresenter = new AddressEditPresenter();
		// The view must be set before addMode or editMode is called.
		cPresenter.setView(this);
		if (userAddress == null) {
			getToolBar().setTitleText(getString(R.string.add_address));
			cPresenter.addMode();
		} else {
			getToolBar().setTitleText(getString(R.string.edit_address));
			// Copies the stored area into a Location so an unchanged edit passes saveAddress's
			// cLocation check; the street becomes the location name.
			cLocation = new Location();
			cLocation.setProvince(userAddress.getProvince());
			cLocation.setCity(userAddress.getCity());
			cLocation.setDistrict(userAddress.getDistrict());
			cLocation.setLatitude(userAddress.getLat());
			cLocation.setLongitude(userAddress.getLon());
			cLocation.setName(userAddress.getStreet());
			cPresenter.editMode(userAddress);
			setAddressOnView(userAddress);
		}
		// In add mode with a stored last phone, the first focus builds a 90x25dp popup holding
		// that number and later focuses reuse it. It shows only while the field is empty, and
		// losing focus dismisses it.
		cEditPhoneNumber.setOnFocusChangeListener((v, hasFocus) -> {
			if(hasFocus){
				//手机号编辑框获取到焦点,存在一个弹窗提示上次添加的手机号,
				//如果当前输入框没有内容可以填写,
				if (cPresenter.isAddMode() && cLastPhoneHintWindow == null && !AppUtils.isEmpty(AppConfig.getLastAddAddressPhone())){
					TextView view=new TextView(this);
					view.setTextSize(12f);
					view.setTextColor(ContextCompat.getColor(this,R.color.app_content_text_light_color));
					view.setGravity(Gravity.CENTER);
					view.setText(AppConfig.getLastAddAddressPhone());
					view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
					// Tapping the hint copies the number into the field, moves the cursor to its
					// end and closes the popup.
					view.setOnClickListener(v1->{
						String s=((TextView)v1).getText().toString();
						cEditPhoneNumber.setText(s);
						cEditPhoneNumber.setSelection(s.length());
						cLastPhoneHintWindow.dismiss();
					});
					cLastPhoneHintWindow=new PopupWindow(this);
					cLastPhoneHintWindow.setWidth(AppUtils.dp2px(this,90));
					cLastPhoneHintWindow.setHeight(AppUtils.dp2px(this,25));
					cLastPhoneHintWindow.setContentView(view);
					cLastPhoneHintWindow.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#E5E5E5")));
				}
				//展示窗口
				if (AppUtils.isEmpty(cEditPhoneNumber.getText().toString())
						&& cLastPhoneHintWindow!=null){
					cLastPhoneHintWindow.showAsDropDown(cEditPhoneNumber);
				}
			}else{
				if (cLastPhoneHintWindow!=null){
					cLastPhoneHintWindow.dismiss();
				}
			}
		});
	}

	/**
	 * Null until the phone field is first focused in add mode with a stored number; the focus
	 * listener checks for null before showing or dismissing it.
	 */
	private PopupWindow cLastPhoneHintWindow;

	@Override
	protected void onResume() {
		super.onResume();
		cPresenter.onResume();
	}

	@Override
	public void setAddressOnView(UserAddress address) {
		cEditReceiver.setText(address.getName());
		cEditPhoneNumber.setText(address.getNumber());
		cTextArea.setText(address.getStreet());
		cEditAddress.setText(address.getEdit());
		cCBDef.setChecked(address.isDefault());
		// Puts the cursor after the receiver name; skipped when the name is empty.
		if (!AppUtils.isEmpty(address.getName())) {
			cEditReceiver.setSelection(address.getName().length());
		}
	}

	private boolean isNotEmpty(TextView text) {
		return text.getText().toString().trim().length() != 0;
	}

	/**
	 * The button is enabled only if all four trimmed texts are non-empty, so a receiver of only
	 * spaces keeps it disabled; phone format and cLocation are checked later, in saveAddress.
	 */
	private void checkAllInputs() {
		boolean enable = isNotEmpty(cEditReceiver) && isNotEmpty(cEditPhoneNumber);
		enable = enable
				&& isNotEmpty(cTextArea);
		enable = enable
				&& isNotEmpty(cEditAddress);
		cTextBtnSave.setEnabled(enable);
	}

	private TextWatcher cTextWatcher = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			checkAllInputs();
		}
	};

	/**
	 * AddressListActivity reads the address back under EXTRA_USER_ADDRESS.
	 */
	@Override
	public void onSaveComplete(UserAddress userAddress) {
		Intent intent = new Intent();
		intent.putExtra(EXTRA_USER_ADDRESS, userAddress);
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_POINT_AREA) {
			if (resultCode == RESULT_OK) {
				// Reads the result under the "location" key; setting the area text also runs the
				// TextWatcher.
				cLocation = (Location) data.getSerializableExtra("location");
				cTextArea.setText(cLocation.getName());
			}
		} else if (requestCode == REQUEST_PICK_CONTACT) {
			if (resultCode == RESULT_OK) {
				//选择完毕
				try {
					ContentResolver contentResolver = getContentResolver();
					Uri contactData = data.getData();
					if (contactData == null) {
						return;
					}
					Cursor cursor = contentResolver.query(contactData, null, null, null, null);
					if (cursor == null) {
						return;
					}
					String username;
					String contactId;
					try {
						cursor.moveToFirst();

						username = cursor.getString(cursor.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));
						contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
					} finally {
						// Closing in finally releases the cursor even when a column lookup throws.
						cursor.close();
					}
					Cursor phone = contentResolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
							null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",
							new String[]{contactId}, null);
					if (phone == null) {
						return;
					}
					String num;
					try {
						phone.moveToFirst();
						num = phone.getString(phone.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
					} finally {
						phone.close();
					}
					// Removes spaces and hyphens, e.g. "123 4567-89" becomes "123456789", before
					// the number is shown.
					num = num.replace(" ", "").replace("-", "");
					cEditPhoneNumber.setText(num);
					cEditReceiver.setText(username);
				} catch (Exception e) {
					Logger.e(e, e.getMessage());
				}
			}
		}
	}

}
