/*
 * Screen that scans for Bluetooth LE devices, lists them, and on a tap connects to the chosen one
 * and reports it to a server through HttpManager.bindDevice. A scan starts on every onStart and
 * from two buttons; the scan callbacks fill bleScanList, which backs the list adapter, and switch
 * between the list and an empty view. After connecting, a handshake is driven by integer messages
 * arriving in onGetMessage: connect success, device SN, head SN and MCU version each trigger the
 * next BleTool request, and the last one triggers the bind. The resumed flag, set in onResume and
 * cleared in onStop, blocks that final bind step while the screen is stopped.
 */
package com.velrivik.moduledevice.activity.add;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.tb.library_base.R;
import com.tb.library_base.base.BaseActivity;
import com.tb.library_base.base.BaseHolder;
import com.tb.library_base.base.MyBaseAdapter;
import com.tb.library_base.bean.BleScanDevice;
import com.tb.library_base.bean.response.HttpResponseBean;
import com.tb.library_base.common.Constants;
import com.tb.library_base.myInterface.ScanCallBack;
import com.tb.library_base.tool.ActivityManager;
import com.tb.library_base.tool.CommonUtil;
import com.tb.library_base.tool.MyLog;
import com.tb.library_base.tool.StringUtils;
import com.tb.library_base.tool.ToastUtil;
import com.tb.library_base.tool.ble.BleTool;
import com.tb.library_base.tool.ble.DataTool;
import com.tb.library_base.tool.http.HttpManager;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Registered with ARouter under this path, so other modules open it by path string rather than by
 * class reference.
 */
@Route(path = "/aidevice/search")
public class SearchDeviceActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    private MyBaseAdapter mAdapter;
    /**
     * Shared by the scan callbacks and the adapter. Entries are de-duplicated with contains, so
     * BleScanDevice equality decides what counts as the same device, and the list is emptied at
     * each scanStart.
     */
    private List<BleScanDevice> bleScanList = new ArrayList<>();
    private View cover_view;

    public ImageView reScanIcon;
    private RelativeLayout rlt1;
    private Animation mAnimation;

    private ListView listView;

    private RelativeLayout bottom_tip;
    private RelativeLayout no_rlt;
    /**
     * Bound to the main looper and used for every view update and delayed step started from scan,
     * connect or HTTP callbacks.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * True between onResume and onStop; while false, the MCU version message is dropped and no
     * bind request is sent.
     */
    public boolean resumed = false;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(com.velrivik.moduledevice.R.layout.activity_search_device);
        setTitle(getString(R.string.添加设备));
        getWindow().setStatusBarColor(getResources().getColor(R.color.white));
        listView = findViewById(com.velrivik.moduledevice.R.id.list_view);
        bottom_tip = findViewById(com.velrivik.moduledevice.R.id.bottom_tip);
        cover_view = findViewById(com.velrivik.moduledevice.R.id.cover_view);
        reScanIcon = findViewById(com.velrivik.moduledevice.R.id.reScan_icon);
        no_rlt = findViewById(com.velrivik.moduledevice.R.id.no_rlt);
        rlt1 = findViewById(com.velrivik.moduledevice.R.id.rlt1);
        // Must run before any startScan call, because startScan starts mAnimation; onCreate always
        // precedes onStart, so the first scan finds it set.
        initAnimation();
        ActivityManager.getInstance().addActivity(this);
        TextView unlineTip = findViewById(com.velrivik.moduledevice.R.id.unlineText);
        unlineTip.setText(getString(R.string.找不到设备) + "?");
        // The tip panel and the dimming cover are always shown and hidden together; the close
        // icon, the cover itself, showHasDevice and showNoSearch all hide both.
        unlineTip.setOnClickListener(v -> {
            bottom_tip.setVisibility(View.VISIBLE);
            cover_view.setVisibility(View.VISIBLE);
        });
        findViewById(com.velrivik.moduledevice.R.id.close_img).setOnClickListener(view -> {
            bottom_tip.setVisibility(View.INVISIBLE);
            cover_view.setVisibility(View.INVISIBLE);
        });
        cover_view.setOnClickListener(view -> {
            bottom_tip.setVisibility(View.INVISIBLE);
            cover_view.setVisibility(View.INVISIBLE);
        });
        findViewById(com.velrivik.moduledevice.R.id.reScan_icon).setOnClickListener(v -> startScan());
        findViewById(com.velrivik.moduledevice.R.id.bottom_btn).setOnClickListener(v -> startScan());
        // Makes the tip panel clickable, so taps on it are consumed by the panel instead of
        // passing through to views behind it such as the cover, whose click listener would close
        // it.
        findViewById(com.velrivik.moduledevice.R.id.bottom_tip).setOnClickListener(v -> {});
        listView.setOnItemClickListener(this);
        // The adapter is built on bleScanList; the scan callbacks change that list and then call
        // notifyDataSetChanged.
        mAdapter = new MyAdapter(bleScanList);
        listView.setAdapter(mAdapter);
        if (!CommonUtil.checkBLEPermission(this)) {
            CommonUtil.requestBLEPermission(this);
        }
        if (!CommonUtil.checkLocationPermission(this)) {
            CommonUtil.requestLocationPermission(this);
        }
        // Registered here and unregistered only in onDestroy, so messages still arrive while the
        // screen is stopped; the resumed flag guards the bind step.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onGetMessage(Object msg) {
        super.onGetMessage(msg);
        // Handshake chain: each reply code sends the next request, in this order: connect success
        // to device SN, device SN to head SN, head SN to MCU version, MCU version to bind.
        if (msg.getClass().equals(Integer.class)) {
            if (msg.equals(Constants.BleConnectSuccess)) {
                BleTool.getInstance().sendDeviceSN();
            } else if (msg.equals(Constants.DeviceSN)) {
                BleTool.getInstance().sendHeadSN();
            } else if (msg.equals(Constants.HeadSN)) {
                BleTool.getInstance().sendMcuVersion();
            } else if (msg.equals(Constants.MCUVersion)) {
                // While the screen is not resumed, the bind is skipped rather than postponed, and
                // nothing in this class retries it later.
                if (!resumed) {
                    return;
                }
                // An empty device SN sends the SN request again, which restarts the chain DeviceSN
                // → HeadSN → MCUVersion and comes back to this check.
                if (StringUtils.isEmpty(DataTool.instance().getDeviceSn())) {
                    ToastUtil.showToast("设备SN为空，重新获取");
                    BleTool.getInstance().sendDeviceSN();
                    return;
                }
                BleTool.getInstance().sendAll();
                HttpManager httpManager = new HttpManager();
                // Sends the values DataTool collected during the handshake; the OTA check code is
                // turned into a String by concatenating it with "".
                httpManager.bindDevice(DataTool.instance().getBleName(), DataTool.instance().getMac(), DataTool.instance().getDeviceSn(), DataTool.instance().getDeviceVersion(), DataTool.instance().getTouSn(), DataTool.instance().getHardwareVersion(), DataTool.instance().getMacOtaCheckCode() + "", HttpResponseBean.class, new HttpManager.CommonCallBack<HttpResponseBean>() {
                    @Override
                    public void onResponse(HttpResponseBean bean) {
                        // Both outcomes switch to the UI thread and dismiss the alert. On success,
                        // all activities are finished 500 ms after the toast; when the server
                        // reports failure, or the request itself fails, the current BLE link is
                        // dropped instead.
                        runOnUiThread(() -> {
                            dismissAlert();
                            if (bean.success) {
                                ToastUtil.showToast(getString(R.string.添加成功));
                                mainHandler.postDelayed(() -> ActivityManager.getInstance().finishAll(), 500L);
                            } else {
                                BleTool.getInstance().disConnectCurrent();
                            }
                        });
                    }
                    @Override
                    public void onFailure() {
                        runOnUiThread(() -> {
                            dismissAlert();
                            BleTool.getInstance().disConnectCurrent();
                        });
                    }
                });
            }
        }
    }

    private void initAnimation() {
        // Each turn takes 1200 ms about the icon's centre. A repeat count of 3 gives four turns,
        // about 4800 ms in all, unless a scan callback cancels it sooner; fillAfter keeps the last
        // frame.
        mAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
        mAnimation.setDuration(1200L);
        mAnimation.setInterpolator(new LinearInterpolator());
        mAnimation.setRepeatCount(3);
        mAnimation.setFillAfter(true);
        mAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Three cases: the tapped MAC matches the server's known device (compared after
        // CommonUtil.replaceHttpMac), so scanning stops and all activities finish; a different
        // device is connected, so it is dropped and connect runs 1000 ms later; otherwise the
        // timeout alert is shown and connect runs now.
        BleScanDevice scanBleBean = bleScanList.get(position);
        if (Constants.httpDevice != null && !StringUtils.isEmpty(Constants.httpDevice.macBluetooth) && !StringUtils.isEmpty(scanBleBean.getMac()) && CommonUtil.replaceHttpMac(Constants.httpDevice.macBluetooth).equals(scanBleBean.getMac())) {
            MyLog.ble("device is already binded");
            BleTool.getInstance().stopScan();
            ActivityManager.getInstance().finishAll();
            return;
        }
        if (!StringUtils.isEmpty(BleTool.getInstance().getConnectedMac())) {
            if (!BleTool.getInstance().getConnectedMac().equals(scanBleBean.getMac())) {
                showAlert();
                BleTool.getInstance().disConnectCurrent();
                mainHandler.postDelayed(() -> connect(scanBleBean), 1000L);
                return;
            } else {
                // The same device is already connected: the handshake resumes from the head SN
                // request, and the code still falls through to connect below.
                BleTool.getInstance().sendHeadSN();
            }
        }
        // The alert's timeout callback posts a toast through handler; the reconnect branch above
        // shows the alert without this callback.
        showAlert(() -> handler.post(() -> ToastUtil.showToast("连接超时")));
        connect(scanBleBean);
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Every onStart begins a fresh scan, so coming back to this screen rescans and clears the
        // earlier results.
        startScan();
    }

    private void startScan() {
        // If Bluetooth is off, only the empty state is shown. Otherwise the icon spins, the list
        // view is shown, and the callbacks below keep bleScanList up to date.
        if (CommonUtil.checkBleIsOpen(this)) {
            reScanIcon.startAnimation(mAnimation);
            showHasDevice();
            BleTool.getInstance().startScan(new ScanCallBack() {
                @Override
                public void scanBack(BleScanDevice device, int status) {
                    // A repeated report of a device already in the list adds no row, but the list
                    // is still refreshed.
                    if (!bleScanList.contains(device)) {
                        bleScanList.add(device);
                    }
                    mainHandler.post(() -> mAdapter.notifyDataSetChanged());
                }

                @Override
                public void scanStart() {
                    bleScanList.clear();
                    SearchDeviceActivity.this.runOnUiThread(() -> mAdapter.notifyDataSetChanged());
                }

                @Override
                public void scanStop() {
                    // When the scan ends, an empty list shows the empty state and a non-empty one
                    // shows the list; the spinning is cancelled 500 ms later.
                    if (bleScanList.size() == 0) {
                        showNoSearch();
                    } else {
                        showHasDevice();
                    }
                    reScanIcon.postDelayed(() -> mAnimation.cancel(), 500L);
                }

                @Override
                public void frequentScan() {
                    // This callback only cancels the spinning, after 2000 ms; it changes no views
                    // and does not touch the list.
                    reScanIcon.postDelayed(() -> mAnimation.cancel(), 2000L);
                }
            });
        } else {
            showNoSearch();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Cleared in onStop, not onPause, so a screen that is paused but still visible keeps
        // resumed true.
        resumed = false;
    }


    /**
     * The result comes back through handler; the alert is dismissed for every code, but only 2031
     * to 2034 show a toast, and any other code closes the alert silently.
     */
    private void connect(BleScanDevice scanBleBean) {
        // the callback receives a connection result code
        BleTool.getInstance().connectInScanPage(scanBleBean.getMac(), status -> handler.post(() -> {
            dismissAlert();
            if (status == 2031) {
                ToastUtil.showToast(getString(R.string.连接失败));
            } else if (status == 2032) {
                ToastUtil.showToast(getString(R.string.连接错误));
            } else if (status == 2033) {
                ToastUtil.showToast(getString(R.string.连接异常));
            } else if (status == 2034) {
                ToastUtil.showToast(getString(R.string.连接超时));
            }
        }));
    }

    /**
     * Posts to mainHandler so scan callbacks can call it; it shows the list on a light grey
     * background and hides the tip panel and cover.
     */
    private void showHasDevice() {
        mainHandler.post(() -> {
            no_rlt.setVisibility(View.INVISIBLE);
            listView.setVisibility(View.VISIBLE);
            rlt1.setBackgroundColor(Color.parseColor("#FFF6F6F6"));
            bottom_tip.setVisibility(View.INVISIBLE);
            cover_view.setVisibility(View.INVISIBLE);
        });
    }

    /**
     * Same posting as showHasDevice, but shows the empty view on white and hides the list.
     */
    private void showNoSearch() {
        mainHandler.post(() -> {
            no_rlt.setVisibility(View.VISIBLE);
            listView.setVisibility(View.INVISIBLE);
            rlt1.setBackgroundColor(Color.WHITE);
            bottom_tip.setVisibility(View.INVISIBLE);
            cover_view.setVisibility(View.INVISIBLE);
        });
    }

    /**
     * createHolder returns a new MyViewHolder for each row, which inflates and fills that row.
     */
    public class MyAdapter extends MyBaseAdapter<BleScanDevice> {
        public MyAdapter(List<BleScanDevice> data) {
            super(data);
        }

        @Override
        public BaseHolder createHolder() {
            return new MyViewHolder();
        }
    }

    /**
     * initView inflates a row and caches its four views; bindData fills in only the device name
     * from getData.
     */
    public class MyViewHolder extends BaseHolder<BleScanDevice> {
        public TextView nameText;
        public TextView rssiText;
        public RelativeLayout topBackground;
        public ImageView deviceImage;

        @Override
        public void bindData() {
            BleScanDevice bean = getData();
            nameText.setText(bean.getName());
        }

        @Override
        public View initView() {
            View view = View.inflate(SearchDeviceActivity.this.getApplicationContext(), com.velrivik.moduledevice.R.layout.ble_device_item, null);
            nameText = view.findViewById(com.velrivik.moduledevice.R.id.bleNameText);
            rssiText = view.findViewById(com.velrivik.moduledevice.R.id.ble_rssi);
            topBackground = view.findViewById(com.velrivik.moduledevice.R.id.topbg);
            deviceImage = view.findViewById(com.velrivik.moduledevice.R.id.device_img);
            return view;
        }
    }


}
