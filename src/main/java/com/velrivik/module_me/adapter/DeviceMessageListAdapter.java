/*
 * Recycler adapter that lists MessageDetailBean items, each shown as a device_message_item row
 * with topic, message and update time. The base adapter holds the items; this class only creates
 * rows and copies the three fields into them.
 */
package com.velrivik.module_me.adapter;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.tb.library_base.base.AppAdapter;
import com.tb.library_base.base.BaseRecycleViewAdapter;
import com.tb.library_base.bean.responseData.MessageDetailBean;
import com.velrivik.module_me.R;

public class DeviceMessageListAdapter extends AppAdapter<MessageDetailBean> {

    public DeviceMessageListAdapter(@NonNull Context context) {
        super(context);
    }

    @NonNull
    @Override
    public BaseRecycleViewAdapter<?>.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new DeviceMessageViewHolder();
    }

    public final class DeviceMessageViewHolder extends ViewHolder {
        private final TextView device_message_title;
        private final TextView device_message_detail;
        private final TextView device_message_time;

        /**
         * Inflates the row through the base holder and looks up the three text views once, so
         * binding only sets text.
         */
        private DeviceMessageViewHolder() {
            super(R.layout.device_message_item);
            device_message_title = itemView.findViewById(R.id.message_title);
            device_message_detail = itemView.findViewById(R.id.device_message_detail);
            device_message_time = itemView.findViewById(R.id.device_message_time);
        }

        @Override
        public void onBindView(int position) {
            // Reads the item at this position from the base adapter's data; the time string is
            // shown as given, unformatted.
            MessageDetailBean item = getItem(position);
            device_message_title.setText(item.topic);
            device_message_detail.setText(item.message);
            device_message_time.setText(item.updateTime);
        }
    }
}
