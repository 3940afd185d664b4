/*
 * Checks the session in onCreate and sends guests away before any layout is set; the signed-in
 * user is captured for the request. After a back-arrow toolbar and a list backed by
 * NotificationAdapter are set up, one POST with the user id and key asks for the notifications.
 * Each entry of the reply's notifications array becomes a NotificationItem, and then the list is
 * refreshed. The request runs once for each creation of the screen.
 */
package com.lorrolin.socialnetwork.activity;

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
import com.lorrolin.socialnetwork.adapter.NotificationAdapter;
import com.lorrolin.socialnetwork.utils.AppConfig;
import com.lorrolin.socialnetwork.utils.Helper;
import com.lorrolin.socialnetwork.utils.Utils;

import java.util.Hashtable;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The signed-in user's notifications (follows and likes), newest first. Guests are sent to
 * RegisterActivity.
 */
public class NotificationActivity extends AppCompatActivity {
    private NotificationAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Final so that getParams, which runs when Volley sends the request, reads this same user.
        final User user = SessionManager.getCurrentUser(this);
        if (user == null) {
            Intent intent = new Intent(this, RegisterActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
            // finish followed by return stops the screen before it inflates a layout.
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

        adapter = new NotificationAdapter(this);
        ((ListView) findViewById(R.id.notListView)).setAdapter(adapter);

        // Same endpoint as BaseActivity.getUserNotification, but here the notifications array is
        // read instead of count.
        StringRequest strReq = new StringRequest(Request.Method.POST, AppConfig.URL_USER_NOTIFICATION_INFO,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Cleared first, so each reply replaces the list instead of adding to it.
                        adapter.clearNotificationItems();
                        try {
                            // A missing notifications array throws at once and leaves the list
                            // empty. A bad field later keeps the entries parsed so far.
                            JSONArray jsonArray = new JSONObject(response).getJSONArray("notifications");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject object = jsonArray.getJSONObject(i);
                                NotificationAdapter.NotificationItem item = new NotificationAdapter.NotificationItem();
                                item.userId = object.getInt("user_id");
                                item.userName = Utils.getUserName(object.getString("user_name"));
                                item.userPhotoPath = AppConfig.getUserPhoto(object.getString("user_photo_url"), object.getString("fb_id"), "tiny");
                                item.itemType = object.getString("type");
                                item.notificationText = object.getString("text");
                                // photo_id and pic_name are read with required getters for every
                                // entry, whatever its type, so an entry without them ends the
                                // parsing there.
                                item.iamgeId = object.getInt("photo_id");
                                // Helper here is com.lorrolin.socialnetwork.utils.Helper, not the
                                // common one.
                                item.imagePath = Helper.getPicPath(object.getString("pic_name"));
                                adapter.addNotificationItem(item);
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
                params.put("user_id", "" + user.id);
                // A missing key is sent as the text "null".
                params.put("user_key", "" + SessionManager.getUserKey(NotificationActivity.this));
                return params;
            }
        };
        // Fully qualified because the imported Utils is the socialnetwork one.
        com.lorrolin.common.Utils.getRequestQueue(this).add(strReq);
    }
}
