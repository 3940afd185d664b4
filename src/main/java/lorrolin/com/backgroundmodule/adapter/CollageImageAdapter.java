/*
 * Shows a strip of images loaded by name from the server and reports taps to a listener. The cell
 * type chooses the path builder: 2 uses the pattern path, and any other type uses the
 * collage-image path. A tap records the cell's position. When setSelectedView is true, the tap
 * also redraws the list so only that cell has the selected background. It then reports either the
 * cell's full path (isPattern) or its position.
 */
package lorrolin.com.backgroundmodule.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import lorrolin.com.backgroundmodule.R;
import lorrolin.com.backgroundmodule.utils.AppConfig;

/**
 * A strip of server images, one per name: type 1 from AppConfig.getCollageImagePath (category
 * icons), type 2 from AppConfig.getPattern2Path (patterns).
 */
public class CollageImageAdapter extends MyRecylceAdapterBase<CollageImageAdapter.ViewHolder> {

    /**
     * Listener for taps. The int overload receives a position or colour, and the String overload
     * receives an image path.
     */
    public interface CurrentCollageIndexChangedListener {
        void onIndexChanged(int i);

        void onIndexChanged(String s);
    }

    /**
     * One image per entry. The array length is the item count.
     */
    String[] names;
    CurrentCollageIndexChangedListener listener;
    int colorDefault;
    int colorSelected;
    /**
     * true: a tap reports the image's full URL; false: its position.
     */
    boolean isPattern;
    /**
     * true: the tapped cell stays marked with colorSelected.
     */
    boolean setSelectedView;
    int type;
    /**
     * Position of the last tapped cell, or -1 for none.
     */
    int selectedPosition = -1;

    public CollageImageAdapter(String[] names, CurrentCollageIndexChangedListener listener, int colorDefault, int colorSelected,
                               boolean isPattern, boolean setSelectedView, int type) {
        this.names = names;
        this.listener = listener;
        this.colorDefault = colorDefault;
        this.colorSelected = colorSelected;
        this.isPattern = isPattern;
        this.setSelectedView = setSelectedView;
        this.type = type;
    }

    /**
     * Type 2 builds a pattern path. Every other type builds a collage-image path.
     */
    String getPath(int position) {
        return type == 2 ? AppConfig.getPattern2Path(names[position]) : AppConfig.getCollageImagePath(names[position]);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.collage_image_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        Picasso.with(holder.image.getContext()).load(getPath(position)).into(holder.image);
        // The selected colour is used only when marking is on. Otherwise every cell gets
        // colorDefault.
        holder.itemView.setBackgroundColor(setSelectedView && position == selectedPosition ? colorSelected : colorDefault);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads the holder's current adapter position instead of the position captured at
                // bind time, which may be out of date by the time of the click.
                selectedPosition = holder.getAdapterPosition();
                if (setSelectedView) {
                    // Without marking, nothing is redrawn, because the backgrounds would not
                    // change.
                    notifyDataSetChanged();
                }
                if (isPattern) {
                    listener.onIndexChanged(getPath(selectedPosition));
                } else {
                    listener.onIndexChanged(selectedPosition);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return names.length;
    }

    @Override
    public void setSelectedPositinVoid() {
        selectedPosition = -1;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView image;

        ViewHolder(View view) {
            super(view);
            image = view.findViewById(R.id.collage_image_item_image);
        }
    }
}
