/*
 * Screen where the user outlines an area of the current edited photo and turns it into a cut-out.
 * Touches on the overlay view go to an ImageDrawable pair built over a mask bitmap and a black
 * background bitmap, while the selection extents and flags live in static fields of Utils. On
 * save, create() fills the outlined region row by row and then column by column, crops the mask,
 * the black layer and the photo to the bounding box, stores them in Utils and opens
 * CutApplyActivity. startCutActivity must run before this screen opens, since it stores the
 * calling editor that both create() and startFromCutApply rely on.
 */
package lorrolin.com.cutmodule.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.lorrolin.common.DialogInfo;
import com.lorrolin.common.StoreManager;

import lorrolin.com.cutmodule.R;
import lorrolin.com.cutmodule.utils.AppConfig;
import lorrolin.com.cutmodule.utils.ImageDrawable;
import lorrolin.com.cutmodule.utils.Utils;
import lorrolin.com.cutmodule.view.CustomPaintView2;
import lorrolin.com.editormodulecommon.IEditorMainPhoto;

public class CutActivity extends AppCompatActivity {
    /**
     * Alias of this for use inside the anonymous listener, where this refers to the listener.
     */
    final CutActivity outer = this;

    private SeekBar mStokenWidthSeekBar = null;

    private CustomPaintView2 mPaintView;
    private CustomPaintView2 mPaintView2;

    float last_x = -1;
    float last_y = -1;

    int minX = -1;
    int minY = -1;

    /**
     * Bounding box size of the selection, computed in create() and copied into Utils.
     */
    int cutWidth, cutHeight;

    /**
     * bitmap is a mutable copy of the edited photo. icon and icon2 start as the mask and black
     * layers scaled to its size, and create() later replaces them with the bitmaps read back from
     * the ImageDrawables.
     */
    Bitmap bitmap, icon2, icon;

    ImageView imageView1, imageView2, imageView;

    ImageDrawable imageDrawable1, imageDrawable2;

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_cut);

        // Resets the shared selection state in Utils so nothing from an earlier cut session
        // carries into this one. The -1 minimums and 0 maximums mean no selection yet, and
        // isSelectedCutArea false keeps Save disabled.
        Utils.firstX = -1;
        Utils.firstY = -1;
        Utils.secondX = -1;
        Utils.secondY = -1;
        Utils.maxY = 0;
        Utils.minY = -1;
        Utils.maxX = 0;
        Utils.minX = -1;
        Utils.isSelectedCutArea = false;

        // Shows the how-to dialog until the user has confirmed it once. A missing record is
        // created and saved first so later reads find one.
        DialogInfo d = StoreManager.getCurrentDialogInfo(this);
        if (d == null) {
            d = new DialogInfo();
            StoreManager.setCurrentDialogInfo(d, this);
        }
        if (!d.is_shown_cut_dialog) {
            showInfoDialog();
        }

        Toolbar myToolbar = findViewById(R.id.cut_toolbar1);
        myToolbar.setNavigationIcon(ContextCompat.getDrawable(this, R.drawable.ic_close_black_24dp));
        setSupportActionBar(myToolbar);
        myToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("CutActivity", "navigation: close");

                // Closing clears the change flag and then returns to the editor the same way as
                // Back.
                com.lorrolin.common.Utils.isChanged = false;
                startFromCutApply(outer, false, true, getIntent().getBooleanExtra("from_collage", false));
            }
        });

        imageView = findViewById(R.id.imageView);
        imageView1 = findViewById(R.id.imageView1);
        imageView2 = findViewById(R.id.imageView2);

        // copy returns a new mutable ARGB_8888 bitmap, so the stored bitmap itself is not drawn on
        // here.
        bitmap = StoreManager.getCurrentEffecdedBitmap().copy(Bitmap.Config.ARGB_8888, true);
        icon = BitmapFactory.decodeResource(getResources(), R.drawable.tr3);
        // Both overlay layers are stretched to the photo's pixel size, so a pixel at (x, y) refers
        // to the same spot in all three bitmaps.
        icon = Bitmap.createScaledBitmap(icon, bitmap.getWidth(), bitmap.getHeight(), true);

        icon2 = BitmapFactory.decodeResource(getResources(), R.drawable.black_bg);
        icon2 = Bitmap.createScaledBitmap(icon2, bitmap.getWidth(), bitmap.getHeight(), true);

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int screenWidth = metrics.widthPixels;

        Log.d("width999=", "" + screenWidth);
        Log.d("bitmap.getWidth()=", "" + bitmap.getWidth());

        // scaleX is the smaller width over the larger, so it is at most 1. A 1080 px screen with a
        // 2160 px photo gives 0.5, and with a 540 px photo also 0.5.
        if (screenWidth > bitmap.getWidth()) {
            Utils.scaleX = (float) bitmap.getWidth() / screenWidth;
        } else {
            Utils.scaleX = (float) screenWidth / bitmap.getWidth();
        }

        imageView.setImageBitmap(bitmap);
        imageView1.setImageBitmap(icon);
        imageView2.setImageBitmap(icon2);
        // imageDrawable1 receives touches on imageView1 and is linked to imageDrawable2, which is
        // put in eraser mode over the black layer.
        imageDrawable1 = new ImageDrawable(this, icon, imageView1, imageView, null);
        imageDrawable2 = new ImageDrawable(this, icon2, imageView2, imageView, null);
        imageDrawable2.eraser();
        imageDrawable1.setImageDrawable2(imageDrawable2);
        imageView1.setOnTouchListener(imageDrawable1);

        // Both paint views are set up hidden with stroke width 40. The second works as an eraser
        // over the black layer and is linked to the first.
        mPaintView = findViewById(R.id.custom_paint_view);
        mPaintView.setImageBitmap1(icon);
        mPaintView.setApplyCut(true);
        mPaintView.mainImage = imageView;
        mPaintView.setVisibility(View.GONE);
        mPaintView.setWidth(40);
        mPaintView.setColor(ContextCompat.getColor(this, R.color.dispersion_transparent));

        mPaintView2 = findViewById(R.id.custom_paint_view2);
        mPaintView2.setImageBitmap1(icon2);
        mPaintView2.setApplyCut(true);
        mPaintView2.eraser();
        mPaintView2.mainImage = imageView;
        mPaintView2.setVisibility(View.GONE);
        mPaintView2.setWidth(40);

        mPaintView.setCustomPaintView2(mPaintView2);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.cut_menu_main, menu);
        return true;
    }

    private void createSticker() {
        // Runs create() behind a progress dialog. The background thread only waits about a second
        // and then posts create() to the main thread, because create() reads views and activity
        // state and starts another activity.
        class CreateSticker extends AsyncTask<Void, Void, Void> {
            ProgressDialog loading;

            @Override
            protected Void doInBackground(Void... params) {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        create();
                    }
                });

                return null;
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // Indeterminate and not cancelable, so the user cannot dismiss it while the cut is
                // being built.
                loading = ProgressDialog.show(CutActivity.this, getResources().getString(R.string.creating_sticker), getResources().getString(R.string.text_wait), true, false);

            }

            @Override
            protected void onPostExecute(Void aVoid) {
                loading.dismiss();
            }
        }
        new CreateSticker().execute();
    }

    private void create() {
        imageDrawable1.setLine(true);
        imageDrawable1.line();

        Log.d("fimish", "finish");

        // Reads back the layers as changed through touch, replacing the scaled originals from
        // onCreate.
        icon = imageDrawable1.getBitmap();
        icon2 = imageDrawable2.getBitmap();

        // Bounding box from the extents in Utils. For example, minX 100 and maxX 300 give cutWidth =
        // 200, so the crop stops before column maxX.
        cutHeight = Utils.maxY - Utils.minY;
        cutWidth = Utils.maxX - Utils.minX;
        Utils.cutWidth = cutWidth;
        Utils.cutHeight = cutHeight;

        int insideRow = -1;
        // Fill horizontal gaps between the selection outline, row by row
        for (int y = Utils.minY; y <= Utils.maxY; y++) {
            // fromX tracks the left edge of the current run of marked pixels. insideRow becomes 1
            // once an unmarked pixel follows it, and toX is set by the next marked pixel after
            // that gap. While insideRow is -1, each marked pixel moves fromX forward, so on a
            // thick edge fromX settles on its innermost column.
            int fromX = -1, toX = -1;
            insideRow = -1;

            for (int x = Utils.minX; x <= Utils.maxX; x++) {
                // A pixel counts as marked when it passes Utils.check and either equals the
                // dispersion colour or is not fully transparent.
                if (Utils.check(icon, x, y) && (icon.getPixel(x, y) == ContextCompat.getColor(this, R.color.dispersion_transparent) || icon.getPixel(x, y) != Color.TRANSPARENT)) {

                    if (fromX == -1 || insideRow == -1)
                        fromX = x;

                    if (fromX != -1 && insideRow != -1)
                        toX = x;

                } else {
                    if (fromX != -1) {
                        insideRow = 1;
                    }
                }

                if (fromX != -1 && insideRow != -1 && toX != -1) {

                    // Fills from fromX to toX with a 5 px margin on each side. Outline at x = 50 and x
                    // = 120 fills 45..125 with the transparent colour in icon and 0 in icon2.
                    for (int fillX = fromX - 5; fillX <= toX + 5; fillX++) {
                        if (Utils.check(icon, fillX, y))
                            if (icon.getPixel(fillX, y) != ContextCompat.getColor(this, R.color.dispersion_transparent) || icon.getPixel(x, y) == Color.TRANSPARENT) {
                                icon.setPixel(fillX, y, ContextCompat.getColor(this, R.color.dispersion_transparent));
                                icon2.setPixel(fillX, y, Color.TRANSPARENT);
                            }
                    }
                    // Reset after each fill so the scan looks for the next pair of edges further
                    // along the same row. The pixels just filled now count as marked.
                    fromX = -1;
                    insideRow = -1;
                    toX = -1;
                }
            }
        }

        // Repeats the gap fill vertically over the same box. fromY, insideColumn and toY follow
        // the same rules as fromX, insideRow and toX in the row pass.
        for (int x = Utils.minX; x <= Utils.maxX; x++) {
            int insideColumn = -1, fromY = -1, toY = -1;

            for (int y = Utils.minY; y <= Utils.maxY; y++) {
                if (Utils.check(icon, x, y) && (icon.getPixel(x, y) == ContextCompat.getColor(this, R.color.dispersion_transparent) || icon.getPixel(x, y) != Color.TRANSPARENT)) {

                    if (fromY == -1 || insideColumn == -1)
                        fromY = y;

                    if (fromY != -1 && insideColumn != -1)
                        toY = y;

                } else {
                    if (fromY != -1) {
                        insideColumn = 1;
                    }
                }

                if (fromY != -1 && insideColumn != -1 && toY != -1) {
                    for (int fillY = fromY - 5; fillY <= toY + 5; fillY++) {
                        if (Utils.check(icon, x, fillY))
                            if (icon.getPixel(x, fillY) != ContextCompat.getColor(this, R.color.dispersion_transparent) || icon.getPixel(x, y) == Color.TRANSPARENT) {
                                icon.setPixel(x, fillY, ContextCompat.getColor(this, R.color.dispersion_transparent));
                                icon2.setPixel(x, fillY, Color.TRANSPARENT);
                            }
                    }
                    fromY = -1;
                    toY = -1;
                    insideColumn = -1;
                }
            }
        }

        // createBitmap throws if cutWidth or cutHeight is 0 or the rectangle leaves the bitmap. Save is only
        // enabled once a cut area is selected.
        Bitmap blackBitmap = Bitmap.createBitmap(icon2, Utils.minX, Utils.minY, cutWidth, cutHeight);
        Bitmap maskBitmap = Bitmap.createBitmap(icon, Utils.minX, Utils.minY, cutWidth, cutHeight);
        // Ratio of photo height to cut height. For example, a 1000 px tall photo and a 250 px cut
        // give 4.
        Utils.scaleY = (float) bitmap.getHeight() / cutHeight;

        // Resizes the photo to the mask's size so that the same minX, minY box crops matching
        // areas from the photo, the mask and the black layer.
        bitmap = Bitmap.createScaledBitmap(bitmap, icon.getWidth(), icon.getHeight(), true);
        Bitmap photoBitmap = Bitmap.createBitmap(bitmap, Utils.minX, Utils.minY, cutWidth, cutHeight);

        // The three crops reach CutApplyActivity through these static fields. It is opened for the
        // editor stored by startCutActivity, and this activity then finishes so that Back does not
        // return here.
        Utils.cutMaskBitmap = maskBitmap;
        Utils.cutPhotoBitmap = photoBitmap;
        Utils.blackIcon = blackBitmap;

        CutApplyActivity.startCutApplyActivity(mainPhotoActivity);
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.forward_save) {
            createSticker();
        }
        return true;
    }

    /**
     * Re-evaluated each time the menu is prepared. Save stays disabled, with its icon dimmed to
     * alpha 130 of 255, until Utils.isSelectedCutArea is true.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem saveItem = menu.findItem(R.id.forward_save);
        if (Utils.isSelectedCutArea) {
            saveItem.setEnabled(true);
            saveItem.getIcon().setAlpha(255);
        } else {
            saveItem.setEnabled(false);
            saveItem.getIcon().setAlpha(130);
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        // Unlike the close button, Back leaves com.lorrolin.common.Utils.isChanged as it is, but
        // it otherwise returns to the editor with contain_sticker true.
        startFromCutApply(outer, false, true, getIntent().getBooleanExtra("from_collage", false));
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    private void showInfoDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(CutActivity.this);
        // The confirm button stores is_shown_cut_dialog as true, creating the record if none
        // exists, so onCreate skips the dialog next time. A flag that is already set is not
        // written again.
        builder.setPositiveButton(getResources().getString(R.string.info_cut_dialog_button), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                DialogInfo d = StoreManager.getCurrentDialogInfo(getApplicationContext());
                if (d == null) {
                    d = new DialogInfo();
                    d.is_shown_cut_dialog = true;
                    StoreManager.setCurrentDialogInfo(d, getApplicationContext());
                } else if (!d.is_shown_cut_dialog) {
                    d.is_shown_cut_dialog = true;
                    StoreManager.setCurrentDialogInfo(d, getApplicationContext());
                }
            }
        });
        LayoutInflater inflater = LayoutInflater.from(this);
        View dialog_layout = inflater.inflate(R.layout.cut_info_dialog_layout, null);
        ImageView img = dialog_layout.findViewById(R.id.cutInfoDialogImage);
        // Glide loads the image at AppConfig.HOST_CUT_INFO_IMAGE_URL into a drawable target on the
        // dialog's image view, so an animated image can play there.
        GlideDrawableImageViewTarget gifImage = new GlideDrawableImageViewTarget(img);
        Glide.with(this).load(AppConfig.HOST_CUT_INFO_IMAGE_URL).into(gifImage);
        AlertDialog alert = builder.create();
        alert.setView(dialog_layout);
        alert.setTitle(getResources().getString(R.string.info_cut_dialog_title));
        alert.show();
    }

    /**
     * Editor that opened the cut screen. Only startCutActivity sets it, and both create() and
     * startFromCutApply read it.
     */
    private static IEditorMainPhoto mainPhotoActivity;

    /**
     * The caller must be an Activity as well as an IEditorMainPhoto, because it is cast to start
     * the intent. Its from_collage extra is carried over, and the caller is finished, so returning
     * to it means relaunching it.
     */
    public static void startCutActivity(IEditorMainPhoto activity) {
        mainPhotoActivity = activity;
        Activity act = (Activity) activity;
        Intent intent = new Intent(act, CutActivity.class);
        boolean fromCollage = act.getIntent().getBooleanExtra("from_collage", false);
        intent.putExtra("from_collage", fromCollage);
        act.startActivity(intent);
        act.finish();
    }

    /**
     * Starts a new instance of the stored editor's class with the three flags as extras, then
     * finishes the given activity. Requires startCutActivity to have run first, since the class
     * comes from mainPhotoActivity.
     */
    public static void startFromCutApply(Activity outer, boolean isCamera, boolean containSticker, boolean fromCollage) {
        Intent intent = new Intent(outer, mainPhotoActivity.getClass());
        intent.putExtra("from_collage", fromCollage);
        intent.putExtra("arg_is_camera", isCamera);
        intent.putExtra("contain_sticker", containSticker);
        outer.startActivity(intent);
        outer.finish();
    }
}
