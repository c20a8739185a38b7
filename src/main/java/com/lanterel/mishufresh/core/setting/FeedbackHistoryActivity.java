/*
 * Lists the user's past feedback from UserApi one page at a time and offers a clear action that
 * asks for confirmation first. The first page is requested in onCreate. Later pages come from the
 * adapter's load-more callback, which raises mPage before asking. A failed request rolls mPage
 * back, so the next load-more retries the same page. The clear menu item checks mFeedbackList, the
 * list handed to the adapter. requestClearHistory empties that same list before refreshing the
 * adapter.
 */
package com.lanterel.mishufresh.core.setting;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanterel.mishufresh.R;
import com.lanterel.mishufresh.app.base.BaseActivity;
import com.lanterel.mishufresh.core.setting.adapters.FeedbackHistoryAdapter;
import com.lanterel.mishufresh.entity.Feedback;
import com.lanterel.mishufresh.entity.http.FeedbackList;
import com.lanterel.mishufresh.entity.http.HttpEntity;
import com.lanterel.mishufresh.http.api.UserApi;
import com.lanterel.mishufresh.http.subscriber.DefaultSubscriber;
import com.lanterel.mishufresh.utils.AppUtils;
import com.lanterel.mishufresh.utils.ToastUtils;
import com.lanterel.mishufresh.widget.AppToolBar;
import com.lanterel.mishufresh.widget.dialog.ContextAlertDialog;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import java.util.ArrayList;
import java.util.List;

public class FeedbackHistoryActivity extends BaseActivity {

    /**
     * Zero-based index of the last page asked for. Load-more raises it before each request, and a
     * failure lowers it again.
     */
    private int mPage = 0;
    private List<Feedback> mFeedbackList = new ArrayList<>();
    private FeedbackHistoryAdapter mAdapter;

    @Override
    protected void initView() {
        setActionTitle("反馈历史");
        final FeedbackHistoryActivity activity = this;
        setActionRightMenu(new AppToolBar.ActionMenuItem(1, "清空", ContextCompat.getColor(this, R.color.app_content_text_dark_color), 0), item -> {
            // With an empty list the server is not called; the user only sees a toast.
            if (activity.mFeedbackList.size() <= 0) {
                ToastUtils.showShortToast("暂无反馈记录");
                return;
            }
            activity.clearAllHistory();
        });
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new HorizontalDividerItemDecoration.Builder(this)
                .size(AppUtils.dp2px(this, 10))
                .colorResId(R.color.transparent)
                .build());
        mAdapter = new FeedbackHistoryAdapter(mFeedbackList);
        recyclerView.setAdapter(mAdapter);
        // Pre-increment: with mPage at 0, the first load-more requests page 1 and leaves mPage at
        // 1.
        mAdapter.setOnLoadMoreListener(()-> activity.requestFeedbackList(++activity.mPage), recyclerView);
        View emptyView = getLayoutInflater().inflate(R.layout.view_empty_default, null);
        ((ImageView) emptyView.findViewById(R.id.iv_image)).setImageResource(R.drawable.ic_empty_feedback_his);
        ((TextView) emptyView.findViewById(R.id.tv_text)).setText("您还没有反馈历史哦~");
        mAdapter.setEmptyView(emptyView);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestFeedbackList(mPage);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_feedback_history;
    }

    @Override
    protected boolean isShowToolBar() {
        return true;
    }

    private void requestFeedbackList(int page) {
        UserApi.getFeedbackList(page).subscribe(new DefaultSubscriber(){
            @Override
            public void onNext(HttpEntity httpEntity) {
                // Only later pages come from the adapter's load-more trigger, so only they need
                // loadMoreComplete. Page 0 is requested from onCreate.
                if (page > 0) {
                    mAdapter.loadMoreComplete();
                }
                if (httpEntity.getStatusCode() != 1) {
                    if (page > 0) {
                        // For example, a failed page 2 sets mPage back to 1, and the next ++mPage
                        // requests page 2 again. Page 0 has nothing to roll back.
                        mPage = page - 1;
                    }
                    showMessage(httpEntity.getErrorMessage());
                    return;
                }
                List<Feedback> feedbackList = new ArrayList<>();
                // A null data list counts as an empty page.
                if (((FeedbackList) httpEntity.getD()).getData() != null) {
                    feedbackList.addAll(((FeedbackList) httpEntity.getD()).getData());
                }
                mAdapter.addData(feedbackList);
                // A page with fewer than 10 items, including an empty one, turns load-more off for
                // good. Ten is therefore taken as the full page size.
                if (feedbackList.size() < 10) {
                    mAdapter.setEnableLoadMore(false);
                }
            }

            @Override
            public void onError(Throwable e) {
                // The base subscriber handles the error first. Only later pages need the rollback
                // and the end of the load-more state.
                super.onError(e);
                if (page > 0) {
                    mPage = page - 1;
                    mAdapter.loadMoreComplete();
                }
            }
        });
    }

    private void requestClearHistory() {
        // The list is cleared and redrawn once the server reports success. Any other status
        // shows the server's message and keeps the list.
        UserApi.clearFeedback().subscribe(new DefaultSubscriber(){
            @Override
            public void onNext(HttpEntity httpEntity) {
                if (httpEntity.getStatusCode() != 1) {
                    showMessage(httpEntity.getErrorMessage());
                    return;
                }
                mFeedbackList.clear();
                mAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * The server clear runs only after the user confirms. The cancel button has no listener, so it
     * starts no request.
     */
    private void clearAllHistory() {
        final FeedbackHistoryActivity activity = this;
        new ContextAlertDialog()
                .setDialogContent("清空所有反馈历史？")
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", (dialog, which) -> {
                    activity.requestClearHistory();
                })
                .show(this);
    }
}
