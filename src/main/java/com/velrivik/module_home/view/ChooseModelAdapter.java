/*
 * Plain RecyclerView adapter that shows a list of ChooseModelBean entries, the title and drawable
 * of each, in the item_choose_model layout. onCreateViewHolder inflates a row and caches its two
 * views in CarouselViewHolder, and onBindViewHolder fills them from the list entry at that
 * position.
 */
package com.velrivik.module_home.view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.velrivik.module_home.R;
import com.velrivik.module_home.bean.ChooseModelBean;

import java.util.List;

public class ChooseModelAdapter extends RecyclerView.Adapter<ChooseModelAdapter.CarouselViewHolder> {

        private CarouselViewHolder holder;
        /**
         * The caller's list is kept by reference, so later changes to it appear only after the
         * adapter is notified of them.
         */
        private List<ChooseModelBean> items;

        public ChooseModelAdapter(List<ChooseModelBean> items) {
            this.items = items;
        }

        @Override
        public void onBindViewHolder(@NonNull CarouselViewHolder holder, int position) {
            // 这里将 item 中的 title 和 image 显示在 itemView 上
            ChooseModelBean item = items.get(position);
            // Both fields are set on every bind, so a recycled holder shows only the current
            // entry's content.
            holder.titleView.setText(item.title);
            holder.imageView.setImageDrawable(item.drawable); // 将图片绑定到 ImageView
        }

        @NonNull
        @Override
        public CarouselViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // attachToRoot is false because RecyclerView adds the row to itself; attaching it here
            // would give the view two parents.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_choose_model, parent, false);
            holder = new CarouselViewHolder(view);
            return holder;
        }

        @Override
        public int getItemCount() {
            // Must agree with the list's current size, or get(position) in onBindViewHolder can go
            // out of range.
            return items.size();
        }

        public class CarouselViewHolder extends RecyclerView.ViewHolder {
            public TextView titleView;
            public ImageView imageView;

            public CarouselViewHolder(@NonNull View itemView) {
                super(itemView);
                // The views are found once per holder, which spares a lookup on every bind.
                titleView = itemView.findViewById(R.id.title);
                imageView = itemView.findViewById(R.id.img);
            }
        }
    }
