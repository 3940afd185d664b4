/*
 * Robolectric tests of the paint module drawing on the editor's photo. The stroke helper converts
 * photo pixel coordinates to view coordinates through the centre image view's matrix, and sends a
 * down, two moves and an up to the drawing surface that the module adds to the work space's
 * parent. After each stroke it reads the effected bitmap. The first test paints two strokes of
 * different widths in the sixth palette colour, measures their thickness with run, then commits
 * them through the next module's dialog. The second zooms in first and checks that a stroke leaves
 * the zoom and paints black.
 */
package lorrolin.com.paintmodule.fragment;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.lorrolin.common.StoreManager;

import it.sephiroth.android.library.imagezoom.graphics.IBitmapDrawable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import lorrolin.com.AppHarness;
import lorrolin.com.backgroundmodule.adapter.ColorPickerAdapter;
import lorrolin.com.editorcore.EditorMainPhoto;
import lorrolin.com.paintmodule.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PaintFragmentTest {

    /** A finger stroke across the photo along bitmap row y, given in bitmap pixels. */
    static Bitmap stroke(EditorMainPhoto editor, View surface, float x0, float x1, float y) {
        // The matrix maps bitmap pixels to view pixels, so x0, x1 and y can be given in photo
        // coordinates.
        Matrix toView = editor.getImageViewCenter().getImageViewMatrix();
        float[] points = {x0, y, (x0 + x1) / 2, y, x1, y};
        toView.mapPoints(points);
        // Four events use three points. DOWN goes at the start, the first MOVE at the midpoint,
        // and both the second MOVE and the UP at the end.
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < actions.length; i++) {
            // Picks the point index for each event: i = 0, 1, 2, 3 gives 0, 2, 4, 4, so the last
            // two events share the end point.
            int p = Math.min(i, 2) * 2;
            // Event times step by 10 ms so the moves follow the down in order.
            surface.dispatchTouchEvent(MotionEvent.obtain(0, i * 10, actions[i], points[p], points[p + 1], 0));
        }
        // Runs queued main-thread work so the stroke has been drawn before the effected bitmap is
        // read.
        ShadowLooper.idleMainLooper();
        return StoreManager.getCurrentEffecdedBitmap();
    }

    /**
     * Counts the pixels in column x that equal colour exactly. A stroke crossing the column adds
     * about its width to the count.
     */
    static int run(Bitmap bitmap, int x, int colour) {
        int n = 0;
        for (int y = 0; y < bitmap.getHeight(); y++) {
            if (bitmap.getPixel(x, y) == colour) n++;
        }
        return n;
    }

    @Test
    public void strokePaintsTheEffectedBitmapInTheChosenColourAndWidth() throws Exception {
        Bitmap photo = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.rgb(90, 120, 90));
        EditorMainPhoto editor = AppHarness.openEditor(photo);
        ViewGroup frame = (ViewGroup) editor.findViewById(R.id.work_space).getParent();
        // Counted before the module opens, so the module's drawing surface is the child at this
        // index.
        int children = frame.getChildCount();
        AppHarness.tapModule(editor, "lorrolin.com.paintmodule.PaintEditorModule");
        View surface = frame.getChildAt(children);
        ((RecyclerView) editor.findViewById(R.id.recyclerViewColor)).findViewHolderForAdapterPosition(6).itemView.performClick();
        // The same index as the clicked palette row, so this is the colour that row chose.
        int pink = ColorPickerAdapter.colors[6];
        SeekBar width = (SeekBar) editor.findViewById(R.id.slider);
        // A small progress value for a thin first stroke; the second stroke uses 20.
        width.setProgress(4);

        Bitmap current = StoreManager.getCurrentBitmap();
        Bitmap thin = stroke(editor, surface, 50, 350, 80);
        // The stroke goes into a new bitmap; the current bitmap stays as it was.
        assertNotSame(current, thin);
        assertSame(thin, ((IBitmapDrawable) editor.getImageViewCenter().getDrawable()).getBitmap());
        assertEquals(pink, thin.getPixel(60, 80));
        assertEquals(pink, thin.getPixel(200, 80));
        assertEquals(pink, thin.getPixel(340, 80));
        // Row 200 is far from the stroke along row 80, and x 380 is past its end at 350, so both
        // keep the photo's pixels.
        assertEquals(current.getPixel(200, 200), thin.getPixel(200, 200));
        assertEquals(current.getPixel(380, 80), thin.getPixel(380, 80));

        width.setProgress(20);
        Bitmap wide = stroke(editor, surface, 50, 350, 200);
        assertEquals(pink, wide.getPixel(200, 200));
        // the first stroke stays on the second copy
        assertEquals(pink, wide.getPixel(200, 80));
        // Column 200 of the wide bitmap also holds the first stroke at row 80. Subtracting thinRun
        // leaves the second stroke alone. For example, 3 pink pixels thin and 15 in wide give
        // wideRun 12, which passes the 3x check.
        int thinRun = run(thin, 200, pink), wideRun = run(wide, 200, pink) - thinRun;
        assertTrue("thin " + thinRun + ", wide " + wideRun, thinRun >= 2 && wideRun >= 3 * thinRun);

        // the next module asks to keep the painting: Yes commits it, and the surface goes with the panel
        AppHarness.tapModule(editor, "lorrolin.com.enhancemodule.EnhanceEditorModule");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the dialog's Yes handler finish before the commit is checked.
        ShadowLooper.idleMainLooper();
        assertSame(wide, StoreManager.getCurrentBitmap());
        // The child count is back to its value before the module, so the drawing surface has been
        // removed.
        assertEquals(children, frame.getChildCount());
    }

    @Test
    public void strokeOnTheZoomedPhotoKeepsTheZoomAndUsesTheDefaultBlackBrush() throws Exception {
        Bitmap photo = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.rgb(90, 120, 90));
        EditorMainPhoto editor = AppHarness.openEditor(photo);
        ViewGroup frame = (ViewGroup) editor.findViewById(R.id.work_space).getParent();
        int children = frame.getChildCount();
        AppHarness.tapModule(editor, "lorrolin.com.paintmodule.PaintEditorModule");
        // A zoom of 2 with duration 0, followed by a one-second idle, lets any scheduled zoom work
        // settle before the matrix is copied.
        editor.getImageViewCenter().zoomTo(2f, 0);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // Copied so that the later comparison uses the values from this moment.
        Matrix zoomed = new Matrix(editor.getImageViewCenter().getImageViewMatrix());

        Bitmap painted = stroke(editor, frame.getChildAt(children), 150, 250, 150);
        assertEquals(zoomed, editor.getImageViewCenter().getImageViewMatrix());
        // No colour was picked in this test, so the stroke shows the brush's default, black.
        assertEquals(Color.BLACK, painted.getPixel(200, 150));
    }
}
