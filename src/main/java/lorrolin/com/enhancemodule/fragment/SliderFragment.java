/*
 * A SeekBar fragment that applies one colour adjustment chosen by mode: brightness, contrast or
 * saturation. newInstance sets mode and the editor before the fragment is attached, and
 * onActivityCreated builds the slider and switches the editor's toolbar to accept. Every change
 * recomputes from StoreManager's current bitmap, not from the last result, so moves never
 * compound. The result goes to the centre view and to StoreManager's effected slot.
 */
package lorrolin.com.enhancemodule.fragment;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lorrolin.common.StoreManager;

import lorrolin.com.editormodulecommon.IEditorMainPhoto;
import lorrolin.com.enhancemodule.R;

/**
 * Slider for one adjustment of R.array.enhance_titles, in the editor's bottom slot. Each move
 * applies the adjustment to the committed bitmap, shows it and stores it as the effected bitmap.
 */
public class SliderFragment extends Fragment implements SeekBar.OnSeekBarChangeListener {

    /**
     * mode is 300 + the index into enhance_titles.
     */
    public static final int MODE_BRIGHTNESS = 300;
    public static final int MODE_CONTRAST = 301;
    public static final int MODE_SATURATION = 302;

    public IEditorMainPhoto editorMainPhotoActivity;
    public int mode;
    View fragmentView;
    SeekBar seekBar;
    TextView name;
    TextView textProgress;

    public static SliderFragment newInstance(int mode, IEditorMainPhoto editorMainPhotoActivity) {
        SliderFragment sliderFragment = new SliderFragment();
        sliderFragment.mode = mode;
        sliderFragment.editorMainPhotoActivity = editorMainPhotoActivity;
        return sliderFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        fragmentView = inflater.inflate(R.layout.enhance_slider, container, false);
        return fragmentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        name = fragmentView.findViewById(R.id.name);
        textProgress = fragmentView.findViewById(R.id.progress);
        seekBar = fragmentView.findViewById(R.id.slider);
        // mode - 300 gives the title index; for example, 301 gives 1.
        name.setText(getResources().getStringArray(R.array.enhance_titles)[mode - 300]);
        // -100..100 around the middle, which leaves the photo as it is.
        seekBar.setMax(200);
        seekBar.setProgress(100);
        textProgress.setText("0");
        // Set after setProgress(100), so the starting position does not trigger an adjustment.
        seekBar.setOnSeekBarChangeListener(this);
        // The slider covers the module bar; done or close in the toolbar bring it back.
        editorMainPhotoActivity.changeMenuToAccept();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        textProgress.setText("" + (progress - 100));
        // Progress 0..200 becomes -100..100; 150 gives 50.
        Bitmap bitmap = adjust(StoreManager.getCurrentBitmap(), mode, progress - 100);
        editorMainPhotoActivity.getImageViewCenter().setImageBitmap(bitmap);
        StoreManager.setCurrentEffecdedBitmap(bitmap);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    /**
     * A new bitmap: src through the colour matrix of mode at value -100..100.
     */
    static Bitmap adjust(Bitmap src, int mode, int value) {
        ColorMatrix colorMatrix = new ColorMatrix();
        if (mode == MODE_BRIGHTNESS) {
            // Adds the same offset to R, G and B: value 50 adds 127.5, and value -100 subtracts
            // 255, turning everything black.
            float shift = value * 255f / 100f;
            colorMatrix.set(new float[]{1, 0, 0, 0, shift, 0, 1, 0, 0, shift, 0, 0, 1, 0, shift, 0, 0, 0, 1, 0});
        } else if (mode == MODE_CONTRAST) {
            // Scales around mid grey: value 50 gives scale 1.5 and shift -64, so 128 stays
            // 128*1.5-64 = 128 while 200 becomes 236; value -100 gives scale 0 and a flat grey of
            // 128.
            float scale = (100 + value) / 100f;
            float shift = 128 * (1 - scale);
            colorMatrix.set(new float[]{scale, 0, 0, 0, shift, 0, scale, 0, 0, shift, 0, 0, scale, 0, shift, 0, 0, 0, 1, 0});
        } else if (mode == MODE_SATURATION) {
            // Value -100 gives 0, which is grey; 0 gives 1, unchanged; 100 gives 2.
            colorMatrix.setSaturation((100 + value) / 100f);
        }
        // Any other mode leaves the identity matrix, so the result is a plain copy of src.
        Bitmap result = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        paint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
        new Canvas(result).drawBitmap(src, 0, 0, paint);
        return result;
    }
}
