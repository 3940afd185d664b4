/*
 * Shows a horizontal list of attribute items, each an image and a name, fetched page by page from
 * the server with Volley POST requests. The constructor installs a horizontal LinearLayoutManager
 * and attaches the adapter to the RecyclerView, registers a load-more listener that builds the
 * request, hooks a scroll listener that calls it on every scroll event, and then loads the first
 * page directly. Each reply's "attribute_items" array is turned into AttributesItem objects
 * appended to one list. The flags inProgres and stop keep at most one request in flight and end
 * paging after a short page. Tapping an image adds that item to AppConfig.attributesItems, sets
 * Utils.isChanged and sends a back key press to the hosting Activity.
 */
package lorrolin.com.framemodule.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.lorrolin.common.Helper;
import com.lorrolin.common.SessionManager;
import com.lorrolin.common.Utils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import lorrolin.com.framemodule.R;
import lorrolin.com.framemodule.utils.AppConfig;

public class AttributesItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Must be an Activity, because the default click handler casts it to Activity to dispatch the
     * back key events.
     */
    public final Context context;
    RecyclerView rvAttributes;
    int itemCount;
    public static final int VIEW_TYPE_DEFAULT = 1;
    public static final int VIEW_TYPE_LOADER = 2;

    private OnLoadMoreListener onLoadMoreListener;

    private boolean showAll = false;
    private boolean isSmall = false;
    private boolean showUnderPhoto = false;
    public int feedItemId = -1;
    /**
     * Backing list for the rows; it only grows, by one page per successful reply.
     */
    private List<AttributesItem> attributesItems = new ArrayList<>();
    private int totalItemCount = 0;
    /**
     * Number of the last page requested; 0 means nothing has been requested yet.
     */
    private int page = 0;
    /**
     * Set once a reply holds fewer than a full page; after that, load-more calls send nothing.
     */
    private boolean stop = false;

    /**
     * True while a request is in flight, so scroll events arriving meanwhile send no duplicate
     * request.
     */
    private boolean inProgres = false;
    private OnAttributesItemClickListener onAttributesItemClickListener = null;
    private boolean isRequested = false;
    private int lastVisibleItem;
    /**
     * Holds this adapter, assigned first in the constructor so setupAttributesItems can attach it
     * and the reply handler can add items and notify.
     */
    AttributesItemAdapter adapter = null;
    TextView likeName;

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    public interface OnAttributesItemClickListener {
        void onAttributeClick(View v, int position);
    }

    /**
     * The order of steps matters: setupAttributesItems must run before getLayoutManager is read
     * and before init, because it installs the layout manager and the load-more listener that both
     * of those rely on.
     */
    public AttributesItemAdapter(RecyclerView recyclerView, Context context, final int attrId) {
        this.context = context;
        this.rvAttributes = recyclerView;
        adapter = this;
        attributesItems.clear();
        setupAttributesItems(attrId);
        // The cast holds because setupAttributesItems has just installed a LinearLayoutManager on
        // this RecyclerView.
        final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView
                .getLayoutManager();
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                totalItemCount = linearLayoutManager.getItemCount();
                lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
                Log.d("totalItemCount", "totalItemCount=" + totalItemCount);
                Log.d("lastVisibleItem", "lastVisibleItem=" + lastVisibleItem);
                // The load-more listener decides for itself whether to send anything, so calling
                // it on every scroll event sends at most one request at a time.
                if (onLoadMoreListener != null) {
                    totalItemCount = totalItemCount + AppConfig.RESULT_PER_PAGE;
                    Log.d("adapter", "loadddddddddddddddddddddddddddd");
                    onLoadMoreListener.onLoadMore();
                }
            }
        });
        init();
        initListener(this);
    }

    public void init() {
        // Throws a NullPointerException unless a load-more listener has been set; the constructor
        // calls it only after setupAttributesItems has set one.
        onLoadMoreListener.onLoadMore();
    }

    @Override
    public int getItemCount() {
        // Reports 0 when the list is null rather than failing.
        return  attributesItems != null ?  attributesItems.size(): 0;
    }
    /**
     * Appends without notifying the RecyclerView; the reply handler calls notifyDataSetChanged
     * once, after adding the whole page.
     */
    public void addAttributesItem(AttributesItem item) {
        attributesItems.add(item);
    }

    private void setupAttributesItems(final int attrId) {
        LinearLayoutManager layoutManager = new LinearLayoutManager(context) {
            @Override
            protected int getExtraLayoutSpace(RecyclerView.State state) {
                return 300;
            }
        };

        // Horizontal and not reversed, so rows run left to right and the scroll listener's casts
        // and position lookups match this orientation.
        layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        rvAttributes.setLayoutManager(layoutManager);
        rvAttributes.setAdapter(adapter);

        this.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // page is incremented before the request is built, so the first request sends
                // page=1, the next page=2, and so on. The error listener clears inProgres and steps
                // page back, so after a failed request the next scroll asks for that page again.
                if (!stop && !inProgres) {
                    page++;
                    Log.e("haint", "Load More");
                    // Set before the request is queued, so scroll events that arrive before the
                    // reply or error do nothing.
                    inProgres = true;
                    StringRequest strReq = new StringRequest(Request.Method.POST, AppConfig.URL_ATTRIBUTE_ITEMS_GET,
                            new Response.Listener<String>() {

                                @Override
                                public void onResponse(String response) {
                                    // Cleared before parsing, so even a reply that fails to parse
                                    // lets later scrolls load again; page stays advanced in that
                                    // case, so the next load asks for the following page.
                                    inProgres = false;
                                    JSONArray jArray = null;
                                    try {
                                        jArray = new JSONObject(response).getJSONArray("attribute_items");
                                        // If RESULT_PER_PAGE were 10, a reply of 7 items sets
                                        // stop. A reply of exactly 10 leaves it false, so a later
                                        // request may return 0 items, and that empty reply then
                                        // sets stop.
                                        if (jArray.length() < AppConfig.RESULT_PER_PAGE) {
                                            stop = true;
                                        }
                                        // An item missing id, path or name throws and jumps to the
                                        // catch, so it and the rest of that page are skipped,
                                        // while items added before it stay in the list.
                                        for (int i = 0; i < jArray.length(); i++) {
                                            JSONObject jsonObject = jArray.getJSONObject(i);
                                            int id = jsonObject.getInt("id");
                                            String path = jsonObject.getString("path");
                                            String name = jsonObject.getString("name");
                                            AttributesItem item = new AttributesItem(id, path, name);

                                            adapter.addAttributesItem(item);
                                        }
                                    } catch (Exception e) {
                                    }
                                    // Runs whether parsing succeeded or not, so any items added
                                    // before an exception still appear.
                                    adapter.notifyDataSetChanged();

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
                            // Volley builds these parameters when it sends the request, after page
                            // has been incremented for this load.
                            Map<String, String> params = new Hashtable<String, String>();
                            // Any stored gender other than exactly "male", including null, is sent
                            // as "female".
                            String gender = "male".equals(SessionManager.getUserGender(context.getApplicationContext())) ? "male" : "female";
                            params.put("attribute_id", "" + attrId);
                            params.put("gender", gender);
                            params.put("page", "" + page);
                            params.put("user_key", "" + SessionManager.getUserKey(context));

                            return params;
                        }
                    };
                    // adding request to request queue
                    Utils.getRequestQueue(context).add(strReq);
                }
            }
        });
    }

    /**
     * Returns the adapter's own list, not a copy, so changes made by the caller show up in the
     * adapter.
     */
    public List<AttributesItem> getItems() {
        return attributesItems;
    }

    /**
     * Plain holder for an id, an image path and a display name; FrameAdapter reuses it for
     * stickers and leaves the name empty.
     */
    public static class AttributesItem {
        public int id;
        public String path;
        public String name;

        public AttributesItem(
                int id,
                String path,
                String name
        ) {
            this.id = id;
            this.path = path;
            this.name = name;
        }
    }

    /**
     * Installs the default tap handler only when none is set; because the constructor calls this,
     * a later setOnAttributesItemClickListener call replaces the default.
     */
    private void initListener(final AttributesItemAdapter adapter) {
        if (onAttributesItemClickListener == null)
            onAttributesItemClickListener = new OnAttributesItemClickListener() {

                @Override
                public void onAttributeClick(View v, int position) {
                    // position is the one captured when the row was bound, and it indexes this
                    // adapter's list.
                    AppConfig.attributesItems.add(attributesItems.get(position));
                    Utils.isChanged = true;
                    // simulate a back press to close the picker
                    ((Activity)context).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                    ((Activity)context).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
                }
            };
    }

    /**
     * Always returns VIEW_TYPE_DEFAULT, so onCreateViewHolder only ever takes its first branch.
     */
    @Override
    public int getItemViewType(int position) {
        Log.d("getItemViewType", "getItemViewType");
        return VIEW_TYPE_DEFAULT;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_DEFAULT) {
            Log.d("onCreateViewHolder", "onCreateViewHolder");
            View view = LayoutInflater.from(context).inflate(R.layout.attribute, parent, false);
            AttributesItemViewHolder attributesItemViewHolder = new AttributesItemViewHolder(view);
            return attributesItemViewHolder;
        }
        return null;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int pos) {
        Log.d("onBindViewHolder", "onBindViewHolder0");
        if (viewHolder instanceof AttributesItemViewHolder) {
            Log.d("onBindViewHolder", "onBindViewHolder");
            AttributesItemViewHolder attributesItemViewHolder = (AttributesItemViewHolder) viewHolder;
            // The click listener is reset on every bind, so it always carries the position of the
            // latest bind for that holder.
            attributesItemViewHolder.bindView(attributesItems.get(pos),getItemCount());
            attributesItemViewHolder.attributeImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onAttributesItemClickListener != null) {
                        onAttributesItemClickListener.onAttributeClick(v, pos);
                    }
                }
            });
        }
    }

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
    }

    public void setOnAttributesItemClickListener(OnAttributesItemClickListener onAttributesItemClickListener) {
        this.onAttributesItemClickListener = onAttributesItemClickListener;
    }

    /**
     * An inner class, so bindView can use the adapter's context for Picasso.
     */
    public class AttributesItemViewHolder extends RecyclerView.ViewHolder {
        ImageView attributeImage;
        TextView peopleName;
        private boolean isSmall = false;
        private boolean showUnderPhoto = false;
        private boolean showAll = false;

        public AttributesItemViewHolder(View itemView) {
            super(itemView);
            // The null guard leaves both views null, so bindView would then fail when it sets the
            // image or text.
            if (itemView != null) {
                attributeImage = itemView.findViewById(R.id.attributeImage);
                peopleName = itemView.findViewById(R.id.peopleName);
            }
        }

        public void bindView(AttributesItem attributeItem, int size) {
            Log.d("attt=", Helper.getAttPicPath(attributeItem.path));
            // Picasso loads the image asynchronously into the view, using the URL that
            // Helper.getAttPicPath builds from the item's path.
            Picasso.with(context).load(Helper.getAttPicPath(attributeItem.path)).into(attributeImage);
            // JSONObject.getString returns the text "null" for a JSON null name, and that text is
            // shown as an empty label.
            if ("null".equals(attributeItem.name)) {
                peopleName.setText("");
            } else {
                peopleName.setText(attributeItem.name);
            }
        }
    }
}
