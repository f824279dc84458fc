/*
 * Runs the main two-tab screen. A home list fragment and a personal-center fragment share one
 * container, and the bottom tab views switch which one is visible. onCreate binds the views,
 * registers a network-change receiver and the EventBus subscriber, then shows the home tab. Each
 * onStart reloads the list, uploads pending reports and loads user info into the personal-center
 * fragment from Constants.userBean. Permission results either open a PermissionAlert explaining
 * the request or open this app's system settings page. The choice depends on how long after
 * Constants.requestTime the denial arrived.
 */
package com.velrivik.module_home.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.ActionBar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTransaction;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.aliyun.iot.aep.sdk.login.ILogoutCallback;
import com.aliyun.iot.aep.sdk.login.LoginBusiness;
import com.tb.library_base.base.BaseAlertActivity;
import com.tb.library_base.bean.response.UserResponseBean;
import com.tb.library_base.common.Constants;
import com.tb.library_base.tool.ActivityManager;
import com.tb.library_base.tool.CommonUtil;
import com.tb.library_base.tool.MyLog;
import com.tb.library_base.tool.NetworkConnectChangedReceiver;
import com.tb.library_base.tool.SharedHelper;
import com.tb.library_base.tool.ToastUtil;
import com.tb.library_base.tool.UploadReportTool;
import com.tb.library_base.tool.ble.BleTool;
import com.tb.library_base.tool.http.HttpManager;
import com.tb.library_base.view.PermissionAlert;
import com.velrivik.module_home.R;
import com.velrivik.module_home.fragment.HomeFragment;
import com.velrivik.module_home.fragment.MyFragment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@Route(path = "/main/home")
public class HomeActivity extends BaseAlertActivity {

    private static final String TAG = "HomeActivity";

    public FrameLayout contentView;

    public LinearLayout homeTabLayout;//首页
    public LinearLayout meTabLayout;//我

    public ImageView homeImage;
    public TextView homeText;
    public ImageView meImage;
    public TextView meText;

    private HomeFragment homeFragment;//首页
    private MyFragment myFragment;//个人中心

    /**
     * Transaction opened by setSelect and filled in by initFragment and hideFragment. Those
     * helpers write to this field, so they may only run while setSelect has a fresh transaction
     * open.
     */
    private FragmentTransaction ft;

    /**
     * Time of the last back press that showed the exit hint. It starts at zero, so the first press
     * always shows the hint.
     */
    private long exitTime;

    /**
     * One alert instance is reused across alertPermission calls. dismissPermissionAlert clears it
     * once a permission is granted.
     */
    private PermissionAlert permissionAlert;//权限提示弹框
    private NetworkConnectChangedReceiver receiver;
    /**
     * Starting at 0 means the first onStart always passes the 2000 ms check and requests user
     * info.
     */
    private long requestTime = 0L;//上次请求用户信息的时间

    /**
     * The views are bound before setSelect(0) because setSelect writes to the tab icons and texts.
     * The receiver registered here is unregistered in onDestroy.
     */
    @Override
    @RequiresApi(api = Build.VERSION_CODES.R)
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        contentView = findViewById(R.id.content_view);
        homeTabLayout = findViewById(R.id.homellyt);
        meTabLayout = findViewById(R.id.mellyt);
        homeImage = findViewById(R.id.home_imageView);
        homeText = findViewById(R.id.home_text);
        meImage = findViewById(R.id.me_imageView);
        meText = findViewById(R.id.me_text);

        // Tapping a tab also refreshes that tab's fragment: home reloads its list, and the
        // personal tab calls getLastDate.
        homeTabLayout.setOnClickListener(view -> {
            setSelect(0);
            if (null != homeFragment) {
                homeFragment.reloadList();
            }
        });

        meTabLayout.setOnClickListener(view -> {
            setSelect(1);
            if (null != myFragment) {
                myFragment.getLastDate();
            }
        });

        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        receiver = new NetworkConnectChangedReceiver();
        registerReceiver(receiver, filter);

        initState();
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        this.getWindow().setStatusBarColor(this.getResources().getColor(com.tb.library_base.R.color.white));
        //状态栏文字颜色
        this.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);

        setSelect(0);
        // Storage access is checked only when Constants.openLog is set. If access is missing,
        // requestPermission sends the user to grant it; otherwise a log line is written.
        if (Constants.openLog) {
            if (!checkPermission()) {//检查存储权限
                requestPermission();
            } else {
                MyLog.other("首页页面");
            }
        }
        // The guard prevents a second registration of the same instance, which EventBus reports as
        // an error.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    //处理发过来的报错消息
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetMessage(Object object) {
        // Any posted object arrives here, but only an Integer equal to Constants.Logout acts. With
        // the test-URL flag the screen just closes and routes to the login code page. Otherwise
        // the SDK logout runs first, and both its outcomes close and route the same way, so a
        // failed logout still ends on the login page.
        if (object.getClass().equals(Integer.class) && object.equals(Constants.Logout)) {//登录异常
            if (Constants.isTestUrl) {
                finish();
                aliARouter("/login/code");
            } else {
                LoginBusiness.logout(new ILogoutCallback() {
                    @Override
                    public void onLogoutFailed(int code, String error) {
                        finish();
                        aliARouter("/login/code");
                    }

                    @Override
                    public void onLogoutSuccess() {
                        finish();
                        aliARouter("/login/code");
                    }
                });
            }
        }
    }

    /**
     * getSupportActionBar returns null when the theme provides no action bar, so the null check
     * keeps this from failing.
     */
    private void initState() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
            actionBar.hide();
    }

    //设置底部选项
    private void setSelect(int i) {
        // Each call opens a new transaction. initFragment adds both fragments the first time,
        // hideFragment hides whichever exist, reSetTab greys both tabs, and then the chosen
        // fragment is shown and its tab highlighted. For example, the first setSelect(1) adds home
        // and my, hides both and shows my. An index other than 0 or 1 leaves every fragment hidden
        // and both tabs grey.
        ft = getSupportFragmentManager().beginTransaction();
        initFragment();
        hideFragment();
        reSetTab();
        switch (i) {
            case 0:
                homeImage.setImageResource(com.tb.library_base.R.drawable.ic_home_highlight);
                homeText.setTextColor(Color.parseColor("#FF16161A"));
                ft.show(homeFragment);
                break;
            case 1:
                meImage.setImageResource(com.tb.library_base.R.drawable.ic_my_highlight);
                meText.setTextColor(Color.parseColor("#FF16161A"));
                ft.show(myFragment);
                break;
        }
        ft.commitAllowingStateLoss();
    }

    //隐藏所有Fragment
    private void hideFragment() {
        if (homeFragment != null) {
            ft.hide(homeFragment);
        }
        if (myFragment != null) {
            ft.hide(myFragment);
        }
    }

    //每次选中之前把已有的添加
    private void initFragment() {
        // Both fragments are created together on the first setSelect, so from onCreate on neither
        // field is null. reloadUserInfo and the tab listeners rely on this.
        if (homeFragment == null) {
            homeFragment = new HomeFragment();
            ft.add(R.id.content_view, homeFragment);
        }
        if (myFragment == null) {
            myFragment = new MyFragment();
            ft.add(R.id.content_view, myFragment);
        }
    }

    //重置所有文本的选中状态
    private void reSetTab() {
        homeImage.setImageResource(com.tb.library_base.R.drawable.ic_home_default);
        meImage.setImageResource(com.tb.library_base.R.drawable.ic_my_default);
        homeText.setTextColor(Color.parseColor("#FF999999"));
        meText.setTextColor(Color.parseColor("#FF999999"));
    }

    /**
     * When CommonUtil.getSDKVersionNumber() is at least 11, only
     * Environment.isExternalStorageManager() decides the result. Otherwise both the read and write
     * storage permissions must be granted.
     */
    @SuppressLint("NewApi")
    public boolean checkPermission() {
        if (CommonUtil.getSDKVersionNumber() >= 11) {
            return Environment.isExternalStorageManager();
        }
        int writePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int readPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
        return writePermission == PackageManager.PERMISSION_GRANTED && readPermission == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Without the super call neither view nor fragment state is written to outState.
     */
    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        //不调用super，不保存状态
    }

    /**
     * Volume keys return false so they fall through to default handling. Back is acted on only for
     * ACTION_DOWN: if more than 2000 ms have passed since the last hint, it shows the hint and
     * records the time; otherwise it moves the task to the background instead of finishing. For
     * example, presses at 5000 and 6500 ms give the hint and then background the app, while a
     * second press at 7500 ms would show the hint again.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                return false;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                return false;
            case KeyEvent.KEYCODE_BACK:
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if ((System.currentTimeMillis() - exitTime) > 2000) {
                        ToastUtil.showToast("再按一次退出");
                        exitTime = System.currentTimeMillis();
                    } else
                        moveTaskToBack(true);
                    return true;
                }
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    // 返回键在onKeyDown中处理，这里不做任何操作
    @Override
    public void onBackPressed() {
    }

    //申请权限回调
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        //头像相关权限回调
        if (Constants.AVATAR_REQUEST_CODE == requestCode) {
            // Avatar requests are handed to CommonUtil and return early, before
            // Constants.resultTime is set.
            CommonUtil.checkAvatarPremission(this, false);
            return;
        }
        // Constants.resultTime is compared with Constants.requestTime below. For example, with
        // requestTime 10000, a denial at 10150 (150 ms) opens the settings page, while one at
        // 12000 opens the explanation alert for a location, camera or BLE code; any other code
        // does nothing.
        Constants.resultTime = System.currentTimeMillis();
        //其他权限回调
        for (int i = 0; i < grantResults.length; i++) {
            // Results are handled one entry at a time, so a later granted entry can dismiss an
            // alert that an earlier denied entry opened.
            switch (grantResults[i]) {
                case PackageManager.PERMISSION_DENIED:
                    /*
                     * 在申请权限回调中，用户确认拒绝申请权限，且选择不再提醒。
                     * 需要跳转到系统设置页面，并提示用户操作的步骤。
                     * 如果用户同意授权，在此回调中会非常短暂。
                     * 如果用户选择不再提醒，并拒绝授权，在此回调中会有一定的停留，这段时间根据经验判断，普通手机停留在200ms内。
                     */
                    if ((Constants.resultTime - Constants.requestTime) < 200) {
                        toSettingPage();
                    } else {
                        if (requestCode == Constants.LocationRequestCode) {
                            alertPermission(Constants.LocationRequestCode);
                        } else if (requestCode == Constants.CameraRequestCode) {
                            alertPermission(Constants.CameraRequestCode);
                        } else if (requestCode == Constants.BleRequestCode) {
                            alertPermission(Constants.BleRequestCode);
                        }
                    }
                    break;
                default:
                    // Any result that isn't PERMISSION_DENIED closes and forgets the alert.
                    dismissPermissionAlert();
                    break;
            }
        }
    }

    /**
     * Nulling the field makes the next alertPermission build a new PermissionAlert.
     */
    private void dismissPermissionAlert() {
        if (permissionAlert != null) {
            permissionAlert.dismiss();
        }
        permissionAlert = null;
    }

    // 跳转到应用详情设置页面
    private void toSettingPage() {
        // Opens the system app-details screen for this package, using a package: URI.
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", HomeActivity.this.getApplicationContext().getPackageName(), null));
        startActivity(intent);
    }

    //权限申请弹框；
    public void alertPermission(int code) {
        // Title and message are chosen by the code. The callback reissues the matching request
        // through CommonUtil when the alert's action fires. An unrecognised code still shows the
        // alert, keeping whatever title it last had.
        if (permissionAlert == null) {
            permissionAlert = new PermissionAlert().builder(HomeActivity.this);
        }
        if (code == Constants.LocationRequestCode) {
            permissionAlert.setTitle(getString(com.tb.library_base.R.string.访问地理位置权限), getString(com.tb.library_base.R.string.用于搜索连接附近的蓝牙设备_具体请在隐私政策中查看));
        } else if (code == Constants.CameraRequestCode) {
            permissionAlert.setTitle(getString(com.tb.library_base.R.string.访问相机权限), getString(com.tb.library_base.R.string.用于超声美容仪护理使用_更换头像图片_具体请在隐私政策中查看));
        } else if (code == Constants.BleRequestCode) {
            permissionAlert.setTitle(getString(com.tb.library_base.R.string.访问附近设备), getString(com.tb.library_base.R.string.用于搜索连接附近的蓝牙设备_超声美容仪固件升级以及护理使用_具体请在隐私政策中查看));
        }
        permissionAlert.setCallBack(() -> {
            if (code == Constants.LocationRequestCode) {
                CommonUtil.requestLocationPermission(this);
            } else if (code == Constants.CameraRequestCode) {
                CommonUtil.requestCameraPermission(this);
            } else if (code == Constants.BleRequestCode) {
                CommonUtil.requestBLEPermission(this);
            }
        }).show();
    }

    @Override
    public void onStart() {
        // Runs on every return to this screen. ActivityManager.finishAll closes the activities
        // tracked there, including MeActivity, which adds itself. The list reloads, pending
        // reports upload, and user info is requested at most once per 2000 ms: starts at 10000 and
        // 11500 ms request and skip, and one at 12100 ms requests again. BleTool's
        // enterDevicePageFlag is cleared each time.
        super.onStart();
        ActivityManager.getInstance().finishAll();
        //刷新列表
        if (null != homeFragment) {
            homeFragment.reloadList();
        }
        //上传未上报的数据
        UploadReportTool.uploadReport();
        //2秒内不重复请求用户数据
        if (System.currentTimeMillis() - requestTime > 2 * 1000) {
            requestTime = System.currentTimeMillis();
            userRequest();
        }
        BleTool.getInstance().enterDevicePageFlag = false;

    }

    //申请通知权限
    public void requestNotificationPermission(Activity activity) {
        // POST_NOTIFICATIONS is requested with Constants.NotificationCode only when no rationale
        // needs to be shown. When a rationale should be shown, nothing is requested.
        if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.POST_NOTIFICATIONS)) {

            // 系统不会弹出权限对话框，应用需要向用户解释为什么需要此权限
        } else {
            // 直接请求权限，会触发系统弹出权限对话框
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.POST_NOTIFICATIONS}, Constants.NotificationCode);
        }
    }

    // 请求读写存储权限
    @RequiresApi(api = Build.VERSION_CODES.M)
    public void requestPermission() {
        // When getSDKVersionNumber() is at least 11, access is granted on a settings screen rather
        // than through a dialog. It first tries this app's all-files page, and if starting that
        // throws, the general all-files list; both use request code 2296. Below that level, write
        // permission is requested with code 100 and its result reaches onRequestPermissionsResult.
        if (CommonUtil.getSDKVersionNumber() >= 11) {
            try {
                Intent intent = new Intent("android.settings.MANAGE_APP_ALL_FILES_ACCESS_PERMISSION");
                intent.addCategory("android.intent.category.DEFAULT");
                intent.setData(Uri.parse(String.format("package:%s", getApplicationContext().getPackageName())));
                startActivityForResult(intent, 2296);
            } catch (Exception e) {
                Intent intent = new Intent();
                intent.setAction("android.settings.MANAGE_ALL_FILES_ACCESS_PERMISSION");
                startActivityForResult(intent, 2296);
            }
        } else {
            //请求权限
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 100);
        }
    }

    //获取用户信息
    public void userRequest() {
        // Uses the cached Constants.userBean when it is set. Otherwise it fetches the user, stores
        // the user globally and fills the personal tab. For a non-visitor whose age is 0, it also
        // opens the first-profile page if Constants.isHomeToProfile is set. A failed or
        // unsuccessful response leaves userBean null, so the next onStart outside the 2000 ms
        // window tries again.
        if (Constants.userBean != null) {
            MyLog.other("有用户数据");
            reloadUserInfo();
        } else {
            HttpManager http = new HttpManager();
            http.getUserMsg(UserResponseBean.class, new HttpManager.CommonCallBack<UserResponseBean>() {
                @Override
                public void onFailure() {

                }

                @Override
                public void onResponse(UserResponseBean data) {
                    if (data.success) {
                        Constants.userBean = data.data;
                        HomeActivity.refreshUserInfo(HomeActivity.this);
                        if (!SharedHelper.getInstance().getVisitLoginType()) {
                            if (Constants.userBean.age == 0) {
                                if (Constants.isHomeToProfile) {
                                    aliARouter("/me/firstProfile");
                                }
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Static entry point that the anonymous response callback uses to reach this activity's
     * reloadUserInfo.
     */
    public static void refreshUserInfo(HomeActivity activity) {
        activity.reloadUserInfo();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onUserLeaveHint() {
        super.onUserLeaveHint();
    }

    //重新设置UI用户信息
    private void reloadUserInfo() {
        // Needs myFragment, which the first setSelect in onCreate creates, and a non-null
        // Constants.userBean, which both callers ensure.
        myFragment.setNickName(Constants.userBean.nickName);
        myFragment.setIocn(Constants.userBean.headImageUrl);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in onCreate.
        unregisterReceiver(receiver);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
