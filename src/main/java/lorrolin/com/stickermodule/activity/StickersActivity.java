/*
 * Opens a screen that lists stickers in a three-column staggered grid. startFromClick passes a tag
 * through the intent, and onCreate reads it back. onCreate hands the tag, the grid and the
 * empty-state text view to a StickerAdapter of the Christmas type, which does the loading. The
 * toolbar close button clears the shared change flag and closes the screen through the back key.
 */
package lorrolin.com.stickermodule.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.lorrolin.common.Utils;

import lorrolin.com.stickermodule.R;
import lorrolin.com.stickermodule.adapter.StickerAdapter;

public class StickersActivity extends AppCompatActivity {
    private int page = 0;
    private boolean stop = false;
    private boolean inProgres = false;
    public static String ARG_NEW_STICKERS_TAG;
    /**
     * Tag from the starting intent; it is null when the activity was started without the extra.
     */
    private String newStickertag = "";

    StickerAdapter stickerAdapter;
    private TextView empty;

    public static void startFromClick(Activity activity, String neustickertag){
        // The tag travels as an intent extra under ARG_NEW_STICKERS_TAG and is read back in
        // onCreate.
        Intent intent = new Intent(activity, StickersActivity.class);
        intent.putExtra(ARG_NEW_STICKERS_TAG, neustickertag);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_stickers);

        Toolbar toolbar = findViewById(R.id.stickers_toolbar);
        empty = findViewById(R.id.empty);
        newStickertag = getIntent().getStringExtra(ARG_NEW_STICKERS_TAG);
        toolbar.setNavigationIcon(ContextCompat.getDrawable(this, R.drawable.ic_close_black_24dp));
        setSupportActionBar(toolbar);
        final StickersActivity that = this;
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d("StickersActivity", "navigation: close");
                // Clearing the flag means the sticker editor adds nothing when it resumes.
                Utils.isChanged = false;
                // A back key press and release go through the normal back handling, which closes
                // the screen.
                that.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                that.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            }
        });
        setupChristmas();
    }
    private void setupChristmas() {
        StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL);
        final RecyclerView stickerRecyclerView = findViewById(R.id.rvChristmasList);
        Log.d("StickersActivity", "layoutManager=" + staggeredGridLayoutManager.toString());
        stickerRecyclerView.setLayoutManager(staggeredGridLayoutManager);
        // Along with the sticker type and tag, the adapter receives the recycler view and the
        // empty TextView.
        stickerAdapter = new StickerAdapter(StickersActivity.this, stickerRecyclerView, StickerAdapter.STICKER_TYPE_CHRISTMAS, newStickertag, empty);
        stickerRecyclerView.setAdapter(stickerAdapter);
    }
}
