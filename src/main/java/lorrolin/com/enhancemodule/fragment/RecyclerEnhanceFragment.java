/*
 * Shows the enhance options as a horizontal list built from the enhance_icons and enhance_titles
 * resource arrays. Tapping a row highlights it and replaces the host's bottom fragment with a
 * SliderFragment for that row. The host comes from newInstance and is set again in onAttach.
 * onCreateView keeps the inflated layout, and onActivityCreated, which runs after it, finds the
 * RecyclerView in that layout and attaches the adapter.
 */
package lorrolin.com.enhancemodule.fragment;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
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
import android.widget.TextView;

import com.lorrolin.common.StoreManager;
import com.lorrolin.common.Utils;

import lorrolin.com.editormodulecommon.IEditorMainPhoto;
import lorrolin.com.enhancemodule.R;

public class RecyclerEnhanceFragment extends Fragment {

    /**
     * Value of currentSelection meaning no row is selected.
     */
    public static final int PATTERN_SENTINEL = -1;


    public IEditorMainPhoto editorMainPhotoActivity;
    /**
     * Static, so the selected row is shared by every instance and kept when a new fragment is
     * created, which lets a recreated list highlight the same row.
     */
    static int currentSelection = PATTERN_SENTINEL;
    View fragentView;
    RecyclerView recyclerView;
    int defaulticon;
    TypedArray iconlist, titlelist;
    RectF drawingAreaRect = new RectF();
    int MODE;
    Paint patternPaint;
    private static final int INVALID_POINTER_ID = 1;

    /**
     * The host is kept in a field rather than arguments; onAttach sets it again from the activity,
     * so an instance recreated through the empty constructor has it too.
     */
    public static RecyclerEnhanceFragment newInstance(IEditorMainPhoto activity) {
        RecyclerEnhanceFragment fragment = new RecyclerEnhanceFragment();
        fragment.editorMainPhotoActivity = activity;
        return fragment;
    }

    public RecyclerEnhanceFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // fragentView was set in onCreateView, which the fragment lifecycle runs before this
        // method.
        recyclerView = fragentView.findViewById(R.id.editor_recyclerview);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        // The adapter is built here because its constructor reads resources through getActivity(),
        // which is available by now.
        recyclerView.setAdapter(new mRecyclerAdapter());

    }




    public RecyclerView getRecyclerView() {
        return recyclerView;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        fragentView = inflater.inflate(R.layout.enhance_editor_recycler, container, false);

        return fragentView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the hosting activity does not implement IEditorMainPhoto.
        editorMainPhotoActivity = (IEditorMainPhoto) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    class mRecyclerAdapter extends RecyclerView.Adapter<mRecyclerAdapter.mViewHolder> {

        /**
         * Loads both resource arrays into fragment fields that are later read by binding and
         * getItemCount; the titles array sets the item count.
         */
        mRecyclerAdapter() {
            defaulticon = R.drawable.ic_photo_filter;
            iconlist = getActivity().getResources().obtainTypedArray(R.array.enhance_icons);
            titlelist = getActivity().getResources().obtainTypedArray(R.array.enhance_titles);
        }

        @Override
        public mViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemLayout = LayoutInflater.from(parent.getContext()).
                    inflate(R.layout.editor_iconitem, parent, false);
            return new mViewHolder(itemLayout);
        }

        @Override
        public void onBindViewHolder(mViewHolder holder, final int pos) {
            int iconsize = (int) getActivity().getResources().getDimension(R.dimen.icon_item_image_size_recycler);
            holder.icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
            // A row whose icon resource is ic_none instead shows an 80×80 crop of the current
            // bitmap, centred by the 0.5 anchors, as a preview. A missing entry falls back to
            // defaulticon, which is not ic_none.
            if (R.drawable.ic_none != iconlist.getResourceId(pos, defaulticon))
                holder.icon.setImageResource(iconlist.getResourceId(pos, defaulticon));
            else
                holder.icon.setImageBitmap(Utils.crop(StoreManager.getCurrentBitmap(), 80, 80, 0.5f, 0.5f));
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    iconsize, iconsize);
            layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
            holder.icon.setLayoutParams(layoutParams);
            holder.title.setVisibility(View.VISIBLE);
            holder.title.setText(titlelist.getString(pos));
            holder.title.setTextColor(Color.BLACK);
            // Recycled holders may still carry the highlight from another row, so the background
            // is reset before the selected row is painted grey again.
            holder.wrapper.setBackgroundColor(Color.TRANSPARENT);
            if (currentSelection == pos) {
                holder.wrapper.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.md_grey_200));
            }
            // pos is captured when the row is bound, so the click reports the position from the
            // last bind.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    highlightSelectedOption(pos, v);
                    itemClicked(pos, v);
                }
            });
        }

        private void highlightSelectedOption(final int pos, View v) {
            int highlightColor = ContextCompat.getColor(v.getContext(), R.color.md_grey_200);
            // Rebinds the previously selected row so that its off-screen holder is redrawn
            // transparent. Change animations are turned off so this rebind does not play the fade
            // animation.
            if (currentSelection != pos) {
                this.notifyItemChanged(currentSelection);
                ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
            }
            // The old row's holder exists only while it is laid out; when it is scrolled away the
            // check skips it, and the rebind above clears it later.
            if (currentSelection != PATTERN_SENTINEL && (recyclerView.findViewHolderForAdapterPosition(currentSelection) != null))
                ((mViewHolder) recyclerView.findViewHolderForAdapterPosition(currentSelection)).wrapper.setBackgroundColor(Color.TRANSPARENT);
            ((mViewHolder) recyclerView.findViewHolderForAdapterPosition(pos)).wrapper.setBackgroundColor(highlightColor);
            // Recorded after repainting so the checks above still see the previous row.
            currentSelection = pos;
        }


        @Override
        public int getItemCount() {
            // The item count comes from the titles array, so the icons array is expected to have
            // at least as many entries.
            return titlelist.length();
        }

        void itemClicked(final int position, final View view) {
            // A new SliderFragment is created on every tap and receives the row position plus 300,
            // so row 2 passes 302.
            SliderFragment sliderFragment = SliderFragment.newInstance( position + 300,editorMainPhotoActivity);
            editorMainPhotoActivity.changeBottomFragment(sliderFragment);

        }

        /**
         * Holds the views of one editor_iconitem row; the button field is never assigned here.
         */
        class mViewHolder extends RecyclerView.ViewHolder {

            ImageView icon;
            TextView title;
            Button button;
            View view;
            LinearLayout wrapper;

            mViewHolder(View v) {
                super(v);
                view = v;
                icon = v.findViewById(R.id.editor_item_image);
                title = v.findViewById(R.id.editor_item_title);
                title.setTextColor(getResources().getColor(R.color.font_text));
                wrapper = v.findViewById(R.id.ll_effect_wrapper);

            }
        }
    }


}
