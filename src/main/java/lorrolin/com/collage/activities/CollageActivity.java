/*
 * Builds one square bitmap from the photos picked in the gallery. It can be a grid collage or a
 * scrapbook where each photo is scaled to half the side and laid along the diagonal. compose()
 * redraws the whole result from the photos list, and in a scrapbook it also uses spots, whose
 * order is the drawing order. Dragging in a scrapbook moves the touched photo to the end of both
 * lists and offsets its spot. Save writes the current result to a file and opens the save screen.
 * Edit hands the result to the editor, and afterwards the editor's bitmap replaces it on resume.
 */
package lorrolin.com.collage.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.lorrolin.common.StoreManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import lorrolin.com.collage.R;
import lorrolin.com.collage.utils.AppConfig;
import lorrolin.com.collage.utils.Utils;

/**
 * The picked photos in one square bitmap: a grid of cells (collage), or photos lying overlapping
 * on a plain background that can be dragged (scrapbook). Save opens the save/share screen, Edit
 * the editor, which returns here.
 */
public class CollageActivity extends AppCompatActivity {

    /** Longest side, in pixels, of the collage. */
    private static final int MAX_SIZE = 1024;

    /**
     * imageIds and orientations are read by the same index, so orientations must be at least as
     * long as imageIds.
     */
    public static void start(Activity activity, long[] imageIds, int[] orientations, boolean scrapbook) {
        Intent intent = new Intent(activity, CollageActivity.class);
        intent.putExtra("image_ids", imageIds);
        intent.putExtra("orientations", orientations);
        intent.putExtra(GalleryActivity.EXTRA_SCRAPBOOK, scrapbook);
        activity.startActivity(intent);
    }

    private boolean scrapbook;
    /**
     * Only photos that decoded are kept. In a scrapbook, entry i of photos always pairs with entry
     * i of spots.
     */
    private final List<Bitmap> photos = new ArrayList<>();
    /** Top left corner of each scrapbook photo; the last photo lies on top. */
    private final List<PointF> spots = new ArrayList<>();
    /**
     * Side of the square result in pixels, from Utils.maxSizeForSave with MAX_SIZE as the limit.
     */
    private int size;
    /**
     * Created on the first compose and redrawn in place afterwards. After editing, it holds the
     * editor's bitmap instead.
     */
    private Bitmap result;
    private ImageView imageView;
    /** Set once the editor was opened: from then on the editor's bitmap is the result. */
    private boolean edited;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.collage_activity);
        imageView = findViewById(R.id.collageImage);
        scrapbook = getIntent().getBooleanExtra(GalleryActivity.EXTRA_SCRAPBOOK, false);
        long[] ids = getIntent().getLongArrayExtra("image_ids");
        int[] orientations = getIntent().getIntArrayExtra("orientations");
        size = Utils.maxSizeForSave(this, MAX_SIZE);
        // Decode size for each photo, chosen from the number of photos.
        int photoSize = Utils.maxSizeForDimension(this, ids.length, MAX_SIZE);
        for (int i = 0; i < ids.length; i++) {
            Bitmap photo = Utils.getScaledBitmapFromId(this, ids[i], orientations[i], photoSize, false);
            // A photo that fails to decode is skipped. Its index still counts in the scrapbook
            // spacing, which leaves a gap on the diagonal.
            if (photo == null)
                continue;
            if (scrapbook) {
                // Each photo gets half the side of the scrapbook, and they lie along its diagonal.
                float scale = size / 2f / Math.max(photo.getWidth(), photo.getHeight());
                photo = Bitmap.createScaledBitmap(photo, Math.round(photo.getWidth() * scale), Math.round(photo.getHeight() * scale), true);
                // With 3 ids and a size of 1024, the step is 1024 * 0.45 / 2 = 230.4, so the
                // corners fall at 25.6, 256 and 486.4. A single photo has a step of 0 and sits at
                // 25.6.
                float step = ids.length > 1 ? size * 0.45f / (ids.length - 1) : 0;
                spots.add(new PointF(size * 0.025f + i * step, size * 0.025f + i * step));
            }
            photos.add(photo);
        }
        compose();

        if (scrapbook)
            imageView.setOnTouchListener(new View.OnTouchListener() {
                boolean dragging;
                final PointF last = new PointF();

                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    // Once the editor has been opened, touches are passed on, so result, which now
                    // holds the editor's bitmap, is never recomposed over.
                    if (edited)
                        return false;
                    Matrix toBitmap = new Matrix();
                    // Maps touch coordinates from the view into bitmap pixels, so they can be
                    // compared with spots and offsets measured in result pixels.
                    imageView.getImageMatrix().invert(toBitmap);
                    float[] point = {event.getX(), event.getY()};
                    toBitmap.mapPoints(point);
                    if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                        // The topmost photo under the finger comes to the top and follows it.
                        dragging = false;
                        // Searches from the end because later photos are drawn on top. The photo
                        // found is moved to the end of both lists, so it is drawn last and becomes
                        // the one that moves.
                        for (int i = photos.size() - 1; i >= 0 && !dragging; i--) {
                            PointF spot = spots.get(i);
                            if (new RectF(spot.x, spot.y, spot.x + photos.get(i).getWidth(), spot.y + photos.get(i).getHeight()).contains(point[0], point[1])) {
                                photos.add(photos.remove(i));
                                spots.add(spots.remove(i));
                                dragging = true;
                            }
                        }
                    } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE && dragging) {
                        // Moves the spot by the distance covered since the previous event. A touch
                        // that began outside every photo moves nothing.
                        spots.get(spots.size() - 1).offset(point[0] - last.x, point[1] - last.y);
                        compose();
                    }
                    // Updated on every event, including the down, so the first move measures from
                    // where the finger landed.
                    last.set(point[0], point[1]);
                    // Returning true keeps the move events coming after the down event.
                    return true;
                }
            });

        findViewById(R.id.btnSave).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Saves whatever result holds now, whether it was composed here or came back from
                // the editor.
                File file = com.lorrolin.common.Utils.getOutputMediaFile();
                com.lorrolin.common.Utils.saveBitmap(result, file);
                AppConfig.startSave(CollageActivity.this, file.getAbsolutePath());
            }
        });
        findViewById(R.id.btnEdit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                edited = true;
                // The bitmap reaches the editor through StoreManager, not the intent.
                StoreManager.setCurrentBitmap(result);
                AppConfig.callMainPhoto(CollageActivity.this, false, true);
            }
        });
    }

    /** Draws the photos into the result: a grid whose last row shares its width, or the scrapbook. */
    private void compose() {
        // The bitmap is created once and reused, and it is painted white on every pass, so nothing
        // from a previous layout remains.
        if (result == null)
            result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawColor(Color.WHITE);
        int n = photos.size();
        // The column count is the ceiling of the square root of the photo count. For example, 5
        // photos give 3 columns and 2 rows. The first row gets cells of size / 3, and the last row
        // splits the width between its 2 photos at size / 2. With no photos, both counts are 1 and
        // the result stays white.
        int columns = Math.max(1, (int) Math.ceil(Math.sqrt(n)));
        int rows = Math.max(1, (n + columns - 1) / columns);
        for (int i = 0; i < n; i++) {
            if (scrapbook) {
                canvas.drawBitmap(photos.get(i), spots.get(i).x, spots.get(i).y, null);
            } else {
                int row = i / columns;
                // Integer division can leave a strip of white at the right or bottom edge. For
                // example, with a size of 1024 and 3 columns, each cell is 341 wide, which covers
                // only 1023 pixels.
                int width = size / Math.min(columns, n - row * columns), height = size / rows;
                canvas.drawBitmap(com.lorrolin.common.Utils.crop(photos.get(i), width, height, 0.5f, 0.5f),
                        (i % columns) * width, row * height, null);
            }
        }
        imageView.setImageBitmap(result);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only after Edit was used: the editor's bitmap, when present, becomes the result that
        // Save writes.
        if (edited && StoreManager.getCurrentBitmap() != null) {
            result = StoreManager.getCurrentBitmap();
            imageView.setImageBitmap(result);
        }
    }
}
