/*
 * Image view that lays itself out as a square whose side is its measured width, with each
 * constructor passing straight through to the base class.
 */
package lorrolin.com.collage.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

public class GallerySquareImageView extends AppCompatImageView {

    public GallerySquareImageView(Context context) {
        super(context);
    }

    public GallerySquareImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public GallerySquareImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        // Height follows width only. A measured width of 360 gives a 360 x 360 view, whatever
        // height the spec allowed.
        setMeasuredDimension(width, width);
    }
}
