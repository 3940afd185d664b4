/*
 * Runs the text module end to end in Robolectric with native graphics, so text really renders into
 * bitmaps. Each test opens the editor on a plain 600 by 400 photo, taps the text module and types
 * "HH", then works the tool strip, whose rows put their panels in preview_container. The tests
 * check that accepting burns the coloured, outlined, half-opaque text into the bitmap where it was
 * dragged, that closing leaves both stored bitmaps untouched, and that snapping the font strip
 * changes the text's typeface.
 */
package lorrolin.com.text.fragment;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.os.SystemClock;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;

import com.lorrolin.common.StoreManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import it.sephiroth.android.library.imagezoom.graphics.IBitmapDrawable;
import lorrolin.com.AppHarness;
import lorrolin.com.backgroundmodule.adapter.ColorPickerAdapter;
import lorrolin.com.editorcore.EditorMainFragment;
import lorrolin.com.editorcore.EditorMainPhoto;
import lorrolin.com.text.R;
import lorrolin.com.text.view.TextOverlayView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AddTextFragmentTest {

    /**
     * Entries 5 and 12 of the colour picker, the same indices the tests tap with pickColour, so
     * expected colours match what the taps chose.
     */
    static final int RED = ColorPickerAdapter.colors[5], GREEN = ColorPickerAdapter.colors[12];

    /** The editor on a plain photo, the text module open and the text typed. */
    static EditorMainPhoto openText(String text) throws Exception {
        // A single fill colour makes any pixel away from the text, such as (5, 5), the ground; the
        // changed-pixel loop below also relies on the width being 600.
        Bitmap photo = Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.rgb(40, 120, 200));
        EditorMainPhoto editor = AppHarness.openEditor(photo);
        AppHarness.tapModule(editor, "lorrolin.com.text.TextEditorModule");
        ((EditText) editor.findViewById(R.id.text_input)).setText(text);
        return editor;
    }

    /** Taps row pos of the tool strip and returns the panel it put in the middle slot. */
    static View tool(EditorMainPhoto editor, int pos) {
        // The bottom controls fragment holds the tool strip; once the looper idles, the panel the
        // tapped row opened is the view in preview_container.
        View bottom = editor.getSupportFragmentManager().findFragmentById(R.id.controls_container).getView();
        ((RecyclerView) bottom.findViewById(R.id.editor_recyclerview)).findViewHolderForAdapterPosition(pos).itemView.performClick();
        ShadowLooper.idleMainLooper();
        return editor.getSupportFragmentManager().findFragmentById(R.id.preview_container).getView();
    }

    static void pickColour(View panel, int index) {
        RecyclerView colours = (RecyclerView) panel.findViewById(R.id.recyclerViewColor);
        // Scrolling first lays out the holder at index, since findViewHolderForAdapterPosition
        // yields null for positions not laid out.
        colours.scrollToPosition(index);
        ShadowLooper.idleMainLooper();
        colours.findViewHolderForAdapterPosition(index).itemView.performClick();
    }

    static boolean touch(View view, int action, float x, float y) {
        // The return value is whether the view consumed the event; for the overlay, false means
        // the touch goes on to the view below.
        return view.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0));
    }

    static int[] pixels(Bitmap bitmap) {
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        return pixels;
    }

    /** Whether some pixel is the colour, each channel alpha included within 3. */
    static boolean shows(Bitmap bitmap, int colour) {
        for (int p : pixels(bitmap))
            if (Math.abs(Color.alpha(p) - Color.alpha(colour)) <= 3 && Math.abs(Color.red(p) - Color.red(colour)) <= 3
                    && Math.abs(Color.green(p) - Color.green(colour)) <= 3 && Math.abs(Color.blue(p) - Color.blue(colour)) <= 3)
                return true;
        return false;
    }

    /**
     * Blends colour at alpha over an opaque ground per channel with truncating division; a channel
     * of 255 at alpha 200 over 40 gives (51000 + 2200) / 255 = 208.
     */
    static int over(int colour, int alpha, int ground) {
        return Color.rgb((Color.red(colour) * alpha + Color.red(ground) * (255 - alpha)) / 255,
                (Color.green(colour) * alpha + Color.green(ground) * (255 - alpha)) / 255,
                (Color.blue(colour) * alpha + Color.blue(ground) * (255 - alpha)) / 255);
    }

    @Test
    public void typedTextWithColourStrokeAndOpacityMovedAndDoneIsBurntInWhereItShows() throws Exception {
        EditorMainPhoto editor = openText("HH");
        TextOverlayView panel = (TextOverlayView) editor.findViewById(R.id.text_panel);
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertEquals("close", editor.findViewById(lorrolin.com.editorcore.R.id.postToolbar).getTag());
        pickColour(tool(editor, 1), 5);
        pickColour(tool(editor, 2), 12);
        ((SeekBar) tool(editor, 3).findViewById(R.id.slider)).setProgress(200);
        // The middle of the panel, where the text sits while no drag has set its centre.
        float x = panel.getWidth() / 2f, y = panel.getHeight() / 2f;
        // a touch away from the text is left to the zoomable photo below
        assertFalse(touch(panel, MotionEvent.ACTION_DOWN, 5, 5));
        // The down lands on the text, so the overlay takes the gesture; the move of 40 shifts the
        // text centre right by 40.
        touch(panel, MotionEvent.ACTION_DOWN, x, y);
        touch(panel, MotionEvent.ACTION_MOVE, x + 40, y);
        touch(panel, MotionEvent.ACTION_UP, x + 40, y);

        // the overlay alone: red letters with a green outline, both at alpha 200
        Bitmap shot = Bitmap.createBitmap(panel.getWidth(), panel.getHeight(), Bitmap.Config.ARGB_8888);
        panel.draw(new Canvas(shot));
        // Masking with 0xC8FFFFFF sets alpha to 200, the slider's progress, which drawText applies
        // to its layer; on the transparent shot the pixels keep that alpha.
        assertTrue(shows(shot, RED & 0xC8FFFFFF));
        assertTrue(shows(shot, GREEN & 0xC8FFFFFF));

        Bitmap before = StoreManager.getCurrentEffecdedBitmap();
        // The moved text centre, mapped into bitmap coordinates with the inverse of the image view
        // matrix, the same mapping saveText applies.
        float[] centre = {x + 40, y};
        Matrix toBitmap = new Matrix();
        editor.getImageViewCenter().getImageViewMatrix().invert(toBitmap);
        toBitmap.mapPoints(centre);
        ((Toolbar) editor.findViewById(lorrolin.com.editorcore.R.id.postToolbar)).getMenu().performIdentifierAction(lorrolin.com.editorcore.R.id.action_post, 0);
        ShadowLooper.idleMainLooper();

        Bitmap after = StoreManager.getCurrentEffecdedBitmap();
        assertSame(after, StoreManager.getCurrentBitmap());
        assertSame(after, ((IBitmapDrawable) editor.getImageViewCenter().getDrawable()).getBitmap());
        // The rectangle starts inverted, left 1000 above right -1, so the first changed pixel sets
        // all four sides; 1000 exceeds both photo dimensions.
        Rect changed = new Rect(1000, 1000, -1, -1);
        int[] was = pixels(before), is = pixels(after);
        for (int i = 0; i < is.length; i++)
            if (is[i] != was[i])
                changed.set(Math.min(changed.left, i % 600), Math.min(changed.top, i / 600), Math.max(changed.right, i % 600), Math.max(changed.bottom, i / 600));
        // The vertical tolerance is looser because drawText centres the line on the font's ascent
        // and descent, not on the glyphs' ink.
        assertEquals(centre[0], changed.exactCenterX(), 8);
        assertEquals(centre[1], changed.exactCenterY(), 30);
        // The size bound checks that only the text's neighbourhood changed, not the whole photo.
        assertTrue(changed.toShortString(), changed.width() < 250 && changed.height() < 150);
        int ground = before.getPixel(5, 5);
        assertTrue(shows(after, over(RED, 200, ground)));
        assertTrue(shows(after, over(GREEN, 200, ground)));
        // No fully opaque red remains, so the opacity reached the burnt-in letters.
        assertFalse(shows(after, RED));

        assertEquals(View.GONE, panel.getVisibility());
        assertTrue(editor.getSupportFragmentManager().findFragmentById(R.id.controls_container) instanceof EditorMainFragment);
    }

    @Test
    public void closeLeavesThePhotoAsItWas() throws Exception {
        EditorMainPhoto editor = openText("HH");
        pickColour(tool(editor, 1), 5);
        // Both references are kept to check by identity that closing stored no new bitmap.
        Bitmap current = StoreManager.getCurrentBitmap(), effected = StoreManager.getCurrentEffecdedBitmap();
        editor.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        ShadowLooper.idleMainLooper();

        assertSame(current, StoreManager.getCurrentBitmap());
        assertSame(effected, StoreManager.getCurrentEffecdedBitmap());
        assertFalse(shows(effected, RED));
        assertEquals(View.GONE, editor.findViewById(R.id.text_panel).getVisibility());
        assertTrue(editor.getSupportFragmentManager().findFragmentById(R.id.controls_container) instanceof EditorMainFragment);
    }

    @Test
    public void fontSnapSetsTheTypefaceOfTheText() throws Exception {
        EditorMainPhoto editor = openText("HH");
        RecyclerView fonts = (RecyclerView) tool(editor, 0).findViewById(R.id.editor_recyclerview);
        // A fast fling moves the font strip past its first item before it snaps.
        fonts.fling(5000, 0);
        ShadowLooper.idleMainLooper();
        TextOverlayView panel = (TextOverlayView) editor.findViewById(R.id.text_panel);
        int k = 0;
        // Finds the index of the font whose Typeface is the panel's, comparing by reference; k
        // stops at the length when none matches.
        while (k < RecyclerFontFragment.fonts.length && ResourcesCompat.getFont(editor, RecyclerFontFragment.fonts[k]) != panel.getTypeface())
            k++;
        // The snapped font must be one of the list other than the first.
        assertTrue(k > 0 && k < RecyclerFontFragment.fonts.length);
    }
}
