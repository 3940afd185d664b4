/*
 * Lists frames in a three-column staggered grid through FrameAdapter, between the editor and
 * MultiTouchActivity. startFramesActivity records the calling editor in a static field, passes on
 * its from_collage flag and finishes it. This screen and the ones after it therefore relaunch the
 * editor by class. Closing or going back restarts the editor without a frame.
 */
package lorrolin.com.framemodule.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.lorrolin.common.Utils;

import lorrolin.com.editormodulecommon.IEditorMainPhoto;
import lorrolin.com.framemodule.R;
import lorrolin.com.framemodule.adapter.FrameAdapter;

/**
 * List of the server's frames. A tap hands the frame to MultiTouchActivity, which finishes this
 * screen.
 */
public class FramesActivity extends AppCompatActivity {
    /**
     * The editor that opened this list; FrameAdapter passes it on to MultiTouchActivity.
     */
    private static Activity mainPhotoActivity;

    FrameAdapter frameAdapter;
    private TextView empty;

    public static void startFramesActivity(IEditorMainPhoto iEditorMainPhoto) {
        // The cast holds because the implementer is the editor Activity.
        Activity activity = (Activity) iEditorMainPhoto;

        // Static so it outlives the finished editor and is already set when onCreate hands it to
        // the adapter.
        mainPhotoActivity = activity;
        Intent intent = new Intent(activity, FramesActivity.class);
        intent.putExtra("from_collage", activity.getIntent().getBooleanExtra("from_collage", false));
        activity.startActivity(intent);
        // The editor is finished, so leaving this screen must relaunch it rather than pop back to
        // it.
        activity.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_frames);

        Toolbar toolbar = findViewById(R.id.frames_toolbar);
        empty = findViewById(R.id.empty);
        toolbar.setNavigationIcon(ContextCompat.getDrawable(this, R.drawable.ic_close_black_24dp));
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Close counts as no change, then leaves the same way as back.
                Utils.isChanged = false;
                onBackPressed();
            }
        });

        StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL);
        RecyclerView framesRecyclerView = findViewById(R.id.rvFramesList);
        framesRecyclerView.setLayoutManager(staggeredGridLayoutManager);
        // The tag must not be null: FrameAdapter logs it.
        frameAdapter = new FrameAdapter(mainPhotoActivity, this, framesRecyclerView, FrameAdapter.STICKER_TYPE_FRAMES, "", empty);
        framesRecyclerView.setAdapter(frameAdapter);
    }

    /**
     * Returns to the editor unchanged.
     */
    @Override
    public void onBackPressed() {
        // Passes contain_frame false and carries from_collage through.
        MultiTouchActivity.startFromMultiTouch(this, mainPhotoActivity, false, getIntent().getBooleanExtra("from_collage", false));
    }
}
