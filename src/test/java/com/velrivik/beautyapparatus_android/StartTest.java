/*
 * Checks the launcher's timing. With the main looper advanced in simulated time, nothing starts by
 * 400 ms, the login screen starts by 500 ms, and the launcher is then finishing.
 */
package com.velrivik.beautyapparatus_android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.tb.library_base.common.Constants;
import com.velrivik.module_login.CodeLoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

public class StartTest extends AppTest {

    @Test
    public void launcherOpensTheLoginRouteAfterHalfASecond() {
        // Confirms that Constants took its server URL from the app.server property set in
        // AppTest's static block.
        assertEquals(server.baseUrl(), Constants.serverUrl);
        StartActivity start = Robolectric.buildActivity(StartActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertEquals(null, nextStarted());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Intent login = nextStarted();
        assertEquals(CodeLoginActivity.class.getName(), login.getComponent().getClassName());
        assertTrue(start.isFinishing());
        // Launching the login intent checks that the route opens without failing.
        launch(login);
    }
}
