/*
 * Binds one customization section per CustomModelHomeBean: the section name as the title and a
 * nested grid of its options. The section whose name matches a specific string resource gets
 * CustomModelLevelAdapter, whose taps depend on Constants.isClickAbcd; every other section gets
 * CustomModelTextAdapter. Both child adapters receive the bean's own modelChildList, so their
 * selection changes land on the shared beans.
 */
package com.velrivik.module_home.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tb.library_base.R;
import com.tb.library_base.bean.CustomModelHomeBean;
import com.tb.library_base.tool.StringUtils;

import java.util.Collections;
import java.util.List;

public class CustomModelAdapter extends RecyclerView.Adapter<CustomModelAdapter.ViewHolder> {

    private List<CustomModelHomeBean> data;
    private Context mContext;

    public CustomModelAdapter(List<CustomModelHomeBean> data, Context context) {
        this.data = data;
        this.mContext = context;
    }

    /**
     * Swaps two entries in place and animates the move, unlike GridAdapter's remove-and-insert.
     */
    public void swapItems(int fromPosition, int toPosition) {
        Collections.swap(data, fromPosition, toPosition);
        notifyItemMoved(fromPosition, toPosition);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView titleText;
        public RecyclerView childRecyclerView;

        public ViewHolder(View itemView) {
            super(itemView);
            titleText = itemView.findViewById(com.velrivik.module_home.R.id.title_text);
            childRecyclerView = itemView.findViewById(com.velrivik.module_home.R.id.recyclerView);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        CustomModelHomeBean item = data.get(position);
        holder.titleText.setText(item.modelPattern);

        // Columns by option count: 1 gives 2 columns, 2 gives 3, 3 to 5 give one row of that many,
        // 6 or more give 3, and none keeps 3 (a grid needs at least one column).
        int spanCount = 3;
        // Trace: 4 options give 4 columns in one row, 7 options give 3 columns over three rows,
        // and 1 option gives 2 columns with the second column left empty.
        if (item.modelChildList.size() == 1) {
            spanCount = 2;
        } else if (item.modelChildList.isEmpty() || item.modelChildList.size() == 2 ||item.modelChildList.size() > 5){
            spanCount = 3;
        } else {
            spanCount = item.modelChildList.size();
        }

        // A new layout manager and child adapter are made on every bind, so a recycled row never
        // keeps another section's column count or options.
        holder.childRecyclerView.setLayoutManager(new GridLayoutManager(mContext, spanCount));
        // Only a name that StringUtils does not report as empty and that equals the resource
        // string selects the level adapter; every other name gets the text adapter.
        if (!StringUtils.isEmpty(item.modelPattern) && item.modelPattern.equals(mContext.getString(R.string.挡位))) {
            CustomModelLevelAdapter adapter = new CustomModelLevelAdapter(item.modelChildList,item.modelOptionType);
            holder.childRecyclerView.setAdapter(adapter);
        } else {
            CustomModelTextAdapter adapter = new CustomModelTextAdapter(item.modelChildList,item.modelOptionType);
            holder.childRecyclerView.setAdapter(adapter);
        }

    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(com.velrivik.module_home.R.layout.item_custom_made_home, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }
}
