package com.lanterel.mishufresh.core.msgter.contacts;

import com.lanterel.mishufresh.app.base.mvp.BaseView;
import com.lanterel.mishufresh.entity.http.NoticeList;

import java.util.List;

/**
 * Contract for the paged message (notice) list of the message center.
 */
public interface MsgCenterContact {
    interface View extends BaseView {
        /**
         * Binds the list the presenter fills; the presenter changes it in place afterwards.
         */
        void bindListData(List<NoticeList.Item> data);

        void refresh();

        /**
         * currentPageId is the cursor for the next request (the id of the last message shown); a
         * totalCount of 0 means no more messages, and is also sent after a failed request.
         */
        void onLoadedPage(long currentPageId, int totalCount);
    }

    interface Presenter {
        void setView(View view);

        void onStart();

        void refresh();

        void loadNextPage(long pageId);

        /**
         * True while no message is held.
         */
        boolean isEmpty();

        /**
         * Clears every message on the server and then the list.
         */
        void clear();

        /**
         * Marks the message with this id as read.
         */
        void msgRead(long id);

        void onDestroy();
    }
}
