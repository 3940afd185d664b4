/*
 * Lists attribute groups as rows, each holding a nested horizontal list whose items are fetched by
 * its own AttributesItemAdapter. Rows arrive only through addAttributesItem, since this adapter
 * fetches nothing itself. A scroll listener added in the constructor advances page and asks the
 * registered OnLoadMoreListener for more. showLoadingView can turn row 0 into a spinner. The
 * context sits in a static field that the static AttViewHolder reads when it builds each nested
 * adapter.
 */
package lorrolin.com.stickermodule.adapter;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import lorrolin.com.stickermodule.R;
import lorrolin.com.stickermodule.utils.AppConfig;

public class AttributesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
    public static final int VIEW_TYPE_LOADER = 2;
    public static final int VIEW_TYPE_DEFAULT = 1;
    public static final String ACTION_LIKE_BUTTON_CLICKED = "action_like_button_button";
    public static final String ACTION_LIKE_IMAGE_CLICKED = "action_like_image_button";
    /**
     * Static so AttViewHolder can reach it, which means every new adapter overwrites it and all
     * instances use the context of the last one built.
     */
    private static Context context;
    private List<Attributes> attributes = new ArrayList<>();
    private RecyclerView mRecyclerView;
    private boolean showLoadingView = false;
    private int lastVisibleItem;
    private int visibleThreshold = 5;
    private OnLoadMoreListener mOnLoadMoreListener;
    private boolean isLoading;
    private int totalItemCount = 0;
    private int page = 0;

    public AttributesAdapter(Context context, RecyclerView recyclerView) {
        AttributesAdapter.context = context;
        this.mRecyclerView = recyclerView;
        final LinearLayoutManager linearLayoutManager;
        // The RecyclerView must already have a LinearLayoutManager or this cast fails; it is read
        // once here and reused by the scroll listener.
        linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                totalItemCount = linearLayoutManager.getItemCount();
                lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();

                Log.d("totalItemCount", "totalItemCount=" + totalItemCount);
                Log.d("lastVisibleItem", "lastVisibleItem=" + lastVisibleItem);
                // Each scroll callback, whatever the positions just read, advances page and calls
                // the listener once one is set, so the listener decides whether anything is
                // loaded.
                if (mOnLoadMoreListener != null) {
                    ++page;
                    totalItemCount += AppConfig.RESULT_PER_PAGE;
                    Log.d("adapter", "loadddddddddddddddddddddddddddd");
                    mOnLoadMoreListener.onLoadMore();
                }
                isLoading = true;
            }
        });
    }

    /**
     * Requests the first batch; setOnLoadMoreListener must be called first, because a null
     * listener throws here.
     */
    public void init() {
        mOnLoadMoreListener.onLoadMore();
    }

    public void updateItems(boolean reset) {
    }

    public void addAttributesItem(Attributes item){
        attributes.add(item);
    }

    /**
     * Takes a list index, and one outside 0..size-1 throws; no notify is sent, so the caller must
     * refresh the view.
     */
    public void removeFeedItems(int position){
        attributes.remove(position);
    }

    public List<Attributes> getFeedItems() {
        return attributes;
    }

    /**
     * Swaps in a new empty list rather than clearing, so a list obtained earlier from getFeedItems
     * keeps its old rows; callers must notify the adapter themselves.
     */
    public void resetAttributesList() {
        attributes = new ArrayList<>();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_DEFAULT) {
            View v = LayoutInflater.from(context).inflate(R.layout.item_attributes, parent, false);
            return new AttViewHolder(v);
        } else if (viewType == VIEW_TYPE_LOADER) {
            return new LoadingFeedViewHolder(LayoutInflater.from(context).inflate(R.layout.item_feed_loader, parent, false));
        }
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int pos) {
        if (holder instanceof AttViewHolder) {
            AttViewHolder attViewHolder = (AttViewHolder) holder;
            // The list index equals the adapter position, since getItemCount counts only
            // attributes.
            attViewHolder.bindView(this.attributes.get(pos), getItemCount());
        } else if (holder instanceof LoadingFeedViewHolder) {
            LoadingFeedViewHolder loadingViewHolder = ((LoadingFeedViewHolder) holder);
            loadingViewHolder.progressBar.setIndeterminate(true);
        }
    }

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.mOnLoadMoreListener = onLoadMoreListener;
    }

    public OnLoadMoreListener getOnLoadMoreListener() {
        return mOnLoadMoreListener;
    }

    @Override
    public int getItemViewType(int position) {
        // the first row shows the loader while loading
        if (showLoadingView && position == 0)
            return VIEW_TYPE_LOADER;
        return VIEW_TYPE_DEFAULT;
    }

    @Override
    public int getItemCount() {
        // No extra row is added for the loader, so once showLoadingView is set the spinner takes
        // the place of the first attribute.
        return attributes.size();
    }

    public void setLoaded() {
        isLoading = false;
    }

    public void showLoadingView() {
        showLoadingView = true;
        // Rebinds only row 0, which getItemViewType now reports as a loader; nothing in this class
        // turns the flag back off.
        notifyItemChanged(0);
    }

    public static class AttViewHolder extends RecyclerView.ViewHolder {
        TextView attributesName;
        RecyclerView rvAttributesItemList;

        int itemCount = 0;

        public AttViewHolder(View v) {
            super(v);
            if (v != null) {
                attributesName = v.findViewById(R.id.attributesName);
                rvAttributesItemList = v.findViewById(R.id.rvAttributesItemList);
            }
        }

        public void bindView(Attributes attribute, int count) {
            String title = attribute.name;
            attributesName.setText(title);
            // the item adapter attaches itself to the nested list and loads its items; the
            // recycled row's earlier item adapter stops listening to its scrolls
            rvAttributesItemList.clearOnScrollListeners();
            // Building the adapter is enough: it makes itself the adapter of rvAttributesItemList
            // with a horizontal layout, adds its scroll listener and requests the first page for
            // attribute.id, so each bind starts a fresh fetch.
            new AttributesItemAdapter(rvAttributesItemList,
                    AttributesAdapter.context, attribute.id);
        }
    }

    static class LoadingFeedViewHolder extends RecyclerView.ViewHolder {
        public ProgressBar progressBar;

        public LoadingFeedViewHolder(View itemView) {
            super(itemView);
            progressBar = itemView.findViewById(R.id.feedProgressBar);
        }
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    public static class Attributes {
        public int id;
        public String name;
        List<AttributesItemAdapter.AttributesItem> attributesItems;
        public Attributes(int id, String name){
            this.id = id;
            this.name = name;
        }
    }
}
