/*
 * Checks the session before inflating anything, then sets up a back-arrow toolbar and a list
 * backed by FollowersPageAdapter. showFollowers posts the viewed user's id, the viewer's id and
 * the action ALL. On a reply it clears the adapter, turns each entry of the follow array into a
 * FollowItem and refreshes the list. The static starter puts the reveal location and the user id
 * into the intent; onCreate reads the id.
 */
package com.lorrolin.socialnetwork.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ListView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.lorrolin.common.SessionManager;
import com.lorrolin.common.User;
import com.lorrolin.socialnetwork.R;
import com.lorrolin.socialnetwork.adapter.FollowersPageAdapter;
import com.lorrolin.socialnetwork.utils.AppConfig;
import com.lorrolin.socialnetwork.utils.Utils;

import java.util.Hashtable;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Lists the followers of the user id passed in the intent, in the notification layout. Guests are
 * sent to RegisterActivity.
 */
public class FollowersPageActivity extends AppCompatActivity {
    public static final String ARG_REVEAL_START_LOCATION = "reveal_start_location";
    public static final String ARG_PROFILE_USER_ID = "arg_profile_user_id";
    private FollowersPageAdapter adapter;

    /**
     * startingLocation travels as an int array extra. The id under ARG_PROFILE_USER_ID decides
     * whose followers are loaded.
     */
    public static void startFollowersPageFromLocation(int[] startingLocation, Activity startingActivity, int userId) {
        Intent intent = new Intent(startingActivity, FollowersPageActivity.class);
        intent.putExtra(ARG_REVEAL_START_LOCATION, startingLocation);
        intent.putExtra(ARG_PROFILE_USER_ID, userId);
        startingActivity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The redirect comes before setContentView, so a guest never sees the list. CLEAR_TOP
        // reuses a RegisterActivity already in the task and closes the screens above it.
        if (!SessionManager.isRegestered(this)) {
            Intent intent = new Intent(this, RegisterActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
            // Without this return, the rest of onCreate would run on a finishing activity.
            return;
        }
        setContentView(R.layout.notification_main);
        Toolbar toolbar = findViewById(R.id.not_toolbar);
        toolbar.setNavigationIcon(ContextCompat.getDrawable(this, R.drawable.arrow_back_black_24));
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        adapter = new FollowersPageAdapter(this);
        ((ListView) findViewById(R.id.notListView)).setAdapter(adapter);
        // A missing extra gives -1, which is sent to the server as it is.
        showFollowers(getIntent().getIntExtra(ARG_PROFILE_USER_ID, -1));
    }

    private void showFollowers(final int userId) {
        StringRequest strReq = new StringRequest(Request.Method.POST, AppConfig.URL_USER_FOLLOWERS_INFO,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The adapter is cleared before parsing, so a bad reply empties the list
                        // instead of keeping stale rows.
                        adapter.clearFollowItems();
                        try {
                            JSONArray jsonArray = new JSONObject(response).getJSONArray("follow");
                            // Items added before a parse error stay, because the catch only logs
                            // and the list is still refreshed below.
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject object = jsonArray.getJSONObject(i);
                                FollowersPageAdapter.FollowItem item = new FollowersPageAdapter.FollowItem();
                                item.userId = object.getInt("user_id");
                                item.userPhotoPath = AppConfig.getUserPhoto(object.getString("user_photo_url"), object.getString("fb_id"), "tiny");
                                item.userName = Utils.getUserName(object.getString("user_name"));
                                // When Utils.getUserName returns an empty string, the login
                                // username takes its place.
                                if ("".equals(item.userName)) {
                                    item.userName = object.getString("username");
                                }
                                // is_follow is kept as the int the server sends.
                                item.isFollow = object.getInt("is_follow");
                                adapter.addFollowItem(item);
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        adapter.notifyDataSetChanged();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new Hashtable<String, String>();
                User currentUser = SessionManager.getCurrentUser(FollowersPageActivity.this);
                // Read from the session when the body is built; 0 is sent if the user has been
                // cleared by then.
                params.put("logined_user_id", "" + (currentUser == null ? 0 : currentUser.id));
                params.put("current_user_id", userId + "");
                params.put("action", "ALL");
                return params;
            }
        };
        // Uses the common Utils queue. The imported Utils is the socialnetwork one, used above
        // only for names.
        com.lorrolin.common.Utils.getRequestQueue(this).add(strReq);
    }
}
