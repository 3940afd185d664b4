/*
 * Shows a scrolling feed of photo and GIF posts, each with its poster's avatar, a like button and
 * a like counter, and asks for more posts as the user nears the end of the list. The constructor
 * hooks a scroll listener that calls OnLoadMoreListener.onLoadMore once and then waits for
 * setLoaded before asking again. FeedItem objects are held in one list that backs every position,
 * and FeedViewHolder draws them. Like taps flip the item's state at once and post the change to
 * the server. Loader state is kept in showLoadingView, which showLoadingView() and setLoaded turn
 * on and off for position 0.
 */
package com.lorrolin.socialnetwork.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.lorrolin.common.CircleTransformation;
import com.lorrolin.common.SessionManager;
import com.lorrolin.common.User;
import com.lorrolin.common.Utils;
import com.lorrolin.socialnetwork.R;
import com.lorrolin.socialnetwork.activity.ImageActivity;
import com.lorrolin.socialnetwork.activity.RegisterActivity;
import com.lorrolin.socialnetwork.utils.AppConfig;
import com.lorrolin.socialnetwork.utils.Helper;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

public class FeedAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Public action keys, given as constants for callers; nothing in this class reads them.
     */
    public static final String ACTION_LIKE_BUTTON_CLICKED = "action_like_button_button";
    public static final String ACTION_LIKE_IMAGE_CLICKED = "action_like_image_button";

    public static final int VIEW_TYPE_DEFAULT = 1;
    public static final int VIEW_TYPE_LOADER = 2;

    /**
     * Backs every adapter position and is the list that getFeedItems hands out, so outside changes
     * show up here directly.
     */
    private final List<FeedItem> feedItems = new ArrayList<>();

    /**
     * Static so the static FeedViewHolder and FeedItem can reach it; it is shared by all adapters
     * and holds whatever the last constructor passed in.
     */
    private static Context context;
    private RecyclerView mRecyclerView;
    private static TextSwitcher tsLikesCounter;

    private OnFeedItemClickListener onFeedItemClickListener;
    private FeedAdapter.OnLoadMoreListener mOnLoadMoreListener;
    /**
     * While true, getItemViewType turns position 0 into the loader row.
     */
    private boolean showLoadingView = false;
    /**
     * visibleThreshold is how many rows from the end a scroll must reach before more items are
     * asked for.
     */
    private int lastVisibleItem, visibleThreshold = 5, totalItemCount = 0;
    private int page = 0;
    private boolean isLoading;
    FeedAdapter.FeedViewHolder holder;
    /**
     * Asks for the first page directly, so setOnLoadMoreListener must be called before this.
     */
    public void init(){

        this.mOnLoadMoreListener.onLoadMore();
    }
    /**
     * No notify call is made here or in removeFeedItems, so the caller must tell the adapter about
     * the change.
     */
    public void addFeedItem(FeedItem feedItem) {
        feedItems.add(feedItem);
    }

    public void removeFeedItems(int index) {
        feedItems.remove(index);
    }
    public List<FeedItem> getFeedItems() {
        return feedItems;
    }

    /**
     * The RecyclerView must already have a LinearLayoutManager attached, because it is cast once
     * here and reused by every scroll callback.
     */
    public FeedAdapter(Context context, RecyclerView mRecyclerView) {
        this.context = context;
        this.mRecyclerView = mRecyclerView;
        final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) mRecyclerView.getLayoutManager();
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Worked case: 20 items with the last visible row at 15 and a threshold of 5 gives
                // 20 <= 20, so a load starts.
                totalItemCount = linearLayoutManager.getItemCount();
                lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
                Log.d("totalItemCount", "totalItemCount=" + totalItemCount );
                Log.d("lastVisibleItem", "lastVisibleItem=" + lastVisibleItem );

                // More is asked for only within visibleThreshold items of the end, and not again
                // until setLoaded is called.
                if(mOnLoadMoreListener != null && !isLoading && totalItemCount <= lastVisibleItem + visibleThreshold){
                    page++;
                    // Bumps the local count by one page, but the next scroll event reads the real
                    // count from the layout manager again.
                    totalItemCount = totalItemCount  + AppConfig.RESULT_PER_PAGE;
                    Log.d("adapter", "loadddddddddddddddddddddddddddd");
                    mOnLoadMoreListener.onLoadMore();
                    // Set after onLoadMore returns, so a listener that calls setLoaded from inside
                    // onLoadMore still leaves the flag true.
                    isLoading = true;
                }


            }
        });

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Stays null for any view type other than the two constants.
        RecyclerView.ViewHolder result = null;

        if (viewType == VIEW_TYPE_DEFAULT) {

            View view = LayoutInflater.from(context).inflate(R.layout.item_feed, parent, false);
            FeedAdapter.FeedViewHolder cellFeedViewHolder = new FeedAdapter.FeedViewHolder(view);
            // Click listeners are attached once, when the holder is created, not on every bind.
            setupClickableViews(view, cellFeedViewHolder);
            result = cellFeedViewHolder;
        } else if (viewType == VIEW_TYPE_LOADER) {

            View view = LayoutInflater.from(context).inflate(R.layout.item_feed_loader, parent, false);
            result = new FeedAdapter.LoadingFeedViewHolder(view);

        }

        return result;
    }

    /**
     * Does nothing until holder is assigned, and -1 in Utils.totalLikeCount means there is no
     * count to show.
     */
    public void refresh(){

        if(this.holder!= null){
            // Writes the shared static like total into the holder's counter.
            if(Utils.totalLikeCount != -1){
                this.holder.getTsLikesCounter().setCurrentText(""+ Utils.totalLikeCount);
            }
        }

    }
    /**
     * Each listener reads the holder's current position or item when it is clicked, so a recycled
     * holder acts on the item it shows at that moment.
     */
    private void setupClickableViews(final View view, final FeedAdapter.FeedViewHolder cellFeedViewHolder) {
        cellFeedViewHolder.btnMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // onFeedItemClickListener must be set before the first tap on this button or the
                // profile link.
                onFeedItemClickListener.onMoreClick(v, cellFeedViewHolder.getAdapterPosition());
            }
        });
        cellFeedViewHolder.btnLike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A visitor who is not signed in is sent to RegisterActivity instead of liking.
                if (SessionManager.getCurrentUser(context) == null) {
                    Intent intent = new Intent(context, RegisterActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    context.startActivity(intent);
                } else {
                    // The position is read once, and both the item and its ids are captured before
                    // the request, so the callbacks still refer to this item if the list changes
                    // later.
                    final int adapterPosition = cellFeedViewHolder.getAdapterPosition();
                    final int photoId = feedItems.get(adapterPosition).id;
                    final int userId = feedItems.get(adapterPosition).userId;
                    final FeedItem likedItem = feedItems.get(adapterPosition);
                    final String inc;
                    // toggle the like locally, then report it to the server
                    if(feedItems.get(adapterPosition).isLiked == true){
                        feedItems.get(adapterPosition).isLiked = false;
                        feedItems.get(adapterPosition).likesCount--;
                        // "inc" or "dec" tells the server which way the count moved. Worked case:
                        // a liked item with 12 likes becomes unliked with 11 and sends "dec".
                        inc = "dec";
                    }else{
                        inc = "inc";
                        feedItems.get(adapterPosition).likesCount++;
                        feedItems.get(adapterPosition).isLiked = true;
                    }
                    StringRequest strReq = new StringRequest(Request.Method.POST, AppConfig.URL_IMAGE_LIKE, new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            Log.d("PublishActivity", "============================="+response);
                            // The counter and icon are redrawn only when the server replies, and
                            // only while the holder still shows the liked item. The error listener
                            // takes the local toggle back.
                            if (cellFeedViewHolder.getFeedItem() == likedItem) {
                                cellFeedViewHolder.tsLikesCounter.setText("" + likedItem.likesCount);
                                cellFeedViewHolder.btnLike.setImageResource(likedItem.isLiked ? R.drawable.ic_heart_red : R.drawable.ic_heart_outline_grey);
                            }
                        }
                    }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                // Worked case: an item just toggled to liked with 11 likes becomes
                                // unliked again here, and count += -1 gives back 10.
                                likedItem.isLiked = !likedItem.isLiked;
                                likedItem.likesCount += likedItem.isLiked ? 1 : -1;
                            }
                        }) {
                        @Override
                        protected Map<String, String> getParams() throws AuthFailureError {
                            Map<String, String> params = new Hashtable<>();
                            // Sends the signed-in user's id along with the photo's owner id and
                            // photo id, all as strings in the POST form.
                            params.put("current_user_id", SessionManager.getCurrentUser(context).id + "");
                            params.put("photo_user_id", userId + "");
                            params.put("photo_id", photoId + "");
                            params.put("inc", inc + "");
                            return params;
                        }

                    };
                    Utils.getRequestQueue(context)
                            .add(strReq);
                }


            }
        });

        cellFeedViewHolder.ivUserProfileLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the whole item view, not the clicked link, and the user id of the item
                // this holder is showing.
                onFeedItemClickListener.onProfileClick(view, cellFeedViewHolder.getFeedItem().userId);
            }
        });

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // The loader row only starts its spinner; no FeedItem is bound to it.
        if (viewHolder instanceof FeedAdapter.FeedViewHolder) {
            FeedAdapter.FeedViewHolder cellFeedViewHolder = (FeedAdapter.FeedViewHolder) viewHolder;
            FeedItem feedItem = feedItems.get(position);

            // The total item count is passed on so bindView can tell when the list holds just one
            // post.
            cellFeedViewHolder.bindView(feedItem, this.getItemCount());
        } else if (viewHolder instanceof FeedAdapter.LoadingFeedViewHolder) {
            FeedAdapter.LoadingFeedViewHolder loadingFeedViewHolder = (FeedAdapter.LoadingFeedViewHolder) viewHolder;

            loadingFeedViewHolder.progressBar.setIndeterminate(true);
        }

    }

    public void setOnLoadMoreListener(FeedAdapter.OnLoadMoreListener mOnLoadMoreListener) {
        this.mOnLoadMoreListener = mOnLoadMoreListener;
    }

    @Override
    public int getItemViewType(int position) {
        // Only position 0 can be the loader, and only while showLoadingView is true.
        boolean showLoadingCell = showLoadingView && (position == 0);
        return showLoadingCell ? VIEW_TYPE_LOADER : VIEW_TYPE_DEFAULT;
    }

    @Override
    public int getItemCount() {
        return feedItems.size();
    }


    public void updateItems(boolean animated) {

    }
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(View view) {
            super(view);
        }
    }
    /**
     * Uses the adapter's static context for image loading and resources, so an adapter must be
     * built before any holder binds.
     */
    public static class FeedViewHolder extends RecyclerView.ViewHolder {

        int itemCount = 0;
        ImageView ivFeedCenter;
        LinearLayout ivFeedBottomLayout;
        ImageButton btnMore;
        ImageButton btnLike;

        TextView likeName;
        RecyclerView rvPhotosLikes;

        FrameLayout root_view;

        /**
         * Returns this holder's own counter field, which shadows the adapter's static
         * tsLikesCounter.
         */
        public TextSwitcher getTsLikesCounter() {
            return tsLikesCounter;
        }

        TextSwitcher tsLikesCounter;
        ImageView ivUserProfile;
        RelativeLayout ivTop;
        TextView ivUserName;
        LinearLayout ivUserProfileLink;
        View overlay;

        public FeedViewHolder(View view) {
            super(view);

            ivFeedCenter = view.findViewById(R.id.ivFeedCenter);
            ivFeedBottomLayout = view.findViewById(R.id.ivFeedBottom);
            btnMore = view.findViewById(R.id.btnMore);
            btnLike = view.findViewById(R.id.btnLike);
            tsLikesCounter = view.findViewById(R.id.tsLikesCounter);
            ivUserProfile = view.findViewById(R.id.ivUserProfile);
            vImageRoot = view.findViewById(R.id.vImageRoot);

            likeName = view.findViewById(R.id.likeName);
            rvPhotosLikes = view.findViewById(R.id.rvPhotosLikes);
            root_view = view.findViewById(R.id.root_view);
            overlay = view.findViewById(R.id.overlay);
            ivTop = view.findViewById(R.id.ivTop);
            ivUserName = view.findViewById(R.id.ivUserName);
            ivUserProfileLink = view.findViewById(R.id.ivUserProfileLink);
        }

        FrameLayout vImageRoot;

        FeedItem feedItem;

        /**
         * Keeps the item so later clicks and server replies can check which post this holder is
         * showing.
         */
        public void bindView(FeedItem feedItem, int itemCount) {
            this.feedItem = feedItem;

            if (feedItem != null) {

                // Any type other than "gif", null included, is loaded as a still picture through
                // Picasso; "gif" goes through Glide with a GIF path.
                if(!"gif".equals(feedItem.type))
                {
                    Picasso.with(context)
                            .load(Helper.getPicPath(feedItem.picPath))
                            .into(this.ivFeedCenter);
                }else{
                    Glide.with(context) .load(Helper.getGifPath(feedItem.picPath)).asGif().into(this.ivFeedCenter);
                }


                final int dummyAvatarSize = context.getResources().getDimensionPixelSize(R.dimen.publish_photo_user_avatar_size);

                String userPhoto = feedItem.userPhoto;

                // An empty photo string is replaced by the default avatar URL; a null photo is
                // passed on to Picasso unchanged.
                if ("".equals(userPhoto)) {
                    userPhoto = AppConfig.URL_USER_DEFAULT_PHOTO;
                }

                // a single item shown inside ImageActivity hides the user header and bottom bar
                if (itemCount == 1 && context instanceof ImageActivity){
                    ivTop.setVisibility(View.GONE);
                    ivUserName.setVisibility(View.GONE);
                    ivUserProfile.setVisibility(View.GONE);
                    ivFeedBottomLayout.setVisibility(View.GONE);
                } else {
                    ivTop.setVisibility(View.VISIBLE);
                    ivUserName.setVisibility(View.VISIBLE);
                    ivUserProfile.setVisibility(View.VISIBLE);
                    ivUserName.setText(feedItem.userName);
                    Picasso.with(context)
                            .load(userPhoto)
                            .placeholder(R.drawable.img_circle_placeholder)
                            .resize(dummyAvatarSize, dummyAvatarSize)
                            .centerCrop()
                            .transform(new CircleTransformation())
                            .into(this.ivUserProfile);


                    // The overlay is hidden only in this branch; in the single-item case it keeps
                    // whatever visibility it had.
                    overlay.setVisibility(View.GONE);
                }

                this.btnLike.setImageResource(feedItem.isLiked ? R.drawable.ic_heart_red : R.drawable.ic_heart_outline_grey);
                // setCurrentText changes the text without the switcher's animation, unlike the
                // setText used after a server reply.
                tsLikesCounter.setCurrentText("" + feedItem.likesCount);
            }

        }

        public FeedItem getFeedItem() {
            return feedItem;
        }

    }

    /**
     * Shown only at position 0 while the loading flag is on.
     */
    static class LoadingFeedViewHolder extends RecyclerView.ViewHolder {

        public ProgressBar progressBar;

        public LoadingFeedViewHolder(View view) {
            super(view);
            progressBar = view.findViewById(R.id.feedProgressBar);
        }
    }

    /**
     * Sets the adapter's static counter field, which is shared by every adapter and separate from
     * each holder's own counter.
     */
    public void setTsLikesCounter(TextSwitcher tsLikesCounter) {
        this.tsLikesCounter = tsLikesCounter;
    }

    /**
     * Holds one post's data; isLiked and likesCount are changed in place by like taps and the
     * error listener.
     */
    public static class FeedItem {
        public int id;
        public int userId;
        public String picPath;
        public String type;
        public String userName = "";
        public String userPhoto = "";
        public boolean isLiked = false;
        public int likesCount;
        String likeIds;

        /**
         * Reads the current user through the adapter's static context, so a FeedAdapter must be
         * constructed before any FeedItem.
         */
        public FeedItem(int id, int userId, String picPath, String type, String userName, String userPhoto, int likesCount, String likeIds) {
            this.id = id;
            this.userId = userId;
            this.picPath = picPath;
            this.type = type;
            this.userName = userName;
            this.userPhoto = userPhoto;
            this.likesCount = likesCount;
            this.likeIds = likeIds;
            // picPath was already set above; this second assignment changes nothing.
            this.picPath = picPath;


            // likeIds is a comma-delimited list of user ids
            String likeIdsValue = likeIds == null ? "" : likeIds;
            User user = SessionManager.getCurrentUser(context);
            if (user != null) {
                // Only an id with a comma on each side matches. Worked case: likeIds ",3,17,42,"
                // with user id 17 finds ",17," and marks the item liked, while "3,17,42" would not
                // match user 3 or 42.
                String userID_comma = "," + user.id + ",";
                if (likeIdsValue.contains(userID_comma)) {
                    this.isLiked = true;
                }
            }
        }
    }

    /**
     * Clears the flag that onScrolled sets to true, and puts item 0 back in place of the loader.
     */
    public void setLoaded() {
        isLoading = false;
        // Item 0 is redrawn only when the loader was actually showing.
        if (showLoadingView) {
            showLoadingView = false;
            notifyItemChanged(0);
        }
    }

    public void setOnFeedItemClickListener(OnFeedItemClickListener onFeedItemClickListener) {
        this.onFeedItemClickListener = onFeedItemClickListener;
    }

    /**
     * The activity or fragment using the feed implements this to handle taps on the more button
     * and on the profile link.
     */
    public interface OnFeedItemClickListener {
        void onMoreClick(View view, int position);

        void onProfileClick(View view, int userId);

        void onLikeClick(int position);
    }


    public void showLoadingView() {
        // indicate show loading
        showLoadingView = true;
        // Rebinds position 0 so getItemViewType is asked again and the loader row appears.
        notifyItemChanged(0);
    }
    /**
     * Called from init and from the scroll listener; the implementer fetches the next page and
     * then calls setLoaded.
     */
    public interface OnLoadMoreListener {
        public void onLoadMore();
    }

}
