package com.tb.library_base.base;

import android.content.Context;

import java.util.List;

/**
 * RecyclerView adapter over a list of items of type T.
 */
public abstract class AppAdapter<T> extends BaseRecycleViewAdapter<BaseRecycleViewAdapter<?>.ViewHolder> {
    private List<T> mDataSet;

    public AppAdapter(Context context) {
        super(context);
    }

    @Override
    public int getItemCount() {
        // A null list shows as empty.
        return mDataSet == null ? 0 : mDataSet.size();
    }

    public T getItem(int position) {
        return mDataSet.get(position);
    }

    /**
     * The list is kept by reference, and all rows are redrawn.
     */
    public void setData(List<T> data) {
        mDataSet = data;
        notifyDataSetChanged();
    }

    public void clearData() {
        mDataSet = null;
        notifyDataSetChanged();
    }
}
