/*
 * Debug-settings dialog that shows the current debug and AES flags, the config URL and the
 * location, and applies changes on confirm. Confirm always saves the two flags, then runs at most
 * one further action, checked in order. A changed, non-empty config URL is stored and the app
 * restarts after three seconds. Otherwise a non-empty H5 URL opens in WebActivity. Otherwise a
 * location picked through CaptureLocationActivity becomes current and is posted on EventBus. Back
 * and outside touches don't close the dialog.
 */
package com.lanterel.mishufresh.widget.dialog;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.util.Pair;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.lanterel.mishufresh.R;
import com.lanterel.mishufresh.app.AppConfig;
import com.lanterel.mishufresh.app.MishuApplication;
import com.lanterel.mishufresh.core.WebActivity;
import com.lanterel.mishufresh.core.address.CaptureLocationActivity;
import com.lanterel.mishufresh.entity.Location;
import com.lanterel.mishufresh.entity.event.AutoCaptureLocationEventMessage;
import com.lanterel.mishufresh.manager.LocationManager;
import com.lanterel.mishufresh.utils.AppUtils;
import com.lanterel.mishufresh.widget.dialog.base.BaseAlertDialog;

import java.util.Arrays;

import org.greenrobot.eventbus.EventBus;

/**
 * 启用Debug对话
 */
public class EnableDebugDialog extends BaseAlertDialog{

    private static final String DIALOG_TAG = "enable_debug_dialog";

    /**
     * Request code that onActivityResult checks to recognise the location picker's result.
     */
    private static final int REQC_SELECT_LOCATION = 1;

    private CheckBox mDebugCb;
    private CheckBox mAesCb;
    private EditText mInputConfig;
    private EditText mInputH5Url;
    private TextView mCurrLocationView;

    /**
     * Location returned by the picker; it stays null until one is chosen and is applied only on
     * confirm.
     */
    private Location mNewLocation;

    public EnableDebugDialog(){
        setCancelable(false);
        setCancledTouchOutside(false);
    }

    @Override
    public void bindView(View v) {
        mDebugCb = (CheckBox)v.findViewById(R.id.cb_enable_debug);
        mAesCb = v.findViewById(R.id.cb_enable_aes);
        mInputConfig = v.findViewById(R.id.et_config);
        mInputH5Url = v.findViewById(R.id.et_url);
        mCurrLocationView = v.findViewById(R.id.tv_curr_location);
        mDebugCb.setChecked(AppConfig.isDebug());
        mAesCb.setChecked(AppConfig.isAes());
        // Only the config URL is prefilled; the H5 URL field starts empty.
        mInputConfig.setText(AppConfig.getConfigUrl());

        // With no current location, the label keeps its layout text but still opens the picker
        // when tapped.
        if(LocationManager.getCurrentLocation() != null){
            setLocationText(LocationManager.getCurrentLocation());
        }

        mCurrLocationView.setOnClickListener((view)->{
            startActivityForResult(new Intent(getContext(), CaptureLocationActivity.class), REQC_SELECT_LOCATION);
        });

        v.findViewById(R.id.btn_confirm).setOnClickListener(view -> {
            AppConfig.setEnableDebug(mDebugCb.isChecked());
            AppConfig.setEnableAes(mAesCb.isChecked());
            String configUrl = mInputConfig.getText().toString();
            String h5Url = mInputH5Url.getText().toString();
            // A changed config URL wins, and the H5 URL and picked location are then ignored. For
            // example, with the config URL unchanged and the H5 field empty, only the location
            // branch can run.
            if(!AppUtils.isEmpty(configUrl) && !configUrl.equals(AppConfig.getConfigUrl())){
                AppConfig.setConfigUrl(configUrl);
                // A non-cancelable progress dialog covers the 3000 ms wait before the restart.
                ProgressDialog progressDialog = new ProgressDialog(getContext());
                progressDialog.setMessage("稍候重启...");
                progressDialog.setCancelable(false);
                progressDialog.show();
                // The restart is posted for later, so the dismiss below runs first and the dialog
                // closes.
                MishuApplication.getMainHandler().postDelayed(MishuApplication::restartApplication, 3000);
            } else if(!TextUtils.isEmpty(h5Url)){
                Intent iIntent = new Intent(getContext(), WebActivity.class);
                iIntent.setData(Uri.parse(h5Url));
                startActivity(iIntent);
            } else {
                if(mNewLocation != null){
                    // Saves the picked location as current and posts it as an
                    // AutoCaptureLocationEventMessage so subscribers can react.
                    LocationManager.setCurrentLocation(mNewLocation, true);
                    EventBus.getDefault().post(new AutoCaptureLocationEventMessage(mNewLocation));
                }
            }
            dismiss();
        });
    }

    private void setLocationText(Location location){
        // Coordinates go on a second line as "lat, lng"; for example, name "Home" gives
        // "Home\n31.2, 121.4".
        String coords = location.getLatitude() + ", " + location.getLongitude();
        // The span is paired with the coordinate substring, so that line is drawn at 10dp, smaller
        // than the name.
        mCurrLocationView.setText(AppUtils.makeTextStyleSpannableString(location.getName() + "\n" + coords, Arrays.asList(
                new Pair[]{Pair.create(coords, new AbsoluteSizeSpan(10, true))}
        )));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Ignores other request codes, cancelled picks and null data; the location is read from
        // the "location" extra.
        if(requestCode == REQC_SELECT_LOCATION && resultCode == Activity.RESULT_OK && data != null){
            mNewLocation = (Location)data.getSerializableExtra("location");
            // A result without that extra sets mNewLocation to null, clearing any earlier pick,
            // and leaves the label unchanged.
            if(mNewLocation != null){
                setLocationText(mNewLocation);
            }
        }
    }

    @Override
    public String getFragmentTag() {
        return DIALOG_TAG;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.dialog_enable_debug;
    }

    @Override
    public int getPriority() {
        return 1000;
    }
}
