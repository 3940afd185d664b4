/*
 * An ImageView that is also a drawing surface. Touches become a smoothed path that is committed
 * onto mBitmap when the finger lifts, while a separate overlay bitmap, mDrawBit, can receive line
 * segments built from the static cut coordinates. It shares stroke endpoints, bounding boxes and
 * the selection flag with ImageDrawable through Utils statics, and it can mirror every touch and
 * every line() call to a chained second view. mBitmap must be set through setImageBitmap1 before
 * the first size change, because onSizeChanged rescales it to the view size and builds mCanvas
 * over it.
 */
package lorrolin.com.cutmodule.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.EmbossMaskFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.ImageView;

import java.util.ArrayList;

import lorrolin.com.cutmodule.R;
import lorrolin.com.cutmodule.activity.CutActivity;
import lorrolin.com.cutmodule.utils.Utils;

@SuppressLint("AppCompatCustomView")
public class CustomPaintView2 extends ImageView {
    // 수정될 비트맵사진
    public Bitmap mBitmap;
    /**
     * Canvas over the scaled mBitmap made in onSizeChanged; touch_up commits finished strokes
     * through it.
     */
    private Canvas mCanvas;

    // 실제 그림이 그려질 가상의 캔버스
    public Bitmap mDrawBit = null;
    /**
     * Chained view: it gets each touch event before this view handles it, and each line() call
     * after this one.
     */
    private CustomPaintView2 customPaintView2 = null;
    /**
     * Canvas over mDrawBit, created by generatorBit; proc draws through it.
     */
    public Canvas mPaintCanvas = null;

    // 그리기 설정 값들을 가지고 있는 Paint 객체
    public Paint mPaint;

    private Paint mEraserPaint;
    public Bitmap mainBitmap;
    private final static float MINP = 0.25f;
    private final static float MAXP = 0.75f;
    private int mColor;
    private boolean eraser;

    /**
     * Set through setSecond, which also resets the second bounding box in Utils.
     */
    private boolean isSecond = false;

    // 저장용 X, Y좌표 변수
    private float mX, mY;

    // 수정가능 최소간격
    private static final float TOUCH_TOLERANCE = 4;
    private Path mPath;
    private Paint mBitmapPaint;

    public ImageView mainImage;
    int widthMeasureSpec;
    int heightMeasureSpec;

    ArrayList<Utils.Cord> cords = new ArrayList<>();

    private boolean isDispersion = false;
    private boolean applyDispersion = false;
    private boolean applyCut = false;
    /**
     * Gates proc(); while it is false, proc draws nothing.
     */
    private boolean cutSelect = false;

    /**
     * Returns the live list, so callers share it with this view.
     */
    public ArrayList<Utils.Cord> getCords() {
        return cords;
    }

    /**
     * Sets both the shown image and the bitmap used for touch bounds and for rescaling in
     * onSizeChanged. Alpha is kept so cleared pixels stay transparent.
     */
    public void setImageBitmap1(Bitmap bitmap) {
        bitmap.setHasAlpha(true);
        this.mBitmap = bitmap;

        this.setImageBitmap(bitmap);
    }

    public void setApplyDispersion(boolean applyDispersion) {
        this.applyDispersion = applyDispersion;
    }

    public void setCutSelect(boolean cutSelect) {
        this.cutSelect = cutSelect;
    }

    public boolean getCutSelect() {
        return this.cutSelect;
    }

    public void setApplyCut(boolean applyCut) {
        this.applyCut = applyCut;
    }

    public void setDispersion(boolean dispersion) {
        this.isDispersion = dispersion;
    }

    // 생성자
    public CustomPaintView2(Context context) {
        super(context);
        init(context);
        mPath = new Path();
        mBitmapPaint = new Paint(Paint.DITHER_FLAG);

    }

    /**
     * Like every constructor, runs init for the pen before creating the path.
     */
    public CustomPaintView2(Context context, AttributeSet attrs) {
        super(context, attrs);
        // init Paint
        init(context);

        mPath = new Path();
        mBitmapPaint = new Paint(Paint.DITHER_FLAG);


    }

    public CustomPaintView2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
        mPath = new Path();
        mBitmapPaint = new Paint(Paint.DITHER_FLAG);

    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public CustomPaintView2(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
        mPath = new Path();
        mBitmapPaint = new Paint(Paint.DITHER_FLAG);

    }

    public void setColor(int color) {
    }

    /**
     * Joins consecutive Utils.cutCords points with straight lines on the overlay; for example,
     * points A, B, C give the lines A-B and B-C. With zero or one point the loop does not run. It
     * needs generatorBit to have created mPaintCanvas and cutCords to be non-null.
     */
    public void proc() {
        if (this.cutSelect) {
            for (int i = 0; i < Utils.cutCords.size() - 1; i++) {
                Utils.Cord cord = Utils.cutCords.get(i);
                Utils.Cord cord2 = Utils.cutCords.get(i + 1);
                mPaintCanvas.drawLine(cord.x, cord.y, cord2.x, cord2.y, mPaint);

            }
        }
    }

    /**
     * Allocates a transparent ARGB_8888 overlay at the last measured size. It needs a measured
     * size above 0, because createBitmap rejects 0.
     */
    public void generatorBit() {
        mDrawBit = Bitmap.createBitmap(this.getMeasuredWidth(), this.getMeasuredHeight(),
                Bitmap.Config.ARGB_8888);
        mDrawBit = mDrawBit.copy(Bitmap.Config.ARGB_8888, true);
        mPaintCanvas = new Canvas(mDrawBit);
    }

    EmbossMaskFilter mEmboss;

    /**
     * Default pen: an anti-aliased, round-capped 12 px stroke in the dispersion_transparent
     * colour.
     */
    private void init(Context context) {
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setDither(true);
        mPaint.setColor( ContextCompat.getColor(getContext(), R.color.dispersion_transparent));
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeWidth(12);



        mEraserPaint = new Paint();
        mEraserPaint.setAlpha(0);
        mEraserPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        mEraserPaint.setAntiAlias(true);
        mEraserPaint.setDither(true);
        mEraserPaint.setStyle(Paint.Style.STROKE);
        mEraserPaint.setStrokeJoin(Paint.Join.ROUND);
        mEraserPaint.setStrokeCap(Paint.Cap.ROUND);
        mEraserPaint.setStrokeWidth(40);
    }

    public boolean iseraser = false;

    /**
     * Switches the shared pen to CLEAR mode, so both touch strokes and proc lines wipe pixels to
     * transparent.
     */
    public void eraser(){
        this.iseraser = true;
        mPaint.setColor(Color.TRANSPARENT);
        mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        mPaint.setDither(true);
    }


    /**
     * Switches to a black pen and removes CLEAR mode.
     */
    public void paint2(){
        this.iseraser = false;
        mPaint.setColor(Color.BLACK);
        mPaint.setXfermode(null);
        mPaint.setDither(true);
    }


    /**
     * Restores the init() pen colour and normal blending.
     */
    public void paint(){
        this.iseraser = false;
        mPaint.setColor(ContextCompat.getColor(getContext(), R.color.dispersion_transparent));
        mPaint.setXfermode(null);
        mPaint.setDither(true);
    }

    /**
     * Applies to touch strokes and proc lines alike, since both use mPaint.
     */
    public void setWidth(float width) {
        mPaint.setStrokeWidth(width);
    }

    /**
     * Changes only the colour (0 or mColor) and leaves the transfer mode as eraser(), paint() or
     * paint2() last set it.
     */
    public void setEraser(boolean isEraser) {
        this.eraser = isEraser;
        this.mPaint.setColor(this.eraser ? Color.TRANSPARENT : this.mColor);
    }

    public Bitmap getPaintBit() {
        return mDrawBit;
    }

    /**
     * Recycles the old overlay before building a new one, so any reference obtained earlier from
     * getPaintBit then points to a recycled bitmap.
     */
    public void reset() {
        if (mDrawBit != null && !mDrawBit.isRecycled()) {
            mDrawBit.recycle();
        }
        generatorBit();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        this.widthMeasureSpec = widthMeasureSpec;
        this.heightMeasureSpec = heightMeasureSpec;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mBitmap = Bitmap.createScaledBitmap(mBitmap, w, h, true);
        mBitmap.setHasAlpha(true);
        Utils.paintViewWidth = w;
        Utils.paintViewHeight = h;
        mCanvas = new Canvas(mBitmap);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        setPadding(0, 0, 0, 0);
        canvas.drawColor(0x99AAAAAA);
        super.onDraw(canvas);
        canvas.drawColor(0x99AAAAAA);
    }

    /**
     * Same replay as ImageDrawable.line: a straight stroke from the first start to the last lift
     * point, committed only in touch_up, then repeated on the chained view.
     */
    public void line() {
        if (Utils.firstX != -1 && Utils.firstY != -1 && Utils.secondX != -1
                && Utils.secondY != -1) {
            touch_start(Utils.firstX, Utils.firstY);
            touch_move(Utils.secondX, Utils.secondY);
            touch_up(Utils.secondX, Utils.secondY);
            if (customPaintView2 != null) {
                customPaintView2.line();
            }
        }
    }


    // when ACTION_DOWN start touch according to the x,y values
    public boolean touch_start(float x, float y) {
        // An out-of-bounds down is ignored and the previous path is kept. firstX/firstY are set
        // only while they are -1.
        if (Utils.check(mBitmap, (int) x, (int) y)) {

            mPath.reset();
            mPath.moveTo(x, y);
            mX = x;
            mY = y;
            if (Utils.firstX == -1 ) {
                Utils.firstX = (int) x;
                Utils.firstY = (int) y;
            }
        }
        return true;
    }

    // 화면 터치후 이동시 ACTION_MOVE 일때 여기를 반드시 타게 된다.
    public boolean touch_move(float x, float y) {
        // Widens the Utils bounding box even for moves below the tolerance. Example: from (20,20)
        // to (30,20) adds quadTo(20,20,25,20) and moves mX/mY to (30,20); a move to (22,21) adds
        // nothing.
        if (Utils.check(mBitmap, (int) x, (int) y)) {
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
                mX = x;
                mY = y;
            }
        }
        return true;
    }

    /**
     * Clamps the lift point into mBitmap; on a 720 px wide bitmap, x=725 becomes 719. The path
     * ends at mX/mY. This needs mCanvas, so onSizeChanged must have run.
     */
    public boolean touch_up(float x, float y) {
        if (x < 0) {
            x = 0;
        }
        if (y < 0) {
            y = 0;
        }
        if (x >= mBitmap.getWidth()) {
            x = mBitmap.getWidth() - 1;
        }
        if (y >= mBitmap.getHeight()) {
            y = mBitmap.getHeight() - 1;
        }
        Log.d("CustomPaintView2", "touch_up context=" + this.getContext().toString());
        // The first lift in a CutActivity sets the shared flag and rebuilds the activity's options
        // menu; later lifts skip this while the flag is true.
        if (!Utils.isSelectedCutArea && this.getContext() instanceof CutActivity) {
            Log.d("CustomPaintView2", "cut area selected");
            CutActivity cutActivity = (CutActivity) this.getContext();
            Utils.isSelectedCutArea = true;
            cutActivity.invalidateOptionsMenu();

        }
        Utils.secondX = (int) x;
        Utils.secondY = (int) y;


        mPath.lineTo(mX, mY);
        // commit the path to our offscreen
        mCanvas.drawPath(mPath, mPaint);
        // kill this so we don't double draw
        mPath.reset();
        return true;
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();


        if (this.customPaintView2 != null) {
            this.customPaintView2.onTouchEvent(event);
        }

        // 해당 부분은 터치이벤트의 값들을 얻어와서 자신이 원하는데로 UI를 바꿔줄 수 있는 부분이다.
        // 즉 터치의 동작 시작 중간 끝에따라 그 터치 이벤트의 좌표에 따라 멋진 짓을 할 수 있다.

        switch (event.getAction()) {
            // 터치를 시작했을때 일때
            case MotionEvent.ACTION_DOWN:
                touch_start(x, y);
                invalidate();
                break;
            // 화면을 터치후 이동을 시작했을 ACTION_MOVE
            case MotionEvent.ACTION_MOVE:
                touch_move(x, y);
                invalidate();
                break;

            // 마지막 위치에서 손가락이 화면에서 떨어 졌을때 발생하는 ACTION_UP 이벤트
            case MotionEvent.ACTION_UP:
                touch_up(x, y);
                invalidate();
                break;
            default:
                break;
        }

        return true;
    }

    public CustomPaintView2 getCustomPaintView2() {
        return customPaintView2;
    }

    public void setCustomPaintView2(CustomPaintView2 customPaintView2) {
        this.customPaintView2 = customPaintView2;
    }

    public boolean isSecond() {
        return isSecond;
    }

    /**
     * Turning it on resets the second bounding box to the full 0..cutWidth by 0..cutHeight range; turning it
     * off leaves Utils unchanged.
     */
    public void setSecond(boolean second) {
        isSecond = second;
        if (isSecond) {
            Utils.minX2 = 0;
            Utils.minY2 = 0;
            Utils.maxX2 = Utils.cutWidth;
            Utils.maxY2 = Utils.cutHeight;
        }
    }


}
