/*
 * Base RecyclerView adapter whose defaults create no holders, bind nothing and report zero items.
 */
package lorrolin.com.backgroundmodule.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

public class MyRecylceAdapterBase<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        return null;
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {

    }

    @Override
    public int getItemCount() {
        return 0;
    }

    /**
     * RecyclerBackgroundFragment calls this whenever it shows or reselects a list; here it does
     * nothing.
     */
    public void setSelectedPositinVoid() {

    }


}
