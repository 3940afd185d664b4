package lorrolin.com.text.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

/**
 * A transparent layer with the bounds of the editor's image view. It draws one line of text
 * centred on a point that the user can drag; a touch away from the text goes on to the image view
 * below. drawText paints the same text onto any canvas, so it also serves to burn it in.
 */
public class TextOverlayView extends View {

    String text = "";
    /**
     * Centre of the text in view coordinates; negative means the centre of the view.
     */
    float centerX = -1;
    float centerY = -1;
    Paint fillPaint;
    Paint strokePaint;
    int strokeAmount;
    int opacity;
    float lastX;
    float lastY;

    public TextOverlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setTextAlign(Paint.Align.CENTER);
        fillPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 40, getResources().getDisplayMetrics()));
        strokePaint = new Paint(fillPaint);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeJoin(Paint.Join.ROUND);
        reset();
    }

    /**
     * No text, white without stroke, fully opaque, default font, in the middle of the view.
     */
    public void reset() {
        text = "";
        centerX = -1;
        centerY = -1;
        fillPaint.setColor(Color.WHITE);
        strokePaint.setColor(Color.BLACK);
        setTypeface(null);
        setStrokeWidth(0);
        opacity = 255;
        invalidate();
    }

    public void setText(String text) {
        this.text = text;
        invalidate();
    }

    public void setTypeface(Typeface typeface) {
        fillPaint.setTypeface(typeface);
        strokePaint.setTypeface(typeface);
        invalidate();
    }

    public Typeface getTypeface() {
        return fillPaint.getTypeface();
    }

    public void setTextColor(int color) {
        fillPaint.setColor(color);
        invalidate();
    }

    public void setStrokeColor(int color) {
        strokePaint.setColor(color);
        invalidate();
    }

    /**
     * amount 0..100; 100 gives an outline a quarter of the text size wide.
     */
    public void setStrokeWidth(int amount) {
        strokeAmount = amount;
        strokePaint.setStrokeWidth(amount * fillPaint.getTextSize() / 400f);
        invalidate();
    }

    /**
     * alpha 0..255 for the text and its outline together.
     */
    public void setTextOpacity(int alpha) {
        opacity = alpha;
        invalidate();
    }

    float x() {
        return centerX < 0 ? getWidth() / 2f : centerX;
    }

    float y() {
        return centerY < 0 ? getHeight() / 2f : centerY;
    }

    /**
     * Draws the text in view coordinates; a canvas with another matrix maps them on.
     */
    public void drawText(Canvas canvas) {
        if (text.length() == 0)
            return;
        Paint.FontMetrics metrics = fillPaint.getFontMetrics();
        float baseline = y() - (metrics.ascent + metrics.descent) / 2;
        // One layer, so the outline does not show through half-transparent letters.
        canvas.saveLayerAlpha(null, opacity);
        if (strokeAmount > 0)
            canvas.drawText(text, x(), baseline, strokePaint);
        canvas.drawText(text, x(), baseline, fillPaint);
        canvas.restore();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawText(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            float halfWidth = fillPaint.measureText(text) / 2, size = fillPaint.getTextSize();
            RectF bounds = new RectF(x() - halfWidth - size / 2, y() - size, x() + halfWidth + size / 2, y() + size);
            if (text.length() == 0 || !bounds.contains(event.getX(), event.getY()))
                return false;
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            centerX = x() + event.getX() - lastX;
            centerY = y() + event.getY() - lastY;
            invalidate();
        }
        lastX = event.getX();
        lastY = event.getY();
        return true;
    }
}
