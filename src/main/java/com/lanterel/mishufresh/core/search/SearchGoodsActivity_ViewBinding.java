/*
 * Fills each bound field of SearchGoodsActivity by looking up view IDs in a source view, which is
 * the window's decor view when none is given. unbind sets every field back to null and can run
 * only once.
 */
package com.lanterel.mishufresh.core.search;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lanterel.mishufresh.R;
import com.lanterel.mishufresh.widget.SearchEditText;
import com.lanterel.mishufresh.widget.SelectAttentionView;

public class SearchGoodsActivity_ViewBinding implements Unbinder {
  private SearchGoodsActivity target;

  @UiThread
  public SearchGoodsActivity_ViewBinding(SearchGoodsActivity target) {
    // Uses the whole window, so every ID is searched across the activity's full view tree.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SearchGoodsActivity_ViewBinding(SearchGoodsActivity target, View source) {
    this.target = target;

    target.mGobackBtn = Utils.findRequiredView(source, R.id.btn_back, "field 'mGobackBtn'");
    target.mCancleBtn = Utils.findRequiredView(source, R.id.btn_cancle, "field 'mCancleBtn'");
    // The findRequiredViewAsType calls also check the view's class and fail with the quoted field
    // name when the ID or type does not match.
    target.mSearchInputView = Utils.findRequiredViewAsType(source, R.id.et_search, "field 'mSearchInputView'", SearchEditText.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);
    target.mHotSearchView = Utils.findRequiredViewAsType(source, R.id.hot_search_view, "field 'mHotSearchView'", SelectAttentionView.class);
    target.mSearchHistoryView = Utils.findRequiredViewAsType(source, R.id.search_history_view, "field 'mSearchHistoryView'", SelectAttentionView.class);
    target.mClearHistoryBtn = Utils.findRequiredView(source, R.id.btn_clear_history, "field 'mClearHistoryBtn'");
    target.mRecordParentView = Utils.findRequiredViewAsType(source, R.id.record_parent, "field 'mRecordParentView'", ViewGroup.class);
    target.mEmptyView = Utils.findRequiredViewAsType(source, R.id.emtpy_recycler_view, "field 'mEmptyView'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SearchGoodsActivity target = this.target;
    // The target reference is cleared before the fields, so a second unbind call throws instead of
    // clearing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mGobackBtn = null;
    target.mCancleBtn = null;
    target.mSearchInputView = null;
    target.mRecyclerView = null;
    target.mHotSearchView = null;
    target.mSearchHistoryView = null;
    target.mClearHistoryBtn = null;
    target.mRecordParentView = null;
    target.mEmptyView = null;
  }
}
