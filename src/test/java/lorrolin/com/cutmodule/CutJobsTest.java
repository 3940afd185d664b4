/*
 * Robolectric tests that drive the cut flow the way a user does. A photo opens in the editor, and
 * a tap on the module bar starts CutActivity. Drags on the mask view (imageView1) draw an outline,
 * and save goes through CutApplyActivity to a new editor whose shown bitmap is checked. The
 * helpers run in that order: redBlue or AppHarness.openEditor, then cutScreen, the drags, then
 * save. Other tests read the mask's tint, the Save item's enabled state, a guest's sign-in
 * redirect and the sticker uploaded to AppConfig.HOST.
 */
package lorrolin.com.cutmodule;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;

import com.lorrolin.common.AppConfig;
import com.lorrolin.common.SessionManager;
import com.lorrolin.common.StoreManager;
import com.lorrolin.common.User;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

import lorrolin.com.AppHarness;
import lorrolin.com.cutmodule.activity.CutActivity;
import lorrolin.com.cutmodule.activity.CutApplyActivity;
import lorrolin.com.cutmodule.utils.Utils;
import lorrolin.com.editorcore.EditorMainPhoto;
import server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The cut screens as the editor's module bar opens them.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CutJobsTest {
    /**
     * Set by startServer and stopped by stopServer; JUnit 4 builds a new test instance for each
     * test method, so each test has its own server.
     */
    StandInServer server;

    @Before
    public void startServer() throws Exception {
        server = AppHarness.startServer();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** An editor on a photo red on the left half and blue on the right. */
    static EditorMainPhoto redBlue() throws Exception {
        Bitmap photo = Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.RED);
        Paint blue = new Paint();
        blue.setColor(Color.BLUE);
        // drawRect covers columns 300 to 599, so the colour changes exactly at the middle column
        // of the 600 px photo.
        new Canvas(photo).drawRect(300, 0, 600, 400, blue);
        return AppHarness.openEditor(photo);
    }

    /** The outline of a diamond of the given half-size round the view's centre, in 10 px steps. */
    static float[] diamond(View view, int r) {
        int cx = view.getWidth() / 2, cy = view.getHeight() / 2;
        // The corners run top, right, bottom, left and top again; the fifth entry lets side c = 3
        // read corners[c + 1].
        int[][] corners = {{0, -r}, {r, 0}, {0, r}, {-r, 0}, {0, -r}};
        // There are r / 10 points per side on four sides, two floats each, plus the closing point:
        // r = 100 gives 40 points and 82 floats, and r = 50 gives 42 floats.
        float[] xy = new float[4 * r / 10 * 2 + 2];
        int n = 0;
        for (int c = 0; c < 4; c++)
            for (int s = 0; s < r / 10; s++) {
                // Each point steps from corner c toward corner c + 1 by s * 10 px of the r px run
                // on each axis; for r = 100, c = 0 and s = 3 this gives (cx + 30, cy - 70).
                xy[n++] = cx + corners[c][0] + (corners[c + 1][0] - corners[c][0]) * s * 10f / r;
                xy[n++] = cy + corners[c][1] + (corners[c + 1][1] - corners[c][1]) * s * 10f / r;
            }
        // The loop stops one step short of each next corner, so the top corner (cx, cy - r) is
        // appended to close the outline where it began.
        xy[n++] = cx;
        xy[n] = cy - r;
        return xy;
    }

    /**
     * Sends form as a UTF-8 request body and returns the response body as a UTF-8 string.
     */
    static String post(String url, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        // Writing to the output stream makes HttpURLConnection send a POST instead of its default
        // GET.
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        // getInputStream throws on an HTTP error status, so a failed request fails the test
        // instead of returning an error body.
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    static void assertColour(int expected, int actual) {
        // Compares the four 8-bit channels separately, from blue at shift 0 up to alpha at 24,
        // each within 3. For example, 0xFFFD0200 passes against Color.RED, with red at 253 and
        // green at 2.
        for (int shift = 0; shift < 32; shift += 8)
            assertEquals(expected >>> shift & 255, actual >>> shift & 255, 3);
    }

    /** Opens the cut screen from the editor's module bar. */
    static CutActivity cutScreen(EditorMainPhoto editor) {
        AppHarness.tapModule(editor, "lorrolin.com.cutmodule.CutEditorModule");
        CutActivity cut = AppHarness.next(editor, CutActivity.class);
        // Runs the tasks queued on the main looper, so callers read the mask's size and drag on it
        // only after those tasks.
        ShadowLooper.idleMainLooper();
        return cut;
    }

    /** Saves on both cut screens and returns what the editor opened after them shows. */
    static Bitmap save(CutActivity cut) throws Exception {
        // The cut screen must finish before the apply screen can be taken from it; the apply
        // screen's save then finishes that screen and starts the editor.
        shadowOf(cut).clickMenuItem(R.id.forward_save);
        AppHarness.await(cut::isFinishing);
        CutApplyActivity apply = AppHarness.next(cut, CutApplyActivity.class);
        ShadowLooper.idleMainLooper();
        shadowOf(apply).clickMenuItem(R.id.action_save);
        AppHarness.await(apply::isFinishing);
        Bitmap shown = AppHarness.shown(AppHarness.next(apply, EditorMainPhoto.class));
        // These are identity checks: the shown bitmap is the very object stored as both the
        // current and the effected bitmap.
        assertTrue(shown == StoreManager.getCurrentBitmap() && shown == StoreManager.getCurrentEffecdedBitmap());
        return shown;
    }

    static void signIn(EditorMainPhoto editor) {
        // Id 1 matches the user_id=1 whose stickers the upload test queries.
        User alice = new User();
        alice.id = 1;
        SessionManager.setCurrentUser(alice, editor);
    }

    @Test
    public void signedInCutMakesACutOutTransparentOutsideAndUploadsIt() throws Exception {
        EditorMainPhoto editor = redBlue();
        signIn(editor);
        CutActivity cut = cutScreen(editor);
        View mask = cut.findViewById(R.id.imageView1);
        // A 200 px wide diamond centred on the mask, where the photo's red and blue halves meet.
        AppHarness.drag(mask, diamond(mask, 100));
        Bitmap shown = save(cut);

        int w = shown.getWidth(), h = shown.getHeight();
        System.out.printf("cut: %dx%d from a %dx%d view; corner %08x, left %08x, right %08x%n", w, h, mask.getWidth(),
                mask.getHeight(), shown.getPixel(2, 2), shown.getPixel(w * 3 / 10, h / 2), shown.getPixel(w * 7 / 10, h / 2));
        // The corners lie outside a diamond that touches its bounding box only at the middles of
        // its sides, so they must be fully transparent.
        assertEquals(Color.TRANSPARENT, shown.getPixel(2, 2));
        assertEquals(Color.TRANSPARENT, shown.getPixel(w - 3, h - 3));
        // On the middle row the diamond spans the full width, so the points 30% and 70% across lie
        // inside it, left and right of the colour split.
        assertColour(Color.RED, shown.getPixel(w * 3 / 10, h / 2));
        assertColour(Color.BLUE, shown.getPixel(w * 7 / 10, h / 2));

        // Asks the server for user 1's mystickers and takes entry 0 as the newest upload.
        JSONObject mine = new JSONObject(post(AppConfig.HOST + "get_sticker_2.php", "user_id=1&sticker_tag=mystickers"));
        String path = mine.getJSONArray("stickers").getJSONObject(0).getString("photo_path");
        System.out.println("cut: newest sticker of user 1 " + path);
        Bitmap uploaded;
        try (InputStream in = new URL(AppConfig.HOST + "data/" + path).openStream()) {
            uploaded = BitmapFactory.decodeStream(in);
        }
        // The uploaded file must match the shown cut-out in size, in its cleared corner and
        // exactly in a blue-side pixel.
        assertEquals(w, uploaded.getWidth());
        assertEquals(h, uploaded.getHeight());
        assertEquals(Color.TRANSPARENT, uploaded.getPixel(2, 2));
        assertEquals(shown.getPixel(w * 7 / 10, h / 2), uploaded.getPixel(w * 7 / 10, h / 2));
    }

    @Test
    public void twoStrokesSelectTheAreaBetweenThemDownTheColumns() throws Exception {
        EditorMainPhoto editor = redBlue();
        signIn(editor);
        CutActivity cut = cutScreen(editor);
        View mask = cut.findViewById(R.id.imageView1);
        int cx = mask.getWidth() / 2, cy = mask.getHeight() / 2;
        // Save closes the outline from the first stroke's start to the last lift: a diagonal.
        AppHarness.drag(mask, cx - 100, cy - 60, cx - 90, cy - 60, cx, cy - 60, cx + 100, cy - 60);
        AppHarness.drag(mask, cx - 100, cy + 60, cx - 90, cy + 60, cx, cy + 60, cx + 100, cy + 60);
        Bitmap shown = save(cut);
        // The box runs from (cx - 90, cy - 60) to (cx + 100, cy + 60); (cx + 50, cy - 30) lies
        // 30 px below the upper stroke and far above the diagonal, (cx - 50, cy + 30) likewise.
        int w = shown.getWidth(), h = shown.getHeight();
        // 140/190 and h / 4 put the sample at (cx + 50, cy - 30) in the 190 by 120 box: 140 px
        // from its left edge and 30 of 120 px down. Being right of cx, it falls on the blue half.
        assertColour(Color.BLUE, shown.getPixel(w * 140 / 190, h / 4));
        // Likewise, 40/190 and 3/4 give (cx - 50, cy + 30): 40 px in and 90 of 120 px down, left
        // of cx on the red half.
        assertColour(Color.RED, shown.getPixel(w * 40 / 190, h * 3 / 4));
    }

    @Test
    public void cutOutKeepsTheProportionsOfTheRegionDrawnOnLandscapeAndPortraitPhotos() throws Exception {
        for (int[] size : new int[][]{{520, 390}, {390, 520}}) {
            EditorMainPhoto editor = AppHarness.openEditor(Bitmap.createBitmap(size[0], size[1], Bitmap.Config.ARGB_8888));
            signIn(editor);
            CutActivity cut = cutScreen(editor);
            View photo = cut.findViewById(R.id.imageView), mask = cut.findViewById(R.id.imageView1);
            // The photo view keeps the photo's aspect ratio within one photo width, so one pixel
            // of rounding in the view's height still passes. For 520 by 390, a 320 by 240 view
            // gives 124800 on both sides.
            assertEquals(photo.getWidth() * size[1], photo.getHeight() * size[0], size[0]);
            assertEquals(photo.getWidth(), mask.getWidth());
            assertEquals(photo.getHeight(), mask.getHeight());
            // A rectangle from (20, 20) to (180, 160), closed by returning to its start, is 160 by
            // 140 px in view coordinates.
            AppHarness.drag(mask, 20, 20, 180, 20, 180, 160, 20, 160, 20, 20);
            Bitmap shown = save(cut);
            // The cut-out is measured in view pixels, not photo pixels, in both orientations.
            assertEquals(160, shown.getWidth(), 3);
            assertEquals(140, shown.getHeight(), 3);
            // The cut-out's scale against the 320 px wide screen keeps its fraction.
            assertEquals(0.5, Utils.scaleX, 0.02);
        }
    }

    @Test
    public void anOutlineOnTheLeftAndTopEdgesIsCut() throws Exception {
        CutActivity cut = cutScreen(redBlue());
        View mask = cut.findViewById(R.id.imageView1);
        // The round ends of the strokes on the left and top edges leave 4 px runs in row and
        // column 40, shorter than the fill's 5 px margin.
        AppHarness.drag(mask, 100, 10, 100, 150);
        AppHarness.drag(mask, 0, 60.6f, 0, 150);
        AppHarness.drag(mask, 60.6f, 0, 150, 0);
        AppHarness.drag(mask, 0, 150, 100, 150);
        // No pixels are checked here; the test passes if saving this edge-touching outline
        // finishes the cut screen and starts the apply screen.
        shadowOf(cut).clickMenuItem(R.id.forward_save);
        AppHarness.await(cut::isFinishing);
        AppHarness.next(cut, CutApplyActivity.class);
    }

    @Test
    public void aLongStrokeTintsTheMaskOnceAlongItsLength() throws Exception {
        CutActivity cut = cutScreen(redBlue());
        ImageView mask = cut.findViewById(R.id.imageView1);
        AppHarness.drag(mask, diamond(mask, 100));
        // The mask view's own bitmap, read straight after the stroke with no save.
        Bitmap drawn = ((BitmapDrawable) mask.getDrawable()).getBitmap();
        int tint = ContextCompat.getColor(cut, R.color.dispersion_transparent);
        int cx = mask.getWidth() / 2, cy = mask.getHeight() / 2;
        // (cx, cy - 95) is 5 px inside the top corner, where the diamond starts and closes, and
        // (cx + 50, cy - 50) is midway along the top-right side. Both must match the tint within 3
        // per channel.
        assertColour(tint, drawn.getPixel(cx, cy - 95));
        assertColour(tint, drawn.getPixel(cx + 50, cy - 50));
    }

    @Test
    public void aPhotoTheSizeOfTheMaskArtTakesAStroke() throws Exception {
        // The mask and black layer art are 16 x 16 too, so their scaled copies come back as
        // they are.
        CutActivity cut = cutScreen(AppHarness.openEditor(Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888)));
        View mask = cut.findViewById(R.id.imageView1);
        assertEquals(16, mask.getWidth());
        // A closed square 12 px on a side inside the 16 px mask.
        AppHarness.drag(mask, 2, 2, 14, 2, 14, 14, 2, 14, 2, 2);
        assertTrue(saveEnabled(cut));
    }

    /** Whether the selection screen's Save is enabled, once its menu is rebuilt. */
    static boolean saveEnabled(CutActivity cut) {
        // Advances the main looper's clock by 100 ms, so tasks posted with a delay inside that
        // window run before the menu item is read.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        return ((Toolbar) cut.findViewById(R.id.cut_toolbar1)).getMenu().findItem(R.id.forward_save).isEnabled();
    }

    @Test
    public void aTapOrAStraightStrokeLeavesSaveDisabled() throws Exception {
        CutActivity cut = cutScreen(redBlue());
        View mask = cut.findViewById(R.id.imageView1);
        // A single point, which is a tap with no movement.
        AppHarness.drag(mask, 100, 100);
        AppHarness.drag(mask, 50, 120, 100, 120, 150, 120);
        assertFalse(saveEnabled(cut));
        // After the tap and the straight line, a closed diamond of half-size 50 (42 floats)
        // enables Save.
        AppHarness.drag(mask, diamond(mask, 50));
        assertTrue(saveEnabled(cut));
    }

    @Test
    public void guestSaveIsSentToSignIn() throws Exception {
        // There is no signIn here, so the apply screen's save runs as a guest.
        CutActivity cut = cutScreen(redBlue());
        View mask = cut.findViewById(R.id.imageView1);
        AppHarness.drag(mask, diamond(mask, 100));
        shadowOf(cut).clickMenuItem(R.id.forward_save);
        AppHarness.await(cut::isFinishing);
        CutApplyActivity apply = AppHarness.next(cut, CutApplyActivity.class);
        shadowOf(apply).clickMenuItem(R.id.action_save);
        Intent register = shadowOf(apply).getNextStartedActivity();
        assertEquals("com.lorrolin.socialnetwork.activity.RegisterActivity", register.getComponent().getClassName());
        // Besides the register screen started with FLAG_ACTIVITY_CLEAR_TOP, the apply screen must
        // stay open.
        assertTrue((register.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertFalse(apply.isFinishing());
    }

    @Test
    public void closeReturnsToTheCollageEditorUnchanged() throws Exception {
        Bitmap collage = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        // The collage's bitmap is stored before the editor is built with from_collage set.
        StoreManager.setCurrentBitmap(collage);
        EditorMainPhoto editor = Robolectric.buildActivity(EditorMainPhoto.class, new Intent(
                RuntimeEnvironment.getApplication(), EditorMainPhoto.class).putExtra("from_collage", true)).setup().get();
        CutActivity cut = cutScreen(editor);
        // Closing with nothing drawn must restart the editor with from_collage kept and the very
        // same stored bitmap.
        AppHarness.close((Toolbar) cut.findViewById(R.id.cut_toolbar1));
        EditorMainPhoto back = AppHarness.next(cut, EditorMainPhoto.class);
        assertTrue(back.getIntent().getBooleanExtra("from_collage", false));
        assertTrue(StoreManager.getCurrentBitmap() == collage);
    }
}
