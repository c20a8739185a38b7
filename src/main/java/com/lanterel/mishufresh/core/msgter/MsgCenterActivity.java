/*
 * Shows the paged notice list in a pull-to-refresh RecyclerView and passes all data work to
 * MsgCenterPresenter. The presenter calls back bindListData, then refresh and onLoadedPage as
 * pages arrive. The page id reported in onLoadedPage is fed back into loadNextPage when the list
 * scrolls to its end. Tapping a row marks it read and follows its jump target, which is either a
 * web page or an in-app invoke. An invoke that needs login is remembered and replayed when the
 * login screen returns OK, and cClickedMsg blocks repeated taps while a jump is pending.
 */
package com.lanterel.mishufresh.core.msgter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.util.MultiTypeDelegate;
import com.lanterel.mishufresh.R;
import com.lanterel.mishufresh.app.base.BaseActivity;
import com.lanterel.mishufresh.app.glide.GlideApp;
import com.lanterel.mishufresh.core.WebActivity;
import com.lanterel.mishufresh.core.msgter.contacts.MsgCenterContact;
import com.lanterel.mishufresh.core.msgter.presenters.MsgCenterPresenter;
import com.lanterel.mishufresh.entity.http.NoticeList;
import com.lanterel.mishufresh.manager.AppInvokeHandler;
import com.lanterel.mishufresh.manager.UserCenterManager;
import com.lanterel.mishufresh.utils.AppUtils;
import com.lanterel.mishufresh.widget.AppToolBar;
import com.lanterel.mishufresh.widget.dialog.ContextAlertDialog;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class MsgCenterActivity extends BaseActivity implements
        AppToolBar.ActionMenuOnClickListener, BaseQuickAdapter.RequestLoadMoreListener,
        SwipeRefreshLayout.OnRefreshListener, MsgCenterContact.View,
        BaseQuickAdapter.OnItemClickListener {

    private static final String TAG = "Carter";
    /**
     * Request code passed to the login check; onActivityResult matches it to replay the pending
     * invoke.
     */
    private static final int REQUEST_LOGIN = 0X02;

    /**
     * Internal view types for the two row layouts. The delegate maps entity item type 1 to 31 and
     * every other type to 32.
     */
    private static final int MSG_TYPE_ACTION = 31;
    private static final int MSG_TYPE_ORDER = 32;
    private static final int MENU_ITEM_CLEAR = 11;

    private MsgCenterContact.Presenter cPresenter;

    /**
     * Id of the last loaded page, set in onLoadedPage and sent to loadNextPage to fetch the
     * following page.
     */
    private long cPageId;
    private ContextAlertDialog cClearAlertDialog;
    private InternalAdapter cInternalAdapter;
    private RecyclerView cRecyclerView;
    private SwipeRefreshLayout cSwipeMessages;
    /**
     * Invoke that failed because login was needed, replayed after a successful login result.
     */
    private AppInvokeHandler.AppInvokeAction cInvokeAction;
    private Handler cHandler = new Handler();
    /**
     * True while a tap is being handled. executeJumpTo sets it, and it is reset when a jump does
     * nothing, when an invoke needs no login, or when the screen resumes, so taps during a pending
     * web or login navigation are ignored.
     */
    private volatile boolean cClickedMsg;

    @Override
    public void hideEmptyView() {
    }

    @Override
    public void hideProgress() {
    }

    @Override
    public void showEmptyView() {
    }

    @Override
    public void showProgress() {
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_msg_center;
    }

    @Override
    protected void initView() {
        getToolBar().setTitleText(getString(R.string.messages_center));
        int labelColor = ContextCompat.getColor(this, R.color.app_title_text_color);
        setActionRightMenu(new AppToolBar.ActionMenuItem(MENU_ITEM_CLEAR, "清空", labelColor), this);
        cSwipeMessages = (SwipeRefreshLayout) findViewById(R.id.swipe_messages);
        cSwipeMessages.setColorSchemeResources(R.color.colorAccent);
        cSwipeMessages.setOnRefreshListener(this);
        // 列表
        cRecyclerView = (RecyclerView) findViewById(R.id.recycler_messages);
        cRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        cRecyclerView.addItemDecoration(
                new HorizontalDividerItemDecoration.Builder(getContext()).size(
                        AppUtils.dp2px(getContext(), 10)).color(Color.TRANSPARENT).build());
        // 启动presenter
        cPresenter = new MsgCenterPresenter();
        // The view is attached before onStart, so the presenter has a target for its callbacks.
        cPresenter.setView(this);
        cPresenter.onStart();
    }

    @Override
    protected boolean isShowToolBar() {
        return true;
    }

    @Override
    public void onItemClick(AppToolBar.ActionMenuItem item) {
        // Clearing is offered only when the presenter reports messages to clear.
        if (item.Id == MENU_ITEM_CLEAR && !cPresenter.isEmpty()) {
            askForCleanMessages();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        cPresenter.onDestroy();
    }

    private void askForCleanMessages() {
        // The confirmation dialog is built once and reused; only its positive button clears the
        // messages.
        if (cClearAlertDialog == null) {
            cClearAlertDialog = new ContextAlertDialog();
            cClearAlertDialog.setDialogContent(getString(R.string.clear_all_messages_tip));
            cClearAlertDialog.setNegativeButton(getString(R.string.cancel), (di, i) -> di.cancel());
            cClearAlertDialog.setPositiveButton(getString(R.string.confirm),
                    (di, i) -> clearMessages());
        }
        cClearAlertDialog.show(this);
    }

    private void clearMessages() {
        cPresenter.clear();
    }

    @Override
    public void onLoadMoreRequested() {
        cPresenter.loadNextPage(cPageId);
    }

    @Override
    public void onRefresh() {
        // 数据刷新
        cPresenter.refresh();
    }

    @Override
    public void bindListData(List<NoticeList.Item> data) {
        // A fresh adapter is built on each bind, and the multi-type delegate registered below
        // chooses the layout for each row.
        cInternalAdapter = new InternalAdapter(R.layout.item_message_action, data);
        cInternalAdapter.setEnableLoadMore(true);
        cInternalAdapter.setOnLoadMoreListener(this, cRecyclerView);
        cInternalAdapter.setOnItemClickListener(this);
        InternalMultiTypeDelegate itemTypeDelegate = new InternalMultiTypeDelegate();
        itemTypeDelegate.registerItemType(MSG_TYPE_ACTION, R.layout.item_message_action);
        itemTypeDelegate.registerItemType(MSG_TYPE_ORDER, R.layout.item_message_order);
        // 绑定数据
        cInternalAdapter.setMultiTypeDelegate(itemTypeDelegate);
        // The adapter shows this empty view whenever the list holds no items.
        View emptyView = getLayoutInflater().inflate(R.layout.view_empty_default, null);
        ImageView imageEmpty = (ImageView) emptyView.findViewById(R.id.iv_image);
        imageEmpty.setImageResource(R.drawable.ic_empty_message);
        TextView textEmpty = (TextView) emptyView.findViewById(R.id.tv_text);
        textEmpty.setText("您还没有消息通知~");
        cInternalAdapter.setEmptyView(emptyView);
        cRecyclerView.setAdapter(cInternalAdapter);
    }

    @Override
    public void refresh() {
        cInternalAdapter.notifyDataSetChanged();
    }

    @Override
    public void onLoadedPage(long currentPageId, int totalCount) {
        cPageId = currentPageId;
        if (cSwipeMessages.isRefreshing()) {
            cSwipeMessages.setRefreshing(false);
            cInternalAdapter.setEnableLoadMore(true);
        }
        if (cInternalAdapter.isLoading()) {
            cInternalAdapter.loadMoreComplete();
        }
        // A page with a total count of 0 ends paging. The end footer shows first, and load-more is
        // switched off 1000 ms later.
        if (totalCount == 0) {
            cInternalAdapter.loadMoreEnd();
            cHandler.postDelayed(() -> cInternalAdapter.setEnableLoadMore(false), 1000);
        }
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        NoticeList.Item item = (NoticeList.Item) adapter.getItem(position);
        // 未读消息标记为已读并刷新该项
        if (!cClickedMsg && !item.isRead()) {
            cPresenter.msgRead(item.getId());
            adapter.notifyItemChanged(position);
        }
        executeJumpTo(item.getJumpTo());

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the login request is handled; on RESULT_OK the remembered invoke runs again.
        switch (requestCode) {
            case REQUEST_LOGIN:
                // 登录
                if (resultCode == Activity.RESULT_OK && cInvokeAction != null) {
                    AppInvokeHandler.handleInvoke(this, cInvokeAction);
                }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 返回当前界面时恢复可点击状态
        cClickedMsg = false;
    }

    /**
     * A null target clears the flag and does nothing. A target with an http or https prefix,
     * checked case-insensitively, opens WebActivity with the URI. Any other target goes to
     * AppInvokeHandler.
     */
    private void executeJumpTo(String jumpTo) {
        if (cClickedMsg) {
            // 点击中，则忽略后续点击动作
            return;
        }
        cClickedMsg = true;
        // 设置跳转
        if (jumpTo == null) {
            cClickedMsg = false;
        } else if (jumpTo.toLowerCase()
                .startsWith("http://") || jumpTo.toLowerCase()
                .startsWith("https://")) {
            // Http协议跳转
            Intent webIntent = new Intent(this, WebActivity.class);
            webIntent.setData(Uri.parse(jumpTo));
            // The flag stays set after WebActivity starts and is cleared in onResume on return.
            startActivity(webIntent);
        } else {
            AppInvokeHandler.InvokeResult invokeResult = AppInvokeHandler.handleInvoke(this, Uri.parse(jumpTo));
            // 1: 未登录
            if (!invokeResult.isSucceed && invokeResult.failedReasion == AppInvokeHandler.InvokeResult.REASION_NEED_LOGIN) {
                cInvokeAction = invokeResult.action;
                UserCenterManager.isLogin(this, REQUEST_LOGIN);
            } else {
                cClickedMsg = false;
            }
        }
    }

    private Context getContext() {
        return this;
    }

    private class InternalMultiTypeDelegate extends MultiTypeDelegate<NoticeList.Item> {
        @Override
        protected int getItemType(NoticeList.Item entity) {
            // Entity item type 1 maps to the action layout; any other value, such as 2, maps to
            // the order layout.
            if (entity.getItemType() == 1) {
                return MSG_TYPE_ACTION;
            } else {
                return MSG_TYPE_ORDER;
            }
        }
    }

    private class InternalAdapter extends BaseQuickAdapter<NoticeList.Item, BaseViewHolder> {

        private SimpleDateFormat cDateTimeFormat =
                new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINESE);

        private InternalAdapter(int layoutResId, @Nullable List<NoticeList.Item> data) {
            super(layoutResId, data);
        }

        @Override
        public int getItemViewType(int position) {
            return super.getItemViewType(position);
        }

        @Override
        protected void convert(BaseViewHolder baseViewHolder, NoticeList.Item messageItem) {
            baseViewHolder.setText(R.id.text_message_type, messageItem.getType());
            baseViewHolder.setText(R.id.text_action_title, messageItem.getTitle());
            // Only action rows load an icon; order rows skip it.
            if (messageItem.getItemType() == 1) {
                GlideApp.with(MsgCenterActivity.this.getContext())
                        .load(messageItem.getIcon())
                        .into((ImageView) baseViewHolder.getView(R.id.img_action));
            }
            // Create time is in seconds. Multiplying by 1000L gives milliseconds in long
            // arithmetic, so 90 seconds becomes 90000 ms, and large values cannot overflow int.
            baseViewHolder.setText(R.id.text_datetime,
                    cDateTimeFormat.format(new Date(messageItem.getCreateTime() * 1000L)));
            baseViewHolder.setText(R.id.text_action_content, messageItem.getSummary());
            baseViewHolder.setVisible(R.id.img_red_point, !messageItem.isRead());
        }
    }
}
