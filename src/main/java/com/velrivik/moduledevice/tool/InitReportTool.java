/*
 * Assembles one upload record from shared state: the user id from SharedHelper, the device serial
 * from Constants, and the Bluetooth MAC and session data from DataTool. The end time comes from
 * the current clock, and the start time is derived from it and the recorded work time. Each of the
 * A and B head lists yields one NursingTypeRecordInfo only when non-empty. Any entry with a valid
 * part in either list switches the whole record's ultrasoundMode from "0" to "1".
 */
package com.velrivik.moduledevice.tool;

import com.tb.library_base.bean.DeviceReport;
import com.tb.library_base.bean.reportParam.NursingTypeRecordInfo;
import com.tb.library_base.bean.reportParam.PartRecoderInfo;
import com.tb.library_base.bean.reportParam.RecordInfo;
import com.tb.library_base.bean.reportParam.ReportParam;
import com.tb.library_base.common.Constants;
import com.tb.library_base.tool.CommonUtil;
import com.tb.library_base.tool.MyLog;
import com.tb.library_base.tool.SharedHelper;
import com.tb.library_base.tool.StringUtils;
import com.tb.library_base.tool.ble.DataTool;

import java.util.ArrayList;

/**
 * 组装上报的数据
 */
public class InitReportTool {
    /**
     * Returns a fresh ReportParam on every call and reads, but does not clear, DataTool's lists
     * and totals.
     */
    public static ReportParam initReport() {
        ReportParam reportParam = new ReportParam();

        // Long.parseLong throws NumberFormatException on an empty or non-numeric uid, so a uid
        // must already be stored before this runs.
        reportParam.uid = Long.parseLong(SharedHelper.getInstance().getUid());
        reportParam.macSn = Constants.currentMacSN;
        reportParam.macBluetooth = DataTool.instance().getMac();


        //定义上报的data
        RecordInfo recordInfo = new RecordInfo();
        // Prefers getBeijingTime() whenever it returns a non-empty string, and falls back to
        // getTime() otherwise.
        String endTime = StringUtils.isEmpty(CommonUtil.getBeijingTime()) ? CommonUtil.getTime() : CommonUtil.getBeijingTime();
        recordInfo.endTime = endTime;
        recordInfo.startTime = CommonUtil.getAfterTime(endTime, DataTool.instance().getWorkTime());


        // Becomes true as soon as any entry in either head list has a part between 1 and 10, and
        // never resets within the call.
        boolean hasAi = false;

        ArrayList<NursingTypeRecordInfo> nursingTypeRecordInfoList = new ArrayList<>();

        // With both lists empty the record carries an empty type list and ultrasoundMode "0".
        if (DataTool.instance().getaHeadList().size() > 0) {
            NursingTypeRecordInfo nursingTypeRecordInfo = new NursingTypeRecordInfo();
            nursingTypeRecordInfo.headType = Constants.AHead;
            nursingTypeRecordInfo.allSendEnergySum = DataTool.instance().getaAllEngery();
            ArrayList<PartRecoderInfo> partRecoderInfoList = new ArrayList<>();
            for (DeviceReport deviceReport : DataTool.instance().getaHeadList()) {
                PartRecoderInfo partRecoderInfo = new PartRecoderInfo();
                MyLog.ble("A数据中的部位" + deviceReport.part);

                // A part of "3" is copied and sets hasAi, while "0", "11", null or "abc" leave
                // part unassigned: out-of-range values fail the check, and unparsable ones throw
                // an exception that is swallowed.
                try {
                    int part = Integer.parseInt(deviceReport.part);
                    if (part > 0 && part < 11) {
                        partRecoderInfo.part = deviceReport.part;
                        hasAi = true;
                    }
                } catch (Exception e) {

                }

                // These three values are copied for every entry, whether or not its part passed
                // the check.
                partRecoderInfo.ultrasoundLevel = deviceReport.ultrasoundLevel;
                partRecoderInfo.onceSendTimes = deviceReport.onceSendTimes;
                partRecoderInfo.onceSendEnergy = deviceReport.onceSendEnergy;
                partRecoderInfoList.add(partRecoderInfo);
            }

            nursingTypeRecordInfo.nursingPartRecordInfo = partRecoderInfoList;
            nursingTypeRecordInfoList.add(nursingTypeRecordInfo);
        }


        // Mirrors the A block, using BHead and the B energy total, and shares the same hasAi flag.
        if (DataTool.instance().getbHeadList().size() > 0) {
            NursingTypeRecordInfo nursingTypeRecordInfo = new NursingTypeRecordInfo();
            nursingTypeRecordInfo.headType = Constants.BHead;
            nursingTypeRecordInfo.allSendEnergySum = DataTool.instance().getbAllEngery();
            ArrayList<PartRecoderInfo> partRecoderInfoList = new ArrayList<>();
            for (DeviceReport deviceReport : DataTool.instance().getbHeadList()) {
                PartRecoderInfo partRecoderInfo = new PartRecoderInfo();
                MyLog.ble("B数据中的部位" + deviceReport.part);
                try {
                    int part = Integer.parseInt(deviceReport.part);
                    if (part > 0 && part < 11) {
                        partRecoderInfo.part = deviceReport.part;
                        hasAi = true;
                    }
                } catch (Exception e) {

                }
                partRecoderInfo.ultrasoundLevel = deviceReport.ultrasoundLevel;
                partRecoderInfo.onceSendTimes = deviceReport.onceSendTimes;
                partRecoderInfo.onceSendEnergy = deviceReport.onceSendEnergy;
                partRecoderInfoList.add(partRecoderInfo);
            }
            nursingTypeRecordInfo.nursingPartRecordInfo = partRecoderInfoList;
            nursingTypeRecordInfoList.add(nursingTypeRecordInfo);
        }

        // For example, A entries with parts "0" and "12" plus one B entry with part "5" give mode
        // "1", while no valid part anywhere gives "0".
        if (hasAi) {
            MyLog.ble("数据中识别AI模式");
            recordInfo.ultrasoundMode = "1";
        } else {
            MyLog.ble("数据中识别Pro专业");
            recordInfo.ultrasoundMode = "0";
        }

        recordInfo.nursingTypeRecordInfo = nursingTypeRecordInfoList;

        reportParam.recordInfo = recordInfo;
        return reportParam;
    }
}
