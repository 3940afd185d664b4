package lorrolin.com.text.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import lorrolin.com.editormodulecommon.IEditorMainPhoto;
import lorrolin.com.backgroundmodule.adapter.CollageImageAdapter;
import lorrolin.com.backgroundmodule.adapter.ColorPickerAdapter;
import lorrolin.com.text.R;

/**
 * One panel with a slider and a colour list. Its layout and effect depend on mode: text colour,
 * stroke width and colour, or text opacity.
 */
public class TextFragment extends Fragment implements SeekBar.OnSeekBarChangeListener {

    /**
     * These values only tell the modes apart. Any other mode leaves a 0..100 slider with no
     * effect, and the colour list gets no adapter.
     */
    public static final int MODE_TEXT_COLOR = 20;
    public static final int MODE_TEXT_STROKE = 19;
    public static final int MODE_TEXT_OPACITY = 21;

    View fragmentView;


    SeekBar seekBar;
    TextView name;
    TextView textProgress;

    public IEditorMainPhoto editorMainPhotoActivity;

    Bitmap currentBitmap;

    /**
     * These are static and public, so changing them affects every panel created afterwards.
     */
    public static int DEFAULT_STROKE_PROGRESS = 50;
    public static int DEFAULT_OPACITY_PROGRESS = 100;
    public int mode;
    RecyclerView recyclerViewColor;
    public AddTextFragment addTextFragment;
    int counter = 0;

    /**
     * editorMainPhotoActivity must be an Activity, because the colour list casts it to read
     * colours.
     */
    public static TextFragment newInstance(int mode, IEditorMainPhoto editorMainPhotoActivity,AddTextFragment addTextFragment) {
        TextFragment adjustmentFragment = new TextFragment();
        adjustmentFragment.editorMainPhotoActivity = editorMainPhotoActivity;
        adjustmentFragment.addTextFragment= addTextFragment;
        adjustmentFragment.mode = mode;
        return adjustmentFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        name = fragmentView.findViewById(R.id.name);
        textProgress = fragmentView.findViewById(R.id.progress);
        seekBar = fragmentView.findViewById(R.id.slider);
        recyclerViewColor= fragmentView.findViewById(R.id.recyclerViewColor);
        // Set before the mode branches; opacity mode replaces it with 255.
        seekBar.setMax(100);
         if (mode == MODE_TEXT_STROKE) {
             // The listener is attached only at the end, so these initial setProgress calls never
             // reach onProgressChanged. Stroke mode therefore pushes its default width by hand,
             // and the width returns to 50 every time this view is created.
             seekBar.setProgress(DEFAULT_STROKE_PROGRESS);
             name.setText(R.string.text_amount);
                textProgress.setText("" +DEFAULT_STROKE_PROGRESS);
                 addTextFragment.setStrokeWidth(DEFAULT_STROKE_PROGRESS);
                 initColorListView();
            } else if (mode == MODE_TEXT_COLOR) {
                RelativeLayout relativeLayout=fragmentView.findViewById(R.id.rSlider);
                relativeLayout.setVisibility(View.GONE);
                initColorListView();
          }
            else if (mode == MODE_TEXT_OPACITY) {
                   seekBar.setMax(255);
                   seekBar.setProgress(255);
                   // The label shows 100 for full opacity, but setTextOpacity is not called. The
                   // text keeps its current opacity until the slider moves.
                   textProgress.setText("" +DEFAULT_OPACITY_PROGRESS);
                   recyclerViewColor.setVisibility(View.GONE);
    }
       seekBar.setOnSeekBarChangeListener(this);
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        fragmentView = inflater.inflate(R.layout.text_fragment_editor, container, false);
        return fragmentView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    /**
     * fromUser is ignored, so programmatic progress changes also reach the text. The opacity
     * percentage truncates; for example, 128 gives 12800 / 255 = 50.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (mode == MODE_TEXT_STROKE){
            textProgress.setText("" +progress);
            addTextFragment.setStrokeWidth(progress);
        }
        else
        if(mode==MODE_TEXT_OPACITY){
             // Opacity runs 0..255 on the slider and is shown as a percentage
             textProgress.setText(""+(progress *100) / 255);
             addTextFragment.setTextOpacity(progress);
        }
    }
    private void initColorListView() {


        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        recyclerViewColor.setLayoutManager(layoutManager);

        int defaultOutlineColor = ((Activity) editorMainPhotoActivity).getResources().getColor(R.color.view_flipper_bg_color);
        int defaultSelectedColor = ((Activity) editorMainPhotoActivity).getResources().getColor(R.color.footer_button_color_pressed);

        ColorPickerAdapter colorPickerAdapter = new ColorPickerAdapter(new CollageImageAdapter.CurrentCollageIndexChangedListener() {
            @Override
            public void onIndexChanged(int color) {
                // The int from the picker is passed unchanged as the stroke or text colour. The
                // picker is only built in colour and stroke modes.
                if(mode== MODE_TEXT_STROKE)
                     addTextFragment.setStrokeColor(color);
                else
                if(mode==MODE_TEXT_COLOR)
                    addTextFragment.setTextColor(color);
            }

            @Override
            public void onIndexChanged(String s) {

            }
        }, defaultOutlineColor, defaultSelectedColor);
        recyclerViewColor.setAdapter(colorPickerAdapter);
    }
    }
