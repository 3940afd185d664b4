/*
 * Keeps stickers in insertion order, draws each through its own matrix and frames the selected one
 * with a white border and two corner handles. A touch-down picks what the gesture does: delete,
 * rotate-and-scale, or move of the topmost sticker under the finger. Later move events apply that
 * mode to the selected sticker's matrix until up or cancel resets it. StickerItem supplies the
 * mapped corners, centre and hit test; the bank is handed out as it is.
 */
package lorrolin.com.stickermodule.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.LinkedHashMap;

import lorrolin.com.stickermodule.R;

/**
 * Transparent layer over the editor's image, with the same bounds, that holds the stickers. A
 * sticker is moved by dragging it, turned and scaled with the handle at its bottom-right corner
 * and removed with the handle at its top-left corner. A touch that hits no sticker is left to the
 * zoom view beneath.
 */
public class StickerView extends View {
    private static final int MODE_NONE = 0;
    private static final int MODE_MOVE = 1;
    private static final int MODE_ROTATE = 2;

    /**
     * Iteration order is draw order, so later stickers lie on top; keys come from nextId, which
     * only grows, so a key is never reused after a removal or clear.
     */
    private LinkedHashMap<Integer, StickerItem> bank = new LinkedHashMap<Integer, StickerItem>();
    private int nextId = 0;
    /**
     * The selected sticker, the only one drawn with border and handles; null when nothing is
     * selected.
     */
    private StickerItem current;
    /**
     * Set on ACTION_DOWN and read by the following ACTION_MOVE events of the same gesture.
     */
    private int mode = MODE_NONE;
    private float lastX, lastY;

    private Bitmap deleteHandle, rotateHandle;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public StickerView(Context context) {
        this(context, null);
    }

    public StickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        deleteHandle = BitmapFactory.decodeResource(getResources(), R.drawable.sticker_delete);
        rotateHandle = BitmapFactory.decodeResource(getResources(), R.drawable.sticker_rotate);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStrokeWidth(2);
    }

    /**
     * Adds the bitmap as a new sticker in the middle of the view, scaled down to at most half the
     * view's width and height.
     */
    public void addBitImage(Bitmap bitmap) {
        StickerItem item = new StickerItem(bitmap);
        // For a 1000x800 view and a 1000x400 bitmap: min(500/1000, 400/400) = 0.5, giving 500x200
        // placed at (250, 300); a small bitmap keeps scale 1.
        float scale = Math.min(1f, Math.min(getWidth() / 2f / bitmap.getWidth(), getHeight() / 2f / bitmap.getHeight()));
        item.matrix.postScale(scale, scale);
        item.matrix.postTranslate((getWidth() - bitmap.getWidth() * scale) / 2, (getHeight() - bitmap.getHeight() * scale) / 2);
        bank.put(nextId++, item);
        current = item;
        invalidate();
    }

    public LinkedHashMap<Integer, StickerItem> getBank() {
        return bank;
    }

    public void clear() {
        bank.clear();
        current = null;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (StickerItem item : bank.values()) {
            canvas.drawBitmap(item.bitmap, item.matrix, paint);
        }
        if (current != null) {
            float[] p = current.points();
            Path border = new Path();
            border.moveTo(p[0], p[1]);
            border.lineTo(p[2], p[3]);
            border.lineTo(p[4], p[5]);
            border.lineTo(p[6], p[7]);
            border.close();
            canvas.drawPath(border, borderPaint);
            // Each handle is centred on its corner: delete on the top-left point, rotate on the
            // bottom-right one.
            canvas.drawBitmap(deleteHandle, p[0] - deleteHandle.getWidth() / 2f, p[1] - deleteHandle.getHeight() / 2f, paint);
            canvas.drawBitmap(rotateHandle, p[4] - rotateHandle.getWidth() / 2f, p[5] - rotateHandle.getHeight() / 2f, paint);
        }
    }

    private static boolean near(float x, float y, float hx, float hy, Bitmap handle) {
        // The hit box is a square whose half-side is the handle's larger side, twice the drawn
        // half-size; a 48x48 handle accepts touches up to 48 px away on each axis.
        float r = Math.max(handle.getWidth(), handle.getHeight());
        return Math.abs(x - hx) <= r && Math.abs(y - hy) <= r;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mode = MODE_NONE;
                if (current != null) {
                    float[] p = current.points();
                    // Delete is tested before rotate, so on a sticker small enough for both boxes
                    // to cover the touch, the sticker is removed.
                    if (near(x, y, p[0], p[1], deleteHandle)) {
                        // Removes the entry holding this very item; other keys stay as they were.
                        bank.values().remove(current);
                        current = null;
                        invalidate();
                        return true;
                    }
                    if (near(x, y, p[4], p[5], rotateHandle)) {
                        mode = MODE_ROTATE;
                    }
                }
                if (mode == MODE_NONE) {
                    StickerItem hit = null;
                    // The loop keeps the last match, which is the topmost drawn sticker.
                    for (StickerItem item : bank.values()) {
                        if (item.contains(x, y)) {
                            hit = item;
                        }
                    }
                    if (hit == null) {
                        // Returning false on the down event leaves the whole gesture to the view
                        // beneath; the earlier selection stays.
                        return false;
                    }
                    current = hit;
                    mode = MODE_MOVE;
                }
                lastX = x;
                lastY = y;
                invalidate();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mode == MODE_MOVE) {
                    current.matrix.postTranslate(x - lastX, y - lastY);
                } else if (mode == MODE_ROTATE) {
                    float[] p = current.points();
                    float cx = p[8], cy = p[9];
                    double before = Math.hypot(lastX - cx, lastY - cy);
                    double after = Math.hypot(x - cx, y - cy);
                    if (before > 0 && after > 0) {
                        // Centre (100,100), last point (150,100), new point (100,200): distances
                        // 50 and 100 give scale 2 and the atan2 difference gives 90 degrees; the
                        // guard skips a finger on the centre, where the ratio would divide by
                        // zero.
                        float scale = (float) (after / before);
                        float degrees = (float) Math.toDegrees(Math.atan2(y - cy, x - cx) - Math.atan2(lastY - cy, lastX - cx));
                        current.matrix.postScale(scale, scale, cx, cy);
                        current.matrix.postRotate(degrees, cx, cy);
                    }
                }
                lastX = x;
                lastY = y;
                invalidate();
                // Outside a sticker gesture the event is reported as not consumed.
                return mode != MODE_NONE;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mode = MODE_NONE;
                return true;
        }
        return mode != MODE_NONE;
    }
}
