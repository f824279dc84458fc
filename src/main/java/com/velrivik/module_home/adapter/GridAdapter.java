/*
 * Shows modes as image-and-title cells with a corner button, in one of two roles chosen at
 * construction. In the resident list every cell gets a delete icon. In the choosable list a cell
 * gets an add icon unless its mode is already resident. A tap on the button background hands the
 * bean to ClickCallBack and leaves any change to the list to the caller, while DragCallback
 * reorders entries through swapItems.
 */
package com.velrivik.module_home.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.tb.library_base.bean.ModeBean;
import com.velrivik.module_home.R;

import java.util.List;

public class GridAdapter extends RecyclerView.Adapter<GridAdapter.ViewHolder> {

    /**
     * Receives the bean whose corner button was tapped. The callback may be null, in which case
     * taps do nothing.
     */
    public interface ClickCallBack{
        void click(ModeBean bean);
    }

    private List<ModeBean> data;
    private boolean isResidentModel;
    private ClickCallBack clickCallBack;

    public GridAdapter(List<ModeBean> data, boolean isResidentModel, ClickCallBack clickListener) {
        this.data = data;
        this.isResidentModel = isResidentModel;
        clickCallBack = clickListener;
    }

    /**
     * Moves the entry rather than swapping it: it is removed and reinserted, shifting the entries
     * in between. For example, [A,B,C,D] moved from 0 to 3 gives [B,C,D,A], which matches
     * notifyItemMoved.
     */
    public void swapItems(int fromPosition, int toPosition) {
        data.add(toPosition, data.remove(fromPosition));
        notifyItemMoved(fromPosition, toPosition);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView productImage;
        public TextView titleText;
        public ImageView rightIcon;
        public RelativeLayout rightImageBackground;

        public ViewHolder(View itemView) {
            super(itemView);
            productImage = itemView.findViewById(R.id.img);
            titleText = itemView.findViewById(R.id.titleTextView);
            rightIcon = itemView.findViewById(R.id.rightImg);
            rightImageBackground = itemView.findViewById(R.id.rightImg_bg);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        ModeBean item = data.get(position);
        holder.titleText.setText(item.modelChild);
        Glide.with(holder.itemView.getContext()).load(item.modelPicture).into(holder.productImage);
        if (isResidentModel) {
            // 常驻模式的模式列表
            // 设置减号按钮
            holder.rightIcon.setImageResource(R.drawable.ic_delete_mode);
        } else {
            // 可选择的模式列表
            if (item.isResidentModel) {
                // 已经常驻部分不再显示加号，避免一直加
                holder.rightIcon.setVisibility(View.INVISIBLE);
                holder.rightImageBackground.setVisibility(View.INVISIBLE);
            } else {
                // 设置加号按钮
                holder.rightIcon.setVisibility(View.VISIBLE);
                holder.rightImageBackground.setVisibility(View.VISIBLE);
                holder.rightIcon.setImageResource(R.drawable.ic_add_mode);
            }
        }

        // The listener is set on the background container, not on the icon, and is set again on
        // every bind so it carries the bean bound at this position.
        holder.rightImageBackground.setOnClickListener(v -> {
            if (clickCallBack != null) {
                clickCallBack.click(item);
            }
        });
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_grid, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }
}
