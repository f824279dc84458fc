/*
 * Binds a list of HomeDeviceBean entries to device cards in a carousel RecyclerView. A connected
 * card reads live battery, status, model, level and voice state from the DataTool singleton, while
 * a disconnected card shows placeholders and dimmed volume controls. When the status is 3, a 500
 * ms Timer blinks the battery icon of one shared powerView, posting every change to the main
 * thread. Taps on delete, use, the device area and the volume icon are sent as Constants values
 * through the default EventBus, not as callbacks.
 */
package com.velrivik.module_home.view;

import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.tb.library_base.R;
import com.tb.library_base.bean.HomeDeviceBean;
import com.tb.library_base.common.AppManager;
import com.tb.library_base.common.Constants;
import com.tb.library_base.tool.ble.DataTool;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;

public class DeviceCarouselAdapter extends RecyclerView.Adapter<DeviceCarouselAdapter.CarouselViewHolder> {

    /**
     * Kept by reference; getItemCount and binding read the caller's list directly.
     */
    private List<HomeDeviceBean> items;

    private CarouselViewHolder holder;

    /**
     * Only one icon blinks at a time: the last connected card bound with status 3 replaces any
     * earlier one.
     */
    private ImageView powerView;
    /**
     * Null means no timer is running, which startAiTimer checks before creating one.
     */
    private Timer chargeTimer;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Written on the timer thread and read on the main thread; only whether it is even or odd
     * matters.
     */
    public int tickCount = 0;

    public DeviceCarouselAdapter(List<HomeDeviceBean> items) {
        this.items = items;
    }

    /**
     * Does nothing while a timer exists, so repeated binds never start a second one.
     */
    public void startAiTimer() {
        if (chargeTimer == null) {
            chargeTimer = new Timer();
            // 启动定时器，每500ms执行一次
            chargeTimer.schedule(new TimerTask() {
                @Override
                public void run() {

                    // The first tick runs at once and makes the count 1 (odd, default icon), then
                    // 2 (charging icon), so the icon swaps every 500 ms.
                    tickCount++;
                    // Views may only be changed on the main thread. A tick that arrives there
                    // after stopAiTimer paints nothing.
                    mainHandler.post(() -> {
                        // Both are read again on the main thread, because stopAiTimer or a later
                        // bind may have changed them after the tick was posted.
                        if (chargeTimer != null && getPowerView(DeviceCarouselAdapter.this) != null) {   //充电图标闪烁
                            if (tickCount % 2 == 0) {
                                getPowerView(DeviceCarouselAdapter.this).setImageResource(R.drawable.ic_battery_charging);
                            } else {
                                getPowerView(DeviceCarouselAdapter.this).setImageResource(R.drawable.ic_battery_default);
                            }
                        }
                    });
                }
            }, 0, 500);  // 每500毫秒执行一次
        }
    }

    /**
     * A cancelled Timer cannot be scheduled again, so the field is cleared to let startAiTimer
     * build a new one.
     */
    public void stopAiTimer() {
        if (chargeTimer != null) {
            chargeTimer.cancel();
        }
        chargeTimer = null;
    }

    @Override
    public void onBindViewHolder(@NonNull CarouselViewHolder holder, int position) {
        // 这里将 item 中的控件显示在 itemView 上
        HomeDeviceBean bean = items.get(position);

        // Set in both branches, so recycled cards always show the right name.
        holder.nameText.setText(bean.device.macName);
        if (bean.isConnectedBle) {
            holder.bleIcon.setImageResource(R.drawable.ic_bluetooth_connected);
            holder.bleText.setText(AppManager.Companion.getAppContext().getString(R.string.已连接));
            holder.useButton.setText(AppManager.Companion.getAppContext().getString(R.string.立即使用));
            holder.batteryText.setText(AppManager.Companion.getAppContext().getString(R.string.电量));
            // Only the values 0, 1 and 2 map to icons; any other value leaves whatever image the
            // recycled holder last showed.
            int battery = DataTool.instance().getBattery();
            if(battery == 0) {
                holder.powerImage.setImageResource(R.drawable.ic_battery1);
            }else if(battery == 1){
                holder.powerImage.setImageResource(R.drawable.ic_battery2);
            }else if(battery == 2){
                holder.powerImage.setImageResource(R.drawable.ic_battery3);
            }
            // Since the status comes from the single DataTool, binding any connected card with
            // another status stops the blinking.
            if (DataTool.instance().getStatus() == 3){
                powerView = holder.powerImage;
                startAiTimer();
            }else {
                stopAiTimer();
            }

            holder.modelText.setText(DataTool.instance().getModelString());
            // The numeric level is followed by a localised unit suffix.
            holder.levelText.setText(DataTool.instance().getLevel() +AppManager.Companion.getContext().getString(R.string.挡位));
            // Full opacity here undoes the dimming a recycled disconnected card may have applied.
            holder.volumeImage.setImageAlpha(255);
            holder.volumeText.setAlpha(1.0f);
            // The click carries no position, so receivers cannot tell from the event which card
            // was tapped.
            holder.volumeImage.setOnClickListener(v -> {
                EventBus.getDefault().post(Constants.VolumClick);
            });

            // A voice flag other than 0 or 1 leaves the icon unchanged.
            if (DataTool.instance().getVoiceFlag() == 1){
                holder.volumeImage.setImageResource(R.drawable.ic_volume_on);
            }else if (DataTool.instance().getVoiceFlag() == 0){
                holder.volumeImage.setImageResource(R.drawable.ic_volume_off);
            }

        }else {
            holder.volumeImage.setImageAlpha(125);
            holder.volumeText.setAlpha(0.5f);
            // A recycled holder whose icon was blinking for a connected card stops blinking.
            if (powerView == holder.powerImage) {
                stopAiTimer();
                powerView = null;
            }
            // Resets the icon after any blinking, so the card does not stay on the charging image.
            holder.powerImage.setImageResource(R.drawable.ic_battery_default);
            holder.modelText.setText("--");
            holder.levelText.setText("--");
            holder.batteryText.setText("--");

            holder.bleIcon.setImageResource(R.drawable.ic_bluetooth_unconnected);
            holder.bleText.setText(AppManager.Companion.getAppContext().getString(R.string.未连接));
            holder.useButton.setText(AppManager.Companion.getAppContext().getString(R.string.立即连接));
            // An empty listener replaces the connected card's one, so a recycled card no longer
            // posts VolumClick when tapped.
            holder.volumeImage.setOnClickListener(v -> {

            });


        }
    }


    @NonNull
    @Override
    public CarouselViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the card itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(com.velrivik.module_home.R.layout.item_home_one_page, parent, false);
        holder = new CarouselViewHolder(view);
        return holder;
    }

    /**
     * Each timer tick reads the field through this method, so it always paints the icon currently
     * chosen to blink.
     */
    public static ImageView getPowerView(DeviceCarouselAdapter adapter) {
        return adapter.powerView;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * The click listeners are set once here, when the holder is created, and stay the same for
     * every item it later shows.
     */
    public class CarouselViewHolder extends RecyclerView.ViewHolder {
        public TextView nameText;
        public TextView  modelText;
        public TextView levelText;
        public ImageView bleIcon;
        public TextView bleText;
        public TextView volumeText;
        public TextView batteryText;
        public ImageView powerImage;
        public Button useButton;
        public RelativeLayout deviceImageLayout;
        public RelativeLayout deviceLayout;
        public ImageView deleteImage;
        public ImageView volumeImage;

        public CarouselViewHolder(@NonNull View itemView) {
            super(itemView);
            nameText = itemView.findViewById(com.velrivik.module_home.R.id.name_textview);
            modelText = itemView.findViewById(com.velrivik.module_home.R.id.model_text);
            levelText = itemView.findViewById(com.velrivik.module_home.R.id.level_text);
            bleIcon = itemView.findViewById(com.velrivik.module_home.R.id.ble_mg);
            bleText = itemView.findViewById(com.velrivik.module_home.R.id.ble_text);
            volumeText = itemView.findViewById(com.velrivik.module_home.R.id.volum_text);
            batteryText = itemView.findViewById(com.velrivik.module_home.R.id.battery_text);
            powerImage = itemView.findViewById(com.velrivik.module_home.R.id.power_img);
            useButton = itemView.findViewById(com.velrivik.module_home.R.id.use_btn);
            deviceImageLayout = itemView.findViewById(com.velrivik.module_home.R.id.device_img_rlt);
            deviceLayout = itemView.findViewById(com.velrivik.module_home.R.id.device_rlt);
            deleteImage = itemView.findViewById(com.velrivik.module_home.R.id.delete_img);
            volumeImage = itemView.findViewById(com.velrivik.module_home.R.id.volum_img);

            // Posts a constant with no item identity, like the other listeners in this holder.
            deleteImage.setOnClickListener(v -> EventBus.getDefault().post(Constants.DeleteClick));

            // The use button and the device area both post ConnectClick, whether the card is
            // connected or not.
            useButton.setOnClickListener(v -> {
                EventBus.getDefault().post(Constants.ConnectClick);
            });
            deviceLayout.setOnClickListener(v -> {
                EventBus.getDefault().post(Constants.ConnectClick);
            });

        }
    }
}
