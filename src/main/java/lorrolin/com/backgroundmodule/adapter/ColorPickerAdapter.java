/*
 * Shows a strip of swatches, one for each entry of the fixed colors palette. Tapping a swatch
 * marks it with the selected background and redraws the strip. The swatch's colour value is then
 * passed to the shared collage listener's int overload. The String overload is never called here.
 */
package lorrolin.com.backgroundmodule.adapter;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import lorrolin.com.backgroundmodule.R;

/**
 * A strip of colour swatches from a fixed palette. A tap selects the swatch and hands its colour
 * (not its index) to onIndexChanged(int).
 */
public class ColorPickerAdapter extends MyRecylceAdapterBase<ColorPickerAdapter.ViewHolder> {

    /**
     * Opaque ARGB colours, five greys first and then twelve others, which makes 17 swatches. The
     * order matches the strip.
     */
    public static final int[] colors = {
            Color.WHITE, Color.LTGRAY, Color.GRAY, Color.DKGRAY, Color.BLACK,
            0xFFF44336, 0xFFE91E63, 0xFF9C27B0, 0xFF3F51B5, 0xFF2196F3, 0xFF00BCD4,
            0xFF009688, 0xFF4CAF50, 0xFFCDDC39, 0xFFFFEB3B, 0xFFFF9800, 0xFF795548};

    CollageImageAdapter.CurrentCollageIndexChangedListener listener;
    int colorDefault;
    int colorSelected;
    /**
     * Position of the marked swatch, or -1 for none.
     */
    int selectedPosition = -1;

    public ColorPickerAdapter(CollageImageAdapter.CurrentCollageIndexChangedListener listener, int colorDefault, int colorSelected) {
        this.listener = listener;
        this.colorDefault = colorDefault;
        this.colorSelected = colorSelected;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.color_picker_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        holder.swatch.setBackgroundColor(colors[position]);
        // Each swatch is shown on its own background: colorSelected for the tapped one and
        // colorDefault for the rest.
        holder.itemView.setBackgroundColor(position == selectedPosition ? colorSelected : colorDefault);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectedPosition = holder.getAdapterPosition();
                notifyDataSetChanged();
                // Sends the colour and not the index. For example, tapping position 4 sends
                // Color.BLACK.
                listener.onIndexChanged(colors[selectedPosition]);
            }
        });
    }

    @Override
    public int getItemCount() {
        return colors.length;
    }

    @Override
    public void setSelectedPositinVoid() {
        selectedPosition = -1;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        View swatch;

        ViewHolder(View view) {
            super(view);
            swatch = view.findViewById(R.id.color_picker_swatch);
        }
    }
}
