package com.lorrolin.socialnetwork.view;

/**
 * The feed's "more" menu. FeedHelper builds it from R.layout.view_context_menu and hears its
 * buttons through this listener, each with the position of the feed item.
 */
public class FeedContextMenu {

    public interface OnFeedContextMenuItemClickListener {
        void onReportClick(int feedItem);

        void onSharePhotoClick(int feedItem);

        void onCopyShareUrlClick(int feedItem);

        void onDeleteClick(int feedItem);

        void onCancelClick(int feedItem);
    }
}
