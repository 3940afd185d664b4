/*
 * Feeds a RecyclerView with stickers that it pulls from AppConfig.URL_STICKER_GET by POST, one
 * page at a time, and draws with Picasso. The constructor attaches a scroll listener to the list.
 * Then setupStickers installs the page loader and sends the first request at once. Each later
 * scroll event asks for the next page, and the stop and inProgres flags allow at most one request
 * in flight and none after a short page. Replies are parsed into AttributesItem rows, added to the
 * end of stickerItems, and the whole list is then refreshed. Tapping a sticker of any type other
 * than FRAMES adds it to the shared AppConfig.attributesItems list, sets Utils.isChanged and sends
 * a back key press to the hosting activity.
 */
package lorrolin.com.stickermodule.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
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

import lorrolin.com.stickermodule.R;
import lorrolin.com.stickermodule.adapter.AttributesItemAdapter.AttributesItem;
import lorrolin.com.stickermodule.utils.AppConfig;

/**
 * Paged list of stickers fetched from the server by POST, one page per request. Rows are
 * VIEW_TYPE_DEFAULT unless showLoadingView() makes row 0 the loader, and the item count equals the
 * number of loaded stickers.
 */
public class StickerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public static final int VIEW_TYPE_DEFAULT = 1;
    public static final int VIEW_TYPE_LOADER = 2;
    /**
     * Static, so it holds the activity of the most recently built adapter. Click handling casts it
     * to Activity, and view inflation and Picasso loading also use it.
     */
    private static Context context;
    public static final String ACTION_LIKE_BUTTON_CLICKED = "action_like_button_button";
    public static final String ACTION_LIKE_IMAGE_CLICKED = "action_like_image_button";
    public static final String STICKER_TYPE_FRAMES = "FRAMES";
    public static final String STICKER_TYPE_CHRISTMAS = "CHRISTMAS";
    public static final String STICKER_TYPE_NEW = "NEW";
    /**
     * Backing list read directly by getItemCount and onBindViewHolder; each loaded page is added
     * to the end in the order the reply lists it.
     */
    private List<AttributesItem> stickerItems = new ArrayList<>();
    private OnStickerItemClickListener onStickerClickListener;
    private OnLoadMoreListener mOnLoadMoreListener;
    private boolean showLoadingView = false;
    private boolean isLoading;
    private int visibleThreshold = 5;
    private int lastVisibleItem, totalItemCount = 0;
    private RecyclerView mRecyclerView;
    /**
     * Sent as the type POST parameter together with newStickertag as sticker_tag; type also
     * chooses the row layout and whether a tap adds the sticker.
     */
    private String type;
    private String newStickertag = "";
    /**
     * Last page requested. It is 0 before any load, so the first request sends page=1. It is
     * raised before sending and lowered again on a network error.
     */
    private int page = 0;
    /**
     * Set once a reply holds fewer than AppConfig.RESULT_PER_PAGE stickers; from then on
     * onLoadMore does nothing.
     */
    private boolean stop = false;
    /**
     * True while a page request is out; it blocks overlapping requests when scroll events arrive
     * faster than replies.
     */
    private boolean inProgres = false;
    /**
     * Placeholder view, hidden as soon as a page brings at least one sticker; the adapter never
     * makes it visible again.
     */
    private TextView empty;

    public StickerAdapter(Activity activity, RecyclerView recyclerView, String type, String tag, TextView mEmpty) {
        this.type = type;
        context = activity;
        mRecyclerView = recyclerView;
        newStickertag = tag;
        empty = mEmpty;
        Log.d("newStickertag=", tag);
        // Every scroll event, in either direction and however small, calls onLoadMore. The stop
        // and inProgres checks inside onLoadMore keep this from sending a request per event.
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

        // Order matters here. setupStickers installs mOnLoadMoreListener and immediately requests
        // page 1, and initListener then supplies the default tap handler only if none was set.
        setupStickers(activity);
        initListener();
    }

    /**
     * Swaps in a new empty list without notifying the RecyclerView or resetting page and stop, so
     * the next load continues after the last page fetched. A list reference taken earlier from
     * getStickers keeps the old items.
     */
    public void resetAttributesList() {
        stickerItems = new ArrayList<>();
    }

    private void initListener() {
        if (onStickerClickListener == null) {
            // Default tap handler. The two back-key events make the activity react as if the user
            // pressed back, so picking a sticker both records it in AppConfig.attributesItems and
            // leaves the screen the way a back press does.
            onStickerClickListener = new OnStickerItemClickListener() {
                @Override
                public void onStickerClick(View v, int position) {
                    if(!type.equals(STICKER_TYPE_FRAMES)) {
                        AppConfig.attributesItems.add(stickerItems.get(position));
                        Utils.isChanged = true;
                        ((Activity) context).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                        ((Activity) context).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
                    }
                }
            };
        }
    }

    /**
     * Installs the paging callback and then calls init, so constructing the adapter always starts
     * a network request for the first page.
     */
    public void setupStickers(final Activity activity) {
        setOnLoadMoreListener(new OnLoadMoreListener() {
                                  @Override
                                  public void onLoadMore() {
                                      if (!stop && !inProgres) {
                                          // Incremented before the request is built, so getParams,
                                          // which Volley calls later when it sends the request,
                                          // reads the new page number.
                                          page += 1;
                                          Log.e("haint", "Load More");
                                          inProgres = true;

                                          StringRequest postRequest = new StringRequest(Request.Method.POST, AppConfig.URL_STICKER_GET,
                                                  new Response.Listener<String>() {
                                                      @Override
                                                      public void onResponse(String response) {
                                                          // Cleared here on a reply, and in the error
                                                          // listener on a failure.
                                                          inProgres = false;
                                                          // Example: if AppConfig.RESULT_PER_PAGE were 10, a
                                                          // reply of 10 stickers keeps paging open, while a
                                                          // reply of 4 adds those 4 and sets stop. A missing
                                                          // stickers key or a malformed entry leaves the items
                                                          // added before it in place, and the list is still
                                                          // refreshed below.
                                                          try {
                                                              JSONObject jObj = new JSONObject(response);
                                                              JSONArray stickers = jObj.getJSONArray("stickers");
                                                              if (stickers.length() > 0)
                                                                  empty.setVisibility(View.GONE);
                                                              if (stickers.length() < AppConfig.RESULT_PER_PAGE) {
                                                                  stop = true;
                                                              }
                                                              for (int i = 0; i < stickers.length(); i++) {
                                                                  JSONObject object = stickers.getJSONObject(i);

                                                                  int id = object.getInt("id");
                                                                  Log.d("StickerAdapter", "sticker item");
                                                                  String path = object.getString("photo_path");
                                                                  AttributesItem attributesItem = new AttributesItem(id, path, "");
                                                                  addStickerItem(attributesItem);
                                                              }


                                                          } catch (Exception e) {
                                                          }
                                                          // Runs whether or not parsing succeeded, and rebinds
                                                          // every row rather than only the newly added range.
                                                          notifyDataSetChanged();
                                                          setLoaded();
                                                          Log.d("PublishActivity", "=============================" + response);
                                                      }
                                                  },
                                                  new Response.ErrorListener() {
                                                      @Override
                                                      public void onErrorResponse(VolleyError error) {
                                                          // the next scroll asks for the failed page again
                                                          inProgres = false;
                                                          page--;
                                                      }
                                                  }
                                          ) {
                                              @Override
                                              protected Map<String, String> getParams() throws AuthFailureError {
                                                  // Each value is built with "" + so that a null field
                                                  // becomes the text "null", since Hashtable rejects
                                                  // null values.
                                                  Map<String, String> params = new Hashtable<String, String>();
                                                  params.put("type", "" + type);
                                                  Log.d("StickerAdapter", "sticker_tag=" + newStickertag);
                                                  params.put("sticker_tag", "" + newStickertag);
                                                  params.put("page", "" + page);
                                                  User user = SessionManager.getCurrentUser(activity);
                                                  // user_id is sent only when a session user exists,
                                                  // while user_key is sent on every request.
                                                  if (user != null) {
                                                      params.put("user_id", "" + user.id);
                                                  }
                                                  params.put("user_key", "" + SessionManager.getUserKey(activity));
                                                  return params;
                                              }
                                          };
                                          // Every page load goes through the app's one request queue.
                                          RequestQueue queue = Utils.getRequestQueue(activity);
                                          queue.add(postRequest);
                                      }
                                  }
                              }
        );
        init();
    }

    public void updateItems(boolean animated) {
    }

    /**
     * Precondition: mOnLoadMoreListener must already be set, as setupStickers does just before
     * calling this.
     */
    public void init() {
        mOnLoadMoreListener.onLoadMore();
    }

    public void addStickerItem(AttributesItem sticker) {
        stickerItems.add(sticker);


    }

    /**
     * Does not notify the RecyclerView, so the caller has to follow up with a notify call for the
     * removed position.
     */
    public void removeStickerItems(int position) {
        stickerItems.remove(position);
    }

    public List<AttributesItem> getStickers() {
        return stickerItems;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // CHRISTMAS stickers use their own row layout; every other type shares R.layout.sticker.
        if (viewType == VIEW_TYPE_DEFAULT) {
            View view;
            if (type.equals(STICKER_TYPE_CHRISTMAS))
                view = LayoutInflater.from(context).inflate(R.layout.christmas_sticker, parent, false);
            else
                view = LayoutInflater.from(context).inflate(R.layout.sticker, parent, false);

            StickerItemViewHolder holder = new StickerItemViewHolder(view);

            setupClickableViews(view, holder);

            return holder;
        } else if (viewType == VIEW_TYPE_LOADER) {
            return new LoadingFeedViewHolder(LayoutInflater.from(context).inflate(R.layout.item_feed_loader, parent, false));
        }
        // Reached only for a view type other than the two that getItemViewType returns.
        return null;
    }

    private void setupClickableViews(final View view, final StickerItemViewHolder stickerViewHolder) {
        stickerViewHolder.stickerImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read when the tap happens rather than captured at bind time,
                // because holders are reused for different rows.
                onStickerClickListener.onStickerClick(v, stickerViewHolder.getAdapterPosition());
            }
        });
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof StickerItemViewHolder) {
            StickerItemViewHolder stickerIemViewHolder = (StickerItemViewHolder) holder;
            // Rows map one to one onto stickerItems by position.
            stickerIemViewHolder.bindView(stickerItems.get(position), getItemCount());
        } else if (holder instanceof LoadingFeedViewHolder) {
            ((LoadingFeedViewHolder) holder).progressBar.setIndeterminate(true);
        }
    }

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.mOnLoadMoreListener = onLoadMoreListener;
    }

    @Override
    public int getItemViewType(int position) {
        // Only row 0 can be the loader, and only after showLoadingView. The item count is not
        // raised for it, so that row takes the place of the first sticker.
        return
                (position == 0 && showLoadingView) ? VIEW_TYPE_LOADER
                        : VIEW_TYPE_DEFAULT;
    }

    @Override
    public int getItemCount() {
        return stickerItems.size();
    }

    public void setLoaded() {
        isLoading = false;
    }

    public void setOnStickerClickListener(OnStickerItemClickListener onStickerClickListener) {
        this.onStickerClickListener = onStickerClickListener;
    }

    public interface OnStickerItemClickListener {
        void onStickerClick(View v, int position);
    }

    public void showLoadingView() {
        // notifyItemChanged(0) makes the RecyclerView ask getItemViewType again for row 0 and
        // rebuild that row as the loader.
        showLoadingView = true;
        notifyItemChanged(0);
    }

    static class LoadingFeedViewHolder extends RecyclerView.ViewHolder {
        public ProgressBar progressBar;

        public LoadingFeedViewHolder(View view) {
            super(view);
            progressBar = view.findViewById(R.id.feedProgressBar);
        }
    }

    public class StickerItemViewHolder extends RecyclerView.ViewHolder {

        ImageView stickerImage;

        public StickerItemViewHolder(View view) {
            super(view);
            if (view != null) {
                stickerImage = view.findViewById(R.id.stickerImage);
            }
        }

        public void bindView(AttributesItem attributesItem, int itemCount) {
            Log.d("attt=", Helper.getStickerPicPath(attributesItem.path));
            // The image URL comes from Helper.getStickerPicPath applied to the stored path.
            // Picasso loads it asynchronously into the holder's image, replacing whatever a
            // recycled holder last showed.
            Picasso.with(context).load(Helper.getStickerPicPath(attributesItem.path)).into(stickerImage);
        }
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }
}
