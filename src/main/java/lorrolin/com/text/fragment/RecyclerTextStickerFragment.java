package lorrolin.com.text.fragment;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import lorrolin.com.editormodulecommon.IEditorMainPhoto;
import lorrolin.com.text.R;

/**
 * Horizontal menu of text tools. Rows 0 to 3 open the font, colour, stroke and opacity panels
 * through changeMiddleFragment.
 */
public class RecyclerTextStickerFragment extends Fragment {

    public static final int INDEX_COLLAGE = 0;
    public static final int INDEX_COLLAGE_BACKGROUND = 1;
    private static final int INVALID_POINTER_ID = 1;
    public IEditorMainPhoto editorMainPhotoActivity;
    TypedArray iconlist;
    TypedArray titlelist;
    RecyclerView recyclerView;
    View fragmentView;
    LinearLayout colorContainer;
    public static final int PATTERN_SENTINEL = -1;
    /**
     * This is static and shared by all instances. It is separate from RecyclerFontFragment's field
     * of the same name. PATTERN_SENTINEL (-1) means no row is highlighted.
     */
    static int currentSelection = PATTERN_SENTINEL;
    int defaulticon;
    private static ArrayList<Bitmap> filterThumbs;
    Paint patternPaint;
    /**
     * Both stay -1 until the first getResizedBitmap call fills them in from that bitmap.
     */
    int bmWidth = -1;
    int bmHeight = -1;
    TextView textView2=null;
    public AddTextFragment addTextFragment;
    TextFragment textFragmentColor;
    TextFragment textFragmentStroke;
    TextFragment textFragmentOpacity;
    /**
     * Sub-panels are created on first use and kept for the life of this instance, so each later
     * click shows the same fragment object.
     */
    RecyclerFontFragment recyclerFontFragment=null;
    public static RecyclerTextStickerFragment newInstance(IEditorMainPhoto editorMainPhotoActivity,AddTextFragment addTextFragment) {
        RecyclerTextStickerFragment textEditorRecyclerFragment = new RecyclerTextStickerFragment();
        textEditorRecyclerFragment.editorMainPhotoActivity = editorMainPhotoActivity;
        textEditorRecyclerFragment.addTextFragment= addTextFragment;
        return textEditorRecyclerFragment;
    }

    RectF drawingAreaRect = new RectF();

    public RecyclerTextStickerFragment() {

    }

    /**
     * Only a row that is laid out has a holder whose background can be reset. The selection is
     * cleared either way.
     */
    public void clearCurrentSelection() {
        if (currentSelection != PATTERN_SENTINEL) {
            RecyclerTextStickerFragment.mRecyclerAdapter.mViewHolder holder = (RecyclerTextStickerFragment.mRecyclerAdapter.mViewHolder) recyclerView.findViewHolderForAdapterPosition(currentSelection);
            if (holder != null)
                holder.wrapper.setBackgroundColor(Color.TRANSPARENT);
            currentSelection = PATTERN_SENTINEL;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    private void hideColorContainer() {
        if (colorContainer == null)
            colorContainer = fragmentView.findViewById(R.id.color_container);
        colorContainer.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        recyclerView = fragmentView.findViewById(R.id.editor_recyclerview);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        // The adapter constructor calls getActivity(), so this must run while the fragment is
        // attached.
        recyclerView.setAdapter(new mRecyclerAdapter());
    }


    public RecyclerView getRecyclerView() {
        return recyclerView;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        fragmentView = inflater.inflate(R.layout.text_fragment_editor_recycler, container, false);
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

    /**
     * Scales by 1/sampleSize; for example, sampleSize 4 on a 400x300 bitmap gives 100x75.
     * sampleSize must be positive, since 0 gives an infinite scale. The source size comes from the
     * first bitmap and is reused, so a later bitmap smaller than that makes createBitmap throw.
     */
    private Bitmap getResizedBitmap(Bitmap bitmap, int sampleSize) {

        float scale = 1.0f / sampleSize;
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        if (bmWidth <= 0)
            bmWidth = bitmap.getWidth();
        if (bmHeight <= 0)
            bmHeight = bitmap.getHeight();
        return Bitmap.createBitmap(
                bitmap, 0, 0, bmWidth, bmHeight, matrix, false);
    }


    class mRecyclerAdapter extends RecyclerView.Adapter<mRecyclerAdapter.mViewHolder> {

        mRecyclerAdapter() {
            defaulticon = R.drawable.ic_photo_filter;
            iconlist = getActivity().getResources().obtainTypedArray(R.array.text_stickers);
            // Both arrays are read by adapter position, so their entries must line up. The item
            // count comes from the titles alone.
            titlelist = getActivity().getResources().obtainTypedArray(R.array.text_sticker_titles);


        }


        @Override
        public mViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.editor_text_sticker_iconitem, parent, false);
            return new mViewHolder(v);
        }

        @Override
        public void onBindViewHolder(final mViewHolder holder, final int pos) {
            int iconSize = (int) getActivity().getResources().getDimension(R.dimen.icon_item_image_size_recycler);
            LinearLayout.LayoutParams linearLayoutParam = new LinearLayout.LayoutParams(iconSize, iconSize);
            linearLayoutParam.gravity = Gravity.CENTER_HORIZONTAL;
            holder.icon.setLayoutParams(linearLayoutParam);
            // defaulticon is used when the entry at pos holds no resource id.
            holder.icon.setImageResource(iconlist.getResourceId(pos, defaulticon));

            holder.title.setVisibility(RelativeLayout.VISIBLE);
            holder.title.setText(titlelist.getString(pos));


            // Every bind starts with a transparent background, and the selected row is painted
            // grey again.
            holder.wrapper.setBackgroundColor(Color.TRANSPARENT);
            if (currentSelection == pos)
                holder.wrapper.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.md_grey_200));
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    highlightSelectedOption(pos, v);
                    itemClicked(pos, v);
                }
            });

        }

        /**
         * The parameter shadows the static field, so the field is always written with the class
         * name here.
         */
        private void highlightSelectedOption(final int currentSelection, View v) {

            int backgroundColor = ContextCompat.getColor(v.getContext(), R.color.md_grey_200);
            // notifyItemChanged rebinds the old row to transparent on the next layout. Change
            // animations are switched off so that this rebind does not cross-fade.
            if (RecyclerTextStickerFragment.currentSelection != currentSelection) {
                notifyItemChanged(RecyclerTextStickerFragment.currentSelection);
                ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
            }

            // The old row is also cleared at once, because the rebind requested above only takes
            // effect later.
            if (RecyclerTextStickerFragment.currentSelection != PATTERN_SENTINEL && recyclerView.findViewHolderForAdapterPosition(RecyclerTextStickerFragment.currentSelection) != null) {
                ((RecyclerTextStickerFragment.mRecyclerAdapter.mViewHolder) recyclerView.findViewHolderForAdapterPosition(RecyclerTextStickerFragment.currentSelection)).wrapper.setBackgroundColor(Color.TRANSPARENT);
            }
            ((RecyclerTextStickerFragment.mRecyclerAdapter.mViewHolder) recyclerView.findViewHolderForAdapterPosition(currentSelection)).wrapper.setBackgroundColor(backgroundColor);
            RecyclerTextStickerFragment.currentSelection = currentSelection;
        }

        @Override
        public int getItemCount() {
            if (titlelist != null) {
                return titlelist.length();
            } else

                return 0;
        }


        class mViewHolder extends RecyclerView.ViewHolder {
            ImageView icon;
            View view;
            TextView title;
            Button button;
            LinearLayout wrapper;

            mViewHolder(final View itemView) {
                super(itemView);
                view = itemView;
                icon = itemView.findViewById(R.id.editor_item_image);
                title = itemView.findViewById(R.id.editor_item_title);
                title.setTextColor(getResources().getColor(R.color.font_text));
                wrapper = itemView.findViewById(R.id.ll_effect_wrapper);


            }
        }

    }

    /**
     * Positions follow the order of the rows in the adapter arrays, and any other position does
     * nothing. Reordering those arrays needs matching changes here.
     */
    void itemClicked(int pos, View view) {
        if(pos==0) {
            // newInstance also resets RecyclerFontFragment's shared static font list.
            if (recyclerFontFragment == null)
                recyclerFontFragment = RecyclerFontFragment.newInstance(editorMainPhotoActivity,addTextFragment);
            editorMainPhotoActivity.changeMiddleFragment(recyclerFontFragment);
        }
            else
        if(pos==1){
            if(textFragmentColor==null)
                textFragmentColor=TextFragment.newInstance(TextFragment.MODE_TEXT_COLOR, editorMainPhotoActivity,addTextFragment);
            editorMainPhotoActivity.changeMiddleFragment(textFragmentColor);
    }
        else
        if(pos==2){
                if(textFragmentStroke==null)
                    textFragmentStroke=TextFragment.newInstance(TextFragment.MODE_TEXT_STROKE, editorMainPhotoActivity,addTextFragment);
                editorMainPhotoActivity.changeMiddleFragment(textFragmentStroke);
            }
        else
        if(pos==3){
            if(textFragmentOpacity==null)
                textFragmentOpacity=TextFragment.newInstance(TextFragment.MODE_TEXT_OPACITY, editorMainPhotoActivity,addTextFragment);
            editorMainPhotoActivity.changeMiddleFragment(textFragmentOpacity);
        }

    }
}
