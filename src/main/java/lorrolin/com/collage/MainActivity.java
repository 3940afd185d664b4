package lorrolin.com.collage;

import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.Toolbar;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import com.lorrolin.socialnetwork.activity.BaseDrawerActivity;

import lorrolin.com.editorcore.EditorMainPhoto;

/**
 * The home screen: a photo picked from the gallery or taken with the camera opens the editor;
 * Feed opens the photo feed. The drawer (BaseDrawerActivity) leads to sign-in, profile and notifications.
 */
public class MainActivity extends BaseDrawerActivity {

    private static final int REQUEST_GALLERY = 1;
    private static final int REQUEST_CAMERA = 2;

    /** Where the camera writes the photo; kept across a re-creation while the camera is open. */
    private String cameraPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_main);
        if (savedInstanceState != null)
            cameraPath = savedInstanceState.getString("camera_path");

        findViewById(R.id.btnGallery).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                intent.setType("image/*");
                startActivityForResult(intent, REQUEST_GALLERY);
            }
        });
        findViewById(R.id.btnCamera).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    File file = File.createTempFile("camera_", ".jpg", getFilesDir());
                    cameraPath = file.getAbsolutePath();
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(MainActivity.this, "com.lorrolin.android.fileprovider", file));
                    intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    startActivityForResult(intent, REQUEST_CAMERA);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
        findViewById(R.id.btnFeed).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openFeed();
            }
        });
    }

    /** The drawer's toolbar. */
    public Toolbar getToolbarI() {
        return getToolbar();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("camera_path", cameraPath);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK)
            return;
        if (requestCode == REQUEST_GALLERY && data != null && data.getData() != null) {
            // The editor writes its result over the picture, so it gets a copy of the app's own.
            try {
                File file = File.createTempFile("picked_", ".jpg", getFilesDir());
                InputStream in = getContentResolver().openInputStream(data.getData());
                OutputStream out = new FileOutputStream(file);
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; )
                    out.write(buffer, 0, n);
                in.close();
                out.close();
                EditorMainPhoto.startFromHome(this, file.getAbsolutePath());
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else if (requestCode == REQUEST_CAMERA && cameraPath != null) {
            EditorMainPhoto.startFromCamera(this, cameraPath);
        }
    }
}
