/*
 * Decodes one image file into photo, shows it and offers four mirror modes in a horizontal list.
 * Each tap rebuilds result from the untouched photo, so modes replace one another rather than
 * stack. Save writes result to a new media file and opens the save screen with its path. Edit
 * hands result to StoreManager and opens the editor; on a later resume the editor's bitmap becomes
 * both photo and result.
 */
package lorrolin.com.collage.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.lorrolin.common.StoreManager;

import java.io.File;
import java.util.ArrayList;

import lorrolin.com.collage.R;
import lorrolin.com.collage.adapter.MirrorImageAdapter;
import lorrolin.com.collage.utils.AppConfig;
import lorrolin.com.collage.utils.MirrorPair;
import lorrolin.com.collage.utils.Utils;

/**
 * One photo with a strip of mirror modes; each mode mirrors one half of the photo onto the other.
 * Save opens the save/share screen, Edit the editor, which returns here.
 */
public class MirrorActivity extends AppCompatActivity {

    private static final int MAX_SIZE = 1024;
    /** The modes, in the order of the strip: the half kept, then the half it is mirrored onto. */
    private static final String[] MODES = {"left_to_right", "right_to_left", "top_to_bottom", "bottom_to_top"};

    /**
     * The path goes in the imagePath extra that onCreate decodes.
     */
    public static void start(Activity activity, String imagePath) {
        activity.startActivity(new Intent(activity, MirrorActivity.class).putExtra("imagePath", imagePath));
    }

    private Bitmap photo;
    private Bitmap result;
    private ImageView imageView;
    private boolean edited;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.collage_mirror);
        imageView = findViewById(R.id.mirrorImage);
        photo = Utils.decodeFile(getIntent().getStringExtra("imagePath"), Utils.maxSizeForSave(this, MAX_SIZE), true);
        result = photo;
        imageView.setImageBitmap(result);

        ArrayList<MirrorPair> modes = new ArrayList<>();
        // Each mode key is also part of its button image name, for example
        // mirror_left_to_right.png.
        for (String mode : MODES)
            modes.add(new MirrorPair("mirror_" + mode + ".png", mode));
        RecyclerView list = findViewById(R.id.mirrorList);
        list.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        list.setAdapter(new MirrorImageAdapter(modes, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The adapter's tapped view carries the mode key as its tag; mirroring always
                // starts from photo, not from the last result.
                result = mirror(photo, (String) view.getTag());
                imageView.setImageBitmap(result);
            }
        }, false, this));

        findViewById(R.id.btnSave).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                File file = com.lorrolin.common.Utils.getOutputMediaFile();
                com.lorrolin.common.Utils.saveBitmap(result, file);
                AppConfig.startSave(MirrorActivity.this, file.getAbsolutePath());
            }
        });
        findViewById(R.id.btnEdit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tells onResume to take the editor's bitmap when this screen comes back.
                edited = true;
                StoreManager.setCurrentBitmap(result);
                AppConfig.callMainPhoto(MirrorActivity.this, false, true);
            }
        });
    }

    /** A copy of the photo with the half named first in the mode drawn flipped over the other. */
    static Bitmap mirror(Bitmap photo, String mode) {
        int w = photo.getWidth(), h = photo.getHeight();
        // A mutable ARGB copy, so the canvas can draw over one half while the other half keeps the
        // original pixels.
        Bitmap out = photo.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(out);
        Matrix flip = new Matrix();
        // Left and right modes flip across the vertical centre line, top and bottom across the
        // horizontal one: with w = 100, a pixel at x = 10 lands at x = 90.
        if (MODES[0].equals(mode) || MODES[1].equals(mode))
            flip.setScale(-1, 1, w / 2f, 0);
        else
            flip.setScale(1, -1, 0, h / 2f);
        // Only the target half is drawn into: for left_to_right with w = 100 that is x 50..100,
        // which then shows the left half flipped. Any string other than the first three modes is
        // handled as bottom_to_top.
        if (MODES[0].equals(mode))
            canvas.clipRect(w / 2f, 0, w, h);
        else if (MODES[1].equals(mode))
            canvas.clipRect(0, 0, w / 2f, h);
        else if (MODES[2].equals(mode))
            canvas.clipRect(0, h / 2f, w, h);
        else
            canvas.clipRect(0, 0, w, h / 2f);
        canvas.drawBitmap(photo, flip, null);
        return out;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (edited && StoreManager.getCurrentBitmap() != null) {
            // The edited photo is the one the modes mirror from now on.
            photo = result = StoreManager.getCurrentBitmap();
            imageView.setImageBitmap(result);
        }
    }
}
