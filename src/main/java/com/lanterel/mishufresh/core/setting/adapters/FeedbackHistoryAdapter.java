/*
 * Fills each item_feedback_history row from a Feedback: the type title in brackets, the creation
 * date, the content, an image grid and the reply. The constructor builds a lookup from type
 * numbers to titles out of a string array and resolves the accent colour once. Tapping a grid
 * image opens the gallery from the application's top activity with the full picture list and the
 * tapped position. Because rows are reused, each optional view has its visibility set in both
 * branches.
 */
package com.lanterel.mishufresh.core.setting.adapters;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.util.SparseArray;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lanterel.mishufresh.R;
import com.lanterel.mishufresh.app.MishuApplication;
import com.lanterel.mishufresh.entity.Feedback;
import com.lanterel.mishufresh.utils.AppUtils;
import com.lanterel.mishufresh.utils.TimeUtils;
import com.lanterel.mishufresh.widget.LandlordGridImageLayout;
import com.lanterel.mishufresh.widget.images.ImageGalleryActivity;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class FeedbackHistoryAdapter extends BaseQuickAdapter<Feedback, BaseViewHolder> {

    /**
     * Keys start at 1: array index 0 is stored under key 1, so feedback type 1 shows the first
     * title.
     */
    private SparseArray<String> mTypeMap = new SparseArray<>();

    /**
     * Resolved once in the constructor and reused to colour the reply prefix in every row.
     */
    private int mCustomerColor;

    public FeedbackHistoryAdapter(List<Feedback> data) {
        super(R.layout.item_feedback_history, data);
        String[] troubleTitles = MishuApplication.getInstance()
                                                 .getResources()
                                                 .getStringArray(R.array.feedback_troubles);
        for (int i = 0; i < troubleTitles.length; i++) {
            mTypeMap.put(i + 1, troubleTitles[i]);
        }
        mCustomerColor = ContextCompat.getColor(MishuApplication.getInstance(), R.color.colorAccent);
    }

    @Override
    protected void convert(BaseViewHolder helper, Feedback item) {
        helper.setText(R.id.tv_type, "【" + mTypeMap.get(item.getType()) + "】");

        helper.setText(R.id.tv_date,
                TimeUtils.dateToString(new Date(item.getGenTime() * 1000L), "yyyy-MM-dd"));

        helper.setText(R.id.tv_desc, item.getContent());

        List<String> pics = item.getPics();
        LandlordGridImageLayout gridImageLayout = helper.getView(R.id.grid_image_layout);
        // The grid is shown only for a non-null, non-empty list of pictures; otherwise it is
        // hidden so a reused row drops earlier images.
        if (pics != null && pics.size() > 0) {
            gridImageLayout.setVisibility(View.VISIBLE);
            gridImageLayout.displayImages(pics);
            gridImageLayout.setItemOnClickListener((view, pos) -> {
                // The adapter holds no Context of its own, so the gallery is started from the
                // application's top activity; if there is none, the tap does nothing.
                Activity topActivity = MishuApplication.getTopActivity();
                if (topActivity == null) {
                    return;
                }
                Intent intent = new Intent(topActivity, ImageGalleryActivity.class);
                // The cast needs getPics to return an ArrayList.
                intent.putStringArrayListExtra("images", (ArrayList) pics);
                intent.putExtra("show_position", pos);
                intent.putExtra("can_operate", true);
                topActivity.startActivity(intent);
            });
        } else {
            gridImageLayout.setVisibility(View.GONE);
        }

        // With an empty reply the row is hidden; otherwise the prefix label is coloured with
        // mCustomerColor and the reply follows it.
        if (AppUtils.isEmpty(item.getReply())) {
            helper.getView(R.id.tv_reply).setVisibility(View.GONE);
        } else {
            helper.getView(R.id.tv_reply).setVisibility(View.VISIBLE);
            helper.setText(R.id.tv_reply, AppUtils.makeForegroundColorSpannableString("示例官方：" + item.getReply(),
                    "示例官方：", mCustomerColor, null));
        }
    }
}
