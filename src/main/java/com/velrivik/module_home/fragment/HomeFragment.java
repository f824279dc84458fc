/*
 * Home screen fragment that lists the user's bound devices in a horizontally snapping card
 * carousel, with a small dot strip (door list) underneath, and drives connecting to the selected
 * device over Bluetooth. getBindList results become HomeDeviceBean entries. Each entry is marked
 * connected when its normalized MAC matches the one BleTool reports. Constants.httpDevice holds
 * the card currently shown and is the device the delete, connect and BLE-state code acts on.
 * Integer EventBus codes arriving in onGetMessage drive the connect sequence: connect success,
 * then MCU version, then sendAll, then Model, which starts the firmware checks that end in an
 * update dialog or the use page. isResumed and isConnecting gate each step, so dialogs and
 * navigation happen only for a connect started here while the fragment is in the foreground.
 */
package com.velrivik.module_home.fragment;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.tb.library_base.R;
import com.tb.library_base.bean.HomeDeviceBean;
import com.tb.library_base.bean.HttpDeviceBean;
import com.tb.library_base.bean.response.DeviceListResponse;
import com.tb.library_base.bean.response.HttpResponseBean;
import com.tb.library_base.bean.response.OtaInfoResponse;
import com.tb.library_base.bean.response.UserResponseBean;
import com.tb.library_base.common.AppManager;
import com.tb.library_base.common.Constants;
import com.tb.library_base.tool.AppUpdateTool;
import com.tb.library_base.tool.CommonUtil;
import com.tb.library_base.tool.MyLog;
import com.tb.library_base.tool.SharedHelper;
import com.tb.library_base.tool.StringUtils;
import com.tb.library_base.tool.ToastUtil;
import com.tb.library_base.tool.ble.BleTool;
import com.tb.library_base.tool.ble.DataTool;
import com.tb.library_base.tool.http.HttpManager;
import com.tb.library_base.view.CommonAlert;
import com.tb.library_base.view.ConnectFailAlert;
import com.tb.library_base.view.ForceOtaAlert;
import com.tb.library_base.view.NewOtaAlert;
import com.velrivik.module_home.activity.ChooseDeviceTypeActivity;
import com.velrivik.module_home.activity.HomeActivity;
import com.velrivik.module_home.bean.DoorBean;
import com.velrivik.module_home.view.DeviceCarouselAdapter;
import com.velrivik.module_home.view.DoorCarouselAdapter;
import com.velrivik.module_home.view.SpeedyLinearLayoutManager;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HomeFragment extends BaseFragment {
    private static final String TAG = "HomeFragment";

    /**
     * Shown when the bind list is non-empty; getDeviceListRequest always sets this and
     * noDeviceLayout to opposite visibilities.
     */
    public RelativeLayout hasDeviceLayout;
    public RelativeLayout noDeviceLayout;
    private RecyclerView recyclerView;
    private RecyclerView door_recyclerView;

    /**
     * Time of the last request that reloadList let through; it starts at 0, so the first call
     * always passes the 2200 ms throttle.
     */
    private long requestTime=0;
    /**
     * Bound to the main looper; HTTP callbacks post their view and dialog work through it, and it
     * also schedules the deferred door-strip refresh.
     */
    private Handler handler=new Handler(Looper.getMainLooper());
    private DeviceCarouselAdapter deviceCarouselAdapter;
    /**
     * Given to the carousel adapter at creation; it is cleared and refilled in place, followed by
     * notifyDataSetChanged, rather than replaced.
     */
    private List<HomeDeviceBean> deviceBeanList =new ArrayList<>();
    /**
     * Holds one DoorBean per entry of deviceBeanList, rebuilt by reloadDoor, so door positions
     * line up with carousel positions.
     */
    private List<DoorBean> doorList =new ArrayList<>();
    private DoorCarouselAdapter doorCarouselAdapter;
    public SpeedyLinearLayoutManager doorLayoutManager;
    /**
     * Size of deviceBeanList after the last successful load; a different size on the next load
     * resets currentIndex to 0.
     */
    private int deviceCount=0;
    /**
     * Carousel page currently centred; it indexes both deviceBeanList and doorList.
     */
    private int currentIndex=0;
    /**
     * Both dialogs are created lazily and reused; deleteAlert keeps its text from creation, but
     * its callback is replaced on every delete.
     */
    private CommonAlert deleteAlert,otaAlert;
    private ConnectFailAlert connectFailAlert;
    /**
     * When true, each device is added five times to the carousel list, so a single bound device
     * fills several pages.
     */
    public boolean debugMode=false;
    @Override
    public int getLayoutId() {
        return com.velrivik.module_home.R.layout.fragment_home;
    }

    @Override
    public void initView(View view) {
        hasDeviceLayout=view.findViewById(com.velrivik.module_home.R.id.has_device_rlt);
        noDeviceLayout=view.findViewById(com.velrivik.module_home.R.id.no_device_rlt);
        recyclerView=view.findViewById(com.velrivik.module_home.R.id.recyclerView);
        door_recyclerView=view.findViewById(com.velrivik.module_home.R.id.door_recyclerView);

        recyclerView.setHasFixedSize(true);//item固定大小
        // getCurrentItemPosition casts this manager to LinearLayoutManager, so it must stay one;
        // the PagerSnapHelper below makes each swipe settle on a single card.
        LinearLayoutManager linearLayoutManager=new LinearLayoutManager(getActivity(),LinearLayoutManager.HORIZONTAL,false);
        recyclerView.setLayoutManager(linearLayoutManager);
        deviceCarouselAdapter=new DeviceCarouselAdapter(deviceBeanList);
        recyclerView.setAdapter(deviceCarouselAdapter);
        new PagerSnapHelper().attachToRecyclerView(recyclerView);


        // On every scroll-state change the centred card is recomputed; work runs only when it
        // differs from currentIndex, so dragging, settling and idle states on the same page do
        // nothing.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                int position=getCurrentItemPosition(recyclerView);
                if (currentIndex==position){
                    return;
                }
                // A new page updates the dot strip and makes its device the shared current device,
                // which later delete, connect and reloadBle calls act on.
                currentIndex=position;
                seletcDoor(currentIndex);
                HomeDeviceBean homeDeviceBean=deviceBeanList.get(currentIndex);
                Constants.httpDevice=homeDeviceBean.device;
                // The AI timer runs only while the shown card's device is connected over BLE and
                // DataTool reports status 3; any other card stops it.
                if (homeDeviceBean.isConnectedBle&&DataTool.instance().getStatus()==3){
                     deviceCarouselAdapter.startAiTimer();
                }else {
                    deviceCarouselAdapter.stopAiTimer();
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

            }
        });

        door_recyclerView.setHasFixedSize(true);//item固定大小
        // The dot strip uses the speedy manager, so the smoothScrollToPosition calls in seletcDoor
        // animate through it; it has its own snap helper.
        doorLayoutManager =new SpeedyLinearLayoutManager(getActivity(),LinearLayoutManager.HORIZONTAL,false);
        door_recyclerView.setLayoutManager(doorLayoutManager);
        doorCarouselAdapter=new DoorCarouselAdapter(doorList);
        door_recyclerView.setAdapter(doorCarouselAdapter);
        new PagerSnapHelper().attachToRecyclerView(door_recyclerView);

        // Three add entry points all lead to toAdd, which checks Bluetooth permissions first.
        view.findViewById(com.velrivik.module_home.R.id.tip_text_view).setOnClickListener(view1 -> toAdd());
        view.findViewById(com.velrivik.module_home.R.id.add_img).setOnClickListener(view1 -> toAdd());
        view.findViewById(com.velrivik.module_home.R.id.add_device_img).setOnClickListener(view1 -> toAdd());
        view.findViewById(com.velrivik.module_home.R.id.use_rlt).setOnClickListener(view1 -> toUse());
        view.findViewById(com.velrivik.module_home.R.id.history_rlt).setOnClickListener(view1 -> {
            // A visitor login has no care records, so it gets a toast instead of the history page.
            if (SharedHelper.getInstance().getVisitLoginType()){
                ToastUtil.showToast("未登录，暂无护理记录");
            }else {
                toHistory();
            }

        });
    }

    /**
     * Returns the middle visible position, first plus half the visible span with integer division.
     * Example: first 2 and last 4 give 2 + 2/2 = 3; first 3 and last 4, while two cards are partly
     * visible, give 3 + 1/2 = 3.
     */
    public int getCurrentItemPosition(RecyclerView recyclerView){
        LinearLayoutManager linearLayoutManager=(LinearLayoutManager)recyclerView.getLayoutManager();
        int firstPosition=linearLayoutManager.findFirstVisibleItemPosition();
        int lastPosition=linearLayoutManager.findLastVisibleItemPosition();
        int visibleCount=lastPosition-firstPosition;
        return firstPosition+visibleCount/2;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the guarded register in onStart; the isRegistered check there keeps repeated
        // start/stop cycles from registering twice.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Receives every posted object on the main thread; only Integer messages are handled, each
     * compared with equals against a Constants code.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetMessage(Object msg) {
        if (msg.getClass().equals(Integer.class)){
            if (msg.equals(Constants.toUpdate)){
                // An update is running, so the pending connect flow is dropped (a later Model
                // event will not start the firmware checks) and the reused dialog offers the OTA
                // detail page.
                isConnecting=false;
                dismissAlert();
                if (otaAlert==null){
                    otaAlert=new CommonAlert().builder(getActivity());
                }
                otaAlert.setText(getString(R.string.设备正在更新_无法使用设备_可进入_固件升级_页面查看详情), getString(R.string.取消), getString(R.string.固件升级)).setCallBack(() -> toOtaDetail()).show();
            }else if (msg.equals(Constants.Updating)){
                // Opens OTA detail only when otaBinType is 0, which toOtaDetail then passes on as
                // isAuto = true.
                if (Constants.otaBinType==0){
                    toOtaDetail();
                }
            }else if (msg.equals(Constants.DeleteClick)){//删除设备
                deleteClick();
            }else if (msg.equals(Constants.VolumeFlag)){
                // Hides the loading dialog shown by the VolumClick branch and marks the current
                // device connected.
                dismissAlert();
                reloadBle(true);
            }else if (msg.equals(Constants.VolumClick)){
                // Toggles volume: a voice flag of 1 sends false, anything else sends true; the
                // loading dialog shown here is dismissed in the VolumeFlag branch.
                showAlert();
                if (DataTool.instance().getVoiceFlag()==1){
                    BleTool.getInstance().sendVolume(false);
                }else {
                    BleTool.getInstance().sendVolume(true);
                }
            }else if (msg.equals(Constants.BleConnectReady)){
                dismissConnectFail();
                reloadBle(true);
            }else if (msg.equals(Constants.MCUVersion)){
                // Marks the current device connected; if this fragment started the connect, it
                // asks for all device data as the next step of the sequence.
                reloadBle(true);
                if (isConnecting){
                    BleTool.getInstance().sendAll();
                }
            }else if (msg.equals(Constants.BleConnectSuccess)){
                // First step after a link comes up: ask for the MCU version, but only for a
                // connect started by homeDeviceClick.
                if (isConnecting){
                    BleTool.getInstance().sendMcuVersion();
                }

            }else if (msg.equals(Constants.BleConnectFailure)){
                // Clears every card's connected flag and stops the AI timer.
                reloadBle(false);
            }else if (msg.equals(Constants.Battery)){
                    // Battery, status and level updates only redraw the cards from data the
                    // adapter reads elsewhere.
                    deviceCarouselAdapter.notifyDataSetChanged();
            }else if (msg.equals(Constants.DeviceStatus)){
                    deviceCarouselAdapter.notifyDataSetChanged();
            }else if (msg.equals(Constants.Level)){
                    deviceCarouselAdapter.notifyDataSetChanged();
            }else if (msg.equals(Constants.Model)){
                // Model is the last step of the connect sequence; without a connect in progress it
                // only hides the loading dialog.
                deviceCarouselAdapter.notifyDataSetChanged();
                if (!isConnecting){
                    dismissAlert();
                    return;
                }
                //isResumed允许提示升级的限制条件,当子界面显示后不再显示
                if(isResumed){
                    // Cleared before the network call, so a repeated Model event cannot run the
                    // firmware checks twice.
                    isConnecting=false;
                    // The forced-upgrade query runs first; only when it reports no forced upgrade
                    // is the optional-upgrade query made. Each response is stored in
                    // Constants.otaInfo.
                    new HttpManager().queryForceOtaFirmwareVersionInfo(OtaInfoResponse.class, new HttpManager.CommonCallBack<OtaInfoResponse>() {
                        @Override
                        public void onResponse(OtaInfoResponse response) {
                            Constants.otaInfo=response;
                            // Only code "0" is acted on; other codes take no action in this
                            // callback.
                            if (response.code.equals("0")){
                                if (response.data!=null&&response.data.isForceUpgrade){
                                    //强制升级
                                    handler.post(() -> {
                                        dismissAlert();
                                        ForceOtaAlert forceOtaAlert=new ForceOtaAlert().builder(getActivity());
                                        // The forced dialog's only listener opens the OTA detail
                                        // page; no path to the use page is offered.
                                        forceOtaAlert.setCallBackListener(() -> {
                                            ARouter.getInstance().build("/device/otadetail").navigation();
                                        });
                                        forceOtaAlert.show();
                                        if (response!=null&&response.data!=null&&!StringUtils.isEmpty(response.data.otaUpgradeInfo)){
                                            forceOtaAlert.setText(response.data.otaUpgradeInfo);
                                        }
                                    });
                                }else {
                                    //查询是否显示普通升级弹窗
                                    new HttpManager().isShowDeviceOtaUpgrade(OtaInfoResponse.class, new HttpManager.CommonCallBack<OtaInfoResponse>() {
                                        @Override
                                        public void onResponse(OtaInfoResponse response) {
                                            Constants.otaInfo=response;
                                            if (response.code.equals("0")){
                                                // isShowOtaVersion chooses between the
                                                // optional-upgrade dialog and going straight to the
                                                // use page.
                                                if (response.data!=null&&response.data.isShowOtaVersion){
                                                    //普通升级
                                                    handler.post(() -> {
                                                        dismissAlert();
                                                        NewOtaAlert newOtaAlert=new NewOtaAlert().builder(getActivity());
                                                        //普通升级弹窗
                                                        newOtaAlert.setCallBackListener(new NewOtaAlert.CallBackListener() {
                                                            @Override
                                                            public void cancelClick() {
                                                                //false去使用
                                                                enterUsePage();
                                                            }

                                                            @Override
                                                            public void sureClick() {
                                                                //true去升级,直接进入升级详情页
                                                                ARouter.getInstance().build("/device/otadetail").navigation();
                                                            }
                                                        });
                                                        newOtaAlert.show();
                                                        if (response!=null&&response.data!=null&&!StringUtils.isEmpty(response.data.otaUpgradeInfo)){
                                                            newOtaAlert.setText(response.data.otaUpgradeInfo);
                                                        }
                                                    });
                                                }else {
                                                    handler.post(() -> {
                                                        dismissAlert();
                                                        //不需要升级直接使用
                                                        enterUsePage();
                                                    });

                                                }
                                            }
                                        }

                                        @Override
                                        public void onFailure() {
                                            // A failed optional-upgrade query only hides the
                                            // loading dialog; no page is opened.
                                            handler.post(() -> {
                                                dismissAlert();
                                            });
                                        }
                                    });
                                }
                            }
                        }

                        @Override
                        public void onFailure() {
                            handler.post(() -> {
                                dismissAlert();
                            });
                        }
                    });
                }


            }else if (msg.equals(Constants.ConnectClick)){
                // Starts the use flow, which checks the user profile and then connects to the
                // current device.
                useClick();
            }

        }
    }
    /**
     * A status of 3 shows a dialog whose confirm opens device settings. Otherwise it routes to the
     * device main page when the guide was dismissed for this account, or to the guide page unless
     * Constants.isAlertedLearning is already set.
     */
    private void enterUsePage() {
        //状态为3时设备正在充电
        if (DataTool.instance().getStatus() == 3) {
            CommonAlert commonAlert = new CommonAlert();
            commonAlert.builder(getActivity()).setText(getString(R.string.正在充电_无法使用设备), getString(R.string.取消), getString(R.string.查看设备)).setCallBack(() -> {
                // enterDevicePageFlag is set to true before every device-page route in this
                // method.
                BleTool.getInstance().enterDevicePageFlag = true;
                aliARouter("/device/setting");
            }).show();
        } else {
            BleTool.getInstance().enterDevicePageFlag = true;
            if (SharedHelper.getInstance().getAccountDismissGuide()) {
                MyLog.other("不需要新手引导");
                aliARouter("/device/main");
            } else {
                if (!Constants.isAlertedLearning){
                    MyLog.other("新手引导");
                    aliARouter("/aidevice/newlearn");
                }else {
                    MyLog.other("--不需要新手引导");
                    aliARouter("/device/main");
                }
            }
        }
    }
    /**
     * Only entries whose device is the same object as Constants.httpDevice (reference comparison)
     * get isConnected; all others are cleared. This works because httpDevice is always taken from
     * these same bean objects. Example: three devices with the second current leaves only index 1
     * true; in debugMode all five copies of that bean match.
     */
    private void reloadBle(boolean isConnected){
        for (HomeDeviceBean bean:deviceBeanList){
            bean.isConnectedBle=false;
            if (bean.device==Constants.httpDevice){
                bean.isConnectedBle=isConnected;
            }
        }
        deviceCarouselAdapter.notifyDataSetChanged();
        // A lost connection also stops the AI timer, matching the scroll listener's rule that the
        // timer needs a BLE link.
        if (!isConnected){
            deviceCarouselAdapter.stopAiTimer();
        }
    }
    private void deleteClick() {
        // Requires Constants.httpDevice to be set. The device currently selected by MAC cannot be
        // deleted while otaBinType is non-zero.
        if (CommonUtil.replaceHttpMac(Constants.httpDevice.macBluetooth).equals(Constants.currentMac)) {
            //是当前的设备
            if (Constants.otaBinType != 0) {
                ToastUtil.showToast(getString(R.string.设备正在更新_无法删除设备));
                return;
            }
        }

        if (deleteAlert == null) {
            deleteAlert = new CommonAlert().builder(getActivity());
            deleteAlert.setText(getString(R.string.确认要删除该设备吗), getString(R.string.取消), getString(R.string.确定));
        }

        // The unbind runs only after the user confirms; the loading dialog covers the request.
        deleteAlert.setCallBack(() -> {
            showAlert();
            new HttpManager().unbindDevice(HttpResponseBean.class, new HttpManager.CommonCallBack<HttpResponseBean>() {
                @Override
                public void onResponse(HttpResponseBean response) {
                    handler.post(() -> {
                        dismissAlert();
                    });
                    if (response.success) {
                        ToastUtil.showToast(getString(R.string.删除成功));
                        if (BleTool.getInstance().isConnect()) {
                            MyLog.ble("getConnectedMac:" + BleTool.getInstance().getConnectedMac());
                            String originMac = CommonUtil.replaceHttpMac(Constants.httpDevice.macBluetooth);
                            MyLog.ble("currentMac:" + Constants.currentMac);
                            // Bluetooth is disconnected only when the live connection belongs to
                            // the deleted device, compared by normalized MAC.
                            if (BleTool.getInstance().getConnectedMac().equals(originMac)) {
                                //说明当前的设备和连接的设备一样,需要断开蓝牙
                                MyLog.ble("当前的设备和连接的设备一样，需断开蓝牙");
                                BleTool.getInstance().disConnectCurrent();
                            }
                        }
                        // The shared selection is cleared, then the list is reloaded 1 s later
                        // through requestDeviceList, which may run the app update check first.
                        Constants.httpDevice = null;
                        Constants.currentMac = null;
                        handler.postDelayed(() -> requestDeviceList(), 1000);
                    }
                }

                @Override
                public void onFailure() {
                    // On failure the list is refreshed through reloadList, so it is skipped if a
                    // request went out within the last 2200 ms.
                    handler.post(() -> {
                        dismissAlert();
                        reloadList();
                    });
                }
            });
        });
        deleteAlert.show();
    }
    //主页面设备item点击
    private void homeDeviceClick() {
        // Checks BLE/GPS state and permissions, then camera permission; a missing camera
        // permission asks the activity to request it instead of connecting.
        HomeActivity activity=(HomeActivity)getActivity();
        if (!checkAllBlePermission()) return;
        if (CommonUtil.checkCameraPermission(activity)){
            // The callback given to showAlert shows the connect-failure dialog, posted to the main
            // thread and only while resumed.
            showAlert(() -> {
                handler.post(() -> {
                    if (isResumed){
                        alertConnectFail();
                    }
                });
            });
            // The MAC is normalized with replaceHttpMac and stored as Constants.currentMac, which
            // deleteClick later compares against. isConnecting opens the gate for the event
            // sequence, and isResumed is forced true.
            Constants.currentMac = CommonUtil.replaceHttpMac(Constants.httpDevice.macBluetooth);
            isConnecting=true;
            isResumed=true;
            BleTool.getInstance().homePageConnect(Constants.currentMac, code -> {
                handler.post(() -> {
                    if (isResumed){
                        dismissAlert();
                        // Codes 2031 through 2034 each show the connect-failure dialog; any other
                        // code only hides the loading dialog.
                        if (code==2031){
                            alertConnectFail();
                        }else if (code==2032){
                            alertConnectFail();
                        }else if (code==2033){
                            alertConnectFail();
                        }else if (code==2034){
                            alertConnectFail();
                        }
                    }

                });


            });
        }else {
            MyLog.other("no camera permission");
            activity.alertPermission(Constants.CameraRequestCode);
        }
    }
    //连接失败弹窗
    private void alertConnectFail(){
        // Built once; its retry action goes to the add-device flow.
        if (connectFailAlert==null){
            connectFailAlert=new ConnectFailAlert().builder(getActivity());
            connectFailAlert.setCallBackListener(() -> toAdd());
        }
        connectFailAlert.show();
    }
    private void dismissConnectFail(){
        if (connectFailAlert!=null){
            connectFailAlert.dismiss();
        }
    }
    private boolean checkAllBlePermission(){
        // The do/while(false) lets each failed check break out with flag still false.
        // Bluetooth/GPS off returns false without a request from this method; otherwise the first
        // missing permission, BLE before location, is requested through the activity.
        boolean flag=false;
        HomeActivity activity=(HomeActivity)getActivity();
        do {
            if (!CommonUtil.checkBleIsOpen(activity)||!CommonUtil.checkGPSIsOpen(activity)){
                break;
            }
            if (!CommonUtil.checkBLEPermission(getActivity().getApplicationContext())){
                MyLog.other("no ble permission");
                activity.alertPermission(Constants.BleRequestCode);
                break;
            }
            if (!CommonUtil.checkLocationPermission(getActivity().getApplicationContext())){
                MyLog.other("no location permission");
                activity.alertPermission(Constants.LocationRequestCode);
                break;
            }

            flag=true;
        } while (false);
        return  flag;

    }
    //检查使用权限，1.bluetooth 2.是否设置头像和年龄
    private void useClick() {
        // The cached user is used when present; otherwise it is fetched once and cached in
        // Constants.userBean. A failed fetch only hides the loading dialog.
        if (Constants.userBean!=null){
            isToProfile();
        }else {
            showAlert();
            new HttpManager().getUserMsg(UserResponseBean.class, new HttpManager.CommonCallBack<UserResponseBean>() {
                @Override
                public void onResponse(UserResponseBean response) {
                    handler.post(() -> {
                        dismissAlert();
                        if (response.success){
                            Constants.userBean=response.data;
                            isToProfile();
                        }
                    });
                }

                @Override
                public void onFailure() {
                    handler.post(() -> {
                        dismissAlert();
                    });
                }
            });
        }
    }

    private void isToProfile() {
        // Visitors, and users whose age is non-zero, go on to connect; an age of 0 sends a
        // logged-in user to fill in the profile first.
        if (SharedHelper.getInstance().getVisitLoginType() || Constants.userBean.age != 0) {
            homeDeviceClick();
        } else {
            aliARouter("/me/personalProfile");
        }
    }

    private void requestDeviceList(){
        // When appUpdateRequestFlage is false, the app update check runs first and the list is
        // requested from its callback.
        if (Constants.appUpdateRequestFlage){
            getDeviceListRequest();
        }else {
            new AppUpdateTool().requestUpdate(getActivity(), () -> {
                getDeviceListRequest();
            });
        }

    }
    public void getDeviceListRequest(){
        new HttpManager().getBindList(DeviceListResponse.class, new HttpManager.CommonCallBack<DeviceListResponse>() {
            @Override
            public void onResponse(DeviceListResponse response) {
                handler.post(() -> {
                    // A non-empty list rebuilds the carousel and selects a device; an empty or
                    // missing list takes the else branch.
                    if (response.data!=null&&response.data.size()>0){
                        dismissAlert();
                        deviceBeanList.clear();
                        for (HttpDeviceBean bean:response.data){
                            HomeDeviceBean homeDeviceBean=new HomeDeviceBean();
                            homeDeviceBean.device=bean;

                            String deviceMac=CommonUtil.replaceHttpMac(bean.macBluetooth);
                            String currentMac=BleTool.getInstance().getConnectedMac();
                            // deviceMac is null-checked before equals, so an entry without a MAC
                            // is simply left disconnected.
                            if (deviceMac!=null&&deviceMac.equals(currentMac)){
                                homeDeviceBean.isConnectedBle=true;
                            }

                            deviceBeanList.add(homeDeviceBean);
                            if (debugMode){
                                deviceBeanList.add(homeDeviceBean);
                                deviceBeanList.add(homeDeviceBean);
                                deviceBeanList.add(homeDeviceBean);
                                deviceBeanList.add(homeDeviceBean);
                            }
                        }
                        hasDeviceLayout.setVisibility(View.VISIBLE);
                        noDeviceLayout.setVisibility(View.INVISIBLE);
                        deviceCarouselAdapter.notifyDataSetChanged();
                        // Example: going from 3 devices to 2 after a delete resets to the first
                        // card; the same count keeps the index and scrolls back to it.
                        if (deviceCount!=deviceBeanList.size()){
                            //数据有变化,显示第一个元素
                            currentIndex=0;
                        }
                        //currentIndex已经固定时，数据刷新后，滚动到当前显示页
                        recyclerView.scrollToPosition(currentIndex);
                        deviceCount=deviceBeanList.size();

                        // The bound is response.data's size, so Constants.httpDevice is set only
                        // when currentIndex falls inside the server list.
                        if (currentIndex<response.data.size()){
                            Constants.httpDevice=response.data.get(currentIndex);
                        }
                        reloadDoor();
                        seletcDoor(currentIndex);
                    }else {
                        dismissAlert();
                        // With code T100031 the layouts and selection are left as they were; any
                        // other empty result clears the selection and shows the no-device layout.
                        if (!response.code.equals("T100031")){
                            Constants.httpDevice=null;
                            hasDeviceLayout.setVisibility(View.INVISIBLE);
                            noDeviceLayout.setVisibility(View.VISIBLE);
                        }
                    }
                });
            }

            @Override
            public void onFailure() {
                handler.post(() -> {
                    dismissAlert();
                });
            }
        });
    }
    /**
     * The dot strip width is 10 dp per device below five and a fixed 50 dp from five on. Example:
     * 3 devices give 30 dp, 8 give 50 dp. The strip is shown only when there is more than one
     * device.
     */
    private void reloadDoor(){
        //按设备数量重建door列表
        doorList.clear();
        for (int i = 0; i< deviceBeanList.size(); i++){
            DoorBean doorBean=new DoorBean();
            doorList.add(doorBean);
        }

        ViewGroup.LayoutParams layoutParams=door_recyclerView.getLayoutParams();
        if (deviceBeanList.size()<5){
            layoutParams.width=CommonUtil.dpToPixel(getActivity(),10*deviceBeanList.size());
        }else {
            layoutParams.width=CommonUtil.dpToPixel(getActivity(),50);
        }
        if (deviceBeanList.size()>1){
            door_recyclerView.setVisibility(View.VISIBLE);
        }else {
            door_recyclerView.setVisibility(View.INVISIBLE);
        }
    }
    private void seletcDoor(int index){
        // An index past the door list is ignored, which covers refreshes before reloadDoor has
        // run.
        if (doorList.size()<=index){
            return;
        }
        // Scrolls so the neighbour of the selected dot stays visible. Example: 8 dots showing 2 to
        // 6; selecting 6 scrolls to 7, and selecting 2 scrolls to 1.
        if (doorLayoutManager.findFirstVisibleItemPosition()>=index){
            if (index-1<0){
                door_recyclerView.smoothScrollToPosition(0);
            }else {
                door_recyclerView.smoothScrollToPosition(index-1);
            }
        }
        if (doorLayoutManager.findLastVisibleItemPosition()<=index){
            door_recyclerView.smoothScrollToPosition(index+1);
        }
        // With five or fewer dots all are full size and the selection is applied at once. With
        // more, the update waits 100 ms for the scroll to settle; removeCallbacks keeps only the
        // latest pending run.
        if (doorList.size()<=5){
            for (int i = 0; i< doorList.size(); i++){
                DoorBean doorBean= doorList.get(i);
                if (index==i){
                    doorBean.isSelected=true;
                }else {
                    doorBean.isSelected=false;
                }
                doorBean.isSmall=false;
            }
            if (doorCarouselAdapter!=null){
                doorCarouselAdapter.notifyDataSetChanged();
            }
        }else {
            handler.removeCallbacks(runnable);
            handler.postDelayed(runnable,100);
        }

    }
    /**
     * Marks currentIndex as selected and shrinks dots outside the visible range. The edge dots of
     * that range also shrink unless they are the real first or last dot. Example: 8 dots showing 2
     * to 6 gives small 0, 1, 2, 6 and 7; showing 0 to 4 leaves 0 full size and shrinks 4.
     */
    private Runnable runnable=new Runnable() {
        @Override
        public void run() {
            int firstPositon=doorLayoutManager.findFirstVisibleItemPosition();
            int lastPositon=doorLayoutManager.findLastVisibleItemPosition();
            for (int i = 0; i< doorList.size(); i++){
                DoorBean doorBean= doorList.get(i);
                if (currentIndex==i){
                    doorBean.isSelected=true;
                }else {
                    doorBean.isSelected=false;
                }
                if (i>=firstPositon&&i<=lastPositon){
                    doorBean.isSmall=false;
                }else {
                    doorBean.isSmall=true;
                }
            }
            if (lastPositon== doorList.size()-1){
                doorList.get(lastPositon).isSmall=false;
            }else {
                doorList.get(lastPositon).isSmall=true;
            }
            if (firstPositon==0){
                doorList.get(0).isSmall=false;
            }else {
                doorList.get(firstPositon).isSmall=true;
            }
            if (doorCarouselAdapter!=null){
                doorCarouselAdapter.notifyDataSetChanged();
            }
        }
    };
    /**
     * Throttles reloads to one every 2200 ms. Example: calls at t and t+1000 ms send one request;
     * a call at t+2300 ms sends another.
     */
    public void reloadList() {
        long timeGap = System.currentTimeMillis() - requestTime;
        if (timeGap > 2200) {
            requestTime = System.currentTimeMillis();
            requestDeviceList();
        }
    }
    private void toAdd() {
        // In test mode the permission check and device-type picker are skipped, and the device
        // main page opens directly.
        if (Constants.isTest){
            aliARouter("/device/main");
            return;
        }
        if (!checkAllBlePermission()) return;
        toActvity(ChooseDeviceTypeActivity.class);
    }
    private void toOtaDetail() {
        // The router is initialized with the application context before this navigation.
        ARouter.init((Application) AppManager.Companion.getAppContext());//初始化路由管理器
        ARouter.getInstance().build("/device/otadetail").withBoolean("isAuto", Constants.otaBinType==0).navigation();
    }
    private void toHistory() {
        aliARouter("/aidevice/historyItem");
    }

    private void toUse() {
        aliARouter("/aidevice/useskill");
    }
    /**
     * True between onResume and onPause (and forced true by homeDeviceClick); it gates the dialogs
     * and navigation raised by connection callbacks.
     */
    public boolean isResumed=false;
    /**
     * Set by homeDeviceClick and cleared by onPause, the toUpdate event, and Model handling; the
     * event sequence advances only while it is true.
     */
    public boolean isConnecting=false;
    @Override
    public void onStart() {
        super.onStart();
        // The guard keeps repeated onStart calls from registering the same subscriber twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        isResumed=true;
    }

    @Override
    public void onPause() {
        super.onPause();
        isResumed=false;
        // Pausing abandons any connect in progress, so events arriving after the user returns do
        // not open dialogs or pages.
        isConnecting=false;
    }

    @Override
    public void onStop() {
        super.onStop();
    }


}
