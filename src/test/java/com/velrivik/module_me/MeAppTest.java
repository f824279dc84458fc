package com.velrivik.module_me;

import android.app.Dialog;
import android.widget.TextView;

import com.velrivik.beautyapparatus_android.AppTest;

import org.robolectric.shadows.ShadowDialog;

/** AppTest for classes with several tests that each log in. */
abstract class MeAppTest extends AppTest {

    /** The dialog on top, once it shows. */
    static Dialog dialog() {
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
