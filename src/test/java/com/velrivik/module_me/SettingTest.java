/*
 * Checks the settings screens: logout through the server, account and security leading to change
 * password, the permissions page following grants and denials, and About comparing the installed
 * version with the server's. confirmDialog taps sure_text on the dialog on top once it shows.
 */
package com.velrivik.module_me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.View;

import com.velrivik.module_home.activity.Home2Activity;
import com.velrivik.module_login.CodeLoginActivity;
import com.velrivik.module_login.ModifyPsdActivity;

import org.junit.Test;

public class SettingTest extends MeAppTest {

    private static void confirmDialog() {
        dialog().findViewById(com.tb.library_base.R.id.sure_text).performClick();
    }

    @Test
    public void logoutOnTheServerEndsAtTheLoginScreen() {
        Home2Activity home = launch(login("13800000311"));
        SettingActivity setting = launch(new Intent(app, SettingActivity.class));
        setting.findViewById(R.id.logout_btn).performClick();
        confirmDialog();
        Intent[] next = new Intent[1];
        // The login screen starts only after the logout answer, so nextStarted is polled.
        assertTrue(waitUntil(() -> (next[0] = nextStarted()) != null));
        assertEquals(CodeLoginActivity.class.getName(), next[0].getComponent().getClassName());
        assertTrue(server.requests().contains("POST robot/mry/user/logout"));
        assertTrue(setting.isFinishing());
        // Logout finishes both settings and home, and the server saw the logout POST.
        assertTrue(home.isFinishing());
    }

    @Test
    public void accountAndSecurityLeadsToChangePassword() {
        launch(login("13800000312"));
        SettingActivity setting = launch(new Intent(app, SettingActivity.class));
        setting.findViewById(R.id.safe_rlt).performClick();
        SafeAccountActivity safe = launch(nextStarted());
        // The current account shown is the logged-in phone.
        assertEquals("13800000312", text(safe, R.id.current_text));
        safe.findViewById(R.id.psd_rlt).performClick();
        assertEquals(ModifyPsdActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void permissionsPageShowsEachPermissionsState() {
        // Only CAMERA is denied here; the expected states of the other rows follow from the grants
        // in place when the page opens.
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        SettingActivity setting = launch(new Intent(app, SettingActivity.class));
        setting.findViewById(R.id.permisson_rlt).performClick();
        PermissionActivity page = launch(nextStarted());
        assertEquals("已开启", text(page, R.id.text1));
        assertEquals("已开启", text(page, R.id.text2));
        assertEquals("未开启", text(page, R.id.text3));
        assertEquals("未开启", text(page, R.id.text5));
        // the album, asked for from its row, is then shown as on
        page.findViewById(R.id.storage_rlt).performClick();
        confirmDialog();
        // Whatever the row asked for is granted and reported with request code 1004 and result 0,
        // after which text5 reads as on.
        String[] asked = shadowOf(page).getLastRequestedPermission().requestedPermissions;
        shadowOf(app).grantPermissions(asked);
        page.onRequestPermissionsResult(1004, asked, new int[]{0});
        assertEquals("已开启", text(page, R.id.text5));
    }

    @Test
    public void aboutComparesTheAppsVersionWithTheServers() {
        launch(login("13800000314"));
        // the server's version is 1.1.1, as is the app's
        AboutActivity about = launch(new Intent(app, AboutActivity.class));
        assertEquals("1.1.1", text(about, R.id.current_text));
        // text shows once the server answers; with equal versions new_rlt stays INVISIBLE, not
        // GONE.
        assertTrue(waitUntil(() -> about.findViewById(R.id.text).getVisibility() == View.VISIBLE));
        assertEquals(View.INVISIBLE, about.findViewById(R.id.new_rlt).getVisibility());

        // Lowering the installed versionName to 1.1.0 before a second launch makes the server's
        // 1.1.1 newer, so the new-version row shows it and its tap starts an ACTION_VIEW intent.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "1.1.0";
        AboutActivity older = launch(new Intent(app, AboutActivity.class));
        assertTrue(waitUntil(() -> older.findViewById(R.id.new_rlt).getVisibility() == View.VISIBLE));
        assertEquals("1.1.1", text(older, R.id.new_version_text));
        assertEquals(View.VISIBLE, older.findViewById(R.id.new_text).getVisibility());
        older.findViewById(R.id.new_version_rlt).performClick();
        assertEquals(Intent.ACTION_VIEW, nextStarted().getAction());
    }
}
