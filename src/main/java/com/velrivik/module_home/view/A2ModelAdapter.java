/*
 * Shows choose-model entries as a RecyclerView list on top of the shared AppAdapter base, where
 * each row takes its title and drawable from a ChooseModelBean. The inner holder inflates the item
 * layout itself and looks up its two views once, so binding only sets text and image.
 */
package com.velrivik.module_home.view;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.tb.library_base.base.AppAdapter;
import com.tb.library_base.base.BaseRecycleViewAdapter;
import com.velrivik.module_home.R;
import com.velrivik.module_home.bean.ChooseModelBean;

public class A2ModelAdapter extends AppAdapter<ChooseModelBean> {

    @NonNull
    @Override
    public BaseRecycleViewAdapter<?>.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The holder needs no parent here because its constructor passes the layout id to the base
        // holder, which creates the item view.
        return new ModelViewHolder();
    }

    public A2ModelAdapter(@NonNull Context context) {
        super(context);
    }

    public final class ModelViewHolder extends BaseRecycleViewAdapter<?>.ViewHolder {
        private final TextView  title;
        private final ImageView img;
        private ModelViewHolder() {
            super(R.layout.item_choose_model);
            title = itemView.findViewById(R.id.title);
            img = itemView.findViewById(R.id.img);
        }

        @Override
        public void onBindView(int position) {
            // The title and drawable are set on every bind, so a recycled row never keeps an
            // earlier entry's content.
            ChooseModelBean item = getItem(position);
            title.setText(item.title);
            img.setImageDrawable(item.drawable);
        }
    }
}
