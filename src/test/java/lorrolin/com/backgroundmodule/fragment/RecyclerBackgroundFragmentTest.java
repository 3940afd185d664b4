/*
 * Drives the editor's background module through its UI under Robolectric with native graphics.
 * openCategory taps the module in the editor's bar and chooses a category, then a colour or
 * pattern tap leaves a snapshot in StoreManager that the tests read back. The first test checks
 * that a colour fills the bands around a wide photo, and that the snapshot outlives the editor
 * being closed by the blur module. The second needs the server from AppHarness for the pattern
 * image. The third reuses CollageJobsTest's photo files, Media provider and descriptor count to
 * check this module's own Utils decoding.
 */
package lorrolin.com.backgroundmodule.fragment;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.content.DialogInterface;
import android.graphics.Color;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.lorrolin.common.DialogInfo;
import com.lorrolin.common.StoreManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.InputStream;
import java.net.URL;

import lorrolin.com.AppHarness;
import lorrolin.com.backgroundmodule.R;
import lorrolin.com.backgroundmodule.adapter.ColorPickerAdapter;
import lorrolin.com.backgroundmodule.utils.AppConfig;
import lorrolin.com.backgroundmodule.utils.Utils;
import lorrolin.com.blurmodule.activity.BlurActivity;
import lorrolin.com.collage.activities.CollageJobsTest;
import lorrolin.com.editorcore.EditorMainPhoto;
import server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RecyclerBackgroundFragmentTest {

    /**
     * Opens the background module, then the category at the given adapter position. The holder at
     * that position must already be laid out, otherwise findViewHolderForAdapterPosition gives
     * null and the click throws.
     */
    static EditorMainPhoto openCategory(EditorMainPhoto editor, int index) {
        AppHarness.tapModule(editor, "lorrolin.com.backgroundmodule.BackgroundEditorModule");
        RecyclerView categories = (RecyclerView) editor.findViewById(R.id.editor_recyclerview);
        categories.findViewHolderForAdapterPosition(index).itemView.performClick();
        ShadowLooper.idleMainLooper();
        // The category list hides once a category is chosen, so this shows the click reached its
        // handler.
        assertEquals(View.GONE, categories.getVisibility());
        return editor;
    }

    /**
     * Scrolls first because the RecyclerView only binds holders near its visible range, so
     * position 9 could otherwise have no holder. It idles the looper after the scroll so layout
     * runs, and again after the click so posted work runs. The result is StoreManager's effected
     * bitmap, the snapshot this pick produced.
     */
    static Bitmap pickColour(EditorMainPhoto editor, int index) {
        RecyclerView colours = (RecyclerView) editor.findViewById(R.id.recyclerViewColor);
        colours.scrollToPosition(index);
        ShadowLooper.idleMainLooper();
        colours.findViewHolderForAdapterPosition(index).itemView.performClick();
        ShadowLooper.idleMainLooper();
        return StoreManager.getCurrentEffecdedBitmap();
    }

    @Test
    public void colourPickFillsTheMarginsOfTheSnapshotWhichOutlivesTheEditorClosedByBlur() throws Exception {
        // At 600 x 100 the photo is far wider than tall, so fitting it to the work space leaves
        // bands above and below it; these are the margins the colour must fill.
        Bitmap wide = Bitmap.createBitmap(600, 100, Bitmap.Config.ARGB_8888);
        wide.eraseColor(Color.rgb(200, 40, 40));
        // the editor as the home screen opened it, held by a controller so that it can be destroyed
        ActivityController<EditorMainPhoto> controller = Robolectric.buildActivity(EditorMainPhoto.class,
                AppHarness.openEditor(wide).getIntent()).setup();
        // Position 1 is taken as the category whose strip holds ColorPickerAdapter's colours; the
        // next test takes position 2 for patterns.
        EditorMainPhoto editor = openCategory(controller.get(), 1);

        // The first snapshot is kept and checked after the second pick, so a new pick must not
        // paint into the previous snapshot.
        Bitmap first = pickColour(editor, 2);
        Bitmap second = pickColour(editor, 9);
        View workSpace = editor.findViewById(R.id.work_space);
        // The snapshot takes the work space view's width, not the photo's 600 px.
        assertEquals(workSpace.getWidth(), second.getWidth());
        // Row 3 from the top lies in the band above the photo, and the middle row lies on the
        // photo itself.
        int x = second.getWidth() / 2, margin = 3, middle = second.getHeight() / 2;
        assertEquals(ColorPickerAdapter.colors[2], first.getPixel(x, margin));
        assertEquals(ColorPickerAdapter.colors[9], second.getPixel(x, margin));
        // Full alpha is ORed in so that only the colour bytes count. The two packed ints are then
        // compared as numbers within 0x0a0a0a of each other, which lets JPEG rounding pass.
        assertEquals(Color.rgb(200, 40, 40), second.getPixel(x, middle) | 0xff000000, 0x0a0a0a);

        // Marks the blur module's first-visit info as seen, as BlurJobsTest.stripes does.
        DialogInfo seen = new DialogInfo();
        seen.is_shown_blur_dialog = true;
        StoreManager.setCurrentDialogInfo(seen, editor);
        // The dialog this tap raises is confirmed on its positive button, and after that the
        // editor starts BlurActivity.
        AppHarness.tapModule(editor, "lorrolin.com.blurmodule.BlurEditorModule");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        AppHarness.next(editor, BlurActivity.class);
        assertTrue(editor.isFinishing());
        // Destroys the editor through its controller. The checks after this show that destroying
        // it neither recycles nor repaints the snapshot, and that the snapshot itself, by
        // identity, is now StoreManager's current bitmap.
        controller.pause().stop().destroy();
        assertFalse(second.isRecycled());
        assertTrue(StoreManager.getCurrentBitmap() == second);
        assertEquals(ColorPickerAdapter.colors[9], second.getPixel(x, margin));
    }

    @Test
    public void patternPickPutsTheServersImageBehindThePhoto() throws Exception {
        // The server supplies the pattern images; it is stopped in finally so that a failed
        // assertion does not leave its port taken.
        StandInServer server = AppHarness.startServer();
        try {
            Bitmap wide = Bitmap.createBitmap(600, 100, Bitmap.Config.ARGB_8888);
            wide.eraseColor(Color.rgb(200, 40, 40));
            EditorMainPhoto editor = openCategory(AppHarness.openEditor(wide), 2);
            // Remembered so that await can tell, by identity, when the pattern loaded in the
            // background has replaced the effected bitmap.
            final Bitmap photo = StoreManager.getCurrentBitmap();
            ((RecyclerView) editor.findViewById(R.id.recyclerViewColor)).findViewHolderForAdapterPosition(0).itemView.performClick();
            AppHarness.await(() -> StoreManager.getCurrentEffecdedBitmap() != photo);

            Bitmap pattern;
            // Fetches pattern_085.jpg from the server directly, taken as the image behind adapter
            // position 0, to get the colour the margin should carry.
            try (InputStream in = new URL(AppConfig.getPattern2Path("pattern_085.jpg")).openStream()) {
                pattern = BitmapFactory.decodeStream(in);
            }
            // the pattern's plain ground along its top edge shows in the margin above the photo
            int ground = pattern.getPixel(pattern.getWidth() / 2, 2);
            // Row 3 of the snapshot lies in the band above the photo. Each channel may differ by
            // 8, since decoding and scaling shift the values slightly.
            Bitmap snapshot = StoreManager.getCurrentEffecdedBitmap();
            int margin = snapshot.getPixel(snapshot.getWidth() / 2, 3);
            assertEquals(Color.red(ground), Color.red(margin), 8);
            assertEquals(Color.green(ground), Color.green(margin), 8);
            assertEquals(Color.blue(ground), Color.blue(margin), 8);
        } finally {
            server.stop();
        }
    }

    @Test
    public void decodingTurnsACameraPhotoUprightClosesWhatItOpensAndGivesNullForNoPicture() throws Exception {
        // The 40 x 20 red-and-blue file from CollageJobsTest, whose EXIF asks for a quarter turn;
        // decoding here goes through this module's own Utils.
        File file = CollageJobsTest.photoTurnedByExif();
        // a quarter turn clockwise takes the red left half to the top
        Bitmap upright = Utils.decodeFile(file.getAbsolutePath(), 1024, true);
        // A width of 20, the stored height, shows the turn was applied; red then lies at (10, 5)
        // in the top half and blue at (10, 35) in the bottom half.
        assertEquals(20, upright.getWidth());
        CollageJobsTest.assertColour(CollageJobsTest.RED, upright.getPixel(10, 5));
        CollageJobsTest.assertColour(CollageJobsTest.BLUE, upright.getPixel(10, 35));

        // Media.files is static and other tests fill it, so it is cleared before this one file is
        // added.
        CollageJobsTest.Media.files.clear();
        CollageJobsTest.Media.files.add(file);
        // "media" is MediaStore's authority, so id 1 below reaches Media.openFile, which maps it
        // to files.get(0).
        Robolectric.setupContentProvider(CollageJobsTest.Media.class, "media");
        // Runs eight rounds of both decoding paths, so that any descriptor either path leaves open
        // would build up before openOn counts them.
        for (int i = 0; i < 8; i++) {
            assertEquals(20, Utils.decodeFile(file.getAbsolutePath(), 1024, true).getWidth());
            // Through the provider, with false as the last argument, the width stays 40, so this
            // path does not turn the photo.
            assertEquals(40, Utils.getScaledBitmapFromId(RuntimeEnvironment.getApplication(), 1, 0, 1024, false).getWidth());
        }
        assertEquals("descriptors left open on the photo", 0, CollageJobsTest.openOn(file));

        // A text file named .jpg gives null rather than an exception.
        assertNull(Utils.decodeFile(CollageJobsTest.notAPicture().getAbsolutePath(), 1024, true));
    }
}
