/*
 * Shows sticker or frame images fetched page by page from the sticker endpoint and opens the
 * editor when one is tapped. The constructor stores the type, tag and empty-state label, then adds
 * a scroll listener that calls the load-more listener on every scroll event. setupStickers
 * installs that listener, which sends a Volley POST, and loads the first page at once. Each
 * reply's "stickers" array becomes AttributesItemAdapter.AttributesItem objects with an empty
 * name. The flags inProgres and stop allow one request at a time and end paging after a short
 * page. Unlike AttributesItemAdapter, this class neither sets a layout manager nor attaches itself
 * to the RecyclerView.
 */
package lorrolin.com.framemodule.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.lorrolin.common.Helper;
import com.lorrolin.common.SessionManager;
import com.lorrolin.common.User;
import com.lorrolin.common.Utils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import lorrolin.com.framemodule.R;
import lorrolin.com.framemodule.activity.MultiTouchActivity;
import lorrolin.com.framemodule.utils.AppConfig;

public class FrameAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Static, so it is shared by every FrameAdapter; each construction overwrites it, and all view
     * holders then load images with the most recently passed Activity.
     */
    private static Context context;
    /**
     * CHRISTMAS selects the christmas_sticker layout in onCreateViewHolder; every other type uses
     * the plain sticker layout.
     */
    public static final String STICKER_TYPE_CHRISTMAS = "CHRISTMAS";
    public static final String STICKER_TYPE_NEW = "NEW";
    public static final String STICKER_TYPE_FRAMES = "FRAMES";
    public static final String ACTION_LIKE_BUTTON_CLICKED = "action_like_button_button";
    public static final String ACTION_LIKE_IMAGE_CLICKED = "action_like_image_button";
    public static final int VIEW_TYPE_DEFAULT = 1;
    public static final int VIEW_TYPE_LOADER = 2;
    private String type;
    private OnLoadMoreListener mOnLoadMoreListener;
    private int lastVisibleItem;
    private boolean isLoading;
    private boolean showLoadingView = false;
    private int visibleThreshold = 5;
    private int totalItemCount = 0;
    /**
     * Sent to the server as sticker_tag.
     */
    private String newStickertag = "";
    /**
     * Backing list for the rows, grown by one page per successful reply.
     */
    private List<AttributesItemAdapter.AttributesItem> stickerItems = new ArrayList<>();

    /**
     * Passed to MultiTouchActivity.startFromFrame along with the tapped sticker's path.
     */
    Activity editorMainPhoto = null;

    /**
     * Number of the last page requested; 0 before the first load.
     */
    private int page = 0;
    /**
     * Set once a reply holds fewer than a full page; after that, no more requests are sent.
     */
    private boolean stop = false;

    /**
     * True while a request is in flight; scroll events arriving meanwhile send nothing.
     */
    private boolean inProgres = false;

    private RecyclerView mRecyclerView;
    private TextView empty;

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    public FrameAdapter(Activity editorMainPhoto, final Activity context, RecyclerView recyclerView, String type, String newStickertag, TextView empty) {
        this.editorMainPhoto = editorMainPhoto;
        this.type = type;
        this.context = context;
        this.mRecyclerView = recyclerView;

        this.newStickertag = newStickertag;
        this.empty = empty;
        Log.d("newStickertag=", newStickertag);
        // Fires on every scroll step; the load-more listener's guards keep this to one request at
        // a time.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (mOnLoadMoreListener != null) {
                    totalItemCount = totalItemCount + AppConfig.RESULT_PER_PAGE;
                    Log.d("adapter", "loadddddddddddddddddddddddddddd");
                    mOnLoadMoreListener.onLoadMore();
                }
                isLoading = true;
            }
        });

        // Must run after type, newStickertag and empty are assigned, because it sends the first
        // request at once and the request and reply read those fields.
        setupStickers(context);
        initListener();
    }

    private OnStickerItemClickListener onStickerClickListener = null;

    public interface OnStickerItemClickListener {
        void onStickerClick(View v, int position);
    }

    private void initListener() {
        if (onStickerClickListener == null)
            onStickerClickListener = new OnStickerItemClickListener() {

                @Override
                public void onStickerClick(View v, int position) {
                    // Builds the path with Helper.getStickerPicPath, the same conversion bindView
                    // uses to show the image.
                    MultiTouchActivity.startFromFrame(editorMainPhoto,(Activity) context, Helper.getStickerPicPath(stickerItems.get(position).path));
                }

            };
    }


    /**
     * Installs the paging listener and then calls init, so building the adapter always starts the
     * first page request.
     */
    public void setupStickers(final Activity context) {
        this.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // page is advanced before sending, so requests go out as page=1, 2, 3… A failed
                // request steps page back, so the next scroll asks for that page again.
                if (!stop && !inProgres) {
                    page++;
                    Log.e("haint", "Load More");
                    inProgres = true;
                    StringRequest strReq = new StringRequest(Request.Method.POST, AppConfig.URL_STICKER_GET,
                            new Response.Listener<String>() {

                                @Override
                                public void onResponse(String response) {
                                    // Cleared before parsing, so a reply that cannot be parsed
                                    // still lets the next scroll send a new request, for the
                                    // following page.
                                    inProgres = false;
                                    JSONArray jArray = null;
                                    try {
                                        jArray = new JSONObject(response).getJSONArray("stickers");
                                        // The empty label is hidden only when a page with at least
                                        // one sticker arrives; nothing here shows it again.
                                        if (jArray.length() > 0) {
                                            empty.setVisibility(View.GONE);
                                        }
                                        // A page shorter than RESULT_PER_PAGE is taken as the last
                                        // one; a full page keeps paging on, even if the next reply
                                        // is empty.
                                        if (jArray.length() < AppConfig.RESULT_PER_PAGE) {
                                            stop = true;
                                        }
                                        for (int i = 0; i < jArray.length(); i++) {
                                            JSONObject jsonObject = jArray.getJSONObject(i);
                                            int id = jsonObject.getInt("id");
                                            Log.d("FrameAdapter", "frame item");
                                            // Stickers carry their image under "photo_path",
                                            // unlike attribute items, which use "path", and they
                                            // get an empty name.
                                            String path = jsonObject.getString("photo_path");
                                            AttributesItemAdapter.AttributesItem item = new AttributesItemAdapter.AttributesItem(id, path, "");

                                            addStickerItem(item);
                                        }
                                    } catch (Exception e) {
                                    }
                                    // Runs whether parsing succeeded or not, so items added before
                                    // an exception are still shown.
                                    notifyDataSetChanged();
                                    setLoaded();

                                    Log.d("PublishActivity",
                                            "=============================" + response);
                                }
                            }, new Response.ErrorListener() {

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // the next scroll asks for the failed page again
                            inProgres = false;
                            page--;
                        }
                    }) {

                        @Override
                        protected Map<String, String> getParams()
                                throws AuthFailureError {
                            Map<String, String> params = new Hashtable<String, String>();
                            // String concatenation turns a null type or tag into the text "null"
                            // rather than failing.
                            params.put("type", "" + type);
                            Log.d("FrameAdapter", "sticker_tag=" + newStickertag);
                            params.put("sticker_tag", "" + newStickertag);
                            params.put("page", "" + page);
                            // user_id is sent only when a current user is stored; user_key is
                            // always sent.
                            User user = SessionManager.getCurrentUser(context);
                            if (user != null) {
                                params.put("user_id", "" + user.id);
                            }
                            params.put("user_key", "" + SessionManager.getUserKey(context));
                            return params;
                        }
                    };
                    // adding request to request queue
                    Utils.getRequestQueue(context).add(strReq);
                }
            }
        });
        init();
    }

    public void init() {
        // Throws a NullPointerException unless the load-more listener has been set; setupStickers
        // sets it just before calling this.
        mOnLoadMoreListener.onLoadMore();
    }

    public void addStickerItem(AttributesItemAdapter.AttributesItem item) {
        this.stickerItems.add(item);
    }

    /**
     * Removes by index without notifying the RecyclerView; the caller must notify, and an
     * out-of-range index throws IndexOutOfBoundsException.
     */
    public void removeStickerItems(int pos) {
        this.stickerItems.remove(pos);
    }

    public List<AttributesItemAdapter.AttributesItem> getStickers() {
        return stickerItems;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_DEFAULT) {
            View view;

            // type must not be null here, because equals is called on it.
            if (type.equals(STICKER_TYPE_CHRISTMAS)) {
                view = LayoutInflater.from(context).inflate(R.layout.christmas_sticker, parent, false);
            } else {
                view = LayoutInflater.from(context).inflate(R.layout.sticker, parent, false);
            }

            StickerItemViewHolder stickerViewHolder = new StickerItemViewHolder(view);
            setupClickableViews(view, stickerViewHolder);
            return stickerViewHolder;
        } else if (viewType == VIEW_TYPE_LOADER) {
            // A loader row is created only when showLoadingView has made getItemViewType return
            // VIEW_TYPE_LOADER for position 0.
            return new LoadingFeedViewHolder(LayoutInflater.from(context).inflate(R.layout.item_feed_loader, parent, false));
        }
        return null;
    }

    /**
     * Attached once per created holder; the position is read at click time with
     * getAdapterPosition, so a recycled holder reports its current row.
     */
    private void setupClickableViews(final View view, final StickerItemViewHolder stickerViewHolder) {
        stickerViewHolder.stickerImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Relies on onStickerClickListener being non-null; the constructor sets a default,
                // but passing null to setOnStickerClickListener would make taps throw.
                onStickerClickListener.onStickerClick(view, stickerViewHolder.getAdapterPosition());
            }
        });
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof StickerItemViewHolder) {
            StickerItemViewHolder stickerViewHolder = (StickerItemViewHolder) holder;
            stickerViewHolder.bindView(stickerItems.get(position), getItemCount());
        } else if (holder instanceof LoadingFeedViewHolder) {
            final LoadingFeedViewHolder loadingViewHolder = (LoadingFeedViewHolder) holder;
            loadingViewHolder.progressBar.setIndeterminate(true);
        }
    }

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.mOnLoadMoreListener = onLoadMoreListener;
    }

    @Override
    public int getItemViewType(int position) {
        // The loader takes over position 0 rather than adding a row, because getItemCount counts
        // only stickers; with 5 stickers, positions 1 to 4 still show stickers and the first
        // sticker is hidden.
        if (showLoadingView && position == 0) {
            return VIEW_TYPE_LOADER;
        } else {
            return VIEW_TYPE_DEFAULT;
        }
    }

    @Override
    public int getItemCount() {
        return stickerItems.size();
    }

    static class LoadingFeedViewHolder extends RecyclerView.ViewHolder {
        public ProgressBar progressBar;

        public LoadingFeedViewHolder(View view) {
            super(view);
            progressBar = view.findViewById(R.id.feedProgressBar);
        }
    }

    /**
     * Clears the isLoading flag; the reply handler calls this after each successful reply.
     */
    public void setLoaded() {
        isLoading = false;
    }

    /**
     * Replaces the default handler that initListener installed in the constructor.
     */
    public void setOnStickerClickListener(OnStickerItemClickListener onClickListeners) {
        onStickerClickListener = onClickListeners;
    }

    /**
     * An inner class, so bindView can use the adapter's context for Picasso.
     */
    public class StickerItemViewHolder extends RecyclerView.ViewHolder {
        ImageView stickerImage;

        public StickerItemViewHolder(View itemView) {
            super(itemView);
            if (itemView != null) {
                stickerImage = itemView.findViewById(R.id.stickerImage);
            }
        }

        public void bindView(AttributesItemAdapter.AttributesItem attributeItem, int adapterItemsCount) {
            Log.d("attt=", Helper.getStickerPicPath(attributeItem.path));
            // Picasso loads the image asynchronously into the view, using the URL that
            // Helper.getStickerPicPath builds from the item's path.
            Picasso.with(context).load(Helper.getStickerPicPath(attributeItem.path)).into(stickerImage);
        }
    }

    public void updateItems(boolean animated) {
    }

    /**
     * notifyItemChanged(0) makes the RecyclerView create or rebind position 0, so it picks up
     * VIEW_TYPE_LOADER from getItemViewType.
     */
    public void showLoadingView() {
        showLoadingView = true;
        notifyItemChanged(0);
    }
}
