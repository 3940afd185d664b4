/*
 * Shows a paged list of attributes for the gender chosen in two tabs, loaded from the server with
 * Volley. Selecting a tab stores the gender in SessionManager and rebuilds the list from scratch.
 * The adapter's load-more callback then posts one page request at a time with the gender, page
 * number and user key, and appends the returned id and name pairs. page, stop, inProgres and
 * pageRequest are shared between the tab handler and the request callbacks, which Volley runs on
 * the main thread.
 */
package lorrolin.com.stickermodule.activity;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.lorrolin.common.SessionManager;
import com.lorrolin.common.Utils;

import java.util.Hashtable;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import lorrolin.com.stickermodule.R;
import lorrolin.com.stickermodule.adapter.AttributesAdapter;
import lorrolin.com.stickermodule.utils.AppConfig;

public class AttributesActivity extends AppCompatActivity {
    /**
     * Number of the last page requested. It is 0 before any load and is raised before each send,
     * so the first request asks for page 1.
     */
    private int page = 0;
    /**
     * Set once a reply holds fewer than RESULT_PER_PAGE items, which ends further loads for this
     * tab.
     */
    private boolean stop = false;
    /**
     * True while a page request is outstanding, so load-more calls made in the meantime do
     * nothing.
     */
    private boolean inProgres = false;
    /**
     * The latest page request, kept so that a tab switch can cancel it.
     */
    private StringRequest pageRequest;
    TabLayout tlUserGenderTabs;
    AttributesAdapter attAdapter ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_attributes);

        Toolbar toolbar = findViewById(R.id.attributes_toolbar);
        tlUserGenderTabs = findViewById(R.id.tlUserGenderTabs);
        toolbar.setNavigationIcon(ContextCompat.getDrawable(this, R.drawable.ic_close_black_24dp));
        setSupportActionBar(toolbar);
        final AttributesActivity that = this;
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d("AttributesActivity", "navigation: close");
                // Clearing the flag tells the sticker editor, when it resumes, that nothing was
                // picked.
                Utils.isChanged = false;
                // Sending a back key press and release lets the normal back handling close the
                // screen.
                that.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                that.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            }
        });
        setupTabs();
    }

    private void setupTabs() {
        TabLayout.Tab maleTab = tlUserGenderTabs.newTab().setText(R.string.tab_male);
        TabLayout.Tab femaleTab = tlUserGenderTabs.newTab().setText(R.string.tab_female);
        // Female is added first, so positions 0 and 1 match the female and male branches of the
        // listener.
        tlUserGenderTabs.addTab(femaleTab);
        tlUserGenderTabs.addTab(maleTab);
        // The listener is attached after the tabs, so the selection TabLayout makes when the first
        // tab is added does not trigger it.
        tlUserGenderTabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                int position = tab.getPosition();
                if (position == 0) {
                    SessionManager.setUserGender("female", getApplicationContext());
                } else if (position == 1) {
                    SessionManager.setUserGender("male", getApplicationContext());
                }
                setupAttributes();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        String userGender = SessionManager.getUserGender(getApplicationContext());
        // A stored male gender selects the male tab, and that tab's listener builds the list.
        if ("male".equals(userGender)){
            maleTab.select();
        } else if (femaleTab.isSelected()){
            setupAttributes();
        }else {
            // Reached only when the female tab is not selected; selecting it lets the listener
            // build the list.
            femaleTab.select();
        }
    }

    /**
     * Runs on every tab selection. It builds a new adapter, resets paging and cancels a page still
     * pending for the other tab, so the list for the other gender is not mixed in.
     */
    private void setupAttributes() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this){
            @Override
            protected int getExtraLayoutSpace(RecyclerView.State state) {
                // Lays out 300 extra pixels beyond the visible area, so rows are ready before they
                // scroll in.
                return 300;
            }
        };
        final AttributesActivity activity = this;
        final RecyclerView attRecyclerView = findViewById(R.id.rvAttributesList);
        Log.d("AttributesActivity", "layoutManager=" + layoutManager.toString());
        attRecyclerView.setLayoutManager(layoutManager);
        attAdapter = new AttributesAdapter(this, attRecyclerView);
        attRecyclerView.setAdapter(attAdapter);
        attAdapter.resetAttributesList();
        attAdapter.notifyDataSetChanged();
        page = 0;
        stop = false;
        inProgres = false;
        // Volley delivers no response for a cancelled request, so a page for the previous gender
        // cannot land in the new list. inProgres was reset above, so the new tab can load at once.
        if (pageRequest != null) pageRequest.cancel();

        attAdapter.setOnLoadMoreListener(new AttributesAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                if (!stop && !inProgres) {
                    page++;
                    Log.e("haint", "Load More");

                    inProgres = true;
                    StringRequest getCategories = new StringRequest(Request.Method.POST,
                            AppConfig.URL_ATTRIBUTES_GET, new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            inProgres = false;
                            // A malformed reply or a missing key stops the parsing. Items added
                            // before that point stay, and the refresh and setLoaded below still
                            // run.
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                JSONArray attJsonArray = jsonObject.getJSONArray("attributes");
                                // A short page marks the end. If RESULT_PER_PAGE were 20, a reply
                                // of 12 items would set stop, while 20 items would leave loading
                                // open.
                                if (attJsonArray.length() < AppConfig.RESULT_PER_PAGE){
                                    stop = true;
                                }
                                for (int j = 0; j < attJsonArray.length(); j++) {
                                    JSONObject attJsonObject = attJsonArray.getJSONObject(j);
                                    int id = attJsonObject.getInt("id");
                                    String name = attJsonObject.getString("name");
                                    AttributesAdapter.Attributes attributes = new AttributesAdapter.Attributes(id,name);
                                    attAdapter.addAttributesItem(attributes);
                                }
                            } catch (Exception e) {
                            }
                            attAdapter.notifyDataSetChanged();
                            attAdapter.setLoaded();
                            Log.d("PublishActivity", "=============================" + response);
                        }
                    }, new Response.ErrorListener() {

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // the next scroll asks for the failed page again
                            inProgres = false;
                            page--;
                            // String.valueOf shows the text null when the error has no message,
                            // instead of failing.
                            Toast.makeText(activity, String.valueOf(error.getMessage()), Toast.LENGTH_LONG).show();
                        }
                    }) {

                        @Override
                        protected Map<String, String> getParams() throws AuthFailureError {
                            Map<String, String> params = new Hashtable<String, String>();
                            Log.d("AttributesActivity", "user_key=" + SessionManager.getUserKey(activity));
                            params.put("gender", "male".equals(SessionManager.getUserGender(getApplicationContext())) ? "male" : "female");
                            params.put("page", "" + page);
                            params.put("user_key", "" + SessionManager.getUserKey(activity));
                            return params;
                        }
                    };
                    // Stored so that setupAttributes can cancel it when the tab changes.
                    pageRequest = getCategories;
                    // Each page request goes through the app's one request queue.
                    RequestQueue mRequestQueue = Utils.getRequestQueue(activity);

                    // Add the request to the RequestQueue.
                    mRequestQueue.add(getCategories);
                }
            }
        });
        // Requests the first page at once instead of waiting for a scroll.
        attAdapter.getOnLoadMoreListener().onLoadMore();
    }
}
