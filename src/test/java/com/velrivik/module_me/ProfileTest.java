/*
 * Follows a new user from home's me tab through the first-profile prompt to the profile editor,
 * fills each field through its dialog, sets an avatar from a camera result, and reads the saved
 * user back from the server. Dialog fields are driven by enter, which types and saves, and turn,
 * which scrolls a NumberPicker like a finger. Toasts use a custom layout, so their text is read
 * from tv_toast_text.
 */
package com.velrivik.module_me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.velrivik.module_home.activity.Home2Activity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ProfileTest extends MeAppTest {

    /** Types into the open entry dialog and saves. */
    private static void enter(String text) {
        // dialog() waits until a dialog is showing, so this works right after the tap that opens
        // it.
        Dialog d = dialog();
        ((TextView) d.findViewById(com.tb.library_base.R.id.name_edit_text)).setText(text);
        d.findViewById(com.tb.library_base.R.id.save_btn).performClick();
    }

    /** Turns a wheel of the open dialog, as a finger does, until it stands at the index. */
    private static void turn(int wheelId, int index) {
        // The wheel id names a container whose first child is the NumberPicker.
        NumberPicker p = (NumberPicker) ((ViewGroup) dialog().findViewById(wheelId)).getChildAt(0);
        // Each step scrolls a quarter of the picker's height toward the target, negative while the
        // value must grow; after 500 steps the assertion fails instead of looping forever.
        for (int i = 0; i < 500 && p.getValue() != index; i++) {
            p.scrollBy(0, p.getValue() < index ? -p.getHeight() / 4 : p.getHeight() / 4);
        }
        assertEquals(index, p.getValue());
    }

    private static String toast() {
        return ((TextView) ShadowToast.getLatestToast().getView()
                .findViewById(com.tb.library_base.R.id.tv_toast_text)).getText().toString();
    }

    @Test
    public void firstProfilePromptLeadsToTheProfileWhoseEditsAreSavedOnTheServer() throws IOException {
        String phone = "13800000211";
        Home2Activity home = launch(login(phone));
        home.findViewById(com.velrivik.module_home.R.id.me_img).performClick();
        launch(nextStarted());
        // a new user (no age) is asked for a profile
        Intent[] next = new Intent[1];
        // The prompt opens after the me page loads, so nextStarted is polled and the intent kept
        // in a one-element array.
        assertTrue(waitUntil(() -> (next[0] = nextStarted()) != null));
        FirstProfileActivity first = launch(next[0]);
        first.findViewById(R.id.bottom_btn).performClick();
        PersonalProfileActivity profile = launch(nextStarted());
        // Reached from the prompt, the profile offers a skip link.
        assertEquals(View.VISIBLE, profile.findViewById(R.id.skip_text).getVisibility());

        // required fields: age, height and weight
        profile.findViewById(R.id.bottom_btn).performClick();
        // With age, height and weight empty the save is refused locally and no
        // insertOrUpdateUserInfo request is made.
        assertEquals("请先填写必填项", toast());
        assertFalse(server.requests().contains("POST robot/mry/userInfo/insertOrUpdateUserInfo"));

        profile.findViewById(R.id.man_img).performClick();
        profile.findViewById(R.id.age_rlt).performClick();
        // Index 20 stands for age 35, since the wheel's first entry (index 0) is 15.
        turn(R.id.age_picker, 35 - 15);
        dialog().findViewById(R.id.sure_btn).performClick();
        // opened again, the wheel stands at the chosen age and keeps it
        profile.findViewById(R.id.age_rlt).performClick();
        dialog().findViewById(R.id.sure_btn).performClick();
        // Reopened and confirmed without turning, the wheel still gives 35.
        assertEquals("35", text(profile, R.id.age_text));
        profile.findViewById(R.id.height_rlt).performClick();
        enter("168");
        profile.findViewById(R.id.weight_rlt).performClick();
        enter("52");
        profile.findViewById(R.id.nick_rlt).performClick();
        enter("小美");
        profile.findViewById(R.id.region_rlt).performClick();
        turn(R.id.province_picker, 1);
        turn(R.id.city_picker, 1);
        dialog().findViewById(R.id.sure_btn).performClick();
        // Index 1 on both wheels gives this text; the server stores the same pair joined by a
        // hyphen.
        assertEquals("浙江省宁波市", text(profile, R.id.region_text));

        // avatar by camera: the album permission is asked for first
        profile.findViewById(R.id.icon_rlt).performClick();
        // Confirming the first dialog asks for a permission; whatever was asked is granted and
        // reported with request code 1004 and result 0, PERMISSION_GRANTED.
        dialog().findViewById(com.tb.library_base.R.id.sure_text).performClick();
        String[] asked = shadowOf(profile).getLastRequestedPermission().requestedPermissions;
        shadowOf(app).grantPermissions(asked);
        profile.onRequestPermissionsResult(1004, asked, new int[]{0});
        profile.findViewById(R.id.icon_rlt).performClick();
        dialog().findViewById(R.id.photo_text).performClick();
        Intent camera = shadowOf(profile).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // A 64x64 JPEG is written to the files dir before RESULT_OK arrives with null data, so the
        // result itself carries no image.
        try (FileOutputStream out = new FileOutputStream(new File(profile.getFilesDir(), "avatar.jpg"))) {
            Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(profile).receiveResult(camera, Activity.RESULT_OK, null);

        profile.findViewById(R.id.bottom_btn).performClick();
        assertTrue(waitUntil(profile::isFinishing));
        JsonObject user = JsonParser.parseString(server.user(phone)).getAsJsonObject();
        // "男" comes from tapping man_img; a non-null headImageUrl shows the avatar reached the
        // server.
        assertEquals("男", user.get("gender").getAsString());
        assertEquals(35, user.get("age").getAsInt());
        assertEquals(168, user.get("height").getAsInt());
        assertEquals(52, user.get("weight").getAsInt());
        assertEquals("小美", user.get("nickName").getAsString());
        assertEquals("浙江省-宁波市", user.get("area").getAsString());
        assertFalse(user.get("headImageUrl").isJsonNull());
    }
}
