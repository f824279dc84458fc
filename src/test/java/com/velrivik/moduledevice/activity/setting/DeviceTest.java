package com.velrivik.moduledevice.activity.setting;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.tb.library_base.bean.response.HttpResponseBean;
import com.tb.library_base.common.Constants;
import com.tb.library_base.tool.ble.BleTool;
import com.tb.library_base.tool.ble.ByteTool;
import com.tb.library_base.tool.ble.DataTool;
import com.tb.library_base.tool.http.HttpManager;
import com.velrivik.beautyapparatus_android.AppTest;
import com.velrivik.module_home.activity.Home2Activity;

import org.junit.After;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import cn.com.heaton.blelibrary.ble.DeviceStandIn;

/** A user whose device (firmware 1.0.16, hardware 0.0.8, head type 0) is bound on the server and connected. */
abstract class DeviceTest extends AppTest {
    static final String SN = "A1SN20240001";

    /** The device is switched off and the app's process ends between tests (the package cache lives in memory). */
    @After
    public void deviceOffAndProcessGone() {
        DeviceStandIn.reset();
        shadowOf(Looper.getMainLooper()).idle();
        Constants.otaDataMap.clear();
        Constants.httpDevice = null;
        // a new process has made no connect attempt, which BleTool would otherwise ignore within a second of the last
        ReflectionHelpers.setField(BleTool.getInstance(), "connectTime", 0L);
    }

    /** Logs in, binds the device as the add-device screen does, opens home and connects as a card does. */
    protected Home2Activity connectedHome(String phone) {
        Intent home = login(phone);
        send(cb -> new HttpManager().bindDevice(DeviceStandIn.name(), DeviceStandIn.mac(), SN, "1.0.16", "HEAD0001", "0.0.8",
                "00000000", HttpResponseBean.class, cb));
        BleTool.getInstance().homePageConnect(DeviceStandIn.mac(), code -> { });
        assertTrue(waitUntil(() -> BleTool.getInstance().isConnect() && DataTool.instance().getMac() != null));
        Home2Activity h = launch(home);
        assertTrue(waitUntil(() -> Constants.httpDevice != null));
        // the device reports its head type, volume and versions
        deliver(frame(0x09, 0, 0x02, 0, 0, 0x1E, 0, 0));
        deliver(frame(0x04, 0, 1, 0, 16, 0, 0, 8, 0x12, 0x34, 0x56, 0x78));
        assertTrue(waitUntil(() -> DataTool.instance().getHeadType() == 0 && "1.0.16".equals(DataTool.instance().getDeviceVersion())));
        return h;
    }

    /** Opens the device settings from the home card's settings button. */
    protected DeviceSettingActivity openSettings(Home2Activity home) {
        View setting = home.findViewById(com.velrivik.module_home.R.id.setting_rlt);
        assertTrue(waitUntil(() -> setting.getVisibility() == View.VISIBLE));
        setting.performClick();
        return launch(next());
    }

    protected Intent next() {
        Intent[] next = new Intent[1];
        assertTrue(waitUntil(() -> (next[0] = nextStarted()) != null));
        return next[0];
    }

    /** A frame from the device: head, check byte, random byte, command, then the rest, then the CRC tail. */
    static byte[] frame(int command, int... rest) {
        byte[] f = new byte[rest.length + 5];
        f[1] = (byte) 0xAA;
        f[2] = 2;
        f[3] = (byte) command;
        for (int i = 0; i < rest.length; i++) f[4 + i] = (byte) rest[i];
        f[0] = (byte) ByteTool.getInstance().initHead(f);
        f[f.length - 1] = ByteTool.getInstance().initTail(f);
        return f;
    }

    /** A frame carrying a text (an SN) after the command. */
    static byte[] textFrame(int command, String text) {
        int[] rest = new int[text.length() + 1];
        for (int i = 0; i < text.length(); i++) rest[i + 1] = text.charAt(i);
        return frame(command, rest);
    }

    static void deliver(byte[] frame) {
        DeviceStandIn.deliver(frame);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Frames the app wrote with that command byte, oldest first. */
    static List<byte[]> written(int command) {
        List<byte[]> l = new ArrayList<>();
        for (byte[] f : DeviceStandIn.written()) if (f[3] == (byte) command) l.add(f);
        return l;
    }

    static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static String toast() {
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(com.tb.library_base.R.id.tv_toast_text))
                .getText().toString();
    }

    /** Taps the confirm button of the dialog on top. */
    static void confirm() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            View sure = shown.get(i).findViewById(com.tb.library_base.R.id.sure_text);
            if (shown.get(i).isShowing() && sure != null) {
                sure.performClick();
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no confirm dialog");
    }
}
