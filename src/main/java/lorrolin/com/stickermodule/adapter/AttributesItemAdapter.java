/*
 * Fills one horizontal list with the items of a single attribute, fetched page by page through a
 * Volley POST to AppConfig.URL_ATTRIBUTE_ITEMS_GET. The constructor works in a fixed order: it
 * installs the layout manager, sets itself as the list's adapter and registers the load callback.
 * It then adds a scroll listener that calls that callback, fires the first request and installs
 * the default click handler. The flags stop and inProgres allow one request in flight at a time
 * and none after a short page. Tapping an image appends that item to the shared
 * AppConfig.attributesItems and sends a back key to the hosting Activity.
 */
package lorrolin.com.stickermodule.adapter;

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
import com.android.volley.RequestQueue;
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

import lorrolin.com.stickermodule.R;
import lorrolin.com.stickermodule.utils.AppConfig;

public class AttributesItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public static final int VIEW_TYPE_LOADER = 2;
    public static final int VIEW_TYPE_DEFAULT = 1;
    public final Context context;
    int itemCount;
    TextView likeName;

    private int lastVisibleItem;

    private OnLoadMoreListener onLoadMoreListener;
    private boolean showAll = false;
    private boolean isSmall = false;
    private boolean showUnderPhoto = false;
    public int feedItemId = -1;

    private List<AttributesItem> attributesItems = new ArrayList<>();
    private int totalItemCount = 0;
    private int page = 0;
    /**
     * Set once a response holds fewer items than a full page; from then on onLoadMore sends
     * nothing more for this adapter.
     */
    private boolean stop = false;
    /**
     * True while a request is in flight, so the scroll callbacks that keep arriving do not queue
     * duplicate requests.
     */
    private boolean inProgres = false;
    private OnAttributesItemClickListener onAttributesItemClickListener = null;
    private boolean isRequested = false;

    AttributesItemAdapter adapter;
    RecyclerView rvAttributes;

    public AttributesItemAdapter(RecyclerView rvAttributes, Context context, int attributeId) {
        this.context = context;
        this.rvAttributes   =   rvAttributes;
        // Must be set before setupAttributesItems, which passes this field to setAdapter.
        this.adapter    =   this;
        attributesItems.clear();
        // Runs before the layout manager is read below and before init(), because it installs both
        // the horizontal manager that the cast picks up and the load listener that init() calls.
        setupAttributesItems(attributeId);
        final LinearLayoutManager linearLayoutManager;
        linearLayoutManager = (LinearLayoutManager) rvAttributes.getLayoutManager();
        rvAttributes.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                totalItemCount = linearLayoutManager.getItemCount();
                lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();

                Log.d("totalItemCount", "totalItemCount=" + totalItemCount);
                Log.d("lastVisibleItem", "lastVisibleItem=" + lastVisibleItem);
                // Fires on every scroll callback; the guards inside onLoadMore, not the positions
                // read here, decide whether a request goes out.
                if (onLoadMoreListener != null) {
                    totalItemCount += AppConfig.RESULT_PER_PAGE;
                    Log.d("adapter", "loadddddddddddddddddddddddddddd");
                    onLoadMoreListener.onLoadMore();
                }
            }
        });

        // Loads the first page at once, so each construction, such as each row bind in
        // AttributesAdapter, sends one request.
        init();
        // The click field starts null, so the default handler is always installed here; a later
        // setOnAttributesItemClickListener replaces it.
        initListener(this);
    }

    public void init() {
        onLoadMoreListener.onLoadMore();
    }

    @Override
    public int getItemCount() {
        return attributesItems != null ? attributesItems.size() : 0;
    }

    public static class AttributesItem {
        public int id;
        public String path;
        public String name;

        public AttributesItem(int id, String path, String name) {
            this.id = id;
            this.path = path;
            this.name = name;
        }
    }

    public interface OnAttributesItemClickListener {
        public void onAttributeClick(View view, final int pos);
    }

    public void addAttributesItem(AttributesItem item) {
        attributesItems.add(item);
    }

    public List<AttributesItem> getItems() {
        return attributesItems;
    }

    private void setupAttributesItems(final int attributeId) {
        final LinearLayoutManager layoutManager = new LinearLayoutManager(context) {
            @Override
            protected int getExtraLayoutSpace(RecyclerView.State state) {
                return 300;
            }
        };

        // This horizontal, non-reversed manager is the one attached, and the constructor's scroll
        // listener reads positions from it.
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        rvAttributes.setLayoutManager(mLayoutManager);

        rvAttributes.setAdapter(adapter);
        setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                if (!stop && !inProgres) {

                    // page starts at 0, so the first call asks for page 1 and the next for page 2;
                    // it is raised before the request and lowered again on error.
                    page++;
                    Log.e("haint", "Load More");
                    inProgres = true;
                    StringRequest strReq = new StringRequest(Request.Method.POST,
                            AppConfig.URL_ATTRIBUTE_ITEMS_GET, new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            // Cleared before parsing, so even a response that fails to parse lets
                            // the next scroll try again.
                            inProgres = false;

                            try {
                                JSONArray jArray;
                                JSONObject jsonObject = new JSONObject(response);
                                jArray = jsonObject.getJSONArray("attribute_items");
                                // a short page means there is nothing more to load
                                if (jArray.length() < AppConfig.RESULT_PER_PAGE) {
                                    stop = true;
                                }
                                for (int i = 0; i < jArray.length(); i++) {
                                    jsonObject = (JSONObject) jArray.get(i);
                                    int id = jsonObject.getInt("id");
                                    String path = jsonObject.getString("path");
                                    String name = jsonObject.getString("name");

                                    AttributesItem item = new AttributesItem(id, path, name);
                                    // Items are appended in response order after those already
                                    // held, and the list is redrawn once after the loop.
                                    adapter.addAttributesItem(item);
                                }
                            } catch (Exception e) {
                            }

                            // Runs whether or not parsing threw, so items added before a malformed
                            // entry still show.
                            adapter.notifyDataSetChanged();
                            Log.d("PublishActivity", "=============================" + response);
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
                        protected Map<String, String> getParams() throws AuthFailureError {
                            Map<String, String> params = new Hashtable<>();
                            // Any stored gender other than exactly male, null included, is sent as
                            // female.
                            String gender = ("male".equals(SessionManager.getUserGender(context.getApplicationContext())) ? "male" : "female");
                            params.put("attribute_id", "" + attributeId);
                            params.put("gender", gender);
                            // Volley reads this when it builds the request body; because inProgres
                            // blocks further increments until a reply arrives, page still holds
                            // this request's number.
                            params.put("page", page + "");
                            // String concatenation turns a null key into the text null rather than
                            // throwing.
                            params.put("user_key", "" + SessionManager.getUserKey(context));

                            return params;
                        }

                    };

                    RequestQueue queue = Utils.getRequestQueue(context);
                    queue.add(strReq);
                }
            }
        });
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }


    private void initListener(AttributesItemAdapter adapter) {

        if (onAttributesItemClickListener == null) {

            onAttributesItemClickListener = new OnAttributesItemClickListener() {
                @Override
                public void onAttributeClick(View view, final int pos) {
                    // pos is the position captured when the row was bound, and the item object
                    // itself is added to the shared list.
                    AppConfig.attributesItems.add(AttributesItemAdapter.this.attributesItems.get(pos));
                    // Raised so that code reading Utils.isChanged sees a new selection.
                    Utils.isChanged = true;

                    // simulate a back press to close the picker
                    ((Activity) context).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                    ((Activity) context).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
                }
            };
        }
    }

    @Override
    public int getItemViewType(int position) {
        Log.d("getItemViewType", "getItemViewType");
        // Only one row kind exists here, so onCreateViewHolder always takes its inflate branch.
        return VIEW_TYPE_DEFAULT;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

        if (viewType == VIEW_TYPE_DEFAULT) {
            Log.d("onCreateViewHolder", "onCreateViewHolder");
            View v = LayoutInflater.from(context)
                    .inflate(R.layout.attribute, viewGroup, false);
            return new AttributesItemViewHolder(v);
        }

        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int pos) {
        Log.d("onBindViewHolder", "onBindViewHolder0");
        if (holder instanceof AttributesItemViewHolder) {
            Log.d("onBindViewHolder", "onBindViewHolder");
            AttributesItemViewHolder attributesItemViewHolder = (AttributesItemViewHolder) holder;
            // The list index equals the adapter position because no loader row is added.
            attributesItemViewHolder.bindView(attributesItems.get(pos), getItemCount());

            // A new listener is set on every bind, so a recycled holder reports the position of
            // its current item; the null check at click time lets a replaced listener take effect.
            attributesItemViewHolder.attributeImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(onAttributesItemClickListener != null)
                        onAttributesItemClickListener.onAttributeClick(v, pos);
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

    // View Holder for Image Item
    public class AttributesItemViewHolder extends RecyclerView.ViewHolder {
        ImageView attributeImage;
        TextView peopleName;

        private boolean isSmall = false;
        private boolean showUnderPhoto = false;
        private boolean showAll = false;

        public AttributesItemViewHolder(View v) {
            super(v);
            if (v != null) {
                attributeImage = v.findViewById(R.id.attributeImage);
                peopleName = v.findViewById(R.id.peopleName);
            }
        }

        public void bindView(AttributesItem attributeItem, int count) {

            String path = attributeItem.path;
            Log.d("attt=",  Helper.getAttPicPath(path));
            // The stored path is passed through Helper.getAttPicPath, and Picasso then loads the
            // image into the ImageView asynchronously.
            Picasso.with(context).load(Helper.getAttPicPath(attributeItem.path))
                    .into(attributeImage);

            String name = attributeItem.name;
            // org.json's getString yields the text null for a JSON null, and that case is shown as
            // a blank name.
            if("null".equals(name)){
                name    =   ""; }

            peopleName.setText(name);
        }
    }
}
