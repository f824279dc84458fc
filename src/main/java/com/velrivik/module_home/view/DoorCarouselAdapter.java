/*
 * Binds each DoorBean to the single door view of item_door. It passes on the bean's selected state
 * and, depending on isSmall, draws the view as a 4 dp square with one background or a 6 dp square
 * with another. setItems swaps the list the adapter reads, and RecyclerView redraws only after the
 * caller reports that change.
 */
package com.velrivik.module_home.view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.tb.library_base.R;
import com.tb.library_base.common.AppManager;
import com.tb.library_base.tool.CommonUtil;
import com.velrivik.module_home.bean.DoorBean;

import java.util.List;

public class DoorCarouselAdapter extends RecyclerView.Adapter<DoorCarouselAdapter.CarouselViewHolder> {
    private List<DoorBean> items;
    public DoorCarouselAdapter(List<DoorBean> items) {
        this.items = items;
    }

    @Override
    public void onBindViewHolder(@NonNull CarouselViewHolder holder, int position) {
        DoorBean item = items.get(position);
        holder.doorView.setSelected(item.isSelected);
        if(item.isSmall){
            //小
            holder.doorView.setBackgroundResource(R.drawable.home_door_small);
            // Both branches write the width and height on every bind, because a recycled holder
            // may come from an item of the other size; setLayoutParams then requests a new layout.
            ViewGroup.LayoutParams layoutParams=holder.doorView.getLayoutParams();
            layoutParams.width= CommonUtil.dpToPixel(AppManager.Companion.getAppContext(),4);
            layoutParams.height= CommonUtil.dpToPixel(AppManager.Companion.getAppContext(),4);
            holder.doorView.setLayoutParams(layoutParams);
        }else {
            holder.doorView.setBackgroundResource(R.drawable.home_door_recycle);
            ViewGroup.LayoutParams layoutParams=holder.doorView.getLayoutParams();
            layoutParams.width= CommonUtil.dpToPixel(AppManager.Companion.getAppContext(),6);
            layoutParams.height= CommonUtil.dpToPixel(AppManager.Companion.getAppContext(),6);
            holder.doorView.setLayoutParams(layoutParams);
        }
    }
    @NonNull
    @Override
    public CarouselViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_door, parent, false);
        return new CarouselViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
    // 提供更新数据的方法
    public void setItems(List<DoorBean> items) {
        // Only the reference changes and no notify call is made here, so the caller must report
        // the change.
        this.items = items;
    }
    public class CarouselViewHolder extends RecyclerView.ViewHolder {
        public View doorView;
        public CarouselViewHolder(@NonNull View itemView) {
            super(itemView);
            doorView = itemView.findViewById(R.id.door);
        }
    }
}
