/*
 * Binds ScanQrcodeActivity's views by id into its annotated fields and clears them on unbind.
 * Every lookup is required, so a layout missing one of these ids, or holding the wrong widget
 * class for a typed field, fails at bind time.
 */
package com.lanterel.mishufresh.core.shopping;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lanterel.mishufresh.R;
import com.dalrizo.scannerlibrary.view.ScannerView;

public class ScanQrcodeActivity_ViewBinding implements Unbinder {
  private ScanQrcodeActivity target;

  @UiThread
  public ScanQrcodeActivity_ViewBinding(ScanQrcodeActivity target) {
    // The window's decor view is the root, so ids are searched across the whole activity layout.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ScanQrcodeActivity_ViewBinding(ScanQrcodeActivity target, View source) {
    this.target = target;

    target.mGobackBtn = Utils.findRequiredView(source, R.id.btn_go_back, "field 'mGobackBtn'");
    target.mLightingBtn = Utils.findRequiredView(source, R.id.btn_lighting, "field 'mLightingBtn'");
    target.mScannerView = Utils.findRequiredViewAsType(source, R.id.scanner_view, "field 'mScannerView'", ScannerView.class);
    target.mQuickScanCB = Utils.findRequiredViewAsType(source, R.id.cb_quick_scan, "field 'mQuickScanCB'", CheckBox.class);
    target.mShoppingCarBtn = Utils.findRequiredView(source, R.id.btn_shopping_car, "field 'mShoppingCarBtn'");
    target.mGoodsNumView = Utils.findRequiredViewAsType(source, R.id.tv_goods_num, "field 'mGoodsNumView'", TextView.class);
    target.mSearchGoodsBtn = Utils.findRequiredViewAsType(source, R.id.btn_search_goods, "field 'mSearchGoodsBtn'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ScanQrcodeActivity target = this.target;
    // A second unbind throws; target is nulled first so the binding keeps no reference to the
    // activity.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mGobackBtn = null;
    target.mLightingBtn = null;
    target.mScannerView = null;
    target.mQuickScanCB = null;
    target.mShoppingCarBtn = null;
    target.mGoodsNumView = null;
    target.mSearchGoodsBtn = null;
  }
}
