/*
 * Routes photos from the home screen into the editor or the mirror screen, and opens the collage
 * screens once storage can be read. Gallery picks and mirror picks come back through
 * onActivityResult as content URIs. Each is copied into a temp file in the app's private files
 * directory before its path goes to EditorMainPhoto or MirrorActivity. Camera shots are written
 * straight into a temp file whose path is kept in cameraPath and saved with the instance state.
 * When a checkAndRequest method finds storage unreadable, it sends a permission request tagged
 * with that option's code, and onRequestPermissionsResult resumes the same option once access is
 * granted.
 */
package lorrolin.com.collage;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import com.lorrolin.socialnetwork.activity.BaseDrawerActivity;

import lorrolin.com.collage.activities.GalleryActivity;
import lorrolin.com.collage.activities.IHomeScreenActivity;
import lorrolin.com.collage.activities.MirrorActivity;
import lorrolin.com.collage.utils.CollageDialog;
import lorrolin.com.editorcore.EditorMainPhoto;

/**
 * The home screen: a photo picked from the gallery or taken with the camera opens the editor;
 * Collage offers the collage, scrapbook and mirror screens; Feed opens the photo feed. The drawer
 * (BaseDrawerActivity) leads to sign-in, profile and notifications.
 */
public class MainActivity extends BaseDrawerActivity implements IHomeScreenActivity {

    /**
     * These codes and REQUEST_MIRROR (3, inherited from IHomeScreenActivity) are all dispatched in
     * onActivityResult, so they must stay distinct from each other and from the permission codes.
     */
    private static final int REQUEST_GALLERY = 1;
    private static final int REQUEST_CAMERA = 2;
    /** Storage permission requests, one per collage option, carried on when granted. */
    private static final int PERMISSION_COLLAGE = 4, PERMISSION_MIRROR = 5, PERMISSION_SCRAPBOOK = 6;

    /** Where the camera writes the photo; kept across a re-creation while the camera is open. */
    private String cameraPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_main);
        // A camera result can arrive after the activity was destroyed and re-created, so without
        // this restore onActivityResult would find cameraPath null and drop the shot.
        if (savedInstanceState != null)
            cameraPath = savedInstanceState.getString("camera_path");

        findViewById(R.id.btnGallery).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The result comes back with a content URI in its data, which onActivityResult
                // copies to a private file.
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                intent.setType("image/*");
                startActivityForResult(intent, REQUEST_GALLERY);
            }
        });
        findViewById(R.id.btnCamera).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // createTempFile adds a unique number between prefix and suffix, and the path
                    // is stored before launch because the result handler reads it from cameraPath
                    // rather than from the returned intent.
                    File file = File.createTempFile("camera_", ".jpg", getFilesDir());
                    cameraPath = file.getAbsolutePath();
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // The camera app cannot write into getFilesDir() directly, so FileProvider
                    // maps the file to a content URI under this authority, which must match a
                    // provider declared for the app, and the flag below lets the camera write to
                    // it.
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(MainActivity.this, "com.lorrolin.android.fileprovider", file));
                    intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    startActivityForResult(intent, REQUEST_CAMERA);
                } catch (IOException e) {
                    // If the file cannot be created, no camera is launched and cameraPath keeps
                    // its previous value.
                    e.printStackTrace();
                }
            }
        });
        findViewById(R.id.btnCollage).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new CollageDialog(MainActivity.this).show();
            }
        });
        findViewById(R.id.btnFeed).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openFeed();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_home, menu);
        return true;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // putString accepts null, so a null cameraPath round-trips as null through onCreate.
        outState.putString("camera_path", cameraPath);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK)
            return;
        // Both pick kinds deliver their image as data.getData(); a result without it falls through
        // and does nothing.
        if ((requestCode == REQUEST_GALLERY || requestCode == REQUEST_MIRROR) && data != null && data.getData() != null) {
            // The editor writes its result over the picture, and the mirror screen reads a file, so
            // each gets a copy of the app's own.
            try {
                File file = File.createTempFile("picked_", ".jpg", getFilesDir());
                InputStream in = getContentResolver().openInputStream(data.getData());
                OutputStream out = new FileOutputStream(file);
                // read returns the number of bytes filled, or -1 at end of stream, and only those
                // n bytes of each chunk are written.
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; )
                    out.write(buffer, 0, n);
                in.close();
                out.close();
                if (requestCode == REQUEST_MIRROR)
                    MirrorActivity.start(this, file.getAbsolutePath());
                else
                    EditorMainPhoto.startFromHome(this, file.getAbsolutePath());
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else if (requestCode == REQUEST_CAMERA && cameraPath != null) {
            EditorMainPhoto.startFromCamera(this, cameraPath);
        }
    }

    @Override
    public void openCollage(boolean isSinglePattern, boolean scrapbook, boolean isPatternSelected) {
        // Only the scrapbook flag reaches GalleryActivity; the other two arguments are not used
        // here.
        startActivity(new Intent(this, GalleryActivity.class).putExtra(GalleryActivity.EXTRA_SCRAPBOOK, scrapbook));
    }

    @Override
    public void startActivityForResultI(Intent intent, int code) {
        // Lets other components start activities whose results return to this activity's
        // onActivityResult, as REQUEST_MIRROR picks do.
        startActivityForResult(intent, code);
    }

    @Override
    public boolean checkAndRequestCollagePermissions() {
        return checkAndRequestPermissions(PERMISSION_COLLAGE);
    }

    @Override
    public boolean checkAndRequestMirrorPermissions() {
        return checkAndRequestPermissions(PERMISSION_MIRROR);
    }

    @Override
    public boolean checkAndRequestScrapbookPermissions() {
        return checkAndRequestPermissions(PERMISSION_SCRAPBOOK);
    }

    /** True when storage can be read; else asks for it, and onRequestPermissionsResult carries on. */
    private boolean checkAndRequestPermissions(int requestCode) {
        // Only read access is checked, though the request below asks for both read and write.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
            return true;
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // grantResults[0] is the answer for READ_EXTERNAL_STORAGE, the first permission requested;
        // the array is empty when the request was interrupted.
        if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED)
            return;
        // Example: the scrapbook option asks with code 6, so a grant leads to openCollage(false,
        // true, false) and GalleryActivity starts with EXTRA_SCRAPBOOK true.
        if (requestCode == PERMISSION_COLLAGE)
            openCollage(false, false, false);
        else if (requestCode == PERMISSION_SCRAPBOOK)
            openCollage(false, true, false);
        else if (requestCode == PERMISSION_MIRROR)
            startActivityForResultI(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), REQUEST_MIRROR);
    }

    /** The drawer's toolbar. */
    @Override
    public Toolbar getToolbarI() {
        return getToolbar();
    }
}
