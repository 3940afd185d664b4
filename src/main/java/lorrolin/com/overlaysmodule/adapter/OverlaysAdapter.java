/*
 * Shows a horizontal strip of overlay icons fetched from the server page by page, and loads the
 * chosen overlay's mask image into a given ImageView. The constructor sets up the RecyclerView,
 * installs a load-more listener that POSTs the page number and pixel-effect flag, then fires the
 * first load; every scroll fires it again. Replies become OverlaysItem entries appended to
 * maskItems, which backs getItemCount and binding. The shared flags inProgres and stop keep to one
 * request at a time and none after a short page.
 */
package lorrolin.com.overlaysmodule.adapter;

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
import com.android.volley.RequestQueue;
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

import lorrolin.com.overlaysmodule.R;
import lorrolin.com.overlaysmodule.activity.OverlaysActivity;
import lorrolin.com.overlaysmodule.utils.AppConfig;

public class OverlaysAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public final static int VIEW_TYPE_DEFAULT = 1;
    public final static int VIEW_TYPE_LOADER = 2;

    public final Context context;
    int itemCount;
    private int lastVisibleItem;
    TextView likeName;
    private OnLoadMoreListener onLoadMoreListener;

    private boolean showAll = false;
    private boolean isSmall = false;
    private boolean showUnderPhoto = false;
    public int feedItemId = -1;
    /**
     * Backing list for getItemCount and binding; getItems hands out this same list, not a copy.
     */
    private List<OverlaysItem> maskItems = new ArrayList<OverlaysAdapter.OverlaysItem>();
    private int totalItemCount = 0;
    /**
     * Last page number requested; it is 0 before any load, so the first request sends page 1.
     */
    private int page = 0;
    /**
     * Set once a reply holds fewer than RESULT_PER_PAGE items and never reset here, so no later
     * request goes out.
     */
    private boolean stop = false;
    /**
     * True from sending a request until its success or error callback runs.
     */
    private boolean inProgres = false;
    /**
     * Sent to the server as is_pixel_effect and, when 1, gives every icon a black background.
     */
    int isPixelEffect = 0;
    private OnItemClickListener onMaskItemClickListener = null;
    RecyclerView rvOverlays;
    OverlaysAdapter adapter;
    ImageView maskImage;
    public OverlaysAdapter(RecyclerView rvOverlays, final Context context, ImageView maskImage, int isPixelEffect) {
        this.context = context;
        this.rvOverlays = rvOverlays;
        this.isPixelEffect = isPixelEffect;
        this.maskImage = maskImage;
        // This must be set before setupMaskItems(), which hands adapter to
        // rvOverlays.setAdapter().
        adapter = this;
        maskItems.clear();
        setupMaskItems();
        // Reads back the horizontal LinearLayoutManager that setupMaskItems just installed; the
        // cast relies on that call coming first.
        final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) rvOverlays.getLayoutManager();
        rvOverlays.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                totalItemCount = linearLayoutManager.getItemCount();
                lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
                Log.d("totalItemCount", "totalItemCount=" + totalItemCount);
                Log.d("lastVisibleItem", "lastVisibleItem=" + lastVisibleItem);
                // every scroll asks for the next page; the listener ignores it while a request runs or after the last page
                if (onLoadMoreListener != null) {
                    totalItemCount = totalItemCount + AppConfig.RESULT_PER_PAGE;
                    Log.d("adapter", "loadddddddddddddddddddddddddddd");
                    onLoadMoreListener.onLoadMore();
                }
            }

        });

        // Requests page 1 at once; setupMaskItems must already have run, since init calls the
        // listener without a null check.
        init();

        // Installs the default click handler only if none is set; setOnMaskItemClickListener can
        // replace it later.
        initListener(this);
    }

    private boolean isRequested = false;
    public void init() {
        onLoadMoreListener.onLoadMore();
    }


    @Override
    public int getItemCount() {
        if (maskItems != null)
            return maskItems.size();
        return 0;
    }

    public void addMaskItem(OverlaysAdapter.OverlaysItem item) {
        maskItems.add(item);
    }

    /**
     * Sets a horizontal layout, attaches this adapter and installs the paging listener, but sends
     * no request itself.
     */
    private void setupMaskItems() {
        final LinearLayoutManager mLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        rvOverlays.setLayoutManager(mLayoutManager);
        rvOverlays.setAdapter(adapter);


        setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                if (stop || inProgres) {
                    return;
                }
                // Incremented before sending, e.g. after two successful loads page is 2, so the
                // next request asks for page 3.
                page++;

                Log.e("haint", "Load More");

                inProgres = true;
                StringRequest maskItemsRequest = new StringRequest(Request.Method.POST, AppConfig.URL_PIXEL_ITEMS_GET, new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        inProgres = false;

                        try {
                            // Any parse failure drops into the empty catch below; items parsed
                            // before it stay in the list, which is still refreshed.
                            JSONObject jsonObject = new JSONObject(response);
                            JSONArray jsonMask = jsonObject.getJSONArray("mask_items");
                            // a short page means there is nothing more to load
                            if (jsonMask.length() < AppConfig.RESULT_PER_PAGE) {
                                // With RESULT_PER_PAGE 10, a reply of 7 items sets this; a reply
                                // of exactly 10 does not, so one more request goes out and may
                                // return an empty array.
                                stop = true;
                            }
                            for (int i = 0; i < jsonMask.length(); i++) {
                                JSONObject item = jsonMask.getJSONObject(i);
                                int maskId = item.getInt("id");
                                String maskIconPath = item.getString("icon");
                                String mask = item.getString("mask");

                                OverlaysItem paintMaskItem = new OverlaysItem(maskId, maskIconPath, mask);
                                // Appends in reply order, so positions follow server order across
                                // pages.
                                adapter.addMaskItem(paintMaskItem);

                            }
                        } catch (Exception e) {
                        }

                        // Runs after a parse failure too, redrawing whatever was appended.
                        adapter.notifyDataSetChanged();
                        Log.d("PublishActivity", "=============================" + response);
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // the next scroll asks for the failed page again
                        inProgres = false;
                        page--;
                        Toast.makeText(context, error.getMessage(), Toast.LENGTH_LONG).show();
                    }
                }) {

                    @Override
                    protected Map<String, String> getParams() throws AuthFailureError {
                        Map<String, String> param = new Hashtable<>();

                        // Both values go as form fields in the POST body, e.g. is_pixel_effect=1
                        // and page=2.
                        param.put("is_pixel_effect", isPixelEffect + "");
                        param.put("page", page + "");
                        return param;
                    }
                };
                // Each page load goes through the app's one request queue.
                RequestQueue queue = Utils.getRequestQueue(context);
                queue.add(maskItemsRequest);
            }
        });

    }
    public List<OverlaysItem> getItems() {
        return maskItems;
    }
    private void initListener(final OverlaysAdapter adapter) {
        if(onMaskItemClickListener == null){
            onMaskItemClickListener = new OnItemClickListener() {

                @Override
                public void onClick(View view, int pos) {
                    // Loads the full mask from maskPath, not the icon, into the editor's
                    // maskImage, then has the activity update its stroke width; context must be an
                    // OverlaysActivity or the cast throws.
                    Picasso.with(context)
                            .load(AppConfig.getPixelEffectsPicPath(maskItems.get(pos).maskPath)).into(maskImage);

                    ((OverlaysActivity)context).setStokeWidth();
                }
            };
        }
    }
    @Override
    public int getItemViewType(int position) {
        Log.d("getItemViewType", "getItemViewType");
        // Every position reports VIEW_TYPE_DEFAULT, so onCreateViewHolder always takes its
        // inflating branch.
        return VIEW_TYPE_DEFAULT;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        RecyclerView.ViewHolder vh = null;
        if (viewType == VIEW_TYPE_DEFAULT) {
            Log.d("onCreateViewHolder", "onCreateViewHolder");
            final LayoutInflater layoutInflater = LayoutInflater.from(context);
            View view = layoutInflater.inflate(R.layout.item_overlays_effects, parent, false);
            vh = new OverlaysItemViewHolder(view);
        }
        // Null for any view type other than VIEW_TYPE_DEFAULT.
        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int pos) {
        Log.d("onBindViewHolder", "onBindViewHolder0");
        if (holder instanceof OverlaysItemViewHolder) {
            Log.d("onBindViewHolder", "onBindViewHolder");
            OverlaysItemViewHolder viewHolder = (OverlaysItemViewHolder) holder;

            viewHolder.bindView(maskItems.get(pos), getItemCount());
            // Each bind sets a new listener, replacing the one from the holder's previous item; it
            // reports the position captured at bind time.
            viewHolder.overlaysIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(onMaskItemClickListener != null){
                        onMaskItemClickListener.onClick(v, pos);
                    }
                }
            });

        }
    }

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener){
        this.onLoadMoreListener = onLoadMoreListener;
    }
    public void setOnMaskItemClickListener(OnItemClickListener onMaskItemClickListener){
        this.onMaskItemClickListener = onMaskItemClickListener;
    }


    /**
     * One server entry: the icon path shown in the strip and the mask path loaded on click, both
     * relative and given a host prefix by AppConfig.
     */
    public static class OverlaysItem {
        public int id;
        public String iconPath;
        public String maskPath;

        public OverlaysItem(int id, String iconPath, String maskPath) {
            this.id = id;
            this.iconPath = iconPath;
            this.maskPath = maskPath;
        }
    }

    /**
     * Non-static so bindView can reach the adapter's context and isPixelEffect.
     */
    public class OverlaysItemViewHolder extends RecyclerView.ViewHolder {
        ImageView overlaysIcon;

        public OverlaysItemViewHolder(View itemView) {
            super(itemView);
            if (itemView != null) {
                overlaysIcon = itemView.findViewById(R.id.overlaysIcon);
            }
        }

        public void bindView(OverlaysItem item, int itemCount) {
            Log.d("attt=", AppConfig.getAttPicPath(item.iconPath));
            Picasso.with(context).load(AppConfig.getAttPicPath(item.iconPath)).into(overlaysIcon);
            // isPixelEffect is fixed per adapter, so all icons in one strip get the same
            // background.
            if(isPixelEffect == 1){
                overlaysIcon.setBackgroundColor(Color.BLACK);
            }
        }


    }
    /**
     * Called from the constructor and on every scroll, so implementations must tolerate repeated
     * calls.
     */
    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    public interface OnItemClickListener {
        void onClick(View view, int pos);
    }
}
