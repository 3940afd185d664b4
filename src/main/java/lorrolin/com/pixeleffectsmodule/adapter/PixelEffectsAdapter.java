/*
 * Shows a horizontal, paged list of mask items fetched from a server, and loads the chosen mask
 * into the ImageView it is given. The constructor installs a horizontal LinearLayoutManager and
 * attaches the adapter. It also registers a load-more callback that POSTs the page number and the
 * isPixelEffect flag, then appends each response's items and refreshes the list. Every scroll
 * event fires that callback, and the stop and inProgres flags allow one request at a time and end
 * paging after a short page. Tapping an icon loads its mask through Picasso and then casts context
 * to PixelEffectsActivity, so context must be that activity.
 */
package lorrolin.com.pixeleffectsmodule.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.lorrolin.common.Utils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import lorrolin.com.pixeleffectsmodule.R;
import lorrolin.com.pixeleffectsmodule.activity.PixelEffectsActivity;
import lorrolin.com.pixeleffectsmodule.utils.AppConfig;

public class PixelEffectsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * getItemViewType returns only VIEW_TYPE_DEFAULT, and onCreateViewHolder builds a holder only
     * for that type.
     */
    public static final int VIEW_TYPE_DEFAULT = 1;
    public static final int VIEW_TYPE_LOADER = 2;

    public final Context context;

    /**
     * Set in setupMaskItems; both the scroll handler and init() call it.
     */
    private OnLoadMoreListener onLoadMoreListener;
    private boolean showAll = false;
    private boolean isSmall = false;
    private boolean showUnderPhoto = false;
    public int feedItemId = -1;
    private List<PixelItem> maskItems = new ArrayList<>();
    RecyclerView rvPixelEffects;
    int itemCount;
    private int totalItemCount = 0;
    private int lastVisibleItem;
    /**
     * Page number sent with each request; it is raised before a request and lowered again on
     * failure, so the first request sends 1.
     */
    private int page = 0;
    /**
     * Becomes true once a response holds fewer than RESULT_PER_PAGE items and is never reset, so
     * from then on no request is sent.
     */
    private boolean stop = false;
    /**
     * True while a request is outstanding, which blocks a second request until the response or
     * error arrives.
     */
    private boolean inProgres = false;
    /**
     * Sent to the server as is_pixel_effect; when it is 1, each icon also gets a black background.
     */
    int isPixelEffect = 0;
    TextView likeName;
    ImageView maskImage;

    /**
     * Same object as this, kept so the anonymous callbacks can reach the adapter.
     */
    PixelEffectsAdapter adapter;

    /**
     * One server item. iconPath and maskPath are relative and get a host prefix from AppConfig.
     */
    public static class PixelItem {
        public int id;
        public String iconPath;
        public String maskPath;

        public PixelItem(int id, String iconPath, String maskPath) {
            this.id = id;
            this.iconPath = iconPath;
            this.maskPath = maskPath;
        }
    }

    /**
     * Order matters here. setupMaskItems sets the LinearLayoutManager read below and the
     * load-more listener that init() calls at once. Moving init() or the cast earlier leaves those
     * unset.
     */
    public PixelEffectsAdapter(final RecyclerView rvPixelEffects, Context context, ImageView maskImage, int isPixelEffect) {
        this.context = context;
        this.rvPixelEffects = rvPixelEffects;
        this.isPixelEffect = isPixelEffect;
        this.maskImage = maskImage;
        adapter = this;
        maskItems.clear();
        setupMaskItems();

        // The cast needs a LinearLayoutManager, which setupMaskItems has just installed.
        final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) rvPixelEffects.getLayoutManager();
        rvPixelEffects.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                totalItemCount = linearLayoutManager.getItemCount();
                lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
                Log.d("totalItemCount", "totalItemCount=" + totalItemCount);
                Log.d("lastVisibleItem", "lastVisibleItem=" + (lastVisibleItem));
                // Any scroll with a listener set tries a load; the listener's own stop and
                // inProgres checks decide whether a request actually goes out.
                if (onLoadMoreListener != null) {
                    totalItemCount = totalItemCount + AppConfig.RESULT_PER_PAGE;
                    Log.d("adapter", "loadddddddddddddddddddddddddddd");
                    onLoadMoreListener.onLoadMore();
                }
            }
        });

        // Requests the first page at once, so the list fills without waiting for a scroll.
        init();
        // onMaskItemClickListener is still null during construction, so the default handler is
        // always installed here; a later setOnMaskItemClickListener call replaces it.
        initListener(this);
    }

    public void init() {
        onLoadMoreListener.onLoadMore();
    }

    @Override
    public int getItemCount() {
        // The count is just the loaded items; no extra loader row is added.
        if (maskItems != null) {
            return maskItems.size();
        }
        return 0;
    }

    /**
     * Appends without notifying the RecyclerView; the caller must call notifyDataSetChanged, as
     * the response handler does after its loop.
     */
    public void addMaskItem(PixelItem maskItem) {
        maskItems.add(maskItem);
    }

    private void setupMaskItems() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        rvPixelEffects.setLayoutManager(layoutManager);
        rvPixelEffects.setAdapter(adapter);

        setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Skips the request when the last page was already reached or a request is
                // pending.
                if (!stop && !inProgres) {
                    // Raised before the request is queued so getParams sends the new value; the
                    // first call turns 0 into 1.
                    page++;
                    Log.e("haint", "Load More");
                    // Set before queueing, so scroll events during the request do not start
                    // duplicates.
                    inProgres = true;
                    StringRequest strReq = new StringRequest(Request.Method.POST,
                            AppConfig.URL_PIXEL_ITEMS_GET, new Response.Listener<String>() {

                        @Override
                        public void onResponse(String response) {
                            // Cleared first, so a failure while parsing still lets the next scroll
                            // load again.
                            inProgres = false;
                            try {
                                // The response must be a JSON object with a mask_items array whose
                                // entries hold id, icon and mask; a parse error keeps the entries
                                // already added from this page and drops the rest.
                                JSONArray jsonMask = new JSONObject(response).getJSONArray("mask_items");
                                // With RESULT_PER_PAGE 10, a page of 7 items sets stop and ends
                                // paging, while a page of exactly 10 leaves it false and the next
                                // scroll asks for the following page.
                                if (jsonMask.length() < AppConfig.RESULT_PER_PAGE) {
                                    stop = true;
                                }
                                for (int i = 0; i < jsonMask.length(); i++) {

                                    JSONObject obj = jsonMask.getJSONObject(i);
                                    int id = obj.getInt("id");
                                    String icon = obj.getString("icon");
                                    String mask = obj.getString("mask");
                                    PixelItem mask_item = new PixelItem(id, icon, mask);
                                    // Items are appended in server order with no check for
                                    // duplicate ids.
                                    adapter.addMaskItem(mask_item);
                                }
                            } catch (Exception e) {

                            }
                            // Runs even when parsing failed, so the items added before the error
                            // are shown.
                            adapter.notifyDataSetChanged();
                            Log.d("PublishActivity", "=============================" + response);
                        }
                    }, new Response.ErrorListener() {

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // the next scroll asks for the failed page again
                            inProgres = false;
                            // If page 3 fails, page drops back to 2, and the next load raises it
                            // to 3 again.
                            page--;
                            // String.valueOf turns a missing message into the text "null".
                            Toast.makeText(context,
                                    String.valueOf(error.getMessage()), Toast.LENGTH_LONG).show();
                        }
                    }) {

                        /**
                         * POST parameters of the request
                         */
                        @Override
                        protected Map<String, String> getParams() throws AuthFailureError {
                            Map<String, String> params = new Hashtable<String, String>();
                            params.put("is_pixel_effect", "" + isPixelEffect);
                            params.put("page", "" + page);
                            return params;
                        }
                    };
                    // Uses the shared request queue; Volley delivers the response and error
                    // callbacks on the main thread.
                    Utils.getRequestQueue(context).add(strReq);

                }
            }
        });
    }

    public interface OnItemClickListener {
        void onClick(View view, int pos);
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
    }


    /**
     * Returns the adapter's own list, not a copy.
     */
    public List<PixelItem> getItems() {
        return maskItems;
    }

    private OnItemClickListener onMaskItemClickListener;
    private boolean isRequested = false;

    /**
     * Replaces the default handler installed by the constructor; passing null turns off tapping.
     */
    public void setOnMaskItemClickListener(OnItemClickListener onMaskItemClickListener) {
        this.onMaskItemClickListener = onMaskItemClickListener;
    }

    private void initListener(final PixelEffectsAdapter adapter) {
        if (onMaskItemClickListener == null) {
            onMaskItemClickListener = new OnItemClickListener() {
                @Override
                public void onClick(View view, int pos) {
                    // Takes the item at the position captured when the row was bound and loads its
                    // mask path under HOST_PIXEL_EFFECTS.
                    Picasso
                            .with(context)
                            .load(AppConfig.getPixelEffectsPicPath(maskItems.get(pos).maskPath))
                            .into(maskImage);
                    ((PixelEffectsActivity)context).setStokeWidth();
                }
            };
        }
    }

    @Override
    public int getItemViewType(int position) {
        Log.d("getItemViewType", "getItemViewType");
        return VIEW_TYPE_DEFAULT;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_DEFAULT) {

            Log.d("onCreateViewHolder", "onCreateViewHolder");
            View view = LayoutInflater.from(context).inflate(R.layout.item_pixel_effects, parent, false);
            return new PixelItemViewHolder(view);

        }

        // Any other view type gives null.
        return null;
    }


    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int pos) {
        Log.d("onBindViewHolder", "onBindViewHolder0");
        if (holder instanceof PixelItemViewHolder) {
            Log.d("onBindViewHolder", "onBindViewHolder");
            PixelItemViewHolder pixelItemViewholder = (PixelItemViewHolder) holder;
            pixelItemViewholder.bindView(maskItems.get(pos), getItemCount());

            // A new listener is set on each bind; it reads the handler field at click time, so a
            // handler set later still applies.
            pixelItemViewholder.pixelEffectsIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onMaskItemClickListener != null) {
                        onMaskItemClickListener.onClick(v, pos);
                    }
                }
            });

        }
    }

    public class PixelItemViewHolder extends RecyclerView.ViewHolder {
        ImageView pixelEffectsIcon;

        public PixelItemViewHolder(View view) {
            super(view);
            if (view != null) {
                pixelEffectsIcon = view.findViewById(R.id.pixelIcon);
            }
        }

        public void bindView(PixelItem item, int itemCount) {
            Log.d("attt=", AppConfig.getAttPicPath(item.iconPath));
            // Icons use the HOST_ATT_PIC prefix, while masks use HOST_PIXEL_EFFECTS.
            Picasso.with(context)
                    .load(AppConfig.getAttPicPath(item.iconPath))
                    .into(pixelEffectsIcon);
            if (isPixelEffect == 1) {
                pixelEffectsIcon.setBackgroundColor(Color.BLACK);
            }
        }
    }

}
