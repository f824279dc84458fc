/*
 * Keeps the latest state reported by the connected device in one process-wide object reached
 * through instance(), so every caller reads and writes the same fields. Setters mostly store
 * values raw, and a few getters convert on the way out: level is shifted up by one, the
 * single-session energy is divided by ten, missing accelerometer readings become zero and the head
 * type is mapped to a label. Two kinds of setter transform their input instead: head life time is
 * multiplied by 100, and the accelerometer setters decode two bytes through
 * CommonUtil.byteToFloat. Every field is public, so code that touches the fields directly skips
 * these conversions.
 */
package com.tb.library_base.tool.ble;

import android.content.Context;

import com.tb.library_base.R;
import com.tb.library_base.bean.DeviceReport;
import com.tb.library_base.tool.CommonUtil;
import com.tb.library_base.tool.MyLog;

import java.util.ArrayList;

/**
 * 设备上报的数据需要在此处记录
 *
 */
public class DataTool {
    /**
     * Created lazily by instance(); volatile so that a thread seeing it non-null at the unlocked
     * check also sees the constructed object.
     */
    private static volatile DataTool manager;

    public int workStatus; //工作模式
    public int status;     //设备当前状态
    /**
     * -1 until the device reports a head type; getHeadTypeString returns an empty string for it.
     */
    public int headType = -1; //头端类型 0胶原  1筋膜
    public int level;  //能量值
    public int reportIndex; //设备上报序号
    public int reportPackPoint; //设备上报包索引
    public int limitTimes[]; //历史部位一限制发送次数
    public int numberTimes[]; //历史部位一发送次数
    /**
     * -1 until set; getModelString gives the AI label for -1 as for every value other than 0.
     */
    public int model = -1;//模式
    public int areas[]; //部位一
    public int flags[]; //标示一
    /**
     * -1 until the first battery report arrives.
     */
    public int battery = -1;
    public String hardwareVersion;
    public String deviceVersion;
    public String mac;
    public String bleName;
    public int autoSendSet; //定时模式下的设置
    public int screenLight;
    public int modelFlag;
    public int ultrasoundStatus;
    /**
     * -1 until the device reports a voice setting.
     */
    public int voiceFlag = -1;
    public String macOtaCheckCode; //mac地址校验码
    public int workTime; //工作时间
    public String touSn; //头的sn
    public int persent;
    public int alarm;
    public int chargeFault; //充电芯片故障
    public int colourFault; //彩灯故障
    public int gyroscopeFault; //陀螺仪故障
    public int clockChipFault; //时钟芯片故障

    public float allEngeryA; //切换到当前头端后，所有使用流程的能量之和
    public float allEngeryB; //切换到当前头端后，所有使用流程的能量之和
    /**
     * The A and B lists and energy totals are kept separately; their setters keep the caller's
     * list by reference rather than a copy of it.
     */
    public ArrayList<DeviceReport> headListA;//切换到当前头端后，累计使用流程的标示和能量获取
    public ArrayList<DeviceReport> headListB;//切换到当前头端后，累计使用流程的标示和能量获取

    public String deviceSn;

    // 模组工作时间累计
    public int oneModelCount;

    /**
     * Boxed so null can mark a reading not yet received; getAccXData turns null into 0, while
     * getAccXFloatData returns the null as is.
     */
    public Float accX;
    public Float accY;
    public Float accZ;
    public int headLifeTimeSum; //头电疗时长
    public int allSendTimesSum; //头总发送次数
    public int allSendEngergySum; //电疗总能量
    public int onceSendTimesSum;  //单次电疗发送次数
    public int onceSendEngergySum;  //单次电疗能量之和
    public int overCurrentWarn;

    /**
     * Double-checked locking: the first check skips the lock once the instance exists, and the
     * second, inside the lock, stops two threads that both saw null from each creating one.
     */
    public static DataTool instance() {
        if (manager == null) {
            synchronized (DataTool.class) {
                if (manager == null) {
                    manager = new DataTool();
                }
            }
        }
        return manager;
    }

    public float getAccXData() {
        return accX != null ? accX : 0;
    }

    public float getAccYData() {
        return accY != null ? accY : 0;
    }

    public float getAccZData() {
        return accZ != null ? accZ : 0;
    }

    /**
     * 0 and 1 map to localized string resources, 2 to a fixed untranslated label, and anything
     * else, including the initial -1, to an empty string.
     */
    public String getHeadTypeString(Context context) {
        if (headType == 0) {
            return context.getString(R.string.胶原头);
        } else if (headType == 1) {
            return context.getString(R.string.筋膜头);
        } else if (headType == 2) {
            return "全能头";
        }

        return "";
    }

    /**
     * The stored level is zero-based, so a stored 0 is returned as 1.
     */
    public int getLevel() {
        return level + 1;
    }

    /**
     * Logs each element and then keeps the array itself, so later changes by the caller show here;
     * a null array throws NullPointerException at areas.length before anything is stored.
     */
    public void setAreas(int[] areas) {
        for (int n = 0, len = areas.length; n < len; n++) {
            MyLog.ble("部位：" + areas[n]);// 打印日志
        }
        this.areas = areas;
    }

    /**
     * Same as setAreas: each value is logged, the array is kept by reference, and null throws
     * before storing.
     */
    public void setFlags(int[] flags) {
        for (int n = 0, len = flags.length; n < len; n++) {
            MyLog.ble("标示：" + flags[n]);// 打印日志
        }
        this.flags = flags;
    }

    /**
     * Applies the same one-up shift to a byte and returns it as text; for example 2 gives "3", and
     * a negative byte such as -1 gives "0".
     */
    public String getLevel(byte which) {
        return which + 1 + "";
    }

    /**
     * Unlike getAccXData, this returns null when no X reading has been stored.
     */
    public Float getAccXFloatData() {
        return accX;
    }

    public int getAlarm() {
        return alarm;
    }

    public int getAllSendEngergySum() {
        return allSendEngergySum;
    }

    public int getAllSendTimesSum() {
        return allSendTimesSum;
    }

    public int[] getAreas() {
        return areas;
    }

    public int getAutoSendSet() {
        return autoSendSet;
    }

    public int getBattery() {
        return battery;
    }

    public String getBleName() {
        return bleName;
    }

    public int getChargeFault() {
        return chargeFault;
    }

    public int getClockChipFault() {
        return clockChipFault;
    }

    public int getColourFault() {
        return colourFault;
    }

    public String getDeviceSn() {
        return deviceSn;
    }

    public String getDeviceVersion() {
        return deviceVersion;
    }

    public int[] getFlags() {
        return flags;
    }

    public int getGyroscopeFault() {
        return gyroscopeFault;
    }

    public String getHardwareVersion() {
        return hardwareVersion;
    }

    public int getHeadLifeTimeSum() {
        return headLifeTimeSum;
    }

    public int getHeadType() {
        return headType;
    }

    public int[] getLimitTimes() {
        return limitTimes;
    }

    /**
     * Strips colons and writes the result back into mac, so the field itself changes; "AA:BB:CC"
     * becomes "AABBCC". Throws NullPointerException if mac was never set.
     */
    public String getMac() {
        mac = mac.replace(":", "");
        return mac;
    }

    public String getMacOtaCheckCode() {
        return macOtaCheckCode;
    }

    public int getModel() {
        return model;
    }

    public int getModelFlag() {
        return modelFlag;
    }

    /**
     * Only 0 yields the Pro label; every other value, the initial -1 included, yields the AI
     * label.
     */
    public String getModelString() {
        if (model == 0) {
            return "Pro专业";
        }
        return "AI识别";
    }

    public int[] getNumberTimes() {
        return numberTimes;
    }

    /**
     * The raw sum is held in tenths; a stored 125 is returned as 12.5.
     */
    public float getOnceSendEngergySum() {
        return onceSendEngergySum / 10.0f;
    }

    public int getOnceSendTimesSum() {
        return onceSendTimesSum;
    }

    public int getOneModelCount() {
        return oneModelCount;
    }

    public int getOverCurrentWarn() {
        return overCurrentWarn;
    }

    public int getPersent() {
        return persent;
    }

    public int getReportIndex() {
        return reportIndex;
    }

    public int getReportPackPoint() {
        return reportPackPoint;
    }

    public int getScreenLight() {
        return screenLight;
    }

    public int getStatus() {
        return status;
    }

    public String getTouSn() {
        return touSn;
    }

    public int getUltrasoundStatus() {
        return ultrasoundStatus;
    }

    public int getVoiceFlag() {
        return voiceFlag;
    }

    public int getWorkStatus() {
        return workStatus;
    }

    public int getWorkTime() {
        return workTime;
    }

    public float getaAllEngery() {
        return allEngeryA;
    }

    public ArrayList<DeviceReport> getaHeadList() {
        return headListA;
    }

    public float getbAllEngery() {
        return allEngeryB;
    }

    public ArrayList<DeviceReport> getbHeadList() {
        return headListB;
    }

    /**
     * The two bytes are combined by CommonUtil.byteToFloat, which decides their order; the Y and Z
     * setters work the same way.
     */
    public void setAccXData(byte byte1, byte byte2) {
        accX = CommonUtil.byteToFloat(byte1, byte2);
    }

    public void setAccYData(byte byte1, byte byte2) {
        accY = CommonUtil.byteToFloat(byte1, byte2);
    }

    public void setAccZData(byte byte1, byte byte2) {
        accZ = CommonUtil.byteToFloat(byte1, byte2);
    }

    public void setAlarm(int alarm) {
        this.alarm = alarm;
    }

    public void setAllSendEngergySum(int allSendEngergySum) {
        this.allSendEngergySum = allSendEngergySum;
    }

    public void setAllSendTimesSum(int allSendTimesSum) {
        this.allSendTimesSum = allSendTimesSum;
    }

    public void setAutoSendSet(int autoSendSet) {
        this.autoSendSet = autoSendSet;
    }

    public void setBattery(int battery) {
        this.battery = battery;
    }

    public void setBleName(String bleName) {
        this.bleName = bleName;
    }

    public void setChargeFault(int chargeFault) {
        this.chargeFault = chargeFault;
    }

    public void setClockChipFault(int clockChipFault) {
        this.clockChipFault = clockChipFault;
    }

    public void setColourFault(int colourFault) {
        this.colourFault = colourFault;
    }

    public void setDeviceSn(String deviceSn) {
        this.deviceSn = deviceSn;
    }

    public void setDeviceVersion(String deviceVersion) {
        this.deviceVersion = deviceVersion;
    }

    public void setGyroscopeFault(int gyroscopeFault) {
        this.gyroscopeFault = gyroscopeFault;
    }

    public void setHardwareVersion(String hardwareVersion) {
        this.hardwareVersion = hardwareVersion;
    }

    /**
     * Stores the input times 100, so an input of 3 reads back as 300; the int product overflows
     * for inputs above about 21.4 million.
     */
    public void setHeadLifeTimeSum(int headLifeTimeSum) {
        this.headLifeTimeSum = headLifeTimeSum * 100;
    }

    public void setHeadType(int headType) {
        this.headType = headType;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setLimitTimes(int[] limitTimes) {
        this.limitTimes = limitTimes;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public void setMacOtaCheckCode(String macOtaCheckCode) {
        this.macOtaCheckCode = macOtaCheckCode;
    }

    public void setModel(int model) {
        this.model = model;
    }

    public void setModelFlag(int modelFlag) {
        this.modelFlag = modelFlag;
    }

    public void setNumberTimes(int[] numberTimes) {
        this.numberTimes = numberTimes;
    }

    public void setOnceSendEngergySum(int onceSendEngergySum) {
        this.onceSendEngergySum = onceSendEngergySum;
    }

    public void setOnceSendTimesSum(int onceSendTimesSum) {
        this.onceSendTimesSum = onceSendTimesSum;
    }

    public void setOneModelCount(int oneModelCount) {
        this.oneModelCount = oneModelCount;
    }

    public void setOverCurrentWarn(int overCurrentWarn) {
        this.overCurrentWarn = overCurrentWarn;
    }

    public void setPersent(int persent) {
        this.persent = persent;
    }

    public void setReportIndex(int index) {
        reportIndex = index;
    }

    public void setReportPackPoint(int index) {
        reportPackPoint = index;
    }

    public void setScreenLight(int screenLight) {
        this.screenLight = screenLight;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setTouSn(String touSn) {
        this.touSn = touSn;
    }

    public void setUltrasoundStatus(int ultrasoundStatus) {
        this.ultrasoundStatus = ultrasoundStatus;
    }

    public void setVoiceFlag(int voiceFlag) {
        this.voiceFlag = voiceFlag;
    }

    public void setWorkStatus(int workStatus) {
        this.workStatus = workStatus;
    }

    public void setWorkTime(int workTime) {
        this.workTime = workTime;
    }

    public void setaAllEngery(float allEngery) {
        this.allEngeryA = allEngery;
    }

    public void setaHeadList(ArrayList<DeviceReport> headList) {
        this.headListA = headList;
    }

    public void setbAllEngery(float allEngery) {
        this.allEngeryB = allEngery;
    }

    public void setbHeadList(ArrayList<DeviceReport> headList) {
        this.headListB = headList;
    }
}
