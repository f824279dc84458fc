package com.velrivik.beautyapparatus_android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import com.tb.library_base.bean.response.HttpResponseBean;
import com.tb.library_base.tool.SharedHelper;
import com.tb.library_base.tool.http.HttpManager;
import com.velrivik.module_login.CodeLoginActivity;

import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/** Runs the app as Android would start it, against the stub server, with Bluetooth and location on. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN")
public abstract class AppTest {
    protected static final StubServer server;

    static {
        try {
            server = StubServer.start(0);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        // read once by Constants when the app first builds a URL
        System.setProperty("app.server", server.baseUrl());
    }

    protected Application app;

    @Before
    public void hostIsReady() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions("android.permission.BLUETOOTH_SCAN", "android.permission.BLUETOOTH_CONNECT",
                "android.permission.ACCESS_FINE_LOCATION", "android.permission.CAMERA");
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        LocationManager lm = (LocationManager) app.getSystemService(Application.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    /** ARouter keeps its first context in statics: let the next test's Application init it again. */
    @After
    public void forgetRouterInit() throws ReflectiveOperationException {
        for (Class<?> router : new Class<?>[]{com.alibaba.android.arouter.launcher.ARouter.class,
                Class.forName("com.alibaba.android.arouter.launcher._ARouter")}) {
            java.lang.reflect.Field hasInit = router.getDeclaredField("hasInit");
            hasInit.setAccessible(true);
            hasInit.setBoolean(null, false);
        }
    }

    /** Runs the main looper and waits for the server's answers until the condition holds (10 s at most). */
    protected static boolean waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        return false;
    }

    /** Sends one request through the app's HttpManager, as a screen does, and waits for its success. */
    protected static void send(java.util.function.Consumer<HttpManager.CommonCallBack<HttpResponseBean>> request) {
        boolean[] ok = new boolean[1];
        request.accept(new HttpManager.CommonCallBack<HttpResponseBean>() {
            @Override
            public void onResponse(HttpResponseBean bean) {
                ok[0] = bean.success;
            }

            @Override
            public void onFailure() {
            }
        });
        if (!waitUntil(() -> ok[0])) {
            throw new AssertionError("the server refused the request");
        }
    }

    /** The next activity that the app started, or null. */
    protected Intent nextStarted() {
        return shadowOf(app).getNextStartedActivity();
    }

    /** Starts the activity that an intent names, as the system would. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T launch(Intent intent) {
        try {
            Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
            ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
            shadowOf(Looper.getMainLooper()).idle();
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Logs in with phone and SMS code on the login screen (privacy notice already accepted), as a user does;
     * returns the intent of the screen that the login opened (home).
     */
    protected Intent login(String phone) {
        SharedHelper.getInstance().setFirstLaunch(true);
        CodeLoginActivity login = launch(new Intent(app, CodeLoginActivity.class));
        ((TextView) login.findViewById(com.velrivik.module_login.R.id.phone_editext)).setText(phone);
        login.findViewById(com.velrivik.module_login.R.id.send_text).performClick();
        if (!waitUntil(() -> server.lastCode(phone) != null)) {
            throw new AssertionError("no code sent to " + phone);
        }
        ((TextView) login.findViewById(com.velrivik.module_login.R.id.code_edittext)).setText(server.lastCode(phone));
        login.findViewById(com.velrivik.module_login.R.id.choose_view).performClick();
        login.findViewById(com.velrivik.module_login.R.id.login_text).performClick();
        Intent[] next = new Intent[1];
        if (!waitUntil(() -> (next[0] = nextStarted()) != null)) {
            throw new AssertionError("login opened no screen");
        }
        return next[0];
    }
}
