/*
 * Drives the home screen under Robolectric. Each test logs in a user, binds devices with the HTTP
 * calls the app itself makes, opens Home2Activity, and then plays the device's side through
 * DeviceStandIn and DeviceFrames. A click on a card starts a handshake: the app writes a version
 * request, then a request for all settings, and handshake answers each in turn. The tests then
 * check the screen that was started, the dialog shown or the frame last written. Server and device
 * answers arrive on other threads, so waitFor and settle advance the main looper while real time
 * passes.
 */
package com.velrivik.module_home.activity;

import static com.velrivik.module_home.activity.DeviceFrames.ALL;
import static com.velrivik.module_home.activity.DeviceFrames.AUTO_LAUNCH;
import static com.velrivik.module_home.activity.DeviceFrames.VOLUME;
import static com.velrivik.module_home.activity.DeviceFrames.answer;
import static com.velrivik.module_home.activity.DeviceFrames.lastWritten;
import static com.velrivik.module_home.activity.DeviceFrames.report;
import static com.velrivik.module_home.activity.DeviceFrames.setting;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tb.library_base.bean.param.UserParam;
import com.tb.library_base.bean.response.CommonIntResponse;
import com.tb.library_base.bean.response.HttpResponseBean;
import com.tb.library_base.bean.response.UserResponseBean;
import com.tb.library_base.common.Constants;
import com.tb.library_base.tool.SharedHelper;
import com.tb.library_base.tool.http.HttpManager;
import com.velrivik.beautyapparatus_android.AppTest;
import com.velrivik.module_home.R;
import com.velrivik.module_home.activity.deepseek.DeepSeekSearchActivity;
import com.velrivik.module_home.activity.fullHead.nursingMode.NursingModelListActivity;
import com.velrivik.module_home.activity.model.ChooseModelActivity;
import com.velrivik.moduledevice.activity.safety.SafetyOneActivity;
import com.velrivik.moduledevice.activity.setting.DeviceSettingActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.HashSet;
import java.util.Set;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import cn.com.heaton.blelibrary.ble.DeviceStandIn;

public class Home2ActivityTest extends AppTest {
    /**
     * A request as the server records it, method and path together, so it can be counted among
     * server.requests().
     */
    private static final String LIST = "GET robot/mry/userMacMatches/getUserMacMatchesList";
    /** The state a care head (A1) reports: on, head 1, battery high, level 2, sound on, auto launch, mode 1. */
    private static final int[] CARE_HEAD = {0x01, 0, 1, 0x02, 0, 1, 0x03, 0, 2, 0x05, 0, 2, VOLUME, 0, 1, AUTO_LAUNCH, 0, 1, 0x06, 0, 1};

    /**
     * Holds the activity opened last, so closeHome can tear it down; open replaces it on each
     * call.
     */
    private ActivityController<Home2Activity> controller;

    /**
     * Runs before every test in this class.
     */
    @Before
    public void freshStart() {
        // the device stand-in outlives a test in this JVM: power-cycle it
        DeviceStandIn.reset();
    }

    @After
    public void closeHome() {
        // Null when a test fails before opening the home screen.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void cardsListTheBoundDevicesOrTheEmptyState() {
        Intent intent = login("13800000701");
        // Counts the list requests made before the screen opens, so the wait below is met only by
        // the fetch this opening makes.
        long asked = server.requests().stream().filter(LIST::equals).count();
        Home2Activity home = open(intent);
        assertTrue(waitFor(() -> server.requests().stream().filter(LIST::equals).count() > asked));
        // The request is recorded before its answer reaches the views, so this gives that answer
        // time to arrive.
        settle();
        assertEquals(View.VISIBLE, home.findViewById(R.id.no_device_rlt).getVisibility());
        assertEquals(View.INVISIBLE, home.findViewById(R.id.has_device_rlt).getVisibility());
        home.findViewById(R.id.no_device_rlt).performClick();
        assertEquals(ChooseDeviceTypeActivity.class.getName(), nextStarted().getComponent().getClassName());
        // Closes the empty screen so that the next opening fetches the list again, now with two
        // devices.
        controller.pause().stop().destroy();

        // These MACs differ from DeviceStandIn.mac(), so both cards stay unconnected.
        bind("SN0701A", "AA:BB:CC:DD:EE:01", "1.0.17");
        bind("SN0701B", "AA:BB:CC:DD:EE:02", "1.0.17");
        Home2Activity home2 = open(intent);
        assertTrue(waitFor(() -> card(home2, 0) != null));
        assertEquals(View.VISIBLE, home2.findViewById(R.id.has_device_rlt).getVisibility());
        assertEquals(View.INVISIBLE, home2.findViewById(R.id.no_device_rlt).getVisibility());
        RecyclerView cards = home2.findViewById(R.id.recyclerView);
        assertEquals(2, cards.getAdapter().getItemCount());
        assertEquals(home2.getString(com.tb.library_base.R.string.未连接), text(card(home2, 0), R.id.ble_text));
        assertEquals(home2.getString(com.tb.library_base.R.string.立即连接), text(card(home2, 0), R.id.use_btn));
        // The first card's device becomes the current device as soon as the list shows.
        assertEquals("SN0701A", Constants.httpDevice.macSn);

        // two dots, the first selected; swiping to the second card selects its dot and its device
        RecyclerView dots = home2.findViewById(R.id.door_recyclerView);
        assertEquals(View.VISIBLE, dots.getVisibility());
        assertEquals(2, dots.getAdapter().getItemCount());
        // The dot views may not be laid out yet, so the test waits instead of checking at once.
        assertTrue(waitFor(() -> dot(dots, 0) != null && dot(dots, 0).isSelected()));
        cards.smoothScrollToPosition(1);
        // waitFor advances the looper, which lets the smooth scroll finish and the selection
        // change.
        assertTrue(waitFor(() -> dot(dots, 1) != null && dot(dots, 1).isSelected() && !dot(dots, 0).isSelected()));
        assertEquals("SN0701B", Constants.httpDevice.macSn);

        // back once warns, back again within 2 s sends the app to the background
        home2.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(ShadowToast.showedCustomToast(home2.getString(com.tb.library_base.R.string.再按一次退出),
                com.tb.library_base.R.id.tv_toast_text));
        assertFalse(shadowOf(home2).isTaskMovedToBack());
        // No looper time has passed since the first press, so this press falls inside the
        // two-second window.
        home2.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(shadowOf(home2).isTaskMovedToBack());
        // The second press moves the task to the back; it does not finish the activity.
        assertFalse(home2.isFinishing());
    }

    @Test
    public void connectAndUseOpensTheScreenForTheHeadType() {
        Intent intent = login("13800000702");
        // A user with no age is sent to the profile page first, so the age is saved before use is
        // clicked.
        profile();
        // Bound with DeviceStandIn's MAC, so connecting from this card reaches the device that the
        // test answers for.
        bind("SN0702", DeviceStandIn.mac(), "1.0.17");
        Home2Activity home = open(intent);
        assertTrue(waitFor(() -> card(home, 0) != null));

        // connect: handshake, the server's OTA and safety answers, then the safety notice (first use of this head)
        card(home, 0).findViewById(R.id.use_btn).performClick();
        handshake(CARE_HEAD);
        Intent safety = started();
        assertEquals(SafetyOneActivity.class.getName(), safety.getComponent().getClassName());
        // The care head in CARE_HEAD reports head 1, and the extra marks the notice as meant for
        // it.
        assertTrue(safety.getExtras().getBoolean("a1Flag"));
        assertTrue(server.requests().contains("GET robot/ota/upgrade/isDeviceForceOtaUpgrade"));
        assertTrue(server.requests().contains("GET robot/mry/userOtaOperateSetting/isShowDeviceOtaUpgrade"));
        assertEquals(home.getString(com.tb.library_base.R.string.已连接), text(card(home, 0), R.id.ble_text));
        assertEquals(home.getString(com.tb.library_base.R.string.开始护理), text(card(home, 0), R.id.use_btn));

        // with the notice hidden on the server (its last page's "don't show again"), use leads to the care head's modes
        hideSafety("SN0702", "A1");
        // Both heads are hidden because the head reported later in this test changes from 1 to 2.
        hideSafety("SN0702", "A2");
        card(home, 0).findViewById(R.id.use_btn).performClick();
        // Each click on use connects anew, so the device has to answer the handshake again.
        handshake(CARE_HEAD);
        assertEquals(ChooseModelActivity.class.getName(), started().getComponent().getClassName());

        card(home, 0).findViewById(R.id.setting_rlt).performClick();
        assertEquals(DeviceSettingActivity.class.getName(), started().getComponent().getClassName());
        assertEquals(View.VISIBLE, card(home, 0).findViewById(R.id.btn2).getVisibility());
        card(home, 0).findViewById(R.id.btn2).performClick();
        assertEquals(DeepSeekSearchActivity.class.getName(), started().getComponent().getClassName());

        // the all-round head (2): the card offers AI recommendation and the nursing modes, which open the mode list
        DeviceStandIn.deliver(report(0x02, 0, 2));
        assertTrue(waitFor(() -> "AI推荐模式".equals(text(card(home, 0), R.id.use_btn))));
        assertEquals(View.VISIBLE, card(home, 0).findViewById(R.id.huli_model_btn).getVisibility());
        card(home, 0).findViewById(R.id.huli_model_btn).performClick();
        int[] allRound = CARE_HEAD.clone();
        // Index 5 is the head item's low byte, so this copy reports head 2 while every other item
        // stays as in CARE_HEAD.
        allRound[5] = 2;
        handshake(allRound);
        assertEquals(NursingModelListActivity.class.getName(), started().getComponent().getClassName());
    }

    @Test
    public void volumeAndLaunchModeSendTheirFramesAndShowTheDevicesAnswer() {
        Intent intent = login("13800000703");
        profile();
        bind("SN0703", DeviceStandIn.mac(), "1.0.17");
        Home2Activity home = open(intent);
        assertTrue(waitFor(() -> card(home, 0) != null));
        card(home, 0).findViewById(R.id.use_btn).performClick();
        handshake(CARE_HEAD);
        // Takes the safety notice out of the started intents; the test does not check it.
        started();
        assertEquals(home.getString(com.tb.library_base.R.string.非静音), text(card(home, 0), R.id.volume_text));
        assertEquals(home.getString(com.tb.library_base.R.string.自动发射), text(card(home, 0), R.id.lanuch_text));

        card(home, 0).findViewById(R.id.volume_text).performClick();
        assertTrue(waitFor(() -> lastWritten(setting(VOLUME)) != null));
        byte[] volume = lastWritten(setting(VOLUME));
        // Sound was on (VOLUME item 1), so the click asks for value 0 in byte 7.
        assertEquals(0, volume[7]);
        // answer echoes the request's random byte, so the app pairs this reply with its request;
        // the item VOLUME, 0, 0 reports sound off.
        DeviceStandIn.deliver(answer(volume, VOLUME, 0, 0));
        assertTrue(waitFor(() -> home.getString(com.tb.library_base.R.string.静音).equals(text(card(home, 0), R.id.volume_text))));

        card(home, 0).findViewById(R.id.lanuch_text).performClick();
        Dialog launch = ShadowDialog.getLatestDialog();
        assertTrue(launch.isShowing());
        // The dialog marks the current mode, which CARE_HEAD reports as automatic (AUTO_LAUNCH
        // item 1).
        assertTrue(launch.findViewById(com.tb.library_base.R.id.auto_rlt).isSelected());
        launch.findViewById(com.tb.library_base.R.id.manual_rlt).performClick();
        assertTrue(waitFor(() -> lastWritten(setting(AUTO_LAUNCH)) != null));
        byte[] auto = lastWritten(setting(AUTO_LAUNCH));
        assertEquals(0, auto[7]);
        DeviceStandIn.deliver(answer(auto, AUTO_LAUNCH, 0, 0));
        // The dialog closes only when the device's answer comes back, not on the click itself.
        assertTrue(waitFor(() -> !launch.isShowing()));
        assertTrue(waitFor(() -> home.getString(com.tb.library_base.R.string.手动发射).equals(text(card(home, 0), R.id.lanuch_text))));
    }

    @Test
    public void deleteADeviceRemovesItOnTheServerAndItsCard() {
        Intent intent = login("13800000704");
        bind("SN0704A", "AA:BB:CC:DD:EE:01", "1.0.17");
        bind("SN0704B", "AA:BB:CC:DD:EE:02", "1.0.17");
        Home2Activity home = open(intent);
        assertTrue(waitFor(() -> card(home, 0) != null));
        // Neither card is connected here, so delete goes straight to the confirmation dialog.
        card(home, 0).findViewById(R.id.delete_text).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(confirm.isShowing());
        confirm.findViewById(com.tb.library_base.R.id.sure_text).performClick();
        assertTrue(waitFor(() -> !server.devices("13800000704").contains("SN0704A")));
        // Only the chosen device goes; the other binding stays on the server.
        assertTrue(server.devices("13800000704").contains("SN0704B"));
        RecyclerView cards = home.findViewById(R.id.recyclerView);
        assertTrue(waitFor(() -> cards.getAdapter().getItemCount() == 1));
        assertFalse(confirm.isShowing());
        // With the first card gone, the remaining device becomes the current one.
        assertEquals("SN0704B", Constants.httpDevice.macSn);
    }

    @Test
    public void profilePromptOlderFirmwareChargingAndAnUpdatingDevice() {
        Intent intent = login("13800000705");
        // Bound with 1.0.16, while the handshake's version frame reports 1.0.17.
        bind("SN0705", DeviceStandIn.mac(), "1.0.16");
        Home2Activity home = open(intent);
        assertTrue(waitFor(() -> card(home, 0) != null));

        // no age yet: use asks for the profile first
        card(home, 0).findViewById(R.id.use_btn).performClick();
        // Compared by name, since the profile screen's class is not on this module's test
        // classpath.
        assertEquals("com.velrivik.module_me.PersonalProfileActivity", started().getComponent().getClassName());
        profile();

        // the server has newer firmware for this device: the prompt shows its notes; "not now" goes on to use
        card(home, 0).findViewById(R.id.use_btn).performClick();
        handshake(CARE_HEAD);
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(com.tb.library_base.R.id.update_tip_text) != null));
        Dialog ota = ShadowDialog.getLatestDialog();
        assertTrue(text(ota, com.tb.library_base.R.id.update_tip_text).contains("AI推荐模式"));
        ota.findViewById(com.tb.library_base.R.id.cancel_text).performClick();
        // No notice has been hidden for this user, so after "not now" use goes on to the safety
        // notice.
        assertEquals(SafetyOneActivity.class.getName(), started().getComponent().getClassName());

        // charging: use stops at the charging notice
        int[] charging = CARE_HEAD.clone();
        // Index 2 is the low byte of tag 0x01; the value 3 makes the device report that it is
        // charging.
        charging[2] = 3;
        card(home, 0).findViewById(R.id.use_btn).performClick();
        handshake(charging);
        // The update prompt shows again on this use, so it has to be cancelled before the charging
        // notice appears.
        assertTrue(waitFor(ota::isShowing));
        ota.findViewById(com.tb.library_base.R.id.cancel_text).performClick();
        Dialog notice = ShadowDialog.getLatestDialog();
        assertTrue(notice != ota && notice.isShowing());
        assertEquals(home.getString(com.tb.library_base.R.string.正在充电_请稍后再操作), text(notice, com.tb.library_base.R.id.title_text));
        settle();
        // settle gives a late start time to happen; the charging notice must stop use from opening
        // any screen.
        assertNull(nextStarted());

        // while its firmware is being sent, the device in use can't be deleted
        Constants.otaBinType = 1;
        try {
            card(home, 0).findViewById(R.id.delete_text).performClick();
            assertTrue(ShadowToast.showedCustomToast(home.getString(com.tb.library_base.R.string.设备正在更新_无法删除设备),
                    com.tb.library_base.R.id.tv_toast_text));
            // The refusal shows only a toast: the latest dialog is still the charging notice, and
            // no confirmation opened.
            assertEquals(notice, ShadowDialog.getLatestDialog());
            assertTrue(server.devices("13800000705").contains("SN0705"));
        } finally {
            Constants.otaBinType = 0;
        }
    }

    @Test
    public void aBlinkingBatteryIconStopsWhenItsViewShowsAnotherDevice() {
        Intent intent = login("13800000707");
        profile();
        bind("SN0707", DeviceStandIn.mac(), "1.0.17");
        // Four more devices with other MACs give five cards, enough that paging makes the list
        // reuse the first card's views.
        for (int i = 1; i <= 4; i++) {
            bind("SN0707" + i, "AA:BB:CC:DD:EE:1" + i, "1.0.17");
        }
        Home2Activity home = open(intent);
        assertTrue(waitFor(() -> card(home, 0) != null));
        // connected while charging, the first card's battery icon blinks
        int[] charging = CARE_HEAD.clone();
        charging[2] = 3;
        card(home, 0).findViewById(R.id.use_btn).performClick();
        handshake(charging);
        // The ImageView itself is kept, so the test can follow that same view after it is bound to
        // another device.
        ImageView power = card(home, 0).findViewById(R.id.power_img);
        assertTrue(waitFor(() -> icon(power) == com.tb.library_base.R.drawable.ic_battery_charging));

        // paged on, the list hands that card's view to a device that isn't connected
        RecyclerView cards = home.findViewById(R.id.recyclerView);
        // Scrolls one position at a time and settles after each, so that the views scrolled off
        // are recycled and bound again.
        for (int i = 1; i <= 4; i++) {
            cards.scrollToPosition(i);
            settle();
        }
        // The same ImageView now sits in card 4, proving the view was recycled.
        assertEquals(power, card(home, 4).findViewById(R.id.power_img));
        assertEquals(home.getString(com.tb.library_base.R.string.未连接), text(card(home, 4), R.id.ble_text));
        Set<Integer> icons = new HashSet<>();
        // Samples the icon for 1.5 seconds of real time; waitFor keeps the looper running, so any
        // blinking would change the drawable.
        long end = System.currentTimeMillis() + 1500;
        waitFor(() -> {
            icons.add(icon(power));
            return System.currentTimeMillis() > end;
        });
        // Only the plain home battery icon was seen, so no charging frame from the old binding
        // reached this view.
        assertEquals(Set.of(com.velrivik.module_home.R.drawable.ic_battery_home), icons);
    }

    // ------------------------------------------------------------------ helpers

    private static int icon(ImageView view) {
        // Gives the resource id the view's drawable was created from; comparing ids avoids
        // comparing drawables.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    private Home2Activity open(Intent home) {
        // setup() takes the activity through create, start, resume and visible.
        controller = Robolectric.buildActivity(Home2Activity.class, home).setup();
        return controller.get();
    }

    /**
     * Answers the app's handshake as the device does: its version, then the state that the app asks for
     * (half a second on: the app drops a mode report that follows the last one more closely).
     */
    private void handshake(int... state) {
        // A version request is command 4 with byte 6 equal to 3, as isVersionRequest checks.
        assertTrue(waitFor(() -> lastWritten(DeviceFrames::isVersionRequest) != null));
        // Clears the written frames, so the request for all settings found below is the one sent
        // after this version answer.
        DeviceStandIn.clearWritten();
        DeviceStandIn.deliver(DeviceFrames.version());
        assertTrue(waitFor(() -> lastWritten(setting(ALL)) != null));
        // Keeps the state answer half a second after the version answer, as the javadoc above
        // requires.
        settle();
        // Echoes the ALL request's random byte and carries the given tagged items as the device's
        // state.
        DeviceStandIn.deliver(answer(lastWritten(setting(ALL)), state));
        // Clears again, so later lastWritten calls see only frames the app writes after the
        // handshake.
        DeviceStandIn.clearWritten();
    }

    private Intent started() {
        // A one-slot array, because the lambda can only write to an effectively final variable.
        Intent[] next = new Intent[1];
        assertTrue(waitFor(() -> (next[0] = nextStarted()) != null));
        return next[0];
    }

    /**
     * Returns null while the card at that position has no view holder; callers wait for a non-null
     * card.
     */
    private static View card(Home2Activity home, int position) {
        RecyclerView.ViewHolder holder = ((RecyclerView) home.findViewById(R.id.recyclerView))
                .findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView;
    }

    private static View dot(RecyclerView dots, int position) {
        RecyclerView.ViewHolder holder = dots.findViewHolderForAdapterPosition(position);
        // The dot is a view inside the item, not the item view itself.
        return holder == null ? null : holder.itemView.findViewById(com.tb.library_base.R.id.door);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** Binds a device to the logged-in user with the add-device flow's call. */
    private static void bind(String sn, String mac, String version) {
        call(cb -> new HttpManager().bindDevice(DeviceStandIn.name(), mac, sn, version, "H" + sn, "0.0.8", "12345678",
                HttpResponseBean.class, cb));
    }

    /** Age, height and weight saved as the profile page saves them (it keeps the answer as the user). */
    private static void profile() {
        UserParam p = new UserParam();
        p.uid = SharedHelper.getInstance().getUid();
        p.age = 30;
        p.height = 165;
        p.weight = 55;
        // A one-slot array that call fills with the server's answer.
        Object[] user = new Object[1];
        call(cb -> new HttpManager().updateUserInfo(p, UserResponseBean.class, cb), user);
        // Sets the signed-in user the way the profile page does, since the home screen reads the
        // user from there.
        Constants.userBean = ((UserResponseBean) user[0]).data;
    }

    /** The safety notice's "don't show again", as its last page sends it. */
    private static void hideSafety(String sn, String head) {
        call(cb -> new HttpManager().hideUserOperateSafetyPrecautionsSetting(sn, head, CommonIntResponse.class, cb));
    }

    /**
     * For requests whose answer the test does not need.
     */
    private static void call(Consumer<HttpManager.CommonCallBack<Object>> request) {
        call(request, new Object[1]);
    }

    /**
     * Blocks until the request has finished. onFailure also sets done, so only a request that
     * never ends fails the assertion; a failed request leaves answer[0] unset.
     */
    private static void call(Consumer<HttpManager.CommonCallBack<Object>> request, Object[] answer) {
        boolean[] done = {false};
        request.accept(new HttpManager.CommonCallBack<Object>() {
            @Override
            public void onFailure() {
                done[0] = true;
            }

            @Override
            public void onResponse(Object response) {
                answer[0] = response;
                done[0] = true;
            }
        });
        assertTrue(waitFor(() -> done[0]));
    }

    /** Like waitUntil, with the main looper's clock moving on as time passes. */
    private static boolean waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < end) {
            // Each round moves the looper's clock 10 ms and runs what is due, so delayed
            // main-thread work fires as time passes.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                // The real pause lets other threads, such as HTTP and device answers, make
                // progress between checks.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // Restores the interrupt flag; the loop still runs until the deadline.
                Thread.currentThread().interrupt();
            }
        }
        return false;
    }

    /** Lets answers already on their way arrive (half a second). */
    private static void settle() {
        long end = System.currentTimeMillis() + 500;
        // The condition becomes true only once the half second has passed, so this always waits
        // that long; its result is ignored.
        waitFor(() -> System.currentTimeMillis() > end);
    }
}
