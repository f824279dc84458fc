package com.velrivik.moduledevice.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.tb.library_base.common.Constants;
import com.velrivik.moduledevice.DeviceTest;
import com.velrivik.moduledevice.R;
import com.velrivik.moduledevice.activity.device.HistoryDetailActivity;
import com.velrivik.moduledevice.activity.device.ReportingActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.time.LocalDateTime;

import cn.com.heaton.blelibrary.ble.DeviceStandIn;

public class DeviceMainTest extends DeviceTest {
    private static final String PHONE = "13800000804";

    private DeviceMainActivity main;

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    private String string(int id) {
        return main.getString(id);
    }

    @Test
    public void statusLevelsGateModeSwitchPartGuidanceAndEndCareMakeAReport() {
        Intent home = login(PHONE);
        addDevice();
        launch(home);
        assertTrue(waitUntil(() -> Constants.httpDevice != null));
        Constants.currentMacSN = Constants.httpDevice.macSn; // as home does when the card is tapped
        main = launch(new Intent(app, DeviceMainActivity.class));

        // status frames: collagen head, Pro mode, level 2, 258 shots and 26.1 J (high bytes set), idle
        report(0x02, 0, 0, 0x06, 0, 0, 0x05, 0, 1, 0x08, 1, 2, 0x09, 1, 5, 0x07, 0, 0);
        assertEquals(string(com.tb.library_base.R.string.胶原头), text(R.id.head_type_text));
        assertEquals(string(com.tb.library_base.R.string.Pro专业), text(R.id.model_text));
        assertEquals(string(com.tb.library_base.R.string.挡位) + 2, text(R.id.level_text));
        assertEquals("258", text(R.id.times_text));
        assertEquals("26.1", text(R.id.engery_text));

        // level 3: the frame goes out, the device's answer shows
        main.findViewById(R.id.level_rlt).performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.switch_level_llt).getVisibility());
        main.findViewById(R.id.btn3).performClick();
        waitWrote(8, 1, 5, 0, 2);
        report(0x05, 0, 2);
        assertEquals(string(com.tb.library_base.R.string.挡位) + 3, text(R.id.level_text));
        assertEquals(View.VISIBLE, main.findViewById(R.id.normal_llt).getVisibility());

        // level 5 stays closed while the server's gate is shut
        main.findViewById(R.id.btn5).performClick();
        // the loading alert shows while the server is asked; the tip follows its answer
        assertTrue(waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.title_text) != null));
        assertEquals(string(com.tb.library_base.R.string.请先用1_4挡上手适应后_再使用5挡),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.title_text)).getText().toString());
        assertFalse(wrote(8, 1, 5, 0, 4));
        ShadowDialog.getLatestDialog().dismiss();

        // Pro -> full face asks first
        main.findViewById(R.id.model_llt).performClick();
        main.findViewById(R.id.one_pop_textView).performClick();
        idle(Duration.ZERO);
        assertFalse(wrote(8, 1, 6, 0, 1));
        confirm();
        waitWrote(8, 1, 6, 0, 1);
        report(0x06, 0, 1, 0x0F, 0x12, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
        assertEquals(string(com.tb.library_base.R.string.全脸模式), text(R.id.model_text));

        // AI guidance: the part in view goes to the device and the hint shows
        System.setProperty("blazeface.part", "3");
        waitWrote(8, 1, 15, 0, 3);
        assertTrue(waitUntil(() -> text(R.id.toast_text).equals(string(com.tb.library_base.R.string.已根据当前部位调整能量))));
        System.clearProperty("blazeface.part");
        waitWrote(8, 1, 15, 0, 0);

        // probe out, probe back (head SN asked again)
        report(0x15, 0, 18);
        assertEquals(View.VISIBLE, main.findViewById(R.id.no_probe_rlt).getVisibility());
        assertEquals(string(com.tb.library_base.R.string.未安装治疗头_请先安装), text(R.id.alerm_text));
        DeviceStandIn.clearWritten();
        report(0x15, 0, 0);
        assertEquals(View.INVISIBLE, main.findViewById(R.id.no_probe_rlt).getVisibility());
        waitWrote(3, 1, 0, 12);

        // end care: the device's report frames become a record on the server and its detail opens
        report(0x21, 0, 5);
        main.findViewById(R.id.end_llt).performClick();
        confirm();
        assertEquals(ReportingActivity.class.getName(), nextStarted().getComponent().getClassName());
        waitWrote(8, 1, 16, 0, 1);
        DeviceStandIn.deliver(frame(0x09, 5, 0x1F, 0,
                0, 0, 3, 1, 120, 0x01, 0x2C,     // A head, part 3, level 2, 120 shots, 30.0 J
                0, 0, 12, 2, 100, 0, 200,        // A head, part 12 (no AI part), level 3, 100 shots, 20.0 J
                0, 1, 7, 0, 50, 0, 100,          // B head, part 7, level 1, 50 shots, 10.0 J
                0xFF, 0, 0, 0, 0, 0x01, 0xF4,    // A total 50.0 J
                0xFF, 1, 27, 0x01, 0x2C, 0, 100)); // B total 10.0 J, work time 300 s
        Intent[] detail = new Intent[1];
        assertTrue(waitUntil(() -> {
            idle(Duration.ofMillis(100));
            Intent next = nextStarted();
            if (next != null && next.getComponent().getClassName().equals(HistoryDetailActivity.class.getName())) {
                detail[0] = next;
            }
            return detail[0] != null;
        }));
        JsonObject info = JsonParser.parseString(server.records(PHONE)).getAsJsonArray().get(0).getAsJsonObject()
                .getAsJsonObject("recordInfo");
        assertEquals(Constants.currentReportIndex, info.get("reportIndex").getAsString());
        assertEquals("1", info.get("ultrasoundMode").getAsString());
        LocalDateTime end = LocalDateTime.parse(info.get("endTime").getAsString().replace(' ', 'T'));
        assertEquals(end.minusSeconds(300).toString().replace('T', ' '), info.get("startTime").getAsString());
        String heads = info.get("nursingTypeRecordInfo").toString();
        assertTrue(heads, heads.contains("{\"part\":\"3\",\"onceSendTimes\":120,\"onceSendEnergy\":30.0,\"ultrasoundLevel\":\"2\"}")
                && heads.contains("{\"onceSendTimes\":100,\"onceSendEnergy\":20.0,\"ultrasoundLevel\":\"3\"}")
                && heads.contains("\"headType\":\"1\"") && heads.contains("\"allSendEnergySum\":50.0"));

        // 270 shots recorded: the server opens level 5
        main.findViewById(R.id.btn5).performClick();
        waitWrote(8, 1, 5, 0, 4);

        // on the charger the screen closes
        report(0x01, 0, 3);
        idle(Duration.ofMillis(1500));
        assertTrue(main.isFinishing());
    }
}
