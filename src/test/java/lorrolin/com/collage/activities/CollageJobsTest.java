/*
 * Drives the collage, scrapbook and mirror flows from the home screen. home grants storage
 * permission and opens MainActivity, and choose opens the Collage dialog and taps an option.
 * collage fills Media with one solid photo per colour, selects the album and its photos in
 * GalleryActivity, and builds a CollageActivity from the intent that was started. save presses
 * save and decodes the file handed to SaveShareImageActivity. Colours are checked through
 * assertColour's per-channel tolerance, since saved JPEGs shift values. The public helpers are
 * also used by RecyclerBackgroundFragmentTest.
 */
package lorrolin.com.collage.activities;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorrolin.common.StoreManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import lorrolin.com.AppHarness;
import lorrolin.com.collage.MainActivity;
import lorrolin.com.collage.R;
import lorrolin.com.collage.utils.Utils;
import lorrolin.com.editorcore.EditorMainPhoto;
import lorrolin.com.editorcore.SaveShareImageActivity;
import server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Collage, scrapbook and mirror, reached from the home screen's Collage button.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CollageJobsTest {

    /** Stands in for the platform's MediaStore: one album, "Camera", of the given photo files. */
    public static class Media extends ContentProvider {
        /**
         * Static so that the provider instance Robolectric creates and the tests see the same
         * list; each test clears it first. File i answers to id i + 1.
         */
        public static final List<File> files = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Gives one row per file with only the requested columns: _ID is i + 1, BUCKET_ID is 7
            // for every row so all files form one album, BUCKET_DISPLAY_NAME is "Camera", and any
            // other column is 0. Selection, arguments and sort order are ignored; three files give
            // ids 1, 2 and 3.
            MatrixCursor cursor = new MatrixCursor(projection);
            for (int i = 0; i < files.size(); i++) {
                MatrixCursor.RowBuilder row = cursor.newRow();
                for (String column : projection)
                    row.add(column.equals(MediaStore.Images.Media._ID) ? i + 1 : column.equals(MediaStore.Images.Media.BUCKET_ID) ? 7
                            : column.equals(MediaStore.Images.Media.BUCKET_DISPLAY_NAME) ? "Camera" : 0);
            }
            return cursor;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // Maps id n back to files.get(n - 1). An id of 0 or above the list size throws
            // IndexOutOfBoundsException.
            return ParcelFileDescriptor.open(files.get((int) ContentUris.parseId(uri) - 1), ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }

        /**
         * Writes change nothing: insert gives null, and delete and update report 0 rows.
         */
        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * Each colour is at least 170 away from the others in some channel, far beyond assertColour's
     * 12.
     */
    public static final int RED = Color.rgb(220, 30, 30), GREEN = Color.rgb(30, 200, 30), BLUE = Color.rgb(30, 30, 220);

    /**
     * Paints vertical bands, giving column x colours[x * n / w]. With w = 400 and four colours, x
     * 0 to 99 is the first, 100 to 199 the second, and so on.
     */
    static Bitmap solid(int w, int h, int... colours) {
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < w; x++)
            for (int y = 0; y < h; y++)
                bitmap.setPixel(x, y, colours[x * colours.length / w]);
        return bitmap;
    }

    public static void assertColour(int expected, int actual) {
        // Compares blue, green and red in turn (shifts 0, 8 and 16), each within 12, and ignores
        // alpha; a failure shows the actual colour in hex.
        for (int shift = 0; shift < 24; shift += 8)
            assertEquals(Integer.toHexString(actual), (expected >> shift) & 0xff, (actual >> shift) & 0xff, 12);
    }

    /** How many descriptors this process holds open on the file. */
    public static int openOn(File file) throws Exception {
        int open = 0;
        // Reads Linux's /proc/self/fd. Canonical paths resolve each descriptor link to its target;
        // where the folder is missing, listFiles gives null and the loop throws.
        for (File fd : new File("/proc/self/fd").listFiles())
            if (fd.getCanonicalPath().equals(file.getCanonicalPath()))
                open++;
        return open;
    }

    static MainActivity home() {
        // Granted before the activity starts, so the Collage options go straight on; the last test
        // covers the case without the grant.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        return Robolectric.setupActivity(MainActivity.class);
    }

    static void choose(MainActivity home, int option) {
        home.findViewById(R.id.btnCollage).performClick();
        // option is the id of the view tapped in the dialog that the Collage button opens.
        ShadowDialog.getLatestDialog().findViewById(option).performClick();
    }

    static void tap(GridView grid, int position) {
        // Idles first so the grid has laid out its children; the position must be visible for
        // getChildAt to find it.
        ShadowLooper.idleMainLooper();
        grid.performItemClick(grid.getChildAt(position), position, position);
    }

    /** Home, Collage, the option, then the album and one photo of each colour in the gallery, Done. */
    static ActivityController<CollageActivity> collage(int option, int... colours) throws Exception {
        MainActivity home = home();
        Media.files.clear();
        for (int colour : colours)
            Media.files.add(AppHarness.photo(home, solid(100, 100, colour)));
        // Registered after the files are added, under MediaStore's "media" authority.
        Robolectric.setupContentProvider(Media.class, "media");
        choose(home, option);
        GalleryActivity gallery = AppHarness.next(home, GalleryActivity.class);
        GridView grid = (GridView) gallery.findViewById(R.id.galleryGrid);
        ShadowLooper.idleMainLooper();
        View album = grid.getChildAt(0);
        // The album row shows the photo count, for example "Camera (3)", and its thumbnail takes
        // the first photo's colour.
        assertEquals("Camera (" + colours.length + ")", ((TextView) album.findViewById(R.id.galleryText)).getText().toString());
        assertColour(colours[0], ((BitmapDrawable) ((ImageView) album.findViewById(R.id.galleryImage)).getDrawable()).getBitmap().getPixel(5, 5));
        // The grid lists albums first. Tapping 0 opens Camera, after which the same grid lists its
        // photos, and each is tapped once in colour order.
        tap(grid, 0);
        for (int i = 0; i < colours.length; i++)
            tap(grid, i);
        gallery.findViewById(R.id.galleryDone).performClick();
        // Reads the intent here instead of using AppHarness.next so that the controller can be
        // returned for later pause and resume.
        Intent intent = shadowOf(gallery).getNextStartedActivity();
        assertEquals(CollageActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(CollageActivity.class, intent).setup();
    }

    static Bitmap save(Activity screen) {
        screen.findViewById(R.id.btnSave).performClick();
        SaveShareImageActivity share = AppHarness.next(screen, SaveShareImageActivity.class);
        assertTrue(screen.isFinishing());
        // The saved file's path arrives in the "imagePath" extra.
        return BitmapFactory.decodeFile(share.getIntent().getStringExtra("imagePath"));
    }

    @Test
    public void collageOfThreePhotosSavesThemInThreeCells() throws Exception {
        // The saved collage is square, with red in the top-left quarter, green in the top-right
        // and blue across the bottom half.
        Bitmap saved = save(collage(R.id.linearCollage, RED, GREEN, BLUE).get());
        int s = saved.getWidth();
        assertEquals(s, saved.getHeight());
        assertColour(RED, saved.getPixel(s / 4, s / 4));
        assertColour(GREEN, saved.getPixel(3 * s / 4, s / 4));
        assertColour(BLUE, saved.getPixel(s / 2, 3 * s / 4));
    }

    @Test
    public void scrapbookHoldsBothPhotosAndOneCanBeDragged() throws Exception {
        CollageActivity scrapbook = collage(R.id.linearScrapbook, RED, BLUE).get();
        ImageView view = (ImageView) scrapbook.findViewById(R.id.collageImage);
        int s = ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth();
        // The red photo, at the top left, is dragged right by nearly half the scrapbook.
        float[] touch = {s * 0.1f, s * 0.1f, s * 0.55f, s * 0.1f};
        // Points are given in bitmap coordinates and mapped through the image matrix into the
        // view's space, where touches arrive; the finger goes from (0.1s, 0.1s) to (0.55s, 0.1s).
        view.getImageMatrix().mapPoints(touch);
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, touch[0], touch[1], 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, touch[2], touch[3], 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, touch[2], touch[3], 0));

        Bitmap saved = save(scrapbook);
        // After the drag, the old red spot is white ground, red lies at (0.7s, 0.2s), and blue
        // stays at the bottom right.
        assertColour(Color.WHITE, saved.getPixel(s / 10, s / 10));
        assertColour(RED, saved.getPixel(s * 7 / 10, s / 5));
        assertColour(BLUE, saved.getPixel(s * 9 / 10, s * 9 / 10));
    }

    @Test
    public void mirrorLeftToRightFlipsTheLeftHalfOntoTheRight() throws Exception {
        StandInServer server = AppHarness.startServer();
        try {
            MainActivity home = home();
            choose(home, R.id.linearMirror);
            ShadowActivity.IntentForResult pick = shadowOf(home).getNextStartedActivityForResult();
            assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
            // The mirror flow asks for a photo with request code 3 rather than opening the
            // gallery.
            assertEquals(3, pick.requestCode);
            // A 400 x 200 photo in four 100 px bands: red, green, blue and yellow.
            File photo = AppHarness.photo(home, solid(400, 200, RED, GREEN, BLUE, Color.YELLOW));
            shadowOf(home).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
            MirrorActivity mirror = AppHarness.next(home, MirrorActivity.class);

            final RecyclerView strip = (RecyclerView) mirror.findViewById(R.id.mirrorList);
            assertEquals(4, strip.getAdapter().getItemCount());
            // Waits for the first mode's thumbnail before tapping that mode.
            AppHarness.await(() -> ((ImageView) strip.getChildAt(0).findViewById(R.id.mirror_button)).getDrawable() != null);
            strip.getChildAt(0).performClick();

            Bitmap saved = save(mirror);
            assertEquals(400, saved.getWidth());
            // The first mode copies the left half onto the right in mirror image, so the band
            // centres at x = 50, 150, 250 and 350 read red, green, green and red.
            int[] expected = {RED, GREEN, GREEN, RED};
            for (int i = 0; i < 4; i++)
                assertColour(expected[i], saved.getPixel(50 + 100 * i, 100));
        } finally {
            server.stop();
        }
    }

    @Test
    public void editOpensTheEditorOnTheCollageAndItsResultComesBack() throws Exception {
        ActivityController<CollageActivity> controller = collage(R.id.linearCollage, RED, BLUE);
        CollageActivity collage = controller.get();
        Bitmap shown = ((BitmapDrawable) ((ImageView) collage.findViewById(R.id.collageImage)).getDrawable()).getBitmap();
        collage.findViewById(R.id.btnEdit).performClick();
        EditorMainPhoto editor = AppHarness.next(collage, EditorMainPhoto.class);
        assertTrue(editor.getIntent().getBooleanExtra("from_collage", false));
        // The collage hands the editor its shown bitmap by identity through StoreManager.
        assertSame(shown, StoreManager.getCurrentEffecdedBitmap());
        Bitmap inEditor = editor.bitmap;
        assertNotNull(editor.getImageViewCenter().getDrawable());
        assertColour(RED, inEditor.getPixel(inEditor.getWidth() / 4, inEditor.getHeight() / 2));
        assertColour(BLUE, inEditor.getPixel(inEditor.getWidth() * 3 / 4, inEditor.getHeight() / 2));

        Bitmap edited = solid(300, 300, GREEN);
        // Replaces the edited image with a 300 x 300 green one. Back finishes the editor, and
        // pausing and resuming the collage makes it take up the result.
        editor.changeMainBitmap(edited);
        editor.onBackPressed();
        assertTrue(editor.isFinishing());
        controller.pause().resume();
        assertColour(GREEN, save(collage).getPixel(150, 150));
    }

    @Test
    public void withoutStoragePermissionEachOptionAsksAndCarriesOnOnceGranted() {
        int[] options = {R.id.linearCollage, R.id.linearScrapbook, R.id.linearMirror};
        for (int option : options) {
            // Without home(), no permission is granted here.
            MainActivity home = Robolectric.setupActivity(MainActivity.class);
            choose(home, option);
            // Robolectric records the permission request as a started activity with this action.
            assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(home).getNextStartedActivity().getAction());
            ShadowActivity.PermissionsRequest request = shadowOf(home).getLastRequestedPermission();
            assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, request.requestedPermissions[0]);
            // Two GRANTED results are passed while one permission is asked for.
            home.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                    new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
            Intent next = shadowOf(home).getNextStartedActivity();
            // Once granted, mirror goes on to the photo picker, while the other two open the
            // gallery, with EXTRA_SCRAPBOOK true only for the scrapbook.
            if (option == R.id.linearMirror)
                assertEquals(Intent.ACTION_PICK, next.getAction());
            else {
                assertEquals(GalleryActivity.class.getName(), next.getComponent().getClassName());
                assertEquals(option == R.id.linearScrapbook, next.getBooleanExtra(GalleryActivity.EXTRA_SCRAPBOOK, false));
            }
        }
    }

    /** A 40x20 photo, red left and blue right, whose EXIF says to turn it a quarter clockwise. */
    public static File photoTurnedByExif() throws Exception {
        // The left 20 px are red and the right 20 px blue. A quarter turn clockwise takes the left
        // edge to the top, giving 20 x 40 with red above blue.
        File file = AppHarness.photo(RuntimeEnvironment.getApplication(), solid(40, 20, RED, BLUE));
        ExifInterface exif = new ExifInterface(file.getAbsolutePath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        // Rewrites the JPEG with the orientation tag; the pixels stay as stored.
        exif.saveAttributes();
        return file;
    }

    /** A ".jpg" file that holds text. */
    public static File notAPicture() throws Exception {
        // A fixed name in the cache folder, overwritten on each call.
        File note = new File(RuntimeEnvironment.getApplication().getCacheDir(), "note.jpg");
        try (FileOutputStream out = new FileOutputStream(note)) {
            out.write("no picture".getBytes());
        }
        return note;
    }

    @Test
    public void photoTurnedByExifIsDecodedUpright() throws Exception {
        File file = photoTurnedByExif();
        // Uses the collage module's Utils.decodeFile, whose width of 20 and height of 40 show the
        // turn was applied.
        Bitmap upright = Utils.decodeFile(file.getAbsolutePath(), 1024, true);
        assertEquals(20, upright.getWidth());
        assertEquals(40, upright.getHeight());
        assertColour(RED, upright.getPixel(10, 5));
        assertColour(BLUE, upright.getPixel(10, 35));
    }

    @Test
    public void decodingClosesWhatItOpensAndAFileThatIsNoPictureGivesNull() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        assertNull(Utils.decodeFile(notAPicture().getAbsolutePath(), 1024, true));

        Media.files.clear();
        Media.files.add(AppHarness.photo(context, solid(40, 20, RED, BLUE)));
        Robolectric.setupContentProvider(Media.class, "media");
        // This photo has no orientation tag, so both decoding paths keep the width at 40.
        String path = Media.files.get(0).getAbsolutePath();
        for (int i = 0; i < 8; i++) {
            assertEquals(40, Utils.decodeFile(path, 1024, true).getWidth());
            assertEquals(40, Utils.getScaledBitmapFromId(context, 1, 0, 1024, false).getWidth());
        }
        // Eight rounds of both paths must leave no descriptor open on the file.
        assertEquals("descriptors left open on the photo", 0, openOn(new File(path)));
    }
}
