/*
 * Drives a photo feed in a RecyclerView. setupFeed installs a layout manager and a new
 * FeedAdapter, then fetches one server page each time the adapter asks to load more, turning each
 * JSON photo into a FeedItem. The paging fields page, stop and inProgres are shared between the
 * load-more listener and its Volley callbacks. The click callbacks act on a feed position: the
 * more-menu dialog routes to report, share, copy-link and delete. Report and delete post to the
 * server and remove the item by position on success. setupFeed registers these handlers and
 * replaces the adapter given to the constructor.
 */
package com.lorrolin.socialnetwork.utils;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextSwitcher;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.lorrolin.common.SessionManager;
import com.lorrolin.common.User;
import com.lorrolin.socialnetwork.R;
import com.lorrolin.socialnetwork.activity.UserProfileActivity;
import com.lorrolin.socialnetwork.adapter.FeedAdapter;
import com.lorrolin.socialnetwork.adapter.FeedItemAnimator;
import com.lorrolin.socialnetwork.view.FeedContextMenu;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements both listener interfaces so that one object receives row clicks from the adapter and
 * item choices from the context menu.
 */
public class FeedHelper implements FeedAdapter.OnFeedItemClickListener, FeedContextMenu.OnFeedContextMenuItemClickListener {

    private static int RESULT_SHARE_IMAGE = 5;
    /**
     * Set by getLocalBitmapUri to a fixed file name inside the app's private files directory.
     */
    private String imageSharePath = "";

    File cachePath;

    RecyclerView rvFeed;
    FeedAdapter feedAdapter;

    /**
     * Set to true once scrollToFeedId finds the requested item.
     */
    boolean isScrollTo = false;
    /**
     * Number of the last requested page. It starts at 0 and onLoadMore increments it before
     * sending, so the first request asks for page 1.
     */
    private int page = 0;
    /**
     * stop is set once a page shorter than a full page arrives. inProgres blocks a second request
     * while one is in flight.
     */
    private boolean stop = false, inProgres = false;
    LinearLayout imgTopLayout = null;

    Activity activity;

    public FeedHelper(Activity activity, FeedAdapter feedAdapter, RecyclerView rvFeed) {
        this.activity = activity;
        this.feedAdapter = feedAdapter;
        this.rvFeed = rvFeed;
    }

    public FeedAdapter getFeedAdapter() {
        return feedAdapter;
    }

    /**
     * Searches linearly for the first item with the given id and scrolls the layout manager to
     * that index. An id of -1 skips the search. It returns 0 in every case, so a caller cannot
     * tell whether the item was found.
     */
    public int scrollToFeedId(int feedId) {
        if (feedId != -1) {
            List<FeedAdapter.FeedItem> feedItems = feedAdapter.getFeedItems();
            for (int i = 0; i < feedItems.size(); i++) {
                if (feedItems.get(i).id == feedId) {
                    isScrollTo = true;
                    rvFeed.getLayoutManager().scrollToPosition(i);
                    return 0;
                }
            }
        }
        return 0;
    }

    public void setupFeed(final int photoId, final int unfollowId, final LinearLayout noResult, final TextSwitcher switcher, final LinearLayout noPhotoYet, final ProgressBar progressBar){
        imgTopLayout = noResult;

        // Asks LinearLayoutManager to lay out 300 extra pixels beyond the visible area, so rows
        // just off screen are already built when the user scrolls.
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity) {
            @Override
            protected int getExtraLayoutSpace(RecyclerView.State state) {
                return 300;
            }
        };
        Log.d("FeedHelper", "layoutManager=" + layoutManager);
        Log.d("FeedHelper", "rvFeed=" + rvFeed);
        rvFeed.setLayoutManager(layoutManager);

        // The adapter created here replaces the one passed to the constructor, and getFeedAdapter
        // returns this one afterwards.
        feedAdapter = new FeedAdapter(activity, rvFeed);

        feedAdapter.setOnFeedItemClickListener(this);
        rvFeed.setAdapter(feedAdapter);

        feedAdapter.setOnLoadMoreListener(new FeedAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {

                Log.d("FeedHelper", "onLoadMore");
                // A load is ignored after the last page has arrived or while a request is still
                // pending.
                if (!stop && !inProgres) {
                    // Incrementing before the request means the request carries the new page
                    // number. The error listener undoes this.
                    page = page + 1;
                    Log.e("haint", "Load More");

                    inProgres = true;
                    StringRequest strReq = new StringRequest(Request.Method.POST,
                            AppConfig.URL_IMAGE_GET, new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            // Cleared first so that the next scroll can request again even if
                            // parsing below throws.
                            inProgres = false;
                            if (progressBar != null) {
                                progressBar.setVisibility(View.GONE);
                            }

                            try {
                                feedAdapter.getFeedItems();
                                JSONObject jsonObject = new JSONObject(response);
                                JSONArray feedArray = jsonObject.getJSONArray("photos");

                                // The empty-feed placeholder is hidden as soon as any photo
                                // arrives.
                                if (feedArray.length() > 0 && noPhotoYet != null) {
                                    noPhotoYet.setVisibility(View.GONE);
                                }

                                // a short page means there is nothing more to load
                                if (feedArray.length() < AppConfig.RESULT_PER_PAGE) {
                                    stop = true;
                                }

                                // Photos are appended in server order. A missing field throws and
                                // ends the loop, but items already added from this page stay in
                                // the list.
                                for (int i = 0; i < (feedArray.length()); i++) {
                                    JSONObject feedObj = (JSONObject) feedArray.get(i);
                                    String type = feedObj.getString("type");
                                    int id = feedObj.getInt("id");
                                    int userId = feedObj.getInt("user_id");
                                    // Profile pictures are resolved at the "tiny" size.
                                    String userProfilePic = AppConfig.getUserPhoto(feedObj.getString("user_photo"), "", "tiny");

                                    String userName = Utils.getUserName(feedObj.getString("user_name"));

                                    int likeCount = feedObj.getInt("like_count");
                                    String image = feedObj.getString("pic_name");

                                    String likeIds = feedObj.getString("like_ids");

                                    FeedAdapter.FeedItem item = new FeedAdapter.FeedItem(id, userId, image, type, userName, userProfilePic, likeCount, likeIds);
                                    feedAdapter.addFeedItem(item);
                                }

                            } catch (Exception e) {
                                // A parse failure on the first page shows the empty-feed
                                // placeholder. On later pages the placeholder is left as it is.
                                if (page == 1 && noPhotoYet != null) {
                                    noPhotoYet.setVisibility(View.VISIBLE);
                                }
                            }
                            // Runs after both successful and failed parsing, so the adapter is
                            // always released for the next load-more.
                            feedAdapter.notifyDataSetChanged();
                            feedAdapter.setLoaded();
                            Log.d("PublishActivity", "=============================" + response);
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // Rolling back, for example from 3 to 2, makes the next onLoadMore
                            // increment to 3 again. stop is not changed.
                            page = page - 1;
                            inProgres = false;
                            // the page is asked for again at the next scroll
                            feedAdapter.setLoaded();
                        }
                    }) {

                        @Override
                        protected Map<String, String> getParams() throws AuthFailureError {
                            // user_id is 0 when nobody is registered, photo_id is the setupFeed
                            // argument and page is the number just incremented.
                            Map<String, String> params = new Hashtable<String, String>();
                            String user_key = SessionManager.getUserKey(activity);
                            int userId = 0;
                            if (SessionManager.isRegestered(activity)) {
                                User user = SessionManager.getCurrentUser(activity);
                                userId = user.id;
                            }

                            params.put("user_id", "" + userId);
                            params.put("user_key", "" + user_key);
                            params.put("photo_id", "" + photoId);
                            params.put("page", "" + page);
                            return params;
                        }

                    };

                    com.lorrolin.common.Utils.getRequestQueue(activity).add(strReq);
                }
            }
        });

        // Called after the load-more listener is attached, so any load the adapter triggers at
        // start reaches that listener.
        feedAdapter.init();

        rvFeed.setItemAnimator(new FeedItemAnimator());
    }

    @Override
    public void onMoreClick(View v, final int position) {

        // Reads the owner of the row when the menu opens, for the delete-visibility check below.
        final int userId = feedAdapter.getFeedItems().get(position).userId;

        final AlertDialog.Builder alert = new AlertDialog.Builder(activity);
        View mView = activity.getLayoutInflater().inflate(R.layout.view_context_menu, null);
        // The dialog is created from the builder first and the inflated menu view is set on the
        // dialog itself.
        final AlertDialog alertDialogObject = alert.create();
        alertDialogObject.setView(mView);

        Button btnReport = mView.findViewById(R.id.btnReport);
        btnReport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each menu button hides the menu and then passes the same position to its
                // handler.
                alertDialogObject.hide();
                onReportClick(position);
            }
        });

        Button btnSharePhoto = mView.findViewById(R.id.btnSharePhoto);
        btnSharePhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialogObject.hide();
                onSharePhotoClick(position);
            }
        });

        Button btnCopyUrl = mView.findViewById(R.id.btnCopyShareUrl);
        btnCopyUrl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialogObject.hide();
                onCopyShareUrlClick(position);
            }
        });

        final Button btnDelete = mView.findViewById(R.id.btnDeletePhoto);
        btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialogObject.hide();
                onDeleteClick(position);
            }
        });

        User user = SessionManager.getCurrentUser(activity);
        // Delete is shown to the photo's owner. When there is no current user it stays hidden.
        if (user != null && user.id == userId) {
            btnDelete.setVisibility(View.VISIBLE);
        } else {
            btnDelete.setVisibility(View.GONE);
            // user 27 may delete any photo
            if (user != null && user.id == 27) {
                btnDelete.setVisibility(View.VISIBLE);
            }
        }


        alertDialogObject.show();
    }

    @Override
    public void onProfileClick(View v, int userId) {
        // Builds the start point as the view's horizontal centre and its top edge on screen. For
        // example, a view at x=100 with width 40 gives x=120.
        int[] startingLocation = new int[2];
        v.getLocationOnScreen(startingLocation);
        startingLocation[0] += v.getWidth() / 2;
        UserProfileActivity.startUserProfileFromLocation(startingLocation, activity, userId);
        // Passing 0 and 0 suppresses the default activity transition, so the profile screen can
        // animate from the given location instead.
        activity.overridePendingTransition(0, 0);
    }

    @Override
    public void onLikeClick(final int position) {
        Log.d("position=", "" + position);
    }

    @Override
    public void onReportClick(final int feedItem) {
        // The photo id is captured when the dialog opens, before a reason is chosen.
        final int photoId = feedAdapter.getFeedItems().get(feedItem).id;

        final CharSequence[] items = {activity.getString(R.string.text_spam_1), activity.getString(R.string.text_spam_2)};

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(activity.getString(R.string.text_report_title));

        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dlg, int which) {

                // Index 0 maps to "spam". Any other index, which here means the second item, maps
                // to "inappropriate".
                final String reason = (which == 0) ? "spam" : "inappropriate";

                StringRequest strReq = new StringRequest(Request.Method.POST,
                        AppConfig.URL_IMAGE_REPORT, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Any successful HTTP response removes the row by its position without
                        // reading the body. An error response leaves the feed unchanged.
                        feedAdapter.getFeedItems().remove(feedItem);
                        feedAdapter.notifyDataSetChanged();
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                }) {

                    @Override
                    protected Map<String, String> getParams() throws AuthFailureError {
                        Map<String, String> params = new Hashtable<String, String>();
                        // user_id falls back to 0 when there is no current user. This request
                        // sends no user_key.
                        int userId = 0;

                        User user = SessionManager.getCurrentUser(activity);
                        if (user != null) {
                            userId = user.id;
                        }

                        Log.d("PublishActivity", "report user_id=" + userId);

                        params.put("user_id", "" + userId);
                        params.put("photo_id", "" + photoId);
                        params.put("reason", "" + reason);
                        return params;
                    }

                };

                com.lorrolin.common.Utils.getRequestQueue(activity).add(strReq);


            }
        });

        AlertDialog alert = builder.create();

        ListView listView = alert.getListView();
        // Gives the report list a 1-pixel divider in the dialog divider colour.
        listView.setDivider(new ColorDrawable(ContextCompat.getColor(activity, R.color.dialog_divider)));
        listView.setDividerHeight(1);

        alert.show();
    }

    @Override
    public void onSharePhotoClick(int feedItem) {
        shareClick(feedItem);
    }

    public void shareClick(int feedItem) {
        String photoPath = getPhotoPath(feedItem);
        // A non-gif is shared only when its path is non-null. A gif path goes straight to
        // Utils.shareGif.
        if (!"gif".equals(feedAdapter.getFeedItems().get(feedItem).type)) {
            if (photoPath != null) {
                shareItem(photoPath);
            }
        } else {
            Utils.shareGif(activity, photoPath);
        }
    }

    public String getPhotoPath(int feedItem) {
        // A gif item resolves to the original-gif URL. Every other type resolves to the Android
        // jpg URL.
        if (!"gif".equals(feedAdapter.getFeedItems().get(feedItem).type)) {
            return Helper.getPicPath(feedAdapter.getFeedItems().get(feedItem).picPath);
        }
        return Helper.getGifPath(feedAdapter.getFeedItems().get(feedItem).picPath);
    }

    public void shareItem(String url) {
        // Picasso downloads the image. On success the bitmap is saved locally and shared by
        // content URI. A failed load does nothing.
        Picasso.with(activity).load(url).into(new Target() {

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {
            }

            @Override
            public void onBitmapLoaded(final Bitmap bitmap, Picasso.LoadedFrom arg1) {
                Utils.shareUri(getLocalBitmapUri(bitmap), activity);
            }

            @Override
            public void onBitmapFailed(Drawable arg0) {
            }


        });
    }

    public void deleteFile(Intent intent, int requestCode) {
        if (requestCode != RESULT_SHARE_IMAGE) {
            return;
        }


    }

    public Uri getLocalBitmapUri(Bitmap bmp) {
        Uri bmpUri = null;
        try {
            // A fixed name is used, so each share overwrites the previous file.
            this.imageSharePath = "share_image.png";
            FileOutputStream out = activity.openFileOutput(imageSharePath, Context.MODE_PRIVATE);
            // PNG is lossless, so Bitmap.compress ignores the quality value of 90.
            bmp.compress(Bitmap.CompressFormat.PNG, 90, out);
            out.close();
            File shareImageFile = new File(activity.getFilesDir(), "/" + imageSharePath);
            // The authority string must match a FileProvider declared with that authority, so the
            // private file can be exposed as a content URI.
            bmpUri = FileProvider.getUriForFile(activity, "com.lorrolin.android.fileprovider", shareImageFile);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Null when writing the file fails.
        return bmpUri;
    }

    @Override
    public void onCopyShareUrlClick(int feedItem) {
        // Always copies the jpg-form URL from getPicPath, even for gif items.
        String photoPath = Helper.getPicPath(feedAdapter.getFeedItems().get(feedItem).picPath);
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("LorroLin_photo_url", photoPath);
        clipboard.setPrimaryClip(clip);
    }

    @Override
    public void onDeleteClick(final int feedItem) {
        // The photo id is captured before confirmation. The row is later removed by position.
        final int photoId = feedAdapter.getFeedItems().get(feedItem).id;

        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which){
                    // Only the positive button sends the delete. The negative button does nothing.
                    case DialogInterface.BUTTON_POSITIVE:

                        StringRequest strReq = new StringRequest(Request.Method.POST,
                                AppConfig.URL_IMAGE_DELETE, new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                try {
                                    // a delete the server refused keeps the photo
                                    if (new JSONObject(response).getBoolean("error")) {
                                        return;
                                    }
                                } catch (Exception e) {
                                    return;
                                }
                                feedAdapter.getFeedItems().remove(feedItem);
                                feedAdapter.notifyDataSetChanged();
                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                            }
                        }) {

                            @Override
                            protected Map<String, String> getParams() throws AuthFailureError {
                                Map<String, String> params = new Hashtable<String, String>();
                                // onMoreClick shows Delete only when a current user exists, so the
                                // id is read here without a null check.
                                params.put("user_id", "" + SessionManager.getCurrentUser(activity).id);
                                params.put("user_key", "" + SessionManager.getUserKey(activity));
                                params.put("photo_id", "" + photoId);
                                return params;
                            }

                        };

                        com.lorrolin.common.Utils.getRequestQueue(activity).add(strReq);
                        break;

                    case DialogInterface.BUTTON_NEGATIVE:
                        //No button clicked
                        break;
                }
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.text_delete_title)
                .setMessage(activity.getString(R.string.text_delete_confirm))
                .setPositiveButton(activity.getString(R.string.delete_yes), dialogClickListener)
                .setNegativeButton(activity.getString(R.string.delete_no), dialogClickListener)
                .show();
    }

    @Override
    public void onCancelClick(int feedItem) {
    }
}
