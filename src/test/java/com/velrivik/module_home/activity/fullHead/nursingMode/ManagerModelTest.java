/*
 * Tests the resident-modes editor opened from the mode list's right button: adding and removing
 * modes, reordering by drag, and failed saves. openEditor keeps the list screen's RecyclerView in
 * rows. Because that screen stays open under the editor, the tests read its reloaded rows after a
 * save to see the server's order. Each save is a click on the editor's right_rlt, and toggle and
 * the drag go through the real adapter and DragCallback.
 */
package com.velrivik.module_home.activity.fullHead.nursingMode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.velrivik.module_home.DeviceAppTest;
import com.velrivik.module_home.R;
import com.velrivik.module_home.adapter.DragCallback;
import com.velrivik.module_home.adapter.GridAdapter;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The tall-screen qualifier lets every cell of both grids bind, so find and
 * findViewHolderForAdapterPosition return them.
 */
@Config(qualifiers = "+h2000dp")
public class ManagerModelTest extends DeviceAppTest {

    /** Taps the add or remove button of a mode in a grid. */
    private static void toggle(View grid, String mode) {
        ((View) find(grid, R.id.titleTextView, mode).getParent()).findViewById(R.id.rightImg_bg).performClick();
        waitUntil(() -> true);
    }

    /** The mode list's rows, which show the server's order. */
    private View rows;

    /** Logs in, opens the mode list and from it the resident modes editor. */
    private ManagerModelActivity openEditor(String phone) {
        login(phone);
        NursingModelListActivity list = launch(new Intent(app, NursingModelListActivity.class));
        // rows is set here and read after the save, so each test must call openEditor before using
        // it.
        rows = list.findViewById(R.id.recyclerView);
        // The seven rows are the six resident modes followed by 更多模式.
        assertTrue(waitUntil(() -> texts(rows, R.id.text).size() == 7));
        list.findViewById(R.id.right_rlt).performClick();
        return launch(nextStarted());
    }

    @Test
    public void residentModesAreEditedAndSavedOnTheServer() {
        ManagerModelActivity manager = openEditor("13800000202");
        View resident = manager.findViewById(R.id.recyclerView);
        assertEquals(List.of("全脸焕活", "紧致提拉", "细纹淡化", "毛孔清洁", "舒缓修护", "自定义模式"),
                texts(resident, R.id.titleTextView));

        // This removes 细纹淡化 from the residents, and the next line adds 眼周护理 from the grid of all
        // modes.
        toggle(resident, "细纹淡化");
        toggle(manager.findViewById(R.id.allRecyclerView), "眼周护理");
        manager.findViewById(R.id.right_rlt).performClick();

        assertTrue(waitUntil(() -> texts(rows, R.id.text).contains("眼周护理")));
        // The added mode is placed after the existing residents, and 更多模式 stays last.
        assertEquals(List.of("全脸焕活", "紧致提拉", "毛孔清洁", "舒缓修护", "自定义模式", "眼周护理", "更多模式"),
                texts(rows, R.id.text));
        // The editor closes in a delayed step, so two seconds of looper time are run before
        // checking that it is finishing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(manager.isFinishing());
    }

    @Test
    public void aSaveThatFailsClosesTheLoadingAlertAndShowsWhy() {
        ManagerModelActivity manager = openEditor("13800000205");
        // Each pair is a fault and the toast it should cause: "fail" shows the server's own
        // message, while "drop" shows the generic server-error text.
        String[][] faults = {{"fail", "服务器内部错误"}, {"drop", "服务器异常"}};
        for (String[] fault : faults) {
            server.fault("robot/deepSeek/resident/model/add", fault[0]);
            try {
                manager.findViewById(R.id.right_rlt).performClick();
                assertTrue(waitUntil(() -> ShadowToast.showedCustomToast(fault[1], com.tb.library_base.R.id.tv_toast_text)));
                // 200 ms of looper time let the loading alert close; a null loadView shows that it
                // was dismissed.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
                assertNull(manager.loadView);
            } finally {
                server.fault("robot/deepSeek/resident/model/add", null);
            }
        }
        // After both failed saves the editor is still open.
        assertFalse(manager.isFinishing());
    }

    @Test
    public void draggingAModeOneRowUpSavesTheOrderTheGridShows() {
        ManagerModelActivity manager = openEditor("13800000204");
        RecyclerView resident = manager.findViewById(R.id.recyclerView);

        // The fourth cell (second row) is dragged onto the first.
        new DragCallback((GridAdapter) resident.getAdapter()).onMove(resident,
                resident.findViewHolderForAdapterPosition(3), resident.findViewHolderForAdapterPosition(0));
        waitUntil(() -> true);
        // onMove took the cell at position 3 to position 0, so the first three cells each shift
        // down one; the bound holders are read back to get what the grid shows.
        List<String> shown = new ArrayList<>();
        // Six is the number of resident cells shown in the first test.
        for (int i = 0; i < 6; i++) {
            shown.add(((GridAdapter.ViewHolder) resident.findViewHolderForAdapterPosition(i)).titleText.getText().toString());
        }
        assertEquals(List.of("毛孔清洁", "全脸焕活", "紧致提拉", "细纹淡化", "舒缓修护", "自定义模式"), shown);
        manager.findViewById(R.id.right_rlt).performClick();

        // The first row turning into 毛孔清洁 marks the reloaded list, and its first six rows must
        // then match the grid.
        assertTrue(waitUntil(() -> texts(rows, R.id.text).get(0).equals("毛孔清洁")));
        assertEquals(shown, texts(rows, R.id.text).subList(0, 6));
    }
}
