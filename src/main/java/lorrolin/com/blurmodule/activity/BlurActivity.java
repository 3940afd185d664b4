/*
 * Blurs the photo held by StoreManager and lets the user paint parts of it sharp again or blurred
 * again. Three views are stacked: imageColor holds the sharp copy, imageBW holds a blurred copy,
 * and mainImage shows mBitmap, which is the bitmap that gets painted and saved. Releasing the
 * slider re-blurs from the sharp source. The mode list decides what a touch on mainImage does: in
 * zoom mode it pans or pinches all three views through one shared matrix, and in the other modes
 * it copies a square of pixels from one layer into mBitmap. Accept, close and back all relaunch
 * the editor class recorded by startBlurActivity, so that method must run before this screen
 * opens.
 */
package lorrolin.com.blurmodule.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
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
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.commit451.nativestackblur.NativeStackBlur;
import com.lorrolin.common.DialogInfo;
import com.lorrolin.common.StoreManager;
import com.lorrolin.common.Utils;

import lorrolin.com.blurmodule.R;
import lorrolin.com.blurmodule.utils.AppConfig;
import lorrolin.com.editormodulecommon.IEditorMainPhoto;

public class BlurActivity extends AppCompatActivity implements SeekBar.OnSeekBarChangeListener {
	/**
	 * The mode values are adapter positions, and itemClicked switches on position, so the order of
	 * entries in blur_filter_icons and blur_titles must match these values.
	 */
	public static final int MODE_COLOR = 0;
	public static final int MODE_BW = 1;
	public static final int MODE_ZOOM = 2;
	/**
	 * Sets both the starting slider position and the radius of the first NativeStackBlur pass.
	 */
	public static int DEFAULT_BLUR_PROGRESS = 25;
	/**
	 * The class of the editor that opened this screen, kept so startFromBlur can relaunch
	 * it. While null, leaving the screen does nothing.
	 */
	private static Class<?> mainPhotoActivity;
	/**
	 * Index of the highlighted row. It is static, and the adapter constructor resets it to
	 * MODE_ZOOM each time a screen is created, which matches isZoomMode starting as true.
	 */
	static int currentSelection = MODE_ZOOM;
	/**
	 * Gesture states used by onTouch: DRAG after one finger goes down, ZOOM after a second finger
	 * lands far enough away, and NONE after any finger lifts.
	 */
	static final int NONE = 0;
	static final int DRAG = 1;
	static final int ZOOM = 2;
	TypedArray iconlist;
	TypedArray titlelist;
	RecyclerView recyclerView;
	ImageView mainImage;
	ImageView imageColor, imageBW;
	TextView textProgress;
	Bitmap newBitmap;
	Bitmap sharpBitmap;
	Bitmap bitmap;
	int defaulticon;
	String savedItemClicked;
	float last_x = -1, last_y = -1;
	/**
	 * Ratio of the current finger spacing to the spacing when the pinch began; for example, 200 /
	 * 100 = 2 doubles the size relative to savedMatrix.
	 */
	float scale;
	/**
	 * One matrix is applied to all three image views so that they show the same region.
	 */
	Matrix matrix = new Matrix();
	/**
	 * Snapshot taken when a gesture starts. Each move rebuilds matrix from this snapshot, so
	 * deltas measured from the start point are not added twice.
	 */
	Matrix savedMatrix = new Matrix();
	int mode = NONE;
	PointF start = new PointF();
	PointF mid = new PointF();
	float oldDist = 1f;
	/**
	 * Half the brush size in bitmap pixels; a touch at x=100 covers columns 85 to 114.
	 */
	int DX = 15;
	int DY = 15;
	boolean isCall = false;
	/**
	 * The bitmap that is shown, painted and saved on accept. Each re-blur replaces it with the new
	 * result, which discards earlier brush strokes.
	 */
	Bitmap mBitmap = null;

	/**
	 * After itemClicked, exactly one of these flags is true.
	 */
	private boolean isZoomMode = true, isBWMode = false, isColorMode = false;

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.black_and_white);
		final RelativeLayout mLayout = findViewById(R.id.rSlider);

		mLayout.setVisibility(View.VISIBLE);


		Toolbar toolbar = findViewById(R.id.black_and_white_toolbar);
		// The dialog state is stored so that the info dialog keeps appearing until its button has
		// been pressed once.
		DialogInfo d = StoreManager.getCurrentDialogInfo(this);
		if (d == null) {
			d = new DialogInfo();
			StoreManager.setCurrentDialogInfo(d, this);
		}
		if (!d.is_shown_blur_dialog) {
			showInfoDialog();
		}
		toolbar.setNavigationIcon(ContextCompat.getDrawable(this, R.drawable.ic_close_black_24dp));
		setSupportActionBar(toolbar);
		final BlurActivity outer = this;
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.d("BlurActivity", "navigation: close");
				Utils.isChanged = false;
				// Closing returns to the editor without storing mBitmap, so the blur is dropped.
				startFromBlur(outer, false, true, getIntent().getBooleanExtra("from_collage", false));
			}
		});


		final TextView nameView = findViewById(R.id.name);
		textProgress = findViewById(R.id.progress);
		SeekBar seekBar = findViewById(R.id.slider);
		// The slider runs from 0 to 50, and its value is used directly as the blur radius.
		seekBar.setMax(50);

		seekBar.setProgress(DEFAULT_BLUR_PROGRESS);
		textProgress.setText("" + DEFAULT_BLUR_PROGRESS);
		nameView.setText(R.string.text_blurriness);

		seekBar.setOnSeekBarChangeListener(this);

		imageColor = findViewById(R.id.imageColor);
		imageBW = findViewById(R.id.imageBW);

		mainImage = findViewById(R.id.mainImage);


		Bitmap gotBitmap = StoreManager.getCurrentBitmap();
		recyclerView = findViewById(R.id.rvDispersionFilters);
		LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.setAdapter(new mRecyclerAdapter());

		// Scaling to the same width and height keeps the size, so bitmap coordinates match across
		// all layers.
		sharpBitmap = Bitmap.createScaledBitmap(gotBitmap, gotBitmap.getWidth(), gotBitmap.getHeight(), true);

		// Blur a mutable copy so sharpBitmap stays the sharp source for the colour brush and later
		// re-blurs.
		newBitmap = NativeStackBlur.process(sharpBitmap.copy(sharpBitmap.getConfig(), true), DEFAULT_BLUR_PROGRESS);

		imageColor.setImageBitmap(sharpBitmap);
		// imageBW receives a same-size bitmap of the blurred result and becomes the source for the
		// blur brush.
		Bitmap blurredBitmap = Bitmap.createScaledBitmap(newBitmap, newBitmap.getWidth(), newBitmap.getHeight(), true);
		imageBW.setImageBitmap(blurredBitmap);
		mainImage.setImageBitmap(newBitmap);
		// On a fresh screen mBitmap is null, so it becomes the bitmap that mainImage already
		// shows.
		if (mBitmap == null)
			mBitmap = newBitmap;

		mainImage.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Brush modes read their source pixels from whatever bitmaps the two helper views
				// currently hold.
				if (!isZoomMode) {
					Bitmap bitmapBW = ((BitmapDrawable) imageBW.getDrawable()).getBitmap();
					Bitmap bitmapClr = ((BitmapDrawable) imageColor.getDrawable()).getBitmap();
					Matrix inverse = new Matrix();
					((ImageView) v).getImageMatrix().invert(inverse);

					// map the touch point from view coordinates to bitmap coordinates
					float[] touchPoint = new float[]{event.getX(), event.getY()};
					// The inverse of mainImage's image matrix turns view coordinates into bitmap
					// coordinates; with a pure scale of 2, a touch at (200,100) lands on pixel
					// (100,50).
					inverse.mapPoints(touchPoint);
					int x = (int) touchPoint[0];
					int y = (int) touchPoint[1];
					if (mBitmap != null) {
						// Clamps the square to the bitmap, with the end bound exclusive: a touch
						// at x=5 covers columns 0 to 19. A touch far outside the bitmap gives a
						// start past the end, so the loops do not run.
						int startX = (x - DX) < 0 ? 0 : (x - DX);
						int endX = (x + DX) > mBitmap.getWidth() ? mBitmap.getWidth() : (x + DX);
						int startY = (y - DY) < 0 ? 0 : (y - DY);
						int endY = (y + DY) > mBitmap.getHeight() ? mBitmap.getHeight() : (y + DY);

						if (isColorMode) {
							Log.d("BlurActivity", "colour brush x=" + x + " y=" + y);
							for (int ty = startY; ty < endY; ty++) {
								for (int tx = startX; tx < endX; tx++) {
									// Copies sharp pixels over the square, which undoes the blur
									// there.
									mBitmap.setPixel(tx, ty, bitmapClr.getPixel(tx, ty));
								}
							}
						}
						if (isBWMode) {
							for (int ty = startY; ty < endY; ty++) {
								for (int tx = startX; tx < endX; tx++) {
									// Copies blurred pixels over the square, which blurs it again.
									mBitmap.setPixel(tx, ty, bitmapBW.getPixel(tx, ty));
								}
							}
						}


						mainImage.setImageBitmap(mBitmap);
						mainImage.invalidate();
					}
				} else {
					// Zoom mode hands the event to the activity's onTouch, which moves the shared
					// matrix.
					outer.onTouch(v, event);
				}
				// Returning true keeps the move and up events of the gesture coming to this
				// listener.
				return true;
			}
		});

	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		Log.d("progggeress=", "" + progress);
		textProgress.setText("" + progress);
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {


	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {

		Log.d("progggeress=", "" + seekBar.getProgress());

		// Re-blurs only when the finger leaves the slider, always starting from a copy of the
		// sharp source, so the blur does not build up on itself.
		newBitmap = NativeStackBlur.process(sharpBitmap.copy(sharpBitmap.getConfig(), true), seekBar.getProgress());
		Bitmap blurredBitmap = Bitmap.createScaledBitmap(newBitmap, newBitmap.getWidth(), newBitmap.getHeight(), true);
		imageBW.setImageBitmap(blurredBitmap);
		mainImage.setImageBitmap(newBitmap);
		// Any brush strokes made before this point are lost.
		mBitmap = newBitmap;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.accept_bw_menu_main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.action_accept) {
			// The accepted result is stored as both the current bitmap and the effected bitmap
			// before returning to the editor; any other menu item is consumed without doing
			// anything.
			StoreManager.setCurrentBitmap(mBitmap);
			StoreManager.setCurrentEffecdedBitmap(mBitmap);
			startFromBlur(this, false, true, getIntent().getBooleanExtra("from_collage", false));
			return true;
		}

		return true;
	}

	@Override
	public void onBackPressed() {
		// Back acts like close but leaves Utils.isChanged unchanged.
		startFromBlur(this, false, true, getIntent().getBooleanExtra("from_collage", false));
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

	class mRecyclerAdapter extends RecyclerView.Adapter<mRecyclerAdapter.mViewHolder> {
		/**
		 * Loads the arrays that binding and getItemCount read for the whole life of the screen.
		 */
		mRecyclerAdapter() {
			currentSelection = MODE_ZOOM;
			defaulticon = R.drawable.ic_photo_filter;
			iconlist = getResources().obtainTypedArray(R.array.blur_filter_icons);
			titlelist = getResources().obtainTypedArray(R.array.blur_titles);
		}

		@Override
		public mViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_bw_filter, parent, false);
			return new mViewHolder(view);
		}

		@Override
		public void onBindViewHolder(mViewHolder holder, final int position) {

			// Uses the default filter icon when an array entry has no resource.
			holder.icon.setImageResource(iconlist.getResourceId(position, defaulticon));
			int iconSize = (int) getResources().getDimension(R.dimen.icon_item_image_size_recycler);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(iconSize, iconSize);
			layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
			holder.icon.setLayoutParams(layoutParams);

			holder.title.setText(titlelist.getString(position));
			holder.wrapper.setBackgroundColor(Color.TRANSPARENT);
			// The highlight comes from currentSelection, so when notifyItemChanged rebinds the old
			// row, its background is cleared.
			if (currentSelection == position)
				holder.wrapper.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.md_grey_200));
			holder.itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Highlights the row before switching modes. Neither step touches the bitmaps.
					highlightSelectedOption(position, v);
					itemClicked(position, v);

				}
			});

		}

		/**
		 * Clears the old row in two ways: notifyItemChanged rebinds it, and its holder is also
		 * cleared directly if it is on screen. Change animations are turned off before the new row
		 * is coloured and currentSelection moves.
		 */
		private void highlightSelectedOption(int newSelection, View v) {
			int selectedColor = ContextCompat.getColor(v.getContext(), R.color.md_grey_200);

			if (currentSelection != newSelection) {
				notifyItemChanged(currentSelection);
				((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
			}
			if (currentSelection != -1 && (recyclerView.findViewHolderForAdapterPosition(currentSelection) != null)) {
				mViewHolder oldItem = (mViewHolder) recyclerView.findViewHolderForAdapterPosition(currentSelection);
				oldItem.wrapper.setBackgroundColor(Color.TRANSPARENT);
			}
			// The new position is the row that was just tapped, so its holder is on screen.
			mViewHolder newItem = (mViewHolder) recyclerView.findViewHolderForAdapterPosition(newSelection);
			newItem.wrapper.setBackgroundColor(selectedColor);
			currentSelection = newSelection;
		}

		@Override
		public int getItemCount() {
			return titlelist.length();
		}

		class mViewHolder extends RecyclerView.ViewHolder {
			ImageView icon;
			TextView title;
			LinearLayout wrapper;
			View view;


			mViewHolder(View itemView) {
				super(itemView);
				this.view = itemView;
				this.icon = view.findViewById(R.id.filters_img);
				this.title = view.findViewById(R.id.filters_txt);
				this.wrapper = view.findViewById(R.id.ll_effect_wrapper);


			}
		}


		/**
		 * Sets exactly one mode flag; a position outside 0 to 2 leaves the current mode unchanged.
		 */
		void itemClicked(int position, View v) {

			switch (position) {
				case MODE_COLOR:
					isZoomMode = false;
					isBWMode = false;
					isColorMode = true;
					break;

				case MODE_BW:
					isZoomMode = false;
					isBWMode = true;
					isColorMode = false;
					break;

				case MODE_ZOOM:
					isZoomMode = true;
					isBWMode = false;
					isColorMode = false;
					break;
			}
		}

	}

	/**
	 * Runs pan and pinch. ACTION_DOWN saves the matrix and start point. A second finger more than
	 * 10 pixels away switches to zoom around the midpoint. Each move rebuilds the matrix from the
	 * saved copy, and lifting any finger ends the gesture. The result is applied to all three
	 * views.
	 */
	public boolean onTouch(View v, MotionEvent event) {
		Log.d("BlurActivity", "newBitmap height=" + newBitmap.getHeight());

		if (mBitmap == null)
			mBitmap = newBitmap;
		ImageView view = (ImageView) v;
		Log.d("BlurActivity", "view height=" + view.getHeight());
		if (isZoomMode) {
			isCall = false;
			switch (event.getAction() & MotionEvent.ACTION_MASK) {
				case MotionEvent.ACTION_DOWN:
					savedMatrix.set(matrix);
					start.set(event.getX(), event.getY());
					mode = DRAG;
					break;
				case MotionEvent.ACTION_POINTER_DOWN:
					oldDist = spacing(event);
					// Fingers closer than 10 pixels are ignored, because dividing by a tiny start
					// distance would produce an extreme scale.
					if (oldDist > 10f) {
						savedMatrix.set(matrix);
						midPoint(mid, event);
						mode = ZOOM;
					}
					break;
				case MotionEvent.ACTION_POINTER_UP:
				case MotionEvent.ACTION_UP:
					mode = NONE;
					break;
				case MotionEvent.ACTION_MOVE:
					if (mode == DRAG) { //movement of first finger
						matrix.set(savedMatrix);
						matrix.postTranslate(event.getX() - start.x, event.getY() - start.y);

					} else if (mode == ZOOM) { //pinch zooming
						float newDist = spacing(event);
						if (newDist > 10f) {
							matrix.set(savedMatrix);
							scale = (newDist / oldDist);
							matrix.postScale(scale, scale, mid.x, mid.y);
						}
					}
					break;

			}

			// All three views get the same matrix so they stay showing the same region.
			view.setImageMatrix(matrix);
			imageColor.setImageMatrix(matrix);
			imageBW.setImageMatrix(matrix);
		}
		return true;
	}

	/**
	 * Straight-line distance between the first two pointers, so it needs two pointers down; for
	 * example, (0,0) and (30,40) give 50.
	 */
	private float spacing(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt((x * x) + (y * y));
	}

	/**
	 * Writes the average of the first two pointer positions into point; for example, (0,0) and
	 * (30,40) give (15,20).
	 */
	private void midPoint(PointF point, MotionEvent event) {
		float x = event.getX(0) + event.getX(1);
		float y = event.getY(0) + event.getY(1);
		point.set(x / 2, y / 2);
	}

	/**
	 * Only the positive button records the dialog as shown; leaving the dialog any other way means
	 * it appears again the next time the screen opens.
	 */
	private void showInfoDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setPositiveButton(getResources().getString(R.string.info_blur_dialog_button), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				DialogInfo d = StoreManager.getCurrentDialogInfo(getApplicationContext());

				if (d == null) {
					d = new DialogInfo();
					d.is_shown_blur_dialog = true;
					StoreManager.setCurrentDialogInfo(d, getApplicationContext());

				} else if (!d.is_shown_blur_dialog) {
					d.is_shown_blur_dialog = true;
					StoreManager.setCurrentDialogInfo(d, getApplicationContext());
				}
			}
		});
		View content = LayoutInflater.from(this).inflate(R.layout.blur_info_dialog_layout, null);
		ImageView view = content.findViewById(R.id.cutInfoDialogImage);
		GlideDrawableImageViewTarget imageViewTarget = new GlideDrawableImageViewTarget(view);

		// Glide loads the help image from AppConfig's URL into the dialog's image view.
		Glide.with(this).load(AppConfig.HOST_BLUR_INFO_IMAGE_URL).into(imageViewTarget);
		AlertDialog alertDialog = builder.create();
		alertDialog.setView(content);
		alertDialog.setTitle(getResources().getString(R.string.info_blur_dialog_title));
		alertDialog.show();
	}

	public static void startBlurActivity(IEditorMainPhoto iEditorMainPhoto) {
		// The editor must be an Activity. Its class is stored statically and it is finished, so
		// this screen replaces it.
		Activity activity = (Activity) iEditorMainPhoto;

		// The class is stored rather than the instance, because the instance is finished and
		// startFromBlur creates a new one.
		mainPhotoActivity = activity.getClass();
		Intent intent = new Intent(activity, BlurActivity.class);
		// Forwards the collage flag so that startFromBlur can pass it back to the editor.
		intent.putExtra("from_collage", activity.getIntent().getBooleanExtra("from_collage", false));
		activity.startActivity(intent);
		activity.finish();
	}

	/**
	 * Starts the stored editor class with the three flags and finishes this screen; if no editor
	 * was recorded, it does nothing and the screen stays open.
	 */
	public static void startFromBlur(Activity activity, boolean fromCamera, boolean hasSticker, boolean fromCollage) {
		if (mainPhotoActivity != null) {
			Intent intent = new Intent(activity, mainPhotoActivity);
			intent.putExtra("from_collage", fromCollage);
			intent.putExtra("arg_is_camera", fromCamera);
			intent.putExtra("contain_sticker", hasSticker);
			activity.startActivity(intent);
			activity.finish();
		}
	}
}
