/*
 * Shows the options of one section as a row of joined buttons and records which ones are selected
 * in each CustomModelChild. A tap is accepted only while the static flag Constants.isClickAbcd is
 * true; otherwise a toast is shown and nothing changes. Accepted taps update the selection, rebind
 * every row and post Constants.CustomModelClick on EventBus.
 */
package com.velrivik.module_home.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.ailabs.tg.utils.StringUtils;
import com.tb.library_base.R;
import com.tb.library_base.bean.CustomModelChild;
import com.tb.library_base.common.Constants;
import com.tb.library_base.tool.ToastUtil;

import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class CustomModelLevelAdapter extends RecyclerView.Adapter<CustomModelLevelAdapter.ViewHolder> {

    private List<CustomModelChild> data;
    private String modelOptionType;

    public CustomModelLevelAdapter(List<CustomModelChild> data, String modelOptionType) {
        this.data = data;
        this.modelOptionType = modelOptionType;
    }

    public void swapItems(int fromPosition, int toPosition) {
        Collections.swap(data, fromPosition, toPosition);
        notifyItemMoved(fromPosition, toPosition);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // With one option the first branch wins, so that option gets only the left background.
        // With two options they get the left and right backgrounds.
        CustomModelChild item = data.get(position);
        // 根据条目位置设置Button的背景图片
        if (position == 0) {
            // 第一个Button
            holder.titleText.setBackgroundResource(R.drawable.level_leftbtn);
        } else if (position == data.size() - 1) {
            // 最后一个Button
            holder.titleText.setBackgroundResource(R.drawable.level_rightbtn);
        } else {
            // 中间的Button
            holder.titleText.setBackgroundResource(R.drawable.level_center);
        }
        holder.titleText.setText(item.modelChild);
        holder.titleText.setSelected(item.isCustomizeModel);
        // When modelOptionType is "1" the tap toggles only this option, which allows several to be
        // chosen. Any other value, or an empty one, selects just this option. notifyDataSetChanged
        // is needed because the single-choice path also clears other rows, and those rows must
        // redraw.
        holder.titleText.setOnClickListener(v -> {
            if (Constants.isClickAbcd){
                if (StringUtils.isEmpty(modelOptionType) || !modelOptionType.equals("1")) {
                    singleChooseWithSelectedId(position);
                } else {
                    item.isCustomizeModel = !item.isCustomizeModel;
                }
                notifyDataSetChanged();
                EventBus.getDefault().post(Constants.CustomModelClick);
            } else {
                ToastUtil.showToast("请先选择【抗衰、提拉、镇静、光疗】等选项后，再选择【挡位】");
            }
        });
    }

    /**
     * Clears every option and then sets only checkedId, so a tap on an option that is already
     * selected keeps it selected. For example, tapping index 2 among four options leaves only
     * index 2 set.
     */
    private void singleChooseWithSelectedId(int checkedId) {
        for (int i=0;i<data.size();i++) {
            CustomModelChild button = data.get(i);
            button.isCustomizeModel = false;
            if (i == checkedId) {
                button.isCustomizeModel = true;
            }
        }

    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(com.velrivik.module_home.R.layout.item_text_custom_model_level, parent, false);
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
            titleText = itemView.findViewById(com.velrivik.module_home.R.id.titleTextView);
        }
    }

}
