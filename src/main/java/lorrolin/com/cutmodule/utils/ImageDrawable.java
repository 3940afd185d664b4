/*
 * Turns an ImageView's bitmap into a finger-drawing surface. Touch points become a smoothed Path
 * that is stroked straight onto a scaled, mutable copy of the bitmap, and the view is invalidated
 * after every step. The scaled copy and its Canvas are built in a Runnable posted to the view, so
 * touch_up and applyChanges need that Runnable to have run first. Stroke endpoints and the
 * bounding box of moves go into static Utils fields, which line() later replays. A second
 * ImageDrawable can be chained so every touch and every line() call is mirrored onto it.
 */
package lorrolin.com.cutmodule.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import lorrolin.com.cutmodule.R;
import lorrolin.com.cutmodule.activity.CutActivity;

public class ImageDrawable implements View.OnTouchListener {
    /**
     * Holds this instance so the posted Runnable can write the scaled bitmap and its canvas back
     * onto it.
     */
    ImageDrawable outer;
    public ImageView imageView;
    public ImageView baseImageView;
    public Bitmap bitmap;
    private Context context;
    /**
     * Optional chained drawable: it gets each touch event before this one handles it, and each
     * line() call after this one draws.
     */
    ImageDrawable imageDrawable2;


    public Paint mPaint;
    public Paint  mBitmapPaint;
    Rect clipBounds_canvas;
    /**
     * Canvas over the scaled bitmap; null until the posted Runnable runs.
     */
    Canvas canvas;

    public boolean iseraser = false;
    private Paint mEraserPaint;

    int topOffset = 0;
    int[] viewCoords = new int[2];


    public boolean isLine = false;


    private Path mPath;

    // 저장용 X, Y좌표 변수
    private float mX, mY;
    // End of the path's newest piece, where applyChanges restarts the path.
    private float mEndX, mEndY;
    // 수정가능 최소간격
    private static final float TOUCH_TOLERANCE = 4;

    // 생성자
    public ImageDrawable(Context context, Bitmap bitmap, ImageView imageView, ImageView baseImageView,Canvas canvas) {
        this.context = context;
        this.bitmap = bitmap;
        this.imageView = imageView;

        outer = this;

        // Posting delays this until the view has been laid out, so getWidth and getHeight are
        // non-zero; createScaledBitmap rejects a size of 0. After scaling, view touch coordinates
        // equal bitmap pixel coordinates.
        imageView.post(new Runnable() {
            @Override
            public void run() {
                outer.bitmap = Bitmap.createScaledBitmap(outer.bitmap,
                        outer.imageView.getWidth(), outer.imageView.getHeight(), true);
                // A bitmap that already has the view's size comes back as it is; an immutable one
                // is copied so the canvas below can draw on it.
                if (!outer.bitmap.isMutable())
                    outer.bitmap = outer.bitmap.copy(Bitmap.Config.ARGB_8888, true);
                // Alpha is kept so pixels wiped in eraser mode show as transparent.
                outer.bitmap.setHasAlpha(true);
                outer.imageView.setImageBitmap(outer.bitmap);
                outer.canvas = new Canvas(outer.bitmap);
            }
        });


        // init runs before the posted Runnable, so the paints exist at once but the canvas does
        // not.
        init(context);

    }

    /**
     * Reads whatever bitmap imageView currently shows, which after layout is the scaled copy being
     * drawn on. The cast assumes a BitmapDrawable.
     */
    public   Bitmap getBitmap(){
              return ((BitmapDrawable)this.imageView.getDrawable()).getBitmap();
    }

    /**
     * Default pen: an anti-aliased, round-capped 40 px stroke that writes the
     * dispersion_transparent colour in place (SRC), so a stroke over a stroke keeps that colour.
     */
    private void init(Context context) {

        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setColor(ContextCompat.getColor(context, R.color.dispersion_transparent));
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeWidth(40);
        mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
        mPaint.setDither(true);



        mEraserPaint = new Paint();
        mEraserPaint.setAlpha(0);
        mEraserPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        mEraserPaint.setAntiAlias(true);
        mEraserPaint.setDither(true);
        mEraserPaint.setStyle(Paint.Style.STROKE);
        mEraserPaint.setStrokeJoin(Paint.Join.ROUND);
        mEraserPaint.setStrokeCap(Paint.Cap.ROUND);
        mEraserPaint.setStrokeWidth(40);


        mPath = new Path();
        mBitmapPaint = new Paint(Paint.DITHER_FLAG);
    }


    /**
     * Puts the shared pen into CLEAR mode, so later strokes wipe bitmap pixels to full
     * transparency; the colour has no effect in this mode.
     */
    public void eraser(){
        this.iseraser = true;
        mPaint.setColor(Color.TRANSPARENT);
        mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        mPaint.setDither(true);

    }

    /**
     * Switches to a black pen and removes the CLEAR mode that eraser() set.
     */
    public void paint2(){
        this.iseraser = false;
        mPaint.setColor(Color.BLACK);
        mPaint.setXfermode(null);
        mPaint.setDither(true);
    }


    /**
     * Restores the init() pen colour and mode.
     */
    public void paint(){
        this.iseraser = false;
        mPaint.setColor(ContextCompat.getColor(context, R.color.dispersion_transparent));
        mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
        mPaint.setDither(true);
    }

    public void setLine(Boolean isLine) {
        this.isLine = isLine;
    }


    /**
     * Replays a straight stroke from the first stroke's start to the last lift point stored in
     * Utils, and only when all four values differ from -1. Example: first (10,10), second (110,10)
     * gives moveTo (10,10), quadTo control (10,10) ending at (60,10), then lineTo (110,10). If the
     * two points are within 4 px of each other, the path is only a dot at the first point.
     */
    public void line() {
        if (Utils.firstX != -1 && Utils.firstY != -1 && Utils.secondX != -1
                && Utils.secondY != -1) {
            touch_start(Utils.firstX, Utils.firstY);
            Log.d("llline", "1");
            applyChanges();
            touch_move(Utils.secondX, Utils.secondY);
            Log.d("llline", "2");
            applyChanges();
            touch_up(Utils.secondX, Utils.secondY);
            Log.d("llline", "3");
            applyChanges();
            Log.d("llline", "4");
            if (this.imageDrawable2 != null) {
                this.imageDrawable2.line();
            }
        }
    }

    /**
     * A down outside the bitmap is ignored, which leaves the previous path and mX/mY unchanged.
     * firstX/firstY are recorded only while they are -1, so they keep the start of the earliest
     * stroke.
     */
    public boolean touch_start(float x, float y) {
        if (Utils.check(bitmap, (int) x, (int) y)) {

                mPath.reset();
                mPath.moveTo(x, y);
                mX = x;
                mY = y;
                mEndX = x;
                mEndY = y;
                if (Utils.firstX == -1) {
                    Utils.firstX = (int) x;
                    Utils.firstY = (int) y;
                }

        }else{
            Log.d("ImageDrawable", "touch_start outside the bitmap");
        }
        return true;
    }




    /**
     * Every in-bounds move widens the Utils bounding box, even one below the tolerance. For min
     * values, -1 means unset; maxX/maxY start at 0. Each accepted segment is a quad that ends at
     * the midpoint. Example: from (0,0) to (10,4) adds quadTo(0,0,5,2) and sets mX/mY to (10,4).
     */
    public boolean touch_move(float x, float y) {
        if (Utils.check(bitmap, (int) x, (int) y)) {
            float dx = Math.abs(x - mX);
            float dy = Math.abs(y - mY);

            if (Utils.minX > x || Utils.minX == -1) {
                Utils.minX = (int) x;
            }

            if (Utils.minY > y || Utils.minY == -1) {
                Utils.minY = (int) y;
            }

            if (Utils.maxX < x) {
                Utils.maxX = (int) x;
            }

            if (Utils.maxY < y) {
                Utils.maxY = (int) y;
            }

            if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
                mPath.quadTo(mX, mY, (x + mX) / 2, (y + mY) / 2);
                mEndX = (x + mX) / 2;
                mEndY = (y + mY) / 2;
                mX = x;
                mY = y;
            }
        }
        return true;
    }

    /**
     * The lift point is clamped into the bitmap, so secondX/Y always index a real pixel. Example:
     * on a 720 px wide bitmap, x=-3 becomes 0 and x=725 becomes 719. The path itself ends at
     * mX/mY, not at the lift point.
     */
    public boolean touch_up(float x, float y) {
        if (x < 0) {
           x = 0;
        }
        if (y < 0) {
           y = 0;
        }
        if (x >= this.bitmap.getWidth()) {
           x = this.bitmap.getWidth() - 1;
        }
        if (y >= this.bitmap.getHeight()) {
           y = this.bitmap.getHeight() - 1;
        }
        Log.d("ImageDrawable", "touch_up context=" + this.context.toString());
        // The first lift inside a CutActivity once the moves span an area with a width and a
        // height sets the shared flag and makes the activity rebuild its options menu; later
        // lifts skip this while the flag stays true.
        if (!Utils.isSelectedCutArea && this.context instanceof CutActivity
                && Utils.minX != -1 && Utils.maxX > Utils.minX && Utils.maxY > Utils.minY) {
            Log.d("ImageDrawable", "cut area selected");
            CutActivity cutActivity =  (CutActivity) this.context;
            Utils.isSelectedCutArea = true;
            cutActivity.invalidateOptionsMenu();

        }
        Utils.secondX = (int) x;
        Utils.secondY = (int) y;


        mPath.lineTo(mX, mY);
        canvas.drawPath(mPath, mPaint);

        // Reset after committing so the applyChanges call that follows has no path left to draw.
        mPath.reset();
        return true;
    }





    @Override
    public boolean onTouch(View v, MotionEvent event) {
            Log.d("ImageDrawable", "onTouch");
            Log.d("motionEvent.getY()=", event.getY() + "");

            int[] viewCoords = new int[2];
            v.getLocationInWindow(viewCoords);
            this.bitmap.getDensity();
            ((ImageView) v).getDrawable().getBounds();

           Log.d("viewCoords=", viewCoords[0] + "");
           Log.d("viewCoords=", viewCoords[1] + "");

            Log.d("rawX=", event.getRawX() + "");
            Log.d("scaleX=", Utils.scaleX + "");

            float x = event.getX() ;
            float y = event.getY() ;


            if ( this.imageDrawable2 != null) {
                this.imageDrawable2.onTouch(v, event);
            }

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    Log.d("ImageDrawable", "ACTION_DOWN");
                    touch_start(x, y);
                    applyChanges();
                    break;
                case MotionEvent.ACTION_MOVE:
                    Log.d("ImageDrawable", "ACTION_MOVE");
                    touch_move(x, y);
                    applyChanges();

                    break;
                case MotionEvent.ACTION_UP:
                    Log.d("ImageDrawable", "ACTION_UP");
                    touch_up(x, y);
                    applyChanges();

                    break;
                default:
                    break;
            }

        return true;
    }

    /**
     * Strokes the current path onto the bitmap, restarts it at its end so the next call strokes
     * only the newest piece, and then asks the view to redraw.
     */
    private void applyChanges() {

        canvas.drawPath(mPath, mPaint);
        if (!mPath.isEmpty()) {
            mPath.reset();
            mPath.moveTo(mEndX, mEndY);
        }

        imageView.invalidate();
    }

    public void setImageDrawable2(ImageDrawable imageDrawable2) {
        this.imageDrawable2 = imageDrawable2;
    }


}
