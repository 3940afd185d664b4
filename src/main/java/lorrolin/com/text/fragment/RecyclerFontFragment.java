package lorrolin.com.text.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import lorrolin.com.editormodulecommon.IEditorMainPhoto;
import lorrolin.com.text.R;

/**
 * Horizontal picker of text fonts. On each fling, the title snapped to the centre is highlighted
 * and its font is applied to the text through addTextFragment.
 */
public class RecyclerFontFragment extends Fragment {
    private static final int INVALID_POINTER_ID = 1;
    /**
     * Position i in this list is the font for entry i of R.array.text_fonts. Binding and snapping
     * both index it by adapter position, so it needs at least as many entries as that array.
     */
    static int [] fonts = new int[] {
            R.font.archivo_black,
            R.font.cutive_mono,
            R.font.average_sans,
            R.font.unica_one,
            R.font.text_me_one,
            R.font.swanky_and_moo_moo,
            R.font.waiting_for_the_sunrise,
            R.font.gloria_hallelujah,
            R.font.nothing_you_could_do,
            R.font.sigmar_one,
            R.font.luckiest_guy,
            R.font.permanent_marker,
            R.font.special_elite,
            R.font.limelight,
            R.font.sniglet_extrabold,
            R.font.monoton,
            R.font.meddon,
            R.font.love_ya_like_a_sister,
            R.font.kranky,
            R.font.just_another_hand,
            R.font.orbitron_black,
            R.font.short_stack,
            R.font.six_caps,
            R.font.unifrakturmaguntia,
            R.font.smokum

    };
    public IEditorMainPhoto editorMainPhotoActivity;
    TypedArray titlelist;
    RecyclerView recyclerView;
    View fragmentView;
    LinearLayout colorContainer;
    public static final int PATTERN_SENTINEL = -1;
    /**
     * This is static, so every instance of this fragment shares one selection. PATTERN_SENTINEL
     * (-1) means nothing is selected.
     */
    static int currentSelection = PATTERN_SENTINEL;
    int defaulticon;
    Paint patternPaint;
    TextView highlightedTitle=null;
    public AddTextFragment addTextFragment;
    /**
     * Both arguments are stored by reference and later used without null checks.
     * editorMainPhotoActivity must also be an Activity, because font loading casts it.
     */
    public static RecyclerFontFragment newInstance(IEditorMainPhoto editorMainPhotoActivity,AddTextFragment addTextFragment) {
        RecyclerFontFragment textEditorRecyclerFragment = new RecyclerFontFragment();
        textEditorRecyclerFragment.editorMainPhotoActivity = editorMainPhotoActivity;
        textEditorRecyclerFragment.addTextFragment= addTextFragment;
        // This replaces the shared static list with the same entries, so the order here must stay
        // identical to the field initializer.
        fonts = new int[] {
                R.font.archivo_black,
                R.font.cutive_mono,
                R.font.average_sans,
                R.font.unica_one,
                R.font.text_me_one,
                R.font.swanky_and_moo_moo,
                R.font.waiting_for_the_sunrise,
                R.font.gloria_hallelujah,
                R.font.nothing_you_could_do,
                R.font.sigmar_one,
                R.font.luckiest_guy,
                R.font.permanent_marker,
                R.font.special_elite,
                R.font.limelight,
                R.font.sniglet_extrabold,
                R.font.monoton,
                R.font.meddon,
                R.font.love_ya_like_a_sister,
                R.font.kranky,
                R.font.just_another_hand,
                R.font.orbitron_black,
                R.font.short_stack,
                R.font.six_caps,
                R.font.unifrakturmaguntia,
                R.font.smokum

        };
        return textEditorRecyclerFragment;
    }

    RectF drawingAreaRect = new RectF();

    public RecyclerFontFragment(){

    }
    /**
     * Only a row that is currently laid out has a holder whose background can be reset. An
     * off-screen row keeps its background, but the selection is cleared either way.
     */
    public void clearCurrentSelection(){
        if (currentSelection != PATTERN_SENTINEL) {
            RecyclerFontFragment.mRecyclerAdapter.mViewHolder holder = (RecyclerFontFragment.mRecyclerAdapter.mViewHolder) recyclerView.findViewHolderForAdapterPosition(currentSelection);
            if(holder!=null)
                holder.wrapper.setBackgroundColor(Color.TRANSPARENT);
            currentSelection = PATTERN_SENTINEL;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    private void hideColorContainer() {
        // Needs onCreateView to have run first. recyclerView is only set in onActivityCreated.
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
        // The adapter constructor calls getActivity(), so the adapter must be created while the
        // fragment is attached.
        recyclerView.setAdapter(new mRecyclerAdapter());

        // Snaps one item per fling, highlights the snapped title and applies its font
        LinearSnapHelper snapHelper = new LinearSnapHelper() {
            @Override
            public int findTargetSnapPosition(RecyclerView.LayoutManager layoutManager, int velocityX, int velocityY) {

                View centerView = findSnapView(layoutManager);
                // No snap view means no child is laid out, as in an empty list. Returning here
                // stops the font lookup below from running with index -1.
                if (centerView == null)
                    return RecyclerView.NO_POSITION;

                Log.d("RecyclerFontFragment", "centerView=" + centerView.toString());
                int position = layoutManager.getPosition(centerView);
                int targetPosition = -1;
                // Moves exactly one item away from the centred one. A velocity of zero counts as
                // forward.
                if (layoutManager.canScrollHorizontally()) {
                    if (velocityX < 0) {
                        targetPosition = position - 1;
                    } else {
                        targetPosition = position + 1;
                    }
                }

                // With this horizontal manager this branch never runs. With a vertical manager it
                // would override the horizontal result.
                if (layoutManager.canScrollVertically()) {
                    if (velocityY < 0) {
                        targetPosition = position - 1;
                    } else {
                        targetPosition = position + 1;
                    }
                }

                final int firstItem = 0;
                final int lastItem = layoutManager.getItemCount() - 1;
                // Clamps to the list ends. For example, with 25 items a forward fling from
                // position 24 gives 25, which becomes 24.
                targetPosition = Math.min(lastItem, Math.max(targetPosition, firstItem));
                // The previously highlighted title goes back to the normal colour before the new
                // one turns black.
                if(highlightedTitle !=null)
                    highlightedTitle.setTextColor(getResources().getColor(R.color.font_text));
                View view = layoutManager.findViewByPosition(targetPosition);
                // The target row may not be laid out yet. In that case nothing is highlighted and
                // highlightedTitle keeps pointing at the old title.
                if(view!=null)
                {
                    TextView textView =view.findViewById(R.id.editor_item_title);
                    textView.setTextColor(getResources().getColor(R.color.black));
                    highlightedTitle=textView;
                }

                Log.d("font" , "=" + targetPosition);
                // The font is applied as soon as the target is chosen, before the scroll animation
                // finishes.
                if(fonts!=null)
                 addTextFragment.setTextFont(ResourcesCompat.getFont((Activity)editorMainPhotoActivity,fonts[targetPosition]));
                return targetPosition;
            }
        };
        snapHelper.attachToRecyclerView(recyclerView);

    }


    public RecyclerView getRecyclerView()
    {
        return recyclerView;
    }




    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        fragmentView = inflater.inflate(R.layout.font_editor_recycler, container, false);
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


    class mRecyclerAdapter extends RecyclerView.Adapter<mRecyclerAdapter.mViewHolder> {

        mRecyclerAdapter() {
            defaulticon = R.drawable.ic_photo_filter;
            // titlelist stays null until this runs, so getItemCount reports 0 before the adapter
            // exists.
            titlelist = getActivity().getResources().obtainTypedArray(R.array.text_fonts);
        }


        @Override
        public mViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.editor_fontitem, parent, false);
            return new mViewHolder(v);
        }

        @Override
        public void onBindViewHolder(final mViewHolder holder, final int pos) {
            int iconSize = (int) getActivity().getResources().getDimension(R.dimen.icon_item_image_size_recycler);
            LinearLayout.LayoutParams linearLayoutParam = new LinearLayout.LayoutParams(iconSize, iconSize);
            linearLayoutParam.gravity = Gravity.CENTER_HORIZONTAL;
             holder.icon.setVisibility(View.GONE);
            // The typeface is loaded again on every bind, and fonts must contain an entry at pos.
            if(fonts!=null)
            holder.title.setTypeface(ResourcesCompat.getFont((Activity)editorMainPhotoActivity,fonts[pos]));
             holder.title.setVisibility(RelativeLayout.VISIBLE);
            holder.title.setText(titlelist.getString(pos));

            // Every bind resets the title to font_text, so only the title the snap helper turns
            // black stands out.
            holder.title.setTextColor(getResources().getColor(R.color.font_text));
            holder.wrapper.setBackgroundColor(Color.TRANSPARENT);
            // The listener captures pos as it was at bind time. A row that moves without being
            // rebound would report its old position.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    highlightSelectedOption(pos, v);
                    itemClicked(pos, v);
                }
            });

        }
        private void highlightSelectedOption(final int pos, View v) {

        }

        void itemClicked(int pos, View view) {

        }

        @Override
        public int getItemCount() {
            // The item count follows the title array, not fonts.
            if (titlelist != null) {
                return titlelist.length();
            } else

                return 0;
        }


        /**
         * Holds the child views of one row, found by id in R.layout.editor_fontitem.
         */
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


}
