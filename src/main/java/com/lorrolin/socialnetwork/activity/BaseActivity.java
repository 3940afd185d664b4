/*
 * Base activity whose setContentView override looks up the toolbar right after inflation and
 * installs it as the action bar with a menu icon. Subclasses can override bindViews or
 * setupToolbar to change this step. getUserNotification posts the session user's id and key to the
 * notification endpoint through the shared Volley queue and writes the returned count into the
 * given view.
 */
package com.lorrolin.socialnetwork.activity;

import android.support.annotation.LayoutRes;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.lorrolin.common.SessionManager;
import com.lorrolin.common.User;
import com.lorrolin.common.Utils;
import com.lorrolin.socialnetwork.R;
import com.lorrolin.socialnetwork.utils.AppConfig;

import java.util.Hashtable;
import java.util.Map;

import org.json.JSONObject;

/**
 * Base screen: binds the optional toolbar (id toolbar) of the content view as the action bar.
 */
public class BaseActivity extends AppCompatActivity {

    private Toolbar toolbar;

    @Override
    public void setContentView(@LayoutRes int layoutResID) {
        // The toolbar lookup needs the inflated layout, so binding runs only after the super call.
        super.setContentView(layoutResID);
        bindViews();
    }

    /**
     * Sets the content view without binding the toolbar, for subclasses that add views first.
     */
    public void setContentViewWithoutInject(@LayoutRes int layoutResID) {
        super.setContentView(layoutResID);
    }

    protected void bindViews() {
        toolbar = findViewById(R.id.toolbar);
        setupToolbar();
    }

    protected void setupToolbar() {
        // A layout without the toolbar id leaves toolbar null, and the action bar is left as it
        // is.
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            toolbar.setNavigationIcon(R.drawable.ic_menu);
        }
    }

    public Toolbar getToolbar() {
        return toolbar;
    }

    /**
     * Puts the signed-in user's unread notification count into the view, empty when there are none.
     */
    public void getUserNotification(final TextView view) {
        final User user = SessionManager.getCurrentUser(this);
        // A guest sends no request, and the view keeps its text.
        if (user == null)
            return;

        StringRequest strReq = new StringRequest(Request.Method.POST, AppConfig.URL_USER_NOTIFICATION_INFO,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            int count = new JSONObject(response).getInt("count");
                            // A count of 3 shows "3"; zero or a negative count clears the view.
                            view.setText(count > 0 ? "" + count : "");
                        } catch (Exception e) {
                            // A reply that is not JSON or has no count is only logged, and the
                            // view keeps its text.
                            e.printStackTrace();
                        }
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
                // A missing key is sent as the text "null" by the string concatenation.
                params.put("user_key", "" + SessionManager.getUserKey(BaseActivity.this));
                return params;
            }
        };
        // Volley calls getParams only when it builds the body, so the key is read at send time,
        // not when the request is created.
        Utils.getRequestQueue(this).add(strReq);
    }
}
