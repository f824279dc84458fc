/*
 * Runs the device's main care screen. It mirrors device state read from DataTool (mode, head type,
 * energy, shot counts, level, alarms) into the views and sends user choices back over BLE through
 * BleTool. Device updates arrive as Integer EventBus messages, which are handled on the main
 * thread; each one re-reads DataTool and refreshes the matching part of the screen. While the
 * front camera is open, a 100 ms timer polls blazefacencnn for the facial part, sends part changes
 * to the device, and feeds alarm, working status and accelerometer data back to blazefacencnn. The
 * camera and timer start in onResume and are released in onPause, and onStart reloads every
 * displayed value. Ending a care session asks the device for a report, and the device's Report
 * reply triggers the upload in sendReportToService.
 */
package com.velrivik.moduledevice.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.google.gson.Gson;
import com.tb.library_base.R;
import com.tb.library_base.base.BaseAlertActivity;
import com.tb.library_base.bean.response.HttpResponseBean;
import com.tb.library_base.bean.response.OperationResponse;
import com.tb.library_base.common.Constants;
import com.tb.library_base.tool.ActivityManager;
import com.tb.library_base.tool.CommonUtil;
import com.tb.library_base.tool.MyLog;
import com.tb.library_base.tool.SharedHelper;
import com.tb.library_base.tool.StringUtils;
import com.tb.library_base.tool.ToastUtil;
import com.tb.library_base.tool.UploadReportTool;
import com.tb.library_base.tool.ble.BleTool;
import com.tb.library_base.tool.ble.DataTool;
import com.tb.library_base.tool.http.HttpManager;
import com.tb.library_base.view.CommonAlert;
import com.tb.library_base.view.CommonTipAlert;
import com.velrivik.moduledevice.activity.device.NoReportActivity;
import com.velrivik.moduledevice.activity.device.ReportingActivity;
import com.velrivik.moduledevice.activity.setting.DeviceSettingActivity;
import com.velrivik.moduledevice.tool.InitReportTool;

import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Registered with ARouter under "/device/main", so other modules open this screen by that path
 * rather than by class.
 */
@Route(path = "/device/main")
public class DeviceMainActivity extends BaseAlertActivity implements SurfaceHolder.Callback {

    /**
     * Owns the front camera and part detection. It is called both from the main thread and from
     * aiTimer's background thread.
     */
    private BlazeFaceNcnn blazefacencnn = new BlazeFaceNcnn();
    /**
     * Request code passed to requestPermissions when asking for the camera permission.
     */
    public static final int REQUEST_CAMERA = 100;
    public ImageView arrowImage, forbidImage, qesImage;
    public TextView toastText, engeryBottomText, onePopText, twoPopText, threePopText, fourPopText, fivePopText;

    public Button partButton, level1Button, level2Button, level3Button, level4Button, level5Button;
    public View line1, line2, fourLineView;
    public TextView modelText, engeryText, timesText, timesBottomText, levelText, alarmText, headTypeText;

    public LinearLayout switchLevelLayout, normalLayout, a2popLayout;
    public RelativeLayout topLayout, endLayout, noProbeLayout, levelLayout, popLayout;
    public SurfaceView cameraView;
    /**
     * Null whenever polling is stopped. startAiTimer only creates a timer while this is null, so
     * repeated onResume calls do not stack timers.
     */
    private Timer aiTimer;
    /**
     * Last part returned by get_part. It is written on the timer thread and read by limitUIAbout
     * on the UI thread. It starts at 0, which makes limitUIAbout return early, and the per-part
     * arrays are indexed with currentPart - 1.
     */
    private int currentPart = 0;
    /**
     * One-based level as reported by DataTool, while sendLevel takes a zero-based index, hence the
     * "- 1" there.
     */
    private int currentLevel;
    private int aiCount = 0;
    /**
     * Cached working status, sent to blazefacencnn as status slot 1.
     */
    private int ultrasoundStatus;
    /**
     * Last alarm code seen. It is kept so the DeviceAlarm handler can detect a change away from
     * 18.
     */
    private int alarm;
    private CommonAlert endAlert;
    /**
     * Reused x, y, z buffer for report_imu_data, filled in place on each send.
     */
    private float[] imus = new float[3];
    /**
     * Result of the last openCamera call. It gates sendACCToAi so accelerometer data is only
     * passed on while the camera is open.
     */
    private boolean cameraOpenFlag = false;
    /**
     * Built lazily on the first refusal of the level 4/5 permission. onPause dismisses it and
     * clears it, so the next refusal builds a new one.
     */
    private CommonTipAlert levelAlert;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.velrivik.moduledevice.R.layout.activity_device_main);
        ActivityManager.getInstance().addActivity(this);
        initUI();
        initListenner();
        // Runs after initUI, so partButton exists, and before onResume opens the camera, so the
        // detection model is loaded first.
        reload();
        if (Constants.isTest) {
            popModelRlt();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the guarded register call at the end of initListenner.
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetMessage(Object data) {
        // Only Integer messages are handled. Each branch matches one Constants code, and any other
        // object posted on the bus is ignored.
        if (data.getClass().equals(Integer.class)) {
            if (data.equals(Constants.BleConnectSuccess)) {
                //不处理
            } else if( data.equals(Constants.BleConnectFailure)) {
                //蓝牙断开连接
                ToastUtil.showToast(getString(R.string.蓝牙断开));
                // Losing the BLE link closes this screen, because nothing on it can work without
                // the device.
                ActivityManager.getInstance().finishCurrent(this);
            } else if (data.equals(Constants.Charging)) {
                //充电中
                ToastUtil.showToast(getString(R.string.正在充电));
                // The 1500 ms delay leaves the charging toast visible before the screen closes.
                mainHandler.postDelayed(() -> ActivityManager.getInstance().finishCurrent(this), 1500);
            } else if (data.equals(Constants.Model)) {
                //模式
                reloadModel();
                // The count label depends on whether the new mode is 0, so it is refreshed along
                // with the mode name.
                showTimesText();
            } else if (data.equals(Constants.Engery)) {
                //能量
                reloadEngery();
            } else if (data.equals(Constants.Times)) {
                //发射次数
                reloadTimes();
            } else if (data.equals(Constants.Level)) {
                //档位
                dismissAlert();
                // A Level reply confirms the change, so the waiting alert from sendLevel is
                // dismissed and the picker is replaced by the normal layout before the new level
                // is shown.
                normalStatus();
                reloadLevel();
            } else if (data.equals(Constants.HeadType)) {
                // Head type 2 closes every activity and skips the head-type refresh below.
                if (DataTool.instance().getHeadType() == 2) {
                    ActivityManager.getInstance().finishAll();
                    return;
                }
                //头型
                reloadHeadType();
            } else if (data.equals(Constants.PartLimit)) {
                toastText.setVisibility(View.INVISIBLE);
                limitUIAbout();
                // Re-sends the per-part counts to the detector with the same call onResume uses,
                // so limits follow the device's latest numbers.
                blazefacencnn.set_facial_number_of_times(DataTool.instance().getNumberTimes(), 22);
            } else if (data.equals(Constants.Report)) {
                //生成报告
                sendReportToService();
            } else if (data.equals(Constants.Updating)) {
                mainHandler.postDelayed(() -> finish(), 200);
            } else if (data.equals(Constants.UltrasoundStatus)) {
                //状态
                ultrasoundStatus = DataTool.instance().getUltrasoundStatus();
                MyLog.ble("更新状态" + ultrasoundStatus);
                updateStatusAndFaceToAi();
            } else if (data.equals(Constants.DeviceAlarm)) {
                //告警
                if (alarm == 18 && DataTool.instance().getAlarm() != 18) {
                    BleTool.getInstance().sendHeadSN();
                }
                alarm = DataTool.instance().getAlarm();
                reloadHasProbe();
                updateStatusAndFaceToAi();
            } else if (data.equals(Constants.AccX)) {
                // Any single-axis update triggers a full three-axis send built from DataTool's
                // current values.
                sendACCToAi();
            } else if (data.equals(Constants.AccY)) {
                sendACCToAi();
            } else if (data.equals(Constants.AccZ)) {
                sendACCToAi();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The camera is closed and polling stopped together, so the timer does not call get_part
        // on a closed camera while the screen is hidden.
        blazefacencnn.closeCamera();
        stopLoadTimer();
        stopAiTimer();
        if (levelAlert != null) {
            levelAlert.dismiss();
            levelAlert = null;
        }
        if (endAlert != null) {
            endAlert.dismiss();
            endAlert = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // requestPermissions only starts the request, so openCamera below
        // runs before the user answers.
        if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_DENIED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA);
        }
        cameraView.setBackgroundColor(getColor(R.color.clearColor));
        // Argument 0 selects the front camera. A false result skips the mode setup, the timer and
        // the delayed sends below.
        cameraOpenFlag = blazefacencnn.openCamera(0);//0前置
        if (cameraOpenFlag) {
            MyLog.ble("成功打开前置摄像头");
            blazefacencnn.set_facial_mode(DataTool.instance().getModel());
            startAiTimer();
            // After a 500 ms delay, the per-part counts and the current accelerometer values are
            // pushed to blazefacencnn.
            mainHandler.postDelayed(() -> {
                blazefacencnn.set_facial_number_of_times(DataTool.instance().getNumberTimes(), 22);
                sendACCToAi();
            },500);
        } else {
            MyLog.ble("打开前置摄像头失败");
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Every displayed value is reloaded from DataTool, because device events that arrived
        // while another screen was on top only updated DataTool.
        reloadModel();
        reloadHeadType();
        reloadEngery();
        reloadTimes();
        reloadLevel();
        reloadHasProbe();
        ultrasoundStatus = DataTool.instance().getUltrasoundStatus();
        alarm = DataTool.instance().getAlarm();
        limitUIAbout();
        // A missing device serial number is requested again from the device.
        if (DataTool.instance().getDeviceSn() == null) {
            BleTool.getInstance().sendDeviceSN();
        }
        UploadReportTool.uploadReport();
        // Alarm 11 is shown as a toast, using the text CommonUtil.deviceAlerm builds for that
        // code.
        if (alarm == 11) {
            ToastUtil.showToast(CommonUtil.deviceAlerm(this, alarm));
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A touch that no child view consumes reaches here and closes the mode popup.
        dismissModelRlt();
        return super.onTouchEvent(event);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {

    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // The surface is handed to blazefacencnn as its output here rather than in surfaceCreated,
        // because Android calls surfaceChanged after creation once the size is known.
        blazefacencnn.setOutputWindow(holder.getSurface());
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    /**
     * Guard for user actions. Status 0 means the ultrasound is not emitting. Any other value shows
     * a "busy" toast and returns false, so callers can simply skip their action.
     */
    private boolean isIdle() {
        if (DataTool.instance().getUltrasoundStatus() == 0) {//发射状态：是否发射。
            MyLog.ble("超声不在工作");
            return true;
        } else {
            MyLog.ble("超声正在工作");
            ToastUtil.showToast(getString(R.string.正在使用_无法操作));
            return false;
        }
    }

    private void allBtnDisable() {
        level5Button.setSelected(false);
        level2Button.setSelected(false);
        level3Button.setSelected(false);
        level4Button.setSelected(false);
        level1Button.setSelected(false);
    }

    /**
     * Mode 0 does no part detection, so nothing is sent then. Slot 0 gets 0 when the alarm is 11
     * and 1 otherwise; slot 1 gets the working status.
     */
    private void updateStatusAndFaceToAi() {
        if (DataTool.instance().getModel() != 0) {
            blazefacencnn.set_current_status(0, alarm == 11 ? 0 : 1);//报警状态
            blazefacencnn.set_current_status(1, ultrasoundStatus);//工作状态：待命，正在发射
        }
    }

    /**
     * 结束按钮是否可用
     */
    private boolean isEndEnable() {
        // Returns true only when idle and at least one shot is counted. When idle with no shots,
        // it opens NoReportActivity and returns false; when busy, isIdle's toast is the only
        // feedback.
        if (isIdle()) {
            if (DataTool.instance().getOneModelCount() > 0) {
                return true;
            }
            toActvity(NoReportActivity.class);
        }
        return false;
    }

    private void reloadLevel() {
        // For example, level 3 sets the label to the level text followed by "3" and selects
        // level3Button. A value outside 1..5 leaves all five buttons unselected.
        currentLevel = DataTool.instance().getLevel();
        levelText.setText(getString(R.string.挡位) + currentLevel);
        allBtnDisable();
        if (currentLevel == 1) {
            level1Button.setSelected(true);
        } else if (currentLevel == 2) {
            level2Button.setSelected(true);
        } else if (currentLevel == 3) {
            level3Button.setSelected(true);
        } else if (currentLevel == 4) {
            level4Button.setSelected(true);
        } else if (currentLevel == 5) {
            level5Button.setSelected(true);
        }
    }

    /**
     * The argument is zero-based (level1Button sends 0). For example, with currentLevel 3, tapping
     * level3 sends 2, which equals 3 - 1, so nothing goes over BLE and the picker just closes.
     * Tapping level4 sends 3, so the waiting alert shows and the request goes out; the device's
     * Level event closes both.
     */
    private void sendLevel(int level) {
        if ((currentLevel - 1) !=level) {
            showAlert();
            BleTool.getInstance().sendLevel(level);
        } else {
            //回到正常状态
            normalStatus();
        }
    }

    /**
     * Swaps the level picker in place of the normal layout. normalStatus swaps back.
     */
    private void switchStatus() {
        switchLevelLayout.setVisibility(View.VISIBLE);
        normalLayout.setVisibility(View.INVISIBLE);
    }

    private void normalStatus() {
        switchLevelLayout.setVisibility(View.INVISIBLE);
        normalLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Returns early when no part is set, when the counts array is missing or empty, or when the
     * part is past its end. Otherwise it compares the part's count with its limit, using 15 when
     * no limit array exists. For example, part 2 with counts {5, 15} and no limits gives 15 >= 15,
     * which shows the limit UI.
     */
    private void limitUIAbout() {
        if (currentPart < 1) {
            return;
        }
        if (DataTool.instance().getNumberTimes() == null ||
                DataTool.instance().getNumberTimes().length <= 0 ||
                currentPart - 1 >= DataTool.instance().getNumberTimes().length) {
            return;
        }
        if (DataTool.instance().getNumberTimes()
                [currentPart - 1] >= (DataTool.instance().getLimitTimes() !=null ? DataTool.instance().getLimitTimes()
                [currentPart - 1] : 15)) {
            MyLog.ble("已达极限");
            limitUi();
        } else {
            // Under the limit, the hint about energy being set for this part is shown and the
            // count stays visible.
            toastText.setVisibility(View.VISIBLE);
            toastText.setText(getString(R.string.已根据当前部位调整能量));
            timesText.setVisibility(View.VISIBLE);
            forbidImage.setVisibility(View.GONE);
            return;
        }
    }

    private void limitUi() {
        toastText.setVisibility(View.VISIBLE);
        toastText.setText(R.string.已达极限次数_请换区);
        // At the limit, the remaining count is shown as 0 even though the device may report
        // otherwise.
        timesText.setText("0");
        timesText.setVisibility(View.VISIBLE);
        forbidImage.setVisibility(View.GONE);
    }

    private void forbidUi() {
        // Mode 0 skips the forbidden-part display, matching the timer, which does no part
        // detection in mode 0.
        if (DataTool.instance().getModel() == 0) {
            return;
        }
        toastText.setVisibility(View.VISIBLE);
        toastText.setText(getString(R.string.该部位禁止使用_请更换部位));
        timesText.setVisibility(View.GONE);
        forbidImage.setVisibility(View.VISIBLE);
    }

    /**
     * The enabled state and background change together so the end button looks disabled when it
     * is. reloadHasProbe is the caller that toggles this button with the level button.
     */
    private void disableEndBtn() {
        endLayout.setEnabled(false);
        endLayout.setBackgroundResource(R.drawable.end_btn_disable);
    }

    private void enableEndBtn() {
        endLayout.setEnabled(true);
        endLayout.setBackgroundResource(R.drawable.level_btn_bg);
    }

    private void enableLevelBtn() {
        levelLayout.setEnabled(true);
        levelLayout.setBackgroundResource(R.drawable.level_btn_bg);
    }

    private void disableLevelBtn() {
        levelLayout.setEnabled(false);
        levelLayout.setBackgroundResource(R.drawable.end_btn_disable);
    }

    private void dismissModelRlt() {
        // The arrow image tracks the popup state: drop-down while closed, pull-up while open.
        arrowImage.setImageResource(R.mipmap.drop_down_model);
        popLayout.setVisibility(View.INVISIBLE);
    }

    private void popModelRlt() {
        arrowImage.setImageResource(R.mipmap.pull_up_model);
        popLayout.setVisibility(View.VISIBLE);
        // The popup also shows a2popLayout and sets the first two option texts each time it opens.
        a2popLayout.setVisibility(View.VISIBLE);
        onePopText.setText(getString(R.string.全脸模式));
        twoPopText.setText(getString(R.string.面中专区));
    }

    private void changeModel(int model) {
        // Confirmation is asked only when switching between mode 0 and any nonzero mode, in either
        // direction. For example, 1 to 2 is sent at once, while 0 to 3 asks first. The displayed
        // mode only changes when the device's Model event arrives.
        if ((DataTool.instance().getModel() == 0 && model > 0) ||
                (model == 0 && DataTool.instance().getModel() > 0)) {
            new com.tb.library_base.view.CommonAlert().builder(this)
                    .setText(getString(R.string.确定要切换模式吗_切换后数据会清空_重新计算), getString(R.string.取消), getString(R.string.确定))
                    .setCallBack(() -> {
                        BleTool.getInstance().sendModel(model);
                        dismissModelRlt();
                    }).show();
        } else {
            BleTool.getInstance().sendModel(model);
            dismissModelRlt();
        }
    }

    private void reloadModel() {
        modelText.setText(CommonUtil.getModel2String(this, DataTool.instance().getModel()));
        // Keeps the detector's mode in step with the device each time the mode is shown.
        blazefacencnn.set_facial_mode(DataTool.instance().getModel());
    }

    private void reloadHeadType() {
        headTypeText.setText(DataTool.instance().getHeadTypeString(this));
        // The head type is passed to blazefacencnn as the emitter type.
        blazefacencnn.emitter_type(DataTool.instance().getHeadType());
        // Any nonzero head type hides the fourth popup option. If mode 4 is active, it asks the
        // device to switch to mode 1, because that option is no longer offered.
        if (DataTool.instance().getHeadType() != 0) {
            fourLineView.setVisibility(View.GONE);
            fourPopText.setVisibility(View.GONE);
            if (DataTool.instance().getModel() == 4) {
                BleTool.getInstance().sendModel(1);
            }
        } else {
            fourLineView.setVisibility(View.VISIBLE);
            fourPopText.setVisibility(View.VISIBLE);
        }
    }

    private void reloadEngery() {
        engeryText.setText(DataTool.instance().getOnceSendEngergySum() + "");
    }

    private void reloadHasProbe() {
        // Alarm 18 means no head is fitted and 17 means its shots are used up. Either one shows
        // the matching message and disables both the end and level buttons.
        boolean hasHead = DataTool.instance().getAlarm() != 18;
        boolean headTimesRight = DataTool.instance().getAlarm() != 17;
        // The non-short-circuit & gives the same result here, since both operands are plain
        // booleans already computed.
        if (hasHead & headTimesRight) {
            noProbeLayout.setVisibility(View.INVISIBLE);
            topLayout.setVisibility(View.VISIBLE);
            enableEndBtn();
            enableLevelBtn();
        } else {
            String alarmStr = DataTool.instance().getAlarm() == 18 ?
                    getString(R.string.未安装治疗头_请先安装) : getString(R.string.治疗头使用发数用完_请更换治疗头);
            alarmText.setText(alarmStr);
            noProbeLayout.setVisibility(View.VISIBLE);
            topLayout.setVisibility(View.INVISIBLE);
            disableEndBtn();
            disableLevelBtn();
        }
    }

    private void reloadTimes() {
        forbidImage.setVisibility(View.GONE);
        timesText.setVisibility(View.VISIBLE);
        timesText.setText(DataTool.instance().getOnceSendTimesSum() + "");
    }

    private void showTimesText() {
        engeryBottomText.setText(getString(R.string.单次剂量) + "(J)");
        // Mode 0 counts shots upward, so the label reads as cumulative; other modes show the
        // remaining count.
        if (DataTool.instance().getModel() == 0) {
            timesBottomText.setText(getString(R.string.累计次数));
        } else {
            timesBottomText.setText(getString(R.string.剩余次数));
        }
    }


    private void initUI() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getWindow().setStatusBarColor(getResources().getColor(R.color.white));
        //设置状态栏字体为黑色
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        cameraView = findViewById(com.velrivik.moduledevice.R.id.cameraview);
        // Registering this activity as callback is what lets surfaceChanged pass the surface to
        // blazefacencnn.
        cameraView.getHolder().setFormat(PixelFormat.RGBA_8888);
        cameraView.getHolder().addCallback(this);
        arrowImage = findViewById(com.velrivik.moduledevice.R.id.arrow_img);
        modelText = findViewById(com.velrivik.moduledevice.R.id.model_text);
        headTypeText = findViewById(com.velrivik.moduledevice.R.id.head_type_text);
        engeryText = findViewById(com.velrivik.moduledevice.R.id.engery_text);
        timesText = findViewById(com.velrivik.moduledevice.R.id.times_text);
        switchLevelLayout = findViewById(com.velrivik.moduledevice.R.id.switch_level_llt);
        normalLayout = findViewById(com.velrivik.moduledevice.R.id.normal_llt);
        levelText = findViewById(com.velrivik.moduledevice.R.id.level_text);
        endLayout = findViewById(com.velrivik.moduledevice.R.id.end_llt);
        noProbeLayout = findViewById(com.velrivik.moduledevice.R.id.no_probe_rlt);
        topLayout = findViewById(com.velrivik.moduledevice.R.id.top_rlt);
        partButton = findViewById(com.velrivik.moduledevice.R.id.part_btn);
        alarmText = findViewById(com.velrivik.moduledevice.R.id.alerm_text);
        line1 = findViewById(com.velrivik.moduledevice.R.id.line1);
        line2 = findViewById(com.velrivik.moduledevice.R.id.line2);
        engeryBottomText = findViewById(com.velrivik.moduledevice.R.id.engery_bottom_text);
        timesBottomText = findViewById(com.velrivik.moduledevice.R.id.times_bottom_text);
        forbidImage = findViewById(com.velrivik.moduledevice.R.id.forbid_img);
        qesImage = findViewById(com.velrivik.moduledevice.R.id.qes_img);
        toastText = findViewById(com.velrivik.moduledevice.R.id.toast_text);
        // Hidden until the timer reports a part that needs a hint.
        toastText.setVisibility(View.INVISIBLE);
        levelLayout = findViewById(com.velrivik.moduledevice.R.id.level_rlt);

        level1Button = findViewById(com.velrivik.moduledevice.R.id.btn1);
        level2Button = findViewById(com.velrivik.moduledevice.R.id.btn2);
        level3Button = findViewById(com.velrivik.moduledevice.R.id.btn3);
        level4Button = findViewById(com.velrivik.moduledevice.R.id.btn4);
        level5Button = findViewById(com.velrivik.moduledevice.R.id.btn5);


        popLayout = findViewById(com.velrivik.moduledevice.R.id.pop_rlt);
        a2popLayout = findViewById(com.velrivik.moduledevice.R.id.a2pop_rlt);
        onePopText = findViewById(com.velrivik.moduledevice.R.id.one_pop_textView);
        twoPopText = findViewById(com.velrivik.moduledevice.R.id.two_pop_textView);
        threePopText = findViewById(com.velrivik.moduledevice.R.id.three_pop_textView);
        fourPopText = findViewById(com.velrivik.moduledevice.R.id.four_pop_textView);
        fivePopText = findViewById(com.velrivik.moduledevice.R.id.five_pop_textView);
        fourLineView = findViewById(com.velrivik.moduledevice.R.id.four_line_view);


        // post runs after layout, so getWidth is the measured width. The two divider lines are
        // placed at one third and two thirds of it; for example, width 900 gives margins 299 and
        // 599.
        topLayout.post(() -> {
            int width = topLayout.getWidth();
            ViewGroup.MarginLayoutParams line1Params = (ViewGroup.MarginLayoutParams) line1.getLayoutParams();
            line1Params.leftMargin = (int) (width / 3f - 0.75f);
            line1.setLayoutParams(line1Params);
            ViewGroup.MarginLayoutParams line2Params = (ViewGroup.MarginLayoutParams) line2.getLayoutParams();
            line2Params.leftMargin = (int) (width / 3f * 2 - 0.75f);
            line2.setLayoutParams(line2Params);
        });
    }

    /**
     * The server is asked about level 4/5 permission only while Constants.hasFourPermission is
     * false. A granted answer caches true, so later taps skip the request. The waiting alert is
     * dismissed on any non-null answer or on failure.
     */
    private void changeFourOrFiveLevel(boolean isFour) {
        if (!Constants.hasFourPermission){
            showAlert();
            HttpManager httpManager = new HttpManager();
            httpManager.getUserOperateSetting(OperationResponse.class, new HttpManager.CommonCallBack<OperationResponse>() {
                @Override
                public void onResponse(OperationResponse response) {
                    if (response != null && response.data != null) {
                        dismissAlert();

                        // When permission is refused, the tip alert is created once, reused on
                        // later refusals, and shown on the UI thread.
                        if (response.data.isCanOpen45) {
                            MyLog.http("有45权限");
                            Constants.hasFourPermission = true;
                            changeFour(isFour);
                        } else {
                            Constants.hasFourPermission = false;
                            runOnUiThread(()->{
                                if (levelAlert == null) {
                                    levelAlert = new CommonTipAlert().builder(DeviceMainActivity.this);
                                    levelAlert.setText(getString(R.string.请先用1_4挡上手适应后_再使用5挡), getString(R.string.我知道了));
                                    levelAlert.setSubText(getString(R.string.护理记录总发射数超过_200_发_约护理_2_3_次_后_可使用_4_5挡));
                                }
                                levelAlert.show();
                            });
                        }
                    }
                }

                @Override
                public void onFailure() {
                    dismissAlert();
                }
            });
        } else {
            if (SharedHelper.getInstance().getFourLevelAgree()) {
                changeFour(isFour);
            } else {
                changeFour(isFour);
            }
        }
    }

    /**
     * true selects level 4 (index 3) and false selects level 5 (index 4). Both go through isIdle
     * and sendLevel like the other level buttons.
     */
    private void changeFour(boolean isFour) {
        if (isIdle()) {
            allBtnDisable();
            if (isFour) {
                level4Button.setSelected(true);
                sendLevel(3);
            } else {
                level5Button.setSelected(true);
                sendLevel(4);
            }
        }
    }

    private void initListenner() {
        // The settings icon opens DeviceSettingActivity.
        findViewById(com.velrivik.moduledevice.R.id.setting_img).setOnClickListener(v -> {
            Intent intent = new Intent();
            intent.setClass(this, DeviceSettingActivity.class);
            startActivity(intent);
        });
        // The left area simply closes the screen.
        findViewById(com.velrivik.moduledevice.R.id.left_rlt).setOnClickListener(v -> finish());
        findViewById(com.velrivik.moduledevice.R.id.model_llt).setOnClickListener(v -> {
            if (popLayout.getVisibility() == View.INVISIBLE) {
                popModelRlt();
            } else {
                dismissModelRlt();
            }
        });
        findViewById(com.velrivik.moduledevice.R.id.yello_close_img).setOnClickListener(v -> noProbeLayout.setVisibility(View.INVISIBLE));
        // The end alert is reused between taps, and its text and callback are set again on each
        // tap.
        endLayout.setOnClickListener(v -> {
            MyLog.ble("用户点击了结束按钮");
            if (endAlert == null) {
                endAlert = new com.tb.library_base.view.CommonAlert().builder(this);
            }
            endAlert.setText(getString(R.string.确定要结束本期护理吗), getString(R.string.取消), getString(R.string.确定))
                    .setCallBack(() -> {
                        // Guest logins get a login prompt and no report.
                        if (SharedHelper.getInstance().getVisitLoginType()) {
                            ToastUtil.showToast(getString(R.string.请先登录));
                            MyLog.http("游客登录不生成报告");
                            return;
                        }
                        // When ending is allowed, the reporting screen opens first and the report
                        // request goes to the device. The device's Report event then runs
                        // sendReportToService.
                        if (isEndEnable()) {
                            toActvity(ReportingActivity.class);
                            BleTool.getInstance().sendReport();
                        }
                    }).show();
        });
        levelLayout.setOnClickListener(view -> {
            // The level picker only opens while the ultrasound is idle.
            if (isIdle()) {
                switchStatus();
            }
        });
        level1Button.setOnClickListener(view -> {
            if (isIdle()) {
                allBtnDisable();
                level1Button.setSelected(true);
                sendLevel(0);
            }
        });
        level2Button.setOnClickListener(view -> {
            if (isIdle()) {
                allBtnDisable();
                level2Button.setSelected(true);
                sendLevel(1);
            }
        });
        level3Button.setOnClickListener(view -> {
            if (isIdle()) {
                allBtnDisable();
                level3Button.setSelected(true);
                sendLevel(2);
            }
        });
        level4Button.setOnClickListener(view -> {
            if (isIdle()) {
                allBtnDisable();
                level4Button.setSelected(true);
                sendLevel(3);
            }
        });
        // Level 5 goes through the server permission check, unlike levels 1 to 4.
        level5Button.setOnClickListener(view -> changeFourOrFiveLevel(false));
        qesImage.setOnClickListener(view -> {
        });
        findViewById(com.velrivik.moduledevice.R.id.one_pop_textView).setOnClickListener(v -> {
            // Choosing the mode that is already active just closes the popup without sending
            // anything.
            if (DataTool.instance().getModel() == 1) {
                dismissModelRlt();
                return;
            }
            changeModel(1);
        });
        findViewById(com.velrivik.moduledevice.R.id.two_pop_textView).setOnClickListener(v -> {
            if (DataTool.instance().getModel() == 2) {
                dismissModelRlt();
                return;
            }
            changeModel(2);
        });
        // The third, fourth and fifth options map to modes 3, 4 and 0. They have no same-mode
        // shortcut, so changeModel always runs for them.
        findViewById(com.velrivik.moduledevice.R.id.three_pop_textView).setOnClickListener(v -> changeModel(3));
        findViewById(com.velrivik.moduledevice.R.id.four_pop_textView).setOnClickListener(v -> changeModel(4));
        findViewById(com.velrivik.moduledevice.R.id.five_pop_textView).setOnClickListener(v -> changeModel(0));
        // EventBus throws if the same subscriber is registered twice, hence the check.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * Polls every 100 ms, starting at once, on the Timer's own thread. View changes go through
     * runOnUiThread, while BLE sends and detector calls run on the timer thread.
     */
    public void startAiTimer() {
        if (aiTimer == null) {
            aiTimer = new Timer();
            aiTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    if (DataTool.instance().getModel() == 0) {
                        //模式为0时不做部位识别
                        return;
                    }
                    int part = blazefacencnn.get_part();
                    // A part is sent to the device only when it changes. The special values 250
                    // and 251 are sent as 255.
                    if (currentPart != part) {
                        aiCount = 0;
                        if (part ==250 || part ==251 ) {
                            BleTool.getInstance().sendAiPart(255);
                        } else {
                            BleTool.getInstance().sendAiPart(part);
                        }
                    }
                    currentPart = part;
                    runOnUiThread(()->{
                        // Part 0 resets the count display and hides the hint.
                        if (part == 0) {
                            timesText.setText("0");
                            timesText.setVisibility(View.VISIBLE);
                            forbidImage.setVisibility(View.GONE);
                        }
                        toastText.setVisibility(part == 0 ? View.INVISIBLE : View.VISIBLE);
                        // Part 250 and part 251 each show their own hint and stop, skipping the
                        // forbid and limit checks below.
                        if (part == 250) {
                            MyLog.ble("部位-250");
                            toastText.setVisibility(View.VISIBLE);
                            toastText.setText("请按所选区域位置操作");
                            return;
                        }
                        if (part == 251) {
                            MyLog.ble("部位-251");
                            toastText.setVisibility(View.VISIBLE);
                            toastText.setText(getString(R.string.已完成本次护理));
                            return;
                        }
                        // Part 255 shows the forbidden-part UI, and every other part goes through
                        // the limit check.
                        if (part == 255) {
                            MyLog.ble("255部位");
                            forbidUi();
                        } else {
                            limitUIAbout();
                        }
                    });
                    // Alarm and working status are re-sent on every tick, not only when a device
                    // event arrives.
                    updateStatusAndFaceToAi();
                    // Status slot 0 above 1 asks the user to keep only one person in frame.
                    // Otherwise slot 2 values 2 and 3 ask the user to move closer or farther.
                    if (blazefacencnn.get_current_status(0) > 1) {
                        ToastUtil.showToast(getString(R.string.画面中请保持单人显示));
                    } else {
                        int current_status = blazefacencnn.get_current_status(2);
                        if (current_status == 2) {
                            ToastUtil.showToast(getString(R.string.请靠近一点));
                        } else if (current_status == 3) {
                            ToastUtil.showToast(getString(R.string.请远离一点));
                        }
                    }
                }
            }, 0, 100);
        }
    }

    private void sendACCToAi() {
        // Data is sent only while the camera is open, the mode is nonzero and float accelerometer
        // data exists. The three axes are copied into the shared imus buffer.
        if (cameraOpenFlag && DataTool.instance().getModel() !=0 && DataTool.instance().getAccXFloatData() != null) {
            imus[0] = DataTool.instance().getAccXData();
            imus[1] = DataTool.instance().getAccYData();
            imus[2] = DataTool.instance().getAccZData();
            blazefacencnn.report_imu_data(imus);
        }
    }

    public void stopAiTimer() {
        if (aiTimer != null) {
            // The field is cleared even when it was already null, so startAiTimer can always build
            // a fresh timer after a stop.
            aiTimer.cancel();
        }
        aiTimer = null;
    }

    private void reload() {
        // currentPart is still 0 here because onCreate runs before any polling, so the label shows
        // the text for part "0".
        partButton.setText("点击设置：" + CommonUtil.getPartFromDevice(getApplicationContext(), currentPart + ""));
        // Loads the detection model from the app assets; onResume opens the camera after this.
        blazefacencnn.loadModel(getAssets(), 0, 0);
        showTimesText();
    }

    private void sendReportToService() {
        // Guests produce no report, matching the check on the end button.
        if (SharedHelper.getInstance().getVisitLoginType()) {
            MyLog.ble("游客登录不生成报告");
            return;
        }
        Gson gson = new Gson();
        String req = gson.toJson(InitReportTool.initReport());
        // An empty serialized report is not uploaded and does not open the reporting screen.
        if (StringUtils.isEmpty(req)) {
            return;
        }
        MyLog.other("跳转到生成报告页面");
        // The end button has opened the reporting screen already when the user ended the care: it
        // is not stacked a second time.
        startActivity(new Intent(this, ReportingActivity.class).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP));
        HttpManager httpManager = new HttpManager();
        httpManager.updateReport(req, HttpResponseBean.class, new HttpManager.CommonCallBack<HttpResponseBean>() {

            @Override
            public void onResponse(HttpResponseBean response) {
                dismissAlert();
                // On success, the saved last report is cleared, the reporting screen is closed
                // through the DismissReporting event, and the returned index is stored before
                // opening the history detail page.
                if (response.success) {
                    SharedHelper.getInstance().setLastReport("");
                    EventBus.getDefault().post(Constants.DismissReporting);
                    Constants.currentReportIndex = response.data;
                    aliARouter("/device/historydetail");
                }
            }

            @Override
            public void onFailure() {
                dismissAlert();
                // On failure, only the reporting screen is closed, and the saved last report is
                // left in place.
                EventBus.getDefault().post(Constants.DismissReporting);
            }
        });
    }

}
