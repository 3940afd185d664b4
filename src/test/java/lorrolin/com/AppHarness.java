package lorrolin.com;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import lorrolin.com.collage.MainActivity;
import lorrolin.com.editorcore.EditorMainPhoto;
import server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Drives the app as a user would, for the tests of several packages.
 */
public class AppHarness {

    /** A JPEG file of the given bitmap. */
    public static File photo(Context context, Bitmap bitmap) throws Exception {
        File file = File.createTempFile("photo", ".jpg", context.getCacheDir());
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        out.close();
        return file;
    }

    /** Starts the activity that the given one started last, after checking its class. */
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Opens the editor from the home screen on the bitmap, picked from the gallery. */
    public static EditorMainPhoto openEditor(Bitmap bitmap) throws Exception {
        forgetFileProviderRoots();
        MainActivity home = Robolectric.setupActivity(MainActivity.class);
        home.findViewById(lorrolin.com.collage.R.id.btnGallery).performClick();
        Intent pick = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(home).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo(home, bitmap))));
        return next(home, EditorMainPhoto.class);
    }

    /**
     * FileProvider keeps the folders of the first context it saw in a static cache, which outlives
     * the per-test folders of Robolectric.
     */
    public static void forgetFileProviderRoots() throws Exception {
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /** Starts the stand-in server, freshly seeded, on the port of the lorrolin.host setting. */
    public static StandInServer startServer() throws Exception {
        return StandInServer.start(new URL(com.lorrolin.common.AppConfig.HOST).getPort());
    }

    /**
     * Runs the main looper until the condition holds (a reply from the server, an image loaded
     * in the background), for at most 10 seconds.
     */
    public static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // the looper clock follows the real wait, so delayed work on background loopers (Picasso
            // hands its results on in batches after 200 ms) comes due
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        ShadowLooper.idleMainLooper();
    }

    /** Taps the icon of the module class in the editor's module bar. */
    public static void tapModule(EditorMainPhoto editor, String moduleClass) {
        android.view.ViewGroup row = (android.view.ViewGroup) editor.findViewById(lorrolin.com.editorcore.R.id.table_row);
        android.content.res.TypedArray entries = editor.getResources().obtainTypedArray(lorrolin.com.editorcore.R.array.modules_list);
        for (int i = 0; i < entries.length(); i++) {
            if (editor.getResources().getStringArray(entries.getResourceId(i, 0))[2].equals(moduleClass)) {
                row.getChildAt(i).findViewById(lorrolin.com.editorcore.R.id.module_menu_id).performClick();
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        throw new AssertionError("no module " + moduleClass);
    }
}
