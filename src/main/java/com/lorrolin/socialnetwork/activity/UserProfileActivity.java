/*
 * Shows one user's profile, whose id arrives as an intent extra. On create, it posts that id and
 * the signed-in user's id (0 if none) to the profile-info URL. The reply fills the name, avatar
 * and counts, sets up the follow button from "is_follow", and creates the photo grid adapter,
 * using the post count as the total. The grid fetches photo pages on demand through a load-more
 * listener, and each reply is appended to the adapter. The followers and following labels open
 * their list screens from the label's top-centre point.
 */
package com.lorrolin.socialnetwork.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.lorrolin.common.CircleTransformation;
import com.lorrolin.common.SessionManager;
import com.lorrolin.common.User;
import com.lorrolin.socialnetwork.R;
import com.lorrolin.socialnetwork.adapter.UserProfileAdapter;
import com.lorrolin.socialnetwork.utils.AppConfig;
import com.lorrolin.socialnetwork.utils.Helper;
import com.lorrolin.socialnetwork.utils.Utils;
import com.squareup.picasso.Picasso;

import java.util.Hashtable;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A user's profile: avatar, name, counts of posts, followers and following (the last two open
 * their lists), the follow button and the user's photos in a grid of three columns.
 */
public class UserProfileActivity extends AppCompatActivity {
    /**
     * Intent extra keys. Both are written by startUserProfileFromLocation, but onCreate reads only
     * the user id.
     */
    public static final String ARG_REVEAL_START_LOCATION = "reveal_start_location";
    public static final String ARG_PROFILE_USER_ID = "arg_profile_user_id";

    /**
     * Carries out follow and unfollow for the button and supplies the picture paths of grid items.
     */
    private final Helper helper = new Helper();
    /**
     * Id of the user whose profile is shown; -1 when the extra is absent.
     */
    private int userId;
    private RecyclerView rvUserProfile;
    /**
     * Created anew for each profile reply in setupPhotos. Until then it is null.
     */
    private UserProfileAdapter adapter;

    /**
     * Opens a profile for userId. startingLocation is an x, y screen point, as built by
     * location().
     */
    public static void startUserProfileFromLocation(int[] startingLocation, Activity startingActivity, int userId) {
        Intent intent = new Intent(startingActivity, UserProfileActivity.class);
        intent.putExtra(ARG_REVEAL_START_LOCATION, startingLocation);
        intent.putExtra(ARG_PROFILE_USER_ID, userId);
        startingActivity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_profile);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.arrow_back_black_24);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Without the extra, userId is -1, and that value is what gets posted to the server.
        userId = getIntent().getIntExtra(ARG_PROFILE_USER_ID, -1);
        rvUserProfile = findViewById(R.id.rvUserProfile);
        // The photos are laid out as a vertical staggered grid of three columns.
        rvUserProfile.setLayoutManager(new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL));

        findViewById(R.id.tvFollowing).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FollowPageActivity.startFollowPageFromLocation(location(v), UserProfileActivity.this, userId);
            }
        });
        findViewById(R.id.tvFollowers).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FollowersPageActivity.startFollowersPageFromLocation(location(v), UserProfileActivity.this, userId);
            }
        });
        // Everything below the toolbar and labels is filled only once the profile reply arrives.
        showProfile();
    }

    /**
     * Returns the view's top-centre point on screen. For example, a label at x 40 that is 120
     * pixels wide gives x 100.
     */
    private static int[] location(View v) {
        int[] startingLocation = new int[2];
        v.getLocationOnScreen(startingLocation);
        startingLocation[0] += v.getWidth() / 2;
        return startingLocation;
    }

    /**
     * The response handler sets each field in turn. If a key is missing, it throws part way, and
     * everything after that point is skipped. The follow button and the photo grid are set up only
     * when every earlier field parsed.
     */
    private void showProfile() {
        StringRequest strReq = new StringRequest(Request.Method.POST, AppConfig.URL_USER_PROFILE_INFO,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject object = new JSONObject(response).getJSONObject("user");
                            String name = Utils.getUserName(object.getString("name"));
                            ((TextView) findViewById(R.id.tvUserName)).setText("".equals(name) ? object.getString("username") : name);
                            int avatarSize = getResources().getDimensionPixelSize(R.dimen.global_menu_avatar_size);
                            Picasso.with(UserProfileActivity.this)
                                    .load(AppConfig.getUserPhoto(object.getString("photo_url"), object.getString("fb_id"), "tiny"))
                                    .placeholder(R.drawable.img_circle_placeholder)
                                    .resize(avatarSize, avatarSize)
                                    .centerCrop()
                                    .transform(new CircleTransformation())
                                    .into((ImageView) findViewById(R.id.ivUserProfilePhoto));
                            // Read once and used both for the label and as the total photo count
                            // given to the grid adapter.
                            int posts = object.getInt("posts");
                            ((TextView) findViewById(R.id.tvPosts)).setText(getString(R.string.text_posts, posts));
                            ((TextView) findViewById(R.id.tvFollowers)).setText(getString(R.string.text_followers, object.getInt("followers")));
                            ((TextView) findViewById(R.id.tvFollowing)).setText(getString(R.string.text_following, object.getInt("following")));
                            setupFollowButton(object.getInt("is_follow"));
                            setupPhotos(posts);
                        } catch (Exception e) {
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
                User user = SessionManager.getCurrentUser(UserProfileActivity.this);
                params.put("user_id", "" + userId);
                // 0 when nobody is signed in. The server uses it to report "is_follow" for the
                // viewer.
                params.put("logined_user_id", "" + (user == null ? 0 : user.id));
                return params;
            }
        };
        com.lorrolin.common.Utils.getRequestQueue(this).add(strReq);
    }

    /**
     * Hides the button on the viewer's own profile. Otherwise the label is "following" for any
     * nonzero isFollow and "follow" for 0.
     */
    private void setupFollowButton(int isFollow) {
        final TextView btnFollow = findViewById(R.id.btnFollow);
        // Read once here and captured by the click listener, so the click uses the session as it
        // was when the profile loaded.
        final User user = SessionManager.getCurrentUser(this);
        if (user != null && user.id == userId) {
            btnFollow.setVisibility(View.GONE);
            return;
        }
        btnFollow.setText(isFollow != 0 ? R.string.button_following : R.string.button_follow);
        helper.correctColors(btnFollow, this);
        btnFollow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A visitor who is not signed in is sent to registration, and CLEAR_TOP removes
                // any activities above an existing RegisterActivity.
                if (user == null) {
                    Intent intent = new Intent(UserProfileActivity.this, RegisterActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                } else if (btnFollow.getText().equals(getString(R.string.button_follow))) {
                    helper.follow(user.id, userId, btnFollow, UserProfileActivity.this);
                } else {
                    helper.unFollow(user.id, userId, btnFollow, UserProfileActivity.this);
                }
            }
        });
    }

    /**
     * The load-more listener is set before the adapter is attached and initialised, so it is in
     * place for every page the adapter asks for.
     */
    private void setupPhotos(int posts) {
        adapter = new UserProfileAdapter(this, rvUserProfile, posts);
        adapter.setOnLoadMoreListener(new UserProfileAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore(final int page) {
                StringRequest strReq = new StringRequest(Request.Method.POST, AppConfig.URL_PROFILE_IMAGES_GET,
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                try {
                                    JSONArray photos = new JSONObject(response).getJSONArray("photos");
                                    for (int i = 0; i < photos.length(); i++) {
                                        JSONObject object = photos.getJSONObject(i);
                                        UserProfileAdapter.PhotoItem item = new UserProfileAdapter.PhotoItem();
                                        item.photoid = object.getInt("id");
                                        item.userId = object.getInt("user_id");
                                        item.photoPath = Helper.getPicPath(object.getString("pic_name"));
                                        adapter.addFeedItem(item);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                // Runs after a parse failure too. setLoaded is called on success
                                // and on error alike, so the adapter is told the request has ended
                                // either way.
                                adapter.notifyDataSetChanged();
                                adapter.setLoaded();
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        adapter.setLoaded();
                    }
                }) {
                    @Override
                    protected Map<String, String> getParams() throws AuthFailureError {
                        Map<String, String> params = new Hashtable<String, String>();
                        params.put("user_id", "" + userId);
                        params.put("page", "" + page);
                        return params;
                    }
                };
                com.lorrolin.common.Utils.getRequestQueue(UserProfileActivity.this).add(strReq);
            }
        });
        rvUserProfile.setAdapter(adapter);
        adapter.init();
    }
}
