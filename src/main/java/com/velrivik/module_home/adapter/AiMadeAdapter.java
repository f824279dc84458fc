/*
 * Binds one questionnaire section per AiMadeHomeBean: a numbered title and a nested grid of
 * options run by GridTextAdapter. Each bind builds a fresh layout manager and child adapter over
 * the bean's modelChildList. Because the child adapter is handed that same list, selections made
 * in the child change the beans this adapter holds.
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
import com.tb.library_base.bean.AiMadeHomeBean;

import java.text.MessageFormat;
import java.util.Collections;
import java.util.List;

public class AiMadeAdapter extends RecyclerView.Adapter<AiMadeAdapter.ViewHolder> {

    private List<AiMadeHomeBean> data;
    private Context mContext;

    public AiMadeAdapter(List<AiMadeHomeBean> data, Context context) {
        this.data = data;
        this.mContext = context;
    }

    /**
     * Swaps two entries in place and animates the move. Unlike a remove-and-insert, items between
     * the two positions keep their places.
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
        AiMadeHomeBean item = data.get(position);
        // Picks the title by comparing modelPattern with three string resources, which gives
        // labels numbered 1 to 3. Any other pattern sets no title here.
        if (item.modelPattern.equals(mContext.getString(R.string.皮肤评估))) {
            holder.titleText.setText(MessageFormat.format("*1.{0}", "肤质评估（单选）"));
        } else if (item.modelPattern.equals(mContext.getString(R.string.年龄定制))) {
            holder.titleText.setText(MessageFormat.format("*2.{0}", "年龄（单选）"));
        } else if (item.modelPattern.equals(mContext.getString(R.string.最近最想改善的问题))) {
            holder.titleText.setText(MessageFormat.format("*3.{0}", "最近最想改善的问题（单选）"));
        }

        // Takes the column count from childLineShowOptionNum and maps 0 to 3, because a grid needs
        // at least one column. For example, 4 gives four columns and 0 gives three.
        int spanCount = item.childLineShowOptionNum;
        holder.childRecyclerView.setLayoutManager(new GridLayoutManager(mContext, spanCount==0?3:spanCount));
        GridTextAdapter adapter = new GridTextAdapter(item.modelChildList,item.modelOptionType);
        holder.childRecyclerView.setAdapter(adapter);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(com.velrivik.module_home.R.layout.item_ai_made_home, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }
}
