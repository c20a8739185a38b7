/*
 * Collects a feedback report: a required problem type, a description, up to three images and a
 * phone number. Each user action goes to FeedbackPresenter, which answers through the
 * FeedbackContract.View methods. The presenter holds the chosen type and image paths. This
 * activity mirrors those paths as thumbnails in a grid whose last slot is the add button. onCreate
 * sets mPresenter after super.onCreate, and the initView listeners read activity.mPresenter only
 * when they fire.
 */
package com.lanterel.mishufresh.core.setting;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.lanterel.mishufresh.R;
import com.lanterel.mishufresh.app.base.BaseActivity;
import com.lanterel.mishufresh.app.glide.GlideApp;
import com.lanterel.mishufresh.core.setting.interfaces.FeedbackContract;
import com.lanterel.mishufresh.core.setting.presenters.FeedbackPresenter;
import com.lanterel.mishufresh.utils.AppUtils;
import com.lanterel.mishufresh.widget.AppToolBar;
import com.lanterel.mishufresh.widget.PublishGridLayout;
import com.lanterel.mishufresh.widget.SelectAttentionView;
import com.lanterel.mishufresh.widget.SimpleTextChangedListener;
import com.lanterel.mishufresh.widget.dialog.SelectImageDialog;

public class FeedbackActivity extends BaseActivity implements FeedbackContract.View {

    @BindView(R.id.select_trouble_view) SelectAttentionView mAttentionView;
    @BindView(R.id.et_trouble_desc) EditText mInputDescView;
    @BindView(R.id.tv_desc_length) TextView mDescLength;

    @BindView(R.id.iv_add_image) ImageView mSelectImageBnt;
    @BindView(R.id.container_image) PublishGridLayout mSelectImageContainter;

    @BindView(R.id.et_phone_number) EditText mInputPhoneView;
    @BindView(R.id.btn_commit) TextView mCommitBtn;

    private FeedbackPresenter mPresenter;

    @Override
    protected void initView() {
        setActionTitle("意见反馈");
        final FeedbackActivity activity = this;
        ButterKnife.bind(this);
        setActionRightMenu(new AppToolBar.ActionMenuItem(1, "反馈历史", ContextCompat.getColor(this, R.color.app_content_text_dark_color), -1), item -> {
            activity.gotoHistory();
        });
        mAttentionView.setAttentions(getResources().getStringArray(R.array.feedback_troubles));
        mAttentionView.setAttentionSelectListener(pairs -> {
            if (pairs.length > 0) {
                // Only the first selected pair is used. The type sent is its second value plus
                // one, so a second of 0 becomes type 1. Clearing the selection sends -1.
                activity.mPresenter.setFeedbackType(pairs[0].second.intValue() + 1);
            } else {
                activity.mPresenter.setFeedbackType(-1);
            }
        });
        ((TextView) findViewById(R.id.tv_trouble_title)).setText(AppUtils.makeForegroundColorSpannableString("遇到的问题类型（必选）", "（必选）", ContextCompat.getColor(this, R.color.app_others_text_color), null));
        ((TextView) findViewById(R.id.tv_trouble_desc_title)).setText(AppUtils.makeForegroundColorSpannableString("问题描述（必填）", "（必填）", ContextCompat.getColor(this, R.color.app_others_text_color), null));
        ((TextView) findViewById(R.id.tv_select_image_title)).setText(AppUtils.makeForegroundColorSpannableString("上传图片（最多三张）", "（最多三张）", ContextCompat.getColor(this, R.color.app_others_text_color), null));
        mInputDescView.addTextChangedListener(new SimpleTextChangedListener(){
            @Override
            public void afterTextChanged(Editable editable) {
                // The counter shows the current length against 200; for example, 45 characters
                // gives "45/200".
                mDescLength.setText(editable.length() + "/200");
            }
        });
        // Setting empty text fires the watcher once, so the counter reads "0/200" from the start.
        mInputDescView.setText("");

        mSelectImageBnt.setOnClickListener(view -> {
            // The dialog may pick only the slots left. For example, with one image already chosen,
            // at most 2 more can be selected. Each picked path is handed to the presenter's
            // addSelectedImage.
            SelectImageDialog.create(activity.mPresenter::addSelectedImage)
                    .setMaxSelectNum(3 - activity.mPresenter.getSelectedImageNum())
                    .show(activity.getSupportFragmentManager());
        });

        mCommitBtn.setOnClickListener(view -> {
            // Both fields are trimmed, so input made only of whitespace reaches the presenter as
            // an empty string.
            activity.mPresenter.commit(activity.mInputDescView.getText().toString().trim(),
                    activity.mInputPhoneView.getText().toString().trim());
        });
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPresenter = new FeedbackPresenter(this);
        mPresenter.start();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_feedback;
    }

    @Override
    protected boolean isShowToolBar() {
        return true;
    }

    @Override
    public void addSelectedImage(String path) {
        View child = makeImageItem(path);
        mSelectImageContainter.addView(child, 0);
        if (mSelectImageContainter.getChildCount() > 3) {
            mSelectImageContainter.removeView(mSelectImageBnt);
        }
    }

    private View makeImageItem(String path) {
        // Inflating with a null parent drops the item's XML layout params, so MATCH_PARENT params
        // are set by hand.
        View child = getLayoutInflater().inflate(R.layout.view_publish_landlord_select_image_item, null);
        ImageView imageView = (ImageView) child.findViewById(R.id.iv_image);
        ImageView deleteView = (ImageView) child.findViewById(R.id.btn_delete);
        child.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        ));
        // Memory and disk caching are both off, so each thumbnail is decoded again from its path.
        GlideApp.with(this)
                .load(path)
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .into(imageView);
        deleteView.setOnClickListener(v -> {
            mPresenter.removeImage(path);
            mSelectImageContainter.removeView(child);
            // The add button returns, at the end of the grid, only if it had been removed and the
            // presenter now holds fewer than three images. The getParent check stops it from being
            // added twice.
            if (mSelectImageBnt.getParent() == null && mPresenter.getSelectedImageNum() < 3) {
                mSelectImageContainter.addView(mSelectImageBnt);
            }
        });
        return child;
    }

    @Override
    public void feedbackSucceed() {
        showMessage("反馈成功");
        finish();
    }

    /**
     * The presenter's progress and empty-state calls have no visible effect on this screen.
     */
    @Override
    public void showProgress() {

    }

    @Override
    public void hideProgress() {

    }

    @Override
    public void showEmptyView() {

    }

    @Override
    public void hideEmptyView() {

    }

    private void gotoHistory() {
        startActivity(new Intent(this, FeedbackHistoryActivity.class));
    }
}
