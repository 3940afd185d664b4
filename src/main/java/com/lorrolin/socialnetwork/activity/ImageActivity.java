/*
 * Shows one feed photo. The toolbar's back arrow finishes the screen, and FeedHelper gets the
 * recycler view, the empty-state layout and the progress bar, and loads the photo whose id the
 * intent carries.
 */
package com.lorrolin.socialnetwork.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.lorrolin.socialnetwork.R;
import com.lorrolin.socialnetwork.adapter.NotificationAdapter;
import com.lorrolin.socialnetwork.utils.FeedHelper;

/**
 * One photo of the feed, by the int extra "photo_id", in the feed's layout.
 */
public class ImageActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = findViewById(R.id.toolbar);
        // The activity extends AppCompatActivity, not BaseActivity, so it sets its own back arrow
        // instead of the menu icon.
        toolbar.setNavigationIcon(R.drawable.arrow_back_black_24);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // The key comes from NotificationAdapter.ARG_PHOTO_ID; a missing extra gives -1.
        int photoId = getIntent().getIntExtra(NotificationAdapter.ARG_PHOTO_ID, -1);
        new FeedHelper(this, null, (RecyclerView) findViewById(R.id.rvFeed)).setupFeed(photoId, -1, null, null,
                (LinearLayout) findViewById(R.id.noPhotoYet), (ProgressBar) findViewById(R.id.progressBar));
    }
}
