/*
 * Robolectric tests of the paths between the home screen, the editor and the save/share screen.
 * They cover opening the editor from a gallery bitmap or a camera result, and saving the edited
 * bitmap to a file. The share screen receives that file by path and shares it through a content
 * Uri. A final test leaves the editor by back. After each step the tests read StoreManager's
 * current and effected bitmaps.
 */
package lorrolin.com.editorcore;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;

import com.lorrolin.common.StoreManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.OutputStream;

import lorrolin.com.AppHarness;
import lorrolin.com.collage.MainActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The jobs of the home screen, the editor and the save/share screen, as the app joins them.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorJobsTest {

    static EditorMainPhoto openFromGallery(int w, int h) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        // A single flat colour, so any pixel can be checked after scaling.
        bitmap.eraseColor(Color.rgb(200, 40, 40));
        return AppHarness.openEditor(bitmap);
    }

    @Test
    public void galleryPickOpensEditorWithThePhotoScaledTo600() throws Exception {
        EditorMainPhoto editor = openFromGallery(1200, 800);
        Bitmap shown = StoreManager.getCurrentBitmap();
        // 1200 by 800 comes back as 600 by 400: halved, with the aspect ratio kept.
        assertEquals(600, shown.getWidth());
        assertEquals(400, shown.getHeight());
        assertTrue(shown == StoreManager.getCurrentEffecdedBitmap());
        // OR with 0xff000000 forces full alpha. The int arguments take JUnit's double overload, so
        // 0x0a0a0a bounds the difference of the packed values, not each channel.
        assertEquals(Color.rgb(200, 40, 40), shown.getPixel(300, 200) | 0xff000000, 0x0a0a0a);
        assertNotNull(editor.getImageViewCenter().getDrawable());
    }

    @Test
    public void cameraResultOpensEditorOnThePictureTaken() throws Exception {
        AppHarness.forgetFileProviderRoots();
        MainActivity home = Robolectric.setupActivity(MainActivity.class);
        home.findViewById(lorrolin.com.collage.R.id.btnCamera).performClick();
        Intent capture = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // The capture intent names a content Uri for the camera to write into.
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("content", output.getScheme());
        // The camera writes a picture red on the left half and blue on the right.
        Bitmap picture = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.RED);
        Paint blue = new Paint();
        blue.setColor(Color.BLUE);
        new Canvas(picture).drawRect(150, 0, 300, 200, blue);
        // Writes the picture into that Uri the way a camera app would.
        try (OutputStream out = home.getContentResolver().openOutputStream(output)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The result data is null, so the editor can get the picture only from the Uri it passed
        // as EXTRA_OUTPUT.
        shadowOf(home).receiveResult(capture, Activity.RESULT_OK, null);
        EditorMainPhoto editor = AppHarness.next(home, EditorMainPhoto.class);
        assertTrue(editor.getIntent().getBooleanExtra("arg_is_camera", false));
        Bitmap shown = AppHarness.shown(editor);
        assertEquals(300, shown.getWidth());
        // x 75 and x 225 are the middles of the red and blue halves of the 300 px picture.
        assertEquals(Color.RED, shown.getPixel(75, 100) | 0xff000000, 0x0a0a0a);
        assertEquals(Color.BLUE, shown.getPixel(225, 100) | 0xff000000, 0x0a0a0a);
    }

    @Test
    public void saveWritesTheEditedImageAndOpensTheShareScreen() throws Exception {
        EditorMainPhoto editor = openFromGallery(300, 200);
        Bitmap edited = StoreManager.getCurrentBitmap().copy(Bitmap.Config.ARGB_8888, true);
        edited.eraseColor(Color.BLUE);
        // Only the effected bitmap turns blue while the current one stays red, so a blue file
        // shows which of the two was saved.
        StoreManager.setCurrentEffecdedBitmap(edited);

        shadowOf(editor).clickMenuItem(R.id.action_post);

        SaveShareImageActivity share = AppHarness.next(editor, SaveShareImageActivity.class);
        Bitmap saved = BitmapFactory.decodeFile(share.getIntent().getStringExtra("imagePath"));
        assertEquals(300, saved.getWidth());
        assertEquals(Color.BLUE, saved.getPixel(150, 100) | 0xff000000, 0x0a0a0a);
        assertTrue(editor.isFinishing());

        share.findViewById(R.id.btnShare).performClick();
        Intent chooser = shadowOf(share).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream goes through the app's FileProvider authority, not a file path.
        assertEquals("content://com.lorrolin.android.fileprovider", stream.getScheme() + "://" + stream.getAuthority());
        // The Uri's content has the same byte length as the saved file.
        assertEquals(new File(share.getIntent().getStringExtra("imagePath")).length(),
                share.getContentResolver().openAssetFileDescriptor(stream, "r").getLength());
    }

    @Test
    public void backAnsweredNoGoesHome() throws Exception {
        EditorMainPhoto editor = openFromGallery(300, 200);
        editor.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        // The neutral button is the No answer; idling runs its posted work before the started
        // activity is read.
        shadowOf(editor.getMainLooper()).idle();
        assertEquals(MainActivity.class.getName(), shadowOf(editor).getNextStartedActivity().getComponent().getClassName());
        assertTrue(editor.isFinishing());
    }
}
