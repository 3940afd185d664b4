/*
 * Shows a dialog with three choices (collage, mirror, scrapbook) and passes the choice to the host
 * activity, which must implement IHomeScreenActivity because every branch casts to it. Any click
 * dismisses the dialog first, and the chosen action then runs on the activity's UI thread. Below
 * API level M the action starts at once; from M on, it starts only when the host's matching
 * permission check returns true.
 */
package lorrolin.com.collage.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import lorrolin.com.collage.R;
import lorrolin.com.collage.activities.IHomeScreenActivity;

public class CollageDialog extends Dialog implements
        android.view.View.OnClickListener {
    public Activity activity;
    LinearLayout linearCollage;
    LinearLayout linearMirror;
    LinearLayout linearScrapbook;


    public CollageDialog(Activity activity) {
        super(activity);

        this.activity = activity;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must be called before setContentView, or the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.collage_dialog);
        RelativeLayout relativeLayout = findViewById(R.id.mainLayout);
        // A click on the background layout matches none of the ids checked in onClick, so it only
        // dismisses the dialog.
        relativeLayout.setOnClickListener(this);

        linearCollage = findViewById(R.id.linearCollage);
        linearMirror = findViewById(R.id.linearMirror);
        linearScrapbook = findViewById(R.id.linearScrapbook);

        linearCollage.setOnClickListener(this);
        linearMirror.setOnClickListener(this);
        linearScrapbook.setOnClickListener(this);


    }


    @Override
    public void onClick(final View v) {
        dismiss();
        Log.d("CollageDialog", "onClick");

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {


                // Scrapbook opens the collage screen with the second flag set to true, while the
                // plain collage choice passes false for all three flags.
                if (R.id.linearScrapbook == v.getId()) {

                    // Runtime permissions start at API level M, so older devices skip the check. A
                    // false result from the check means nothing opens from this click.
                    if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M) {
                        ((IHomeScreenActivity) activity).openCollage(false, true, false);
                    } else if (((IHomeScreenActivity) activity).checkAndRequestScrapbookPermissions()) {
                        ((IHomeScreenActivity) activity).openCollage(false, true, false);
                    }

                } else if (R.id.linearMirror == v.getId()) {


                    // The picked photo comes back to the host under REQUEST_MIRROR.
                    if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M) {
                        // Both branches build the same ACTION_PICK intent over external image
                        // storage.
                        Intent pickPhoto = new Intent(Intent.ACTION_PICK,
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

                        ((IHomeScreenActivity) activity).startActivityForResultI(pickPhoto, IHomeScreenActivity.REQUEST_MIRROR);
                    } else if (((IHomeScreenActivity) activity).checkAndRequestMirrorPermissions()) {
                        Intent pickPhoto = new Intent(Intent.ACTION_PICK,
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

                        ((IHomeScreenActivity) activity).startActivityForResultI(pickPhoto, IHomeScreenActivity.REQUEST_MIRROR);
                    }

                } else if (R.id.linearCollage == v.getId()) {

                    if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M) {
                        ((IHomeScreenActivity) activity).openCollage(false, false, false);
                    } else if (((IHomeScreenActivity) activity).checkAndRequestCollagePermissions()) {
                        ((IHomeScreenActivity) activity).openCollage(false, false, false);
                    }

                }
            }
        });
    }
}
