package com.velrivik.module_home;

import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.heaton.blelibrary.ble.DeviceStandIn;

import com.tb.library_base.bean.response.HttpResponseBean;
import com.tb.library_base.tool.ble.BleTool;
import com.tb.library_base.tool.ble.ByteTool;
import com.tb.library_base.tool.http.HttpManager;
import com.velrivik.beautyapparatus_android.AppTest;

import java.util.ArrayList;
import java.util.List;

/** AppTest with the device (bound on the server, connected as home's connect does), its frames, and views by text. */
public abstract class DeviceAppTest extends AppTest {

    /** Logs in, binds the device stand-in to the account on the server and connects to it over BLE. */
    protected void loginWithDevice(String phone) {
        login(phone);
        send(cb -> new HttpManager().bindDevice(DeviceStandIn.name(), DeviceStandIn.mac(), "SN" + phone, "1.0.0", "", "1.0.0",
                "00000000", HttpResponseBean.class, cb));
        BleTool.getInstance().homePageConnect(DeviceStandIn.mac(), null);
        assertTrue(waitUntil(() -> BleTool.getInstance().isConnect()));
        DeviceStandIn.clearWritten();
    }

    /** The device reports its work mode (status item 0x06: flag, mode) in a 0x09 frame. */
    protected static void deviceReportsMode(int flag, int mode) {
        byte[] f = {0, (byte) 0xAA, 2, 0x09, 0, 0x06, (byte) flag, (byte) mode, 0};
        f[0] = (byte) ByteTool.getInstance().initHead(f);
        f[8] = ByteTool.getInstance().initTail(f);
        DeviceStandIn.deliver(f);
        waitUntil(() -> true);
    }

    /** The last setting frame (command 8) that the app wrote for an item, or null. */
    protected static byte[] lastWritten(int item) {
        waitUntil(() -> true);
        List<byte[]> all = DeviceStandIn.written();
        for (int i = all.size() - 1; i >= 0; i--) {
            byte[] f = all.get(i);
            if (f.length == 9 && f[3] == 8 && f[5] == item) {
                return f;
            }
        }
        return null;
    }

    /** The texts of the views with that id under root, in layout order. */
    protected static List<String> texts(View root, int id) {
        List<String> out = new ArrayList<>();
        if (root.getId() == id && root instanceof TextView) {
            out.add(((TextView) root).getText().toString());
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) root).getChildAt(i), id));
            }
        }
        return out;
    }

    /** The view with that id showing that text under root, or null. */
    protected static View find(View root, int id, String text) {
        if (root.getId() == id && root instanceof TextView && ((TextView) root).getText().toString().equals(text)) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View v = find(((ViewGroup) root).getChildAt(i), id, text);
                if (v != null) {
                    return v;
                }
            }
        }
        return null;
    }

    /** Taps the text: its own click handler, or the one of the nearest view around it that has one. */
    protected static void tap(View root, int id, String text) {
        View v = find(root, id, text);
        while (!v.hasOnClickListeners()) {
            v = (View) v.getParent();
        }
        v.performClick();
        waitUntil(() -> true);
    }
}
