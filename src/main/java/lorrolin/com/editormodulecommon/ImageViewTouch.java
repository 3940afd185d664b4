package lorrolin.com.editormodulecommon;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The editor's image view: pinch zoom, pan and double tap come from the imagezoom library.
 */
public class ImageViewTouch extends it.sephiroth.android.library.imagezoom.ImageViewTouch {

    public ImageViewTouch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
