package com.velrivik.moduledevice;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.tb.library_base.bean.response.HttpResponseBean;
import com.tb.library_base.tool.ble.BleTool;
import com.tb.library_base.tool.ble.ByteTool;
import com.tb.library_base.tool.http.HttpManager;
import com.velrivik.beautyapparatus_android.AppTest;
import com.velrivik.module_home.activity.ChooseDeviceTypeActivity;
import com.velrivik.moduledevice.activity.add.SearchDeviceActivity;

import java.nio.charset.StandardCharsets;
import java.time.Duration;

import org.robolectric.shadows.ShadowDialog;

import cn.com.heaton.blelibrary.ble.DeviceStandIn;

/** Device jobs: the frames the device sends, the frames the app wrote, and adding the device stand-in. */
public abstract class DeviceTest extends AppTest {
    protected static final String SN = "SN20240001";
    protected static final String HEAD_SN = "HD20240001";
    /** Head A: parts 3 and 9 (220 shots, 50 J); head B: part 7 (50 shots, 10 J). */
    private static final String HEADS = "[{\"headType\":\"0\",\"allSendEnergySum\":50.0,\"nursingPartRecordInfo\":["
            + "{\"part\":\"3\",\"onceSendTimes\":120,\"onceSendEnergy\":30.0,\"ultrasoundLevel\":\"2\"},"
            + "{\"part\":\"9\",\"onceSendTimes\":100,\"onceSendEnergy\":20.0,\"ultrasoundLevel\":\"3\"}]},"
            + "{\"headType\":\"1\",\"allSendEnergySum\":10.0,\"nursingPartRecordInfo\":["
            + "{\"part\":\"7\",\"onceSendTimes\":50,\"onceSendEnergy\":10.0,\"ultrasoundLevel\":\"1\"}]}]";

    /** A device frame: head sum, 0xAA for the even random byte 2, command, body from byte 4, CRC8 tail. */
    protected static byte[] frame(int cmd, int... body) {
        byte[] f = new byte[body.length + 5];
        f[1] = (byte) 0xAA;
        f[2] = 2;
        f[3] = (byte) cmd;
        for (int i = 0; i < body.length; i++) {
            f[4 + i] = (byte) body[i];
        }
        f[0] = (byte) ByteTool.getInstance().initHead(f);
        f[f.length - 1] = ByteTool.getInstance().initTail(f);
        return f;
    }

    /** A frame whose body is a length byte and a text (SN frames). */
    protected static byte[] textFrame(int cmd, String text) {
        byte[] t = text.getBytes(StandardCharsets.US_ASCII);
        int[] body = new int[t.length + 1];
        body[0] = t.length;
        for (int i = 0; i < t.length; i++) {
            body[i + 1] = t[i];
        }
        return frame(cmd, body);
    }

    /** Status items the device reports by itself (command 9): each item is tag, high byte, low byte. */
    protected static void report(int... items) {
        int[] body = new int[items.length + 1];
        System.arraycopy(items, 0, body, 1, items.length);
        DeviceStandIn.deliver(frame(0x09, body));
        idle(Duration.ZERO);
    }

    /** Whether the app wrote a frame with this command (byte 3) and these bytes from byte 4 on. */
    protected static boolean wrote(int cmd, int... body) {
        for (byte[] f : DeviceStandIn.written()) {
            boolean same = f[3] == (byte) cmd && f.length >= body.length + 5;
            for (int i = 0; same && i < body.length; i++) {
                same = f[4 + i] == (byte) body[i];
            }
            if (same) {
                return true;
            }
        }
        return false;
    }

    protected static void waitWrote(int cmd, int... body) {
        assertTrue("no frame " + cmd + " written", waitUntil(() -> wrote(cmd, body)));
    }

    /** Runs the main looper with the clock moved on. */
    protected static void idle(Duration d) {
        shadowOf(Looper.getMainLooper()).idleFor(d);
    }

    /**
     * Adds the device stand-in as a user does: choose type, scan, tap the device, then the device answers the
     * SN, head SN and MCU version requests, and the app binds the device on the server and closes the search.
     */
    protected void addDevice() {
        DeviceStandIn.reset();
        ChooseDeviceTypeActivity type = launch(new Intent(app, ChooseDeviceTypeActivity.class));
        type.findViewById(com.tb.library_base.R.id.ai_rlr).performClick();
        SearchDeviceActivity search = launch(nextStarted());
        ListView list = search.findViewById(R.id.list_view);
        assertTrue(waitUntil(() -> list.getAdapter().getCount() == 1));
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        idle(Duration.ofSeconds(1));
        waitWrote(11, 1, 0, 12);
        DeviceStandIn.deliver(textFrame(0x0B, SN));
        waitWrote(3, 1, 0, 12);
        DeviceStandIn.deliver(textFrame(0x03, HEAD_SN));
        waitWrote(4, 1, 0, 3);
        DeviceStandIn.deliver(frame(0x04, 10, 1, 0, 20, 0, 0, 8, 0x12, 0x34, 0x56, 0x78));
        assertTrue("not bound", waitUntil(() -> {
            idle(Duration.ofMillis(100));
            return search.isFinishing();
        }));
    }

    /** Connects to the device stand-in the way home does (notify on, MTU set, heartbeat running). */
    protected static void connect() {
        DeviceStandIn.reset();
        BleTool.getInstance().homePageConnect(DeviceStandIn.mac(), null);
        assertTrue(waitUntil(BleTool.getInstance()::isConnect));
    }

    /** Taps the confirm button of the dialog on top. */
    protected static void confirm() {
        ShadowDialog.getLatestDialog().findViewById(com.tb.library_base.R.id.sure_text).performClick();
        idle(Duration.ZERO);
    }

    /** Sends one care report as the app uploads it; true when the server took it. */
    protected static boolean upload(String start, String end) {
        Boolean[] ok = new Boolean[1];
        new HttpManager().updateReport("{\"macSn\":\"" + SN + "\",\"recordInfo\":{\"startTime\":\"" + start
                + "\",\"endTime\":\"" + end + "\",\"ultrasoundMode\":\"1\",\"nursingTypeRecordInfo\":" + HEADS + "}}",
                HttpResponseBean.class, new HttpManager.CommonCallBack<HttpResponseBean>() {
                    @Override
                    public void onResponse(HttpResponseBean response) {
                        ok[0] = response.success;
                    }

                    @Override
                    public void onFailure() {
                        if (ok[0] == null) {
                            ok[0] = false;
                        }
                    }
                });
        assertTrue(waitUntil(() -> ok[0] != null));
        return ok[0];
    }

    /** Logs in and binds the device on the server (the add-device screens are AddDeviceTest's). */
    protected void loggedInWithDevice(String phone) {
        login(phone);
        send(cb -> new HttpManager().bindDevice("SC_0001", "AABBCCDDEE01", SN, "1.0.20", HEAD_SN, "0.0.8", "12345678",
                HttpResponseBean.class, cb));
    }
}
