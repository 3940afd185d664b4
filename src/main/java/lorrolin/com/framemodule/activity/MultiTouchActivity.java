/*
 * Places the editor's effected bitmap under a frame image that Picasso loads from the URL extra.
 * Touch gestures on the frame view move, scale and rotate the photo through matrix, and accept
 * renders both into one bitmap. Both images use view coordinates: frameRect fits the frame into
 * the view and gives the window the photo shows through. placePhoto sets the starting matrix once
 * the frame arrives, and onOptionsItemSelected maps that same window onto the output. Each way out
 * relaunches the editor class in the static field, telling it whether StoreManager now holds a
 * framed photo.
 */
package lorrolin.com.framemodule.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.lorrolin.common.StoreManager;
import com.lorrolin.common.Utils;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import lorrolin.com.framemodule.R;

/**
 * Frame screen. The working photo lies under the frame picked in FramesActivity; one finger moves
 * it, two fingers scale and turn it. Accept draws photo and frame into one bitmap.
 */
public class MultiTouchActivity extends AppCompatActivity {
    /**
     * Intent extra holding the frame image URL that Picasso loads.
     */
    public static final String ARG_FRAME_URL = "frame_url";
    /**
     * Gesture states: NONE ignores moves, DRAG follows one finger, ZOOM scales and turns with two.
     */
    static final int NONE = 0;
    static final int DRAG = 1;
    static final int ZOOM = 2;
    /**
     * The editor to relaunch when this screen is left.
     */
    private static Activity mainPhotoActivity;
    ImageView photoImage, frameImage;
    Bitmap photo, frame;
    /**
     * Kept in a field: Picasso holds its targets weakly.
     */
    Target target;
    /**
     * Photo and frame are placed in view coordinates; the frame fits the view, centred.
     */
    Matrix matrix = new Matrix();
    /**
     * Snapshot of matrix at the start of a gesture; each move rebuilds matrix from it, so changes
     * do not pile up.
     */
    Matrix savedMatrix = new Matrix();
    Matrix frameMatrix = new Matrix();
    int mode = NONE;
    /**
     * start is the first finger's down point; mid, oldDist and oldRotation are the two-finger
     * midpoint, spacing and angle when ZOOM began.
     */
    PointF start = new PointF();
    PointF mid = new PointF();
    float oldDist = 1f;
    float oldRotation = 0f;

    public static void startFromFrame(Activity editorActivity, Activity from, String frameUrl) {
        // Set before the intent, so the new screen and its exits can relaunch the editor.
        mainPhotoActivity = editorActivity;
        Intent intent = new Intent(from, MultiTouchActivity.class);
        intent.putExtra(ARG_FRAME_URL, frameUrl);
        intent.putExtra("from_collage", editorActivity.getIntent().getBooleanExtra("from_collage", false));
        from.startActivity(intent);
        // The frame list is finished, so leaving from here goes to the editor, not to the list.
        from.finish();
    }

    /**
     * Restarts the editor's class and finishes the given activity; contain_frame tells the editor
     * that StoreManager holds a framed photo. It does nothing without an editor.
     */
    public static void startFromMultiTouch(Activity activity, Activity editorActivity, boolean containFrame, boolean fromCollage) {
        if (editorActivity != null) {
            // A new instance of the editor's class; arg_is_camera is always false from here.
            Intent intent = new Intent(activity, editorActivity.getClass());
            intent.putExtra("from_collage", fromCollage);
            intent.putExtra("arg_is_camera", false);
            intent.putExtra("contain_frame", containFrame);
            activity.startActivity(intent);
            activity.finish();
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.multi_touch);

        Toolbar toolbar = findViewById(R.id.multi_touch_toolbar);
        toolbar.setNavigationIcon(ContextCompat.getDrawable(this, R.drawable.ic_close_black_24dp));
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.isChanged = false;
                onBackPressed();
            }
        });

        photoImage = findViewById(R.id.photoImage);
        frameImage = findViewById(R.id.frameImage);
        photo = StoreManager.getCurrentEffecdedBitmap();
        photoImage.setImageBitmap(photo);

        target = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                frame = bitmap;
                frameImage.setImageBitmap(bitmap);
                // A frame from the memory cache comes before the first layout, so the photo is
                // placed once the views have their size.
                frameImage.post(new Runnable() {
                    @Override
                    public void run() {
                        placePhoto();
                    }
                });
            }

            @Override
            public void onBitmapFailed(Drawable errorDrawable) {

            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {

            }
        };
        // The photo keeps the identity matrix until the frame loads; if the load fails, frame
        // stays null and accept does nothing.
        Picasso.with(this).load(getIntent().getStringExtra(ARG_FRAME_URL)).into(target);

        // Touches are taken from the frame view but change only the photo's matrix.
        frameImage.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return MultiTouchActivity.this.onTouch(event);
            }
        });
    }

    /**
     * Fits the frame to the view and returns where it lies.
     */
    private RectF frameRect() {
        RectF rect = new RectF(0, 0, frame.getWidth(), frame.getHeight());
        // CENTER keeps the frame's aspect ratio: an 800x1000 frame in a 1080x1200 view scales by
        // min(1.35, 1.2) = 1.2 to 960x1200, starting at left 60.
        frameMatrix.setRectToRect(rect, new RectF(0, 0, frameImage.getWidth(), frameImage.getHeight()), Matrix.ScaleToFit.CENTER);
        frameImage.setImageMatrix(frameMatrix);
        // Maps the frame's own bounds through that fit, giving the window in view coordinates.
        frameMatrix.mapRect(rect);
        return rect;
    }

    /**
     * The photo starts centred under the frame, just covering it.
     */
    private void placePhoto() {
        RectF window = frameRect();
        // The larger ratio makes the photo cover the window: a 600x400 photo in a 300x300 window
        // gets max(0.5, 0.75) = 0.75, becomes 450x300 and overhangs 75 px on each side.
        float scale = Math.max(window.width() / photo.getWidth(), window.height() / photo.getHeight());
        matrix.setScale(scale, scale);
        matrix.postTranslate(window.centerX() - photo.getWidth() * scale / 2, window.centerY() - photo.getHeight() * scale / 2);
        photoImage.setImageMatrix(matrix);
    }

    public boolean onTouch(MotionEvent event) {
        // Masking strips the pointer index that ACTION_POINTER_DOWN and ACTION_POINTER_UP carry in
        // the upper bits.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                savedMatrix.set(matrix);
                start.set(event.getX(), event.getY());
                mode = DRAG;
                break;
            // A second finger starts ZOOM only if the fingers are over 10 px apart, so a tiny
            // starting distance cannot blow up the scale ratio.
            case MotionEvent.ACTION_POINTER_DOWN:
                oldDist = spacing(event);
                if (oldDist > 10f) {
                    savedMatrix.set(matrix);
                    midPoint(mid, event);
                    oldRotation = rotation(event);
                    mode = ZOOM;
                }
                break;
            // Lifting any finger ends the gesture; the finger left down does not drag until all
            // fingers lift and one touches again.
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_UP:
                mode = NONE;
                break;
            case MotionEvent.ACTION_MOVE:
                if (mode == DRAG) {
                    matrix.set(savedMatrix);
                    // Offset from the down point, applied to the snapshot: a finger 30 px right of
                    // where it went down always gives the snapshot moved 30 px.
                    matrix.postTranslate(event.getX() - start.x, event.getY() - start.y);
                } else if (mode == ZOOM) {
                    float newDist = spacing(event);
                    if (newDist > 10f) {
                        matrix.set(savedMatrix);
                        // Fingers 100 px apart at the start and 150 now give 1.5 about the
                        // starting midpoint; the turn is the change in finger angle since then.
                        float scale = newDist / oldDist;
                        matrix.postScale(scale, scale, mid.x, mid.y);
                        matrix.postRotate(rotation(event) - oldRotation, mid.x, mid.y);
                    }
                }
                break;
        }
        // Applied on every event, down and up included.
        photoImage.setImageMatrix(matrix);
        return true;
    }

    private float spacing(MotionEvent event) {
        // Reached only in POINTER_DOWN or ZOOM, when at least two pointers are down.
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    private void midPoint(PointF point, MotionEvent event) {
        point.set((event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2);
    }

    /**
     * Angle in degrees of the line from the second finger to the first.
     */
    private float rotation(MotionEvent event) {
        // atan2 gives -180..180: first finger straight right of the second gives 0, straight below
        // gives 90, since y grows downward.
        return (float) Math.toDegrees(Math.atan2(event.getY(0) - event.getY(1), event.getX(0) - event.getX(1)));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.accept_bw_menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Until the frame has come there is nothing to draw.
        if (item.getItemId() == R.id.action_accept && frame != null) {
            // The result has the frame's shape; its longer side keeps the photo's longer side.
            float k = (float) Math.max(photo.getWidth(), photo.getHeight()) / Math.max(frame.getWidth(), frame.getHeight());
            // For example, a 2000x1500 photo and an 800x1000 frame give k = 2000/1000 = 2 and a
            // 1600x2000 result.
            int width = Math.round(frame.getWidth() * k), height = Math.round(frame.getHeight() * k);
            RectF window = frameRect();
            Matrix m = new Matrix(matrix);
            // Moves the window's top-left to the origin, then stretches the window to the output,
            // so exactly what shows inside the frame on screen fills the result.
            m.postTranslate(-window.left, -window.top);
            m.postScale(width / window.width(), height / window.height());

            Bitmap framed = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(framed);
            Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
            canvas.drawBitmap(photo, m, paint);
            // The frame is stretched over the whole output; its aspect is kept because width and
            // height share the same k.
            canvas.drawBitmap(frame, null, new Rect(0, 0, width, height), paint);

            // Both StoreManager slots get the framed bitmap, so the relaunched editor starts from
            // it.
            StoreManager.setCurrentBitmap(framed);
            StoreManager.setCurrentEffecdedBitmap(framed);
            // contain_frame true tells the editor the framed photo is waiting.
            startFromMultiTouch(this, mainPhotoActivity, true, getIntent().getBooleanExtra("from_collage", false));
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        // Leaves without touching StoreManager, with contain_frame false.
        startFromMultiTouch(this, mainPhotoActivity, false, getIntent().getBooleanExtra("from_collage", false));
    }
}
