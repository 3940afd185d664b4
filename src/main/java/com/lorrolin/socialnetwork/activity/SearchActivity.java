/*
 * Searches users while the search field is edited. Each change is trimmed and always passed to the
 * adapter's filter, and text that is not empty is also posted to the user-search URL. Users from
 * the reply's "users" array are appended to the same adapter, unless the field has changed since
 * the request was made. Tapping a row opens UserProfileActivity for that row's user id, starting
 * from the row's top-centre point on screen.
 */
package com.lorrolin.socialnetwork.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.lorrolin.common.SessionManager;
import com.lorrolin.common.User;
import com.lorrolin.common.Utils;
import com.lorrolin.socialnetwork.R;
import com.lorrolin.socialnetwork.adapter.SearchListAdapter;
import com.lorrolin.socialnetwork.utils.AppConfig;

import java.util.Hashtable;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Finds users by a part of their name as it is typed; a row opens the user's profile.
 */
public class SearchActivity extends AppCompatActivity {
    /**
     * Shared by the row click, search and each reply: replies add to it, and clicks read users
     * back from it by position.
     */
    private SearchListAdapter adapter;
    /**
     * Kept as a field so a reply can compare the text it was made for with what the field holds
     * now.
     */
    private EditText etSearch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.arrow_back_black_24);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        adapter = new SearchListAdapter(this);
        ListView listView = findViewById(R.id.lvSearch);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Holds the row's top-centre point on screen. For example, a row at x 100 that is
                // 300 pixels wide gives x 250, and y stays at the row's top edge.
                int[] startingLocation = new int[2];
                view.getLocationOnScreen(startingLocation);
                startingLocation[0] += view.getWidth() / 2;
                UserProfileActivity.startUserProfileFromLocation(startingLocation, SearchActivity.this, ((User) adapter.getItem(position)).id);
            }
        });

        etSearch = findViewById(R.id.etSearch);
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The text is trimmed, so " ann " and "ann" search the same way. Typing a trailing
                // space therefore sends the same search again.
                search(s.toString().trim());
            }
        });
    }

    private void search(final String text) {
        // The filter runs before the empty check, so clearing the field still reaches the adapter,
        // but no request is sent for it.
        adapter.filter(text);
        if (text.length() == 0)
            return;

        StringRequest strReq = new StringRequest(Request.Method.POST, AppConfig.URL_USER_SEARCH,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // A reply to text typed over since is dropped.
                        if (!text.equals(etSearch.getText().toString().trim()))
                            return;
                        try {
                            // A missing key or a wrong type throws and ends the loop. Users added
                            // before the failure stay in the list.
                            JSONArray users = new JSONObject(response).getJSONArray("users");
                            for (int i = 0; i < users.length(); i++) {
                                JSONObject object = users.getJSONObject(i);
                                User user = new User();
                                user.id = object.getInt("id");
                                user.username = object.getString("username");
                                user.name = object.getString("name");
                                user.photoUrl = object.getString("photo_url");
                                user.facebookID = object.getString("fb_id");
                                adapter.addSearchItem(user);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Runs after a parse failure as well, so any users added before the
                        // failure are shown.
                        adapter.notifyDataSetChanged();
                    }
                }, new Response.ErrorListener() {
            // Failed requests are ignored, and the list keeps whatever the filter left.
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new Hashtable<String, String>();
                User user = SessionManager.getCurrentUser(SearchActivity.this);
                params.put("search", text);
                // 0 is sent when nobody is signed in.
                params.put("user_id", "" + (user == null ? 0 : user.id));
                // Only the first page of results is ever requested.
                params.put("page", "1");
                return params;
            }
        };
        Utils.getRequestQueue(this).add(strReq);
    }
}
