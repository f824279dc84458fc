/*
 * Shows a RecyclerView list of ModeBean entries followed by one footer row, which switches between
 * a collapsed list of residentModelCount rows and the full list. reloadCount works out dataCount
 * from the expanded flag. getItemCount, getItemViewType and onBindViewHolder all read dataCount,
 * so it must be recomputed before any notify call. Tapping an item posts its ModeBean on the
 * default EventBus. Tapping the footer flips the flag, recounts and redraws the whole list.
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

import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * description：模式、资源列表适配器
 */

public class ModeListAdapter extends RecyclerView.Adapter<ModeListAdapter.ViewHolder> {

    /**
     * The caller's list is kept by reference, so swapItems reorders the caller's list as well.
     */
    private List<ModeBean> data = null;
    private OnItemClickListener listener;
    private int residentModelCount;
    /**
     * Number of rows placed before the footer; the constructor replaces this starting value of 6
     * through reloadCount.
     */
    private int dataCount = 6;
    /**
     * True while the full list is shown, false while only residentModelCount rows are shown.
     */
    private boolean moreFlag = false;
    private static final int TYPE_FOOTER = 1;

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView minutText, textView;
        public ImageView imgView;
        public RelativeLayout bgLayout;

        public ViewHolder(View view) {
            super(view);
            minutText = view.findViewById(R.id.minu_text);
            textView = view.findViewById(R.id.text);
            imgView = view.findViewById(R.id.img);
            bgLayout = view.findViewById(R.id.bg_rlt);
        }
    }

    /**
     * The parent constructor also runs on the footer layout, so its item lookups run there too;
     * the footer label is found by the same text id as an item title.
     */
    public static class FooterViewHolder extends ViewHolder {

        public RelativeLayout footerLayout;
        public TextView footerText;

        public FooterViewHolder(View view) {
            super(view);
            footerText = view.findViewById(R.id.text);
            footerLayout = view.findViewById(R.id.bottom_rlt);
        }
    }

    public ModeListAdapter(List<ModeBean> data, int residentModelCount) {
        this.data = data;
        this.residentModelCount = residentModelCount;
        reloadCount();
    }

    /**
     * Example: with 10 entries and residentModelCount 6, collapsed gives dataCount 6 with the
     * footer at position 6, and expanded gives 10 with the footer at position 10.
     */
    public void reloadCount(){
        if (moreFlag) {
            dataCount = data.size();
        } else {
            dataCount = residentModelCount;
        }
    }


    /**
     * Both positions must be valid indices of data, because the footer row has no entry in the
     * list.
     */
    public void swapItems(int fromPosition, int toPosition) {
        Collections.swap(data, fromPosition, toPosition);
        notifyItemMoved(fromPosition, toPosition);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {
        if (position >= dataCount) {// footer
            final FooterViewHolder viewHolder = (FooterViewHolder) holder;
            // 点击-收起/更多模式
            viewHolder.footerLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The label and arrow are picked from the state before the flip: a tap while
                    // collapsed shows the collapse label with the up arrow and then expands the
                    // list.
                    viewHolder.footerText.setText(moreFlag ? "更多模式" : "收起");
                    viewHolder.footerText.setCompoundDrawablesWithIntrinsicBounds(0,
                            0,
                            moreFlag ? R.drawable.model_list_down : R.drawable.model_list_up,
                            0);
                    viewHolder.footerText.setCompoundDrawablePadding(5);
                    moreFlag = !moreFlag;
                    reloadCount();
                    notifyDataSetChanged();
                }
            });
        } else {
            // When residentModelCount is larger than the list, the rows between the end of the
            // list and the footer reach this point and are left unbound.
            if (position < data.size()) {
                final ModeBean bean = data.get(position);
                holder.textView.setText(bean.modelChild);
                holder.minutText.setText(bean.modelDuration);
                Glide.with(holder.itemView.getContext())
                        .load(bean.modelPicture)
                        .into(holder.imgView);
                // 点击资源条目，通过EventBus发送该条目
                holder.bgLayout.setOnClickListener(v -> EventBus.getDefault().post(bean));
            }

        }

    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == TYPE_FOOTER) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_footer_layout,
                    parent,
                    false);
            return new FooterViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_ai_model_list, parent, false);
            return new ViewHolder(view);
        }

    }

    @Override
    public int getItemCount() {
        return dataCount + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // getItemCount is dataCount + 1, so the footer is always the last row and every other row
        // uses the plain item layout.
        if (position == dataCount) {
            return TYPE_FOOTER;
        } else {
            return 0x0000;
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public interface OnItemClickListener {
        public void onItemClick(int position);
    }
}
