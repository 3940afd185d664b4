/*
 * Shows the photo feed with a toolbar whose back button, like the system back key, launches the
 * home activity named by a string resource and finishes this one. onCreate registers the user
 * through Utils.regUser, sets up a FeedHelper and takes the adapter it returns, and onResume
 * refreshes that adapter. The read-storage permission is checked before a gallery pick (request
 * code 3) or a share through the helper (any other code), and a granted permission resumes the
 * same action. A picked gallery image is copied into private storage as share_image.png in
 * onActivityResult.
 */
package com.lorrolin.socialnetwork.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.lorrolin.socialnetwork.R;
import com.lorrolin.socialnetwork.adapter.FeedAdapter;
import com.lorrolin.socialnetwork.utils.FeedHelper;
import com.lorrolin.socialnetwork.utils.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class FeedActivity extends AppCompatActivity {
    private static final int ANIM_DURATION_TOOLBAR = 300;
    private static final int ANIM_DURATION_FAB = 400;
    public static final String ACTION_SHOW_LOADING_ITEM = "action_show_loading_item";
    private static int REQUEST_EXTERNAL_STORAGE = 1;
    /**
     * Request code for the gallery pick, matched again in onActivityResult to recognise the picked
     * image.
     */
    private static int RESULT_LOAD_IMAGE = 1;
    /**
     * Only one permission is requested, so grantResults[0] in onRequestPermissionsResult refers to
     * it.
     */
    private static String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE
    };
    public static final String ARG_REVEAL_START_LOCATION = "reveal_start_location";
    private final List<FeedAdapter.FeedItem> feedItems = new ArrayList<>();


    private boolean pendingIntroAnimation;

    private FeedAdapter feedAdapter;

    RecyclerView rvFeed;

    CoordinatorLayout clContent;

    LinearLayout noPhotoYet;
    ProgressBar progressBar;
    private Boolean isFabOpen = false;


    private MenuItem searchMenuItem;
    private FeedHelper helper;

    @Override
    protected void onResume() {
        super.onResume();
        Log.d("FeedActivity","onResume");
        // The adapter is assigned in onCreate, which always runs before the first onResume.
        feedAdapter.refresh();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        rvFeed = findViewById(R.id.rvFeed);
        clContent = findViewById(R.id.content);
        noPhotoYet = findViewById(R.id.noPhotoYet);
        progressBar = findViewById(R.id.progressBar);


        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(ContextCompat.getDrawable(this, R.drawable.arrow_back_black_24));
        setSupportActionBar(toolbar);

        // Add listener
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // The home activity is resolved from a fully qualified class name stored as a
                    // string resource. If no such class exists, only a stack trace is printed and
                    // this activity stays open.
                    Intent intent = new Intent(FeedActivity.this, Class.forName(getResources().getString(R.string.home_screen_activity_path)));
                    startActivity(intent);
                    FeedActivity.this.finish();
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
            }
        });

        Utils.regUser(this, null);
        helper = new FeedHelper(this, feedAdapter, rvFeed);

        // When no photo_id extra is present, -1 is used and passed on to setupFeed.
        int photoId = getIntent().getIntExtra("photo_id", -1);
        helper.setupFeed(-1, photoId, null, null,noPhotoYet, progressBar);
        // From here on, the adapter is the one the helper returns after setupFeed.
        feedAdapter = helper.getFeedAdapter();
        // A fresh start only sets pendingIntroAnimation, while a recreation from saved state calls
        // updateItems(false) instead.
        if (savedInstanceState == null) {
            pendingIntroAnimation = true;
        } else {
            feedAdapter.updateItems(false);
        }

        // On a device without the camera feature, the activity finishes right after it is created.
        if(!isDeviceSupportCamera()){
            finish();
        }

    }
    /**
     * Back does not return to the previous screen; it starts the home activity by class name and
     * finishes this one.
     */
    public void onBackPressed() {
        try {
            Intent intent = new Intent(this, Class.forName(getResources().getString(R.string.home_screen_activity_path)));
            startActivity(intent);
            finish();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }


    /**
     * requestCode selects the action to run: 3 opens the gallery picker, and any other value goes
     * to helper.shareClick. onRequestPermissionsResult repeats the same routing, so the action
     * continues after a grant and does nothing after a denial.
     */
    public void verifyStoragePermissions(Activity activity, int requestCode) {

        // Check if we have read permission
        int permissionRead = ActivityCompat.checkSelfPermission(activity, android.Manifest.permission.READ_EXTERNAL_STORAGE);

        if (permissionRead != PackageManager.PERMISSION_GRANTED) {
            // We don't have permission so prompt the user
            ActivityCompat.requestPermissions(
                    activity,
                    PERMISSIONS_STORAGE,
                    requestCode
            );
        }
        else {
            if(requestCode == 3){
                onbtnLoadPhotoClick();
            }
            else{
                helper.shareClick(requestCode);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if(requestCode == 3){
            // grantResults can be empty when the request is interrupted, so its length is checked
            // before reading the first entry.
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                onbtnLoadPhotoClick();
            }
        }
        else{
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                helper.shareClick(requestCode);
            }
        }
    }

    private boolean isDeviceSupportCamera() {
        if (getApplicationContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
            return true;
        } else {
            return false;
        }
    }

    public void onbtnLoadPhotoClick() {
        // ACTION_PICK over external images returns the chosen content URI to onActivityResult
        // under RESULT_LOAD_IMAGE.
        startActivityForResult(new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI), RESULT_LOAD_IMAGE);
    }
    @Override
    protected void onActivityResult(int reqCode, int resultCode, Intent data) {
        super.onActivityResult(reqCode, resultCode, data);
        // deleteFile runs for every result, before the request code, result code or data are
        // checked, so it also receives null data.
        helper.deleteFile(data, reqCode);
        // data is null when the pick is cancelled, and the copy only runs for a successful gallery
        // result.
        if (reqCode == RESULT_LOAD_IMAGE && resultCode == RESULT_OK && null != data) {
            Uri pickedImage = data.getData();
            // Let's read picked image path using content resolver
            String[] filePath = { MediaStore.Images.Media.DATA };
            Cursor cursor = getContentResolver().query(pickedImage, filePath, null, null, null);
            String imagePath = null;
            // A provider may give no cursor, no row or no such column, and the path may be null.
            if (cursor != null) {
                if (cursor.moveToFirst() && cursor.getColumnIndex(filePath[0]) != -1) {
                    imagePath = cursor.getString(cursor.getColumnIndex(filePath[0]));
                }

                // At the end remember to close the cursor or you will end with the RuntimeException!
                cursor.close();
            }
            if (imagePath == null) {
                return;
            }

            File file = new File(imagePath);

            try {
                // Copy the picked image into the app's private storage
                FileOutputStream fos  = this.openFileOutput( "share_image.png", Context.MODE_PRIVATE );
                InputStream in_s = new FileInputStream(file);

                byte[] buffer = new byte[1024];
                int read;
                // read returns -1 at end of file, which ends the loop. A 2500-byte image is copied
                // as 1024, 1024 and 452 bytes.
                while((read = in_s.read(buffer)) > 0){
                    fos.write(buffer, 0, read);
                }
                in_s.close();

                fos.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
    }
    private void startContentAnimation() {

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        ACTION_SHOW_LOADING_ITEM.equals(intent.getAction());
    }
    private void showFeedLoadingItemDelayed() {
        // Posts to the looper of the creating thread. After 500 ms it scrolls to the top and shows
        // the adapter's loading view.
        new Handler().postDelayed(new Runnable() {
            @Override public void run() {
                rvFeed.smoothScrollToPosition(0);
                feedAdapter.showLoadingView();
            }
        }, 500);
    }
    @Override public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        // Keeps the search item so it can be referenced after the menu is built.
        searchMenuItem = menu.findItem(R.id.action_search_1);
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == R.id.action_search_1) {

            Log.d("FeedActivity","onOptionsItemSelected: search");
            Intent intent = new Intent(FeedActivity.this, SearchActivity.class);
            startActivity(intent);

            return true;

        }
        // Every item, including unmatched ones, reports as consumed.
        return true;
    }

}
