package com.velrivik.module_me;

import android.app.Dialog;
import android.widget.TextView;

import com.velrivik.beautyapparatus_android.AppTest;

import org.junit.Before;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** AppTest for classes with several tests that each log in. */
abstract class MeAppTest extends AppTest {

    /**
     * ARouter keeps the Application it was first started with; Robolectric makes a new one for each test,
     * so routes go to this test's Application, as on a device, where there is one.
     */
    @Before
    public void routerUsesThisApplication() throws ClassNotFoundException {
        ReflectionHelpers.setStaticField(Class.forName("com.alibaba.android.arouter.launcher._ARouter"), "mContext", app);
    }

    /** The dialog on top, once it shows. */
    static Dialog dialog() {
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
