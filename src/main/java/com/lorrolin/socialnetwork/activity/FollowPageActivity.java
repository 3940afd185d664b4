/*
 * Lists the follow entries the server returns for a user id passed in the intent.
 * startFollowPageFromLocation packs the start location and the user id as extras and launches the
 * screen. onCreate sends unregistered users through logout and on to registration. Registered
 * users get the list, a toolbar whose back button simulates a back key press, and the adapter,
 * after which showFollow posts the request. The response replaces the adapter's items with one
 * entry per element of the "follow" array.
 */
package com.lorrolin.socialnetwork.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.lorrolin.common.SessionManager;
import com.lorrolin.common.User;
import com.lorrolin.socialnetwork.R;
import com.lorrolin.socialnetwork.adapter.FollowPageAdapter;
import com.lorrolin.socialnetwork.adapter.NotificationAdapter;
import com.lorrolin.socialnetwork.utils.AppConfig;
import com.lorrolin.socialnetwork.utils.Helper;
import com.lorrolin.socialnetwork.utils.Utils;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class FollowPageActivity extends AppCompatActivity {
    public static final String ARG_REVEAL_START_LOCATION = "reveal_start_location";
    public static final String ARG_PROFILE_USER_ID = "arg_profile_user_id";
    private ListView listView;
    private ArrayList<NotificationAdapter.NotificationItem> listViewItems;
    private FollowPageAdapter adapter;

    public static void startFollowPageFromLocation(int[] startingLocation, Activity startingActivity, int userId) {
        Intent intent = new Intent(startingActivity, FollowPageActivity.class);
        intent.putExtra(ARG_REVEAL_START_LOCATION, startingLocation);
        intent.putExtra(ARG_PROFILE_USER_ID, userId);
        startingActivity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Logout runs first for an unregistered user; the check is then repeated to choose between
        // registration and the list screen.
        if (!SessionManager.isRegestered(this)) {
            Helper.logoutUser(this);
        }

        if ( !SessionManager.isRegestered(this)) {
            // In this branch no layout is set and the activity is not finished.
            Intent intent = new Intent(this, RegisterActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
        else {
            setContentView(R.layout.notification_main);
            listView = findViewById(R.id.notListView);

            Toolbar toolbar = findViewById(R.id.not_toolbar);
            toolbar.setNavigationIcon(ContextCompat.getDrawable(this, R.drawable.arrow_back_black_24));
            setSupportActionBar(toolbar);
            final FollowPageActivity outer = this;
            // Add listener
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    Log.d("FollowPageActivity","navigation back");
                    // Sending both the down and up events of BACK goes through the activity's
                    // normal back handling, just like the hardware key.
                    outer.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                    outer.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
                }
            });




            adapter = new FollowPageAdapter(this);
            listView.setAdapter(adapter);

            Intent intent = getIntent();
            // When the extra is missing, -1 is used and still sent as current_user_id.
            int userId = intent.getIntExtra(ARG_PROFILE_USER_ID, -1);
            showFollow(userId);
        }
    }
    private void showFollow(final int userId) {

        StringRequest strReq = new StringRequest(Request.Method.POST, AppConfig.URL_USER_FOLLOW_INFO,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        Log.d("FollowPageActivity", "response: " + response);

                        // Clearing before parsing makes each response replace the list. If parsing
                        // throws partway, the items added so far stay, and notifyDataSetChanged
                        // still runs.
                        adapter.clearFollowItems();
                        try {

                            final JSONObject responseObject = new JSONObject(response);
                            JSONArray jsonArray = responseObject.getJSONArray("follow");

                            Log.d("FollowPageActivity", "follow count="+jsonArray.length());
                            for (int i=0; i < jsonArray.length(); i++)
                            {
                                Log.d("FollowPageActivity", "follow item");
                                JSONObject object = jsonArray.getJSONObject(i);

                                FollowPageAdapter.FollowItem item = new FollowPageAdapter.FollowItem();
                                item.userId = object.getInt("user_id");
                                final String fbId = object.getString("fb_id");
                                // The shown photo path is built by AppConfig.getUserPhoto from the
                                // stored URL and fb_id at "tiny" size.
                                item.userPhotoPath = AppConfig.getUserPhoto(object.getString("user_photo_url"), fbId, "tiny");
                                item.userName = object.getString("user_name");

                                item.userName = Utils.getUserName(item.userName);
                                // When Utils.getUserName returns an empty string, the plain
                                // "username" field is used instead.
                                if ("".equals(item.userName)) {
                                    item.userName = object.getString("username");
                                }

                                item.isFollow = object.getInt("is_follow");




                                adapter.addFollowItem(item);
                                Log.d("FollowPageActivity", "follow item added");
                            }
                        }
                        catch (Exception ex)
                        {
                            ex.printStackTrace();
                        }
                        adapter.notifyDataSetChanged();
                    }
                }, new Response.ErrorListener() {
            // Network errors are ignored, so the list keeps whatever it showed before.
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }) {

            /**
             * Passing the request parameters
             * */
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // A Hashtable rejects null keys and values, and every value put here is a non-null
                // string.
                Map<String, String> params = new Hashtable<String, String>();

                User currentUser =  SessionManager.getCurrentUser(FollowPageActivity.this);
                // When there is no current user, 0 is sent as logined_user_id.
                int loginedUserId = 0;
                if (currentUser != null) {
                    loginedUserId = currentUser.id;
                }

                params.put("logined_user_id", loginedUserId + "");
                params.put("current_user_id", userId + "");
                Log.d("FollowPageActivity", "logined_user_id=" + loginedUserId);
                Log.d("FollowPageActivity", "current_user_id=" + userId);
                params.put("action", "ALL");

                return params;
            }

        };

        // Every call goes through the app's one request queue.
        RequestQueue rq = com.lorrolin.common.Utils.getRequestQueue(this);
        rq.add(strReq);
    }
}
