/*
 * Renders one card per HomeDeviceBean in a RecyclerView and turns taps into Constants events
 * posted on EventBus for other code to handle. Connected cards are filled from the DataTool
 * singleton, and disconnected cards get placeholders. The bean supplies only the connection flag
 * and the macSn key, so every connected card shows the same DataTool readings. A java.util.Timer
 * makes the battery icon blink on one view, powerView, which onBindViewHolder assigns and passes
 * between holders. SharedHelper stores, per macSn, which head kind was last seen; binding writes
 * it for connected cards and then reads it to choose the card's animation.
 */
package com.velrivik.module_home.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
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
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.tb.library_base.R;
import com.tb.library_base.bean.HomeDeviceBean;
import com.tb.library_base.common.AppManager;
import com.tb.library_base.common.Constants;
import com.tb.library_base.tool.CommonUtil;
import com.tb.library_base.tool.MyLog;
import com.tb.library_base.tool.SharedHelper;
import com.tb.library_base.tool.ble.DataTool;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class DeviceCarouselAdapter2 extends RecyclerView.Adapter<DeviceCarouselAdapter2.CarouselViewHolder> {
    /**
     * The list is kept by reference, so the caller's later changes appear only after the adapter
     * is notified of them.
     */
    private List<HomeDeviceBean> items;
    private Context mContext;
    /**
     * Only the most recently created holder is kept here.
     */
    private CarouselViewHolder holder;
    public DeviceCarouselAdapter2(List<HomeDeviceBean> items, Context context) {
        this.items = items;
        this.mContext = context;
    }
    /**
     * Non-null only between startAiTimer and stopAiTimer; both methods use it as the running flag.
     */
    private Timer chargeTimer;
    /**
     * Counts ticks since the adapter was created and is never reset, so only its parity matters.
     */
    public int tickCount = 0;
    /**
     * The one ImageView that blinks. onBindViewHolder sets it before startAiTimer and clears it
     * when its holder is rebound as disconnected.
     */
    private ImageView powerView;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Starts one timer that fires at once and then every 500 ms; a second call while it runs
     * schedules nothing, but reassigning powerView first moves the blinking to another view.
     * Example: tick 1 is odd and shows the default icon, and tick 2 is even and shows the charging
     * icon, so each icon lasts 500 ms and a full blink takes one second.
     */
    public void startAiTimer(){
        if (chargeTimer==null) {
            chargeTimer = new Timer();
            chargeTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    tickCount++;
                    // Views may only be changed on the main thread. A tick that arrives there
                    // after stopAiTimer paints nothing.
                    mainHandler.post(() -> {
                        if (chargeTimer != null && powerView != null) {
                            if (tickCount % 2 == 0) {
                                powerView.setImageResource(R.drawable.ic_battery_charging);
                            } else {
                                powerView.setImageResource(R.drawable.ic_battery_default);
                            }
                        }
                    });
                }
            }, 0, 500);
        }
    }


    /**
     * Static accessor for the blinking target; it is null before any connected card with status 3
     * is bound and after that holder is rebound as disconnected.
     */
    public static ImageView getPowerView(DeviceCarouselAdapter2 adapter) {
        return adapter.powerView;
    }

    /**
     * A cancelled Timer cannot schedule again, so nulling the field lets the next startAiTimer
     * create a fresh one. powerView is left set and still points at the last view.
     */
    public void stopAiTimer() {
        if (chargeTimer != null) {
            chargeTimer.cancel();
        }
        chargeTimer=null;
        // The card that was blinking, if any, goes back to the plain battery icon.
        if (powerView != null) {
            powerView.setImageResource(com.velrivik.module_home.R.drawable.ic_battery_home);
        }
    }



    /**
     * Holders are recycled, so this resets visibilities and replaces click listeners before
     * filling the card; any view not written in the chosen path keeps the previous card's value.
     */
    @Override
    public void onBindViewHolder(@NonNull CarouselViewHolder holder, int position) {
        //初始化
        HomeDeviceBean bean = items.get(position);
        // Initial choice for the second button: it shows on mainland devices unless this macSn was
        // last stored with head type 2. The head-type branches below may override it.
        if (CommonUtil.isChinaMainLand()&&!SharedHelper.getInstance().getLastHead(bean.device.macSn)){
            holder.secondButtonLayout.setVisibility(View.VISIBLE);
        }else {
            holder.secondButtonLayout.setVisibility(View.INVISIBLE);
        }
        // Both start hidden; settingLayout comes back for any connected card and huliModelButton
        // only for head type 2.
        holder.huliModelButton.setVisibility(View.GONE);
        holder.settingLayout.setVisibility(View.GONE);
        //已连接
        if (bean.isConnectedBle) {
            holder.settingLayout.setVisibility(View.VISIBLE);
            // Head types 0 and 1 take the first branch and type 2 the second. Any other value runs
            // neither branch, so the start text set next is kept and the other texts and listeners
            // stay from the previous bind.
            int headType = DataTool.instance().getHeadType();
            holder.useButton.setText(mContext.getString(R.string.开始护理));
            if (headType ==0||headType ==1){
                //常规头
                SharedHelper.getInstance().setLastHead(bean.device.macSn,false);
                // A lifetime sum of 0 shows the fixed fallback "/10100" instead.
                if (DataTool.instance().getHeadLifeTimeSum()!=0){
                    holder.allTimesText.setText("/"+DataTool.instance().getHeadLifeTimeSum());
                }else {
                    holder.allTimesText.setText("/10100");
                }

                holder.timesText.setText(DataTool.instance().getAllSendTimesSum()+"");
                holder.launchText.setAlpha(1.0f);
                holder.launchText.setOnClickListener(v -> EventBus.getDefault().post(Constants.HomeLaunchClick));
                holder.modelText.setText(CommonUtil.getModel2String(mContext,DataTool.instance().getModel()));
                holder.useButton.setOnClickListener(
                        v->{
                            EventBus.getDefault().post(Constants.A1HeadBeginUse);
                        }
                );
                // Shows the button on mainland devices even if the check above hid it for a macSn
                // stored as true, because that flag was just reset to false.
                if (CommonUtil.isChinaMainLand()){
                    holder.secondButtonLayout.setVisibility(View.VISIBLE);
                }
            }
            if (headType==2){
                // Storing true makes the later lookup pick the "all" animation and keeps the
                // second button hidden on later binds of this macSn.
                SharedHelper.getInstance().setLastHead(bean.device.macSn,true);
                holder.secondButtonLayout.setVisibility(View.INVISIBLE);

                holder.allTimesText.setText("--");
                holder.timesText.setText("");
                holder.useButton.setText("AI推荐模式");
                holder.huliModelButton.setVisibility(View.VISIBLE);
                holder.useButton.setOnClickListener(v->{
                    MyLog.http("点击第一个按钮");
                    EventBus.getDefault().post(Constants.HomeAiMadeClick);
                });
                holder.launchText.setAlpha(0.5f);
                holder.modelText.setText(CommonUtil.getModel3String(mContext,DataTool.instance().getModelFlag(),DataTool.instance().getModel()));
                // An empty listener replaces one a previous bind may have set, so launch taps do
                // nothing for this head type while the text is dimmed.
                holder.launchText.setOnClickListener(v->{

                });
            }

            holder.bleIcon.setImageResource(R.drawable.ic_bluetooth_connected);
            holder.bleText.setText(mContext.getString(R.string.已连接));

            holder.percentText.setVisibility(View.GONE);
            // Status 3 makes this holder's power image the blinking target; if the timer is
            // already running, it goes on and now paints this view.
            if (DataTool.instance().getStatus() == 3) {
                powerView =holder.powerImage;
                startAiTimer();

            } else {
                // This also resets the icon of the card that was blinking. This holder's icon is
                // then set below.
                stopAiTimer();
                // Battery values 0, 1 and 2 map to three strings; any other value leaves the
                // previous text in the holder.
                int battery = DataTool.instance().getBattery();
                holder.powerImage.setImageResource(com.velrivik.module_home.R.drawable.ic_battery_home);
                if (battery == 0) {
                    holder.batteryText.setText(mContext.getString(R.string.低));
                } else if (battery == 1) {
                    holder.batteryText.setText(mContext.getString(R.string.中));
                } else if (battery == 2) {
                    holder.batteryText.setText(mContext.getString(R.string.高));
                }
            }

            holder.levelText.setText(mContext.getString(R.string.挡位)+DataTool.instance().getLevel());
            holder.volumeText.setAlpha(1.0f);
            holder.allTimesText.setVisibility(View.VISIBLE);
            holder.volumeText.setOnClickListener(
                    v -> {
                        EventBus.getDefault().post(Constants.VolumClick);
                    }
            );
            // Voice flags other than 1 and 0 leave the text and icon from the previous bind, and
            // the same holds for the auto-send setting below.
            if (DataTool.instance().getVoiceFlag() == 1) {
                holder.volumeText.setText(mContext.getString(R.string.非静音));
                Drawable drawable1 = ContextCompat.getDrawable(AppManager.Companion.getContext(), R.drawable.ic_unmute);
                holder.volumeText.setCompoundDrawablesWithIntrinsicBounds(null, drawable1, null, null);
            } else if (DataTool.instance().getVoiceFlag() == 0) {
                holder.volumeText.setText(mContext.getString(R.string.静音));
                Drawable drawable1 = ContextCompat.getDrawable(AppManager.Companion.getContext(), R.drawable.ic_mute);
                holder.volumeText.setCompoundDrawablesWithIntrinsicBounds(null, drawable1, null, null);
            }
            if (DataTool.instance().getAutoSendSet() == 1) {
                holder.launchText.setText(mContext.getString(R.string.自动发射));
                Drawable drawable1 = ContextCompat.getDrawable(AppManager.Companion.getContext(), R.drawable.ic_automaticlaunch);
                holder.launchText.setCompoundDrawablesWithIntrinsicBounds(null, drawable1, null, null);
            } else if (DataTool.instance().getAutoSendSet() == 0) {
                holder.launchText.setText(mContext.getString(R.string.手动发射));
                Drawable drawable1 = ContextCompat.getDrawable(AppManager.Companion.getContext(), R.drawable.ic_manuallaunch);
                holder.launchText.setCompoundDrawablesWithIntrinsicBounds(null, drawable1, null, null);
            }
        } else {
            //未连接
            // A recycled holder whose icon was blinking for a connected card stops blinking.
            if (powerView == holder.powerImage) {
                stopAiTimer();
                // Clearing the target keeps a later stopAiTimer from resetting this holder's icon
                // once it shows another card.
                powerView = null;
            }
            //声音
            holder.volumeText.setAlpha(0.5f);
            holder.powerImage.setImageResource(com.velrivik.module_home.R.drawable.ic_battery_home);
            holder.modelText.setText("--");
            holder.levelText.setText("--");
            holder.batteryText.setText("--");
            holder.timesText.setText("--");
            // INVISIBLE keeps the space reserved here, whereas the connected branch uses GONE.
            holder.percentText.setVisibility(View.INVISIBLE);
            holder.allTimesText.setVisibility(View.INVISIBLE);
            //蓝牙
            holder.bleIcon.setImageResource(R.drawable.ic_bluetooth_unconnected);
            holder.bleText.setText(mContext.getString(R.string.未连接));

            holder.useButton.setText(mContext.getString(R.string.立即连接));
            holder.useButton.setOnClickListener(v -> {
                EventBus.getDefault().post(Constants.ConnectClick);
            });
            // Empty listeners replace those from a connected bind, so on a recycled holder these
            // taps do nothing while disconnected.
            holder.volumeText.setOnClickListener(v -> {
            });
            //按钮
            holder.launchText.setAlpha(0.5f);
            holder.launchText.setOnClickListener(v -> {
            });
        }
        // Reads the flag that may have just been written above, so a connected card's animation
        // follows its current head type and a disconnected card keeps its last one. The tag
        // records which resource is loaded, so rebinding the same kind keeps the current drawable
        // and its playback instead of loading it again.
        if (SharedHelper.getInstance().getLastHead(bean.device.macSn)){
            if (holder.gifView.getTag()==null||!holder.gifView.getTag().equals(2)){
                holder.gifView.setImageResource(com.velrivik.module_home.R.drawable.all);
                holder.gifView.setTag(2);
                // The cast relies on GifImageView having loaded the resource as a GifDrawable; a
                // loop count of 1 plays the animation once.
                holder.gifDrawable = (GifDrawable) holder.gifView.getDrawable();
                holder.gifDrawable.setLoopCount(1);
            }

        }else {
            if (holder.gifView.getTag()==null||!holder.gifView.getTag().equals(1)){
                holder.gifView.setImageResource(com.velrivik.module_home.R.drawable.a1);
                holder.gifView.setTag(1);
                holder.gifDrawable = (GifDrawable) holder.gifView.getDrawable();
                holder.gifDrawable.setLoopCount(1);
            }

        }
        holder.gifView.setOnClickListener(
                v->{
                    // The drawable is read again on each tap because a later bind may have loaded
                    // a different animation into this view. A tap during playback is ignored;
                    // otherwise the animation rewinds to its first frame and plays once.
                    holder.gifDrawable = (GifDrawable) holder.gifView.getDrawable();
                    if (!holder.gifDrawable.isPlaying()){
                        holder.gifDrawable.reset();
                        holder.gifDrawable.setLoopCount(1);
                        holder.gifDrawable.start();
                    }
                }
        );
    }
    @NonNull
    @Override
    public CarouselViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(com.velrivik.module_home.R.layout.item_home_one_page2, parent, false);
        holder = new CarouselViewHolder(view);
        return holder;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Looks up each view once and sets the listeners that do not depend on the bound item. Each of
     * those listeners posts a fixed event.
     */
    public class CarouselViewHolder extends RecyclerView.ViewHolder {
        public TextView modelText;
        public TextView levelText;

        public ImageView bleIcon;
        public TextView bleText;
        public TextView volumeText;
        public TextView batteryText;
        public ImageView powerImage;
        public Button useButton;
        public RelativeLayout deviceImageLayout;
        public RelativeLayout deviceLayout;
        public TextView launchText;
        public RelativeLayout secondButtonLayout;
        public Button huliModelButton;
        public TextView timesText;
        public TextView allTimesText;
        public TextView percentText;
        public RelativeLayout settingLayout;
        public GifImageView gifView;
        public GifDrawable gifDrawable ;
        public CarouselViewHolder(@NonNull View itemView) {
            super(itemView);

            modelText = itemView.findViewById(com.velrivik.module_home.R.id.model_text);
            levelText = itemView.findViewById(com.velrivik.module_home.R.id.level_text);
            bleIcon = itemView.findViewById(com.velrivik.module_home.R.id.ble_mg);
            bleText = itemView.findViewById(com.velrivik.module_home.R.id.ble_text);
            volumeText = itemView.findViewById(com.velrivik.module_home.R.id.volume_text);
            batteryText = itemView.findViewById(com.velrivik.module_home.R.id.battery_text);
            powerImage = itemView.findViewById(com.velrivik.module_home.R.id.power_img);
            useButton = itemView.findViewById(com.velrivik.module_home.R.id.use_btn);
            deviceImageLayout = itemView.findViewById(com.velrivik.module_home.R.id.device_img_rlt);
            deviceLayout = itemView.findViewById(com.velrivik.module_home.R.id.device_rlt);
            launchText = itemView.findViewById(com.velrivik.module_home.R.id.lanuch_text);
            secondButtonLayout = itemView.findViewById(com.velrivik.module_home.R.id.btn2);
            huliModelButton = itemView.findViewById(com.velrivik.module_home.R.id.huli_model_btn);
            timesText = itemView.findViewById(com.velrivik.module_home.R.id.times_text);
            allTimesText = itemView.findViewById(com.velrivik.module_home.R.id.all_times_text);
            percentText = itemView.findViewById(com.velrivik.module_home.R.id.percent_text);
            settingLayout = itemView.findViewById(com.velrivik.module_home.R.id.setting_rlt);
            gifView = itemView.findViewById(com.velrivik.module_home.R.id.gifView);
            // Loads the first animation without setting a tag, so the first bind still sets it and
            // the tag. A tap before any bind therefore still finds a GifDrawable.
            gifView.setImageResource(com.velrivik.module_home.R.drawable.a1);

            itemView.findViewById(com.velrivik.module_home.R.id.delete_text).setOnClickListener(
                    v->EventBus.getDefault().post(Constants.DeleteClick)
            );

            secondButtonLayout.setOnClickListener(
                    v->EventBus.getDefault().post(Constants.HomeDeepSeekClick)
            );
             huliModelButton.setOnClickListener(
                    v->{
                        EventBus.getDefault().post(Constants.HomeHuliModelClick);
                    }
            );
            settingLayout.setOnClickListener(
                    v-> EventBus.getDefault().post(Constants.HomeSettingClick)
            );

        }
    }
}
