/*
 * Checks that choosing English restarts home and that home and code login then show English
 * labels, by searching the view tree for exact texts before and after the switch.
 */
package com.velrivik.module_me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velrivik.beautyapparatus_android.AppTest;
import com.velrivik.module_home.activity.Home2Activity;
import com.velrivik.module_login.CodeLoginActivity;

import org.junit.Test;

public class EnglishTest extends AppTest {

    @Test
    public void switchingToEnglishShowsHomeAndLoginInEnglish() {
        launch(login("13800000012"));
        // The Chinese label is checked first, so a later English match is a change and not an
        // English start.
        assertTrue(shows(launch(new Intent(app, Home2Activity.class)), "添加设备"));

        LanguageSelectActivity language = launch(new Intent(app, LanguageSelectActivity.class));
        language.findViewById(R.id.english_rlt).performClick();
        Intent home = nextStarted();
        assertEquals(Home2Activity.class.getName(), home.getComponent().getClassName());
        assertTrue(shows(launch(home), "Add Device"));
        assertTrue(shows(launch(new Intent(app, CodeLoginActivity.class)), "Log In"));
    }

    /**
     * Searches from the window's decor view, so every view in the activity is covered.
     */
    private static boolean shows(Activity activity, String text) {
        return find(activity.getWindow().getDecorView(), text);
    }

    /**
     * Walks the tree depth-first and returns on the first TextView whose whole text equals the
     * string; a text that only contains it does not match.
     */
    private static boolean find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (find(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
