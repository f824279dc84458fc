/*
 * Logs in with a phone number and SMS code through the shared login helper. It checks that the
 * returned intent opens home, that the account is stored, and that a non-empty access token is
 * saved.
 */
package com.velrivik.module_login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;

import com.tb.library_base.tool.SharedHelper;
import com.velrivik.beautyapparatus_android.AppTest;
import com.velrivik.module_home.activity.Home2Activity;

import org.junit.Test;

public class CodeLoginTest extends AppTest {

    @Test
    public void phoneAndSmsCodeLogInAndOpenHome() {
        Intent home = login("13800000001");
        assertEquals(Home2Activity.class.getName(), home.getComponent().getClassName());
        assertEquals("13800000001", SharedHelper.getInstance().getAccount());
        assertFalse(SharedHelper.getInstance().getAccessToken().isEmpty());
        // Launching home checks that the returned intent really opens the screen.
        launch(home);
    }
}
