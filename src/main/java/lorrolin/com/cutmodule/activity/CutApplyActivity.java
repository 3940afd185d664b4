/*
 * Lets the user mark areas of a cut photo on two stacked drawing layers and saves the result as a
 * sticker. onCreate loads three bitmaps from static fields of the cut module's Utils, rescales the
 * photo to its view once laid out, and wires touch handling through two ImageDrawable objects. A
 * horizontal list of options switches which layer paints or erases, or which layer is shown. On
 * save, pixels marked on the black layer are cleared from the photo, which is uploaded in the
 * background, stored in StoreManager and handed back to the editor. startCutApplyActivity must run
 * before startFromCutApply, because the return trip uses the static editor reference it sets.
 */
package lorrolin.com.cutmodule.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lorrolin.common.HttpURLRequestHandler;
import com.lorrolin.common.SessionManager;
import com.lorrolin.common.StoreManager;
import com.lorrolin.common.User;
import com.lorrolin.common.Utils;

import java.util.HashMap;

import lorrolin.com.cutmodule.R;
import lorrolin.com.cutmodule.utils.AppConfig;
import lorrolin.com.cutmodule.utils.ImageDrawable;
import lorrolin.com.editormodulecommon.IEditorMainPhoto;

/**
 * Screen that shows the cut image under two drawing layers; on save, every pixel marked on the
 * black layer is cleared from the cut image, which is then uploaded and handed back to the editor
 * that started this module.
 */
public class CutApplyActivity extends AppCompatActivity {
    /**
     * Values compared against Utils.dispersionFilterid in seekBarChanged to pick which Utils field
     * a progress value is written to.
     */
    public static final int MODE_STRETCH = 0;
    public static final int MODE_SIZE = 1;
    public static final int MODE_DIRECTION = 2;
    public static final int MODE_OPACITY = 3;

    private SeekBar mStokenWidthSeekBar = null;
    /**
     * Adapter position of the highlighted option, or -1 when none is highlighted; being static, it
     * is shared by every instance of this screen in the process.
     */
    static int currentSelection = -1;

    /**
     * Fallback drawable for option icons; the two arrays are filled by the adapter constructor and
     * recycled in onDestroy.
     */
    int defaulticon;
    TypedArray titlelist;
    TypedArray iconlist;

    RecyclerView recyclerView;


    /**
     * Form field names of the POST request built in doInBackground.
     */
    public static final String UPLOAD__IMAGE_KEY = "image";
    public static final String UPLOAD_ID_KEY = "user_id";
    /**
     * imageView shows the cut photo, imageView1 the mask layer and imageView2 the black layer;
     * imageDrawable1 and imageDrawable2 draw on the last two.
     */
    ImageView imageView;
    ImageView imageView1;
    ImageView imageView2;
    ImageDrawable imageDrawable1;
    ImageDrawable imageDrawable2;

    private TextView seekBarName;

    private void changeDispersion() {
    }

    private void proc() {
    }

    /**
     * Requires Utils.cutPhotoBitmap, cutMaskBitmap and blackIcon to be set before launch; a null
     * cutPhotoBitmap makes the getWidth calls below throw.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.apply_cut);
        Toolbar toolbar = findViewById(R.id.apply_cut_toolbar);
        toolbar.setNavigationIcon(ContextCompat.getDrawable(this, R.drawable.ic_close_black_24dp));
        setSupportActionBar(toolbar);
        final Activity outer = this;
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("CutApplyActivity", "navigation: close");
                // Closing discards edits: the changed flag is cleared before returning to the
                // editor.
                Utils.isChanged = false;
                startFromCutApply(outer, false, true, getIntent().getBooleanExtra("from_collage", false));
            }
        });

        imageView = findViewById(R.id.imageView);
        imageView1 = findViewById(R.id.imageView1);
        imageView2 = findViewById(R.id.imageView2);
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int width = metrics.widthPixels;
        Log.d("width999=", "" + width);
        Log.d("cutBitmap.getWidth()=", "" + lorrolin.com.cutmodule.utils.Utils.cutPhotoBitmap.getWidth());
        // scaleX is always the smaller width over the larger, so it stays at most 1: a 1080-pixel
        // screen with a 540-pixel bitmap gives 0.5, a 2160-pixel bitmap also gives 0.5, and equal
        // widths give 1.
        if (width > lorrolin.com.cutmodule.utils.Utils.cutPhotoBitmap.getWidth())
            lorrolin.com.cutmodule.utils.Utils.scaleX = (float) lorrolin.com.cutmodule.utils.Utils.cutPhotoBitmap.getWidth() / width;
        else
            lorrolin.com.cutmodule.utils.Utils.scaleX = (float) width / lorrolin.com.cutmodule.utils.Utils.cutPhotoBitmap.getWidth();

        imageView.setImageBitmap(lorrolin.com.cutmodule.utils.Utils.cutPhotoBitmap);
        // once laid out, scale the cut bitmap to the view's size
        imageView.post(new Runnable() {
            @Override
            public void run() {
                // Runs after layout so the view has a real size; replacing the shared bitmap makes
                // the save loop work in view-sized pixel coordinates.
                lorrolin.com.cutmodule.utils.Utils.cutPhotoBitmap = Bitmap.createScaledBitmap(lorrolin.com.cutmodule.utils.Utils.cutPhotoBitmap, imageView.getWidth(), imageView.getHeight(), true);
                // Lets the transparent pixels written on save show through.
                lorrolin.com.cutmodule.utils.Utils.cutPhotoBitmap.setHasAlpha(true);
                imageView.setImageBitmap(lorrolin.com.cutmodule.utils.Utils.cutPhotoBitmap);
            }
        });
        imageView1.setImageBitmap(lorrolin.com.cutmodule.utils.Utils.cutMaskBitmap);
        imageView2.setImageBitmap(lorrolin.com.cutmodule.utils.Utils.blackIcon);
        imageView.setVisibility(View.VISIBLE);
        // Only imageDrawable2 is given the photo view, and it starts in eraser mode, matching
        // option 0 of the list.
        imageDrawable1 = new ImageDrawable(this, lorrolin.com.cutmodule.utils.Utils.cutMaskBitmap, imageView1, null, null);
        imageDrawable2 = new ImageDrawable(this, lorrolin.com.cutmodule.utils.Utils.blackIcon, imageView2, imageView, null);
        imageDrawable2.eraser();
        // Only imageView1 receives touches, so imageDrawable2 is reached solely through the link
        // set here.
        imageDrawable1.setImageDrawable2(imageDrawable2);
        imageView1.setOnTouchListener(imageDrawable1);
        int[] locations = new int[2];
        imageView.getLocationOnScreen(locations);

        // The options list scrolls horizontally; its adapter also loads the icon and title arrays
        // used until onDestroy.
        recyclerView = findViewById(R.id.rvDispersionFilters);
        LinearLayoutManager horizontalLayoutManager
                = new LinearLayoutManager(CutApplyActivity.this, LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(horizontalLayoutManager);
        mRecyclerAdapter mAdapter = new mRecyclerAdapter();
        recyclerView.setAdapter(mAdapter);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.cut_apply_menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Unregistered users are sent to the register screen named by a string resource and
        // nothing is saved; if that class cannot be loaded, the save goes ahead.
        if (id == R.id.action_save) {
            if (!SessionManager.isRegestered(this))
                try {
                    Intent i = new Intent(this, Class.forName(getResources().getString(R.string.register_activity_path)));
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(i);
                    return true;
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
            // The loop walks the black layer's size and writes into the photo, so the photo must
            // be mutable and at least as large, or setPixel throws; a 1080 by 1440 layer means
            // about 1.55 million getPixel calls on the UI thread.
            Bitmap blackLayer = imageDrawable2.getBitmap();
            Bitmap finalbitmap = lorrolin.com.cutmodule.utils.Utils.cutPhotoBitmap;
            finalbitmap.setHasAlpha(true);
            // clear every pixel of the cut image that is painted on the black layer
            for (int i = 0; i < blackLayer.getWidth(); i++) {
                for (int j = 0; j < blackLayer.getHeight(); j++)
                    if (blackLayer.getPixel(i, j) != Color.TRANSPARENT)
                        finalbitmap.setPixel(i, j, Color.TRANSPARENT);
            }
            // Hides the photo view while the upload runs.
            imageView.setVisibility(View.INVISIBLE);

            uploadSticker(finalbitmap);

            return true;
        }

        // Every other menu item is also reported as handled.
        return true;
    }

    @Override
    public void onBackPressed() {
        // Back behaves like the close button: changes are dropped and the editor is reopened.
        Utils.isChanged = false;
        startFromCutApply(this, false, true, getIntent().getBooleanExtra("from_collage", false));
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
     * Runs the upload as an AsyncTask: a non-cancelable progress dialog is shown, the PNG-encoded
     * bitmap and user id are posted off the UI thread, then the UI thread stores the bitmap and
     * leaves this screen.
     */
    private void uploadSticker(Bitmap bitmap) {

        class UploadImage extends AsyncTask<Bitmap, Void, String> {

            ProgressDialog loading;
            HttpURLRequestHandler rh = new HttpURLRequestHandler();

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                loading = ProgressDialog.show(CutApplyActivity.this, getResources().getString(R.string.uploading_sticker), getResources().getString(R.string.text_wait), true, false);
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                // onPostExecute runs on the UI thread, so the dialog and the navigation are
                // touched from there.
                loading.dismiss();
                // The bitmap is stored whatever the server replied.
                StoreManager.setCurrentBitmap(bitmap);
                StoreManager.setCurrentEffecdedBitmap(bitmap);
                // The editor is reopened with the sticker flag set and the same from_collage flag
                // this screen received.
                startFromCutApply(CutApplyActivity.this, false, true, CutApplyActivity.this.getIntent().getBooleanExtra("from_collage", false));
            }

            @Override
            protected String doInBackground(Bitmap... params) {
                Bitmap bitmap = params[0];
                String uploadImage = lorrolin.com.cutmodule.utils.Utils.bitmapToPNGString(bitmap);

                // If this returned null, reading id below would throw; the save path only gets
                // here for registered users.
                User currentUser = SessionManager.getCurrentUser(getApplicationContext());

                HashMap<String, String> data = new HashMap<>();
                data.put(UPLOAD__IMAGE_KEY, uploadImage);

                data.put(UPLOAD_ID_KEY, currentUser.id + "");

                // The server reply goes to onPostExecute, which does not read it.
                String result = rh.sendPostRequest(AppConfig.URL_STICKER_UPLOAD, data);

                return result;
            }
        }
        UploadImage ui = new UploadImage();
        ui.execute(bitmap);
    }

    /**
     * Writes progress into the Utils field chosen by dispersionFilterid; an unknown id is treated
     * as stretch, and only opacity skips changeDispersion. For example, id 3 with progress 40 sets
     * opacity to 40.
     */
    private void seekBarChanged(int progress) {
        switch (lorrolin.com.cutmodule.utils.Utils.dispersionFilterid) {
            case MODE_STRETCH:
                lorrolin.com.cutmodule.utils.Utils.stretch = progress;//stretch
                changeDispersion();
                break;
            case MODE_SIZE:
                lorrolin.com.cutmodule.utils.Utils.size = progress;//size
                changeDispersion();
                break;
            case MODE_DIRECTION:
                lorrolin.com.cutmodule.utils.Utils.direction = progress;//direction
                changeDispersion();
                break;
            case MODE_OPACITY:
                lorrolin.com.cutmodule.utils.Utils.opacity = progress;//opacity
                break;
            default:
                lorrolin.com.cutmodule.utils.Utils.stretch = progress;//stretch
                changeDispersion();
                break;
        }
    }

    /**
     * Shows one option per entry of the titles array, using the matching icons array entry, and
     * turns taps into highlight changes and layer actions.
     */
    class mRecyclerAdapter extends RecyclerView.Adapter<mRecyclerAdapter.mViewHolder> {

        mRecyclerAdapter() {

            defaulticon = R.drawable.ic_photo_filter;

            iconlist = getResources().obtainTypedArray(R.array.cut_apply_filter_icons);

            titlelist = getResources().obtainTypedArray(R.array.cut_apply_titles);
        }

        @Override
        public mViewHolder onCreateViewHolder(ViewGroup parent, int i) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_cut_filter, parent, false);
            return new mViewHolder(v);
        }

        @Override
        public void onBindViewHolder(final mViewHolder holder, final int podition) {
            // getResourceId falls back to defaulticon when the icon entry is not a resource.
            holder.icon.setImageResource(iconlist.getResourceId(podition, defaulticon));

            // Every icon gets the same square size from a dimension resource, centered
            // horizontally.
            int size = (int) getResources().getDimension(R.dimen.icon_item_image_size_recycler);
            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(size, size);
            param.gravity = Gravity.CENTER_HORIZONTAL;
            holder.icon.setLayoutParams(param);

            // Set even though the holder hides the title view.
            holder.title.setText(titlelist.getString(podition));

            // Recycled rows keep their old background, so it is reset before the selected row is
            // painted grey.
            holder.wrapper.setBackgroundColor(Color.TRANSPARENT);
            if (currentSelection == podition) {
                holder.wrapper.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.md_grey_200));
            }

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The highlight is moved first, then the option's action runs.
                    highlightSelectedOption(podition, v);
                    itemClicked(podition, v);
                }
            });
        }

        /**
         * Rebinds the old row when the selection changes and turns off change animations for that
         * rebind, clears the old row's background if its holder is on screen, then greys the
         * tapped row and stores its position.
         */
        private void highlightSelectedOption(final int position, View view) {
            int selectedColor = ContextCompat.getColor(view.getContext(), R.color.md_grey_200);
            if (currentSelection != position) {
                notifyItemChanged(currentSelection);
                ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
            }
            if (currentSelection != -1 && recyclerView.findViewHolderForAdapterPosition(currentSelection) != null) {
                ((mViewHolder) recyclerView.findViewHolderForAdapterPosition(currentSelection)).wrapper.setBackgroundColor(Color.TRANSPARENT);
            }

            ((mViewHolder) recyclerView.findViewHolderForAdapterPosition(position)).wrapper.setBackgroundColor(selectedColor);
            currentSelection = position;
        }

        /**
         * Swaps the two drawing layers so exactly one of them is visible after each call.
         */
        private void changeVisibleLayer() {
            if (imageView1.getVisibility() == View.VISIBLE) {
                imageView1.setVisibility(View.INVISIBLE);
                imageView2.setVisibility(View.VISIBLE);
            } else {
                imageView1.setVisibility(View.VISIBLE);
                imageView2.setVisibility(View.INVISIBLE);
            }
        }


        @Override
        public int getItemCount() {
            // Item count follows the titles array, so the icons array needs at least as many
            // entries.
            return titlelist.length();
        }

        /**
         * Option 0 makes the mask layer paint and the black layer erase, option 1 does the reverse
         * using paint2, and option 2 swaps the visible layer; other positions do nothing.
         */
        void itemClicked(int podition, View view) {

            switch (podition) {
                case 0:
                    imageDrawable1.paint();
                    imageDrawable2.eraser();
                    break;
                case 1:
                    imageDrawable1.eraser();
                    imageDrawable2.paint2();
                    break;
                case 2:
                    changeVisibleLayer();
                    break;
            }
        }


        /**
         * The title view is hidden on creation, so rows show only their icon.
         */
        class mViewHolder extends RecyclerView.ViewHolder {
            ImageView icon;
            TextView title;
            View view;
            LinearLayout wrapper;

            mViewHolder(View itemView) {
                super(itemView);
                view = itemView;
                icon = itemView.findViewById(R.id.filters_img);
                title = itemView.findViewById(R.id.filters_txt);
                title.setVisibility(View.GONE);
                wrapper = itemView.findViewById(R.id.ll_effect_wrapper);
            }
        }
    }


    /**
     * Editor that launched this module; startFromCutApply builds its return intent from this
     * object's class.
     */
    private static IEditorMainPhoto mainPhotoActivity;

    //this is the method that is used to start the CutModule
    public static void startCutApplyActivity(IEditorMainPhoto mainPhotoActivity) {
        // The editor must be an Activity, since it is cast to one for the intent, the extra and
        // finish.
        CutApplyActivity.mainPhotoActivity = mainPhotoActivity;
        Intent i = new Intent((Activity) mainPhotoActivity, CutApplyActivity.class);
        // Carries the editor's from_collage flag forward so it can be passed back on return.
        i.putExtra("from_collage", ((Activity) mainPhotoActivity).getIntent().getBooleanExtra("from_collage", false));


        ((Activity) mainPhotoActivity).startActivity(i);
        ((Activity) mainPhotoActivity).finish();
    }

    // returns to the editor that started the CutModule
    public static void startFromCutApply(Activity from, boolean isCamera, boolean containSticker, boolean fromCollage) {
        // Starts a new instance of the editor's class, since the editor finished when this screen
        // was launched, then finishes the calling screen.
        Intent i = new Intent(from, mainPhotoActivity.getClass());
        i.putExtra("from_collage", fromCollage);
        i.putExtra("arg_is_camera", isCamera);
        i.putExtra("contain_sticker", containSticker);
        from.startActivity(i);
        from.finish();
    }


}
