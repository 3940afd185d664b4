/*
 * Robolectric tests of the Enhance module's slider. The editor opens on a flat photo and the
 * module bar opens Enhance. An item of its three-item strip is picked, and the SeekBar's progress
 * goes into the effected bitmap that the centre view shows. Closing with No puts the current
 * bitmap back, and SliderFragment.adjust is also called directly on a 2 by 2 bitmap.
 */
package lorrolin.com.enhancemodule.fragment;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.widget.SeekBar;

import com.lorrolin.common.StoreManager;

import it.sephiroth.android.library.imagezoom.graphics.IBitmapDrawable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import lorrolin.com.AppHarness;
import lorrolin.com.editorcore.EditorMainPhoto;
import lorrolin.com.enhancemodule.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SliderFragmentTest {

    /** The editor on a 300x200 photo of rgb(100, 80, 60), with Enhance open. */
    static EditorMainPhoto openEnhance() throws Exception {
        Bitmap photo = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        // A flat colour, so the pixel sampled at (150, 100) stands for the whole photo.
        photo.eraseColor(Color.rgb(100, 80, 60));
        EditorMainPhoto editor = AppHarness.openEditor(photo);
        AppHarness.tapModule(editor, "lorrolin.com.enhancemodule.EnhanceEditorModule");
        return editor;
    }

    @Test
    public void brightnessSliderBrightensThePhotoAndStoresIt() throws Exception {
        EditorMainPhoto editor = openEnhance();
        RecyclerView strip = (RecyclerView) editor.findViewById(R.id.editor_recyclerview);
        assertEquals(3, strip.getAdapter().getItemCount());
        // Position 0 is the brightness item; after the click, the editor must show its accept
        // control.
        strip.findViewHolderForAdapterPosition(0).itemView.performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(editor.isAcceptExist());

        ((SeekBar) editor.findViewById(R.id.slider)).setProgress(150);

        // Red must go from 100 to about 227 and blue from 60 to about 187, each within 2.
        Bitmap effected = StoreManager.getCurrentEffecdedBitmap();
        int before = StoreManager.getCurrentBitmap().getPixel(150, 100);
        int after = effected.getPixel(150, 100);
        assertEquals(Color.red(before) + 127, Color.red(after), 2);
        assertEquals(Color.blue(before) + 127, Color.blue(after), 2);
        // The centre view's drawable holds the same effected bitmap object.
        assertSame(effected, ((IBitmapDrawable) editor.getImageViewCenter().getDrawable()).getBitmap());
    }

    @Test
    public void closeAnsweredNoPutsThePhotoBack() throws Exception {
        EditorMainPhoto editor = openEnhance();
        AppHarness.pick(editor.findViewById(R.id.editor_recyclerview), 0);
        ((SeekBar) editor.findViewById(R.id.slider)).setProgress(60);
        // Kept for comparison, because answering No should make it the effected bitmap again.
        Bitmap current = StoreManager.getCurrentBitmap();

        AppHarness.close((Toolbar) editor.findViewById(lorrolin.com.editorcore.R.id.postToolbar));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        // Runs the work the No button posts before the bitmaps are read.
        ShadowLooper.idleMainLooper();

        assertSame(current, StoreManager.getCurrentEffecdedBitmap());
        assertEquals(current.getPixel(150, 100), AppHarness.shown(editor).getPixel(150, 100));
        // Red is back at the photo's 100, so the slider's change is gone from the view as well.
        assertEquals(100, Color.red(AppHarness.shown(editor).getPixel(150, 100)), 2);
    }

    @Test
    public void contrastSpreadsAndSaturationGreys() {
        Bitmap src = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
        src.eraseColor(Color.rgb(200, 100, 60));
        int contrast = SliderFragment.adjust(src, SliderFragment.MODE_CONTRAST, 50).getPixel(0, 0);
        // 1.5 * c - 64
        assertEquals(236, Color.red(contrast), 2);
        assertEquals(86, Color.green(contrast), 2);
        assertEquals(26, Color.blue(contrast), 2);
        // Saturation -100 must leave the three channels equal within 1, which is a grey.
        int grey = SliderFragment.adjust(src, SliderFragment.MODE_SATURATION, -100).getPixel(0, 0);
        assertEquals(Color.red(grey), Color.green(grey), 1);
        assertEquals(Color.green(grey), Color.blue(grey), 1);
    }
}
