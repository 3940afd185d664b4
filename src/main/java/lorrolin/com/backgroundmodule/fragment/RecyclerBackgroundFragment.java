/*
 * Lets the user pick a photo background in two levels. A main horizontal list of categories opens
 * a second list from patternAdapterList: a color picker first, then one CollageImageAdapter for
 * each pattern set. Picking a color or a pattern image puts it on the activity's imageBackground
 * view. The work space's drawing cache is then copied into StoreManager as the current effected
 * bitmap. Create the fragment with newInstance, which finds the activity's views and builds the
 * adapters before any view exists; onCreateView and onActivityCreated then wire the lists.
 * Choosing a category hides the main list and shows the color container, and the close button
 * reverses that.
 */
package lorrolin.com.backgroundmodule.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.lorrolin.common.StoreManager;

import java.util.ArrayList;

import lorrolin.com.backgroundmodule.R;
import lorrolin.com.backgroundmodule.adapter.CollageImageAdapter;
import lorrolin.com.backgroundmodule.adapter.ColorPickerAdapter;
import lorrolin.com.backgroundmodule.adapter.MyRecylceAdapterBase;
import lorrolin.com.backgroundmodule.utils.Utils;
import lorrolin.com.editormodulecommon.IEditorMainPhoto;

public class RecyclerBackgroundFragment extends Fragment {

    public static final int PATTERN_SENTINEL = -1;
    public static final int INDEX_COLLAGE = 0;
    public static final int INDEX_COLLAGE_BACKGROUND = 1;

    static int currentSelection = PATTERN_SENTINEL;
    public IEditorMainPhoto editorMainPhotoActivity;
    RecyclerView recyclerView;
    TypedArray titlelist;
    TypedArray iconlist;
    View fragmentView;
    /**
     * These are static, so every instance shares them and each newInstance call overwrites them.
     */
    static int colorDefault;
    static int colorSelected;
    Paint patternPaint;
    ImageView imageBackground;
    int MODE;
    int bmWidth = -1;
    int bmHeight = -1;
    private static final int INVALID_POINTER_ID = 1;
    /**
     * Index 0 holds the color picker; index i+1 holds the adapter for Utils.patternResIdList2[i].
     */
    ArrayList<MyRecylceAdapterBase> patternAdapterList = new ArrayList<>();
    RectF drawingAreaRect = new RectF();
    FrameLayout workSpace;
    int defaulticon;
    Bitmap currentBitmap, tempBitmap;
    private static ArrayList<Bitmap> filterThumbs;
    LinearLayout colorContainer;

    /**
     * The argument is cast to Activity, so it must be one or a ClassCastException follows, and
     * both views must already be in its layout; a plain constructor leaves them null and the list
     * empty.
     */
    public static RecyclerBackgroundFragment newInstance(IEditorMainPhoto editorMainPhotoActivity) {
        RecyclerBackgroundFragment fragment = new RecyclerBackgroundFragment();
        fragment.editorMainPhotoActivity = editorMainPhotoActivity;
        fragment.imageBackground = (ImageView) ((Activity) editorMainPhotoActivity).findViewById(R.id.imageBackground);
        fragment.workSpace = (FrameLayout) ((Activity) editorMainPhotoActivity).findViewById(R.id.work_space);
        colorDefault = ((Activity) editorMainPhotoActivity).getResources().getColor(R.color.view_flipper_bg_color);
        colorSelected = ((Activity) editorMainPhotoActivity).getResources().getColor(R.color.footer_button_color_pressed);
        fragment.createAdapterList(colorDefault, colorSelected);
        return fragment;
    }

    TextView textView2 = null;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    private void createAdapterList(int colorDefault, int colorSelected) {
        int length = Utils.patternResIdList2.length;
        // Clearing first keeps the color picker at index 0 and prevents duplicate adapters.
        patternAdapterList.clear();
        patternAdapterList.add(new ColorPickerAdapter(new CollageImageAdapter.CurrentCollageIndexChangedListener() {
            @Override
            public void onIndexChanged(int color) {
                // Clearing the image lets the background color show through.
                imageBackground.setImageResource(android.R.color.transparent);
                imageBackground.setBackgroundColor(color);
                workSpace.setDrawingCacheEnabled(true);
                // The copy is immutable (false) and ARGB_8888, and it outlives the view-owned
                // cache bitmap that the work space may rebuild.
                StoreManager.setCurrentEffecdedBitmap(workSpace.getDrawingCache().copy(Bitmap.Config.ARGB_8888, false));
            }

            @Override
            public void onIndexChanged(String imagePath) {

            }
        }, colorDefault, colorSelected));


        for (int i = 0; i < length; i++) {
            // Adapter i+1 in the list shows the pattern set patternResIdList2[i].
            patternAdapterList.add(new CollageImageAdapter(Utils.patternResIdList2[i], new CollageImageAdapter.CurrentCollageIndexChangedListener() {
                @Override
                public void onIndexChanged(int index) {

                }

                @Override
                public void onIndexChanged(String imagePath) {

                    // The pattern is loaded asynchronously; the view update and snapshot happen
                    // only once Glide delivers the bitmap.
                    Glide.with(getContext()).load(imagePath).asBitmap().into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                            Log.d("RecyclerBackgroundFragment", "pattern loaded");
                            if (patternPaint == null) {
                                patternPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                                patternPaint.setColor(Color.WHITE);
                            }
                            StoreManager.getCurrentBitmap();
                            // A transparent background keeps any earlier chosen color from showing
                            // behind the pattern.
                            imageBackground.setBackgroundColor(Color.TRANSPARENT);
                            imageBackground.setImageBitmap(resource);

                            workSpace.setDrawingCacheEnabled(true);

                            StoreManager.setCurrentEffecdedBitmap(workSpace.getDrawingCache().copy(Bitmap.Config.ARGB_8888, false));
                        }
                    });
                }

            }, colorDefault, colorSelected, true, true, 2));
        }
    }

    /**
     * Undoes a category selection: it hides the secondary list and shows the main list again.
     */
    private void hideColorContainer(){
        if (colorContainer == null) {
            colorContainer = fragmentView.findViewById(R.id.color_container);
        }
        colorContainer.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // onCreateView runs before onActivityCreated, so fragmentView is already inflated here.
        recyclerView = fragmentView.findViewById(R.id.editor_recyclerview);
        recyclerView.setVisibility(View.VISIBLE);

        if (colorContainer == null) {
            colorContainer = fragmentView.findViewById(R.id.color_container);
        }

        final RecyclerView recyclerViewColor = fragmentView.findViewById(R.id.recyclerViewColor);

        ImageView closeColorContainer = fragmentView.findViewById(R.id.hide_color_container);
        closeColorContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideColorContainer();
            }
        });

        recyclerView.setAdapter(new CollageImageAdapter(Utils.patternResIdList3, new CollageImageAdapter.CurrentCollageIndexChangedListener() {
            @Override
            public void onIndexChanged(int index) {
                if (index == 0) return;

                // Position 0 has no adapter of its own; the rest map to patternAdapterList shifted by one
                index--;
                // Tapping position 2 attaches patternAdapterList[1] with a fresh layout manager;
                // tapping 2 again only resets its selection and refreshes it.
                if (patternAdapterList.get(index) != recyclerViewColor.getAdapter()) {
                    LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
                    recyclerViewColor.setLayoutManager(linearLayoutManager);
                    recyclerViewColor.setAdapter(patternAdapterList.get(index));
                    patternAdapterList.get(index).setSelectedPositinVoid();
                }else {
                    patternAdapterList.get(index).setSelectedPositinVoid();
                    patternAdapterList.get(index).notifyDataSetChanged();
                }

                // Only one level is visible at a time: the main list gives way to the chosen
                // secondary list.
                recyclerView.setVisibility(View.GONE);

                colorContainer.setVisibility(View.VISIBLE);
            }

            @Override
            public void onIndexChanged(String imagePath) {
                Log.d("RecyclerBackgroundFragment", "onIndexChanged");
            }

        }, this.colorDefault, this.colorSelected, false, false, 1));

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept for onActivityCreated and hideColorContainer, which look up child views in it.
        fragmentView = inflater.inflate(R.layout.fragment_background_recycler, container, false);
        return fragmentView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
