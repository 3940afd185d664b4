/*
 * Seek bar that keeps its own reference to the thumb drawable: each setThumb call goes to the base
 * class first and is then recorded in mThumb, which getSeekBarThumb hands back.
 */
package lorrolin.com.collage.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatSeekBar;
import android.util.AttributeSet;

public class SeekBarHint extends AppCompatSeekBar {

    /**
     * Last drawable passed to setThumb; null until the first call.
     */
    Drawable mThumb;

    public SeekBarHint(Context context) {
        super(context);
    }

    public SeekBarHint(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public SeekBarHint(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setThumb(Drawable thumb) {
        super.setThumb(thumb);
        mThumb = thumb;
    }

    public Drawable getSeekBarThumb() {
        return mThumb;
    }
}
