/*
 * Shows a horizontal strip of sticker categories. Icons and titles come from the sticker_icons and
 * sticker_titles resource arrays, and each position is matched to a category key in stickerPath.
 * The adapter is created in onActivityCreated, after onCreateView has inflated fragmentView.
 * Tapping a row highlights it through the shared currentSelection index and asks the editor host
 * to switch its menu to accept. It then opens AttributesActivity for the stars category, or
 * StickersActivity for any other key.
 */
package lorrolin.com.stickermodule.fragment;

import android.content.Context;
import android.content.Intent;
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
import android.widget.TextView;

import java.util.ArrayList;

import lorrolin.com.editormodulecommon.IEditorMainPhoto;
import lorrolin.com.stickermodule.R;
import lorrolin.com.stickermodule.activity.AttributesActivity;
import lorrolin.com.stickermodule.activity.StickersActivity;

public class RecyclerStickerFragment extends Fragment {

    public RecyclerStickerFragment() {
        // Required empty public constructor
    }

    /**
     * Use this rather than the bare constructor, because itemClicked calls changeMenuToAccept on
     * the editor host stored here.
     */
    public static RecyclerStickerFragment newInstance(IEditorMainPhoto act) {
        RecyclerStickerFragment fragment = new RecyclerStickerFragment();
        fragment.editorMainPhotoActivity = act;
        return fragment;
    }

    TextView textView2;
    public static final int INDEX_COLLAGE = 0;
    public static final int INDEX_COLLAGE_BACKGROUND = 1;
    RecyclerView recyclerView;

    /**
     * Category keys indexed by row position and passed on when a row is tapped. Their order has to
     * match the icon and title arrays, and there must be at least as many keys as titles.
     */
    static final String[] stickerPath = {
            "mystickers",
            "facial",
            "halloween",
            "graduation",
            "easter",
            "express",
            "emojis",
            "christmas",
            "stars",
    };


    private static ArrayList<Bitmap> filterThumbs;
    /**
     * Static index of the highlighted row, -1 for none; because it is static, every instance of
     * this fragment shares it.
     */
    static int currentSelection = -1;
    static int colorSelected, colorDefault;
    LinearLayout colorContainer;

    int MODE;
    private static final int INVALID_POINTER_ID = 1;

    public IEditorMainPhoto editorMainPhotoActivity;
    View fragmentView;
    Bitmap currentBitmap, tempBitmap;
    public static final int PATTERN_SENTINEL = -1;
    TypedArray titlelist, iconlist;

    /**
     * Only a visible row has a holder that can be cleared at once. Rows off screen pick up the
     * cleared state from onBindViewHolder when they are next bound.
     */
    public void clearCurrentSelection() {
        if (currentSelection != -1) {
            mRecyclerAdapter.mViewHolder holder = (mRecyclerAdapter.mViewHolder) recyclerView.findViewHolderForAdapterPosition(currentSelection);
            if (holder != null) {
                holder.wrapper.setBackgroundColor(Color.TRANSPARENT);
            }
            currentSelection = -1;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // fragmentView is set in onCreateView, which the framework runs before onActivityCreated.
        recyclerView = fragmentView.findViewById(R.id.editor_recyclerview);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter((new mRecyclerAdapter()));
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        fragmentView = inflater.inflate(R.layout.fragment_sticker_editor_recycler, container, false);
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


    int bmWidth = -1, bmHeight = -1;

    /**
     * Scales by 1/sampleSize, so sampleSize 4 turns a 400x300 bitmap into 100x75. The first bitmap's
     * width and height are cached and reused as the source area for every later call.
     */
    private Bitmap getResizedBitmap(Bitmap bitmap, int sampleSize) {
        float scale = 1.0f / sampleSize;
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);

        if (bmWidth <= 0) {
            bmWidth = bitmap.getWidth();
        }
        if (bmHeight <= 0) {
            bmHeight = bitmap.getHeight();
        }

        Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bmWidth, bmHeight, matrix, false);

        return resizedBitmap;
    }

    Paint patternPaint;
    RectF drawingAreaRect = new RectF();

    class mRecyclerAdapter extends RecyclerView.Adapter<mRecyclerAdapter.mViewHolder> {

        /**
         * Loads both TypedArrays into the fragment's fields; getItemCount returns 0 until
         * titlelist is set.
         */
        mRecyclerAdapter() {
            super();
            iconlist = getActivity().getResources().obtainTypedArray(R.array.sticker_icons);
            titlelist = getActivity().getResources().obtainTypedArray(R.array.sticker_titles);
        }

        @Override
        public mViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
            View v = layoutInflater.inflate(R.layout.editor_sticker_iconitem, parent, false);
            return new mRecyclerAdapter.mViewHolder(v);
        }

        @Override
        public void onBindViewHolder(final mViewHolder holder, final int pos) {
            // The tag carries the category key to itemClicked, which reads it back from the
            // clicked view.
            holder.itemView.setTag(stickerPath[pos]);

            int dimens = (int) getActivity().getResources().getDimension(R.dimen.icon_item_image_size_recycler);
            holder.icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
            holder.icon.setImageResource(iconlist.getResourceId(pos, 0));

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dimens, dimens);
            params.gravity = Gravity.CENTER_HORIZONTAL;
            holder.title.setVisibility(View.VISIBLE);
            holder.title.setText(titlelist.getString(pos));
            holder.title.setTextColor(Color.BLACK);

            // Reset first because holders are recycled, so a holder that showed the selected row
            // must not keep its grey background on another row.
            holder.wrapper.setBackgroundColor(Color.TRANSPARENT);
            if (currentSelection == pos) {
                holder.wrapper.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.md_grey_200));
            }

            // pos is fixed at bind time; a click uses it both for the highlight and for the
            // category lookup.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    highlightSelectedOption(pos, v);
                    itemClicked(pos, v);
                }
            });
        }

        /**
         * The direct background changes below take effect at once, while notifyItemChanged only
         * queues a rebind of the old row. By then that row sees the new currentSelection and draws
         * transparent. Change animations are turned off so the rebind does not cross-fade.
         * Example: moving from row 2 to row 5 queues a rebind of row 2, clears its holder now,
         * greys row 5 and stores 5.
         */
        private void highlightSelectedOption(int pos, View view) {
            int selectedBackgroungColor = ContextCompat.getColor(view.getContext(), R.color.md_grey_200);
            if (currentSelection != pos) {
                notifyItemChanged(currentSelection);

                ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
            }

            if (currentSelection != -1) {
                mViewHolder lastHolder = (mViewHolder) recyclerView.findViewHolderForAdapterPosition(currentSelection);
                if (lastHolder != null) {
                    lastHolder.wrapper.setBackgroundColor(Color.TRANSPARENT);
                }
            }
            mViewHolder holder = (mViewHolder) recyclerView.findViewHolderForAdapterPosition(pos);
            holder.wrapper.setBackgroundColor(selectedBackgroungColor);
            currentSelection = pos;
        }


        @Override
        public int getItemCount() {
            // The row count follows the titles array, not stickerPath.
            if (titlelist != null) return titlelist.length();
            return 0;
        }

        void itemClicked(int pos, View v) {
            editorMainPhotoActivity.changeMenuToAccept();
            String type = (String) v.getTag();
            // Only the "stars" key opens AttributesActivity; every other key is handed to
            // StickersActivity.startFromClick as the category.
            if(type.equals("stars")){
                Intent i = new Intent(getActivity(), AttributesActivity.class);
                startActivity(i);
            }else{
                StickersActivity.startFromClick(getActivity(), type);
            }
        }

        class mViewHolder extends RecyclerView.ViewHolder {
            ImageView icon;
            TextView title;
            Button button;
            LinearLayout wrapper;
            View view;

            mViewHolder(View v) {
                super(v);
                view = v;
                icon = v.findViewById(R.id.editor_item_image);
                title = v.findViewById(R.id.editor_item_title);
                // onBindViewHolder overrides this colour with black every time the row is bound.
                title.setTextColor(getResources().getColor(R.color.font_text));
                wrapper = v.findViewById(R.id.ll_effect_wrapper);
            }
        }
    }
}
