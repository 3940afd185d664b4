/*
 * Shows the current shared image in grayscale and lets the user either pan and pinch-zoom it or
 * paint colour or gray back into it with a square brush. A horizontal list picks one of three
 * modes, which set the flags that route each touch on the main image either to the matrix gesture
 * handler or to the pixel-copy brush. The brush reads from two hidden image views holding a colour
 * and a gray bitmap, which are kept on the same matrix as the main view, and writes into the
 * bitmap the main view shows. Accepting stores that bitmap in StoreManager, and every exit reopens
 * the editor class recorded by startSplashActivity.
 */
package lorrolin.com.splashmodule.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.lorrolin.common.DialogInfo;
import com.lorrolin.common.StoreManager;
import com.lorrolin.common.Utils;

import lorrolin.com.editormodulecommon.IEditorMainPhoto;
import lorrolin.com.splashmodule.R;
import lorrolin.com.splashmodule.utils.AppConfig;

public class SplashActivity extends AppCompatActivity {

    /**
     * Set by startSplashActivity and read by startFromSplash; being static, it outlives this
     * activity instance.
     */
    private static Class<?> mainPhotoActivity;

    ImageView imageColor;
    ImageView imageBW;


    RecyclerView recyclerView;
    /**
     * Index of the highlighted list item; the adapter constructor resets it to MODE_ZOOM, so zoom
     * is selected on open.
     */
    static int currentSelection = 2;
    int defaulticon;
    String savedItemClicked;
    TypedArray iconlist;
    TypedArray titlelist;

    Bitmap newBitmap;
    Bitmap colorBitmap;

    ImageView mainImage;
    Bitmap bitmap;

    /**
     * These values match list positions: item 0 is colour, 1 is gray, 2 is zoom.
     */
    public static final int MODE_COLOR = 0;
    public static final int MODE_BW = 1;
    public static final int MODE_ZOOM = 2;

    /**
     * itemClicked keeps exactly one of these flags true for positions 0 to 2.
     */
    private boolean isZoomMode = true;
    private boolean isBWMode = false;
    private boolean isColorMode = false;

    float last_x = -1;
    float last_y = -1;
    /**
     * matrix is the live transform for all three image views; savedMatrix is its value when a
     * gesture began, and each move rebuilds from it.
     */
    Matrix matrix = new Matrix();
    Matrix savedMatrix = new Matrix();
    // We can be in one of these 3 states
    static final int NONE = 0;
    static final int DRAG = 1;
    static final int ZOOM = 2;
    int mode = NONE;
    // Remember some things for zooming
    PointF start = new PointF();
    PointF mid = new PointF();
    float oldDist = 1f;
    float scale;

    /**
     * Brush half-size in bitmap pixels; the brush covers x-15 up to x+14, a 30 by 30 square before
     * clamping.
     */
    int DX = 15;
    int DY = 15;

    boolean isCall = false;

    /**
     * The bitmap the brush writes into; onCreate points it at newBitmap, so edits show directly in
     * mainImage.
     */
    Bitmap mBitmap = null;

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash);
        Toolbar toolbar = findViewById(R.id.black_and_white_toolbar);
        // When no DialogInfo is stored yet, a fresh one is saved so the first-run flag has a place
        // to persist.
        DialogInfo info = StoreManager.getCurrentDialogInfo(this);
        if (info == null) {
            info = new DialogInfo();
            StoreManager.setCurrentDialogInfo(info, this);
        }
        if (!info.is_shown_splash_dialog) {
            showInfoDialog();
        }

        toolbar.setNavigationIcon(ContextCompat.getDrawable(this, R.drawable.ic_close_black_24dp));
        setSupportActionBar(toolbar);
        final SplashActivity outer = this;
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("SplashActivity", "navigation: close");
                // Closing clears the shared changed flag before returning to the editor without
                // storing the painted bitmap.
                Utils.isChanged = false;
                SplashActivity.startFromSplash(outer, false, true, getIntent().getBooleanExtra("from_collage", false));
            }
        });

        imageColor = findViewById(R.id.imageColor);
        imageBW = findViewById(R.id.imageBW);

        mainImage = findViewById(R.id.mainImage);

        Bitmap imageBitmap = StoreManager.getCurrentBitmap();

        recyclerView = findViewById(R.id.rvDispersionFilters);


        LinearLayoutManager layoutManager = new LinearLayoutManager(SplashActivity.this, LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(new mRecyclerAdapter());


        // colorBitmap is the colour working copy shown in imageColor and used as the colour paint
        // source.
        colorBitmap = Bitmap.createScaledBitmap(imageBitmap, imageBitmap.getWidth(), imageBitmap.getHeight(), true);
        // Grayscale version of the image: drawing through a colour matrix with saturation 0
        // removes the colour while keeping the size, so pixel coordinates match colorBitmap.
        newBitmap = Bitmap.createBitmap(colorBitmap.getWidth(), colorBitmap.getHeight(), Bitmap.Config.RGB_565);
        Canvas c = new Canvas(newBitmap);
        Paint paint = new Paint();
        ColorMatrix cm = new ColorMatrix();
        cm.setSaturation(0.0f);
        paint.setColorFilter(new ColorMatrixColorFilter(cm));
        c.drawBitmap(colorBitmap, 0, 0, paint);

        imageColor.setImageBitmap(colorBitmap);
        // Gray source for the gray brush, kept apart from newBitmap, which the brush overwrites.
        Bitmap grayBitmap = Bitmap.createScaledBitmap(newBitmap, newBitmap.getWidth(), newBitmap.getHeight(), true);
        imageBW.setImageBitmap(grayBitmap);
        mainImage.setImageBitmap(newBitmap);
        if(mBitmap == null)
        {
            mBitmap = newBitmap;
        }

        // Returning true keeps the view receiving the move and pointer events of the gesture.
        mainImage.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View view, MotionEvent motionEvent) {

                if (isZoomMode) {
                    outer.onTouch(view, motionEvent);
                } else {
                    // The sources are read from the hidden views each time, and those views share
                    // the main view's matrix from onTouch.
                    Bitmap graySource = ((BitmapDrawable) imageBW.getDrawable()).getBitmap();
                    Bitmap colorSource = ((BitmapDrawable) imageColor.getDrawable()).getBitmap();
                    Matrix inverse = new Matrix();
                    ((ImageView) view).getImageMatrix().invert(inverse);

                    //now touch coords
                    float[] touch = {motionEvent.getX(), motionEvent.getY()};
                    inverse.mapPoints(touch);
                    final int x = (int) touch[0];
                    final int y = (int) touch[1];

                    if (mBitmap != null) {
                        // Clamping keeps the loops inside the bitmap; for a touch at x=5 the range
                        // becomes 0 to 20, and when the touch lies far outside the image the min
                        // exceeds the max and no pixel is written.
                        int minX = x - DX;
                        if (minX < 0) minX = 0;

                        int minY = y - DY;
                        if (minY < 0) minY = 0;

                        int maxX = x + DX;
                        if (maxX > mBitmap.getWidth()) maxX = mBitmap.getWidth();

                        int maxY = y + DY;
                        if (maxY > mBitmap.getHeight()) maxY = mBitmap.getHeight();
                        if (isColorMode) {
                            Log.d("SplashActivity", "colour brush x=" + x + " y=" + y);

                            for (int j = minY; j < maxY; j++) {
                                for (int i = minX; i < maxX; i++) {
                                    // Copies each pixel from the colour source into the displayed
                                    // bitmap, which works because both have the same width and
                                    // height.
                                    mBitmap.setPixel(i, j, colorSource.getPixel(i, j));
                                }
                            }
                        }
                        if (isBWMode) {
                            for (int j = minY; j < maxY; j++) {
                                for (int i = minX; i < maxX; i++) {
                                    mBitmap.setPixel(i, j, graySource.getPixel(i, j));
                                }
                            }
                        }
                        // Resetting the bitmap and invalidating makes the view redraw the pixels
                        // just changed in place.
                        mainImage.setImageBitmap(mBitmap);
                        mainImage.invalidate();
                    }
                }
                return true;
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        MenuInflater menuInflater = getMenuInflater();

        menuInflater.inflate(R.menu.accept_bw_menu_main, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {

        int id = menuItem.getItemId();

        if (id == R.id.action_accept) {
            // The painted bitmap becomes both the current and the effected bitmap before control
            // returns to the editor.
            StoreManager.setCurrentBitmap(mBitmap);
            StoreManager.setCurrentEffecdedBitmap(mBitmap);


            startFromSplash(SplashActivity.this, false, true, getIntent().getBooleanExtra("from_collage", false));
            return true;
        }

        return true;
    }

    @Override
    public void onBackPressed() {

        // Back does not call super; leaving depends on startFromSplash, which does nothing when no
        // editor class was recorded.
        startFromSplash(SplashActivity.this, false, true, getIntent().getBooleanExtra("from_collage", false));
    }


    @Override
    public void onResume() {

        super.onResume();

    }

    @Override
    public void onPause() {

        super.onPause();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The adapter reads both arrays for as long as the screen lives.
        iconlist.recycle();
        titlelist.recycle();
    }

    /**
     * Pan and pinch-zoom handler; it applies the result to the main view and both hidden source
     * views so their pixel mapping stays identical for the brush.
     */
    public boolean onTouch(View v, MotionEvent event) {
        // Handle touch events here...

        Log.d("SplashActivity", "newBitmap height=" + newBitmap.getHeight());

        if (mBitmap == null) {
            mBitmap = newBitmap;
        }

        ImageView view = (ImageView) v;
        Log.d("SplashActivity", "view height=" + view.getHeight());
        if (isZoomMode) {
            isCall = false;
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                // One finger down starts a drag from the current matrix and records where the
                // finger began.
                case MotionEvent.ACTION_DOWN:
                    savedMatrix.set(matrix);
                    start.set(event.getX(), event.getY());
                    mode = DRAG;
                    break;
                case MotionEvent.ACTION_POINTER_UP:
                case MotionEvent.ACTION_UP:
                    mode = NONE;
                    break;
                case MotionEvent.ACTION_POINTER_DOWN:
                    // A second finger starts a zoom only if the two pointers are more than 10 px
                    // apart, which avoids dividing by a near-zero distance later.
                    oldDist = spacing(event);
                    if (oldDist > 10f) {
                        savedMatrix.set(matrix);
                        midPoint(mid, event);
                        mode = ZOOM;
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (mode == DRAG) {
                        matrix.set(savedMatrix);
                        // Translation is measured from the gesture start and applied to
                        // savedMatrix, so it never accumulates across move events.
                        matrix.postTranslate(event.getX() - start.x, event.getY() - start.y);
                    } else if (mode == ZOOM) {
                        float newDist = spacing(event);
                        if (newDist > 10f) {
                            matrix.set(savedMatrix);
                            // Scale is relative to the pinch start; with oldDist 100 and newDist
                            // 150 the image grows 1.5 times around the midpoint of the two
                            // fingers.
                            scale = (newDist / oldDist);
                            matrix.postScale(scale, scale, mid.x, mid.y);
                        }
                    }
                    break;
            }
            view.setImageMatrix(matrix);

            imageColor.setImageMatrix(matrix);
            imageBW.setImageMatrix(matrix);
        }
        return true; // indicate event was handled
    }

    /**
     * Distance between the first two pointers; pointers at (0,0) and (60,80) give 100.
     */
    private float spacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);

        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * Stores the average of the first two pointers into point; for (0,0) and (60,80) it sets
     * (30,40).
     */
    private void midPoint(PointF point, MotionEvent event) {
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        point.set(x / 2, y / 2);
    }

    /**
     * First-run help dialog with an image loaded by Glide from
     * AppConfig.HOST_SPLASH_INFO_IMAGE_URL.
     */
    private void showInfoDialog() {

        AlertDialog.Builder normalDialog = new AlertDialog.Builder(this);

        normalDialog.setPositiveButton(
                getResources().getString(R.string.info_cut_dialog_button),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // Pressing the button marks the dialog as shown and saves that state, so
                        // onCreate skips it on later visits.
                        DialogInfo info = StoreManager.getCurrentDialogInfo(getApplicationContext());
                        if (info == null) {
                            info = new DialogInfo();
                            info.is_shown_splash_dialog = true;
                            StoreManager.setCurrentDialogInfo(info, getApplicationContext());
                        } else {
                            if (!info.is_shown_splash_dialog) {
                                info.is_shown_splash_dialog = true;
                                StoreManager.setCurrentDialogInfo(info, getApplicationContext());
                            }
                        }

                    }
                });


        View infoDialog = LayoutInflater.from(SplashActivity.this).inflate(R.layout.splash_info_dialog_layout, null);
        final ImageView dialogImageView = infoDialog.findViewById(R.id.cutInfoDialogImage);
        GlideDrawableImageViewTarget target = new GlideDrawableImageViewTarget(dialogImageView);
        Glide.with(this).load(AppConfig.HOST_SPLASH_INFO_IMAGE_URL).into(target);

        final AlertDialog dialog = normalDialog.create();
        dialog.setView(infoDialog);
        dialog.setTitle(getResources().getString(R.string.info_splash_dialog_title));
        dialog.show();

    }

    /**
     * Lists the three modes, highlights the selected one and switches the mode flags on click.
     */
    class mRecyclerAdapter extends RecyclerView.Adapter<mRecyclerAdapter.mViewHolder> {

        /**
         * Obtains the icon and title arrays that onDestroy recycles; the adapter is built in
         * onCreate, so both exist by then.
         */
        mRecyclerAdapter() {

            currentSelection = MODE_ZOOM;
            defaulticon = R.drawable.ic_photo_filter;
            iconlist = getResources().obtainTypedArray(R.array.splash_filter_icons);
            titlelist = getResources().obtainTypedArray(R.array.splash_titles);
        }

        @Override
        public mViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_splash_filter, parent, false);

            return new mViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(mViewHolder holder, final int pos) {

            // Positions without an icon resource fall back to the default filter icon.
            holder.icon.setImageResource(iconlist.getResourceId(pos, defaulticon));
            int size = (int) getResources().getDimension(R.dimen.icon_item_image_size_recycler);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    size, //width
                    size); //height
            params.gravity = Gravity.CENTER_HORIZONTAL;
            holder.icon.setLayoutParams(params);
            holder.title.setText(titlelist.getString(pos));
            // Holders are reused, so the background is reset before the selected item is
            // highlighted again.
            holder.wrapper.setBackgroundColor(Color.TRANSPARENT);
            if (currentSelection == pos) {
                holder.wrapper.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.md_grey_200));
            }

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    highlightSelectedOption(pos, view);
                    itemClicked(pos, view);

                }
            });
        }

        /**
         * Moves the highlight from the old item to the tapped one.
         */
        private void highlightSelectedOption(int newSelection, View view) {
            int highlightColor = ContextCompat.getColor(view.getContext(), R.color.md_grey_200);

            if (currentSelection != newSelection) {
                // Rebinding the old position also clears its highlight when its holder is off
                // screen; change animations are turned off so the rebind is not cross-faded.
                notifyItemChanged(currentSelection);
                ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
            }

            // A visible old holder is cleared at once, since the rebind only runs on the next
            // layout.
            if (currentSelection != -1 && recyclerView.findViewHolderForAdapterPosition(currentSelection) != null) {
                ((mViewHolder) recyclerView.findViewHolderForAdapterPosition(currentSelection)).wrapper.setBackgroundColor(Color.TRANSPARENT);
            }

            ((mViewHolder) recyclerView.findViewHolderForAdapterPosition(newSelection)).wrapper.setBackgroundColor(highlightColor);
            currentSelection = newSelection;
        }

        @Override
        public int getItemCount() {
            // Item count follows the titles array, so the icons array needs at least as many
            // entries.
            return titlelist.length();
        }

        void itemClicked(int pos, View v) {
            // Positions other than the three mode values leave the flags unchanged.
            switch (pos) {
                case MODE_BW:
                    isZoomMode = false;
                    isBWMode = true;
                    isColorMode = false;
                    break;
                case MODE_COLOR:
                    isZoomMode = false;
                    isBWMode = false;
                    isColorMode = true;
                    break;
                case MODE_ZOOM:
                    isZoomMode = true;
                    isBWMode = false;
                    isColorMode = false;
                    break;
            }
        }

        class mViewHolder extends RecyclerView.ViewHolder {

            View view;
            ImageView icon;
            TextView title;
            LinearLayout wrapper;

            mViewHolder(View itemView) {
                super(itemView);
                view = itemView;

                icon = itemView.findViewById(R.id.filters_img);
                title = itemView.findViewById(R.id.filters_txt);
                wrapper = itemView.findViewById(R.id.ll_effect_wrapper);

            }
        }
    }


    /**
     * Records the calling editor's class so that startFromSplash can later open a fresh instance
     * of it. The caller is finished, and "from_collage" is passed on.
     */
    public static void startSplashActivity(IEditorMainPhoto editorMainPhoto) {
        // The caller must be an Activity; its class is remembered so a new instance can be started
        // when this screen closes.
        Activity activity = (Activity) editorMainPhoto;
        mainPhotoActivity = activity.getClass();
        Intent intent = new Intent(activity, SplashActivity.class);
        intent.putExtra("from_collage", activity.getIntent().getBooleanExtra("from_collage", false));

        activity.startActivity(intent);
        activity.finish();
    }

    /**
     * Reopens the recorded editor with the given flags and finishes this screen; with no recorded
     * class nothing happens and this screen stays open.
     */
    public static void startFromSplash(Activity splashActivity, boolean isCameraToBack, boolean containStickers, boolean fromCollage) {
        if (mainPhotoActivity != null) {
            Intent intent = new Intent(splashActivity, mainPhotoActivity);
            intent.putExtra("from_collage", fromCollage);
            intent.putExtra("arg_is_camera", isCameraToBack);
            intent.putExtra("contain_sticker", containStickers);
            splashActivity.startActivity(intent);
            splashActivity.finish();
        }
    }
}
