/*
 * Feeds a RecyclerView one button per MirrorPair, each showing an icon that Picasso loads from a
 * path built by AppConfig. The constructor's is3d flag chooses the flat or the 3D layout, the view
 * id and the image path for every item. Each item view and its image carry the pair's id as a tag.
 * All clicks go to the single listener given at construction, which can read that tag. The row at
 * selectedPosition gets colorSelected as its background and every other row gets colorDefault.
 * setSelectedPositinVoid sets the position to -1, so no row matches.
 */
package lorrolin.com.collage.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import lorrolin.com.collage.R;
import lorrolin.com.collage.utils.AppConfig;
import lorrolin.com.collage.utils.MirrorPair;
import lorrolin.com.editormodulecommon.adapter.MyRecylceAdapterBase;

@SuppressLint("InflateParams")
public class MirrorImageAdapter extends MyRecylceAdapterBase<MirrorImageAdapter.ViewHolder> implements View.OnClickListener {
    private static final String TAG = "Adapter";

    CurrentCollageIndexChangedListener currentIndexlistener;
    PatternResIdChangedListener patternResIdListener;
    public ArrayList<MirrorPair> iconList;

    boolean is3d = false;

    View.OnClickListener onClickListener;
    public final Context context;
    boolean isPattern;
    /**
     * Compared with the bind position, so rows already on screen keep their old background until
     * they are bound again.
     */
    public int selectedPosition;

    public void setData(ArrayList<MirrorPair> icons) {
        // Only the reference is replaced; displayed rows change only after the adapter is
        // notified.
        this.iconList = icons;
    }

    public MirrorImageAdapter(ArrayList<MirrorPair> icons, View.OnClickListener onClickListener, boolean is3d, Context context) {
        this.iconList = icons;
        this.onClickListener = onClickListener;
        this.is3d = is3d;
         this.context = context;
    }

    //Create new views
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = null;

        // Inflating with a null parent skips the layout params of the item XML's root, which is
        // the lint warning suppressed on the class.
        if (!is3d)
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.mirror_button_item, null);
        else
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.mirror_3d_button_item, null);

        ViewHolder viewHolder = new ViewHolder(view, is3d);
        // The adapter listens on every row and forwards to onClickListener, so all rows share one
        // handler.
        view.setOnClickListener(this);

        return viewHolder;
    }

    int colorSelected;

    boolean setSelectedView;
    int colorDefault;
    //this will  bind your data to layout
    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, int i) {
        viewHolder.setItem(iconList.get(i), is3d);

        // Every bind sets one of the two colours, so a recycled view never carries the highlight
        // of the row it showed before.
        if (selectedPosition == i)
        {
            viewHolder.itemView.setBackgroundColor(colorSelected);
        } else
            viewHolder.itemView.setBackgroundColor(colorDefault);
    }


    RecyclerView recylceView;

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        this.recylceView = recyclerView;
    }


    View selectedListItem;

    @Override
    public void setSelectedPositinVoid() {
        selectedListItem = null;
        selectedPosition = -1;
    }

    @Override
    public int getItemCount() {
        // iconList must be non-null whenever the RecyclerView asks for a count, or this throws a
        // NullPointerException.
        return iconList.size();
    }

    @Override
    public void onClick(View view) {
        onClickListener.onClick(view);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private static final String TAG = "ViewHolder";
        private MirrorPair item;
        public ImageView imageView;

        public void setItem(MirrorPair item, boolean is3d) {
            this.item = item;

            if (is3d) {
                // Picasso fills imageView asynchronously.
                Picasso.with(context).load(AppConfig.getMirror3DButtonPath(item.getPath())).into(imageView);
            } else {
                Picasso.with(context).load(AppConfig.getMirrorButtonPath(item.getPath())).into(imageView);
            }
            // The id tags let the shared click listener tell which pair was tapped from the
            // clicked view alone.
            imageView.setTag(item.getId());
            itemView.setTag(item.getId());

        }


        public ViewHolder(View itemView, boolean is3d) {
            super(itemView);
            // The view id must match the layout inflated for the same is3d flag, otherwise
            // findViewById returns null and setItem fails.
            if (!is3d)
                this.imageView = itemView.findViewById(R.id.mirror_button);
            else
                this.imageView = itemView.findViewById(R.id.mirror_button_3d);


        }
    }

    public interface CurrentCollageIndexChangedListener {
        public void onIndexChanged(String tag);

        public void onIndexChanged(int index);
    }

    public interface PatternResIdChangedListener {
        public void onPatternResIdChanged(int resId);
    }

}
