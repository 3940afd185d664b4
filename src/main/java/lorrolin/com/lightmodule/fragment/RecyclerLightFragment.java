/*
 * Shows a horizontal RecyclerView of overlay thumbnails, loaded with Picasso from URLs that
 * AppConfig builds from overlayResThumb. Tapping an item highlights it and passes its adapter
 * position to ImageUtils.exec. The bitmap that comes back is shown in the editor's center image
 * view and also stored in StoreManager. onCreateView must run before onActivityCreated, because
 * the recycler is found inside the saved fragmentView. The selected position is static, so every
 * instance of this fragment shares it.
 */
package lorrolin.com.lightmodule.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorrolin.common.StoreManager;
import com.squareup.picasso.Picasso;

import lorrolin.com.editormodulecommon.IEditorMainPhoto;
import lorrolin.com.lightmodule.R;
import lorrolin.com.lightmodule.utils.AppConfig;
import lorrolin.com.lightmodule.utils.ImageUtils;

public class RecyclerLightFragment extends Fragment{

    /**
     * Set in onCreateView and read in onActivityCreated, which runs later, to find the recycler.
     */
    View fragmentView;

    /**
     * First set by newInstance, then replaced in onAttach by the hosting context.
     */
    public IEditorMainPhoto editorMainPhotoActivity;
    RecyclerView recyclerView;
    int defaulticon;
    /**
     * A value of -1 means nothing is selected. Because the field is static, the selection outlives
     * this instance and is seen by any new one.
     */
    static int currentSelection=-1;

    public static RecyclerLightFragment newInstance(IEditorMainPhoto editorMainPhotoActivity) {
        RecyclerLightFragment fragment = new RecyclerLightFragment();
        // This value only lasts until the fragment attaches; onAttach then overwrites it with the
        // activity.
        fragment.editorMainPhotoActivity=editorMainPhotoActivity;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        recyclerView = fragmentView.findViewById(R.id.editor_recyclerview);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(new mRecyclerAdapter());


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        fragmentView = inflater.inflate(R.layout.light_editor_recycler, container, false);
        return fragmentView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement IEditorMainPhoto, or this cast throws a
        // ClassCastException.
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
        mRecyclerAdapter() {
            defaulticon=R.drawable.ic_photo_filter;

        }
        @Override
        public mViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.editor_iconitem, parent, false);
            return new mViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final mViewHolder holder, final int pos) {
            LinearLayout.LayoutParams params;
            int icon_size = (int)getActivity().getResources().getDimension(R.dimen.icon_item_image_size_recycler);
            int icon_size_preview = (int)getActivity().getResources().getDimension(R.dimen.icon_item_image_size_filter_preview);

            // The position indexes the array directly, which matches getItemCount. For example,
            // pos 0 gives HOST + "data/overlay_thumb/effect_0_thumb.jpg".
            String url = AppConfig.getOverlayThumbPath(AppConfig.overlayResThumb[pos]);
            Picasso.with(holder.icon.getContext()).load(url).into(holder.icon);
            holder.icon.setScaleType(ImageView.ScaleType.FIT_XY);
            params = new LinearLayout.LayoutParams(icon_size_preview, icon_size_preview);
            params.gravity = Gravity.CENTER_HORIZONTAL;
            holder.icon.setLayoutParams(params);
            holder.title.setVisibility(View.GONE);
            // Holders are recycled, so the background is reset first. Without this, a reused
            // holder that last showed the selected item would stay grey.
            holder.wrapper.setBackgroundColor(Color.TRANSPARENT);
            if(currentSelection == pos ){
                holder.wrapper.setBackgroundColor(ContextCompat.getColor(getContext(),R.color.md_grey_200));
            }

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // pos is captured at bind time. The item is highlighted first, then the image
                    // is processed.
                    highlightSelectedOption(pos,view);
                    itemClicked(pos,view);
                }
            });
        }

        private void highlightSelectedOption(int pos, View view){

            int color = ContextCompat.getColor(view.getContext(),R.color.md_grey_200);
            // This rebinds the previous selection so that an off-screen holder clears its grey
            // when it is bound again. Change animations are turned off so the rebind does not
            // flash.
            if(currentSelection != pos) {
                notifyItemChanged(currentSelection);
                ((SimpleItemAnimator)recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
            }
            // findViewHolderForAdapterPosition returns null for rows that are not laid out, so the
            // old row is only cleared directly when it is visible.
            if(currentSelection != -1 && recyclerView.findViewHolderForAdapterPosition(currentSelection)!=null)
                ((mViewHolder)recyclerView.findViewHolderForAdapterPosition(currentSelection)).wrapper.setBackgroundColor(Color.TRANSPARENT);

            ((mViewHolder)recyclerView.findViewHolderForAdapterPosition(pos)).wrapper.setBackgroundColor(color);
            // The position is stored after the old highlight is cleared, so the next click can
            // still find the previous row.
            currentSelection = pos;
        }


        @Override
        public int getItemCount() {
            // One row per thumbnail name: 28 rows.
            return AppConfig.overlayResThumb.length;

        }

        void itemClicked(int pos, View view)
        {
            // The adapter position is used as the id that ImageUtils processes. Position 0 is the
            // effect entry and positions 1 to 27 are overlays 0 to 26.
            proccesLightImage(pos);
        }



        public void proccesLightImage(int id)
        {
            // A new ImageUtils is made on every click.
            ImageUtils imageUtils = new ImageUtils(getActivity());
            imageUtils.exec(id, new ImageUtils.BitmapReady() {
                @Override
                public void onBitmapReady(Bitmap bitmap) {
                    // The result replaces the center image and also becomes the shared current
                    // bitmap in StoreManager.
                    editorMainPhotoActivity.getImageViewCenter().setImageBitmap(bitmap);
                    StoreManager.setCurrentEffecdedBitmap(bitmap);
                }
            });
        }

        class mViewHolder extends RecyclerView.ViewHolder {


            ImageView icon;
            TextView title;
            LinearLayout wrapper;
            View view;

            mViewHolder(View view) {
                super(view);
                this.view=view;
                icon = view.findViewById(R.id.editor_item_image);
                title = view.findViewById(R.id.editor_item_title);
                title.setTextColor(getResources().getColor(R.color.font_text));
                wrapper = view.findViewById(R.id.ll_effect_wrapper);
            }
        }
    }
}
