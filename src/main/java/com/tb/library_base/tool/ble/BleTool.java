/*
 * Runs one Bluetooth LE link to a device: it scans and caches advertised devices, connects, and
 * turns on notifications on a fixed service. Once notifications are on it raises the MTU, then
 * starts a heartbeat timer and a command-resend timer. Each incoming notification frame is checked
 * for its parity marker, head byte and tail byte, then dispatched on the command byte at index 3.
 * Decoded values go into DataTool and each change is posted as an int on EventBus. Outgoing frames
 * are built by ByteTool and written on the main looper through writeData. The singleton's fields
 * are shared by library callbacks, java.util.Timer threads and the main handler.
 */
package com.tb.library_base.tool.ble;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.os.Handler;
import android.os.Looper;

import cn.com.heaton.blelibrary.ble.Ble;
import cn.com.heaton.blelibrary.ble.BleLog;
import cn.com.heaton.blelibrary.ble.callback.BleConnectCallback;
import cn.com.heaton.blelibrary.ble.callback.BleMtuCallback;
import cn.com.heaton.blelibrary.ble.callback.BleNotifyCallback;
import cn.com.heaton.blelibrary.ble.callback.BleReadRssiCallback;
import cn.com.heaton.blelibrary.ble.callback.BleScanCallback;
import cn.com.heaton.blelibrary.ble.callback.BleWriteCallback;
import cn.com.heaton.blelibrary.ble.model.BleDevice;

import com.tb.library_base.R;
import com.tb.library_base.bean.BleCmdType;
import com.tb.library_base.bean.BleScanDevice;
import com.tb.library_base.bean.DeviceReport;
import com.tb.library_base.common.AppManager;
import com.tb.library_base.common.Constants;
import com.tb.library_base.myInterface.OtaCallBack;
import com.tb.library_base.myInterface.ScanCallBack;
import com.tb.library_base.tool.CommonUtil;
import com.tb.library_base.tool.MyLog;
import com.tb.library_base.tool.SharedHelper;
import com.tb.library_base.tool.StringUtils;
import com.tb.library_base.tool.ToastUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;

/**
 * Meant to be used through getInstance; the constructor is public, though, and every new instance
 * runs initBle again and so re-creates the library options and status callback.
 */
public class BleTool {
    private static final String TAG = "BleTool";
    /**
     * Volatile so the double-checked locking in getInstance never hands out a reference to a
     * half-built object.
     */
    private static volatile BleTool instance;
    /**
     * A single service holds both characteristics: writeData writes to writeUuid and openNoti
     * subscribes to notiUuid.
     */
    private static UUID serviceUUid = UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e");
    private static UUID writeUuid = UUID.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e");
    private static UUID notiUuid = UUID.fromString("6e400003-b5a3-f393-e0a9-e50e24dcca9e");
    /**
     * Compared with scan results in onLeScan to connect automatically, used by initBleStatus when
     * Bluetooth comes back on, and returned by getDeviceName when the connected device advertises
     * no name.
     */
    private String bleName;
    /**
     * Time of the last accepted connectDevice call; any further call within 1000 ms of it returns
     * without doing anything.
     */
    private long connectTime;
    /**
     * Set only in onReady and cleared by resetAllData; isConnect, writeData and getConnectedMac
     * all depend on it.
     */
    private BleDevice connectedDevice;
    /**
     * Time of the last scan that started; scan() refuses to start again within 5000 ms of it.
     */
    private long scanTime;
    private boolean isOpenVolume;
    /**
     * Allocated lazily with 26 slots, of which a 0x28 item fills the first 22.
     */
    private int[] limitTimes;
    /**
     * Cleared by resetAllData, so after any disconnect the OTA screen has to call setOtaCallBack
     * again to get progress and results.
     */
    private OtaCallBack otaCallBack;
    /**
     * Last level requested; reSendCmd resends this value while cmdType is SetLevel.
     */
    private int sendLevel;
    /**
     * Null whenever no resend is running; startCmdTimer creates a timer only when this is null, so
     * repeated starts never stack timers.
     */
    private Timer cmdTimer;
    /**
     * Given errors only for the failure codes listed in onConnectFailed, and dropped once used or
     * once a connection becomes ready.
     */
    private BleConnectCallBack connectCallBack;
    private Timer heartTimer;
    private Timer rssiTimer;
    /**
     * MTU asked for in setMTU; the rest of the connection setup waits on the reply to that
     * request.
     */
    private int mtuNum = 400;
    /**
     * Scan cache with one entry per advertised name; replaceDevice swaps out an older entry that
     * has the same name.
     */
    private List<BleScanDevice> bleDevices = new ArrayList<>();
    /**
     * Names the request the resend timer repeats and the reply that may stop it. resetAllData and
     * stopCmdTimer leave it unchanged.
     */
    private int cmdType = BleCmdType.None;
    public boolean enterDevicePageFlag = false;//当前是否进入设备控制页面
    /**
     * Index in otaList of the page being sent; a continue reply moves it forward and stores it in
     * SharedHelper so sendLastOta can resume.
     */
    private int otaIndex = 0;
    private int aiPart;
    /**
     * Raw list whose elements are cast to byte[] pages by sendOnePageData.
     */
    private ArrayList otaList;
    private ScanCallBack scanDeviceBack;
    /**
     * Posts writes, notification setup and MTU requests to the main thread, because callers
     * include Timer threads and library callbacks.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Counts the 1 s ticks of the command timer; a resend happens on every second tick.
     */
    private int cmdCount = 0;
    private int[] areas = new int[10];
    private int[] flags = new int[10];
    /**
     * Only indices 0 to 21 are written, two for each of the 11 payload bytes of a 0x0F item.
     */
    private int[] numberTimes = new int[26];
    /**
     * Cleared at the start of each 0x09 frame and set by any acceleration item. A 0x09 frame that
     * leaves it true gets no acknowledgement.
     */
    private boolean isAcc = false;
    /**
     * The report lists for heads A and B fill up over several 0x09 report packets and are cleared
     * when packet index 0 arrives.
     */
    public ArrayList<DeviceReport> aHeadReports = new ArrayList<>();
    public ArrayList<DeviceReport> bHeadReports = new ArrayList<>();
    /**
     * Reset to 0 in onReady; nothing else in this class changes it.
     */
    public int connectRetryCount = 0;
    /**
     * Zeroed by every writeData, so the heartbeat goes out only after about five idle seconds.
     */
    public int heartBeatCount = 0;

    public BleTool() {
        initBle();
    }

    /**
     * Parses a payload of items: an id byte, a high byte and a low byte, or an id plus 11 bytes
     * for 0x0F and 0x28. For example, {0x05,0x00,0x03, 0x03,0x00,0x50} sets the level to 3 and the
     * battery to 80. Unknown ids are skipped as 3-byte items. It is synchronized because both 0x08
     * and 0x09 frames call it from the notify callback.
     */
    private synchronized void allData(byte[] data) {
        boolean isLimitTimesItem;
        boolean isNumberTimesItem;
        for (int i = 0; i < data.length; i++) {
            isLimitTimesItem = false;
            isNumberTimesItem = false;
            // Offset of the item's last byte from its id: 2 for normal items, 11 for the two long
            // ones.
            int need = (data[i] == 0x0F || data[i] == 0x28) ? 11 : 2;
            // Stops as soon as the item would run past the array, so a truncated tail item is
            // ignored. For example, with length 5 and i at 3, 3+2 >= 5 ends the loop.
            if (i + need >= data.length) {
                break;
            }
            switch (data[i]) {
                case 0x01:
                    // The value 3 posts Charging. The value 4 forces the battery to 2 and posts
                    // Battery. DeviceStatus is posted in every case.
                    MyLog.ble("设备开关机状态: " + (data[i + 2] & 0xFF));
                    DataTool.instance().setStatus(data[i + 2] & 0xFF);
                    if ((data[i + 2] & 0xFF) == 3) {
                        notiData(Constants.Charging);
                    } else if ((data[i + 2] & 0xFF) == 4) {//充满
                        DataTool.instance().setBattery(2);
                        notiData(Constants.Battery);
                    }
                    notiData(Constants.DeviceStatus);
                    break;
                case 0x02:
                    MyLog.ble("刀头类型: " + (data[i + 2] & 0xFF));
                    DataTool.instance().setHeadType(data[i + 2] & 0xFF);
                    notiData(Constants.HeadType);
                    break;
                case 0x03:
                    // Relies on the status already stored, so a 0x01 item earlier in the same
                    // payload, or in an earlier frame, decides whether the reported level is
                    // replaced by 2.
                    if (DataTool.instance().getStatus() == 4) {//充满了
                        MyLog.ble("电量: 充满");
                        DataTool.instance().setBattery(2);
                    } else {
                        MyLog.ble("电量: " + (data[i + 2] & 0xFF));
                        DataTool.instance().setBattery(data[i + 2] & 0xFF);
                    }
                    notiData(Constants.Battery);
                    break;
                case 0x04:
                    MyLog.ble("屏幕亮度: " + (data[i + 2] & 0xFF));
                    DataTool.instance().setScreenLight(data[i + 2] & 0xFF);
                    notiData(Constants.ScreenLight);
                    break;
                case 0x05:
                    MyLog.ble("挡位: " + (data[i + 2] & 0xFF));
                    DataTool.instance().setLevel(data[i + 2] & 0xFF);
                    notiData(Constants.Level);
                    // Only a level reply that arrives while SetLevel is pending ends the resend;
                    // other pending requests keep it going.
                    if (cmdType == BleCmdType.SetLevel) {
                        stopCmdTimer();//设置挡位的时候，回复后停止重发
                    }
                    break;
                case 0x06:
                    MyLog.ble("工作模式: " + (data[i + 2] & 0xFF));
                    // The mode comes from the low byte and a separate flag from the high byte.
                    DataTool.instance().setModel(data[i + 2] & 0xFF);
                    DataTool.instance().setModelFlag(data[i + 1] & 0xFF);
                    notiData(Constants.Model);
                    break;
                case 0x07:
                    MyLog.ble("超声工作状态: " + (data[i + 2] & 0xFF));
                    DataTool.instance().setUltrasoundStatus(data[i + 2] & 0xFF);
                    notiData(Constants.UltrasoundStatus);
                    break;
                case 0x08:
                    MyLog.ble("发射次数0x08: " + (data[i + 2] & 0xFF));
                    // Two-byte values are high*256+low, as ByteTool writes them. For example,
                    // high 1 and low 2 give 258.
                    DataTool.instance().setOnceSendTimesSum((data[i + 1] & 0xFF) * 256 + (data[i + 2] & 0xFF));
                    notiData(Constants.Times);
                    break;
                case 0x09:
                    MyLog.ble("剂量: " + (data[i + 2] & 0xFF));
                    DataTool.instance().setOnceSendEngergySum((data[i + 1] & 0xFF) * 256 + (data[i + 2] & 0xFF));
                    notiData(Constants.Engery);
                    break;
                case 0x0A:
                    // Stored without posting an event.
                    DataTool.instance().setAllSendTimesSum((data[i + 1] & 0xFF) * 256 + (data[i + 2] & 0xFF));
                    break;
                case 0x20:
                    DataTool.instance().setPersent(data[i + 2] & 0xFF);
                    notiData(Constants.Persent);
                    break;
                case 0x21:
                    MyLog.ble("发射次数0x21: " + (data[i + 2] & 0xFF));
                    // Stored without posting an event.
                    DataTool.instance().setOneModelCount((data[i + 1] & 0xFF) * 256 + (data[i + 2] & 0xFF));
                    break;
                case 0x22:
                    MyLog.ble("自动发射设置: " + (data[i + 2] & 0xFF));
                    DataTool.instance().setAutoSendSet(data[i + 2] & 0xFF);
                    notiData(Constants.AutoSendSet);
                    break;
                // Having no break, the 0x23 bytes are also passed to setAccXData and set isAcc, so
                // the 0x09 frame that carries this item is not acknowledged.
                case 0x23:
                    MyLog.ble("护理头总发数: " + (data[i + 2] & 0xFF));
                    DataTool.instance().setHeadLifeTimeSum((data[i + 1] & 0xFF) * 256 + (data[i + 2] & 0xFF));
                    notiData(Constants.HeadToal);
                    //继续按X轴加速度数据处理
                case 0x24:
                    // Marks the frame as acceleration data so the 0x09 handler skips its
                    // acknowledgement.
                    isAcc = true;
                    // The raw signed bytes are passed on as they are; the conversion is up to
                    // DataTool.
                    DataTool.instance().setAccXData(data[i + 1], data[i + 2]);
                    notiData(Constants.AccX);
                    break;
                case 0x25:
                    isAcc = true;
                    DataTool.instance().setAccYData(data[i + 1], data[i + 2]);
                    notiData(Constants.AccY);
                    break;
                case 0x26:
                    isAcc = true;
                    DataTool.instance().setAccZData(data[i + 1], data[i + 2]);
                    notiData(Constants.AccZ);
                    break;
                // Each of the 11 payload bytes gives two entries, one from byteSpiltInt with true
                // and one with false, which fills numberTimes[0..21].
                case 0x0F:
                    MyLog.ble("部位次数");
                    numberTimes[0] = ByteTool.getInstance().byteSpiltInt(data[i + 1], true);
                    numberTimes[1] = ByteTool.getInstance().byteSpiltInt(data[i + 1], false);
                    numberTimes[2] = ByteTool.getInstance().byteSpiltInt(data[i + 2], true);
                    numberTimes[3] = ByteTool.getInstance().byteSpiltInt(data[i + 2], false);
                    numberTimes[4] = ByteTool.getInstance().byteSpiltInt(data[i + 3], true);
                    numberTimes[5] = ByteTool.getInstance().byteSpiltInt(data[i + 3], false);
                    numberTimes[6] = ByteTool.getInstance().byteSpiltInt(data[i + 4], true);
                    numberTimes[7] = ByteTool.getInstance().byteSpiltInt(data[i + 4], false);
                    numberTimes[8] = ByteTool.getInstance().byteSpiltInt(data[i + 5], true);
                    numberTimes[9] = ByteTool.getInstance().byteSpiltInt(data[i + 5], false);
                    numberTimes[10] = ByteTool.getInstance().byteSpiltInt(data[i + 6], true);
                    numberTimes[11] = ByteTool.getInstance().byteSpiltInt(data[i + 6], false);
                    numberTimes[12] = ByteTool.getInstance().byteSpiltInt(data[i + 7], true);
                    numberTimes[13] = ByteTool.getInstance().byteSpiltInt(data[i + 7], false);
                    numberTimes[14] = ByteTool.getInstance().byteSpiltInt(data[i + 8], true);
                    numberTimes[15] = ByteTool.getInstance().byteSpiltInt(data[i + 8], false);
                    numberTimes[16] = ByteTool.getInstance().byteSpiltInt(data[i + 9], true);
                    numberTimes[17] = ByteTool.getInstance().byteSpiltInt(data[i + 9], false);
                    numberTimes[18] = ByteTool.getInstance().byteSpiltInt(data[i + 10], true);
                    numberTimes[19] = ByteTool.getInstance().byteSpiltInt(data[i + 10], false);
                    numberTimes[20] = ByteTool.getInstance().byteSpiltInt(data[i + 11], true);
                    numberTimes[21] = ByteTool.getInstance().byteSpiltInt(data[i + 11], false);

                    DataTool.instance().setNumberTimes(numberTimes);

                    notiData(Constants.PartLimit);
                    isNumberTimesItem = true;
                    break;
                // Filled in the same way as 0x0F, but no event is posted here; listeners hear
                // about limits only through the PartLimit event of a 0x0F item.
                case 0x28:
                    MyLog.ble("部位限制次数");
                    if (limitTimes == null)
                        limitTimes = new int[26];
                    limitTimes[0] = ByteTool.getInstance().byteSpiltInt(data[i + 1], true);
                    limitTimes[1] = ByteTool.getInstance().byteSpiltInt(data[i + 1], false);
                    limitTimes[2] = ByteTool.getInstance().byteSpiltInt(data[i + 2], true);
                    limitTimes[3] = ByteTool.getInstance().byteSpiltInt(data[i + 2], false);
                    limitTimes[4] = ByteTool.getInstance().byteSpiltInt(data[i + 3], true);
                    limitTimes[5] = ByteTool.getInstance().byteSpiltInt(data[i + 3], false);
                    limitTimes[6] = ByteTool.getInstance().byteSpiltInt(data[i + 4], true);
                    limitTimes[7] = ByteTool.getInstance().byteSpiltInt(data[i + 4], false);
                    limitTimes[8] = ByteTool.getInstance().byteSpiltInt(data[i + 5], true);
                    limitTimes[9] = ByteTool.getInstance().byteSpiltInt(data[i + 5], false);
                    limitTimes[10] = ByteTool.getInstance().byteSpiltInt(data[i + 6], true);
                    limitTimes[11] = ByteTool.getInstance().byteSpiltInt(data[i + 6], false);
                    limitTimes[12] = ByteTool.getInstance().byteSpiltInt(data[i + 7], true);
                    limitTimes[13] = ByteTool.getInstance().byteSpiltInt(data[i + 7], false);
                    limitTimes[14] = ByteTool.getInstance().byteSpiltInt(data[i + 8], true);
                    limitTimes[15] = ByteTool.getInstance().byteSpiltInt(data[i + 8], false);
                    limitTimes[16] = ByteTool.getInstance().byteSpiltInt(data[i + 9], true);
                    limitTimes[17] = ByteTool.getInstance().byteSpiltInt(data[i + 9], false);
                    limitTimes[18] = ByteTool.getInstance().byteSpiltInt(data[i + 10], true);
                    limitTimes[19] = ByteTool.getInstance().byteSpiltInt(data[i + 10], false);
                    limitTimes[20] = ByteTool.getInstance().byteSpiltInt(data[i + 11], true);
                    limitTimes[21] = ByteTool.getInstance().byteSpiltInt(data[i + 11], false);


                    DataTool.instance().setLimitTimes(limitTimes);

                    isLimitTimesItem = true;
                    break;

                // Alarm 11 outside the device page returns from allData, so any items after it in
                // the same payload are not parsed. Every other alarm shows a toast.
                case 0x15://故障告警
                    MyLog.ble("故障告警: " + (data[i + 2] & 0xFF));
                    int alermValue = data[i + 2] & 0xFF;
                    DataTool.instance().setAlarm(alermValue);
                    notiData(Constants.DeviceAlarm);
                    if (!enterDevicePageFlag && alermValue == 11) {//未进入设备控制页面时，不弹提示
                        MyLog.ble("没有进入到控制页面");
                        return;
                    }
                    ToastUtil.showToast(CommonUtil.deviceAlerm(CommonUtil.getCurrentActivity(), alermValue));
                    break;
                case 0x1E:
                    MyLog.ble("音量: " + (data[i + 2] & 0xFF));
                    DataTool.instance().setVoiceFlag(data[i + 2] & 0xFF);
                    notiData(Constants.VolumeFlag);
                    break;
            }
            // Together with the loop's i++ this moves 3 bytes past a normal item and 12 past a
            // 0x0F or 0x28 item.
            if (!isLimitTimesItem && !isNumberTimesItem) {
                i += 2;
            } else {
                i = i + 11;
            }
        }


    }

    /**
     * Connects at once when the name is in the scan cache; otherwise starts a scan, whose onLeScan
     * connects when a device with a matching name shows up.
     */
    private void connect(String bleName) {
        BleScanDevice bleDe = getBleDe(bleName);
        if (bleDe != null) {
            MyLog.ble("connect: " + bleDe.getName());
            connectDevice(bleDe.getMac());
        } else {
            scan();
        }
    }

    /**
     * Returns the first cached entry whose name equals bleName. Entries with a null name never
     * match, and a null argument matches nothing.
     */
    private BleScanDevice getBleDe(String bleName) {
        for (BleScanDevice device : bleDevices) {
            if (device.getName() != null && device.getName().equals(bleName)) {
                return device;
            }
        }
        return null;
    }

    /**
     * Double-checked locking: only the first caller builds the instance and so runs initBle.
     */
    public static BleTool getInstance() {
        if (instance == null) {
            synchronized (BleTool.class) {
                if (instance == null) {
                    instance = new BleTool();
                }
            }
        }
        return instance;
    }

    /**
     * Reached only from the MTU reply, so the heartbeat and the success event come after
     * notifications and the MTU are set up.
     */
    private void handShakeSuccess() {
        startHeartTimer();
        notiData(Constants.BleConnectSuccess);
    }

    private void writeAll() {
        writeData(ByteTool.getInstance().sendAll());
    }

    private void writeDeviceSN() {
        writeData(ByteTool.getInstance().sendDeviceSN());
    }

    private void writeHeadSN() {
        writeData(ByteTool.getInstance().sendHeadSN());
    }

    private void writeMcuVersion() {
        writeData(ByteTool.getInstance().sendMCUVersion());
    }

    private void writeReport() {
        writeData(ByteTool.getInstance().sendReport());
    }

    /**
     * Resets the heartbeat idle count at once from any thread, then performs the write later on
     * the main looper. If the link is down when the post runs, the frame is dropped silently. A
     * failed write is not retried here; repeating is left to the command timer.
     */
    public synchronized void writeData(byte[] data) {
        heartBeatCount = 0;
        handler.post(() -> {
            if (isConnect()) {
                Ble.getInstance().writeByUuid(connectedDevice, data, serviceUUid, writeUuid, new BleWriteCallback<BleDevice>() {
                    @Override
                    public void onWriteFailed(BleDevice device, int errorCode) {
                        super.onWriteFailed(device, errorCode);
                    }

                    @Override
                    public void onWriteSuccess(BleDevice device, BluetoothGattCharacteristic characteristic) {
                        MyLog.ble("onWriteSuccess");
                    }
                });
            }
        });
    }

    /**
     * Progress is (otaIndex+1)*pageSize/binSize*100 in float, truncated to int. For example, index
     * 9, pages of 128 and a 4096-byte bin give 10*128/4096*100 = 31.25, so 31. When the bin type
     * is not 1 to 3, both sizes stay 0, the division gives NaN and the progress is 0.
     */
    private void otaProgress() {
        int allSize = 0;
        int oneSize = 0;
        if (Constants.otaBinType == 1) {
            allSize = ByteTool.getInstance().otaBean1.getBinSize();
            oneSize = ByteTool.getInstance().otaBean1.getOneCount();
        } else if (Constants.otaBinType == 2) {
            allSize = ByteTool.getInstance().otaBean2.getBinSize();
            oneSize = ByteTool.getInstance().otaBean2.getOneCount();
        } else if (Constants.otaBinType == 3) {
            allSize = ByteTool.getInstance().otaBean3.getBinSize();
            oneSize = ByteTool.getInstance().otaBean3.getOneCount();
        }

        float p = ((otaIndex + 1.0f) * oneSize) / allSize * 100;
        MyLog.ble("otaIndex：" + otaIndex);
        MyLog.ble("oneSize：" + oneSize);
        MyLog.ble("allSize：" + allSize);
        int progress = (int) p;
        MyLog.ble("progress：" + progress);

        if (otaCallBack != null) {
            otaCallBack.progress(progress);
        }

    }

    /**
     * Runs on the command timer thread and repeats whichever request cmdType names, until a
     * matching reply calls stopCmdTimer or the link drops.
     */
    private void reSendCmd() {
        //链接断开
        if (!isConnect()) {
            // Runs on the timer thread, so cancelling here stops further ticks; cancelling from
            // inside a task is allowed.
            stopCmdTimer();
            return;
        }

        //指令类型未设置
        if (cmdType == BleCmdType.None) {
            // Stopped through the main handler. Request types without a branch below, such as
            // Volume, OTAing and StartOta, keep the timer ticking but write nothing.
            handler.post(this::stopCmdTimer);return;
        }

        MyLog.ble("reSendCmd: " + cmdType);

        //获取护理头sn码
        if (cmdType == BleCmdType.HeadSN) {
            writeHeadSN();
        }

        //获取所有指令
        if (cmdType == BleCmdType.All) {
            writeAll();
        }

        //设置档位
        if (cmdType == BleCmdType.SetLevel) {
            // Goes through the public sendLevel, which keeps cmdType at SetLevel and finds the
            // timer already running.
            sendLevel(sendLevel);
        }

        //获取上报数据
        if (cmdType == BleCmdType.Report) {
            writeReport();
        }

        //设置AI部位
        if (cmdType == BleCmdType.Part) {
            // A non-zero part keeps the timer running; a part of 0 would stop it.
            sendAiPart(aiPart);
        }

        //获取主板sn码
        if (cmdType == BleCmdType.DeviceSN) {
            writeDeviceSN();
        }

        //获取设备版本号
        if (cmdType == BleCmdType.Version) {
            writeMcuVersion();
        }
    }

    /**
     * Removes any entry with the same name and appends the new one, so each name appears once and
     * the latest result is last.
     */
    private void replaceDevice(BleScanDevice device) {
        BleScanDevice bleDe = getBleDe(device.getName());
        if (bleDe != null) {
            bleDevices.remove(bleDe);
        }
        bleDevices.add(device);
    }

    /**
     * Sets cmdType to OTAing even when it returns early, and an index past the end of the list
     * ends the upload silently. Progress is reported before the page is written.
     */
    private void sendOnePageData() {
        cmdType = BleCmdType.OTAing;
        if (otaList == null)
            return;
        if (otaList.size() <= otaIndex)
            return;

        MyLog.ble("发送的索引: " + otaIndex);
        byte[] bytes = (byte[]) otaList.get(otaIndex);

        otaProgress();

        writeData(bytes);
    }

    private void setLevel(int level) {
        sendLevel = level;

        writeData(ByteTool.getInstance().sendLevel(level));
    }

    private void setVolume(boolean isOpenVolume) {
        this.isOpenVolume = isOpenVolume;

        writeData(ByteTool.getInstance().sendVolume(this.isOpenVolume));
    }

    /**
     * The first tick runs at once and only counts to 1. The second, one second later, resends and
     * resets the count. After the caller's own first write, resends therefore follow about 1 s
     * later and then every 2 s.
     */
    private void startCmdTimer() {
        if (cmdTimer == null) {
            cmdTimer = new Timer();
            cmdTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    cmdCount += 1;
                    MyLog.ble("cmd_run: " + cmdCount);
                    if (cmdCount > 1) {
                        cmdCount = 0;
                        reSendCmd();
                    }
                }
            }, 0, 1000);
        }
    }

    /**
     * Ignores calls within 1000 ms of the last accepted one, which also lets the 1 s delayed
     * retries in this class pass.
     */
    public void connectDevice(String mac) {
        if (System.currentTimeMillis() - connectTime <= 1000)
            return;
        connectTime = System.currentTimeMillis();

        MyLog.ble("connectDevice: " + mac);
        Ble.getInstance().connect(mac, new BleConnectCallback<BleDevice>() {
            @Override
            public void onConnectCancel(BleDevice device) {
                super.onConnectCancel(device);
                MyLog.ble("onConnectCancel: ");
                notiData(Constants.BleConnectFailure);
                resetAllData();
            }

            @Override
            public void onConnectFailed(BleDevice device, int errorCode) {
                super.onConnectFailed(device, errorCode);
                notiData(Constants.BleConnectFailure);
                MyLog.ble("onConnectFailed: " + errorCode);
                if (errorCode == 2031 || errorCode == 2034 || errorCode == 2033 || errorCode == 2032) {
                    if (connectCallBack != null) {
                        connectCallBack.onFailure(errorCode);
                        connectCallBack = null;
                    }
                } else {
                    if (2035 == errorCode) {
                        disConnectCurrent();
                        // disConnectCurrent releases and re-creates the library; the 1000 ms delay
                        // also clears connectDevice's guard.
                        handler.postDelayed(() -> connectDevice(device.getBleAddress()), 1000);
                    }
                }

                resetAllData();

            }

            @Override
            public void onConnectionChanged(BleDevice device) {
                if (device.isDisconnected()) {
                    MyLog.ble("onConnectionChanged: isDisconnected");
                    notiData(Constants.BleConnectFailure);

                    resetAllData();
                }
            }

            @SuppressLint("MissingPermission")
            @Override
            public void onReady(BleDevice device) {
                super.onReady(device);

                MyLog.ble("onReady: ");
                notiData(Constants.BleConnectReady);
                connectCallBack = null;
                connectRetryCount = 0;
                connectedDevice = device;
                BluetoothGatt bluetoothGatt = Ble.getInstance().getBleRequest().getBluetoothGatt(device.getBleAddress());
                if (bluetoothGatt != null) {
                    bluetoothGatt.requestConnectionPriority(BluetoothGatt.CONNECTION_PRIORITY_HIGH);
                }
                handler.post(() -> openNoti(device));
            }
        });
    }

    /**
     * When a scan is running it is stopped and the connection waits 1 s; otherwise it connects at
     * once.
     */
    public void connectInScanPage(String mac, BleConnectCallBack connectCallBack) {
        this.connectCallBack = connectCallBack;
        if (Ble.getInstance().isScanning()) {
            stopScan();

            handler.postDelayed(() -> connectDevice(mac), 1000);
        } else {
            connectDevice(mac);
        }
    }

    /**
     * Disconnects, posts a failure event even when nothing was connected, clears state, and then
     * releases and re-creates the whole library, which also registers the status callback again.
     */
    public void disConnectCurrent() {
        MyLog.ble("disConnectCurrent");
        if (connectedDevice != null) {
            Ble.getInstance().disconnect(connectedDevice);
        }
        Ble.getInstance().disconnectAll();
        notiData(Constants.BleConnectFailure);

        resetAllData();

        releaseBle();

        initBle();
    }

    public String getConnectedMac() {
        if (isConnect()) {
            String bleAddress = connectedDevice.getBleAddress();
            MyLog.ble("current mac: " + bleAddress);
            return bleAddress;
        } else {
            return null;
        }
    }

    /**
     * Needs a live connection. An empty advertised name falls back to bleName, which may be null.
     */
    public String getDeviceName() {
        if (connectedDevice != null && connectedDevice.isConnected()) {
            MyLog.ble("getDeviceName:" + connectedDevice.getBleName());
            if (StringUtils.isEmpty(connectedDevice.getBleName()))
                return bleName;
            return connectedDevice.getBleName();
        }

        return null;
    }

    /**
     * Builds new BleScanDevice objects with false as the first argument, so changes to the
     * returned list never touch the cache.
     */
    public List<BleScanDevice> getScanDevices() {
        List<BleScanDevice> list = new ArrayList<>();
        for (BleScanDevice device : bleDevices) {
            list.add(new BleScanDevice(false, device.getName(), device.getMac(), device.getScanRecord(), device.getRssi()));
        }
        return list;
    }

    /**
     * If the same address is already connected there is no reconnect: it sends the version
     * request, or posts toUpdate while an OTA bin type is active. Any other case clears the OTA
     * type, drops otaBean1 and otaBean2, and connects.
     */
    public void homePageConnect(String mac, BleConnectCallBack connectCallBack) {
        this.connectCallBack = connectCallBack;
        if (isConnect()) {
            if (connectedDevice != null) {
                String bleAddress = connectedDevice.getBleAddress();
                MyLog.ble("当前连接的mac地址:" + bleAddress);
                MyLog.ble("需要连接的mac：" + mac);

                // A null mac compares unequal, so it goes on to a normal connect.
                if (bleAddress.equals(mac)) {//已连接同一个设备，不再需要连接
                    MyLog.ble("已连接设备，获取全部指令");
                    if (Constants.otaBinType != 0) {//ota升级中，不发送其他指令
                        notiData(Constants.toUpdate);
                    } else {
                        sendMcuVersion();//发送版本指令
                    }
                    return;
                } else {
                    MyLog.ble("设备mac和当前不相等");
                }
            }
        }

        Constants.otaBinType = 0;
        ByteTool.getInstance().otaBean1 = null;
        ByteTool.getInstance().otaBean2 = null;

        connectDevice(mac);
    }

    /**
     * The scan period of 5 s matches the 5000 ms guard in scan(). Init failure is only logged. The
     * status callback is registered again on every call.
     */
    public void initBle() {
        MyLog.ble("initBle");
        Ble.options()
                .setLogBleEnable(false)//设置是否输出打印蓝牙日志
                .setThrowBleException(false)//设置是否抛出蓝牙异常
                .setLogTAG("AndroidBLE")//设置全局蓝牙操作日志TAG
                .setAutoConnect(false)//设置是否自动连接
                .setIgnoreRepeat(false)//设置是否过滤扫描到的设备(已扫描到的不会再次扫描)
                .setConnectFailedRetryCount(5)
                .setConnectTimeout(5 * 1000)//设置连接超时时长
                .setScanPeriod(5 * 1000)//设置扫描时长
                .setMaxConnectNum(1)//最大连接数量
                .create(AppManager.Companion.getAppContext(), new Ble.InitCallback() {
                    @Override
                    public void failed(int failedCode) {
                        BleLog.e("MainApplication", "初始化失败：" + failedCode);
                    }

                    @Override
                    public void success() {
                        BleLog.e("MainApplication", "初始化成功");
                    }
                });
        initBleStatus();
    }

    /**
     * Logs on every call, including those from the timer threads.
     */
    public boolean isConnect() {
        if (connectedDevice != null) {
            boolean connected = connectedDevice.isConnected();
            MyLog.ble("当前设备连接状态: " + connected);
            return connected;
        } else {
            MyLog.ble("当前无设备");
        }
        return false;
    }

    /**
     * The RSSI value is not used, and exceptions are swallowed so the timer thread keeps running.
     */
    public void readRssi() {
        if (connectedDevice == null) return;
        try {
            Ble.getInstance().readRssi(connectedDevice, new BleReadRssiCallback<BleDevice>() {
                @Override
                public void onReadRssiSuccess(BleDevice device, int rssi) {
                    super.onReadRssiSuccess(device, rssi);
                }
            });
        } catch (Exception ignored) {

        }

    }

    public void releaseBle() {
        MyLog.ble("releaseBle");
        try {
            Ble.getInstance().getBleRequest().close();
            Ble.getInstance().released();
        } catch (Exception e) {
        }

    }

    /**
     * Leaves cmdType, otaIndex and the scan cache unchanged; only the link, OTA listener, head
     * type, limits and timers are reset.
     */
    public void resetAllData() {
        MyLog.ble("resetAllData");
        otaCallBack = null;
        connectedDevice = null;
        DataTool.instance().headType = -1;
        DataTool.instance().setLimitTimes(null);
        stopCmdTimer();
        stopRssiTimer();
        stopHeartTimer();
    }

    /**
     * Refuses within 5000 ms of the last start, calls frequentScan and returns false; otherwise it
     * records the time, calls scanStart and returns true.
     */
    public boolean scan() {
        if (System.currentTimeMillis() - scanTime <= 5000) {
            if (scanDeviceBack != null) {
                scanDeviceBack.frequentScan();
            }
            return false;
        }
        scanTime = System.currentTimeMillis();
        if (scanDeviceBack != null) {
            scanDeviceBack.scanStart();
        }

        Ble.getInstance().startScan(new BleScanCallback<BleDevice>() {

            @Override
            public void onScanFailed(int errorCode) {
                super.onScanFailed(errorCode);
                MyLog.ble("onScanFailed: " + errorCode);

                // Any failure code outside the four listed turns Bluetooth off and rebuilds the
                // library from scratch.
                if (errorCode != 2020 && errorCode != 2021 && errorCode != 2006 && errorCode != 2008) {
                    Ble.getInstance().turnOffBlueTooth();
                    resetAllData();
                    releaseBle();
                    initBle();
                }
            }

            @Override
            public void onStop() {
                super.onStop();
                if (scanDeviceBack != null) {
                    scanDeviceBack.scanStop();
                }
            }

            @Override
            public void onLeScan(BleDevice device, int rssi, byte[] scanRecord) {
                if (device == null || device.getBleName() == null)
                    return;

                MyLog.ble("onLeScan--BleName: " + device.getBleName() + "mac: " + device.getBleAddress());

                BleScanDevice bleScanDevice = new BleScanDevice(false, device.getBleName(), device.getBleAddress(), scanRecord, rssi);
                replaceDevice(bleScanDevice);

                if (device.getBleName() != null && device.getBleName().contains("SC_")) {
                    //传递过滤后的设备名称和mac地址
                    if (scanDeviceBack != null) {
                        if (bleScanDevice.getName() != null)
                            scanDeviceBack.scanBack(bleScanDevice, 0);
                    }
                } else {

                    String name = device.getBleName();
                    if (name != null && name.equals(bleName)) {
                        stopScan();
                        // The library request is closed before connecting, right after the scan
                        // has been stopped.
                        Ble.getInstance().getBleRequest().close();
                        connectDevice(device.getBleAddress());
                    }
                }
            }
        });
        return true;
    }

    /**
     * A part of 0 stops the resend timer but still sets cmdType to Part and writes once.
     */
    public void sendAiPart(int part) {
        aiPart = part;
        if (part != 0) {
            startCmdTimer();
        } else {
            stopCmdTimer();
        }

        cmdType = BleCmdType.Part;

        writeData(ByteTool.getInstance().sendPart(part));
    }

    /**
     * Starts the 1 s timer, records the request type for reSendCmd and writes the first request.
     * The same pattern is used by every send method that repeats.
     */
    public void sendAll() {
        startCmdTimer();
        cmdType = BleCmdType.All;
        writeAll();
    }

    public void sendDeviceSN() {
        startCmdTimer();
        cmdType = BleCmdType.DeviceSN;
        writeDeviceSN();
    }

    public void sendHeadSN() {
        startCmdTimer();
        cmdType = BleCmdType.HeadSN;
        writeHeadSN();
    }

    //从缓存恢复上次的ota片区和索引，继续发送
    public void sendLastOta() {
        // Restores the bin type, list and index from SharedHelper. ByteTool's matching otaBean
        // must already be loaded. A stored type outside 1 to 3 keeps the previous otaList.
        int otaBinType = SharedHelper.getInstance().getOtaBinType();
        Constants.otaBinType = otaBinType;
        if (otaBinType == 1) {
            otaList = ByteTool.getInstance().otaBean1.otaList;
        } else if (otaBinType == 2) {
            otaList = ByteTool.getInstance().otaBean2.otaList;
        } else if (otaBinType == 3) {
            otaList = ByteTool.getInstance().otaBean3.otaList;
        }
        otaIndex = SharedHelper.getInstance().getOtaIndex();
        MyLog.ble("发送上一个缓存index：" + otaIndex);
        sendOnePageData();
    }


    public void sendLevel(int level) {
        startCmdTimer();
        cmdType = BleCmdType.SetLevel;
        setLevel(level);
    }

    public void sendMcuVersion() {
        startCmdTimer();
        cmdType = BleCmdType.Version;
        writeMcuVersion();
    }


    public void sendReport() {
        startCmdTimer();
        cmdType = BleCmdType.Report;
        writeReport();
    }

    /**
     * No resend timer is used. A non-numeric otaUpgradeType makes parseInt throw
     * NumberFormatException; an empty one sends 0.
     */
    public void sendStartOta() {
        cmdType = BleCmdType.StartOta;
        int upgradeType = 0;
        if (!StringUtils.isEmpty(Constants.otaInfo.data.otaUpgradeType)) {
            upgradeType = Integer.parseInt(Constants.otaInfo.data.otaUpgradeType);
        }
        writeData(ByteTool.getInstance().sendBinInfo(upgradeType));
    }

    /**
     * Starts the resend timer, but reSendCmd has no Volume branch, so only this first write is
     * sent.
     */
    public void sendVolume(boolean isOpen) {
        startCmdTimer();
        cmdType = BleCmdType.Volume;
        setVolume(isOpen);
    }

    public void setScanCallBack(ScanCallBack scanCallBack) {
        scanDeviceBack = scanCallBack;
    }

    /**
     * Ticks every second, and writeData sets the count back to 0. On the fifth tick with no write
     * in between, a heartbeat with the current seconds value goes out; the heartbeat's own write
     * then restarts the count.
     */
    public void startHeartTimer() {
        if (heartTimer == null) {
            heartTimer = new Timer();
            heartTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    heartBeatCount += 1;
                    if (heartBeatCount > 4) {//无数据发送时每5秒发送一次心跳包
                        heartBeatCount = 0;

                        String currentSecondTime = CommonUtil.getCurrentSecondTime();
                        writeData(ByteTool.getInstance().heartBeat(Integer.parseInt(currentSecondTime)));
                    }
                }
            }, 0, 1000);
        }
    }

    /**
     * First read after 1 s and then every 10 s; it stops itself once isConnect reports no
     * connection.
     */
    public void startRssiTimer() {
        if (rssiTimer == null) {
            rssiTimer = new Timer();
            rssiTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    if (isConnect()) {
                        readRssi();
                    } else {
                        stopRssiTimer();
                    }
                }
            }, 1000, 10000);
        }
    }

    /**
     * Sets the listener before scanning so that scanStart or frequentScan reach it; any exception
     * is reported as false.
     */
    public boolean startScan(ScanCallBack scanBack) {
        scanDeviceBack = scanBack;
        try {
            return scan();
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Resets cmdCount so the next timer starts from a fresh count; cmdType is left as it was.
     */
    public void stopCmdTimer() {
        if (cmdTimer != null) {
            cmdTimer.cancel();
        }
        cmdTimer = null;
        cmdCount = 0;
    }

    public void stopHeartTimer() {
        if (heartTimer != null) {
            heartTimer.cancel();
        }
        heartTimer = null;
    }

    public void stopRssiTimer() {
        if (rssiTimer != null) {
            rssiTimer.cancel();
        }
        rssiTimer = null;
    }

    public void stopScan() {
        MyLog.ble("stopScan: ");
        try {
            Ble.getInstance().stopScan();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Whenever the adapter reports Bluetooth on and bleName is set, it connects by name, either
     * from the cache or through a new scan.
     */
    private void initBleStatus() {

        Ble.getInstance().setBleStatusCallback(status -> {
            if (status && bleName != null) {
                connect(bleName);
            }
        });
    }

    /**
     * The int is boxed and posted, so subscribers receive an Integer event.
     */
    private void notiData(int type) {
        EventBus.getDefault().post(type);
    }

    /**
     * A frame is value[0] head, value[1] marker, value[2] random byte, value[3] command, then
     * payload, then the tail byte. The head and tail are checked by ByteTool against the frame
     * itself.
     */
    private void openNoti(BleDevice device) {

        Ble.getInstance().enableNotifyByUuid(device, true, serviceUUid, notiUuid, new BleNotifyCallback<BleDevice>() {
            @Override
            public void onChanged(BleDevice device, BluetoothGattCharacteristic characteristic) {
                byte[] value = characteristic.getValue();
                MyLog.ble("data: " + value.length + "---" + ByteTool.getInstance().encodeHexString(value));
                int n = value.length;
                // At least head, marker, random byte and command are required before any index is
                // read.
                if (value.length < 4) {
                    return;
                }

                Activity activity = CommonUtil.getCurrentActivity();
                // For example, a random byte of 0x10 (16, even) needs 0xAA, and 0x11 (17, odd)
                // needs 0x55.
                if ((value[2] & 0xff) % 2 == 0) {//随机数为偶数时第二个字节应为0xAA，否则应为0x55
                    if (value[1] != (byte) 0xAA) {
                        MyLog.ble("random data error ");
                        return;
                    }
                } else {
                    if (value[1] != 0x55) {
                        MyLog.ble("random data error ");
                        return;
                    }
                }

                if (value[0] != (byte) ByteTool.getInstance().initHead(value)) {
                    MyLog.ble("head error ");
                    return;
                }
                if (value[n - 1] != ByteTool.getInstance().initTail(value)) {
                    MyLog.ble("tail error ");
                    return;
                }

                byte[] data;
                switch (value[3]) {

                    // The serial number is bytes 5 to n-2, which leaves out the tail. For example,
                    // a 16-byte frame gives 10 bytes, at 5 to 14, decoded with the default
                    // charset.
                    case 0x0B:
                        if (value.length < 6) {
                            break;
                        }
                        data = new byte[value.length - 6];
                        System.arraycopy(value, 5, data, 0, data.length);
                        String pcbSn = new String(data);
                        MyLog.ble("主板sn: " + pcbSn);

                        DataTool.instance().setDeviceSn(pcbSn);
                        notiData(Constants.DeviceSN);

                        if (cmdType == BleCmdType.DeviceSN) {
                            stopCmdTimer();
                        }
                        break;

                    case 0x07:
                        // Answers only an 8-byte frame with 6 at index 6, echoing the random byte
                        // value[2].
                        if (value.length == 8 && value[6] == 6) {
                            MyLog.ble("收到设备时间请求");
                            writeData(ByteTool.getInstance().sendTime(value[2]));
                        }
                        break;

                    case 0x08:
                        //收到与请求随机数一致的应答后停止重发
                        if (value.length < 7) {
                            break;
                        }
                        // Stops resending whatever cmdType is pending once the echoed byte equals
                        // Constants.random.
                        if (value[4] == Constants.random.byteValue()) {
                            stopCmdTimer();
                        }
                        // The payload is bytes 6 to n-2. For example, a 12-byte frame gives 5
                        // bytes, at 6 to 10.
                        data = new byte[value.length - 7];
                        System.arraycopy(value, 6, data, 0, data.length);
                        MyLog.ble("08-cmd");
                        allData(data);
                        break;

                    case 0x09:
                        //主动上报数据
                        MyLog.ble("09-cmd");

                        // Reset for each frame so that only acceleration items in this frame can
                        // suppress the acknowledgement.
                        isAcc = false;
                        if (value.length < 6) {
                            break;
                        }
                        // Value 0x1F marks a report packet: value[4] is the count, value[6] the
                        // packet index, and 7-byte records start at 7. Any other value is a normal
                        // item payload from byte 5.
                        if (value[5] == 0x1F) {
                            if (value.length < 8) {
                                break;
                            }
                            MyLog.ble("report data" + ByteTool.getInstance().encodeHexString(value));

                            int reportSize = value[4] & 0xff;
                            MyLog.ble("报告个数: " + reportSize);

                            int index = value[6] & 0xff;
                            MyLog.ble("分包索引: " + index);

                            // Packet index 0 starts a new report, so earlier lists are dropped;
                            // later packets add to them.
                            if (value[6] == 0) {
                                aHeadReports.clear();
                                bHeadReports.clear();
                            }

                            // n-8 bytes, from 7 to n-2. The loop condition leaves out a trailing
                            // partial record.
                            data = new byte[value.length - 8];
                            System.arraycopy(value, 7, data, 0, data.length);
                            for (int j = 0; j + 6 < data.length; j += 7) {
                                // A first byte of 0xFF (-1 as a signed byte) marks a summary
                                // record; anything else is a single report.
                                if (data[j] == -1) {
                                    // Energy is in tenths. For example, high 1 and low 5 give
                                    // (256+5)/10 = 26.1.
                                    int allEngery = (data[j + 5] & 0xff) * 256 + (data[j + 6] & 0xff);
                                    float f = allEngery / 10.0f;
                                    if (data[j + 1] == 0) {//A
                                        MyLog.ble("A头总能量: " + f);
                                        DataTool.instance().setaAllEngery(f);
                                    } else if (data[j + 1] == 1) {//B
                                        MyLog.ble("B头总能量: " + f);
                                        // Only a B summary with 27 at offset 2 carries a work time
                                        // in offsets 3 and 4.
                                        if (data[j + 2] == 27) {
                                            int workTime = (data[j + 3] & 0xff) * 256 + (data[j + 4] & 0xff);
                                            MyLog.ble("工作时长: " + workTime);
                                            DataTool.instance().setWorkTime(workTime);
                                        }
                                        // The B summary counts as the end of the report: the lists
                                        // are stored and Report is posted 500 ms later.
                                        DataTool.instance().setbAllEngery(f);

                                        //缓存A\B头的报告数据
                                        DataTool.instance().setaHeadList(aHeadReports);
                                        DataTool.instance().setbHeadList(bHeadReports);

                                        //所有报告接收完毕
                                        handler.postDelayed(() -> notiData(Constants.Report), 500);

                                    }
                                } else {
                                    DeviceReport report = new DeviceReport();
                                    report.part = (data[j + 2] & 0xff) + "";
                                    MyLog.ble("报告部位: " + report.part);

                                    // The raw level byte is converted through DataTool.getLevel.
                                    report.ultrasoundLevel = DataTool.instance().getLevel(data[j + 3]);
                                    MyLog.ble("强度（挡位）: " + report.ultrasoundLevel);

                                    report.onceSendTimes = data[j + 4] & 0xff;
                                    MyLog.ble("次数: " + report.onceSendTimes);

                                    float f = ((data[j + 5] & 0xff) * 256 + (data[j + 6] & 0xff)) / 10.0f;
                                    MyLog.ble("能量: " + f);
                                    report.onceSendEnergy = f;


                                    // Records whose head byte is neither 0 nor 1 are built but
                                    // kept in neither list.
                                    if (data[j + 1] == 0) {//A头
                                        report.headType = "A";
                                        aHeadReports.add(report);
                                    } else if (data[j + 1] == 1) {//B头
                                        report.headType = "B";
                                        bHeadReports.add(report);
                                    }


                                }

                            }
                        } else {
                            data = new byte[value.length - 6];
                            System.arraycopy(value, 5, data, 0, data.length);
                            allData(data);
                        }

                        //Acc 不应答
                        if (!isAcc)
                            writeData(ByteTool.getInstance().backToDevice(value[2]));

                        break;

                    case 0x03:
                        if (value.length < 6) {
                            break;
                        }
                        data = new byte[value.length - 6];
                        System.arraycopy(value, 5, data, 0, data.length);
                        String touSn = new String(data);
                        MyLog.ble("刀头sn: " + touSn);

                        // An all-zero serial means no head is fitted and is stored as an empty
                        // string.
                        if (CommonUtil.isAllZero(data)) {
                            DataTool.instance().setTouSn("");
                        } else {
                            DataTool.instance().setTouSn(touSn);
                        }
                        notiData(Constants.HeadSN);

                        if (cmdType == BleCmdType.HeadSN) {
                            stopCmdTimer();
                        }
                        break;

                    case 0x04:
                        // Needs 15 bytes: MCU version in 5 to 7, hardware version in 8 to 10, a
                        // check code in 11 to 14. For example, bytes 1, 2, 3 give "1.2.3".
                        if (value.length < 15) {
                            break;
                        }
                        String mcuVersion = (value[5] & 0xff) + "." + (value[6] & 0xff) + "." + (value[7] & 0xff);
                        MyLog.ble("mcu version: " + mcuVersion);
                        DataTool.instance().setDeviceVersion(mcuVersion);

                        String hardwareVersion = (value[8] & 0xff) + "." + (value[9] & 0xff) + "." + (value[10] & 0xff);
                        MyLog.ble("hardVersion : " + hardwareVersion);
                        DataTool.instance().setHardwareVersion(hardwareVersion);

                        byte[] macOtaCheckCodeBytes = new byte[4];
                        System.arraycopy(value, 11, macOtaCheckCodeBytes, 0, macOtaCheckCodeBytes.length);
                        String macOtaCheckCode = ByteTool.getInstance().encodeHexString(macOtaCheckCodeBytes);
                        MyLog.ble("macOtaCheckCode : " + macOtaCheckCode);
                        DataTool.instance().setMacOtaCheckCode(macOtaCheckCode);

                        notiData(Constants.MCUVersion);

                        if (cmdType == BleCmdType.Version) {
                            stopCmdTimer();
                        }

                        break;

                    case 0x0A:
                        if (value.length < 6) {
                            break;
                        }
                        // value[5] is the OTA status: 0 data error, 1 allowed, 2 low battery, 3
                        // next page, 4 resend page, 5 all received, 6 done, 7 failed, 8 busy, 9
                        // bin mismatch.
                        if (value[5] == 0) {
                            MyLog.ble("数据错误");
                            otaIndex = 0;
                            Constants.otaBinType = 0;
                            SharedHelper.getInstance().setOtaBinType(Constants.otaBinType);
                            if (otaCallBack != null)
                                otaCallBack.fail();
                        } else if (value[5] == 1) {
                            MyLog.ble("允许升级");
                            otaIndex = 0;
                            if (value.length < 8) {
                                break;
                            }
                            // The 'O' check comes first and returns from onChanged, sending page
                            // 0, so such a frame never reaches the bin choice below.
                            if (value[6] == 'O') {//是否能传送代码文件
                                MyLog.ble("可以传送代码文件");
                                sendOnePageData();
                                return;
                            }

                            // value[7] picks which bin and page list to use, and the matching
                            // start-bin command is sent; the device's next reply then drives the
                            // pages.
                            if (value[7] == Constants.bin1Type.byteValue()) {
                                MyLog.ble("需要升级bin1");
                                Constants.otaBinType = 1;
                                otaList = ByteTool.getInstance().otaBean1.otaList;
                                sendStartBin1();
                            } else if (value[7] == Constants.bin2Type.byteValue()) {
                                MyLog.ble("需要升级bin2");
                                Constants.otaBinType = 2;
                                otaList = ByteTool.getInstance().otaBean2.otaList;
                                sendStartBin2();
                            } else if (value[7] == Constants.bin3Type.byteValue()) {
                                MyLog.ble("需要升级bin3");
                                Constants.otaBinType = 3;
                                otaList = ByteTool.getInstance().otaBean3.otaList;
                                sendStartBin3();
                            }

                        } else if (value[5] == 2) {
                            MyLog.ble("拒绝升级，电量不满足");
                            ToastUtil.showToast(activity != null ? activity.getString(R.string.电量低_无法更新_请充电满2格后再试) : "电量低，无法更新，请充电满2格后再试。");
                            otaIndex = 0;
                            if (otaCallBack != null)
                                otaCallBack.refuse();
                        } else if (value[5] == 3) {//continue
                            MyLog.ble("continue: ");
                            notiData(Constants.Updating);
                            // The index is moved forward before it is stored, so after
                            // acknowledging page k the stored index is k+1, the page sendLastOta
                            // would send next.
                            otaIndex += 1;

                            SharedHelper.getInstance().setOtaIndex(otaIndex);

                            sendOnePageData();
                        } else if (value[5] == 4) {//重发
                            if (value.length < 8) {
                                break;
                            }
                            // Page index as high*256+low. For example, 0x01 and 0x02 give 258. The
                            // page is only resent while a bin type is active.
                            int resendIndex = (value[6] & 0xff) * 256 + (value[7] & 0xff);
                            MyLog.ble("当前程序桢需重发--" + resendIndex);
                            // Replaces the index outright, which can move it backwards.
                            otaIndex = resendIndex;
                            notiData(Constants.Updating);
                            if (Constants.otaBinType != 0)
                                sendOnePageData();
                        } else if (value[5] == 5) {//完成
                            MyLog.ble("所有数据接收完成");

                            // The stored index is reset but the bin type is kept until status 6 or
                            // 7.
                            otaIndex = 0;
                            SharedHelper.getInstance().setOtaIndex(otaIndex);
                            if (otaCallBack != null)
                                otaCallBack.progress(100);
                        } else if (value[5] == 6) {
                            MyLog.ble("升级完成");
                            Constants.otaBinType = 0;
                            SharedHelper.getInstance().setOtaBinType(Constants.otaBinType);
                            if (otaCallBack != null)
                                otaCallBack.success();
                        } else if (value[5] == 7) {
                            MyLog.ble("升级失败");
                            Constants.otaBinType = 0;
                            SharedHelper.getInstance().setOtaBinType(Constants.otaBinType);
                            if (otaCallBack != null)
                                otaCallBack.fail();
                        } else if (value[5] == 8) {
                            MyLog.ble("正在打点工作中，无法更新，请稍后再试。");
                            ToastUtil.showToast(activity != null ? activity.getString(R.string.正在打点工作中_无法更新_请稍后再试) : "正在打点工作中，无法更新，请稍后再试。");

                            if (otaCallBack != null)
                                otaCallBack.refuse();
                        } else if (value[5] == 9) {
                            MyLog.ble("bin文件错误");
                            ToastUtil.showToast("bin文件数据错误");
                            ToastUtil.showToast(activity != null ? activity.getString(R.string.发送bin文件数据不匹配_请重试) : "发送 bin 文件数据不匹配，请重试。");

                            otaIndex = 0;

                            if (otaCallBack != null)
                                otaCallBack.refuse();
                        }

                        break;

                }


            }

            @Override
            public void onNotifySuccess(BleDevice device) {
                super.onNotifySuccess(device);
                MyLog.ble("onNotifySuccess: " + device.getBleName());
                // Records the name and address before the MTU request is posted to the main
                // thread.
                DataTool.instance().setBleName(device.getBleName());
                DataTool.instance().setMac(device.getBleAddress());
                handler.post(() -> setMTU(device));
            }
        });
    }

    private void sendHandShake() {
        writeData(ByteTool.getInstance().sendHandShake());
    }

    /**
     * The timers start only when the library reports an MTU change. cmdType is not reset between
     * connections, so the command timer repeats the last request type, or stops at once if that is
     * None.
     */
    private void setMTU(BleDevice device) {
        Ble.getInstance().setMTU(device.getBleAddress(), mtuNum, new BleMtuCallback<BleDevice>() {
            @Override
            public void onMtuChanged(BleDevice device1, int mtu, int status) {
                super.onMtuChanged(device1, mtu, status);
                MyLog.ble("setMTU success");

                startCmdTimer();
                handShakeSuccess();
            }
        });
    }

    /**
     * Only asks the library to turn Bluetooth on; an ongoing connection is not affected here.
     */
    public void openBle() {
        Ble.getInstance().turnOnBlueToothNo();
    }

    /**
     * One-shot writes like this one are not repeated by the command timer.
     */
    public void sendAiModel(int ai) {
        writeData(ByteTool.getInstance().sendAiModel(ai));
    }

    public void sendAutoSet(boolean isOpen) {
        writeData(ByteTool.getInstance().sendAutoSet(isOpen));
    }

    public void sendModel(int model) {
        writeData(ByteTool.getInstance().sendModel(model));
    }

    public void sendScreenLight(boolean isOpen) {
        writeData(ByteTool.getInstance().sendScreenLight(isOpen));
    }

    /**
     * Called when a status 1 OTA reply names bin 1; bins 2 and 3 follow the same path.
     */
    public void sendStartBin1() {
        writeData(ByteTool.getInstance().sendStartBin1());
    }

    public void sendStartBin2() {
        writeData(ByteTool.getInstance().sendStartBin2());
    }

    public void sendStartBin3() {
        writeData(ByteTool.getInstance().sendStartBin3());
    }

    public void setCustomModel(int[] levelArr) {
        writeData(ByteTool.getInstance().sendCustomModel(levelArr));
    }

    /**
     * Must be called after each connect, because resetAllData clears it on every disconnect.
     */
    public void setOtaCallBack(OtaCallBack otaCallBack) {
        this.otaCallBack = otaCallBack;
    }

    /**
     * Receives only the failure codes that onConnectFailed passes on, at most once per connect
     * attempt.
     */
    public interface BleConnectCallBack {
        public void onFailure(int errorCode);
    }
}
