/*
 * Makes a report upload fail by swapping in an HTTP client whose every call throws. It checks that
 * nothing reached the server, then restores the client and opens home. Home is expected to send
 * the saved report and clear it from local storage afterwards.
 */
package com.velrivik.moduledevice.activity.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.tb.library_base.common.Constants;
import com.tb.library_base.tool.SharedHelper;
import com.tb.library_base.tool.StringUtils;
import com.velrivik.module_home.activity.Home2Activity;
import com.velrivik.moduledevice.DeviceTest;

import org.junit.Test;

import java.io.IOException;

import okhttp3.OkHttpClient;

public class UploadReportTest extends DeviceTest {

    @Test
    public void aReportThatFailedToUploadIsSentLater() {
        loggedInWithDevice("13800000807");
        OkHttpClient online = Constants.client;
        // The interceptor throws on every request, so the upload fails with an IOException before
        // any request reaches the server.
        Constants.client = online.newBuilder().addInterceptor(chain -> {
            throw new IOException("offline");
        }).build();
        assertFalse(upload("2024-05-02 09:00:00", "2024-05-02 09:10:00"));
        // The working client is put back before home opens, so home's resend can succeed.
        Constants.client = online;
        assertEquals("[]", server.records("13800000807"));

        launch(new Intent(app, Home2Activity.class));
        assertTrue(waitUntil(() -> server.records("13800000807").contains("2024-05-02 09:10:00")));
        assertTrue(waitUntil(() -> StringUtils.isEmpty(SharedHelper.getInstance().getLastReport())));
    }
}
