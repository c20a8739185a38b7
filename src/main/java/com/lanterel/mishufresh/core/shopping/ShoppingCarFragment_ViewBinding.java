/*
 * Binds ShoppingCarFragment's views by id from a given root view into its fields and clears them
 * all on unbind. With no window lookup here, the caller must pass the fragment's inflated view as
 * source. Every lookup is required, so an absent id, or a view of the wrong class for a typed
 * field, throws during binding rather than later in the fragment.
 */
package com.lanterel.mishufresh.core.shopping;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lanterel.mishufresh.R;
import com.lanterel.mishufresh.widget.NumberInputMethodView;

public class ShoppingCarFragment_ViewBinding implements Unbinder {
  /**
   * Fragment being bound; unbind sets this to null, which is how a repeated unbind is detected.
   */
  private ShoppingCarFragment target;

  @UiThread
  public ShoppingCarFragment_ViewBinding(ShoppingCarFragment target, View source) {
    this.target = target;

    target.mContentView = Utils.findRequiredView(source, R.id.content_view, "field 'mContentView'");
    // The empty-state view is itself a RecyclerView, so recycler_empty must be that class in the
    // layout.
    target.mEmptyView = Utils.findRequiredViewAsType(source, R.id.recycler_empty, "field 'mEmptyView'", RecyclerView.class);
    // ShoppingCarActivity also looks up btn_scan_qrcode and turns this same view into a back
    // button when the fragment is hosted there.
    target.mScanQrcodeBtn = Utils.findRequiredView(source, R.id.btn_scan_qrcode, "field 'mScanQrcodeBtn'");
    target.mEditBtn = Utils.findRequiredViewAsType(source, R.id.btn_edit, "field 'mEditBtn'", TextView.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.scar_view, "field 'mRecyclerView'", RecyclerView.class);
    target.mActionBtn = Utils.findRequiredViewAsType(source, R.id.btn_action, "field 'mActionBtn'", TextView.class);
    // This and the pay-money parent are typed as ViewGroup, so any layout container works for
    // these ids.
    target.mEditSelectAllParent = Utils.findRequiredViewAsType(source, R.id.parent_select_all, "field 'mEditSelectAllParent'", ViewGroup.class);
    target.mPayMoneyParent = Utils.findRequiredViewAsType(source, R.id.parent_pay_money, "field 'mPayMoneyParent'", ViewGroup.class);
    target.mPayTotalMoney = Utils.findRequiredViewAsType(source, R.id.tv_total_money, "field 'mPayTotalMoney'", TextView.class);
    target.mEditSelectAllCB = Utils.findRequiredViewAsType(source, R.id.cb_edit_select_all, "field 'mEditSelectAllCB'", CheckBox.class);
    target.mBottomActionParent = Utils.findRequiredViewAsType(source, R.id.parent_scar_action, "field 'mBottomActionParent'", ViewGroup.class);
    target.mDiscountMoneyView = Utils.findRequiredViewAsType(source, R.id.tv_discount_money, "field 'mDiscountMoneyView'", TextView.class);
    target.mEditScarCmpBtn = Utils.findRequiredViewAsType(source, R.id.btn_edit_complete, "field 'mEditScarCmpBtn'", TextView.class);
    // The parent is a plain View, while the keypad inside it is bound with its own
    // NumberInputMethodView class.
    target.mInputMethodParent = Utils.findRequiredView(source, R.id.parent_input_number, "field 'mInputMethodParent'");
    target.mNumberInputMethodView = Utils.findRequiredViewAsType(source, R.id.number_input_method_view, "field 'mNumberInputMethodView'", NumberInputMethodView.class);
    target.mStatusBarBgView = Utils.findRequiredView(source, R.id.view_status_bar, "field 'mStatusBarBgView'");
    target.mNetworkDisconnectView = Utils.findRequiredView(source, R.id.view_net_disconnect, "field 'mNetworkDisconnectView'");
    target.mClearWeightGoodsHintView = Utils.findRequiredView(source, R.id.view_clear_weight_hint, "field 'mClearWeightGoodsHintView'");
  }

  @Override
  @CallSuper
  public void unbind() {
    ShoppingCarFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields so a repeated unbind fails at the check above.
    this.target = null;

    // Each of the eighteen fields bound in the constructor is reset to null here, so the fragment
    // holds none of the bound views afterward.
    target.mContentView = null;
    target.mEmptyView = null;
    target.mScanQrcodeBtn = null;
    target.mEditBtn = null;
    target.mRecyclerView = null;
    target.mActionBtn = null;
    target.mEditSelectAllParent = null;
    target.mPayMoneyParent = null;
    target.mPayTotalMoney = null;
    target.mEditSelectAllCB = null;
    target.mBottomActionParent = null;
    target.mDiscountMoneyView = null;
    target.mEditScarCmpBtn = null;
    target.mInputMethodParent = null;
    target.mNumberInputMethodView = null;
    target.mStatusBarBgView = null;
    target.mNetworkDisconnectView = null;
    target.mClearWeightGoodsHintView = null;
  }
}
