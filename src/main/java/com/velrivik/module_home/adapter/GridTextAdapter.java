/*
 * Shows AI-made questionnaire options as text cells, reusing GridAdapter's ViewHolder but touching
 * only its title view. The selection is stored in each AiMadeBean's selected flag. Each tap
 * updates that flag, redraws all rows and posts Constants.AIMadeClick on EventBus, without saying
 * which option changed.
 */
package com.velrivik.module_home.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.ailabs.tg.utils.StringUtils;
import com.tb.library_base.bean.AiMadeBean;
import com.tb.library_base.common.Constants;
import com.velrivik.module_home.R;

import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 文字选取的Adapter
 */
public class GridTextAdapter extends RecyclerView.Adapter<GridAdapter.ViewHolder> {

    private List<AiMadeBean> data;
    private String modelOptionType;

    public GridTextAdapter(List<AiMadeBean> data, String modelOptionType) {
        this.data = data;
        this.modelOptionType = modelOptionType;
    }

    public void swapItems(int fromPosition, int toPosition) {
        Collections.swap(data, fromPosition, toPosition);
        notifyItemMoved(fromPosition, toPosition);
    }

    @Override
    public void onBindViewHolder(@NonNull GridAdapter.ViewHolder holder, int position) {
        AiMadeBean item = data.get(position);
        holder.titleText.setText(item.modelChild);
        holder.titleText.setSelected(item.selected);
        // When the option type is "1" the tap flips only this item, which allows several to be
        // chosen. Any other value, or an empty one, goes through single choice, which clears the
        // others.
        holder.titleText.setOnClickListener(v -> {
            if (StringUtils.isEmpty(modelOptionType) || !modelOptionType.equals("1")) {
                singleChooseWithSelectedId(position);
            } else {
                item.selected = !item.selected;
            }
            notifyDataSetChanged();
            EventBus.getDefault().post(Constants.AIMadeClick);
        });
    }

    /**
     * Leaves only the tapped item selected, so a repeat tap cannot clear it. For example, among
     * three options with index 0 set, tapping index 1 leaves only index 1 set.
     */
    private void singleChooseWithSelectedId(int checkedId) {
        for (int i=0;i<data.size();i++) {
            AiMadeBean button = data.get(i);
            button.selected = false;
            if (i == checkedId) {
                button.selected = true;
            }
        }

    }

    @NonNull
    @Override
    public GridAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_text_grid, parent, false);
        return new GridAdapter.ViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        protected ViewHolder() {
            super(null);
        }
    }

}
