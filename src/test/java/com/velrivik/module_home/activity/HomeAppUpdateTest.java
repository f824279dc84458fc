/*
 * Checks that the home screen blocks an installed version that the test server treats as below its
 * forced minimum. The test lowers the package's versionName, opens Home2Activity, waits for the
 * forced-update alert and then closes it, which should send the task to the back while the alert
 * stays up.
 */
package com.velrivik.module_home.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.velrivik.beautyapparatus_android.AppTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class HomeAppUpdateTest extends AppTest {

    @Test
    public void aForcedAppUpdateShowsItsAlertOnHome() {
        Intent intent = login("13800000706");
        // an installed version below the server's forced floor
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "0.9.0";
        Home2Activity home = Robolectric.buildActivity(Home2Activity.class, intent).setup().get();
        // Waits for the dialog that has an ok_text view, so that another dialog shown first does
        // not satisfy the check.
        assertTrue(waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(com.tb.library_base.R.id.ok_text) != null));
        assertTrue(server.requests().contains("GET robot/mry/apkUpgrade/isAppForceUpgrade"));
        Dialog alert = ShadowDialog.getLatestDialog();
        assertEquals(home.getString(com.tb.library_base.R.string.立即更新),
                ((TextView) alert.findViewById(com.tb.library_base.R.id.ok_text)).getText().toString());

        // closing sends the app to the background; the alert stays
        alert.findViewById(com.tb.library_base.R.id.close_img).performClick();
        // Runs the work the close click posted before the task state is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(home).isTaskMovedToBack());
        // Closing does not dismiss the alert, so the user cannot get past it.
        assertTrue(alert.isShowing());
    }
}
