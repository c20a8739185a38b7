/*
 * Lets the user pick a delivery location, returns it to the calling screen as a Location extra
 * under EXTRA_LOCATION, and finishes. The location comes from one of three paths: the presenter's
 * captured position, a tapped saved UserAddress, or the search screen's result, which is passed on
 * as received. A new address from the edit screen does not close the screen; it is handed to the
 * presenter instead. The presenter is built in onCreate and drives the view through the contract
 * callbacks. Location capture starts only once the fine location permission is held or has just
 * been granted.
 */
package com.lanterel.mishufresh.core.address;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lanterel.mishufresh.R;
import com.lanterel.mishufresh.app.base.BaseActivity;
import com.lanterel.mishufresh.core.address.adapters.CaptureLocationAddressAdapter;
import com.lanterel.mishufresh.core.address.interfaces.CaptureLocationContract;
import com.lanterel.mishufresh.core.address.presenters.CaptureLocationPresenter;
import com.lanterel.mishufresh.entity.Location;
import com.lanterel.mishufresh.entity.UserAddress;
import com.lanterel.mishufresh.manager.UserCenterManager;
import com.lanterel.mishufresh.utils.AppUtils;
import com.lanterel.mishufresh.widget.SearchEditText;
import com.lanterel.mishufresh.widget.dialog.ContextAlertDialog;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

public class CaptureLocationActivity extends BaseActivity implements CaptureLocationContract.View, View.OnClickListener {

    /**
     * Permission request code, matched in onRequestPermissionsResult, which is a separate callback
     * from onActivityResult.
     */
    private static final int REQPC_CAPTURE_LOCATION = 1;
    /**
     * Activity request code whose result onActivityResult treats as a location chosen on the
     * search screen.
     */
    private static final int REQC_SEARCH_LOCATION = 1;
    private static final int REQC_LOGIN = 1;
    /**
     * Matched in onActivityResult to take the UserAddress returned by the edit screen.
     */
    private static final int REQC_ADD_ADDRESS = 2;
    /**
     * Intent key for the Location this screen returns; the search screen's result is read under
     * the same key.
     */
    public static final String EXTRA_LOCATION = "location";
    @BindView(R.id.et_search)
    SearchEditText mSearchEditView;
    @BindView(R.id.tv_curr_location)
    TextView mCurrLocationView;
    @BindView(R.id.btn_get_location)
    View mGetLocationBtn;
    @BindView(R.id.rv_favorite)
    RecyclerView mRecyclerView;
    @BindView(R.id.btn_add_address)
    TextView mAddAddressBtn;

    /**
     * Created in onCreate and read by the click handlers and result callbacks.
     */
    private CaptureLocationPresenter mPresenter;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_capture_location;
    }

    @Override
    protected boolean isShowToolBar() {
        return true;
    }

    @Override
    protected void initView() {
        setActionTitle("选择收货地址");
        ButterKnife.bind(this);
        mSearchEditView.setOnClickListener(this);
        mGetLocationBtn.setOnClickListener(this);
        mAddAddressBtn.setOnClickListener(this);
        // Returns the presenter's captured location as the result and closes the screen.
        findViewById(R.id.parent_recapturen_location).setOnClickListener(v -> {
            setResult(RESULT_OK, new Intent().putExtra(EXTRA_LOCATION, mPresenter.getCaptureLocation()));
            this.finish();
        });
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.addItemDecoration(new HorizontalDividerItemDecoration.Builder(this)
                .size(1)
                .color(ContextCompat.getColor(this, R.color.divider_color))
                .build());
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter receives this view and is started right after super.onCreate.
        mPresenter = new CaptureLocationPresenter(this);
        mPresenter.start();
    }

    @Override
    public void captureLocationFail() {
        if (!AppUtils.isLocationEnabled()) {
            ContextAlertDialog dialog = new ContextAlertDialog();
            dialog.setDialogContent("获取位置出错，是否开启定位功能？");
            dialog.setPositiveButton("去设置", (dialogInterface, i) -> {
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivity(intent);
            });
            // Declining just closes the dialog.
            dialog.setNegativeButton("否", (dialogInterface, i) -> {

            });
            dialog.show(this);
        } else {
            showMessage("获取位置出错，请重新获取");
        }
    }

    @Override
    public void setCurrentLocation(String location) {
        mCurrLocationView.setText(location);
    }

    @Override
    public void setListViewAdapter(CaptureLocationAddressAdapter adapter) {
        if (adapter == null) {
            findViewById(R.id.tv_my_address_sub).setVisibility(View.GONE);
            mRecyclerView.setVisibility(View.GONE);
            return;
        }
        findViewById(R.id.tv_my_address_sub).setVisibility(View.VISIBLE);
        mRecyclerView.setVisibility(View.VISIBLE);
        mRecyclerView.setAdapter(adapter);
        // The street goes into Location name, and the full address text into Location address.
        adapter.setOnItemClickListener((adapter1, view, position) -> {
            UserAddress userAddress = (UserAddress) adapter1.getItem(position);
            Location location = new Location();
            location.setLatitude(userAddress.getLat());
            location.setLongitude(userAddress.getLon());
            location.setName(userAddress.getStreet());
            location.setAddress(userAddress.getFullAddress());
            setResult(RESULT_OK, new Intent().putExtra(EXTRA_LOCATION, location));
            this.finish();
        });
    }

    @Override
    public void showProgress() {
        showLoadingProgressBar();
    }

    @Override
    public void hideProgress() {
        hideLoadingProgressBar();
    }

    @Override
    public void showEmptyView() {

    }

    @Override
    public void hideEmptyView() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.et_search:
                gotoSearchLocation();
                break;
            case R.id.btn_get_location:
                if (AppUtils.checkSelfPermission(android.Manifest.permission.ACCESS_FINE_LOCATION)) {
                    mPresenter.recaptureLocation();
                } else {
                    AppUtils.requestPermissions(this, REQPC_CAPTURE_LOCATION, android.Manifest.permission.ACCESS_FINE_LOCATION);
                }
                break;
            case R.id.btn_add_address:
                if (UserCenterManager.isLogin(this, REQC_LOGIN)) {
                    gotoAddAddress();
                }
                break;
        }
    }

    private void gotoSearchLocation() {
        Intent intent = new Intent(this, SearchLocationFirstStepActivity.class);
        startActivityForResult(intent, REQC_SEARCH_LOCATION);
    }

    private void gotoAddAddress() {
        Intent intent = new Intent(this, AddressEditActivity.class);
        // The flag is true when the presenter holds no addresses, either a null list or size 0,
        // and false once at least one exists.
        intent.putExtra("extra_default", mPresenter.getUserAddressList() == null
                || mPresenter.getUserAddressList().size() <= 0);
        startActivityForResult(intent, REQC_ADD_ADDRESS);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case REQPC_CAPTURE_LOCATION:
                // The result arrays are empty when the request was interrupted
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // A denied request leaves the screen unchanged, so the user can tap the button
                    // again.
                    mPresenter.recaptureLocation();
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // A search result with a Location is passed straight back to this screen's caller, and
            // the screen closes.
            case REQC_SEARCH_LOCATION:
                if (resultCode == RESULT_OK && data != null) {
                    Location currentLocation = (Location) data.getSerializableExtra(EXTRA_LOCATION);
                    if (currentLocation != null) {
                        setResult(RESULT_OK, new Intent().putExtra(EXTRA_LOCATION, currentLocation));
                        this.finish();
                    }
                }
                break;
            case REQC_ADD_ADDRESS:
                if (resultCode == RESULT_OK && data != null) {
                    UserAddress userAddress = (UserAddress) data.getSerializableExtra("extra_user_address");
                    if (userAddress != null) {
                        // The screen stays open; the new address is only handed to the presenter.
                        mPresenter.addUserAddress(userAddress);
                    }
                }
                break;
        }
    }

}
