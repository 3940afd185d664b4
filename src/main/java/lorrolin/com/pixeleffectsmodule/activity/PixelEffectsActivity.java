package lorrolin.com.pixeleffectsmodule.activity;

import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;

import lorrolin.com.editormodulecommon.IEditorMainPhoto;
import lorrolin.com.overlaysmodule.activity.OverlaysActivity;
import lorrolin.com.pixeleffectsmodule.adapter.PixelEffectsAdapter;

/**
 * Pixel effects screen. The mask picked in the strip, a bright shape on black, shows the working
 * photo where it is bright and black where it is dark; the finger wipes the mask away with a brush
 * as wide as the SeekBar says, which leaves the photo there. Accept draws this into one bitmap.
 */
public class PixelEffectsActivity extends OverlaysActivity {

    /**
     * Turns the mask into black whose opacity is the mask's darkness: alpha = A - luminance, so a
     * white pixel and a wiped one are clear and a black one is opaque.
     */
    static final ColorMatrixColorFilter DARKNESS = new ColorMatrixColorFilter(new float[]{
            0, 0, 0, 0, 0,
            0, 0, 0, 0, 0,
            0, 0, 0, 0, 0,
            -0.299f, -0.587f, -0.114f, 1, 0});
    PixelEffectsAdapter pixelEffectsAdapter;

    public static void startPixelEffectsActivity(IEditorMainPhoto iEditorMainPhoto) {
        start(iEditorMainPhoto, PixelEffectsActivity.class);
    }

    @Override
    protected void makeStrip(RecyclerView recyclerView) {
        maskImage.setColorFilter(DARKNESS);
        pixelEffectsAdapter = new PixelEffectsAdapter(recyclerView, this, maskImage, 1);
    }

    @Override
    protected Paint maskPaint() {
        Paint paint = new Paint();
        paint.setColorFilter(DARKNESS);
        return paint;
    }
}
