/*
 * Base for RecyclerView adapters whose holders inflate their own layout and bind themselves. The
 * adapter keeps its context, the RecyclerView it is attached to and two optional item listeners,
 * and holders, as inner instances, read these adapter fields directly. RecyclerView calls
 * onBindViewHolder, which hands only the position to the holder's onBindView, so a subclass
 * fetches its item there, for example through AppAdapter.getItem.
 */
package com.tb.library_base.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.tb.library_base.myInterface.ResourcesAction;

/**
 * Base RecyclerView adapter. Subclasses create holders from the inner ViewHolder, which inflates
 * a layout and binds itself through onBindView.
 */
public abstract class BaseRecycleViewAdapter<VH extends BaseRecycleViewAdapter<?>.ViewHolder>
        extends RecyclerView.Adapter<VH> implements ResourcesAction {

    private final Context mContext;
    /**
     * Set only between onAttachedToRecyclerView and onDetachedFromRecyclerView and null otherwise;
     * it is passed as is to the listeners and used as the inflation parent.
     */
    private RecyclerView mRecyclerView;
    private OnItemClickListener mItemClickListener;
    private OnItemLongClickListener mItemLongClickListener;

    public BaseRecycleViewAdapter(Context context) {
        mContext = context;
    }

    @Override
    public Context getContext() {
        return mContext;
    }

    /**
     * Final, so every subclass binds through its holder's onBindView rather than overriding this.
     */
    @Override
    public final void onBindViewHolder(@NonNull VH holder, int position) {
        holder.onBindView(position);
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        mRecyclerView = recyclerView;
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        mRecyclerView = null;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mItemClickListener = listener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        mItemLongClickListener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(RecyclerView recyclerView, View itemView, int position);
    }

    /**
     * Returning true consumes the long press.
     */
    public interface OnItemLongClickListener {
        boolean onItemLongClick(RecyclerView recyclerView, View itemView, int position);
    }

    public abstract class ViewHolder extends RecyclerView.ViewHolder {

        /**
         * Inflates the layout into the adapter's RecyclerView, which keeps the root's XML layout
         * params. The listeners are read at click time, so they may be set before or after.
         */
        public ViewHolder(@LayoutRes int layoutId) {
            super(LayoutInflater.from(mContext).inflate(layoutId, mRecyclerView, false));
            itemView.setOnClickListener(v -> {
                // NO_POSITION comes back when the holder no longer maps to an adapter item, such
                // as during a removal animation, so such clicks are dropped.
                int position = getBindingAdapterPosition();
                if (mItemClickListener != null && position != RecyclerView.NO_POSITION) {
                    mItemClickListener.onItemClick(mRecyclerView, v, position);
                }
            });
            itemView.setOnLongClickListener(v -> {
                int position = getBindingAdapterPosition();
                // Short-circuits to false when there is no listener or no position, which leaves
                // the long press unconsumed.
                return mItemLongClickListener != null && position != RecyclerView.NO_POSITION
                        && mItemLongClickListener.onItemLongClick(mRecyclerView, v, position);
            });
        }

        public abstract void onBindView(int position);
    }
}
