/*
 * An Android screen for requesting a paper receipt. It collects the title type (enterprise or
 * personal), title, tax number, note, receiver name and phone, an area from a three-level picker,
 * the address detail and, when shown, a payment method. initView reads the price, source type and
 * ids from the intent and picks one of two presenters by the intent action. It then checks the
 * enterprise radio, whose listener deposits the current input and requests that type's template.
 * The presenter gets this activity through setView and uses the overridden view methods to fill
 * fields, show the delivery fee or the payment chooser, and finish after submitting.
 */
package com.lanterel.mishufresh.core.receipt;

import android.app.Activity;
import android.graphics.Color;
import android.support.annotation.UiThread;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.ContentLoadingProgressBar;
import android.text.InputType;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Pair;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bigkoo.pickerview.OptionsPickerView;
import com.lanterel.mishufresh.R;
import com.lanterel.mishufresh.app.base.BaseActivity;
import com.lanterel.mishufresh.core.receipt.contacts.WriteReceiptContact;
import com.lanterel.mishufresh.core.receipt.kt.JsonAreaReader;
import com.lanterel.mishufresh.core.receipt.ktentity.ReceiptDetail;
import com.lanterel.mishufresh.core.receipt.presenters.WriteReceiptPresenter;
import com.lanterel.mishufresh.core.receipt.presenters.WriteReceiptSubmitPresenter;
import com.lanterel.mishufresh.utils.AppUtils;
import com.lanterel.mishufresh.utils.L;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WriteReceiptActivity extends BaseActivity implements
        WriteReceiptContact.View {

    /**
     * Intent action for which the top tip is hidden and WriteReceiptPresenter drives the screen.
     */
    public static final String ACTION_RECEIPT = "action_receipt";
    /**
     * Intent action for which the top tip is shown and WriteReceiptSubmitPresenter drives the
     * screen.
     */
    public static final String ACTION_WRITE_RECEIPT = "action_write_receipt";
    /**
     * Receipt price as an int extra; a missing extra reads as -1, which initView treats as absent.
     */
    public static final String EXTRA_RECEIPT_PRICE = "extra_receipt_price";
    public static final String EXTRA_SOURCE_TYPE = "extra_source_type";
    public static final String EXTRA_SOURCE_IDS = "extra_source";

    private View cPartTopTip;
    private RadioGroup cRadioGroupTitleType;
    private RadioButton cRadioPersonal;
    private RadioButton cRadioEnterprise;
    private EditText cEditReceiptTitle;
    private View cPartTaxNo;
    private EditText cEditTaxNo;
    private TextView cTextReceiptContent;
    private TextView cTextReceiptPrice;
    private EditText cEditMoreInformation;
    private EditText cEditReceiverName;
    private EditText cEditPhoneNumber;
    private TextView cTextReceiverArea;
    private EditText cEditAddressTail;
    private TextView cTextDeliveryFeeTip;
    private RadioGroup cRadioGroupPay;
    private RelativeLayout cBottleRadioAlipay;
    private RadioButton cRadioAlipay;
    private RelativeLayout cBottleRadioWechat;
    private RadioButton cRadioWechat;
    private Button cButtonSubmit;
    private ContentLoadingProgressBar cLoadingProgressBar;

    private WriteReceiptContact.Presenter cPresenter;
    /**
     * Area names chosen in the picker or loaded from presenter data; they stay null until one of
     * those happens, so readUserEdit substitutes empty strings for them.
     */
    private String cAddressProvince;
    private String cAddressCity;
    private String cAddressDistrict;
    /**
     * False until the first openAreaPicker call loads the area data; it prevents reloading and
     * tells _setDataOnViews whether picker indices can be set yet.
     */
    private volatile boolean cIsAreaPickerFilled; // 是否填充数据
    private OptionsPickerView<String> cAreaPickerView;
    /**
     * Null until openAreaPicker first runs; the picker callback and the find*Index methods read
     * its lists, and they only run after that load.
     */
    private JsonAreaReader cJsonAreaReader;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_write_receipt;
    }

    @Override
    protected boolean isShowToolBar() {
        return true;
    }

    @Override
    protected void initView() {
        // All listener fields are assigned by field initializers at construction, so they are
        // already non-null when they are registered below.
        getToolBar().setTitleText(getString(R.string.paper_receipt));

        cPartTopTip = findViewById(R.id.part_top_tip);
        cRadioGroupTitleType = (RadioGroup) findViewById(R.id.radio_group_type);
        cRadioEnterprise = (RadioButton) findViewById(R.id.radio_enterprise);
        cRadioPersonal = (RadioButton) findViewById(R.id.radio_personal);
        cEditReceiptTitle = (EditText) findViewById(R.id.edit_receipt_title);
        cPartTaxNo = findViewById(R.id.bottle_edit_tax_no);
        cEditTaxNo = (EditText) findViewById(R.id.edit_tax_no);
        cTextReceiptContent = (TextView) findViewById(R.id.text_receipt_content);
        cTextReceiptPrice = (TextView) findViewById(R.id.text_receipt_price);
        cEditMoreInformation = (EditText) findViewById(R.id.edit_more_information);
        cEditReceiverName = (EditText) findViewById(R.id.edit_receiver_name);
        cEditPhoneNumber = (EditText) findViewById(R.id.edit_phone_number);
        cTextReceiverArea = (TextView) findViewById(R.id.text_receiver_area);
        cEditAddressTail = (EditText) findViewById(R.id.edit_address);
        cTextDeliveryFeeTip = (TextView) findViewById(R.id.text_delivery_fee_tip);
        cRadioGroupPay = (RadioGroup) findViewById(R.id.radio_group_pay);
        cBottleRadioAlipay = (RelativeLayout) findViewById(R.id.bottle_radio_alipay);
        cRadioAlipay = (RadioButton) findViewById(R.id.radio_alipay);
        cBottleRadioWechat = (RelativeLayout) findViewById(R.id.bottle_radio_wechat);
        cRadioWechat = (RadioButton) findViewById(R.id.radio_wechat);
        cButtonSubmit = (Button) findViewById(R.id.btn_submit);
        cLoadingProgressBar = (ContentLoadingProgressBar) findViewById(R.id.widget_loading_bar);

        cIsAreaPickerFilled = false;

        // The area field is a TextView rather than an input, so tapping it is the only way to set
        // the province, city and district.
        cTextReceiverArea.setOnClickListener(v -> openAreaPicker());

        cRadioGroupTitleType.setOnCheckedChangeListener(cOnTitleTypeChangeListener);
        cBottleRadioAlipay.setOnClickListener(cOnPayWayChangeListener);
        cBottleRadioWechat.setOnClickListener(cOnPayWayChangeListener);

        // The payment group stays hidden until showPayWayChooser reveals it; while hidden, submit
        // sends payment code 0.
        cRadioGroupPay.setVisibility(View.GONE); // 默认什么也不选
        cTextDeliveryFeeTip.setVisibility(View.GONE); // 默认隐藏，只有需要邮费的时候提示

        cRadioEnterprise.setOnCheckedChangeListener(cOnEnterpriseCheckedChangeListener);
        cRadioPersonal.setOnCheckedChangeListener(cOnPersonalCheckedChangeListener);

        // Multi-line text input with wrapping lets long titles, notes and addresses grow downward
        // instead of scrolling sideways.
        cEditReceiptTitle.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        cEditReceiptTitle.setSingleLine(false);
        cEditReceiptTitle.setHorizontallyScrolling(false);

        cEditMoreInformation.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        cEditMoreInformation.setSingleLine(false);
        cEditMoreInformation.setHorizontallyScrolling(false);

        cEditAddressTail.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        cEditAddressTail.setSingleLine(false);
        cEditAddressTail.setHorizontallyScrolling(false);

        // The phone field is the last single-line input, so its keyboard action is Done rather
        // than Next.
        cEditPhoneNumber.setImeOptions(EditorInfo.IME_ACTION_DONE);

        // The builder takes the selection listener here; the area lists are attached later, on the
        // first openAreaPicker call.
        OptionsPickerView.Builder areaPickerBuilder = new OptionsPickerView.Builder(this, cOnOptionsSelectListener);
        areaPickerBuilder.setDividerColor(Color.WHITE)
                .setLineSpacingMultiplier(2.0F)
                .setTitleText(getString(R.string.choose_area))
                .setCancelColor(ContextCompat.getColor(this, R.color.app_title_text_color))
                .setSubmitText(getString(R.string.complete))
                .setSubmitColor(ContextCompat.getColor(this, R.color.colorAccent));
        cAreaPickerView = new OptionsPickerView<>(areaPickerBuilder);

        cButtonSubmit.setOnClickListener(v -> submit());

        // -1 marks a missing price, so a real price of -1 would be rejected as missing too.
        int price = getIntent().getIntExtra(EXTRA_RECEIPT_PRICE, -1);
        SourceType source = (SourceType) getIntent().getSerializableExtra(EXTRA_SOURCE_TYPE);
        long[] ids = getIntent().getLongArrayExtra(EXTRA_SOURCE_IDS);
        // An early return here leaves cPresenter null and no title type checked, so onResume must
        // tolerate a null presenter.
        if (price == -1 || source == null || ids == null || ids.length == 0) {
            L.e("缺少参数，请检查");
            return;
        }

        // The price is rendered immediately from the intent, before any presenter exists.
        setReceiptPriceOntoView(price); // 立即显示

        String action = getIntent().getAction();
        if (ACTION_RECEIPT.equals(action)) {
            cPartTopTip.setVisibility(View.GONE);
            cPresenter = new WriteReceiptPresenter();
        } else if (ACTION_WRITE_RECEIPT.equals(action)) {
            cPartTopTip.setVisibility(View.VISIBLE);
            cPresenter = new WriteReceiptSubmitPresenter();
        } else {
            L.e("不正确的action");
            return;
        }

        // Price and source are given to the presenter before setView and start, so start already
        // has everything it needs.
        cPresenter.setReceiptPrice(price);
        cPresenter.setSource(source, ids);
        cPresenter.setView(this);
        cPresenter.start();

        // 1 = enterprise, 2 = personal
        switch (1) {
            // The selector is the constant 1, so enterprise is always the initial type. Checking
            // it fires both the group listener, which shows the tax number row, and the enterprise
            // button listener, which deposits the still-empty personal input and requests template
            // 1 after start has run.
            case 1:
                cRadioGroupTitleType.check(R.id.radio_enterprise);
                break;
            case 2:
                cRadioGroupTitleType.check(R.id.radio_personal);
                break;
        }

    }

    @Override
    public Activity getActivity() {
        return this;
    }

    private void setAddressOntoView(String province, String city, String district) {
        // The parts are joined with no separator, matching how area names are written without
        // spaces.
        cTextReceiverArea.setText(String.format("%1$s%2$s%3$s", province, city, district));
    }

    private void setReceiptPriceOntoView(int price) {
        // Only the first run of digits with up to two decimals is coloured; for text like ¥128.5
        // the span covers 128.5. If no digit is found, the price is shown uncoloured.
        String priceString = AppUtils.fPriceNY(price);
        SpannableString text = new SpannableString(priceString);
        Pattern pattern = Pattern.compile("\\d+(\\.\\d{1,2})?");
        Matcher matcher = pattern.matcher(priceString);
        if (matcher.find()) {
            text.setSpan(new ForegroundColorSpan(0xFFFF4610),
                    matcher.start(), matcher.end(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        cTextReceiptPrice.setText(text);
    }

    private OptionsPickerView.OnOptionsSelectListener cOnOptionsSelectListener =
            (options1, options2, options3, v) -> {
                // The three picker indices address parallel nested lists: province i, city j
                // within province i, district k within that city.
                cAddressProvince = cJsonAreaReader.getProvinceList().get(options1);
                cAddressCity = cJsonAreaReader.getCityList().get(options1).get(options2);
                cAddressDistrict = cJsonAreaReader.getDistrictList().get(options1).get(options2).get(
                        options3);
                setAddressOntoView(cAddressProvince, cAddressCity, cAddressDistrict);
                // Focus moves to the address detail field, the next thing the user has to type
                // after choosing an area.
                cEditAddressTail.requestFocus();
            };

    //-------------------以下是打开地址选择器的方法
    private void openAreaPicker() {
        // The flag is set before loading, so the JSON is read only once. pickAddress then
        // preselects any area the presenter had already filled in before the picker existed.
        if (!cIsAreaPickerFilled) {
            cIsAreaPickerFilled = true;
            cJsonAreaReader = new JsonAreaReader();
            cJsonAreaReader.read(getApplicationContext());
            cAreaPickerView.setPicker(
                    cJsonAreaReader.getProvinceList(), cJsonAreaReader.getCityList(),
                    cJsonAreaReader.getDistrictList());
            pickAddress();
        }
        // 强行隐藏键盘
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // The keyboard is hidden so it does not cover the picker; getCurrentFocus is checked
        // because a window token is needed.
        if (imm != null && imm.isActive() && getCurrentFocus() != null) {
            imm.hideSoftInputFromWindow(
                    getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
        // 显示选择器
        cAreaPickerView.show();
    }

    @UiThread
    private ReceiptDetail readUserEdit(int type) {
        String title = cEditReceiptTitle.getText().toString().trim();
        String taxNo = cEditTaxNo.getText().toString().trim();
        String moreInformation = cEditMoreInformation.getText().toString().trim();
        String name = cEditReceiverName.getText().toString().trim();
        String phone = cEditPhoneNumber.getText().toString().trim();

        String addressTail = cEditAddressTail.getText().toString().trim();
        return new ReceiptDetail(type, "", title,
                taxNo, "", 0, moreInformation, 0, 0, name, phone,
                cAddressProvince == null ? "" : cAddressProvince,
                cAddressCity == null ? "" : cAddressCity,
                cAddressDistrict == null ? "" : cAddressDistrict,
                addressTail);
    }

    @UiThread
    private void submit() {
        int type;

        // With no title type checked the method returns silently, with no message.
        switch (cRadioGroupTitleType.getCheckedRadioButtonId()) {
            case R.id.radio_enterprise:
                type = 1;
                break;
            case R.id.radio_personal:
                type = 2;
                break;
            default:
                return;
        }

        String title = cEditReceiptTitle.getText().toString().trim();
        if (title.isEmpty()) {
            showMessage(getString(R.string.receipt_title_hint));
            return;
        }

        String taxNo = cEditTaxNo.getText().toString().trim();
        // A tax number is required only for enterprise titles; switching to personal clears it
        // through cOnTitleTypeChangeListener.
        if (type == 1 && taxNo.isEmpty()) {
            showMessage(getString(R.string.tax_no_hint));
            return;
        }

        String moreInformation = cEditMoreInformation.getText().toString().trim();
        String name = cEditReceiverName.getText().toString().trim();
        if (name.isEmpty()) {
            showMessage(getString(R.string.receiver_name_hint));
            return;
        }

        String phone = cEditPhoneNumber.getText().toString().trim();
        if (phone.isEmpty()) {
            showMessage(getString(R.string.phone_call_hint));
            return;
        }
        // The non-empty check comes first so an empty field gets its own hint instead of the
        // 11-digit message.
        if (!AppUtils.isPhoneNum(phone)) {
            showMessage("请输入11位手机号码");
            return;
        }

        // Province and city are required but district is not, so an area with only two levels can
        // still be submitted.
        if (AppUtils.isEmpty(cAddressProvince) || AppUtils.isEmpty(cAddressCity)) {
            showMessage(getString(R.string.receiver_city_hint));
            return;
        }

        String addressTail = cEditAddressTail.getText().toString().trim();
        if (addressTail.isEmpty()) {
            showMessage(getString(R.string.receiver_address_detail_hint));
            return;
        }

        // 0 = none, 11 = alipay, 12 = wechat
        int paymentType = 0;
        switch (cRadioGroupPay.getCheckedRadioButtonId()) {
            case R.id.radio_alipay:
                paymentType = 11;
                break;
            case R.id.radio_wechat:
                paymentType = 12;
                break;
            // When nothing is checked and the group is visible, the method returns with no
            // message. When the group is hidden, paymentType stays 0 and submission continues.
            default:
                // 没有点击付款方式时
                if (cRadioGroupPay.getVisibility() == View.VISIBLE) {
                    return;
                }
        }

        // Unlike readUserEdit, the price comes from the presenter and the area fields are passed
        // unchanged, since validation has already ensured they are non-empty.
        ReceiptDetail receiptDetail = new ReceiptDetail(type,
                "", title, taxNo, "", cPresenter.getReceiptPrice(), moreInformation,
                0, 0, name, phone, cAddressProvince, cAddressCity, cAddressDistrict, addressTail);
        cPresenter.submitContent(receiptDetail, paymentType);
    }

    @Override
    public void showProgress() {
        cLoadingProgressBar.show();
    }

    @Override
    public void showEmptyView() {

    }

    @Override
    public void hideEmptyView() {

    }

    @Override
    public void hideProgress() {
        cLoadingProgressBar.hide();
    }

    private int findProvinceIndex(String name) {
        // Linear search by exact name; -1 means not found, and pickAddress handles that case.
        int size = cJsonAreaReader.getProvinceList().size();
        for (int i = 0; i < size; i++) {
            if (cJsonAreaReader.getProvinceList().get(i).equals(name)) {
                return i;
            }
        }
        return -1;
    }

    private int findCityIndex(int provinceIndex, String name) {
        // provinceIndex must be a valid index, so callers pass it only after findProvinceIndex
        // returned a non-negative value.
        int size = cJsonAreaReader.getCityList().get(provinceIndex).size();
        for (int i = 0; i < size; i++) {
            if (cJsonAreaReader.getCityList().get(provinceIndex).get(i).equals(name)) {
                return i;
            }
        }
        return -1;
    }

    private int findDistrictIndex(int provinceIndex, int cityIndex, String name) {
        // Both indices must be valid; a -1 from this search is clamped to 0 by pickAddress.
        int size = cJsonAreaReader.getDistrictList().get(provinceIndex).get(cityIndex).size();
        for (int i = 0; i < size; i++) {
            if (cJsonAreaReader.getDistrictList().get(provinceIndex).get(cityIndex).get(i).equals(
                    name)) {
                return i;
            }
        }
        return -1;
    }

    private void _setDataOnViews(ReceiptDetail receiptDetail) {
        // Data whose type no longer matches the checked radio is dropped, so a template that
        // arrives after the user switched type cannot overwrite the other type's fields. Types
        // other than 1 and 2 are not filtered.
        switch (receiptDetail.getTitleTypeInt()) {
            case 1:
                if (cRadioGroupTitleType.getCheckedRadioButtonId() != R.id.radio_enterprise) {
                    return;
                }
                break;

            case 2:
                if (cRadioGroupTitleType.getCheckedRadioButtonId() != R.id.radio_personal) {
                    return;
                }
                break;
        }

        cEditReceiptTitle.setText(receiptDetail.getTitle());
        cEditTaxNo.setText(receiptDetail.getTaxNo());
        cEditMoreInformation.setText(receiptDetail.getNote());
        cEditReceiverName.setText(receiptDetail.getReceiverName());
        cEditPhoneNumber.setText(receiptDetail.getReceiverPhone());

        cEditAddressTail.setText(receiptDetail.getReceiverAddressTail());
        cAddressProvince = receiptDetail.getReceiverAddressProvince();
        cAddressCity = receiptDetail.getReceiverAddressCity();
        cAddressDistrict = receiptDetail.getReceiverAddressDistrict();
        // The picker indices are synced only when the area lists are loaded; otherwise
        // openAreaPicker does it on first opening.
        if (cIsAreaPickerFilled) {
            pickAddress();
        }
        setAddressOntoView(receiptDetail.getReceiverAddressProvince(),
                receiptDetail.getReceiverAddressCity(),
                receiptDetail.getReceiverAddressDistrict());
    }

    @Override
    public void setDataOnViews(ReceiptDetail receiptDetail) {
        // Posting to a view's queue runs the update on the UI thread, so the presenter may call
        // this from any thread.
        cRadioGroupTitleType.post(() -> {
            _setDataOnViews(receiptDetail);
        });
    }

    private void pickAddress() {
        // Preselection needs all three names; with any of them empty the picker keeps its current
        // position.
        if (AppUtils.isEmpty(cAddressProvince)
                || AppUtils.isEmpty(cAddressCity)
                || AppUtils.isEmpty(cAddressDistrict)) {
            return;
        }

        int province = 0;
        int city = 0;
        int district = 0;

        // Example: province found at index 3 but city not found gives city 0 and district 0, so
        // the picker shows (3, 0, 0). A missing district alone falls back to 0, and a missing
        // province leaves the picker unchanged.
        province = findProvinceIndex(cAddressProvince);
        if (province != -1) {
            city = findCityIndex(province, cAddressCity);
            if (city != -1) {
                district = Math.max(findDistrictIndex(province, city, cAddressDistrict), 0);
            } else {
                city = 0;
            }
        }

        if (province != -1) {
            cAreaPickerView.setSelectOptions(province, city, district);
        }
    }

    @Override
    public void setDeliveryFeeOntoView(int price, int deadline) {
        // Builds the message as: amount below <deadline>, postage <price> to pay. start and end
        // are taken around the price append, so only the postage amount is coloured.
        StringBuilder priceString = new StringBuilder();
        priceString.append("开具金额不足");
        priceString.append(AppUtils.fPriceNY(deadline));
        priceString.append("，需支付");
        int start = priceString.length();
        priceString.append(AppUtils.fPriceNY(price));
        int end = priceString.length();
        priceString.append("邮费");

        SpannableString text = new SpannableString(priceString.toString());
        text.setSpan(new ForegroundColorSpan(0xFFFF4610),
                start, end,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // The tip is hidden from initView until this call; nothing on this screen hides it again.
        cTextDeliveryFeeTip.setVisibility(View.VISIBLE);
        cTextDeliveryFeeTip.setText(text);
    }

    @Override
    public void setReceiptContentOntoView(String content) {
        // Each pair holds a piece of text and the span for it: the content at 14dp, then a fixed
        // accent-coloured note saying item details cannot be listed. The formatted string is those
        // two pieces joined.
        List<Pair<String, Object>> spanList = new ArrayList<>();
        spanList.add(Pair.create(content, new AbsoluteSizeSpan(14, true)));

        String text2 = "(开票内容暂时无法提供内容明细)";
        spanList.add(Pair.create(text2, new ForegroundColorSpan(
                ContextCompat.getColor(getActivity(), R.color.colorAccent))));
        cTextReceiptContent.setText(
                AppUtils.makeTextStyleSpannableString(
                        String.format("%1$s%2$s", content, text2), spanList));
    }

    @Override
    public void showPayWayChooser() {
        // Alipay is preselected when the group is revealed, so submit normally finds a checked
        // button.
        cRadioGroupPay.check(R.id.radio_alipay);
        cRadioGroupPay.setVisibility(View.VISIBLE);
    }

    @Override
    public void showMessage(int resId) {
        showMessage(getString(resId));
    }

    @Override
    public void onSubmitSuccess(ReceiptDetail receiptDetail) {
        // Returns RESULT_OK so the opener knows the receipt was submitted, then closes the screen.
        setResult(Activity.RESULT_OK);
        finish();
    }

    // ----------------- 以下是监听选项变化
    private RadioGroup.OnCheckedChangeListener cOnTitleTypeChangeListener =
            (group, checkedId) -> {
                switch (checkedId) {
                    case R.id.radio_enterprise:
                        cPartTaxNo.setVisibility(View.VISIBLE);
                        break;

                    case R.id.radio_personal:
                        cEditTaxNo.getText().clear();
                        cPartTaxNo.setVisibility(View.GONE);
                        break;
                    default:
                        break;
                }
            };

    /**
     * The radios sit inside clickable rows; a tap anywhere on a row checks that row's radio in the
     * shared group.
     */
    private View.OnClickListener cOnPayWayChangeListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.bottle_radio_alipay:
                    cRadioGroupPay.check(R.id.radio_alipay);
                    break;

                case R.id.bottle_radio_wechat:
                    cRadioGroupPay.check(R.id.radio_wechat);
                    break;
            }
        }
    };

    // Switching type: keep the previous (personal) input, then load the enterprise template
    private CompoundButton.OnCheckedChangeListener cOnEnterpriseCheckedChangeListener =
            (buttonView, isChecked) -> {
                // Switching type unchecks one button and checks the other. Only the newly checked
                // one acts, so each switch causes exactly one deposit and one template request.
                if (isChecked) {
                    cPresenter.depositReceiptDetail(readUserEdit(2));
                    cPresenter.requestTemplate(1);
                }
            };

    // Switching type: keep the previous (enterprise) input, then load the personal template
    private CompoundButton.OnCheckedChangeListener cOnPersonalCheckedChangeListener =
            (buttonView, isChecked) -> {
                // readUserEdit(1) stores the enterprise input being left before template 2 is
                // requested.
                if (isChecked) {
                    cPresenter.depositReceiptDetail(readUserEdit(1));
                    cPresenter.requestTemplate(2);
                }
            };

    @Override
    protected void onResume() {
        super.onResume();
        // cPresenter is null when the intent lacked parameters or had an unknown action.
        if (cPresenter != null) {
            cPresenter.onResume();
        }
    }
}
