/*
 * Shows the user's bonus points and the tasks that earn them. initView builds a vertical list with
 * a horizontal task strip as its header and a fixed order task as its footer, registers with
 * EventBus, and loads the task data. That response fills both adapters and stores the points
 * total. A points change event only sets a flag, and onResume reloads the data. Tapping a task's
 * child view follows its jump target: a web page for http(s) links, otherwise an in-app action,
 * which waits for login when needed.
 */
package com.lanterel.mishufresh.core.bonus;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lanterel.mishufresh.R;
import com.lanterel.mishufresh.app.base.BaseActivity;
import com.lanterel.mishufresh.core.MainActivity;
import com.lanterel.mishufresh.core.WebActivity;
import com.lanterel.mishufresh.core.bonus.adapters.BonusTasksAdapter;
import com.lanterel.mishufresh.entity.event.BonusUpdateEventMessage;
import com.lanterel.mishufresh.entity.http.HttpEntity;
import com.lanterel.mishufresh.entity.http.IntegralTaskList;
import com.lanterel.mishufresh.http.api.BonusApi;
import com.lanterel.mishufresh.http.subscriber.DefaultSubscriber;
import com.lanterel.mishufresh.manager.AppInvokeHandler;
import com.lanterel.mishufresh.manager.UserCenterManager;
import com.lanterel.mishufresh.utils.AppUtils;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;
import com.yqritc.recyclerviewflexibledivider.VerticalDividerItemDecoration;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MyBonusActivity extends BaseActivity implements BaseQuickAdapter.OnItemChildClickListener {
    /**
     * Request code for the login flow, matched in onActivityResult to replay the saved action.
     */
    private static final int REQUEST_LOGIN = 2;
    private TextView cTextBonusPoints;
    /**
     * Set by the points change event and cleared by onResume, which reloads the data once.
     */
    private boolean cRefreshValue;
    private RecyclerView cRecyclerContainer;
    /**
     * Adapter for the horizontal task strip in the header; its child clicks come to this activity
     * too.
     */
    private BonusTasksAdapter cBonusTasksAdapter;
    /**
     * Adapter for the vertical rows, using the fixed task row layout; it holds the header strip
     * and the footer view.
     */
    private BonusTasksAdapter cContainerAdapter;
    private RecyclerView cRecyclerBonusTasks;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_my_bonus;
    }

    @Override
    protected boolean isShowToolBar() {
        return false;
    }

    @Override
    protected void initView() {
        getToolBar().setTitleText(getString(R.string.my_points));
        cTextBonusPoints = findViewById(R.id.text_bonus_points);
        cRecyclerContainer = findViewById(R.id.recycler_container);
        MyBonusActivity that = this;
        findViewById(R.id.bottle_btn_go_back).setOnClickListener(view -> that.finish());
        findViewById(R.id.text_points_detail).setOnClickListener(view -> openBonusPointsDetail());
        // Shows the stored points at once, before the network response replaces them.
        cTextBonusPoints.setText(String.valueOf(UserCenterManager.getBonusValue()));

        cRecyclerContainer.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        // Puts a 10dp transparent gap between rows and after the last one.
        cRecyclerContainer.addItemDecoration(new HorizontalDividerItemDecoration.Builder(this).size(AppUtils.dp2px(this, 10)).color(Color.TRANSPARENT).showLastDivider().build());
        cContainerAdapter = new BonusTasksAdapter(R.layout.item_bonus_point_task_fixed);
        cContainerAdapter.setOnItemChildClickListener(this);

        cBonusTasksAdapter = new BonusTasksAdapter();
        cBonusTasksAdapter.setOnItemChildClickListener(this);
        // The header strip is built in code: 110dp tall and scrolling sideways, with 15dp side
        // padding. Because clipToPadding is false, items can scroll through that padding.
        cRecyclerBonusTasks = new RecyclerView(this);
        cRecyclerBonusTasks.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AppUtils.dp2px(this,110)));
        cRecyclerBonusTasks.setFocusable(false);
        cRecyclerBonusTasks.setPadding(AppUtils.dp2px(this,15),0,AppUtils.dp2px(this,15),0);
        cRecyclerBonusTasks.setVerticalScrollBarEnabled(false);
        cRecyclerBonusTasks.setHorizontalScrollBarEnabled(false);
        cRecyclerBonusTasks.setLayoutManager(new LinearLayoutManager(this,LinearLayoutManager.HORIZONTAL,false));
        cRecyclerBonusTasks.addItemDecoration(new VerticalDividerItemDecoration.Builder(this).size(AppUtils.dp2px(this,10)).color(Color.TRANSPARENT).build());
        cRecyclerBonusTasks.setClipToPadding(false);
        cRecyclerBonusTasks.setAdapter(cBonusTasksAdapter);
        // As a header, the strip scrolls together with the vertical rows.
        cContainerAdapter.addHeaderView(cRecyclerBonusTasks);

        // The order task uses the same row layout inflated by hand. As a footer view, not a data
        // item, it stays when setNewData replaces the rows.
        LinearLayout linearLayout = new LinearLayout(this);
        LayoutInflater.from(this).inflate(R.layout.item_bonus_point_task_fixed, linearLayout);
        TextView taskTitle = linearLayout.findViewById(R.id.text_bonus_task_title);
        TextView taskDesc = linearLayout.findViewById(R.id.text_bonus_points);
        Button taskAction = linearLayout.findViewById(R.id.but_bonus_point);
        taskTitle.setText(R.string.order_bonus_points);
        taskDesc.setText(R.string.order_get_points_rule);
        taskAction.setText(R.string.go_to_finish);
        // Opens the main screen's category page at index 0.
        taskAction.setOnClickListener(view -> MainActivity.gotoCategoryPage(that, 0));
        cContainerAdapter.addFooterView(linearLayout);

        cRecyclerContainer.setAdapter(cContainerAdapter);
        // Matched by unregister in onDestroy.
        EventBus.getDefault().register(this);
        requestData();
    }

    private void requestData(){
        // getData fills the header strip and getList fills the vertical rows. A null list is
        // replaced by an empty one so stale rows are cleared. Failures from cache show no message.
        BonusApi.integralTask().subscribe(new DefaultSubscriber() {
            @Override
            public void onNext(HttpEntity httpEntity) {
                if(httpEntity.isSuccess()){
                    IntegralTaskList integralTaskList = (IntegralTaskList)httpEntity.getD();
                    updateBonusPoints(integralTaskList.getMyIntegral());
                    if(integralTaskList.getData()!=null)
                        cBonusTasksAdapter.setNewData(integralTaskList.getData());
                    else
                        cBonusTasksAdapter.setNewData(new ArrayList<>());
                    if(integralTaskList.getList()!=null)
                        cContainerAdapter.setNewData(integralTaskList.getList());
                    else
                        cContainerAdapter.setNewData(new ArrayList<>());

                }else if(!httpEntity.isCache())
                    showMessage(httpEntity.getErrorMessage());
            }
        });
    }

    /**
     * Runs on the main thread and only sets a flag, so the reload waits until the screen resumes.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBonusChanged(BonusUpdateEventMessage changeEvent){
        cRefreshValue = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void updateBonusPoints(int points){
        // Stores the new value, then reads it back so the label shows what UserCenterManager
        // holds.
        UserCenterManager.updateBonusValue(points);
        cTextBonusPoints.setText(String.valueOf(UserCenterManager.getBonusValue()));
    }

    /**
     * Blocks a second jump while one is underway. It is reset in onResume, or at once when an
     * in-app action needs no login.
     */
    private boolean cJumped;
    /**
     * The action that was refused for lack of login, kept so it can run after login succeeds.
     */
    private AppInvokeHandler.AppInvokeAction cInvokeAction;
    @Override
    protected void onResume() {
        super.onResume();
        cJumped = false;
        if(cRefreshValue){
            cRefreshValue = false;
            requestData();
        }
    }

    private void jumpTo(String target){
        if(target==null)
            return;
        if(cJumped)
            return;
        cJumped = true;
        if(target.toLowerCase().startsWith("http://") || target.toLowerCase().startsWith("https://")){
            Intent intent = new Intent(MyBonusActivity.this, WebActivity.class);
            intent.setData(Uri.parse(target));
            startActivity(intent);
        }else{
            AppInvokeHandler.InvokeResult handleResult = AppInvokeHandler.handleInvoke(this, Uri.parse(target));
            // failure reason 1: the action needs a logged-in user, retried after login
            if(!handleResult.isSucceed && handleResult.failedReasion==AppInvokeHandler.InvokeResult.REASION_NEED_LOGIN) {
                cInvokeAction = handleResult.action;
                // The result comes back to onActivityResult under REQUEST_LOGIN; until then
                // cJumped stays set.
                UserCenterManager.isLogin(MyBonusActivity.this, REQUEST_LOGIN);
            }else
                cJumped = false;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_LOGIN && resultCode == Activity.RESULT_OK) {
            // Runs the saved action only when login returned RESULT_OK; a cancelled login leaves
            // it unrun.
            if(cInvokeAction!=null)
                AppInvokeHandler.handleInvoke(this, cInvokeAction);
        }
    }
    private void openBonusPointsDetail() {
        startActivity(new Intent(this, BonusPointsActivity.class));
    }

    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        IntegralTaskList.Item item = (IntegralTaskList.Item) adapter.getItem(position);
        // getItem can return null, in which case the click is ignored.
        if(item!=null){
            jumpTo(item.getJumpTo());
        }
    }
}
