/*
 * Two buttons share one pair of fields. Sign up hands a new User to Helper.registerUser and saves
 * that user once the callback supplies the server id. Log in posts the username and password to
 * the login endpoint and builds the User from the reply. Both paths end in signedIn, which saves
 * the session, clears Utils.isRefreshed and closes the screen. A login reply flagged error shows
 * its message as a toast and leaves the screen open.
 */
package com.lorrolin.socialnetwork.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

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
import com.lorrolin.socialnetwork.utils.Helper;
import com.lorrolin.socialnetwork.utils.MyCallBackInterface;

import java.util.Hashtable;
import java.util.Map;

import org.json.JSONObject;

/**
 * Sign up and log in with a username and password. On success the user becomes the session user,
 * the drawer screens refresh once (Utils.isRefreshed) and this screen closes.
 */
public class RegisterActivity extends AppCompatActivity {

    private EditText etUsername, etPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        etUsername = findViewById(R.id.etUsername);
        etPassword = findViewById(R.id.etPassword);

        findViewById(R.id.btnSignUp).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final User user = new User();
                // The username is trimmed, but the password is taken as typed, spaces kept.
                user.username = etUsername.getText().toString().trim();
                // The display name starts as the username; only the login path reads a separate
                // name from the server.
                user.name = user.username;
                user.password = etPassword.getText().toString();
                Helper.registerUser(user, RegisterActivity.this, new MyCallBackInterface() {
                    @Override
                    public void onDoComplete(int id) {
                        // The id passed to onDoComplete becomes the user's id before the user is
                        // saved.
                        user.id = id;
                        signedIn(user);
                    }
                });
            }
        });
        findViewById(R.id.btnLogIn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                logIn(etUsername.getText().toString().trim(), etPassword.getText().toString());
            }
        });
    }

    /**
     * finish comes last. The session and the flag are set first, so the screens resumed next see
     * the new user and the refresh request.
     */
    private void signedIn(User user) {
        SessionManager.setCurrentUser(user, this);
        // isRefreshed is a process-wide static in the common Utils, not the socialnetwork Utils.
        Utils.isRefreshed = false;
        finish();
    }

    private void logIn(final String username, final String password) {
        StringRequest strReq = new StringRequest(Request.Method.POST, AppConfig.URL_LOGIN,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jObj = new JSONObject(response);
                            // getBoolean throws when error is missing, so such a reply ends in the
                            // catch with no message shown.
                            if (jObj.getBoolean("error")) {
                                Toast.makeText(RegisterActivity.this, jObj.getString("error_msg"), Toast.LENGTH_SHORT).show();
                                return;
                            }
                            JSONObject object = jObj.getJSONObject("user");
                            User user = new User();
                            user.id = object.getInt("id");
                            user.username = object.getString("username");
                            user.name = object.getString("name");
                            user.photoUrl = object.getString("photo_url");
                            user.facebookID = object.getString("fb_id");
                            // gender may be absent: optString then gives "". The other fields are
                            // read with required getters and throw when missing.
                            user.gender = object.optString("gender");
                            signedIn(user);
                        } catch (Exception e) {
                            // A malformed reply is only logged; the user stays on this screen with
                            // no message.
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
                params.put("username", username);
                params.put("password", password);
                return params;
            }
        };
        Utils.getRequestQueue(this).add(strReq);
    }
}
