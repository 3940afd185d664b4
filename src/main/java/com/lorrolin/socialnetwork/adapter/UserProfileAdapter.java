/*
 * Shows a user's photos as square cells in a RecyclerView that must use a
 * StaggeredGridLayoutManager, and asks for more pages as the list scrolls. A scroll listener set
 * up in the constructor calls OnLoadMoreListener.onLoadMore with the current page, then sets
 * isLoading until the caller calls setLoaded. The page and totalItemCount fields are shared with
 * init and resetItemCount. The caller adds results with addFeedItem and must notify the adapter
 * itself. Each bind loads the photo with Picasso at cellSize, scales it in once it loads, and
 * opens ImageActivity with the photo's id on a tap.
 */
package com.lorrolin.socialnetwork.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.lorrolin.common.Utils;
import com.lorrolin.socialnetwork.R;
import com.lorrolin.socialnetwork.activity.ImageActivity;
import com.lorrolin.socialnetwork.utils.AppConfig;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class UserProfileAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final Context context;
    private RecyclerView rvUserProfile;
    /**
     * True from a scroll-triggered page request until setLoaded is called; while true, no further
     * page is asked for.
     */
    private boolean isLoading;
    /**
     * Side in pixels of each square cell and of the Picasso resize. It is read when holders are
     * created and bound, so a change reaches only later holders and binds.
     */
    private int cellSize;

    private static final int PHOTO_ANIMATION_DELAY = 600;
    private static final Interpolator INTERPOLATOR = new DecelerateInterpolator();

    private List<PhotoItem> photos  = new ArrayList<PhotoItem>();
    private boolean lockedAnimations = false;
    /**
     * Highest position bound so far; once that item's photo animates, animations lock.
     */
    private int lastAnimatedItem = -1;

    private OnLoadMoreListener mOnLoadMoreListener;
    private int totalItemCount = 0;
    /**
     * Next page number to request; starts at 1 and rises by one after each request.
     */
    private int page = 1;

    public UserProfileAdapter(final Context context
            , final RecyclerView rvUserProfile
            , final int maxPostCount) {
        this.context = context;
        this.rvUserProfile = rvUserProfile;
        this.cellSize = Utils.getScreenWidth(context) / 3;

        final StaggeredGridLayoutManager layoutManager = (StaggeredGridLayoutManager) rvUserProfile.getLayoutManager();
        rvUserProfile.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                Log.d("totalItemCount", "totalItemCount=" + totalItemCount);

                Log.d("lastVisibleItem", "lastVisibleItem=" + totalItemCount);

                // A scroll callback below maxPostCount asks for the next page and adds
                // RESULT_PER_PAGE, then no more is asked for until setLoaded is called. With
                // maxPostCount 25 and 10 per page, requests go out at counts 0, 10 and 20.
                if(!isLoading && totalItemCount < maxPostCount) {
                    if (mOnLoadMoreListener != null) {
                        Log.d("adapter", "loadddddddddddddddddddddddddddd");

                        mOnLoadMoreListener.onLoadMore(page);

                        page ++;
                        totalItemCount += AppConfig.RESULT_PER_PAGE;
                        isLoading = true;
                    }
                }

            }

        });
    }

    public void clear() {
        // Size is read before clearing so the removal range covers every old item; an empty list
        // gives a range of zero.
        int size = this.photos.size();
        this.photos.clear();
        notifyItemRangeRemoved(0, size);
    }

    /**
     * Three cells per row: on a 1080 px wide screen cellSize becomes 360. The RecyclerView's
     * layout params must be MarginLayoutParams or the cast throws.
     */
    public void setCellSizeToThree(){
        this.cellSize = Utils.getScreenWidth(context) / 3;
        ViewGroup.MarginLayoutParams marginLayoutParam = (ViewGroup.MarginLayoutParams) rvUserProfile.getLayoutParams();
        marginLayoutParam.setMargins(1,1,1,1);
        rvUserProfile.setLayoutParams(marginLayoutParam);
    }
    public void setCellSize(){
        // One wide cell per row: screen width minus 13 px, so a 1080 px screen gives 1067, with 7
        // px margins around the list.
        this.cellSize = Utils.getScreenWidth(context) - (6 * 2) - 1;
        ViewGroup.MarginLayoutParams marginLayoutParam = (ViewGroup.MarginLayoutParams) rvUserProfile.getLayoutParams();
        marginLayoutParam.setMargins(7,7,7,7);
        rvUserProfile.setLayoutParams(marginLayoutParam);
    }

    /**
     * Restarts paging from page 1 so the scroll listener asks again from the start; isLoading is
     * left unchanged.
     */
    public void resetItemCount(){
        this.totalItemCount = 0;
        this.page = 1;
    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_photo, parent, false);

        // The cast holds only under a StaggeredGridLayoutManager; setFullSpan(false) keeps each
        // cell in a single column.
        StaggeredGridLayoutManager.LayoutParams params = (StaggeredGridLayoutManager.LayoutParams) view.getLayoutParams();

        params.height = cellSize;
        params.width = cellSize;
        params.setFullSpan(false);

        view.setLayoutParams(params);

        return new PhotoViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindPhoto((PhotoViewHolder)holder, position);
    }

    private void bindPhoto(final PhotoViewHolder holder, int position) {

        Picasso.with(context)
                .load(photos.get(position).photoPath)
                .resize(this.cellSize, this.cellSize)
                .centerCrop().into(holder.ivPhoto, new Callback() {
            @Override
            public void onSuccess() {
                // The animation starts only after Picasso has set the bitmap, so a cell scales in
                // once its image is there.
                animatePhoto(holder);
            }

            @Override
            public void onError() {

            }
        });

        holder.ivPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The photo id is read from the list at click time, using the position this holder
                // was bound with.
                context.startActivity(new Intent(context, ImageActivity.class).putExtra(NotificationAdapter.ARG_PHOTO_ID, photos.get(position).photoid));
            }
        });

        if (lastAnimatedItem < position) lastAnimatedItem = position;
    }

    private void animatePhoto(PhotoViewHolder viewHolder) {
        if (!lockedAnimations) {
            // Animating the highest bound item locks animations until setLockedAnimations(false),
            // so rebinds while scrolling back do not scale in again.
            if (lastAnimatedItem == viewHolder.getPosition()) {
                setLockedAnimations(true);
            }

            // Staggered start: position 5 waits 600 + 150 = 750 ms before its 200 ms scale-in.
            long animationDelay = PHOTO_ANIMATION_DELAY + viewHolder.getPosition() * 30;

            viewHolder.flRoot.setScaleY(0);
            viewHolder.flRoot.setScaleX(0);

            viewHolder.flRoot.animate()
                    .scaleY(1)
                    .scaleX(1)
                    .setDuration(200)
                    .setInterpolator(INTERPOLATOR)
                    .setStartDelay(animationDelay)
                    .start();
        }
    }

    /**
     * Requests the first page directly, so the listener must be set first. It neither sets
     * isLoading nor adds to totalItemCount.
     */
    public void init() {
        mOnLoadMoreListener.onLoadMore(page);
        page ++;
    }


    public void addFeedItem(PhotoItem item){
        this.photos.add(item);
    }

    public void removeFeedItems(int position){
        this.photos.remove(position);
    }

    /**
     * Returns the live list, so changes made through it reach the adapter without any notify call.
     */
    public  List<PhotoItem> getFeedItems(){
        return  photos;
    }
    /**
     * Must be called once a requested page has been handled, or the scroll listener asks for no
     * more pages.
     */
    public void setLoaded() {
        isLoading = false;
    }
    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.mOnLoadMoreListener = onLoadMoreListener;
    }

    public OnLoadMoreListener getOnLoadMoreListener() {
        return this.mOnLoadMoreListener;
    }

    @Override
    public int getItemCount() {
        return this.photos.size();
    }

    public void setLockedAnimations(boolean lockedAnimations) {
        this.lockedAnimations = lockedAnimations;
    }

    public interface OnLoadMoreListener {
        void onLoadMore(int page);
    }

    static class PhotoViewHolder extends RecyclerView.ViewHolder {
        FrameLayout flRoot;
        ImageView ivPhoto;

        public PhotoViewHolder(View itemView) {
            super(itemView);
            flRoot = itemView.findViewById(R.id.flRoot);
            ivPhoto = itemView.findViewById(R.id.ivPhoto);
        }
    }

    public static class PhotoItem {

        public int photoid;
        public int userId;
        public String photoPath;

    }
}
