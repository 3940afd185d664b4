/*
 * Shows the image file named by the imagePath extra, lets the user share it and leads back to the
 * home screen. Sharing wraps the file in a FileProvider content URI under a fixed authority. Home
 * looks up its target class by the name in a string resource, starts it and finishes this screen.
 */
package lorrolin.com.editorcore;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;

import java.io.File;

/**
 * The save/share screen, named by R.string.save_share_image_activity_path: shows the saved image
 * (extra "imagePath"), shares it, and leads home.
 */
public class SaveShareImageActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.save_share_image);
        Toolbar toolbar = findViewById(R.id.saveToolbar);
        toolbar.setTitle(R.string.save_share_title);
        setSupportActionBar(toolbar);

        // Final so the share listener can reuse the same file.
        final File file = new File(getIntent().getStringExtra("imagePath"));
        ((ImageView) findViewById(R.id.savedImage)).setImageBitmap(BitmapFactory.decodeFile(file.getAbsolutePath()));

        findViewById(R.id.btnShare).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The authority must match a FileProvider declared in the manifest, or
                // getUriForFile throws IllegalArgumentException.
                com.lorrolin.socialnetwork.utils.Utils.shareUri(FileProvider.getUriForFile(SaveShareImageActivity.this,
                        "com.lorrolin.android.fileprovider", file), SaveShareImageActivity.this);
            }
        });
        findViewById(R.id.btnHome).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // The class is resolved by reflection; if it cannot be found, the trace is
                    // printed and this screen stays open.
                    startActivity(new Intent(SaveShareImageActivity.this, Class.forName(getString(R.string.home_screen_activity_path))));
                    finish();
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
