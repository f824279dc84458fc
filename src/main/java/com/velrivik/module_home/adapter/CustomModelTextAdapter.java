/*
 * Shows one section's options as selectable text cells, storing the selection in each
 * CustomModelChild and disabling cells whose enabled flag is false. Each tap updates the
 * selection, redraws all rows and posts the tapped CustomModelChild itself on EventBus, so
 * subscribers learn which option changed.
 */
package com.velrivik.module_home.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.ailabs.tg.utils.StringUtils;
import com.tb.library_base.bean.CustomModelChild;
import com.velrivik.module_home.R;

import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 文字选取的Adapter
 */
public class CustomModelTextAdapter extends RecyclerView.Adapter<CustomModelTextAdapter.ViewHolder> {

    private List<CustomModelChild> data;
    private String modelOptionType;

    public CustomModelTextAdapter(List<CustomModelChild> data, String modelOptionType) {
        this.data = data;
        this.modelOptionType = modelOptionType;
    }

    public void swapItems(int fromPosition, int toPosition) {
        Collections.swap(data, fromPosition, toPosition);
        notifyItemMoved(fromPosition, toPosition);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        CustomModelChild item = data.get(position);
        holder.titleText.setText(item.modelChild);
        holder.titleText.setSelected(item.isCustomizeModel);
        holder.titleText.setEnabled(item.enabled);
        // When modelOptionType is "1" the tap toggles only this option. Any other value, or an
        // empty one, goes through single choice.
        holder.titleText.setOnClickListener(v -> {
            if (StringUtils.isEmpty(modelOptionType) || !modelOptionType.equals("1")) {
                singleChooseWithSelectedId(position);
            } else {
                item.isCustomizeModel = !item.isCustomizeModel;
            }
            notifyDataSetChanged();
            // The payload is the bean rather than a constant, so subscribers must handle
            // CustomModelChild events.
            EventBus.getDefault().post(item);
        });
    }

    /**
     * Unlike the level adapter, this toggles the tapped option instead of forcing it on, so a
     * second tap on it leaves nothing selected. For example, with options A, B and C and B set,
     * tapping B clears all three.
     */
    private void singleChooseWithSelectedId(int checkedId) {
        for (int i=0;i<data.size();i++) {
            CustomModelChild button = data.get(i);

            if (i == checkedId) {
                button.isCustomizeModel = !button.isCustomizeModel;
            } else {
                button.isCustomizeModel = false;
            }
        }

    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_text_custom_model, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView titleText;
        public ViewHolder(View itemView) {
            super(itemView);
            titleText = itemView.findViewById(R.id.titleTextView);
        }
    }

}
