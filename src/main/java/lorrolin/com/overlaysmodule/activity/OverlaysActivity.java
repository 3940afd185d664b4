package lorrolin.com.overlaysmodule.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.lorrolin.common.StoreManager;
import com.lorrolin.common.Utils;

import lorrolin.com.editormodulecommon.IEditorMainPhoto;
import lorrolin.com.overlaysmodule.R;
import lorrolin.com.overlaysmodule.adapter.OverlaysAdapter;

/**
 * Overlays screen. The mask picked in the strip lies over the working photo; the finger wipes it
 * away with a brush as wide as the SeekBar says. Accept draws what is left of the mask over the
 * photo. The pixel effects screen is this screen with its own strip and mask paint.
 */
public class OverlaysActivity extends AppCompatActivity implements SeekBar.OnSeekBarChangeListener {
    public static int DEFAULT_BRUSH_WIDTH = 40;
    /**
     * The editor to relaunch when this screen is left.
     */
    private static Activity mainPhotoActivity;
    protected ImageView photoImage, maskImage;
    SeekBar seekBar;
    Bitmap photo;
    /**
     * Photo-sized copy of the mask shown, which the brush clears.
     */
    Bitmap maskBitmap;
    Paint eraser = new Paint(Paint.ANTI_ALIAS_FLAG);
    float lastX, lastY;
    OverlaysAdapter overlaysAdapter;

    public static void startOverlaysActivity(IEditorMainPhoto iEditorMainPhoto) {
        start(iEditorMainPhoto, OverlaysActivity.class);
    }

    /**
     * Opens the screen of the given class on the editor's working photo and finishes the editor,
     * which is kept to be started again when the screen is left.
     */
    protected static void start(IEditorMainPhoto iEditorMainPhoto, Class<? extends OverlaysActivity> screen) {
        Activity activity = (Activity) iEditorMainPhoto;

        mainPhotoActivity = activity;
        Intent intent = new Intent(activity, screen);
        intent.putExtra("from_collage", activity.getIntent().getBooleanExtra("from_collage", false));
        activity.startActivity(intent);
        activity.finish();
    }

    /**
     * Restarts the stored editor's class with these extras and finishes the given activity. It
     * does nothing if no editor was recorded.
     */
    public static void startFromOverlays(Activity activity, boolean fromCamera, boolean hasSticker, boolean fromCollage) {
        if (mainPhotoActivity != null) {
            Intent intent = new Intent(activity, mainPhotoActivity.getClass());
            intent.putExtra("from_collage", fromCollage);
            intent.putExtra("arg_is_camera", fromCamera);
            intent.putExtra("contain_sticker", hasSticker);
            activity.startActivity(intent);
            activity.finish();
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.overlays);

        Toolbar toolbar = findViewById(R.id.overlays_toolbar);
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
        maskImage = findViewById(R.id.maskImage);
        photo = StoreManager.getCurrentEffecdedBitmap();
        photoImage.setImageBitmap(photo);

        seekBar = findViewById(R.id.brushSize);
        seekBar.setProgress(DEFAULT_BRUSH_WIDTH);
        seekBar.setOnSeekBarChangeListener(this);

        eraser.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        eraser.setStyle(Paint.Style.STROKE);
        eraser.setStrokeCap(Paint.Cap.ROUND);
        eraser.setStrokeJoin(Paint.Join.ROUND);

        // The adapter's Picasso puts each new mask straight into maskImage; its new size brings a
        // layout pass, where the mask is stretched over the photo.
        maskImage.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                maskImage.post(new Runnable() {
                    @Override
                    public void run() {
                        fitMask();
                    }
                });
            }
        });
        maskImage.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                fitMask();
                if (maskBitmap == null) {
                    return true;
                }
                // map the touch point from view coordinates to mask coordinates
                Matrix inverse = new Matrix();
                maskImage.getImageMatrix().invert(inverse);
                float[] point = new float[]{event.getX(), event.getY()};
                inverse.mapPoints(point);
                Canvas canvas = new Canvas(maskBitmap);
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    canvas.drawPoint(point[0], point[1], eraser);
                } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
                    canvas.drawLine(lastX, lastY, point[0], point[1], eraser);
                }
                lastX = point[0];
                lastY = point[1];
                maskImage.invalidate();
                return true;
            }
        });

        makeStrip((RecyclerView) findViewById(R.id.rvOverlays));
    }

    /** Fills the strip of masks, whose tap loads a mask into maskImage. */
    protected void makeStrip(RecyclerView recyclerView) {
        overlaysAdapter = new OverlaysAdapter(recyclerView, this, maskImage, 0);
    }

    /** How the mask is drawn over the photo on Accept; null draws it as it is. */
    protected Paint maskPaint() {
        return null;
    }

    /**
     * Replaces a mask just put in maskImage by a copy of the photo's size, which lies exactly over
     * the photo and can be wiped. While a new mask loads, there is none.
     */
    private void fitMask() {
        Drawable drawable = maskImage.getDrawable();
        if (drawable == null) {
            maskBitmap = null;
        } else if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != maskBitmap) {
            maskBitmap = Bitmap.createBitmap(photo.getWidth(), photo.getHeight(), Bitmap.Config.ARGB_8888);
            new Canvas(maskBitmap).drawBitmap(((BitmapDrawable) drawable).getBitmap(), null,
                    new Rect(0, 0, photo.getWidth(), photo.getHeight()), new Paint(Paint.FILTER_BITMAP_FLAG));
            maskImage.setImageBitmap(maskBitmap);
        }
    }

    /**
     * Gives the brush the SeekBar's width in screen pixels, in the photo's pixels.
     */
    public void setStokeWidth() {
        float[] values = new float[9];
        photoImage.getImageMatrix().getValues(values);
        eraser.setStrokeWidth(seekBar.getProgress() / values[Matrix.MSCALE_X]);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        setStokeWidth();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.accept_bw_menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_accept) {
            fitMask();
            Bitmap bitmap = photo.copy(Bitmap.Config.ARGB_8888, true);
            if (maskBitmap != null) {
                new Canvas(bitmap).drawBitmap(maskBitmap, 0, 0, maskPaint());
            }
            StoreManager.setCurrentBitmap(bitmap);
            StoreManager.setCurrentEffecdedBitmap(bitmap);
            startFromOverlays(this, false, true, getIntent().getBooleanExtra("from_collage", false));
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        startFromOverlays(this, false, true, getIntent().getBooleanExtra("from_collage", false));
    }
}
