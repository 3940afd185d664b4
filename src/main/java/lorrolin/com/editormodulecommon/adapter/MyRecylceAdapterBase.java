/*
 * Generic RecyclerView adapter base whose defaults create a null holder, bind nothing and report
 * zero items; subclasses override these and the empty setSelectedPositinVoid hook.
 */
package lorrolin.com.editormodulecommon.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

public class MyRecylceAdapterBase<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH>{
    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        return null;
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {

    }

    public void setSelectedPositinVoid(){};
    @Override
    public int getItemCount() {
        return 0;
    }
}
