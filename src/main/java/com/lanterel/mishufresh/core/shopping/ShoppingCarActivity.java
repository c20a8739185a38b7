/*
 * Hosts ShoppingCarFragment in a FrameLayout built in code instead of from a layout resource. The
 * container id is generated on first creation and saved in onSaveInstanceState, so a recreated
 * activity gives the restored fragment a container with the same id. When the window first gains
 * focus and the fragment's view exists, the fragment's scan button becomes a back button that
 * closes this activity.
 */
package com.lanterel.mishufresh.core.shopping;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.lanterel.mishufresh.R;
import com.lanterel.mishufresh.app.base.BaseActivity;
import com.lanterel.mishufresh.utils.AppUtils;

/**
 * 购物车Activity
 */
public class ShoppingCarActivity extends BaseActivity{
    /**
     * 内容的View
     */
    private View mContentView;
    /**
     * 是否已经改变了图标
     */
    private boolean isChangedMenuIcon;
    /**
     * 保存容器id的key
     */
    private static final String KEY_CONTAINER_ID = "shopping_car_container_id";

    @Override
    protected int getLayoutId() {
        // No layout resource; onCreate sets the content view itself.
        return 0;
    }

    @Override
    protected boolean isShowToolBar() {
        return false;
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContentView = new FrameLayout(this);
        if (savedInstanceState == null) {
            mContentView.setId(View.generateViewId());
        } else {
            // On restore the saved id is reused, with a freshly generated id if the key is absent.
            mContentView.setId(savedInstanceState.getInt(KEY_CONTAINER_ID, View.generateViewId()));
        }
        setContentView(mContentView);
        // Added only on a fresh start; on recreation the fragment manager restores the earlier
        // fragment into the container with the saved id, and adding again would stack a second
        // copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(mContentView.getId(), new ShoppingCarFragment()).commit();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(KEY_CONTAINER_ID, mContentView.getId());
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Runs once per instance; the flag is not saved, so a recreated activity repeats the
        // change.
        if(hasFocus && !isChangedMenuIcon){
            Fragment fragment = getSupportFragmentManager().findFragmentById(mContentView.getId());
            // If the fragment's view is not ready, nothing changes and the next focus gain tries
            // again.
            if(fragment != null && fragment.getView() != null){
                this.isChangedMenuIcon = true;
                ImageView iconView = fragment.getView().findViewById(R.id.btn_scan_qrcode);
                iconView.setVisibility(View.VISIBLE);
                // 15 dp of padding on each side, converted to pixels for this device.
                int paddingSize = AppUtils.dp2px(this, 15);
                iconView.setPadding(paddingSize, paddingSize, paddingSize, paddingSize);
                iconView.setImageResource(R.drawable.ic_action_go_back);
                iconView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
            }
        }
    }
}
