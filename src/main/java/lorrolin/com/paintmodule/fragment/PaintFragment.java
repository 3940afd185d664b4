package lorrolin.com.paintmodule.fragment;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lorrolin.common.StoreManager;

import lorrolin.com.backgroundmodule.adapter.CollageImageAdapter;
import lorrolin.com.backgroundmodule.adapter.ColorPickerAdapter;
import lorrolin.com.editormodulecommon.IEditorMainPhoto;
import lorrolin.com.editormodulecommon.ImageViewTouch;
import lorrolin.com.paintmodule.R;

/**
 * Brush colour and width in the editor's middle slot, and a touch surface over the editor's image.
 * Each stroke is drawn straight into a copy of the effected bitmap, which is stored and shown, so
 * the editor's Save and its module-switch dialog carry the painting.
 */
public class PaintFragment extends Fragment implements SeekBar.OnSeekBarChangeListener {

    public IEditorMainPhoto editorMainPhotoActivity;
    View fragmentView;
    SeekBar seekBar;
    TextView textProgress;
    /**
     * Added over work_space (outside it, so the background snapshot leaves it out) and removed
     * with this fragment's view.
     */
    View drawingView;
    Paint paint;
    Canvas canvas;
    Matrix inverse = new Matrix();
    float[] last;

    public static PaintFragment newInstance(IEditorMainPhoto editorMainPhotoActivity) {
        PaintFragment paintFragment = new PaintFragment();
        paintFragment.editorMainPhotoActivity = editorMainPhotoActivity;
        return paintFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        fragmentView = inflater.inflate(R.layout.paint_fragment, container, false);
        return fragmentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);

        RecyclerView recyclerViewColor = fragmentView.findViewById(R.id.recyclerViewColor);
        recyclerViewColor.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        recyclerViewColor.setAdapter(new ColorPickerAdapter(new CollageImageAdapter.CurrentCollageIndexChangedListener() {
            @Override
            public void onIndexChanged(int color) {
                paint.setColor(color);
            }

            @Override
            public void onIndexChanged(String s) {

            }
        }, getResources().getColor(R.color.view_flipper_bg_color), getResources().getColor(R.color.footer_button_color_pressed)));

        ((TextView) fragmentView.findViewById(R.id.name)).setText(R.string.paint_brush_width);
        textProgress = fragmentView.findViewById(R.id.progress);
        seekBar = fragmentView.findViewById(R.id.slider);
        // Brush width in screen pixels.
        seekBar.setMax(50);
        seekBar.setProgress(10);
        textProgress.setText("10");
        seekBar.setOnSeekBarChangeListener(this);

        drawingView = new View(getActivity());
        drawingView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                draw(event);
                return true;
            }
        });
        ViewGroup frame = (ViewGroup) ((Activity) editorMainPhotoActivity).findViewById(R.id.work_space).getParent();
        frame.addView(drawingView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    /**
     * A stroke starts on a fresh copy of the effected bitmap (never the current instance, which the
     * editor compares by identity); its points go through the inverse of the image view's matrix.
     */
    void draw(MotionEvent event) {
        ImageViewTouch imageView = editorMainPhotoActivity.getImageViewCenter();
        float[] point = {event.getX(), event.getY()};
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            imageView.getImageViewMatrix().invert(inverse);
            inverse.mapPoints(point);
            Bitmap bitmap = StoreManager.getCurrentEffecdedBitmap().copy(Bitmap.Config.ARGB_8888, true);
            canvas = new Canvas(bitmap);
            paint.setStrokeWidth(inverse.mapRadius(seekBar.getProgress()));
            canvas.drawPoint(point[0], point[1], paint);
            StoreManager.setCurrentEffecdedBitmap(bitmap);
            // The zoom the user left stays, so the rest of the stroke maps as its start did.
            imageView.setImageBitmap(bitmap, imageView.getDisplayMatrix(), ImageViewTouch.ZOOM_INVALID, ImageViewTouch.ZOOM_INVALID);
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE && canvas != null) {
            inverse.mapPoints(point);
            canvas.drawLine(last[0], last[1], point[0], point[1], paint);
            imageView.invalidate();
        }
        last = point;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ((ViewGroup) drawingView.getParent()).removeView(drawingView);
        canvas = null;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        textProgress.setText("" + progress);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }
}
